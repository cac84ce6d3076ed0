/*
 * Handles the update helper's download results. On 4097 it splits the file whose path is msg.obj
 * into packets and starts an UpdateTask; on 4098 it forwards the failure text to the caller's
 * handler as 4100.
 */
package com.cyrelio.sdk.serial;

import android.os.Handler;
import android.os.Message;

import com.cyrelio.sdk.utils.LogUtils;

import java.util.List;

class UpdateMessageHandler extends Handler {

	final SerialReadClient client;

	UpdateMessageHandler(SerialReadClient serialReadClient) {
		client = serialReadClient;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4097:
			LogUtils.i("升级文件下载成功 ");
			List list = client.readUpdateFile(msg.obj.toString());

			new UpdateTask(client, list).execute(new String[0]);
			break;
		case 4098:
			LogUtils.e("升级文件下载失败 ");
			client.callbackHandler.obtainMessage(
					4100,
					msg.obj.toString()).sendToTarget();
			break;

		default:
			break;
		}
	}

}
