/*
 * Collects filter criteria for a to-do list and returns them to the caller as extras on a result
 * intent. onCreate sets a default date range running from today to one month ahead, binds the
 * views and then attaches listeners. Tapping a date opens a picker dialog that writes a yyyyMMdd
 * string into startTime or endTime. The state and priority fields open a list dialog that records
 * the chosen index. Submit copies the dates, plus only the filters the user actually set, into the
 * launching intent and finishes with RESULT_OK, while onStart and onStop share
 * IportolApplicationLike.backTime to route the user to the gesture check after a long absence.
 */
package cn.oblarex.portol.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.init.GestureCheckOutActivity;
import cn.oblarex.portol.ui.FilterListAdapter;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.DateChecker;
import cn.oblarex.portol.widget.DateTimePicker;

import com.nl.base.app.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TodoScreenActivity extends BaseActivity {
    /**
     * keywordView and phoneNumView are plain text inputs that nothing reads until submit, unlike
     * the other views, which mirror state held in fields.
     */
    private TextView startTimeView, endTimeView, stateView, levelView,keywordView,phoneNumView;
    private Button submitButton,backButton;
    private TextView titleView;

    /**
     * Both hold eight digits, year then month then day; submit sends these fields, not the view
     * texts, though every write keeps the two in step.
     */
    private String startTime, endTime;
    /**
     * Positions chosen in the state and priority lists; -1 means nothing has been chosen, and
     * submit then leaves that extra out.
     */
    private int stateIndex, levelIndex;

    /**
     * Uses one Calendar: it formats it for the start, then adds a month for the end, so a 31st
     * becomes the last day of a shorter following month because Calendar clamps the day.
     */
    private void initDefaultDates() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        long currentTimeMillis = calendar.getTimeInMillis();
        startTime = dateFormat.format(new Date(currentTimeMillis));

        calendar.add(Calendar.MONTH, 1);
        long oneMonthLater = calendar.getTimeInMillis();
        endTime = dateFormat.format(new Date(oneMonthLater));

        stateIndex = -1;
        levelIndex = -1;
    }

    /**
     * Shows the choices as a list inside a MessageDialog; the identity of anchor picks both the
     * title and which index field a tap updates, so any other anchor gets no title and only its
     * text changes.
     */
    private void showChoiceDialog(final View anchor, final String[] choices){
        // anchor must be a TextView, because the picked label is written straight into it.
        final TextView view = (TextView)anchor;
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(null);
        // Clears the dialog's content padding so the inflated layout fills it.
        dialog.getContentLayout().setPadding(0, 0, 0, 0);
        View filterLayout =  LayoutInflater.from(this).inflate(R.layout.todo_choice_pop, null);
        TextView titleTV = (TextView) filterLayout.findViewById(R.id.tvTitle);
        if(stateView == anchor){
            titleTV.setText("状态");
        }else if(levelView == anchor){
            titleTV.setText("优先级");
        }
        Button btnCancal = (Button) filterLayout.findViewById(R.id.cancelBack);
        btnCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        ListView lv = (ListView) filterLayout.findViewById(R.id.lv1);
        FilterListAdapter adapter = new FilterListAdapter(this,choices);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // position indexes choices directly, so picking the third state entry shows its
                // label and stores 2 in stateIndex; submit sends the index, not the label.
                view.setText(choices[position]);
                if(stateView == anchor){
                    stateIndex = position;
                }else if(levelView == anchor){
                    levelIndex = position;
                }
                dialog.dismiss();
            }
        });
        dialog.setView(filterLayout);
        dialog.show();
    }

    /**
     * Must run after setContentView and initDefaultDates, since it displays the default dates that
     * initDefaultDates has already computed.
     */
    private void bindViews() {
        startTimeView = findViewById(R.id.startTime);
        endTimeView = findViewById(R.id.endTime);
        stateView = findViewById(R.id.state);
        levelView = findViewById(R.id.level);
        keywordView = findViewById(R.id.keyword);
        phoneNumView = findViewById(R.id.phoneNum);
        submitButton = findViewById(R.id.submitBtn);
        backButton = findViewById(R.id.btnBack);
        titleView = findViewById(R.id.tvTitle);

        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        titleView.setText("筛选");
    }

    /**
     * Tells showDatePicker to edit the start of the range.
     */
    private class StartTimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDatePicker(true);
        }
    }

    /**
     * Tells showDatePicker to edit the end of the range.
     */
    private class EndTimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDatePicker(false);
        }
    }

    private void bindListeners() {
        startTimeView.setOnClickListener(new StartTimeListener());

        endTimeView.setOnClickListener(new EndTimeListener());

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array order fixes the state value that submit sends, with the first entry
                // sent as 0 and the last as 2.
                String[] states = {"全部", "完成", "未完成"};
                showChoiceDialog(stateView, states);
            }
        });

        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four entries, so a chosen level is sent as 0 through 3 in this order.
                String[] levels = {"全部", "高", "中", "低"};
                showChoiceDialog(levelView, levels);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the intent that launched this screen, so any extras it already carried go
                // back to the caller along with the filters.
                Intent resultIntent = getIntent();
                resultIntent.putExtra("startTime", startTime);
                resultIntent.putExtra("endTime", endTime);
                // Extras are added only when set: an index of -1 or an empty text field is omitted
                // rather than sent as a blank value, so the caller must treat a missing key as "no
                // filter".
                if (stateIndex >= 0) {
                    resultIntent.putExtra("state", stateIndex);
                }
                if (levelIndex >= 0) {
                    resultIntent.putExtra("level", levelIndex);
                }
                if (keywordView.getText().length() > 0) {
                    resultIntent.putExtra("keyword", keywordView.getText().toString());
                }
                if (phoneNumView.getText().length() > 0) {
                    resultIntent.putExtra("phoneNum", phoneNumView.getText().toString());
                }

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * Scans the running processes for one named after this package with foreground importance; a
     * null process list counts as not in the foreground.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Starts a DateTimePicker at today's date; confirming converts its yyyy-MM-dd output to
     * yyyyMMdd and stores the result in both the matching view and the matching field, while
     * cancel leaves both unchanged.
     */
    public void showDatePicker(final boolean isStart) {
        View timeView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height in pixels is handed to the picker as its textSize.
        int textSize = dm.heightPixels;
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        final DateTimePicker picker = new DateTimePicker(timeView, 0);
        picker.textSize = textSize;
        Calendar calendar = Calendar.getInstance();
        // Built without zero padding, so the fifth of March gives a month part of 3 and a day part
        // of 5; SimpleDateFormat's default lenient parsing still accepts it.
        String date = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE);
        if (DateChecker.isValidDate(date, "yyyy-MM-dd")) {
            try {
                calendar.setTime(timeFormat.parse(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Calendar.MONTH is zero-based and is passed here unchanged, unlike in the string above,
        // which adds one.
        picker.initDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        AlertDialog.Builder alt = new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timeView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.e("ee", picker.getFormattedDate()
                        );

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                        Date date = null;
                        try {
                            date = sdf.parse(picker
                                    .getFormattedDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Drops the dashes to match the compact form already held by startTime and
                        // endTime.
                        String sdate = sdf1.format(date);
                        if (isStart) {
                            startTimeView.setText(sdate);
                            startTime = sdate;
                        } else {
                            endTimeView.setText(sdate);
                            endTime = sdate;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alt.show();
    }

    /**
     * Order matters: defaults must exist before bindViews displays them, and the views must be
     * bound before bindListeners attaches to them.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.todosreen);
        initDefaultDates();
        bindViews();
        bindListeners();
    }
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms; a backTime of 0 means no absence was recorded, and
     * clearing it after the check makes each return measure only the latest absence.
     */
    @Override
    protected void onStart() {
        // After more than a day in the background, ask for the gesture check again
        if (IportolApplicationLike.backTime != 0L && (SystemClock.elapsedRealtime() - IportolApplicationLike.backTime) > 24 * 60 * 60 * 1000) {
            Intent intent = new Intent(this, GestureCheckOutActivity.class);
            intent.putExtra("from","overtime");
            startActivity(intent);
        }
        IportolApplicationLike.backTime = 0L;
        super.onStart();
    }

    @Override
    protected void onStop() {

        // Records backTime only when no foreground process of this package remains, so moving
        // between the app's own screens does not start the clock.
        if (!isAppInForeground()) {
            IportolApplicationLike.backTime = SystemClock.elapsedRealtime();
        }
        super.onStop();
    }
}
