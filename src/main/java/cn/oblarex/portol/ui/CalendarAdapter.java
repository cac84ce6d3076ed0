package cn.oblarex.portol.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.oblarex.portol.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A 6x7 month grid (Sunday first) for the work-log calendar. The month shown is the given date's
 * month moved by monthOffset months; cells before and after it hold the neighbouring months'
 * days. Days with work records show their count, green when all are finished, orange otherwise.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELLS = 42;

	private final Activity activity;
	private final CalendarHelper helper = new CalendarHelper();
	/** Labels "day.month" for every cell. */
	private final String[] dayLabels = new String[CELLS];
	/** Work count and finished flag per day of the shown month. */
	private final Map<Integer, String[]> workDays = new HashMap<Integer, String[]>();
	private final int shownYear;
	private final int shownMonth;
	private final int daysInMonth;
	private final int startIndex;
	/** Today's cell index, or -1 when today is not in the shown month. */
	private final int todayIndex;

	public CalendarAdapter(Activity activity, Resources resources, int monthOffset, int weekOffset, int year, int month, int day) {
		this.activity = activity;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.add(Calendar.MONTH, monthOffset);
		shownYear = cal.get(Calendar.YEAR);
		shownMonth = cal.get(Calendar.MONTH) + 1;
		daysInMonth = helper.getDaysInMonth(helper.isLeapYear(shownYear), shownMonth);
		startIndex = helper.getFirstDayOfWeek(shownYear, shownMonth);
		todayIndex = (shownYear == year && shownMonth == month) ? startIndex + day - 1 : -1;

		Calendar prev = (Calendar) cal.clone();
		prev.add(Calendar.MONTH, -1);
		int prevMonth = prev.get(Calendar.MONTH) + 1;
		int prevDays = helper.getDaysInMonth(helper.isLeapYear(prev.get(Calendar.YEAR)), prevMonth);
		int nextMonth = shownMonth % 12 + 1;
		for (int i = 0; i < CELLS; i++) {
			if (i < startIndex) {
				dayLabels[i] = (prevDays - startIndex + i + 1) + "." + prevMonth;
			} else if (i <= getEndIndex()) {
				dayLabels[i] = (i - startIndex + 1) + "." + shownMonth;
			} else {
				dayLabels[i] = (i - getEndIndex()) + "." + nextMonth;
			}
		}
	}

	/** Cell of the 1st of the shown month. */
	public int getStartIndex() {
		return startIndex;
	}

	/** Cell of the last day of the shown month. */
	public int getEndIndex() {
		return startIndex + daysInMonth - 1;
	}

	public int getDaysInMonth() {
		return daysInMonth;
	}

	public String getYear() {
		return String.valueOf(shownYear);
	}

	public String getMonth() {
		return String.valueOf(shownMonth);
	}

	/** "day.month" of a cell, e.g. "5.3". */
	public String getDayLabel(int position) {
		return dayLabels[position];
	}

	/**
	 * Takes entries "yyyyMMdd_count_finished" (finished "1" or "0"); entries of other months are
	 * skipped. Only stores them: call notifyDataSetChanged on the main thread afterwards.
	 */
	public void setWorkDays(List<String> days) {
		String prefix = String.format("%04d%02d", shownYear, shownMonth);
		synchronized (workDays) {
			workDays.clear();
			for (String entry : days) {
				String[] parts = entry.split("_");
				if (parts.length < 3 || parts[0].length() != 8 || !parts[0].startsWith(prefix)) {
					continue;
				}
				try {
					workDays.put(Integer.valueOf(parts[0].substring(6)), new String[] { parts[1], parts[2] });
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayLabels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.calendar_day_item, parent, false);
		}
		TextView dayView = (TextView) convertView.findViewById(R.id.calendarDay);
		TextView countView = (TextView) convertView.findViewById(R.id.calendarCount);
		boolean inMonth = position >= startIndex && position <= getEndIndex();
		dayView.setText(dayLabels[position].split("\\.")[0]);
		dayView.setTextColor(inMonth ? Color.rgb(51, 51, 51) : Color.rgb(187, 187, 187));
		convertView.setBackgroundColor(position == todayIndex ? Color.rgb(210, 234, 250) : Color.TRANSPARENT);
		String[] work = null;
		if (inMonth) {
			synchronized (workDays) {
				work = workDays.get(position - startIndex + 1);
			}
		}
		if (work != null) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(work[0]);
			countView.setBackgroundColor("1".equals(work[1]) ? Color.rgb(67, 160, 71) : Color.rgb(251, 140, 0));
		} else {
			countView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
