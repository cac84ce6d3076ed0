/*
 * Downloads apk files on a shared thread pool, one background task per request, and tracks them in
 * two static maps keyed by task id: active tasks and finished records. init must run before
 * anything else touches those maps. It drops leftover unfinished downloads, loads finished records
 * whose files still exist and registers a package add/remove receiver. startDownloads starts a
 * task, passes it to PortolDao and registers it. doInBackground resolves the target file and
 * streams bytes from the already-downloaded offset. onPostExecute checks the apk, then moves the
 * task into the records map or marks it failed; each outcome sends a STATE_CHANGED broadcast
 * carrying the task id.
 */
package cn.oblarex.portol.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.common.SdkInfo;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.AppMarketAdapter;
import cn.oblarex.portol.util.OptionalExecutorTask;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.util.LogManager;
import cn.oblarex.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载应用程序等需要网络链接、文件读写操作的任务，任务最终的状态分为“下载成功”或“下载失败”。
 */
public class DownloadTask extends OptionalExecutorTask<Object, Object, Object>{

	/**
	 * 线程池，以提高资源利用率
	 */
	private static Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());

	/**
	 * 当前所有在下载状态上的任务信息，即正在下载或准备向服务器发起下载请求的下载信息
	 * @see PortalConfig
	 */
	private static Map<String, TaskHolder<DownloadTask>> taskHolders = null;

	/**
	 * 当前所有在下载完成状态的记录，即下载结果为成功或失败的信息记录
	 * @see DownloadRecord
	 */
	private static Map<String, DownloadRecord> records = null;
	/**
	 * Kept static so the dialog's own click listener can reach and dismiss it; each new dialog
	 * replaces the reference to the previous one.
	 */
	private static MessageDialog dialog = null;

	/**
	 * downloadAll calls exactly one of these per batch, from its own thread: onSucceed when at
	 * least one task started, onFail otherwise.
	 */
	public interface DownloadCallback{
		void onSucceed();
		void onFail();
	}

	/**
	 * 下载状态持有者，可以用于持续持有和操作其指定的值
	 * @param <T>   要持有的值的类型
	 */
	private static class TaskHolder<T>{
		/**
		 * setValue returns the holder itself, so a task can be wrapped and stored in one
		 * expression.
		 */
		private T value = null;

		public TaskHolder<T> setValue(T value) {
			this.value = value;
			return this;
		}
		public T getValue() {
			return value;
		}
	}

	/**
	 * 下载任务信息：文件长度大小、下载状态、下载进度等。
	 *
	 */
	private Context context = null;
	private DownloadInfo info = null;
	/**
	 * -1 means the size is not known yet; the first HTTP response then sets it and saves it
	 * through PortolDao.
	 */
	private long totalSize = -1;
	/**
	 * Bytes already on disk; doInBackground writes from this offset and keeps adding to it.
	 */
	private long downloadedSize = 0;
	private int state;  // 1:等待下载，4:下载成功，5:下载失败，6:文件无效，3:用户取消下载
	/**
	 * True only when a PortalConfig path pointed at an existing file; doInBackground then writes
	 * into that file instead of building a new name.
	 */
	private boolean hasLocalFile = false;
	/**
	 * Set after the task starts when a finished record exists or the request's state is 3;
	 * onPostExecute then updates that record rather than adding a second one.
	 */
	public boolean reuseExisting = false;


	/**
	 * Throws NullPointerException up front, because every later step reads the context or the
	 * request.
	 */
	private DownloadTask(Context context, DownloadInfo info) {
		if (context == null || info == null) {
			throw new NullPointerException();
		}
		this.context = context;
		this.info = info;

		// 检查本地目录中是否存在已下载好的文件
		if (info instanceof PortalConfig){

			PortalConfig config1 = (PortalConfig) this.info;

			// For a PortalConfig the saved total size comes from getTimeout, the file path from
			// getHost and the saved state from getPort.
			totalSize = config1.getTimeout();
			String downloadFilePath = config1.getHost();
			if (downloadFilePath != null) {
				File file = new File(downloadFilePath);
				if (file.isFile()) {
					// The existing file's length becomes the resume offset. For example, 300 bytes
					// on disk makes the next request start at byte 300.
					this.downloadedSize = file.length();
					this.hasLocalFile = true;
				}
			}

			// 获取当前的下载状态，未设置时置为等待下载
			state = config1.getPort();
			// A stored state of 0 counts as unset; it becomes 1 (waiting) and is written back.
			if (state == 0){
				state = 1;
				PortolDao.updateDownloadState(this.info, state);
			}
		} else {
			// Other request types always start fresh in state 1, and that state is written back.
			state = 1;
			// 更新下载状态
			PortolDao.updateDownloadState(this.info,state);
		}
	}

	/**
	 * 创建一个下载任务的详细的下载信息
	 * @param info 下载信息
	 * @param totalSize app的完整大小
	 * @param filePath 下载文件的本地路径
	 * @param packageName 安装包的包名
	 * @return 返回要创建的记录信息
	 */
	private static DownloadRecord createRecord(DownloadInfo info, long totalSize, String filePath, String packageName) {
		// The record's state is copied from the request; onPostExecute may then set it to 1.
		DownloadRecord record = new DownloadRecord(false);
		record.setTaskId(info.getTaskId());  // app唯一Id
		record.setTotalSize(totalSize);  // app的文件大小
		record.setFilePath(filePath);  // 文件下载的本地路径
		record.setPackageName(packageName);  // app的包名
		record.setName(info.getName());   // app名
		record.setLabel(info.getLabel());
		record.setUrl(info.getUrl());   // 应用的下载地址
		record.setState(info.getState());
		return record;
	}

	/**
	 * 查询下载状态
	 * @param context 应用程序上下文
	 * @param key 标示key
	 * @param versionCode 该标示key的版本号
	 * @param packageName 该标示key的包名
	 * @return 返回该标示key的 app 的下载状态
	 */
	public static Object queryStatus(Context context, String key, int versionCode, String packageName, String practical_attr) {
		// The return type depends on the case. An active task returns its DownloadTask, and
		// practical_attr "4" gives Integer 1. A record whose app is not installed returns the
		// record itself. An installed app gives a ServerEntry if the record's state is 1, a
		// one-element ServerEntry array if versionCode is newer, true once for state 2, and
		// otherwise the package name. Without a record, an installed packageName gives the array
		// or the name, and anything else gives null.
		Object result = null;
		TaskHolder<DownloadTask> taskHolder = taskHolders.get(key);
		if (taskHolder != null) {
			result = taskHolder.getValue();
		} else if ("4".equals(practical_attr)) {
			result = 1;
		} else {
			DownloadRecord record = records.get(key);
			// 应用未安装时返回下载记录本身
			result = record;
			if (record != null) {
				String pckName = record.getPackageName();
				PackageInfo info = AppQuery.getPackageInfo(context, pckName);
				if (info != null) {
					if (record.getState() == 1){
						ServerEntry entry = new ServerEntry();
						entry.setName(record.getTaskId());
						entry.setUrl(record.getPackageName());
						entry.setRemark(record.getFilePath());
						result = entry;
					}else if (versionCode > AppMarketAdapter.getVersionCode(context, pckName)) {
						ServerEntry entry = new ServerEntry();
						entry.setName(record.getTaskId());
						entry.setUrl(record.getPackageName());
						entry.setRemark(record.getFilePath());
						result = new ServerEntry[] {entry};
					}else if (record.getState() == 2){
						// State 2 is reported only once: it is reset to 0 in memory here, and
						// PortolDao is not called.
						record.setState(0);
						result = true;
					}else {
						result = pckName;
					}
				}
			} else {
				if (packageName != null) {
					PackageInfo info = AppQuery.getPackageInfo(context, packageName);
					if (info != null) {
						if (versionCode > AppMarketAdapter.getVersionCode(context, packageName)) {
							ServerEntry entry = new ServerEntry();
							entry.setName(key);
							entry.setUrl(packageName);
							result = new ServerEntry[] {entry};
						} else {
							result = packageName;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 一次性下载多个应用程序
	 * @param context 应用程序上下文
	 * @param infos 下载信息集合
	 * @return 已启动的下载任务，没有启动任何任务时为 null
	 */
	private static List<DownloadTask> startDownloads(Context context, List<DownloadInfo> infos) {
		// Returns null when there is no SD card, when the list is empty or when every id is
		// already active; each of these cases shows its own toast. Ids already in taskHolders are
		// skipped, so a running task is never started twice.
		List<DownloadTask> tasks = null;
		if (SdkInfo.isSdCardAvailable()) {
			if (infos.size() != 0) {
				List<DownloadInfo> tasksInfo = new LinkedList<DownloadInfo>();
				for (DownloadInfo info : infos) {
					if (!taskHolders.containsKey(info.getTaskId())) {

						tasksInfo.add(info);  // 添加下载app的详细信息
					}
				}
				int tasksInfoCount = tasksInfo.size();
				if (tasksInfoCount != 0) {
					tasks = new ArrayList<DownloadTask>(tasksInfoCount);

					for (DownloadInfo info : tasksInfo) {
						LogManager.logI(DownloadTask.class, "begin to download '" + info.getName() + "'...");

						// 开始执行下载
						DownloadTask task = new DownloadTask(context, info);
						// The empty string is the only parameter, and doInBackground does not read
						// it.
						task.executeOnExecutor(executor, "");

						// 将下载信息添加到数据库中
						PortolDao.insertDownloading(info);

						// This check runs after the task was handed to the executor, so it must
						// stay ahead of any point where the task could finish.
						if (PortolDao.isDownloaded(info.getTaskId()) || info.getState() == 3) {  // 存在下载完成的数据记录(表示曾经下载过)，或"用户取消"下载
							task.reuseExisting = true;
						}
						// Registering the task makes it visible to queryStatus and to the
						// duplicate check above until onPostExecute removes it.
						taskHolders.put(info.getTaskId(), new TaskHolder<DownloadTask>().setValue(task));  // 存储下载的状态信息

						tasks.add(task);
					}
				} else {
					ToastUtil2.show(context, R.string.download_task_exist);
				}
			} else {
				ToastUtil2.show(context, R.string.download_task_empty);
			}
		} else {
			ToastUtil2.show(context, R.string.download_task_nosd);
		}
		return tasks;
	}

	/**
	 * 初始化下载信息列表
 	 * @param context
	 */
	public static void init(Context context) {
		// 初始化数据库
		PortolDbHelper.init(context);

		// 清除未完成的下载记录及其本地文件
		List<PortalConfig> downloadingInfos = PortolDao.getDownloadingList();
		// Downloads left unfinished by an earlier run are not resumed: each row and its partial
		// file are deleted.
		taskHolders = new LinkedHashMap<String, TaskHolder<DownloadTask>>();
		for (PortalConfig info : downloadingInfos) {
			PortolDao.deleteDownloading(info);

			String filePath = info.getHost();    // 文件下载的本地路径
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file != null&& file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}

		// 载入下载完成的记录，安装文件已不存在的记录从数据库中删除
		List<DownloadRecord> downloadedInfos = PortolDao.getDownloadedList();
		// Records with an empty path are kept; only those whose path names a missing file are
		// dropped from both memory and PortolDao.
		records = new LinkedHashMap<String, DownloadRecord>();
		for (DownloadRecord downloadedTemp : downloadedInfos) {
			String filePath1 = downloadedTemp.getFilePath();
			if (!TextUtils.isEmpty(filePath1)) {
				File file = new File(filePath1);
				if (file != null) {
					if (!file.exists()) {
						PortolDao.deleteDownloaded(downloadedTemp);  // 删除已下载完成app的记录表中该条信息
						continue;
					}
				}
			}
			records.put(downloadedTemp.getTaskId(), downloadedTemp);
		}

		// 注册 app 安装、卸载监听事件
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");

		// Registered on the application context, so it is not tied to the caller's lifetime;
		// calling init twice registers a second receiver.
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String packageName = intent.getDataString();
				// Strips the eight-character "package:" prefix, so "package:com.x" becomes
				// "com.x".
				if (packageName.startsWith("package:")) {
					packageName = packageName.substring(8);
				}
				String id = null;
				// Both installs and removals mark the first record with that package as state 2 in
				// memory, while PortolDao gets 0. The loop stops at the first match.
				for (DownloadRecord value : records.values()) {
					if (packageName.equals(value.getPackageName())) {
						id = value.getTaskId();

						records.get(id).setState(2);
						PortolDao.updateDownloadedState(id,0);
						break;
					}
				}
				if (id != null) {
					Intent notification = new Intent("android.intent.action.STATE_CHANGED");
					notification.putExtra("android.intent.extra.STATE_ID", id);
					context.sendBroadcast(notification);
				}
			}
		}, filter);
	}
	
	/**
	 * Wraps one request in a list so it takes the same path as a batch.
	 */
	public static void download(Context context, DownloadInfo info, DownloadCallback callback) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>(1);
		infos.add(info);
		downloadAll(context, infos, callback);
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = AppQuery.getLaunchIntent(context, packageName);
		if (intent == null) {
			ToastUtil2.show(context, R.string.download_task_openfailure);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 安装应用程序，安装文件不存在时提示重新下载
	 * @param context       应用程序上下文
	 * @param packageName   应用程序的包名
	 * @param filePath      文件下载的本地路径
	 * @param id            下载记录的唯一id
	 */
	public static void installOrRedownload(Context context, String packageName, String filePath, String id) {
		// A missing or non-regular file triggers the re-download prompt instead of an install.
		File file = new File(filePath);
		if (file.isFile()) {

			installApk(context, filePath);
		} else {

			showMissingFileDialog(context, id);
		}
	}

	/**
	 * callback must be non-null, since one of its methods is always called.
	 */
	public static void downloadAll(Context context, List<DownloadInfo> infos, DownloadCallback callback) {
		List<DownloadTask> tasks = startDownloads(context, infos);
		if (tasks != null) {
			callback.onSucceed();
		} else {
			callback.onFail();
		}
	}

	/**
	 * 从本地安装应用程序
	 * @param context   应用程序上下文
	 * @param filePath  文件下载的本地路径
	 */
	private static void installApk(Context context, String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the system installer on a file URI with the apk MIME type.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 显示不存在应用程序文件对话框
	 * @param context   应用程序上下文
	 * @param id        下载记录的唯一id
	 */
	private static void showMissingFileDialog(final Context context, final String id) {
		// Pressing the button removes only the in-memory record and broadcasts its id; the dialog
		// cannot be cancelled, so the button is the only way out.
		dialog = MessageDialog.create(context, "温馨提示：", "安装文件不存在，请重新下载！", "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dia, int which) {
				dialog.dismiss();
				records.remove(id);
				Intent intent = new Intent("android.intent.action.STATE_CHANGED");
				intent.putExtra("android.intent.extra.STATE_ID", id);
				context.sendBroadcast(intent);
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Multiplies before dividing in long arithmetic, so large files do not overflow. For example,
	 * 500 of 2000 bytes gives 50000/2000 = 25. An unknown or zero size gives 0.
	 */
	public int getProgress() {
		return (totalSize <= 0 ? 0 : (int) ((downloadedSize * 100) / totalSize));
	}
	
	/**
	 * Any failure while resolving the file is returned as an Exception instead of thrown, and
	 * onPostExecute reports it as a failure. A returned File means success.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		String downloadUrl;
		Object result;
		InputStream is = null;
		RandomAccessFile raf = null;
		File file;
		try {
			downloadUrl = this.info.getUrl();
			if (SdkInfo.isSdCardAvailable()) {
				if (hasLocalFile) {
					file = new File(((PortalConfig) this.info).getHost());
				} else {
					File dir = new File(Environment.getExternalStorageDirectory(), "Portol/Download");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file name is the app name plus ".apk"; the canonical-path check rejects
					// names that would leave the download directory, such as one containing "../".
					file = new File(dir, this.info.getName() + ".apk");
					String dirPath = dir.getCanonicalPath() + File.separator;
					if (!file.getCanonicalPath().startsWith(dirPath)) {
						throw new IOException("invalid file name: " + this.info.getName());
					}
					
					// The chosen path is saved so that a later PortalConfig can find and resume
					// the file.
					PortolDao.updateDownloadPath(this.info, file.getAbsolutePath());
				}
				result = file;
			} else {
				throw new RuntimeException("sd card is invalid,could not download.");
			}
		} catch (Exception e) {
			return e;
		}
		try {
			// State 2 can come only from the stored getPort value; the task then waits 500 ms and
			// returns the file without any network request.
			if (state == 2) {
				Thread.sleep(500);
			} else {
				try {
					// The current offset and the known size are passed along, so a partial file
					// can continue where it stopped.
					HttpURLConnection connection = CommentApi.openConnection(
							downloadUrl, downloadedSize, totalSize);
					long size = connection.getContentLength();
					// Only the first response fixes totalSize; on resumed downloads the stored
					// value is kept.
					if (totalSize == -1) {
						totalSize = size;
						PortolDao.updateDownloadSize(
								this.info, totalSize);
					}
					// Compares the reported length with free space; onPostExecute matches this
					// exact message to pick the low-space text.
					if (size > SdkInfo.getAvailableSize()) {
						throw new RuntimeException("space is not enough");
					}
					is = connection.getInputStream();
					// "rws" writes each block through to storage; the seek appends after the bytes
					// already present.
					raf = new RandomAccessFile(file, "rws");
					raf.seek(downloadedSize);
					
					int progress;
					int lastNotified = getProgress();
					int lastProgress = lastNotified;
					byte[] buffers = new byte[1024];
					int length = 0;
					while ((length = is.read(buffers, 0, buffers.length)) != -1) {
						raf.write(buffers, 0, length);
						downloadedSize += length;
						progress = getProgress();
						// Publishes after every rise of at least 2 points, and asks for a
						// broadcast after every rise of at least 5. For example, from 0: 2 and 4
						// publish without a broadcast, and 6 broadcasts and sets lastNotified to
						// 6.
						if (progress - lastProgress >= 2) {
							boolean isNeedNotify = false;
							if (progress - lastNotified >= 5) {
								lastNotified = progress;
								isNeedNotify = true;
							}
							publishProgress(isNeedNotify);
							lastProgress = progress;
						}
					}
					// The final 100% broadcast can be skipped by the throttle, so it is sent here
					// when the byte count matches exactly.
					if (downloadedSize == totalSize) {
						publishProgress(true);
					}
				} catch (Exception e) {
					LogManager.logW(DownloadTask.class, "'" + this.info.getName() + "' downloading has failed,would try again...", e);
					// A transfer failure replaces the File result; the streams are closed and set
					// to null so that finally does not close them again.
					result = e;
					if (is != null) {
						is.close();
						is = null;
					}
					if (raf != null) {
						raf.close();
						raf = null;
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			result = null;
		} catch (Exception e) {
			result = e;
		} finally {
			// An error while closing replaces even a successful File result.
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				result = e;
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (state != 3) {
			if (result instanceof File) {
				File layout = (File) result;
				// The name is misleading: it holds the apk path, which is then stored as the
				// record's file path.
				String packageName = layout.getAbsolutePath();
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(packageName, PackageManager.GET_ACTIVITIES);
				// An archive that PackageManager cannot parse counts as invalid (state 6): the
				// file is deleted and the task is forgotten without writing a record.
				if (info == null) {
					state = 6;
					
					layout.delete();
					
					PortolDao.deleteDownloading(this.info);
					taskHolders.remove(this.info.getTaskId());
					
					Intent intent = new Intent("android.intent.action.STATE_CHANGED");
					intent.putExtra("android.intent.extra.STATE_ID", this.info.getTaskId());
					context.sendBroadcast(intent);
					
					ToastUtil2.showText(context, StringUtilities.replaceWordsAll(context.getString(R.string.download_task_parseerror), "{0}", this.info.getName()));
				} else {
					state = 4;
					
					// 如果该 app 曾经下载过，则更新已有的下载记录
					TaskHolder<DownloadTask> taskHolder = taskHolders.get(this.info.getTaskId());
					// The holder is assumed to be registered; it is looked up before the removal
					// further down.
					if (taskHolder.getValue() != null&& taskHolder.getValue().reuseExisting) {
						
						PortolDao.updateDownloadedState(this.info.getTaskId(),1);
						DownloadRecord record = records.get(this.info.getTaskId());
						if (record != null){
							record.setState(1);
						} else {
							DownloadRecord record1 = createRecord(this.info, totalSize, packageName, info.packageName);
							record1.setState(1);
							PortolDao.insertDownloaded(record1);
							records.put(this.info.getTaskId(), record1);
						}
					} else {
						DownloadRecord record2 = createRecord(this.info, totalSize, packageName, info.packageName);
						
						PortolDao.insertDownloaded(record2);
						records.put(record2.getTaskId(), record2);
					}
					
					// The downloading row and the holder are removed only after the record is
					// stored, so queryStatus switches from the task to the record.
					PortolDao.deleteDownloading(this.info);
					taskHolders.remove(this.info.getTaskId());
					
					Intent intent = new Intent("android.intent.action.STATE_CHANGED");
					intent.putExtra("android.intent.extra.STATE_ID", this.info.getTaskId());
					context.sendBroadcast(intent);
					CommentApi.notifyDownloaded(this.info.getTaskId());
				}
			} else if (result instanceof Exception) {
				Exception e = (Exception) result;
				LogManager.logE(DownloadTask.class, "'" + this.info.getName() + "' downloading has failed.", e);
				
				state = 5;
				
				// Failure keeps the downloading row and saves state 5 there, unlike the success
				// and invalid branches, which delete it.
				PortolDao.updateDownloadState(this.info, state);
				taskHolders.remove(this.info.getTaskId());
				
				Intent intent = new Intent("android.intent.action.STATE_CHANGED");
				intent.putExtra("android.intent.extra.STATE_ID", this.info.getTaskId());
				context.sendBroadcast(intent);
				String message = context.getString(R.string.download_task_failure);
				if (e instanceof RuntimeException
						&& "space is not enough".equals(e.getMessage())) {
					message = context
							.getString(R.string.download_task_failure_spacenotenough);
				}
				ToastUtil2.showText(context, StringUtilities.replaceWordsAll(
						message, "{0}", this.info.getName()));
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only progress values flagged true cause a PROGRESS_CHANGED broadcast, and a cancelled
		// task sends none.
		if (state != 3) {
			Object progress = values[0];
			if (progress instanceof Boolean) {
				boolean isNeedNotify = ((Boolean) progress).booleanValue();
				if (isNeedNotify) {
					Intent intent = new Intent("android.intent.action.PROGRESS_CHANGED");
					intent.putExtra("android.intent.extra.PROGRESS_ID", this.info.getTaskId());
					context.sendBroadcast(intent);
				}
			}
		}
	}
}
