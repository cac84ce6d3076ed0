/*
 * Keeps two settings, a save-enable flag and a maximum count, in an INI file named config.ini in
 * the app's private files directory. onCreate resolves the file path and calls load, which reads
 * both values through GetProfileString. The setters change only the in-memory fields, so save must
 * be called to write them back to the file.
 */
package cn.com.selnorio.idcr;

import android.app.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MyApplication extends Application {
	
	private String configPath = null;
	private int save_enable = 1;
	private int save_maxCount = 1000;
	
	// Reads an INI-style value for section/key, or defValue if not present
	String GetProfileString(String section, String key, String defValue, RandomAccessFile input) throws IOException{
		String value = null;
		String sec_name = "";
		// Rewinds so that each lookup scans the whole file from the top.
		input.seek(0);
		while(true){
			String str = input.readLine();
			if(str == null)
				return defValue;
			
			str = str.trim();
			if(str.length()<1)
				continue;
			if(str.charAt(0) == '['){
				// Strips every bracket, not just the outer pair.
				sec_name = str.replace("[", "");
				sec_name = sec_name.replace("]", "");
				sec_name = sec_name.trim();
			} else {
				int x  = str.indexOf('=');
				if(-1 == x) {
					continue;
				}
				
				String t_key = str.substring(0, x).trim();
				value = str.substring(x+1).trim();
				// Stops at the first matching key in the section; later duplicates are ignored.
				if(section.equals(sec_name)){
					if(key.equals(t_key)){
						break;
					}
				}
			}
		}
		
		return value;
	}
	
	public  boolean getSave_Enable() {
		// Any nonzero stored value reads as enabled.
		return save_enable==0 ? false:true;
	}

	public  int getSave_MaxCount() {
		return save_maxCount;
	}

	public void load() {
		try {
			RandomAccessFile input = new RandomAccessFile(configPath, "r");
			// If a value is not a number, NumberFormatException is caught by the
			// IllegalArgumentException branch, and fields not yet assigned keep their previous
			// values.
			save_enable = Integer.valueOf(GetProfileString("Save", "Enable", "true", input));
			save_maxCount = Integer.valueOf(GetProfileString("Save", "MaxCount", "1000", input));
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e)  {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		File file = this.getFileStreamPath("config.ini");
		configPath = file.getAbsolutePath();
        load();
	}
	
	public void save() {
		FileWriter os;
		try {
			os = new FileWriter(configPath);
			BufferedWriter out = new BufferedWriter(os);
			out.write("[Save]");
			out.newLine();
			out.write("Enable=" + String.valueOf(save_enable));
			out.newLine();
			out.write("MaxCount="+ String.valueOf(save_maxCount));
			// Closing the BufferedWriter flushes the buffered text to the file.
			out.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public  void setSave_Enable(boolean b) {
		// Stored as 0 or 1, the form that load parses back with Integer.valueOf.
		save_enable = b==false?0:1;
	}

	public  void setSave_MaxCount(int max) {
		this.save_maxCount = max;
	}

}
