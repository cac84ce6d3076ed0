/*
 * Read-only contract for one download request: task id, app name, label, apk URL and stored state.
 */
package cn.oblarex.portol.download;

import java.io.Serializable;

/**
 * 任务下载信息的数据接口
 */
public interface DownloadInfo extends Serializable {
	
	String getTaskId();
	
	String getName();      // 将要安装的app名
	
	String getLabel();

	String getUrl();       // apk下载地址
	
	int getState();

}
