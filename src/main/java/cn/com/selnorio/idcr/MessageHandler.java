package cn.com.selnorio.idcr;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows what ReadCardThread reports on the read screen of the demo app, and saves each card read
 * as a CardInfo row while saving is enabled (MyApplication), up to the configured count.
 */
public class MessageHandler extends Handler {
	private final ReadCardActivity activity;
	private static final int[] FIELDS = { R.id.rc_name, R.id.rc_sex, R.id.rc_nation, R.id.rc_birth, R.id.rc_address,
			R.id.rc_idnum, R.id.rc_authority, R.id.rc_valid, R.id.rc_samid };

	public MessageHandler(ReadCardActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ReadCardThread.WM_CLEARSCREEN:
			for (int id : FIELDS) {
				text(id, "");
			}
			((ImageView) activity.findViewById(R.id.rc_photo)).setImageBitmap(null);
			break;
		case ReadCardThread.WM_READCARD:
			PersonInfo pi = (PersonInfo) msg.obj;
			text(R.id.rc_name, pi.name);
			text(R.id.rc_sex, pi.sex);
			text(R.id.rc_nation, pi.nation);
			text(R.id.rc_birth, pi.birthday);
			text(R.id.rc_address, pi.address);
			text(R.id.rc_idnum, pi.idNum);
			text(R.id.rc_authority, pi.authority);
			text(R.id.rc_valid, pi.validStart + "-" + pi.validEnd);
			((ImageView) activity.findViewById(R.id.rc_photo)).setImageBitmap(pi.getPersonPhoto());
			save(pi);
			break;
		case ReadCardThread.WM_ERROR:
			if (msg.arg2 == 1) {
				activity.stopRead();
			}
			activity.mtvError.setText(Error.GetErrorText(msg.arg2));
			break;
		case ReadCardThread.WM_SAMID:
			text(R.id.rc_samid, (String) msg.obj);
			break;
		case ReadCardThread.WM_SAVE_MAXCOUNT:
			new AlertDialog.Builder(activity).setTitle("警告")
					.setMessage("记录数已达到最大值" + msg.arg1 + "，本次读卡未保存").setPositiveButton("确定", null).show();
			break;
		default:
			break;
		}
	}

	private void text(int id, String s) {
		((TextView) activity.findViewById(id)).setText(s);
	}

	/** Inserts the card, or warns (WM_SAVE_MAXCOUNT) once the table holds the configured count. */
	private void save(PersonInfo pi) {
		MyApplication app = (MyApplication) activity.getApplication();
		ReadCardThread thread = activity.mrcThread;
		if (!app.getSave_Enable() || thread == null) {
			return;
		}
		if (thread.GetRecordCount() >= app.getSave_MaxCount()) {
			obtainMessage(ReadCardThread.WM_SAVE_MAXCOUNT, app.getSave_MaxCount(), 0).sendToTarget();
			return;
		}
		byte[] photo = new byte[0];
		Bitmap bmp = pi.getPersonPhoto();
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			photo = out.toByteArray();
		}
		SQLiteDatabase db = new DBOpenHelper(activity).getWritableDatabase();
		db.execSQL("insert into CardInfo (NameL,Sex,Ethnic,BirthDate,Address,IDNumber,IssueAuthority,ValidTermBegin,ValidTermEnd,Photo,ReadTime)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { pi.name, pi.sex, pi.nation, pi.birthday, pi.address, pi.idNum, pi.authority, pi.validStart,
						pi.validEnd, photo, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) });
		db.close();
	}
}
