package cn.com.selnorio.idcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The card-reader demo app, run from its launcher under its own manifest (application MyApplication). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoAppTest {
	static final byte[] ZHANG = SamCardReaderPeer.card("张三", "1", "01", "19800101", "北京市东城区景山前街4号",
			"110101198001010016", "北京市公安局东城分局", "20150101", "20350101");
	static final byte[] LI = SamCardReaderPeer.card("李四", "2", "03", "19920315", "上海市黄浦区中山东一路1号",
			"310101199203150027", "上海市公安局黄浦分局", "20200315", "长期");
	static final byte[] WANG = SamCardReaderPeer.card("王五", "1", "01", "19700707", "广州市越秀区府前路1号",
			"440104197007070011", "广州市公安局越秀分局", "20100707", "20300707");

	/** Settings, two cards read, shown and saved, a third refused at the max count, then found by the query. */
	@Test
	public void readsSavesAndQueriesCards() throws Exception {
		SamCardReaderPeer reader = DemoRun.pairReader();
		CardDemo3Activity menu = Robolectric.setupActivity(CardDemo3Activity.class);

		DemoRun.tap(menu, "设置");
		ConfigActivity config = DemoRun.next(menu, ConfigActivity.class);
		((CheckBox) config.findViewById(R.id.cfg_Save_Enable)).setChecked(true);
		((EditText) config.findViewById(R.id.cfg_Save_MaxCount)).setText("2");
		DemoRun.tap(config, "确定");
		assertTrue(config.isFinishing());
		String ini = new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("config.ini").toPath()),
				StandardCharsets.UTF_8);
		assertEquals("[Save]\nEnable=1\nMaxCount=2", ini.replace("\r", ""));

		DemoRun.tap(menu, "读卡");
		final ReadCardActivity read = DemoRun.next(menu, ReadCardActivity.class);
		DemoRun.tap(read, "连接");
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("SAM-BT\n" + DemoRun.MAC, pick.getListView().getAdapter().getItem(0));
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DemoRun.await(5000, "place-card prompt", () -> "未找到卡，请放卡".equals(DemoRun.text(read, R.id.tvError)));
		assertFalse(read.findViewById(R.id.btnConnect).isEnabled());

		reader.place(ZHANG);
		DemoRun.await(5000, "first card", () -> "张三".equals(DemoRun.text(read, R.id.rc_name)));
		assertEquals("男", DemoRun.text(read, R.id.rc_sex));
		assertEquals("110101198001010016", DemoRun.text(read, R.id.rc_idnum));
		assertEquals("20150101-20350101", DemoRun.text(read, R.id.rc_valid));
		assertNotNull(((ImageView) read.findViewById(R.id.rc_photo)).getDrawable());
		DemoRun.await(3000, "SAM id", () -> DemoRun.text(read, R.id.rc_samid).startsWith("05.01-"));

		reader.place(LI);
		DemoRun.await(5000, "second card", () -> "李四".equals(DemoRun.text(read, R.id.rc_name)));
		assertEquals("女", DemoRun.text(read, R.id.rc_sex));
		assertEquals(2, rows());

		reader.place(WANG);
		DemoRun.await(5000, "third card", () -> "王五".equals(DemoRun.text(read, R.id.rc_name)));
		DemoRun.await(3000, "max-count warning", () -> ShadowAlertDialog.getLatestDialog() != pick
				&& shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("最大值2"));
		assertEquals(2, rows());

		DemoRun.tap(read, "断开");
		assertTrue(read.findViewById(R.id.btnConnect).isEnabled());
		assertEquals("", DemoRun.text(read, R.id.tvError));

		DemoRun.tap(menu, "查询");
		QueryConditionActivity query = DemoRun.next(menu, QueryConditionActivity.class);
		((EditText) query.findViewById(R.id.qc_name)).setText("李");
		DemoRun.tap(query, "查询");
		QueryResultActivity result = DemoRun.next(query, QueryResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.qr_list);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("310101199203150027", ((android.widget.TextView) row.findViewById(R.id.li_idNumber)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.li_photo)).getDrawable() instanceof BitmapDrawable);
	}

	/** A reader that can't be opened: the error is shown and the screen is ready to connect again. */
	@Test
	public void readerThatCannotBeOpenedIsReported() throws Exception {
		DemoRun.pairReader();
		android.bluetooth.BluetoothDevice d = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DemoRun.MAC);
		d.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		final ReadCardActivity read = Robolectric.setupActivity(ReadCardActivity.class);
		DemoRun.tap(read, "连接");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DemoRun.await(5000, "open failure", () -> "打开读卡器失败".equals(DemoRun.text(read, R.id.tvError)));
		assertTrue(read.findViewById(R.id.btnConnect).isEnabled());
		assertFalse(read.findViewById(R.id.btnDisconnect).isEnabled());
	}

	/** config.ini is read at the application's start: its values reach the settings screen. */
	@Test
	public void settingsLoadFromConfigIni() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		File ini = app.getFileStreamPath("config.ini");
		Files.write(ini.toPath(), "[Other]\nMaxCount=99\n[Save]\nEnable=0\nMaxCount=7\n".getBytes(StandardCharsets.UTF_8));
		app.onCreate();
		ConfigActivity config = Robolectric.setupActivity(ConfigActivity.class);
		assertFalse(((CheckBox) config.findViewById(R.id.cfg_Save_Enable)).isChecked());
		assertEquals("7", DemoRun.text(config, R.id.cfg_Save_MaxCount));
	}

	/** 25 matches in pages of 10: next, last and previous pages show the right rows. */
	@Test
	public void resultsPageByTen() throws Exception {
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (int i = 0; i < 25; i++) {
			db.execSQL("insert into CardInfo (NameL,Address,IDNumber,Photo,ReadTime) values (?,?,?,?,?)",
					new Object[] { "赵" + i, "地址", String.format("11010119900101%04d", i), new byte[0],
							String.format("2024-05-01T08:%02d:00", i) });
		}
		db.execSQL("insert into CardInfo (NameL,Address,IDNumber,Photo,ReadTime) values (?,?,?,?,?)",
				new Object[] { "赵外", "地址", "110101199001019999", new byte[0], "2024-05-02T08:00:00" });
		db.close();
		android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class)
				.putExtra("qc1", "赵%").putExtra("qc2", "%").putExtra("qc3", "2024-05-01T00:00:00").putExtra("qc4", "2024-05-01T23:59:59");
		QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
		ListView list = (ListView) result.findViewById(R.id.qr_list);
		assertEquals(10, list.getAdapter().getCount());
		DemoRun.tap(result, "下页");
		assertEquals("赵10", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		DemoRun.tap(result, "末页");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("2024-05-01 08:24:00", ((java.util.Map<?, ?>) list.getAdapter().getItem(4)).get("readtime"));
		DemoRun.tap(result, "下页");
		assertEquals(5, list.getAdapter().getCount());
		DemoRun.tap(result, "上页");
		assertEquals("赵10", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		ShadowLooper.idleMainLooper();
	}

	private static int rows() {
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "CardInfo");
		} finally {
			db.close();
		}
	}
}
