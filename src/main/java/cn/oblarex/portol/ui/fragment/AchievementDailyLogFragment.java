/*
 * Shows a month calendar of daily work logs in a ViewFlipper, moved by the arrows, horizontal
 * flings and the today button. Each move, each return from the day-detail screen with changed
 * data, and each time the fragment becomes visible starts a background task that fetches the
 * displayed month's records. Records are grouped by date, each day is marked with its count and
 * completion, and the month's log count is shown in the summary. The current calendarAdapter
 * doubles as the key that ties a finished task to the month it asked for. onCreateView must set
 * mActivity, mContext and gestureDetector before any grid or color resource is built.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.ContactInfo;
import cn.oblarex.portol.ui.CalendarAdapter;
import cn.oblarex.portol.ui.activity.DailyWorkDetailActivity;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;

import com.nl.base.app.BaseFragment;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 成就日志界面
 */
public class AchievementDailyLogFragment extends BaseFragment implements
        GestureDetector.OnGestureListener {
    /**
     * Today's date from the constructor, or from the today button, without leading zeros; every
     * CalendarAdapter gets these as its base date.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Static, so the offsets are shared by all instances of this fragment; resetCounters zeroes
     * both whenever a view is created.
     */
    private static int monthOffset = 0;
    private static int weekOffset = 0;

    /**
     * Kept as "yyyy-M-d" so the today button can restore year, month and day by splitting on '-'.
     */
    private String today = "";

    private ViewFlipper flipper = null;

    private GridView calendarGrid = null;

    private TextView summaryText;

    private TextView monthLabel;

    private ImageView leftArrow;

    private ImageView rightArrow;

    private Button todayButton;

    /**
     * Replaced on every month switch; a load task compares its own adapter against this one to
     * decide whether its result still matches the displayed month.
     */
    private CalendarAdapter calendarAdapter = null;

    // 月份的日志数
    private int monthWorkCount = 0;

    // 周日志数
    private int weekWorkCount = 0;

    // 日志总数
    private int totalWorkCount = 0;

    private GestureDetector gestureDetector = null;

    /**
     * Set when the fragment becomes visible before its views exist, so onCreateView can run the
     * deferred load.
     */
    private boolean pendingLoad;


    public AchievementDailyLogFragment() {
        super();
        Date now = new Date();
        // This pattern has no zero padding, so each of the three parts parses directly as an int.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        today = format.format(now);
        year = Integer.parseInt(today.split("-")[0]);
        month = Integer.parseInt(today.split("-")[1]);
        day = Integer.parseInt(today.split("-")[2]);
    }

    /**
     * Parses an XML color resource into a ColorStateList, returning null if parsing fails; the
     * parser is closed in finally on both paths. It uses mActivity, so it only works after
     * onCreateView has set it.
     */
    private ColorStateList loadColorStateList(int resID) {
        ColorStateList defaultStateList = null;
        XmlResourceParser parser = mActivity.getResources().getXml(resID);
        try {
            defaultStateList = ColorStateList.createFromXml(mActivity.getResources(), parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return defaultStateList;
    }

    /**
     * Each map is one segment with "content" text and a "style" code, appended in list order.
     * Styles "1" to "4" give bold monospace text in the matching daily_text_color; any other code,
     * including "0", only sets the dark_black2 color. A null or empty list gives an empty builder.
     */
    private SpannableStringBuilder buildSummary(List<Map<String, String>> ssList) {
        if (ssList == null || ssList.size() <= 0) {
            SpannableStringBuilder defStrBuilder = new SpannableStringBuilder();
            return defStrBuilder;
        }
        Resources resources = this.getActivity().getResources();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        // TextAppearanceSpan takes its size in pixels, so 17 dip is converted using the screen
        // density.
        int fontSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17,
                resources.getDisplayMetrics());
        ColorStateList colorStateList = null;
        ColorStateList linkColor = loadColorStateList(R.color.daily_text_color4);
        for (int j = 0; j < ssList.size(); j++) {
            Map<String, String> map = ssList.get(j);
            String content = map.get("content");
            String style = map.get("style");
            SpannableString spannStr = new SpannableString(content);
            if ("1".equals(style)) {
                colorStateList = loadColorStateList(R.color.daily_text_color1);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(
                        "monospace", Typeface.BOLD, fontSize,
                        colorStateList, linkColor);
                spannStr.setSpan(textSpan, 0, spannStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("2".equals(style)) {

                colorStateList = loadColorStateList(R.color.daily_text_color2);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(
                        "monospace", Typeface.BOLD, fontSize,
                        colorStateList, linkColor);
                spannStr.setSpan(textSpan, 0, spannStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("3".equals(style)) {
                colorStateList = loadColorStateList(R.color.daily_text_color3);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(
                        "monospace", Typeface.BOLD, fontSize,
                        colorStateList, linkColor);
                spannStr.setSpan(textSpan, 0, spannStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("4".equals(style)) {
                colorStateList = loadColorStateList(R.color.daily_text_color4);
                TextAppearanceSpan textSpan = new TextAppearanceSpan(
                        "monospace", Typeface.BOLD, fontSize,
                        colorStateList, linkColor);
                spannStr.setSpan(textSpan, 0, spannStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannStr.setSpan(
                        new ForegroundColorSpan(resources.getColor(R.color.dark_black2)),
                        0, spannStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            strBuilder.append(spannStr);
        }
        return strBuilder;
    }

    /**
     * The flipper is cleared and a new adapter built before initGrid, so the grid added is its
     * only child and the label and summary read the new adapter.
     */
    private void bindViews(View view) {
        summaryText = (TextView) view.findViewById(R.id.abstractTv);

        leftArrow = (ImageView) view.findViewById(R.id.left_img);
        rightArrow = (ImageView) view.findViewById(R.id.right_img);
        monthLabel = (TextView) view.findViewById(R.id.day_message);
        todayButton = (Button) view.findViewById(R.id.today_btn);

        // get flipper component
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        flipper.removeAllViews();

        calendarAdapter = new CalendarAdapter(mActivity, getResources(),
                monthOffset, weekOffset, year, month, day);

        // create calendar
        initGrid();
        calendarGrid.setAdapter(calendarAdapter);
        flipper.addView(calendarGrid, 0);
        updateMonthLabel();
        updateSummary();
    }

    /**
     * "left" increments monthOffset, "right" decrements it, and any other action, such as the
     * today button's "left_today" or "right_today", resets both offsets to zero. The new grid is
     * added as child 1. With two children, showNext and showPrevious both land on it, so the
     * action only picks the animation.
     */
    private void switchDate(String action) {
        initGrid();
        if ("left".equals(action)) {
            monthOffset++;
        } else if ("right".equals(action)) {
            monthOffset--;
        } else {
            monthOffset = 0;
            weekOffset = 0;
        }
        calendarAdapter = new CalendarAdapter(mActivity, getResources(),
                monthOffset, weekOffset, year, month, day);
        calendarGrid.setAdapter(calendarAdapter);
        updateMonthLabel();
        flipper.addView(calendarGrid, 1);
        if ("left".equals(action) || "left_today".equals(action)) {

            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_left_out));
            flipper.showNext();
        } else {
            flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_right_out));
            flipper.showPrevious();
        }
        // Removing the old grid leaves one child again, so the next switch can add at index 1 once
        // more.
        flipper.removeViewAt(0);
        // 跳转日期时重新请求数据
        loadData();
    }

    private void computeCounts(Map<String, List<ContactInfo>> map) {
        // An empty map returns before the reset, so the previous counts stay in place.
        if (map == null || map.size() <= 0) {
            return;
        }
        monthWorkCount = 0;
        weekWorkCount = 0;
        totalWorkCount = 0;
        int startIndex = calendarAdapter.getStartIndex();
        // The first week runs from day 1 to 7 - startIndex; each later week spans seven days,
        // capped at daysInMonth. Example: startIndex 3, day 10, a 30-day month: 1-4 misses, then
        // 5-11 contains 10 and the loop stops.
        int start = 1;
        int end = 7 - startIndex;
        // 查找当天所在的周的起止日期
        while (start <= calendarAdapter.getDaysInMonth()) {
            if (start <= day && end >= day) {
                break;
            }
            start = end + 1;
            end = start + 6;
            if (end > calendarAdapter.getDaysInMonth()) {
                end = calendarAdapter.getDaysInMonth();
            }
        }
        Set<String> keys = map.keySet();
        if (keys.size() > 0) {
            for (String dateStr : keys) {
                List<ContactInfo> list = map.get(dateStr);
                monthWorkCount += list.size();
                // The day of month is parsed from the key's characters at index 6 onward; a
                // non-numeric remainder throws, and parseRecords catches it.
                int dayOfMonth = Integer.valueOf(dateStr.substring(6));
                // Every date adds to monthWorkCount; only dates inside start..end also add to
                // weekWorkCount.
                if (start <= dayOfMonth && end >= dayOfMonth) {
                    weekWorkCount += list.size();
                }
            }
        }
    }

    private void parseRecords(JSONArray json) {
        if (json == null || json.length() <= 0) {
            return;
        }
        // Groups records by "plan_time". Of each record only its state is kept.
        Map<String, List<ContactInfo>> map = new HashMap<String, List<ContactInfo>>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObj = json.getJSONObject(i);
                String date = jsonObj.optString("plan_time");
                List<ContactInfo> list = map.get(date);
                if (list == null) {
                    list = new ArrayList<ContactInfo>();
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setState(jsonObj.optString("state"));// 完成或未完成状态
                    list.add(contactInfo);
                    map.put(date, list);
                } else {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setState(jsonObj.optString("state"));// 完成或未完成状态
                    list.add(contactInfo);
                }
            }

            // 仅当显示当前年月时才计算
            if (year == Integer.valueOf(calendarAdapter.getYear())
                    && month == Integer.valueOf(calendarAdapter.getMonth())) {
                computeCounts(map);
            }

            // Each entry is "date_count_finished", with finished "0" if any record on that date
            // has state "0", else "1". Example: three records, one of them "0", give key + "_3_0".
            List<String> counts = new ArrayList<String>();
            Set<String> keys = map.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    List<ContactInfo> list = map.get(key);
                    String finished = "1";
                    List<ContactInfo> ls = list;
                    for (ContactInfo info : ls) {
                        if ("0".equals(info.getState())) {
                            // 未完成放0
                            finished = "0";
                            break;
                        }
                    }
                    // 存放计数
                    counts.add(key + "_" + list.size() + "_" + finished);
                }
                calendarAdapter.setWorkDays(counts);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Zeroing the static offsets returns the calendar to the base month.
     */
    private void resetCounters() {
        monthWorkCount = 0;
        weekWorkCount = 0;
        totalWorkCount = 0;
        monthOffset = 0;
        weekOffset = 0;
    }

    private void initGrid() {
        calendarGrid = (GridView) LayoutInflater.from(this.mActivity).inflate(
                R.layout.canlender_grid, null);
        // A transparent selector stops tapped cells from showing the default highlight.
        calendarGrid.setSelector(new ColorDrawable(0));
        // 添加了手势事件
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding touches lets horizontal flings on the grid switch months through
                // onFling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int pos, long arg3) {
                int startIndex = calendarAdapter.getStartIndex();
                int endIndex = calendarAdapter.getEndIndex();
                // startIndex..endIndex are the positions holding days of the displayed month; taps
                // on cells outside that range do nothing.
                if (startIndex <= pos && pos <= endIndex) {
                    // The part of the cell label before the first '.' is the day number passed on.
                    String dayStr = calendarAdapter.getDayLabel(pos).split(
                            "\\.")[0];// 月份第几天
                    String theYear = calendarAdapter.getYear();
                    String theMonth = calendarAdapter.getMonth();

                    Intent intent = new Intent(mActivity,
                            DailyWorkDetailActivity.class);
                    intent.putExtra("year", theYear);
                    intent.putExtra("month", theMonth);
                    intent.putExtra("day", dayStr);
                    // Started through this fragment, so the result comes back to its
                    // onActivityResult.
                    startActivityForResult(intent, 23);
                }
            }
        });
    }

    private void bindListeners() {
        // The left arrow passes "right", which decrements monthOffset and plays the push-right
        // animation; the right arrow does the opposite.
        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switchDate("right");
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switchDate("left");
            }
        });

        todayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Acts only when off the base month. Example: monthOffset 2 with weekOffset 0 goes
                // through "right_today", while monthOffset -1 goes through "left_today"; both
                // reset the offsets to zero.
                if (monthOffset != 0 || weekOffset != 0) {
                    year = Integer.parseInt(today.split("-")[0]);
                    month = Integer.parseInt(today.split("-")[1]);
                    day = Integer.parseInt(today.split("-")[2]);
                    if ((weekOffset == 0 && monthOffset > 0)
                            || weekOffset > 0) {
                        switchDate("right_today");
                    } else {
                        switchDate("left_today");
                    }
                }
            }
        });
    }

    private void updateSummary() {
        // Two segments: the label in style "0" and monthWorkCount in style "1".
        List<Map<String, String>> ssList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map .put("content", "本月工作日志数 ");
        map .put("style", "0");
        ssList.add(map);
        map = new HashMap<String, String>();
        map .put("content", String.valueOf(monthWorkCount));
        map .put("style", "1");
        ssList.add(map);
        SpannableStringBuilder s = buildSummary(ssList);
        summaryText.setText(s);
    }

    /**
     * load work days data from server
     */
    private void loadData() {
        DailyLogLoadTask gt = new DailyLogLoadTask();
        gt.setListener(taskListener);
        TaskParams params = new TaskParams();
        gt.execute(params);
    }

    private class DailyLogLoadTask extends GenericTask {
        /**
         * The field initialiser captures the adapter when loadData creates the task, so the
         * requested month stays fixed even if the user switches before the response arrives.
         */
        private final CalendarAdapter requestAdapter = calendarAdapter;
        private JSONArray records;

        @Override
        protected TaskResult _doInBackground(TaskParams... arg0) {
            TaskResult rlt = TaskResult.FAILED;

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("qryType", "1");
                // Request format: qryType 1, operator from AppState.servNumber, and qryTime as
                // year followed by month.
                params.put("operid", AppState.servNumber);
                String year = requestAdapter.getYear();
                String qryMonth = requestAdapter.getMonth();
                // A one-digit month is padded by appending "0" to the year string: month "5" gives
                // year + "05", and month "11" gives year + "11".
                if(qryMonth.length()<2){
                    year +="0";
                }
                params.put("qryTime", year+qryMonth);
                String ret = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
                        + RequestUrl.QUERY_DAILY_WORK, params,true);
                Log.i("*************Args",params.toString());
                Log.i("-------------ret",ret);
                // A null or "-99" response leaves the result FAILED; a body that is not a JSON
                // array throws and is caught below.
                if (ret != null && !ret .equals("-99")) {
                    records = new JSONArray(ret);
                    rlt = TaskResult.OK;
                }
            } catch (Exception e) {
                rlt = TaskResult.FAILED;
            }
            return rlt;
        }

    }

    private TaskListener taskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                DailyLogLoadTask loadTask = (DailyLogLoadTask) task;
                // A response for an adapter that has since been replaced is dropped, though the
                // summary and grid are still refreshed.
                if (loadTask.requestAdapter == calendarAdapter) {
                    parseRecords(loadTask.records);
                }
                // 更新布局
                updateSummary();
                calendarAdapter.notifyDataSetChanged();
                // The progress dialog is dismissed on both paths. The failure path also shows a
                // toast.
                dismissProgressDialog();
            } else {
                showToast("工作日志查询失败！");
            }
        }

        @Override
        public void onCancelled(GenericTask task) {

        }

        @Override
        public String getName() {
            return "getdata";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            showProgressDialog("正在获取数据，请稍候...");
        }

    };

    public void updateMonthLabel() {
        String labelText = calendarAdapter.getYear() + "年"
                + calendarAdapter.getMonth() + "月";
        monthLabel.setText(labelText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isDataChanged = false;

        // Reloads only when the returned intent's extras have isDataChanged set to true; the
        // request code is not checked.
        if (data != null) {
            Bundle bundle = data.getExtras();
            isDataChanged = bundle.getBoolean("isDataChanged");
            if (isDataChanged) {
                loadData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // A fling counts only if it is mostly horizontal, faster than 200 pixels per second, and
        // covers more than a fifth of SyncSerUtil.defaultWidth, for example 200 pixels when the
        // width is 1000. A right-to-left swipe goes "left" (monthOffset++); a left-to-right swipe
        // goes "right".
        if (Math.abs(velocityX) > Math.abs(velocityY)
                && Math.abs(velocityX) > 200) {
            if (e1.getX() - e2.getX() > (SyncSerUtil.defaultWidth / 5)) {
                switchDate("left");
                return true;
            } else if (e2.getX() - e1.getX() > (SyncSerUtil.defaultWidth / 5)) {
                switchDate("right");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 // These are set first because bindViews, initGrid and loadColorStateList use mActivity
    	 // and mContext, and the grid's touch listener uses gestureDetector.
    	 mActivity = this.getActivity();
         mContext = mActivity;
         gestureDetector = new GestureDetector(this);

        View view = inflater.inflate(R.layout.dailylog, null);
        // Runs before bindViews so the first adapter is built with zero offsets.
        resetCounters();
        bindViews(view);
        bindListeners();
        // Runs the load deferred by setUserVisibleHint when the fragment became visible before its
        // view existed.
        if(pendingLoad){
            loadData();
        }
        super.onResume();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && flipper !=null) {
            pendingLoad = false;
            resetCounters();
            flipper.removeAllViews();
            calendarAdapter = new CalendarAdapter(mActivity, getResources(), monthOffset, weekOffset,year, month, day);
            // create calendar
            initGrid();
            calendarGrid.setAdapter(calendarAdapter);
            flipper.addView(calendarGrid,0);
            updateMonthLabel();
            updateSummary();
            loadData();
        }else if(isVisibleToUser && flipper ==null){
            pendingLoad = true;
        }else{
            pendingLoad =false;
        }
    }

}
