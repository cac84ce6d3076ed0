/*
 * Gives month facts for a calendar grid: the weekday of a month's first day and the month's
 * length, keeping each last result in a field.
 */
package cn.oblarex.portol.ui;

import java.util.Calendar;

public class CalendarHelper {

	private int firstWeekday = 0;// 本月第一天是星期几
	private int daysInMonth = 0; 
	
	

	// 返回当月第一天是星期几
	public int getFirstDayOfWeek(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Month is 1-based here but 0-based in Calendar; the -1 below maps Sunday to 0 and
		// Saturday to 6.
		cal.set(year, (month - 1), 1);
		firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return firstWeekday;
	}

	/*
	 * 返回当月有多少天
	 */
	public int getDaysInMonth(boolean isLeapYear, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			if (isLeapYear) {
				daysInMonth = 29;
			} else {
				daysInMonth = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonth = 30;
			break;
		}
		return daysInMonth;
	}

	/*
	 * 是否为闰年
	 */
	public boolean isLeapYear(int year) {
		if ((year % 100 == 0) && (year % 400 == 0)) {
			return true;
		} else if ((year % 100 != 0) && (year % 4 == 0)) {
			return true;
		}

		return false;
	}
}
