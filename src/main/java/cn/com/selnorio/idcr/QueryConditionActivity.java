/*
 * Lets the user set a name, ID number and read-time range, then starts QueryResultActivity with
 * them as search criteria. onCreate seeds calBegin and calEnd with the bounds of the current day
 * and shows them in four TextViews. The four picker handlers edit those same two Calendar objects
 * in place and refresh the matching TextView. onOK reads both Calendars and the two EditTexts only
 * when pressed, so it sends whatever the pickers last left there. Both fields are created in
 * onCreate, which runs before any click handler, so the handlers use them without null checks.
 */
package cn.com.selnorio.idcr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QueryConditionActivity extends Activity {
	/**
	 * Lower bound of the read-time range; onCreate, onSetBeginDate, onSetBeginTime and onOK all
	 * read or change this one instance, and calEnd is shared the same way for the upper bound.
	 */
	Calendar calBegin = null;
	Calendar calEnd = null;

	public void onCancel(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_condition);

		// Both start at the current moment, and the sets below turn that into the whole current
		// day, 00:00:00 up to 23:59:59.
		calBegin = Calendar.getInstance();
		calEnd = Calendar.getInstance();
		calBegin.set(Calendar.HOUR_OF_DAY, 0);
		calBegin.set(Calendar.MINUTE, 0);
		calBegin.set(Calendar.SECOND, 0);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);

		TextView tv = (TextView) findViewById(R.id.qc_readtime_begindate);
		tv.setText((new SimpleDateFormat("yyyy-MM-dd")).format(calBegin
				.getTime()));
		tv = (TextView) findViewById(R.id.qc_readtime_begintime);
		tv.setText((new SimpleDateFormat("HH:mm:ss")).format(calBegin.getTime()));
		tv = (TextView) findViewById(R.id.qc_readtime_enddate);
		tv.setText((new SimpleDateFormat("yyyy-MM-dd")).format(calEnd.getTime()));
		tv = (TextView) findViewById(R.id.qc_readtime_endtime);
		tv.setText((new SimpleDateFormat("HH:mm:ss")).format(calEnd.getTime()));
	}

	public void onOK(View v) {
		Intent intent = new Intent(this, QueryResultActivity.class);
		Bundle bundle = new Bundle();
		EditText etName = (EditText) findViewById(R.id.qc_name);
		// Appending % turns the input into a prefix pattern for the LIKE in QueryResultActivity;
		// an empty field becomes just %, which matches any non-null value.
		bundle.putString("qc1", etName.getText().toString() + "%");
		EditText etIDNumber = (EditText) findViewById(R.id.qc_idnumber);
		bundle.putString("qc2", etIDNumber.getText().toString() + "%");
		// BETWEEN compares these bounds as strings, so they use the same date, T, time layout as
		// stored ReadTime values, which QueryResultActivity.getData shows contain a T.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		bundle.putString("qc3", sdf.format(calBegin.getTime()));
		bundle.putString("qc4", sdf.format(calEnd.getTime()));
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	public void onSetBeginDate(View v) {
		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the
				// hours, minutes and seconds set earlier are kept.
				calBegin.set(Calendar.YEAR, year);
				calBegin.set(Calendar.MONTH, monthOfYear);
				calBegin.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				TextView tv = (TextView) findViewById(R.id.qc_readtime_begindate);
				tv.setText((new SimpleDateFormat("yyyy-MM-dd"))
						.format(calBegin.getTime()));
			}
		};

		// The dialog opens on the stored date, so reopening it shows the last choice rather than
		// today.
		DatePickerDialog dpd = new DatePickerDialog(this, d,
				calBegin.get(Calendar.YEAR), calBegin.get(Calendar.MONTH),
				calBegin.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}

	public void onSetBeginTime(View v) {
		TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calBegin.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calBegin.set(Calendar.MINUTE, minute);
				// The picker has no seconds, so the begin bound snaps to the start of the chosen
				// minute, e.g. 08:30 becomes 08:30:00.
				calBegin.set(Calendar.SECOND, 0);
				TextView tv = (TextView) findViewById(R.id.qc_readtime_begintime);
				tv.setText((new SimpleDateFormat("HH:mm:ss"))
						.format(calBegin.getTime()));
			}
		};
		TimePickerDialog tpd = new TimePickerDialog(this, t,
				calBegin.get(Calendar.HOUR_OF_DAY),
				calBegin.get(Calendar.MINUTE), true);
		tpd.show();
	}

	public void onSetEndDate(View v) {
		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calEnd.set(Calendar.YEAR, year);
				calEnd.set(Calendar.MONTH, monthOfYear);
				calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				TextView tv = (TextView) findViewById(R.id.qc_readtime_enddate);
				tv.setText((new SimpleDateFormat("yyyy-MM-dd"))
						.format(calEnd.getTime()));
			}
		};

		DatePickerDialog dpd = new DatePickerDialog(this, d,
				calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
				calEnd.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}

	public void onSetEndTime(View v) {
		TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calEnd.set(Calendar.MINUTE, minute);
				// Seconds are set to 59 so the end bound covers the whole chosen minute: 17:45
				// becomes 17:45:59, and a record read at 17:45:30 still falls in the range.
				calEnd.set(Calendar.SECOND, 59);
				TextView tv = (TextView) findViewById(R.id.qc_readtime_endtime);
				tv.setText((new SimpleDateFormat("HH:mm:ss"))
						.format(calEnd.getTime()));
			}
		};
		TimePickerDialog tpd = new TimePickerDialog(this, t,
				calEnd.get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE),
				true);
		tpd.show();
	}

}
