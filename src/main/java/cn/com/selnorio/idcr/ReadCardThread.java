/*
 * Polls a BTIDCardReader on its own thread and reports results to the given Handler as WM_
 * messages. startReadCard sets workStatus before starting the thread, so the loop in run is
 * entered. stopReadCard clears the flag and joins, so the loop ends after its current sleep or
 * reader call. The reader is closed before stopReadCard returns.
 */
package cn.com.selnorio.idcr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import java.io.File;

//自阻塞的读卡线程
public class ReadCardThread extends Thread {
	/**
	 * Volatile so the loop in run sees the value that stopReadCard writes from the calling thread.
	 */
	volatile int workStatus = 0;
	Context mContext = null;
	Handler mHandler = null;
	BluetoothDevice mDevice = null;
	int mRecordCount = 0;
	public static final int WM_CLEARSCREEN = 1;
	public static final int WM_READCARD = 2;
	public static final int WM_ERROR = 3;
	public static final int WM_SAMID = 4;
	public static final int WM_SAVE_MAXCOUNT = 5;
	public static final String TAG = "Exception-ReadCardThread";

	public ReadCardThread(Context context, Handler handler,
			BluetoothDevice device) {
		mContext = context;
		mHandler = handler;
		mDevice = device;
	}

	int GetRecordCount() {
		SQLiteDatabase sqld = new DBOpenHelper(mContext).getWritableDatabase();
		SQLiteStatement ss = sqld
				.compileStatement("select COUNT(InfoNo) from CardInfo;");
		int result = (int) ss.simpleQueryForLong();
		ss.close();
		sqld.close();
		return result;
	}

	@Override
	public void run() {
		BTIDCardReader bir = new BTIDCardReader();

		int iret = 0x90;
		int logstatus = 0x90;
		// One-element arrays act as out parameters that readCard and getSAMID fill.
		PersonInfo[] pi = new PersonInfo[1];
		String[] samID = new String[1];
		File file_wlt = mContext.getFileStreamPath("image.wlt");
		File file_bmp = mContext.getFileStreamPath("image.bmp");
		String wlt = file_wlt.getAbsolutePath();
		String bmp = file_bmp.getAbsolutePath();
		boolean success = bir.open(mDevice);
		if (!success) {
			// An open failure is reported as WM_ERROR with arg2 1, and the thread ends without
			// entering the loop.
			Message msg = mHandler.obtainMessage(WM_ERROR, 0, 1);
			msg.sendToTarget();
			return;
		}

		Message msg = mHandler.obtainMessage(WM_ERROR, 0, 128);
		msg.sendToTarget();
		try {
			while (workStatus != 0) {
				// report a status code only when it changes; 0x90 means success
				if (logstatus != iret) {
					if (iret != 0x90) {
						msg = mHandler.obtainMessage(WM_ERROR, 0, iret);
						msg.sendToTarget();
					}
					logstatus = iret;
				}
				sleep(500);
				iret = bir.findCard();
				if (iret == 0x9f) {

					msg = mHandler.obtainMessage(WM_CLEARSCREEN);
					msg.sendToTarget();

					iret = bir.readCard(pi, wlt, bmp);
					if (iret == 0x90) {
						msg = mHandler.obtainMessage(WM_READCARD, pi[0]);
						msg.sendToTarget();
						// After a successful read, iret takes getSAMID's result, so a SAMID
						// failure is what the next pass reports.
						iret = bir.getSAMID(samID);
						if (iret == 0x90) {
							msg = mHandler.obtainMessage(WM_SAMID, samID[0]);
							msg.sendToTarget();
						}
					}
					// Resetting logstatus makes the next pass report a failing code from this
					// attempt even if it equals the last one logged, so the same failed read twice
					// gives a message each time.
					logstatus = 0;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bir.close();
	}

	public void startReadCard() {
		workStatus = 1;
		try {
			// A second start throws IllegalThreadStateException, which is caught here, so a used
			// instance never runs again.
			start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	public void stopReadCard() {
		workStatus = 0;
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
