/*
 * Static helpers that create, append to, overwrite, empty, delete and read text files. Most of
 * them catch their own exceptions, print the stack trace, and report success through a boolean
 * return or fall back to a default value. Each call opens and closes its own streams, and no state
 * is kept between calls.
 */
package cn.oblarex.portol.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtils {

	public static boolean writeFileAppend(String filepath, String fileName,
			String content) {
		// createFile runs first so the directory and file exist before appending. Content is
		// written in the platform default charset, followed by the system line separator. The
		// method returns true only once the flush has succeeded.
		boolean flag = false;
		BufferedWriter out = null;
		try {
			if (createFile(filepath, fileName)) {
				File file = new File(filepath + "/" + fileName);
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
				out.write(content);
				out.newLine();
				out.flush();
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return flag;
	}

	/**
	 * 向文件中写原来的内容，再追加写入
	 * 
	 * @param fileName
	 * @param writestr
	 */
	public static void addcontentToFile(String fileName, String writestr) {
		try {

			String old = "";
			File file = new File(fileName);
			// A missing file is left alone and nothing is written. Lines are rejoined with '\n',
			// so "a\r\nb" plus "c" becomes "a\nb\nc", and writestr is added with no trailing
			// newline.
			if (file.exists()) {
				BufferedReader input = new BufferedReader(new FileReader(file));
				String line;
				while ((line = input.readLine()) != null) {
					old = old + line + '\n';
				}
				input.close();
				String str = old + writestr;

				BufferedWriter output = new BufferedWriter(
						new FileWriter(file));
				output.write(str);
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public static boolean cleanFile(String filePath) {
		boolean flag = false;

		File file = new File(filePath);
		FileWriter fw = null;
		try {
			// This truncates an existing file to zero length; a missing file is not created, yet
			// the method still returns true.
			if (file.exists()) {
				fw = new FileWriter(file);
				fw.write("");
				fw.flush();
				fw.close();
			}
			flag = true;

		} catch (IOException ex) {
			flag = false;
			ex.printStackTrace();
		}

		return flag;
	}

	public static boolean createFile(String destFileDir, String destFileName) {
		boolean flag = false;

		try {
			// A null or empty directory returns false at once. Otherwise true means the file
			// existed or createNewFile ran without throwing.
			if (destFileDir != null && !destFileDir.equals("")) {
				File parentFile = new File(destFileDir);
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}

				String filePath = destFileDir + "/" + destFileName;
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 根据路径删除指定的目录或文件
	 * 
	 * @param sPath
	 *            要删除的目录或文件
	 * @return 文件存在返回 true，否则返回 false。
	 */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (file.exists()) { // 不存在返回 false
			// The result of delete() is not checked, so the return value only shows whether the
			// path existed.
			file.delete();
			flag = true;
		} else {
			// 文件不存在
			Log.e("删除文件", sPath + "文件不存在");
		}
		return flag;
	}

	/**
	 * 读取文件
	 * 
	 */
	public static String readFile(String strFilePath) {
		String content = ""; // 文件内容字符串
		File file = new File(strFilePath);
		BufferedReader reader = null;
		FileReader fr = null;
		// A missing file gives "", and a read error returns whatever lines were read before it.
		if (!file.exists()) {
			return content;
		}

		try {

			// 打开文件
			fr = new FileReader(file);
			reader = new BufferedReader(fr);
			String line;

			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with "\r\n", so "a\nb" reads as
				// "a\r\nb\r\n".
				content += line + "\r\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;
	}

	public static boolean writeFile(String strFilePath, String content) {

		boolean blFlag = false;
		FileOutputStream out = null;

		File file = new File(strFilePath);

		// Only an existing file is overwritten. A missing path returns false and creates nothing.
		if (!file.exists()) {
			return blFlag;
		}
		try {
			out = new FileOutputStream(file);
			// Written as UTF-8, unlike writeFileAppend, which uses the default charset.
			out.write(content.getBytes("UTF-8"));
			blFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return blFlag;
	}
}
