/*
 * An AsyncTask that sends firmware packets one at a time in the background and reports progress
 * and the outcome to the client's callback and handler. The Object-typed AsyncTask overrides only
 * cast their arguments and pass them to the typed methods.
 */
package com.cyrelio.sdk.serial;

import android.os.AsyncTask;

import com.cyrelio.sdk.utils.CardCode;

import java.util.List;

class UpdateTask extends AsyncTask {

	final SerialReadClient client;
	private List packets;

	public UpdateTask(SerialReadClient serialReadClient, List datas) {
		client = serialReadClient;
		packets = datas;
	}

	protected Integer sendPackets(String... params) {
		int ret = 0;
		if (packets == null) {
			ret = 9;
			return ret;
		}

		int length = packets.size();
		ret = client.checkConAvailable();
		// readFlag stays set for the whole run and blocks card reads; finishUpdate clears it.
		client.readFlag = true;
		if (ret == 0) {
			for (int index = 0; index < length; index++) {
				try {
					// Packet indexes sent to the device start at 1.
					ret = client.sendUpdatePacket(length, index + 1,
							(byte[]) packets.get(index));
					if (ret != 0) {
						break;
					}
					// Progress runs from 10 toward 100. For example, with 20 packets, list index 5
					// reports 10 + 5 * 90 / 20 = 32.
					publishProgress(new Integer[] { (int) (10 + index * 90.0 / length) });

				} catch (Exception e) {
					e.printStackTrace();
					ret = 2;
					break;
				}
			}

		}

		return ret;
	}

	protected void finishUpdate(Integer result) {
		super.onPostExecute(result);

		client.readFlag = false;
		// Success sends 4099. Failure sends 4100 with the code in both arg fields and its
		// description as obj.
		if (result == 0) {
			client.callbackHandler.sendEmptyMessage(4099);
		} else {
			client.callbackHandler.obtainMessage(4100, result, result,
					CardCode.errorCodeDescription(result)).sendToTarget();
		}
	}

	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);

		if (client.clientCallback != null) {
			client.clientCallback.updateProgress((int) values[0]);
		}

	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendPackets((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishUpdate((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (client.clientCallback != null) {
			// Reports 10 before the first packet, the same value the first progress step gives.
			client.clientCallback.updateProgress(10);
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}

}
