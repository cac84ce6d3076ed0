/*
 * Builds Intents for calling, texting, picking an image, playing media and capturing photos or
 * video, and leaves starting them to the caller. It also acts directly to read contacts, show a
 * dialog or notification, and store or read preferences. All four preference methods open the same
 * private file SHAREDP_DATA, so a value stored by a stroage* method is read back under the same
 * key. The capture builders show a toast and return null when external storage is not mounted, so
 * callers must check for null.
 */
package com.nl.base.app.web;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.nl.base.app.web.bean.ContactsBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseUtils {
	/**获取系统联系人查询projection*/
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER };
	
	/**
	 * 拨打电话
	 * @param phoneNumber 电话号码
	 * @return
	 */
	public static Intent call(String phoneNumber){
		// ACTION_CALL places the call without showing the dialer first and needs the CALL_PHONE
		// permission; the number is appended unescaped, so "12345" becomes tel:12345.
		Intent tellIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		return tellIntent;
	}
	
	/**
	 * 获取通讯录
	 * @param context
	 * @return
	 */
	public static List<ContactsBean> getContacts(Context context){
		List<ContactsBean> contacts=new ArrayList<ContactsBean>();
		ContentResolver resolver = context.getContentResolver();  
		// 获取手机联系人  
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION,null,null,null);  
		// On an empty result moveToFirst returns false and isAfterLast is already true, so the
		// loop is skipped and an empty list is returned.
		phoneCursor.moveToFirst();
		while (!phoneCursor.isAfterLast()) {
			// Indexes follow PHONES_PROJECTION (0 name, 1 number); the phone table has one row per
			// number, so a contact with two numbers yields two beans, and rows with an empty
			// number are dropped.
			String phoneNumber = phoneCursor.getString(1);  
			if (!TextUtils.isEmpty(phoneNumber)) {
				ContactsBean bean=new ContactsBean();
				bean.setContactsName(phoneCursor.getString(0));
				bean.setPhoneNumber(phoneNumber);
				contacts.add(bean);
			}
			phoneCursor.moveToNext();
		}
		phoneCursor.close();  
		return contacts;
	}
	
	/**
	 * 打开本地图片
	 * @return
	 */
	public static Intent localImage(){
		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		return getImage;
	}
	
	/**
	 * 用系统自带的播放器播放音乐
	 * @param path 音乐文件路径
	 * @return
	 */
	public static Intent playMusic(String path){
		Intent intent = new Intent();    
		intent.setAction("android.intent.action.VIEW");      
		Uri uri = Uri.parse(path);         
		intent.setDataAndType(uri, "audio/mp3");      
		// The explicit component sends the Intent only to the stock music app's playback activity,
		// with the type fixed to audio/mp3 whatever the file is.
		intent.setComponent(new ComponentName("com.android.music","com.android.music.MediaPlaybackActivity"));   
		return intent;
	}
	
	/**
	 * 用系统自带的播放器播放视频
	 * @param path 视频文件路径
	 * @return
	 */
	public static Intent playVideo(String path){
		Intent intentPlay = new Intent(Intent.ACTION_VIEW);
		String extension="";
		// The path is lowercased before each suffix test, so "clip.MOV" gives the type video/mov.
		if(path.toLowerCase().endsWith(".mp4")){
			extension="mp4";
		}else if(path.toLowerCase().endsWith(".3gp")){
			extension="3gp";
		}else if(path.toLowerCase().endsWith(".mov")){
			extension="mov";
		}else if(path.toLowerCase().endsWith(".wmv")){
			extension="wmv";
		}
		intentPlay.setDataAndType(Uri.parse(path), "video/"+extension);
		return intentPlay;
	}
	
	/**
	 * 从sharedp读取整型
	 * @param context
	 * @param key
	 * @return
	 */
	public static int readIntegerFromSharedp(Context context,String key){
		SharedPreferences sharedp = context.getSharedPreferences("SHAREDP_DATA", Context.MODE_PRIVATE);
		int keyValue = sharedp.getInt(key, 0);
		return keyValue;
	}
	
	/**
	 * 从sharedp读取字符串
	 * @param context
	 * @param key
	 * @return
	 */
	public static String readStringFromSharedp(Context context,String key){
		SharedPreferences sharedp = context.getSharedPreferences("SHAREDP_DATA", Context.MODE_PRIVATE);
		// A key never stored returns the empty string rather than null.
		String keyValue = sharedp.getString(key, "");
		return keyValue;
	}
	
	/**
	 * 发送短信
	 * @param number 短信接收方号码
	 * @param body 短信内容
	 * @return
	 */
	public static Intent sendMessage(String number,String body){
		// The smsto: URI opens the messaging app with the recipient filled in; sms_body pre-fills
		// the text, and the user still sends it.
		Uri uri = Uri.parse("smsto:"+ number);// 给谁发短信
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", body);
		return sendIntent;
	}
	
	/**
	 * 显示对话框
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showDialog(Context context,String title,String msg){
		// The only button, 确认, just dismisses the dialog; the context has to be an Activity for
		// the dialog window to show.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title); // 设置diaoag的Title
		dialog.setMessage(msg); // 设置Message
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示通知
	 * @param context 上下文环境
	 * @param icon_res 图标
	 * @param contentTitle 标题
	 * @param contentText 内容
	 */
	public static void showNotification(Context context,int icon_res,String contentTitle,String contentText){
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = icon_res;
		notification.tickerText = contentText;
		notification.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		notification.defaults = Notification.DEFAULT_LIGHTS; // 闪光效果
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT; // 常驻通知，不可清除
		// Tapping the notification starts the class of the given context, so an Activity context
		// reopens that same Activity.
		notification.setLatestEventInfo(context, contentTitle,
				contentText, PendingIntent.getActivity(context, 0, new Intent(context,context.getClass()), 0)); // 如果点击通知栏的“通知内容”后，会开启intent所跳转的新的Activity
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		mNM.notify(0, notification);
	}
	
	/**
	 * 将整型数据存入sharedp
	 * @param context
	 * @param key
	 * @param keyvalue
	 */
	public static void stroageIntegerToSharedp(Context context,String key,int keyvalue){
		SharedPreferences sharedp = context.getSharedPreferences("SHAREDP_DATA", Context.MODE_PRIVATE);
		Editor edit = sharedp.edit();
		edit.putInt(key, keyvalue);
		edit.commit();
	}
	
	/**
	 * 将字符数据存入sharedp
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void stroageStringToSharedp(Context context,String key,String value){
		SharedPreferences sharedp = context.getSharedPreferences("SHAREDP_DATA", Context.MODE_PRIVATE);
		Editor edit = sharedp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**调用系统摄像头拍照返回*/
	public static Intent toCamera(Context context){
		Intent intentCamera = null;
		// The capture Intent is built only when external storage is mounted; otherwise a toast is
		// shown and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {		
			intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			Toast.makeText(context, "未能检测到SD卡", Toast.LENGTH_SHORT).show();
		}
		return intentCamera;
	}
	
	/**调用系统录像功能并返回*/
	public static Intent toVideo(Context context){
		Intent intentVideo = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Recordings go to a MyMediaStore folder at the external storage root, created on
			// first use.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyMediaStore/";
			intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			File dir = new File(path);
			if (!dir.exists()){
				dir.mkdirs();
			}
			// The file is named after the current time in milliseconds, for example
			// 1234567890123.mp4, and created empty so the recorder has a target; a failed create
			// is only logged and the Intent still points at it.
			File file = new File(path, new Date().getTime()+".mp4");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Uri uri = Uri.fromFile(file);
			intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Quality 0 asks the recorder for low quality, and EXTRA_DURATION_LIMIT is in seconds,
			// so recording stops after 2000 seconds.
			intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2000);	
		} else {
			Toast.makeText(context, "未能检测到SD卡", Toast.LENGTH_SHORT).show();
		}
		return intentVideo;
	}
}
