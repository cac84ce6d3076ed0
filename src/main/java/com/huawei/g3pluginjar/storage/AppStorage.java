/*
 * Keeps the app's storage paths as shared static strings and lists the files in a directory.
 * basePath starts unset, so initPaths must run before attachDir or logDir point under external
 * storage. photoFileName is fixed once, from the time the class loads.
 */
package com.huawei.g3pluginjar.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import com.huawei.g3pluginjar.datetime.DateUtils2;

public class AppStorage{
    public static String basePath;

    public static final String photoFileName = "JSG3ESOP" + DateUtils2.getTimestamp(Calendar.getInstance()) + ".jpg";
    public static String attachDir = basePath + "attach";
    public static String logDir = basePath + "log";
    
    /**
     * Joins plain file names, each cut at its last dot, with '|': a.jpg, b and c.tar.gz give
     * "a|b|c.tar". A missing or unlistable directory gives "".
     */
    public static String listFileNames(Context cx, String dirName){
    	StringBuffer sb=new StringBuffer();
    	File file=new File(dirName);
    	File [] fs=file.listFiles();
    	if(fs==null) {return "";} 
    	int size=fs.length;
    	boolean first=true;
    	for(int i=0;i<size;i++){
    		if(fs[i].isDirectory()){
    			//不包含子目录
    			continue;
    		}else{
    			//最后一个没有分隔符
    			String name=fs[i].getName();
    			int dot=name.lastIndexOf(".");
    			if(!first){
    				sb.append("|");
    			}
    			sb.append(dot==-1 ? name : name.substring(0,dot));
    			first=false;
    		}
    	}
    	return sb.toString();
}
    
    public static void initPaths(Context cx) {
        basePath = Environment.getExternalStorageDirectory() + "/G3/" + getAppName(cx) + "/";
        attachDir = basePath + "attach";
        logDir = basePath + "log";
    }

    public static String getAppName(Context cx){
    	String appName = cx.getPackageName();
        // Keeps only the text after the last dot of the package name.
        int ix = appName.lastIndexOf(".");
        if (-1 != ix) {
        	appName = appName.substring(ix + 1);
        }
        return appName;
    }

}
