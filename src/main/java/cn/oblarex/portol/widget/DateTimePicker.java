/*
 * Drives year, month, day, hour and minute WheelViews found in a root view and turns their
 * positions into a date string. initDateTime must run before getFormattedDate, because it looks up
 * the wheels and gives them NumericWheelAdapters. Year positions are offsets from minYear, and
 * month and day positions are zero-based. Listeners on the year and month wheels replace the day
 * wheel's adapter so its length matches the month, including February in leap years.
 */
package cn.oblarex.portol.widget;

import android.view.View;

import cn.oblarex.portol.R;

import java.util.Arrays;
import java.util.List;

public class DateTimePicker {

    /**
     * The year wheel spans 1990 to 2100, 111 positions, and a year's position is year - minYear.
     */
    private static int minYear = 1990;

    private static int maxYear = 2100;

    private WheelView yearWheel;

    private WheelView monthWheel;

    private WheelView dayWheel;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    private boolean showTime;

    private View rootView;

    /**
     * Must be set before initDateTime, which scales it into the wheels' text size.
     */
    public int textSize;

    public int pickerType;

    public DateTimePicker(View view, int pickerType) {
        this.rootView = view;
        this.showTime = false;
        this.pickerType = pickerType;
        setRootView(view);
    }

    /**
     * Adds minYear to the year position and 1 to the month and day positions, with no zero
     * padding. Positions 34, 2 and 4 give "2024-3-5"; with time shown, hour 9 and minute 5 add "
     * 9:5".
     */
    public String getFormattedDate() {
        StringBuffer buffer = new StringBuffer();
        if (!showTime) {
            buffer.append(minYear + yearWheel.getCurrentItem()).append("-").append(monthWheel.getCurrentItem() + 1)
                    .append("-").append(dayWheel.getCurrentItem() + 1);
        } else {
            buffer.append(minYear + yearWheel.getCurrentItem()).append("-").append(monthWheel.getCurrentItem() + 1)
                    .append("-").append(dayWheel.getCurrentItem() + 1).append(" ").append(hourWheel.getCurrentItem())
                    .append(":").append(minuteWheel.getCurrentItem());
        }
        return buffer.toString();
    }

    public void initDate(int year, int month, int day) {
        initDateTime(year, month, day, 0, 0);
    }

    /**
     * month is zero-based and day one-based. For example (2024, 1, 29) puts the month wheel at
     * position 1, and since 2024 is a leap year, the day wheel gets 29 entries with position 28.
     */
    public void initDateTime(final int year, final int month, int day, int hour, int minute) {
        String[] monthArray31 = { "1", "3", "5", "7", "8", "10", "12" };
        String[] monthArray30 = { "4", "6", "9", "11" };

        final List<String> thirtyOneDays = Arrays.asList(monthArray31);
        final List<String> thirtyDays = Arrays.asList(monthArray30);

        yearWheel = (WheelView) rootView.findViewById(R.id.year);
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        yearWheel.setCyclic(true);
        yearWheel.setLabel("年");
        yearWheel.setCurrentItem(year - minYear);

        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        monthWheel.setLabel("月");
        monthWheel.setCurrentItem(month);

        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        if (thirtyOneDays.contains(String.valueOf(month + 1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (thirtyDays.contains(String.valueOf(month + 1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // Gregorian leap rule: 2024 and 2000 are leap years, while 2100 is not and gets 28
            // days.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        dayWheel.setLabel("日");
        dayWheel.setCurrentItem(day - 1);

        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);
        if (showTime) {
            hourWheel.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.VISIBLE);

            hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            hourWheel.setCyclic(true);
            hourWheel.setLabel("时");
            hourWheel.setCurrentItem(hour);

            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
            minuteWheel.setCyclic(true);
            minuteWheel.setLabel("分");
            minuteWheel.setCurrentItem(minute);
        } else {
            // With the time wheels hidden, pickerType 1 also hides the day wheel, although
            // getFormattedDate still appends the day position.
            if(pickerType == 1){
            	dayWheel.setVisibility(View.GONE);
            }
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }

        // Rebuilds the day adapter when the year moves, which changes its length only for
        // February; the day position is not touched here.
        OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year = minYear + newValue;
                if (thirtyOneDays.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (thirtyDays.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month = newValue + 1;
                if (thirtyOneDays.contains(String.valueOf(month))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (thirtyDays.contains(String.valueOf(month))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // && binds tighter than ||, so this is the same leap rule as above, applied to
                    // the year wheel's current year.
                    if ((yearWheel.getCurrentItem() + minYear) % 4 == 0
                            && (yearWheel.getCurrentItem() + minYear) % 100 != 0
                            || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };

        yearWheel.addChangingListener(yearWheelListener);
        monthWheel.addChangingListener(monthWheelListener);

        int textSize;
        if (this.showTime) {
            // The division happens first in integer arithmetic: 1080 gives 1080 / 100 = 10, times
            // 3 = 30 with time shown or 40 without. Any value below 100 gives 0.
            textSize = this.textSize / 100 * 3;
        } else {
            textSize = this.textSize / 100 * 4;
        }

        dayWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
    }

    /**
     * Only replaces the view searched by initDateTime; wheels already found keep their references
     * until that method runs again.
     */
    public void setRootView(View view) {
        this.rootView = view;
    }

}
