/*
 * Shows one app's detail page from a ServiceEndpoint and drives a single download button from that
 * app's download status. parseData requests the detail for the id held in the Command's first
 * argument. createContentView fills the text fields and builds adapter items for the screenshot
 * gallery and the feature list. It also registers a broadcast receiver that refreshes the button,
 * and picks the click action by the type of object DownloadTask.queryStatus returns. Opening an
 * app either launches the package directly or first posts a session request, launching only when
 * the reply's retCode is "0".
 */
package cn.oblarex.portol.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.download.DownloadRecord;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.ServerEntry;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.ServiceEndpoint;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.MyListView;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppDetailDescribeFragment extends BaseLoadFragment {
    /**
     * Shared by every sendDownloadRequest call: created on first use, and afterwards closed and
     * reused for each new post.
     */
    private NetWork network;
    /**
     * Built from the same default drawable as iconOptions and handed to every screenshot item.
     */
    private c_2 shotOptions =
            PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
    /**
     * Used only for the app icon in createContentView.
     */
    private c_2 iconOptions =
            PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
    public AppDetailDescribeFragment() {
        super(true);
    }
    /**
     * Set and registered on the activity in createContentView; onDestroyView unregisters it and
     * resets it to null.
     */
    private BroadcastReceiver receiver;

    /**
     * 根据参数字符串获取参数键值对
     *
     * @param query 形如 key1=value1&amp;key2=value2 的参数字符串
     *
     * @return 参数键值对
     */
    private HashMap<String, String> parseQuery(String query) {
        HashMap<String,String> map = new HashMap<String,String>();
        try {
            if (!TextUtils.isEmpty(query)) {
                // A pair without '=' or with an empty value is dropped, because split yields fewer
                // than two parts: "a=1&b&c=" gives only {a=1}.
                String[] querys = query.split("&");
                for (String q : querys) {
                    String[] kv = q.split("=");
                    if (kv.length >= 2) {
                        // Only the text between the first and second '=' is kept, so "k=a=b"
                        // stores k -> a; a repeated key keeps its last value.
                        map.put(kv[0], kv[1]);
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // Never null: a null or empty query, or one that throws midway, returns an empty or
        // partial map.
        return map;
    }

    /**
     * Without a package name it only shows a failure toast. Otherwise it looks up a channel id for
     * the package. With no channel id and an app type other than "4", it launches locally. Any
     * other case goes through sendDownloadRequest with fromService true, so the launch waits for
     * the server's reply.
     */
    private void openApp(Context context, ServiceEndpoint service) {
        if (TextUtils.isEmpty(service.getPackageName())) {
            ToastUtil2.show(context, R.string.download_task_openfailure);
        } else {
            //获取包名对应的渠道参数
            String channlId = "";
            // Looks for the actionAppIds key whose value equals this package name and uses that key as
            // the channel id. The first match in key-set iteration order wins.
            if (AppState.actionAppIds != null && AppState.actionAppIds.size() > 0) {
                for (String k : AppState.actionAppIds.keySet()) {
                    String v = AppState.actionAppIds.get(k);
                    if (service.getPackageName().equals(v)) {
                        channlId = k;
                        break;
                    }
                }
            }
            //有渠道或者类型为4时，通知服务器
            if (TextUtils.isEmpty(channlId) && !"4".equals(service.getAppType())) {
               DownloadTask.launchApp(context, service.getPackageName());
            } else {
                // A fresh session id is generated for every open. business is null here, which is
                // allowed only because fromService is true.
                sendDownloadRequest(PortolUtils.generateSessionId(), service, channlId, null, true);
            }
        }
    }

    /**
     * Sets the label from the status object's type, checked in the order below, so each status
     * picks exactly one branch. The default download label also covers any DownloadTask state
     * other than 1, 2 or 5; state 1 with progress 42 shows "42%".
     */
    private void updateButton(Button btn, String taskId, int timeout, String body, String protocol) {
        // Arguments are forwarded by position; the callers in this class pass the version code,
        // package name and app type in the timeout, body and protocol slots.
        Object status = DownloadTask.queryStatus(getActivity(), taskId, timeout, body, protocol);
        String text = getString(R.string.download_download);
        if (status == null) { //未下载
            text = getString(R.string.download_download);
        } else if (status instanceof DownloadTask) {
            DownloadTask task = (DownloadTask)status;
            int state = task.getState();
            if (2 == state) { // 已经暂停，可以继续下载
                text = getString(R.string.download_continue);
            } else if (1 == state) { //显示下载进度
                text = task.getProgress() + "%";
            } else if (5 == state) { //可以重新下载
                text = getString(R.string.download_restart);
            }
        } else if (status instanceof DownloadRecord) { // 有新的安装包，可以安装
            text = getString(R.string.download_install);
        } else if (status instanceof String || status instanceof Integer) { // 已经安装，可以打开
            text = getString(R.string.download_start);
        } else if (status instanceof ServerEntry) { // 有新的安装包，可以安装
            text = getString(R.string.download_install);
        } else if (status instanceof ServerEntry[]) { // 有新的安装包，可以更新
            text = "更新";
        }

        btn.setText(text);
    }

    /**
     * Posts session, region and app identifiers to the check server and launches the app on
     * success. With fromService true, the identifiers come from service, func_id is fixed to "0"
     * and business may be null. With false, they come from business. id is the channel id and is
     * used only on the service path.
     */
    private void sendDownloadRequest(String sessionId, ServiceEndpoint service, String id, TransactBusiness business,
                                     boolean fromService) {
        Map<String, String> par = new HashMap<>();
        // "tokenId" carries the generated session id passed in, not AppState.tokenId. The server
        // reads them by these keys, so keep the pairing when editing.
        par.put("sessionId", AppState.sessionId);
        par.put("tokenId", sessionId);
        par.put("region_id", AppState.regionId);
        if (fromService) {
            par.put("app_id", service.getTaskId());
            par.put("func_id", "0");
            par.put("app_type", service.getAppType());
        } else {
            par.put("app_id", business.getAppId());
            par.put("func_id", business.getFuncId());
            par.put("app_type", business.getLinkType());
        }

        // An earlier request's connection is closed before the same instance posts again; a new
        // NetWork is made only when none exists yet.
        if (network != null) {
            network.closePost();
        } else {
            network = new NetWork();
        }

        String url = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
        network.startPost(getActivity(), url, par, true, new INetCallBack() {
            @Override
            public void onComplete(String paramString) {
                // 请求成功，打开应用
                if (!TextUtils.isEmpty(paramString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(paramString);
                        // An empty object or any retCode other than "0" leaves the app unlaunched
                        // with no message; a missing retCode makes getString throw, and the catch
                        // below prints it.
                        if (jsonObject.length() > 0
                                && "0".equals(jsonObject.getString("retCode"))) {
                            if (fromService) {
                                // A non-empty channel id launches through PortolUtils.launchApp
                                // with that id and an empty parameter map; otherwise the package
                                // is started by name.
                                if (!TextUtils.isEmpty(id)) {
                                    PortolUtils.launchApp(getActivity(), service.getPackageName(), id,
                                            "0", service.getAppType(), service.getName(),
                                            new HashMap<String, String>());
                                } else {
                                    DownloadTask.launchApp(getActivity(), service.getPackageName());
                                }
                            } else {
                                // Business launches turn the params string into a key/value map
                                // through parseQuery, e.g. "a=1&b=2" becomes {a=1, b=2}.
                                PortolUtils.launchApp(getActivity(), business.getFuncInfo(), business.getClientId(),
                                        business.getFuncId(), business.getLinkType(), business.getFuncName(),
                                        parseQuery(business.getParams()));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            });
    }

    /**
     * resp must be a ServiceEndpoint or the cast throws. The steps run in this order: text fields
     * and icon, screenshot gallery, feature list, receiver registration, initial button label, and
     * then the click handler.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                  Object resp) {
        final ServiceEndpoint service = (ServiceEndpoint) resp;
        // Inflated with a null parent, so the root is given explicit MATCH_PARENT layout params
        // before it is returned.
        View view = inflater.inflate(R.layout.app_detail_describe, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ((TextView) view.findViewById(R.id.name)).setText(service.getName());
        ((TextView) view.findViewById(R.id.tvDownloadCount)).setText(service.getDownloadNum() + "次下载");
        ((TextView) view.findViewById(R.id.tvSize)).setText("| " + service.getAppSize());
        ((TextView) view.findViewById(R.id.tvVersionName)).setText("版本号：" + service.getAppVersion());
        ((TextView) view.findViewById(R.id.tvDate)).setText("更新时间：" + service.getAppDate());
        ((TextView) view.findViewById(R.id.tvDevelopment)).setText("开发部门：" + service.getDepartment());
        ((TextView) view.findViewById(R.id.tvDeveloper)).setText("联系人：" + service.getContact());
        ((TextView) view.findViewById(R.id.tvPhone)).setText("联系电话：" + service.getPhone());
        d_2.a().a(service.getIconUrl(), ivIcon, iconOptions);
        // 加载应用截图
        Gallery shots = (Gallery) view.findViewById(R.id.gallery);
        MyListView featrue = (MyListView) view.findViewById(R.id.listview);
        final ArrayList<String> shotStrings = service.getScreenshots();
        ArrayList<AdapterItem> shotAdapters = new ArrayList<>();
        // Pixel sizes from dimension resources, held as float so the aspect-ratio division in the
        // callbacks is done in floating point.
        final float width =
                inflater.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.appdetail_shots_width);
        final float height =
                inflater.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.appdetail_shots_height);
        // Each screenshot URL becomes one item, with shotOptions passed as options[0]. The image
        // callbacks read it back through getOptions()[0].
        for (int i = 0; i < shotStrings.size(); i++) {
            AdapterItem item = new AdapterItem(shotStrings.get(i), shotOptions) {
                @Override
                public View createView(Context context, int position, Object data) {
                    // createView repeats bindView's setup itself instead of calling it, unlike the
                    // feature items below.
                    ImageView imageview = new ImageView(context);
                    // Starts in the fixed box; the completion callback may later widen or narrow
                    // it once the bitmap's size is known.
                    imageview.setLayoutParams(new Gallery.LayoutParams((int) width, (int) height));
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    d_2.a().a((String) data, imageview, getOptions()[0], new com.c.a.b.a.d_2() {
                        @Override
                        public void b(String arg0, View arg1) {
                        }

                        @Override
                        public void a(String arg0, View view) {
                        }

                        @Override
                        public void a(String arg0, View view, com.c.a.b.a.b_2 arg2) {
                        }

                        @Override
                        public void a(String paramString, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                ImageView img = (ImageView) view;
                                int bmpHeight = bitmap.getHeight();
                                int bmpWidth = bitmap.getWidth();
                                if (bmpHeight != 0) {
                                    // Keeps the bitmap's aspect ratio at the fixed height:
                                    // bmpHeight / height is float division, so a 400x800 bitmap
                                    // with height 200 gives 400 / 4.0 = 100 pixels wide. The zero
                                    // check above keeps this from dividing by a zero-height
                                    // bitmap.
                                    int imgWidth = (int) (bmpWidth / (bmpHeight / height));
                                    img.setLayoutParams(new Gallery.LayoutParams(imgWidth, (int) height));
                                }
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
                    return imageview;
                }

                @Override
                public void bindView(Context context, int position, View view, Object data) {
                    ImageView imageview = (ImageView) view;
                    // Resets to the fixed box first, so a width set by an earlier callback on this
                    // view does not stay while the new bitmap is pending.
                    imageview.setLayoutParams(new Gallery.LayoutParams((int) width, (int) height));
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    d_2.a().a((String) data, imageview, getOptions()[0], new com.c.a.b.a.d_2() {
                        @Override
                        public void b(String arg0, View arg1) {
                        }

                        @Override
                        public void a(String arg0, View view) {
                        }

                        @Override
                        public void a(String arg0, View view, com.c.a.b.a.b_2 arg2) {
                        }

                        @Override
                        public void a(String paramString, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                ImageView img = (ImageView) view;
                                int bmpHeight = bitmap.getHeight();
                                int bmpWidth = bitmap.getWidth();
                                if (bmpHeight != 0) {
                                    // Same aspect-ratio width as in createView, e.g. 600x300 at
                                    // height 200 gives 600 / 1.5 = 400.
                                    int imgWidth = (int) (bmpWidth / (bmpHeight / height));
                                    img.setLayoutParams(new Gallery.LayoutParams(imgWidth, (int) height));
                                }
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            };
            shotAdapters.add(item);
        }

        GridAdapter2 shotAdapter = new GridAdapter2(getActivity());
        shotAdapter.setItems(shotAdapters);
        shots.setAdapter(shotAdapter);
        // With three or more screenshots the gallery opens on the second one, index 1; with fewer
        // it stays on the first.
        if (shotAdapters.size() >= 3)
            shots.setSelection(1);
        // 应用特色
        final ArrayList<String> features = service.getFeatures();
        ArrayList<AdapterItem> featureAdapters = new ArrayList<>();
        for (int i = 0; i < features.size(); i++) {
            // Feature items carry no options; createView delegates to bindView, so the text is set
            // in one place.
            AdapterItem item = new AdapterItem(features.get(i)) {
                @Override
                public View createView(Context context, int position, Object data) {
                    TextView tv =
                            (TextView) LayoutInflater.from(context).inflate(R.layout.app_detail_describe_msg_item,
                                    null);
                    // Fills the row width and wraps the text height.
                    tv.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    bindView(context, position, tv, data);
                    return tv;
                }

                @Override
                public void bindView(Context context, int position, View view, Object data) {
                    TextView tv = (TextView) view;
                    tv.setText((String) data);
                }
            };

            featureAdapters.add(item);
        }
        GridAdapter2 msgAdapter = new GridAdapter2(getActivity());
        msgAdapter.setItems(featureAdapters);
        featrue.setAdapter(msgAdapter);
        // 下载安装
        final Button remark = (Button) view.findViewById(R.id.btnDownload);
        // Listens for two custom actions and ignores any broadcast whose id extra differs from
        // this app's task id.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A state change reruns the full status query, so the label may switch to any of
                // updateButton's texts.
                if (intent.getAction().equals("android.intent.action.STATE_CHANGED")) {
                    String id = intent.getStringExtra("android.intent.extra.STATE_ID");
                    if (service.getTaskId().equals(id)) {
                        updateButton(remark, id, service.getVersionCode(), service.getPackageName(), service.getAppType());
                    }
                } else if(intent.getAction().equals("android.intent.action.PROGRESS_CHANGED")) {
                    String id = intent.getStringExtra("android.intent.extra.PROGRESS_ID");
                    if (service.getTaskId().equals(id)) {
                        // Progress broadcasts query with null in place of the app type. The label
                        // changes only while the status is a DownloadTask with progress 0 or more;
                        // any other status leaves the text as it was.
                        Object status = DownloadTask.queryStatus(getActivity(), id, service.getVersionCode(), service.getPackageName(), null);
                        if (status instanceof DownloadTask) {
                            int progress = ((DownloadTask)status).getProgress();
                            if (progress >= 0) {
                                remark.setText(progress + "%");
                            }
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.STATE_CHANGED");
        filter.addAction("android.intent.action.PROGRESS_CHANGED");
        // Registered on the activity, so it stays active until onDestroyView unregisters it. The
        // call below sets the first label before any broadcast arrives.
        getActivity().registerReceiver(receiver, filter);
        updateButton(remark, service.getTaskId(), service.getVersionCode(), service.getPackageName(), service.getAppType());
        // 下载按钮点击事件
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is queried again at click time rather than read from the label, so
                // the action follows the state at that moment.
                Object status = DownloadTask.queryStatus(getActivity(), service.getTaskId(), service.getVersionCode(), service.getPackageName(), service.getAppType());
                if (status == null) { // 未安装、未下载
                    // Only a successful start changes the label, to the zero-progress text; later
                    // percentages come from the receiver.
                    DownloadTask.download(getActivity(), service, new DownloadTask.DownloadCallback() {
                        @Override
                        public void onSucceed() {
                            remark.setText(R.string.download_progress_zero);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } else if (status instanceof DownloadTask) { // 正在下载
                    ((DownloadTask)status).getState();
                } else if (status instanceof DownloadRecord) { // 已下载，可以安装
                    DownloadRecord record = (DownloadRecord)status;
                    // Here installOrRedownload receives the record's package name, file path and
                    // task id; the ServerEntry branch below passes url, remark and name in the
                    // same positions.
                    DownloadTask.installOrRedownload(getActivity(), record.getPackageName(),
                            record.getFilePath(), record.getTaskId());
                } else if (status instanceof String) { // 已经安装
                    String packageName = (String) status;
                    // A String status goes through openApp, which decides between a direct launch
                    // and a server request first.
                    openApp(getActivity(), service);
                } else if (status instanceof ServerEntry) { // 有升级，需要安装
                    ServerEntry svr = (ServerEntry)status;
                    DownloadTask.installOrRedownload(getActivity(), svr.getUrl(), svr.getRemark(), svr.getName());
                } else if (status instanceof ServerEntry[]) { // 有更新，需要升级
                    // 升级，直接重新下载
                    service.setState(3);
                    DownloadTask.download(getActivity(), service, new DownloadTask.DownloadCallback() {
                        @Override
                        public void onSucceed() {
                            remark.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } else if (status instanceof Integer) { // 已经安装
                    if (service != null) {
                        openApp(getActivity(), service);
                    }
                }
            }
        });
        // 设置布局参数
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Sends the first Command argument, cast to String, as the id of the app-detail request and
     * returns the result unchanged.
     */
    @Override
    public Serializable parseData(Serializable data) {
        Command command = (Command) data;
        String id = (String) command.getArgs()[0];
        return CommentApi.request(RequestUrl.CHECK_SERVER
                + RequestUrl.APP_DETAIL_URL, id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset let a repeated destroy, or one that happens before
        // createContentView ran, skip unregistering.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
