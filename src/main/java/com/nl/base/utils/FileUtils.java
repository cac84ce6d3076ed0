/*
 * Static and instance helpers for reading text from files and assets, copying streams to files,
 * creating and recursively deleting directories, finding the external storage root, and decoding
 * bytes to bitmaps. Each method opens and closes its own streams. The text and asset readers catch
 * their errors and return an empty string or null. copyFile and readInputStream propagate
 * IOException instead.
 */
package com.nl.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import com.c.a.util.StreamUtils;

public class FileUtils {

	/**
	 * Reads a whole file as text in 1024-byte chunks, using the platform default charset. Any
	 * exception, including a missing file, yields an empty string.
	 */
	@SuppressWarnings("deprecation")
	public static String FileInputStreamDemo(String inputFile) {
		StringBuffer sb = new StringBuffer();
		File file = new File(inputFile);
		FileInputStream in = null;
		try {
			if (file.exists() && file.isDirectory()) {
			}

			in = new FileInputStream(file);
			byte[] temp = new byte[1024];

			int result = in.read(temp);
			while (result != -1) {
				sb.append(new String(temp, 0, result));
				temp = new byte[1024];
				result = in.read(temp);
			}
			return sb.toString();
		} catch (Exception e) {

		} finally {
			StreamUtils.closeSilently(in);
		}
		return "";
	}
	
	/** 读取assets文件中的内容  */
	public static String FileInputStreamDemo(String fileName, Context context) {
		// Reads the asset in one call, with a buffer sized by available(), and decodes it as
		// UTF-8; on error it logs and returns an empty string.
		InputStream iff = null;
		String res = "";
		try {
			iff = context.getResources().getAssets().open(fileName);
			int len = iff.available();
			byte[] buffer = new byte[len];
			iff.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			Log.e("", "error:" + e.getMessage());
		} finally {
			StreamUtils.closeSilently(iff);
		}
		return res;
	}

	/**
	 * Copies the stream to the file in 5 KB chunks, creating or truncating the file. Both streams
	 * are closed even on failure, so the caller gives up the input stream.
	 */
	public static void copyFile(InputStream apkInputStream, File apkFile) throws IOException {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(apkFile));

			int bufSize = 1024 * 5;
			byte[] buf = new byte[bufSize];

			int readedBytes = 0;
			while ((readedBytes = apkInputStream.read(buf)) != -1) {
				out.write(buf, 0, readedBytes);
			}
			out.flush();
		} finally {
			if (apkInputStream != null) {
				apkInputStream.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Creates the directory and any parents, and returns the path with a trailing separator. If
	 * the path already exists, nothing is created and the argument comes back unchanged, without
	 * the separator added.
	 */
	public static String createNewFile(String destDirName) {
		File dir = new File(destDirName);
		if (dir.exists()) {
			Log.e("File create", "创建目录" + destDirName + "失败，目标目录已存在！");
		} else {
			if (!destDirName.endsWith(File.separator)) {
				destDirName = destDirName + File.separator;
			}
			// 创建目录
			if (dir.mkdirs()) {
				Log.e("File create", "创建目录" + destDirName + "成功！");
			} else {
				Log.e("File create", "创建目录" + destDirName + "失败！");
			}
		}
		return destDirName;
	}

	/** 递归删除文件和文件夹 */
	public static void deleteDirectory(String filepath) {
		// For a file, it is deleted; listFiles then returns null and a second delete is attempted.
		// For a directory, child files go through deleteFile and subdirectories recurse, then the
		// emptied directory is removed. Delete results are ignored, so a partial failure goes
		// unreported.
		File f = new File(filepath);// 定义文件路径
		if (f.exists() && f.isFile()) {// 判断是文件还是目录
			f.delete();// 删除文件
		}
		// 如果不存在或者 filepath 不是一个目录
		File[] files = f.listFiles();
		if (files == null || files.length <= 0) {
			f.delete();// 空目录
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				deleteFile(files[i].getAbsolutePath());
			} else {
				deleteDirectory(files[i].getAbsolutePath());
			}
		}
		f.delete();// 内容删完后删除目录本身
	}

	/**
	 * 删除文件
	 * @param filepath
	 */
	private static void deleteFile(String filepath) {
		File f = new File(filepath);// 定义文件路径        
		if (f.isFile() && f.exists()) { //判断是文件还是目录
			f.delete();
		}
	}

	public static boolean isFileExit(File file) {
		return file.exists();
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise the fixed path /sdcard.
	 */
	public static String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath(); // 获取sd卡根目录
		} else {
			sdDir = "/sdcard";
		}
		return sdDir;
	}

	/**
	 * Buffers the whole stream in memory, then closes it, so the caller gives up ownership of
	 * inputStream.
	 */
	public byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		bos.close();
		inputStream.close();
		return data;
	}

	/**
	 * Returns null for null bytes; null opts decodes with defaults. BitmapFactory also returns
	 * null when the bytes are not a decodable image.
	 */
	public Bitmap getBitmapFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/** 获取emoji */
	public static List<String> getEmojiFile(Context context) {
		// Reads the asset named emoji line by line as UTF-8, one list entry per line; an
		// IOException yields null, not an empty list.
		InputStream in = null;
		try {
			List<String> list = new ArrayList<String>();
			in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeSilently(in);
		}
		return null;
	}

	/**
	 * Concatenates the asset's lines without their line breaks, in the default charset. On error
	 * it returns whatever was read so far, possibly an empty string.
	 */
	public static String getFromAssets(Context context, String fileName) {
		String Result = "";
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));

			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeSilently(inputReader);
		}
		return Result;
	}

	/**
	 * @param dirpath
	 * @param fileName
	 * @return 目录中同名的文件，没有则为null
	 */
	public static File getFiles(String dirpath, String fileName) {
		// Checks only the directory's direct children for an exact name match. Returns null if the
		// path lists no files or fileName is null or empty.
		File myFile = null;
		File dir = new File(dirpath);
		File[] files = dir.listFiles();
		if (files != null) {
			if (fileName != null && !"".equals(fileName)) {
				for (int i = 0; i < files.length; i++) {
					myFile = files[i];
					if (fileName.equals(myFile.getName())) {
						return myFile;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * With no slash, lastIndexOf gives -1 and the whole path comes back. Example: a/b.png and
	 * b.png both give b.png.
	 */
	public static String getFileName(String path){
		if(path==null || "".equals(path.trim())){
			return "";
		}
		int index = path.lastIndexOf("/");
		String filename = path.substring(index + 1);
		return filename;
	}
}
