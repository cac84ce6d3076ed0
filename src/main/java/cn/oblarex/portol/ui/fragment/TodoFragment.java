package cn.oblarex.portol.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.MenuItem3;
import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.ImageLoader;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase.Mode;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshListView;
import cn.oblarex.ui.ToastUtil2;

import com.nl.base.app.BaseFragment;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TodoFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Rows the adapter reads; they change only on the UI thread in the task listener.
     */
    private List<MenuItem3> todoItems = new ArrayList<MenuItem3>();

    /**
     * Written by parseTodoList on the background thread and read by the listener on the UI thread,
     * hence volatile.
     */
    private volatile List<MenuItem3> parsedItems = new ArrayList<MenuItem3>();

    private PullToRefreshListView listView;
    private TodoAdapter adapter;

    /**
     * Created on the first tap and reused; openApp closes its pending post before each new one.
     */
    private NetWork netWork;

    private TaskListener taskListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "";
        }

        @Override
        public void onCancelled(GenericTask task) {

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            // The progress dialog is dismissed on OK and on failure; on failure a toast is shown.
            if (result == TaskResult.OK) {
                todoItems.clear();
                todoItems.addAll(parsedItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // An empty result still clears the old rows, but the no-items toast appears
                    // only when the view, and so the adapter, exists.
                    if (todoItems.size() < 1) {
                        ToastUtil2.showInfo(mContext, "您暂无待办事项");
                    }
                }
                dismissProgressDialog();
            } else {
                showToast("待办信息获取失败！");
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {

            showProgressDialog("正在获取数据，请稍侯...");
        }
    };

    /**
     * Reads a color selector resource into a ColorStateList; a parse or read error is printed and
     * null is returned, and the parser is closed either way.
     */
    private ColorStateList loadColorStateList(int colorId) {

        XmlResourceParser xrp = mActivity.getResources().getXml(colorId);
        ColorStateList csl = null;
        try {
            csl = ColorStateList.createFromXml(mActivity.getResources(), xrp);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        return csl;
    }

    /**
     * Alternates fixed labels (style "0") with the item's counts (style "1"); title, subtitle,
     * iconUrl and tag carry the total, high, medium and low counts set in parseTodoList. For
     * counts 5, 2, 1, 2 the text reads 共有待办事项  5，其中优先级高 2，优先级中 1，优先级低 2, with the four numbers
     * highlighted.
     */
    private SpannableStringBuilder buildSummary(MenuItem3 item) {

        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        Map<String, String> map0 = new HashMap<String, String>();
        map0.put("content", "共有待办事项  ");
        map0.put("style", "0");
        maps.add(map0);

        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("content", item.getTitle());
        map1.put("style", "1");
        maps.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("content", "，其中优先级高 ");
        map2.put("style", "0");
        maps.add(map2);

        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("content", item.getSubtitle());
        map3.put("style", "1");
        maps.add(map3);

        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("content", "，优先级中 ");
        map4.put("style", "0");
        maps.add(map4);

        Map<String, String> map5 = new HashMap<String, String>();
        map5.put("content", item.getIconUrl());
        map5.put("style", "1");
        maps.add(map5);

        Map<String, String> map6 = new HashMap<String, String>();
        map6.put("content", "，优先级低 ");
        map6.put("style", "0");
        maps.add(map6);

        Map<String, String> map7 = new HashMap<String, String>();
        map7.put("content", item.getTag());
        map7.put("style", "1");
        maps.add(map7);

        return buildSpannable(maps);
    }

    /**
     * content 为字符串 style为字符串 “1” 高亮 “0” 平常
     */
    private SpannableStringBuilder buildSpannable(List<Map<String, String>> maps) {

        SpannableStringBuilder ssb = null;
        // A null or empty list yields an empty builder rather than null, so callers can always set
        // the result as text.
        if (maps != null && maps.size() > 0) {
            Resources res = getActivity().getResources();
            ssb = new SpannableStringBuilder();
            int size = 17;
            // 17 dip converted to pixels for the current screen; at a density of 2.0 this is 34
            // px.
            int TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, res.getDisplayMetrics());
            // Loaded once and passed as the link color of every highlighted span.
            ColorStateList source = loadColorStateList(R.color.daily_text_color4);
            for (int i = 0; i < maps.size(); i++) {
                Map<String, String> map = maps.get(i);
                String content = map.get("content");
                String style = map.get("style");
                SpannableString span = new SpannableString(content);
                if ("1".equals(style)) {
                    // Highlighted parts use monospace bold at TEXT_SIZE with daily_text_color1 as
                    // the text color; plain parts get only the dark_black2 foreground color and
                    // keep the TextView's own size.
                    ColorStateList loadColorStateList = loadColorStateList(R.color.daily_text_color1);
                    TextAppearanceSpan tas = new TextAppearanceSpan("monospace", Typeface.BOLD, TEXT_SIZE,
                            loadColorStateList, source);
                    span.setSpan(tas, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    span.setSpan(new ForegroundColorSpan(res.getColor(R.color.dark_black2)), 0, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(span);
            }
        } else {
            ssb = new SpannableStringBuilder();
        }
        return ssb;
    }

    /**
     * Runs on the LoadTodoTask background thread. Missing count fields default to 0, and entries
     * whose totalCnt is 0 or less are dropped, so an array of three apps with totals 4, 0 and 1
     * yields two rows.
     */
    private void parseTodoList(String result) {

        // Entries are collected in a new list that the UI thread copies into the shown list; a
        // bad response throws and leaves the shown list as it is.
        List<MenuItem3> items = new ArrayList<MenuItem3>();
        MenuItem3 item = null;

        try {
            JSONArray array = new JSONArray(result);
            JSONObject todoItem = null;
            for (int i = 0; i < array.length(); i++) {
                item = new MenuItem3();
                todoItem = array.getJSONObject(i);

                item.setCode(todoItem.optString("appId"));// 代办消息ID
                item.setLabel(todoItem.optString("appName"));// 代办消息名
                item.setFooter(todoItem.optString("clientId"));// 客户标识
                item.setSortKey(todoItem.optString("appURL"));// 待办消息的图标地址
                item.setTitle(String.valueOf(todoItem.optInt("totalCnt", 0)));// 合计待办事项
                item.setSubtitle(String.valueOf(todoItem.optInt("highCnt", 0)));// 优先级高
                item.setIconUrl(String.valueOf(todoItem.optInt("midCnt", 0)));// 优先级中
                item.setTag(String.valueOf(todoItem.optInt("lowCnt", 0)));// 优先级低

                // appType is kept in menuName; openApp does not read it there, since it takes the
                // type from the matched ActionRecord.
                item.setMenuName(todoItem.optString("appType"));

                if (todoItem.optInt("totalCnt", 0) > 0) {
                    items.add(item);
                }
            }
            parsedItems = items;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 点击待办事项打开对应的应用
     * 
     * @param session
     * @param record
     */
    private void openApp(final String session, final ActionRecord record) {

        // The session argument is sent as tokenId, while the stored AppState.sessionId goes as
        // sessionId; app_id and app_type come from the matched record, and func_id is fixed at
        // "0".
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", AppState.sessionId);
        params.put("tokenId", session);
        params.put("app_id", record.getAppId());
        params.put("func_id", "0");
        params.put("region_id", AppState.regionId);
        params.put("app_type", record.getAppType());// 应用程序类型
        // Any post still running from an earlier tap is closed before the shared NetWork object
        // starts a new one.
        if (netWork != null) {
            netWork.closePost();
        } else {
            netWork = new NetWork();
        }
        String callUrl = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
        netWork.startPost(getActivity(), callUrl, params, true, new INetCallBack() {

            @Override
            public void onComplete(String result) {

                // An empty response, non-object JSON, a missing retCode or any retCode other than
                // "0" ends here without feedback; JSON errors are only printed.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(result);
                        if (jsonObj.length() > 0) {
                            if ("0".equals(jsonObj.getString("retCode"))) {
                                // With an empty client id the app is started through DownloadTask;
                                // otherwise it must be installed, or have app type "4", to be
                                // launched directly.
                                if (!TextUtils.isEmpty(record.getClientId())) {
                                    PackageInfo packinfo = AppQuery.getPackageInfo(getActivity(), record.getPackageName());
                                    if (packinfo != null || "4".equals(record.getAppType())) {
                                        ToastUtil2.show(mContext, "正在启动" + record.getAppName());
                                        // selectedItem is the row set by the latest onItemClick,
                                        // and its label picks which fixed code is passed to
                                        // launchApp.
                                        if(selectedItem.getLabel().equals("上行下达")){
                                        	PortolUtils.launchApp(getActivity(), record.getPackageName(), record.getClientId(), "20000021", record.getAppType(), record.getAppName(), new HashMap<String, String>());
                                        }else{
                                        	PortolUtils.launchApp(getActivity(), record.getPackageName(), record.getClientId(), "98", record.getAppType(), record.getAppName(), new HashMap<String, String>());
                                        }
                                    } else {
                                        promptInstall();
                                    }
                                } else {
                                    DownloadTask.launchApp(getActivity(), record.getPackageName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each call starts a new LoadTodoTask with empty TaskParams; the listener shows the progress
     * dialog before the request.
     */
    private void loadTodoList() {

        LoadTodoTask ct = new LoadTodoTask();
        ct.setListener(taskListener);
        TaskParams params = new TaskParams();
        ct.execute(params);
    }

    /**
     * Offers to open the app market page inside GenericActivity; either button dismisses the
     * dialog.
     */
    private void promptInstall() {

        final Dialog dialog = MessageDialog.create(getActivity(), "友情提示", "应用未安装，是否去应用超市下载安装？", "去安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(getActivity(), GenericActivity.class);
                // The Command carries the market URL, built on the same CHECK_SERVER base as the
                // other requests, as the intent's action extra.
                Command action = new Command("AppMarket", RequestUrl.CHECK_SERVER + RequestUrl.APP_MARKET_URL);
                intent.putExtra("android.intent.extra.TITLE_NAME", "应用超市");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
                dialog.dismiss();
            }
        }, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class LoadTodoTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            TaskParams param = params[0];
            TaskResult result = TaskResult.FAILED;

            try {
                Map<String, String> rps = new HashMap<String, String>();
                // The operator's service number is the only request parameter.
                rps.put("oper_id", AppState.servNumber);
                String postResult = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.getTodoInfo, rps, true);// 需要oper_id
                Log.i("-------------待办数据", postResult);
                // A null response or "-99" counts as failure; any other text is parsed and counts
                // as OK only when parsing succeeds.
                if (postResult != null && !postResult.equals("-99")) {
                    parseTodoList(postResult);
                    result = TaskResult.OK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public void reload() {

        loadTodoList();
    }

    private class TodoAdapter extends BaseAdapter {

        private ImageLoader loader;

        /**
         * Images are loaded with a maximum bitmap width of 80.
         */
        public TodoAdapter() {

            loader = new ImageLoader(getActivity());
            loader.setBitMapMaxWidth(80);
        }

        @Override
        public int getCount() {

            return todoItems == null ? 0 : todoItems.size();
        }

        @Override
        public Object getItem(int arg0) {

            return todoItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {

            // Recycled rows keep their ViewHolder in the view tag, so the three child views are
            // looked up only when a row is first inflated.
            ViewHolder holder;
            View rootView = convertView;
            if (rootView == null) {
                holder = new ViewHolder();
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.todoitem, null);

                holder.nameView = (TextView) rootView.findViewById(R.id.appName);
                holder.contentView = (TextView) rootView.findViewById(R.id.content);
                holder.icon = (ImageView) rootView.findViewById(R.id.appLog);

                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }

            MenuItem3 item = todoItems.get(arg0);

            // An empty label hides the name line entirely instead of leaving a blank gap.
            if (!TextUtils.isEmpty(item.getLabel())) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getLabel());
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            SpannableStringBuilder summary = buildSummary(item);
            holder.contentView.setText(summary);
            // The icon comes from the appURL value stored in sortKey.
            loader.DisplayImage(item.getSortKey(), holder.icon);

            return rootView;
        }

        public class ViewHolder {

            public TextView nameView;
            public TextView contentView;
            public ImageView icon;
        }
    }
    /**
     * Set on each tap before openApp runs, and read later in its network callback.
     */
    private MenuItem3 selectedItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();
        mContext = mActivity;
        View result = inflater.inflate(R.layout.todofragment, null);

        listView = (PullToRefreshListView) result.findViewById(R.id.lv);
        // Pull-to-refresh is turned off, so loads start only from reload().
        listView.setMode(Mode.DISABLED);
        adapter = new TodoAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return result;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int index = position - 1;
        if (index < 0) {
            index = 0;
        } 
        // The row's footer holds the clientId from the to-do response.
        selectedItem = todoItems.get(index);
        String pendingCode = selectedItem.getFooter();

        // The row's clientId (the footer) is matched against each pending record's clientId; with
        // no match nothing opens.
        if (!TextUtils.isEmpty(pendingCode)) {
            // A new session id is generated for each tap and sent as tokenId.
            String session = PortolUtils.generateSessionId();
            Iterator<ActionRecord> iterator = AppState.apps.iterator();

            ActionRecord record = null;
            while (iterator.hasNext()) {
                record = iterator.next();
                // The first matching record wins; when the loop ends without a match, record is
                // reset to null.
                if (pendingCode.equals(record.getClientId())) {
                    break;
                }
                record = null;
            }

            if (record != null) {
                openApp(session, record);
            }
        }
    }
}
