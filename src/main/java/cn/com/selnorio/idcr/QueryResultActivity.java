/*
 * Shows ten CardInfo rows at a time that match the criteria passed from QueryConditionActivity in
 * extras qc1 to qc4. onCreate counts all matches into recordCount once, then calls QueryAndShow to
 * load the page at startIndex. The four navigation handlers only move startIndex within that count
 * and call QueryAndShow again. Each query opens and closes its own database connection.
 */
package cn.com.selnorio.idcr;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResultActivity extends Activity {
	int startIndex = 0;
	int recordCount = 0;

	/**
	 * Copies every remaining row into a map keyed by the adapter's from names. The photo blob is
	 * decoded to a Bitmap here, and the T between date and time is replaced by a space for
	 * display.
	 */
	private List<Map<String, Object>> getData(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", cursor.getString(0));
			map.put("address", cursor.getString(1));
			map.put("idnumber", cursor.getString(2));
			byte[] photoData = cursor.getBlob(3);
			map.put("photo",
					BitmapFactory.decodeByteArray(photoData, 0, photoData.length));
			map.put("readtime", cursor.getString(4).replace("T", " "));
			list.add(map);
		}
		return list;
	}

	void QueryAndShow() {
		Bundle bundle = getIntent().getExtras();
		SQLiteDatabase sqld = (new DBOpenHelper(this)).getWritableDatabase();
		String[] args = { bundle.getString("qc1"), bundle.getString("qc2"),
				bundle.getString("qc3"), bundle.getString("qc4") };
		// The offset is appended as text because only the four criteria are bound; startIndex is
		// always a multiple of ten, as set by the handlers below.
		Cursor cursor = sqld
				.rawQuery(
						"select NameL,Address,IDNumber,Photo,ReadTime from CardInfo where NameL like ? and IDNumber like ? and ReadTime between ? and ? order by ReadTime asc limit 10 offset "
								+ String.valueOf(startIndex), args);
		SimpleAdapter adapter = new SimpleAdapter(this, getData(cursor),
				R.layout.list_item, new String[] { "name", "address",
						"idnumber", "photo", "readtime" }, new int[] {
						R.id.li_name, R.id.li_address, R.id.li_idNumber,
						R.id.li_photo, R.id.li_readTime });
		// SimpleAdapter cannot bind a Bitmap itself, so images are set here; returning false for
		// every other view lets the adapter apply its default text binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					result = true;
				}
				return result;
			}
		});
		ListView lv = (ListView) findViewById(R.id.qr_list);
		lv.setAdapter(adapter);
		// The cursor is closed only after getData has copied all rows, so the adapter no longer
		// depends on it.
		cursor.close();
		sqld.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_result);

		Bundle bundle = getIntent().getExtras();

		SQLiteDatabase sqld = (new DBOpenHelper(this)).getWritableDatabase();
		SQLiteStatement ss = sqld
				.compileStatement("select COUNT(InfoNo) from CardInfo where NameL like ? and IDNumber like ? and ReadTime between ? and ?;");
		ss.bindString(1, bundle.getString("qc1"));
		ss.bindString(2, bundle.getString("qc2"));
		ss.bindString(3, bundle.getString("qc3"));
		ss.bindString(4, bundle.getString("qc4"));
		recordCount = (int) ss.simpleQueryForLong();
		ss.close();
		sqld.close();
		QueryAndShow();
	}

	public void onFirst(View v) {
		startIndex = 0;
		QueryAndShow();
	}

	public void onLast(View v) {
		if(recordCount > 10){
			// Start of the last page: with 25 records, (25-1)/10*10 = 20, showing rows 21 to 25;
			// with 30 records it also gives 20, not 30, so the page is never empty.
			startIndex = (recordCount - 1) / 10 * 10;
		}
		else{
			startIndex = 0;
		}
		QueryAndShow();
	}

	public void onNext(View v) {
		// Moves only if a row exists past the current page: with 20 records and startIndex 10, 20
		// < 20 fails and the page stays.
		if (startIndex + 10 < recordCount)
			startIndex += 10;
		QueryAndShow();
	}

	public void onPrev(View v) {
		if (startIndex >= 10)
			startIndex -= 10;
		QueryAndShow();
	}

}
