/*
 * Offers an app update in a dialog, downloads the new package over HTTP on a worker thread, and
 * passes it to the system installer once its package name and signatures match the running app.
 * The constructor measures free space, empties the apk folder, and fixes the target file. It uses
 * external storage when that is mounted, and the cache directory otherwise. showUpdateDialog or
 * showUpdateDialog2 checks that more than 40 MB are free before showDownloadDialog starts the
 * thread. The thread reports to mHandler through the DOWNLOAD codes and shares progress and
 * cancelUpdate with the UI side; refusal, failure, cancel and a started install end in
 * handleEndEvent.
 */
package cn.oblarex.portol.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class UpdateManager {

	/**
	 * Message codes the download thread posts to mHandler; DOWNLOAD_CANCEL has no case there, so a
	 * cancelled download needs no further UI work.
	 */
	private static final int DOWNLOAD 			= 1;
	private static final int DOWNLOAD_FINISH 	= 2;
	private static final int DOWNLOAD_CANCEL 	= 3;
	private static final int DOWNLOAD_FAILD 	= 4;
	
	private ProgressBar mProgress;
	/**
	 * Percent from 0 to 100, written by the download thread and read by mHandler on each DOWNLOAD
	 * message.
	 */
	private int progress;
	/**
	 * Set by the cancel button; the download loop checks it after each chunk it reads.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Fixed once in the constructor; installApk checks this file and may delete it.
	 */
	private File updateFile;
	private File updateDir;
	private TextView finishedRateTv;
	private boolean isForceUpdate = false;
	private MessageDialog mDownloadDialog, mTipDialog;
	private Context mContext;
	private String versionDesc = "";
	
    // SD卡信息
	private long sdTotalSize = 0;
	/**
	 * Free space in whole megabytes, compared against 40 before a download may start.
	 */
	private long sdAvailSize = 0;
	/**
	 * True when external storage was mounted at construction; it picks the apk folder, the folder
	 * deleteFile empties and the kind of Uri given to the installer.
	 */
	private boolean sdCardIs = false;
	
    // rom信息
	private long syTotalSize = 0;
	/**
	 * Used instead of sdAvailSize when sdCardIs is false, since the apk then goes under the cache
	 * directory.
	 */
	private long syAvailSize = 0;
	
	private MessageDialog mErrorBackDialog = null;
	
	/**
	 * Optional; every use is guarded by a null check.
	 */
	private UpdateEventListener updateListener = null;
	
	public UpdateManager(Context context, String versionDesc , boolean isForceUpdate){
		this.mContext=context;
		this.versionDesc = versionDesc;
		this.isForceUpdate = isForceUpdate;
		progress=0;
		// readSDCard must run before deleteFile, because it sets sdCardIs, which decides which apk
		// folder gets emptied.
		readSDCard();
		readSystem();
		deleteFile();
		// The 14-digit timestamp after the app name gives each run its own file name, down to the
		// second.
		SimpleDateFormat simplo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String date = simplo.format(new Date());
		String apkName = this.mContext.getResources().getString(R.string.app_name)+date;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){//说明存在sd卡
			sdCardIs = true;
			//安装包保存在SD卡上的本地路径
			updateDir = new File(Environment.getExternalStorageDirectory(),this.mContext.getResources().getString(R.string.localApkPath));
			updateFile = new File(updateDir.getPath(),apkName+".apk");
		}else{//没有sd卡时，安装包保存在应用缓存目录
			updateDir=new File(this.mContext.getCacheDir(),this.mContext.getResources().getString(R.string.localApkPath));
			// Without external storage, the apk goes into updateDir inside the cache directory,
			// the same folder that deleteFile clears.
			updateFile=new File(updateDir.getPath(),apkName+".apk");
			Log.e("手机", ""+updateFile);
		}
	}
	
	/**
	 * Clears packages left by earlier runs; delete removes only files, so the folder tree itself
	 * remains.
	 */
	private void deleteFile(){
		File file = null;
		if(sdCardIs){
			file = new File(Environment.getExternalStorageDirectory(),this.mContext.getResources().getString(R.string.localApkPath));
		} else {
			file = new File(this.mContext.getCacheDir(),this.mContext.getResources().getString(R.string.localApkPath));
		}
		if (file.exists()) {
			Log.e("Fils", "删掉文件");
			delete(file);
		}
	}
		
	/**
	 * Resets the flag first so an earlier cancel does not stop this new download at its first
	 * chunk.
	 */
	private void downloadApk(){
		cancelUpdate = false;
		new downloadApkThread().start();
	}
	
	/**
	 * The dialog can only be left through OK, which reports the end with the forced flag so the
	 * caller decides whether to go on.
	 */
	private void erroShow(String msg){
		mErrorBackDialog = MessageDialog.create(mContext, "温馨提示：", msg,  "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mErrorBackDialog.dismiss();
						if(updateListener != null) {
							updateListener.handleEndEvent(isForceUpdate);
						}
					}
				});
		mErrorBackDialog.show();
		mErrorBackDialog.setCanceledOnTouchOutside(false);
		mErrorBackDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mErrorBackDialog.setCancelable(false);
	}

	/**
	 * Streams the package into updateFile in 1 KB chunks, then posts exactly one of
	 * DOWNLOAD_FINISH, DOWNLOAD_CANCEL or DOWNLOAD_FAILD.
	 */
	private class downloadApkThread extends Thread{
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			int temp_li = 0;
			
			try {
				// The folder may be absent because the constructor only empties it; a failed
				// mkdirs surfaces as an IOException from createNewFile.
				if(!updateDir.exists()){//文件夹是否存在
					updateDir.mkdirs();//创建文件夹
				}
				updateFile.createNewFile();//创建文件
				URL url = new URL(Constants.APP_DOWNLOAD_URL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "PacificHttpClient");//用于表示请求端设备信息
				conn.connect();
				// The value is -1 when the server sends no length, and then progress stays 0 for
				// the whole download.
				int tempLength = conn.getContentLength();
				is = conn.getInputStream();
				fos = new FileOutputStream(updateFile);
				byte[] buffer = new byte[1024];
				int totalRead = 0,bytesRead=0;
				// 读取数据缓存
				while ((bytesRead = is.read(buffer)) > 0) {
					if(cancelUpdate){
						break;
					}
					fos.write(buffer, 0, bytesRead);
					totalRead += bytesRead;
					// Float math keeps totalRead * 100 from overflowing int on large files; for
					// example 500,000 of 2,000,000 bytes gives 25.
					progress = tempLength > 0 ? (int) (totalRead * 100.0f / tempLength) : 0; // 计算进度条的当前位置
					// Clamped in case the server sends more bytes than it announced.
					progress = progress > 100 ? 100 : progress;
					// One message per chunk read, so a large file posts many updates.
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				// Reached both at end of stream and after the cancel break; any exception skips
				// it, leaves temp_li at 0, and the outcome is reported as a failure.
				temp_li = 1;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path so the connection and both streams are released even after an
				// exception.
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null){
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fos != null){
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 根据下载结果通知界面
			if(temp_li != 0 && !cancelUpdate)
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			else
				if(temp_li != 0 && cancelUpdate)
				    mHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
				else 
					    mHandler.sendEmptyMessage(DOWNLOAD_FAILD);
		}
	}
	
	/**
	 * Bound to the Looper of the thread that constructs UpdateManager, so that thread must have
	 * one, normally the main thread, for the views to be updated there.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				finishedRateTv.setText("已下载："+progress+"%");
				break;
			// Closes the progress dialog before verification, so a rejected file is reported
			// through erroShow alone.
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILD:
				mDownloadDialog.dismiss();
				erroShow("下载失败！");
			default:
				break;
			}
		};
	};
	
	private void installApk(){
		// A missing file ends the flow silently, without calling the listener.
		if(!updateFile.exists()){
			return;
		}
		// A package from another app or with other signatures is deleted and reported like a
		// failed download.
		if(!isSignedLikeInstalledApp(updateFile)){
			updateFile.delete();
			erroShow("下载失败！");
			return;
		}
		// A file in the private cache reaches the installer through the file provider, which lets
		// it read the file.
		Uri uri = sdCardIs ? Uri.fromFile(updateFile) : FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-Activity context; the read grant applies to the
		// provider Uri. Afterwards the listener receives true whatever isForceUpdate is.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		if(updateListener != null) {
			updateListener.handleEndEvent(true);
		}
	}
	
	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 * */
	private boolean isSignedLikeInstalledApp(File apk){
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			// Rejects unreadable archives, archives without signatures and those with another
			// package name; Arrays.equals then requires the same signatures in the same order, and
			// any exception counts as a mismatch.
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 读取SD卡内存
	 * */
	private void readSDCard(){
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){//外部存储已挂载
			sdCardIs = true;
			File path = Environment.getExternalStorageDirectory();//获取外部存储目录(即“sdcard”)
			StatFs stat = new StatFs(path.getPath());//获取一个文件系统的空间状态信息
			long blockSize = stat.getBlockSize();//获取每个block的字节数
			long totalBlocks = stat.getBlockCount();//获取block总数
			long availableBlocks = stat.getAvailableBlocks();//获取可用的block数
			// Multiplied as long, then divided down to whole megabytes, rounding down; for example
			// 262,144 blocks of 4,096 bytes make 1,024 MB.
			sdTotalSize = totalBlocks*blockSize/1024/1024;
			sdAvailSize = availableBlocks*blockSize/1024/1024;
			Log.e("SD", "block大小:"+blockSize+",block数目:"+totalBlocks+",总大小:"+sdTotalSize+"MB");
			Log.e("SD", "可用的block数目：:"+availableBlocks+",剩余空间:"+ sdAvailSize + "MB");
		}
		
	}
	
	/**
	 * 读取系统内存
	 * */
	private void readSystem(){
		File path = Environment.getDataDirectory();//获取内部存储目录(即“data”)
		StatFs stat = new StatFs(path.getPath());//获取一个文件系统的空间状态信息
		long blockSize = stat.getBlockSize();//获取每个block的字节数
		long totalBlocks = stat.getBlockCount();//获取block总数
		long availableBlocks = stat.getAvailableBlocks();//获取可用的block数
		// Same block arithmetic as readSDCard, run whether or not external storage is mounted.
		syTotalSize = totalBlocks*blockSize/1024/1024;
		syAvailSize = availableBlocks*blockSize/1024/1024;
		Log.e("手机", ""+path);
		Log.e("手机", "block大小:"+blockSize+",block数目:"+totalBlocks+",总大小:"+syTotalSize+"MB");
		Log.e("手机", "可用的block数目：:"+availableBlocks+",可用大小:"+syAvailSize+"MB");
	}
	
	/**
	 * 显示下载对话框
	 * */
	private void showDownloadDialog(){
		// Views are bound before downloadApk starts the thread, so DOWNLOAD messages find
		// mProgress and finishedRateTv set.
		mDownloadDialog = new MessageDialog(mContext);
		mDownloadDialog.setTitleText(null);
		View v = LayoutInflater.from(mContext).inflate(R.layout.download_dialog_bg,null);
		finishedRateTv = (TextView) v.findViewById(R.id.finishedrate);
		finishedRateTv.setText("已下载：0%");
		mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
		Button cancel = (Button) v.findViewById(R.id.dialog_cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mDownloadDialog.dismiss();
						// The thread stops only after its current read returns, and the partial
						// apk stays until the next constructor empties the folder.
						cancelUpdate = true;
						if(updateListener != null) {
							updateListener.handleEndEvent(isForceUpdate);
						}
					}
				});
		mDownloadDialog.setView(v);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		downloadApk();
	}
	
	/**
	 * 删除指定文件
	 * @param file
	 */
	public void delete(File file){
        // Recursive: files are deleted and folders are descended, but a folder is never removed;
        // an empty or unlistable folder returns at once.
        if(file.isFile()){
        file.delete();
        return;
}
        if(file.isDirectory()){
        File[] childFiles = file.listFiles();
        if(childFiles == null || childFiles.length == 0){
	        return;
        }
        
        for(int i = 0; i < childFiles.length; i++){
        	delete(childFiles[i]);
 	}
  }
 }
	
	/**
	 * 设置升级结束监听
	 * */
	public void setUpdateListener(UpdateEventListener updateListener) {
		this.updateListener = updateListener;
	}
	
	public void showUpdateDialog() {
		// versionDesc is treated as HTML, so markup in it is shown formatted.
		Spanned desc = Html.fromHtml(versionDesc);
		String refuseButtonText = (isForceUpdate ? "退出" : "忽略");
		mTipDialog = MessageDialog.create(mContext, "程序升级：",
				desc, "更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTipDialog.dismiss();
				if(sdCardIs){
					// The 40 MB threshold is checked on the storage the apk will be written to.
					if(sdAvailSize > 40) {
						showDownloadDialog();					
					} else{
						erroShow("SD卡剩余" + sdAvailSize + "MB,不足以安装该程序。请调整出足够空间，再尝试安装。");
					}
				} else {
					if(syAvailSize > 40) {
						showDownloadDialog();					
					} else{
						erroShow("手机内存剩余" + syAvailSize + "MB,不足以安装该程序。请调整出足够空间，再尝试安装。"); 
					}
				}
			}
		}, refuseButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				mTipDialog.dismiss();
				if(isForceUpdate){
					((Activity)mContext).finish();
					System.exit(0);
				}else{
					if(updateListener != null) {
						updateListener.handleEndEvent(isForceUpdate);
					}
				}
			}
		});
		mTipDialog.show();
		mTipDialog.setCanceledOnTouchOutside(false);
		mTipDialog.setCancelable(false);
	}
	
	/**
	 * Same flow as showUpdateDialog but built with a platform AlertDialog, where isForceUpdate
	 * picks the whole negative button.
	 */
	public void showUpdateDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("程序升级");
		builder.setMessage(Html.fromHtml(versionDesc));
		// 更新
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(sdCardIs){
					if(sdAvailSize > 40) {
						showDownloadDialog();					
					} else{
						erroShow("SD卡剩余" + sdAvailSize + "MB,不足以安装该程序。请调整出足够空间，再尝试安装。");
					}
				} else {
					if(syAvailSize > 40) {
						showDownloadDialog();					
					} else{
						erroShow("手机内存剩余" + syAvailSize + "MB,不足以安装该程序。请调整出足够空间，再尝试安装。"); 
					}
				}
			}
		});
		if (isForceUpdate) {
			// 退出
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity)mContext).finish();
					System.exit(0);
				}
			});
		} else {
			builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(updateListener != null) {
						updateListener.handleEndEvent(isForceUpdate);
					}
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setType(2003);
		dialog.show();
	}
	/**
	 * Gets isForceUpdate when the flow ends by refusal, cancel or error, and true once the
	 * installer has been started.
	 */
	public interface UpdateEventListener {
		public void handleEndEvent(boolean isForceUpdate);
	}
}
