/*
 * Builds the expanded floating panel: its first grid holds at most five entries of AppState.apps,
 * and its second holds every TransactBusiness from PortolDao.getBusinessList(). The blank area,
 * the hide button, the back key and the return button each call FloatViews.hideFloatPanel and
 * FloatViews.showFloatBall. The return button also starts the login or main activity. A grid tap
 * either launches directly, opens an authentication screen, or calls sendSessionRequest. That
 * method's background thread posts to the server and, on retCode "0", hands the record to the
 * handler, which calls PortolUtils.launchApp or DownloadTask.launchApp.
 */
package cn.oblarex.portol.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.FloatViews;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.ui.ToastUtil2;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;
import cn.oblarex.ui.adapter.ItemHolder;

import com.nl.base.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 大窗口
 */
public class BigFloatWindow extends LinearLayout {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int bigWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int bigHeight;

    /**
     * 用于显示大悬浮窗的布局
     */
    private View bigWindow;

    /**
     * 上下文
     */
    private Context appContext = getContext().getApplicationContext();

    /**
     * 默认的ImageLoader图标
     */
    private com.c.a.b.c_2 defaultOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
    /**
     * 表示默认的ImageLoader图标数组
     */
    private com.c.a.b.c_2[] displayOptionsArray = null;

    /**
     * Filled nowhere in the shown code; the grids are built from AppState.apps and
     * PortolDao instead.
     */
    private ArrayList<HashMap<Object, Object>> itemList = new ArrayList<HashMap<Object, Object>>();

    /**
     * 当前被选中的业务窗口对象
     */
    private TransactBusiness selectedTransact;

    /**
     * 应用按钮的网格
     */
    private GridView appsGrid;

    /**
     * 适用方面的网格
     */
    private GridView interfaceGrid;

    /**
     * 处理应用和适用方面的点击事件
     */
    private Handler handler = new Handler() {
        // The Handler is created without a Looper argument, so it runs on the looper of the thread
        // that constructed the window; this is how sendSessionRequest's worker thread hands
        // results back. what 0 carries an ActionRecord under "app", what 1 carries a
        // TransactBusiness under "transactBean", and any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 处理应用的点击
                case 0:
                    Bundle appBundle = msg.getData();
                    ActionRecord actionRecord = (ActionRecord) appBundle.get("app");
                    // A non-empty clientId goes to PortolUtils.launchApp with function id "0" and
                    // an empty parameter map, and then the panel is hidden. An empty clientId
                    // starts the package through DownloadTask.launchApp and leaves the panel
                    // showing.
                    if (!TextUtils.isEmpty(actionRecord.getClientId())) {
                        HashMap<String, String> params=new HashMap<String,String>();
                        PortolUtils.launchApp(appContext, actionRecord.getPackageName(), actionRecord.getClientId(), "0", actionRecord
                                .getAppType(), actionRecord.getAppName(),params);
                        FloatViews.hideFloatPanel(appContext);
                    } else {
                        DownloadTask.launchApp(appContext, actionRecord.getPackageName());
                    }
                    break;

                // 处理适用方面的点击
                case 1:
                    Bundle transactBundle = msg.getData();
                    TransactBusiness transactBean = (TransactBusiness) transactBundle.get("transactBean");
                    // A null business is skipped. Otherwise its params string is turned into a map
                    // by parseParams before the launch, e.g. "a=1&b=2" becomes {a=1, b=2}.
                    if (transactBean != null) {
                        HashMap<String, String> params = parseParams(transactBean.getParams());
                        PortolUtils.launchApp(appContext, transactBean.getFuncInfo(), transactBean.getClientId(), transactBean.getFuncId(),
                                transactBean.getLinkType(), transactBean.getFuncName(),params);
                        FloatViews.hideFloatPanel(appContext);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 大悬浮窗的构造函数
     * 
     * @param context
     *            上下文
     */

    public BigFloatWindow(Context context) {
        super(context);
        // Field initializers such as appContext have already run after super(context), so
        // getContext() was set when they read it. Inflating with this as root lets every
        // findViewById below search the inflated layout, so those lookups must come after this
        // line.
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);

        // A one-element array, because AppGridAdapter reads only index 0 of it for every cell.
        displayOptionsArray = new com.c.a.b.c_2[1];
        displayOptionsArray[0] = defaultOptions;

        bigWindow = findViewById(R.id.big_window);
        // These are the layout params from the layout file, read before any measure pass, so
        // MATCH_PARENT or WRAP_CONTENT would appear as their negative constants rather than
        // pixels. Being static, they hold the size of the most recently constructed window.
        bigWidth = bigWindow.getLayoutParams().width;
        bigHeight = bigWindow.getLayoutParams().height;

        LinearLayout hideImage = (LinearLayout) findViewById(R.id.hide_bigwin_layout);
        LinearLayout backLauncher = (LinearLayout) findViewById(R.id.back_app_layout);

        // 初始化两个网格对象
        appsGrid = (GridView) findViewById(R.id.gridview_apps);
        interfaceGrid = (GridView) findViewById(R.id.gridview_interface);

        // 点击空白区域，关闭大悬浮窗
        bigWindow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FloatViews.hideFloatPanel(context);
                FloatViews.showFloatBall(context);
                Log.d("关掉大浮窗-----------","点击空白处关掉大浮窗");
            }
        });

        // 点击返回按钮，关闭大悬浮窗
        hideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatViews.hideFloatPanel(context);
                FloatViews.showFloatBall(context);
            }
        });

        // 点击返回应用，关闭大悬浮窗
        backLauncher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK is required because the view's context need not be an
                // Activity, and a start from a non-Activity context must open a new task.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null or empty loginAccount sends the user to the login screen, otherwise to the main
                // screen.
                if (AppState.loginAccount == null || "".equals(AppState.loginAccount)) {
                    home.setComponent(new ComponentName("cn.oblarex.portol",
                            "cn.oblarex.portol.ui.activity.init.LoginActivity"));
                } else {
                    home.setComponent(new ComponentName("cn.oblarex.portol", "cn.oblarex.portol.MainActivity"));
                }
                if (home != null) {
                    bigWindow.getContext().startActivity(home);
                }
                FloatViews.hideFloatPanel(context);
                FloatViews.showFloatBall(context);
            }
        });

        // 初始化应用条目
        initGrids(context);
    }
    
    /**
     * Splits a query-style string on "&" and each piece on "=", keeping only pieces with both a
     * key and a value. For example "a=1&b&c=2=3&d=" gives {a=1, c=2}: "b" has no "=", "c=2=3"
     * keeps only its second part, and "d=" splits into one element. Later duplicate keys overwrite
     * earlier ones, values are not URL-decoded, and null or empty input returns an empty map.
     */
    private HashMap<String,String>parseParams(String paramStr){
		HashMap<String,String>params=new HashMap<String,String>();
		try {
			if(!TextUtils.isEmpty(paramStr)){
				String[]items=paramStr.split("&");
				for(String item:items){
					String[]items0=item.split("=");
					if(items0.length>=2){
						params.put(items0[0], items0[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

    /**
     * 初始化两个网格数据
     * 
     * @param context
     */
    private void initGrids(final Context context) {
        // Wraps each record in an AppGridAdapter that shares displayOptionsArray, then installs an
        // adapter and a click listener on each grid.
        List<AdapterItem> appsGridItems = new ArrayList<AdapterItem>();
        List<AdapterItem> transactsGridItems = new ArrayList<AdapterItem>();
        for (int i = 0; i < AppState.apps.size(); i++) {
        	ActionRecord rec=AppState.apps.get(i);
        	appsGridItems.add(new AppGridAdapter(rec, displayOptionsArray));
            // Breaking after index 4 caps the first grid at five apps: with eight entries in
            // AppState.apps, only indexes 0 to 4 are shown.
            if (i == 4) {
                break;
            }
        }
        List<TransactBusiness> transactList = PortolDao.getBusinessList();

        for (TransactBusiness ac : transactList) {
            transactsGridItems.add(new AppGridAdapter(ac, displayOptionsArray));
        }

        appsGrid = (GridView) findViewById(R.id.gridview_apps);
        // 应用广场的适配器
        final GridAdapter2 appAdapter = new GridAdapter2(context, appsGridItems);
        appsGrid.setAdapter(appAdapter);
     // 点击应用名称，启动应用
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterItem item = appAdapter.getAdapterItem(position);
                // 获取点击应用的对象
                ActionRecord actionRecord = (ActionRecord) item.getData();
                // There are three outcomes. If the package is missing on the device, a toast is
                // shown, unless appType is "4". If the package is installed and clientId is empty,
                // it is launched directly. Everything else, including every appType "4" record,
                // first registers a session through sendSessionRequest. This listener never hides
                // the panel; only the handler does, after a successful session.
                if (AppQuery.getPackageInfo(context, actionRecord.getPackageName()) == null
                		&&!"4".equals(actionRecord.getAppType())) {
                	ToastUtil2.show(appContext,"应用未安装");
                } else if (TextUtils.isEmpty(actionRecord.getClientId())&&!"4".equals(actionRecord.getAppType())) {
                	try {
                		DownloadTask.launchApp(context, actionRecord.getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(appContext, "应用未安装", Toast.LENGTH_SHORT).show();
					}
                } else {
                	String tokenId = PortolUtils.generateSessionId();
					sendSessionRequest(context, tokenId, actionRecord, null, true);
                }
            }
        });

        interfaceGrid = (GridView) findViewById(R.id.gridview_interface);
        // 适用方面的适配器
        final GridAdapter2 interfaceAdapter = new GridAdapter2(context, transactsGridItems);
        interfaceGrid.setAdapter(interfaceAdapter);
        interfaceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterItem item = interfaceAdapter.getAdapterItem(position);
                selectedTransact = (TransactBusiness) item.getData();
				// A checkPrv of "0" opens GenericActivity with an "Authentic" Command carrying the
				// selected business. A value of "1" registers a session first. Any other value
				// launches nothing. In every case the panel is hidden at the end of the listener.
				if ("0".equals(selectedTransact.getCheckPrv())){
					//鉴权
					Intent intent = new Intent(context, GenericActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Command cmd = new Command("Authentic", "");
                    cmd.setArgs(new Object[] {selectedTransact });
                    intent.putExtra("android.intent.extra.TITLE_NAME", context.getString(R.string.authentic_title));
                    intent.putExtra("android.intent.extra.ACTION", cmd);
                    context.startActivity(intent);
				}else if ("1".equals(selectedTransact.getCheckPrv())){
                	String tokenId = PortolUtils.generateSessionId();
					sendSessionRequest(context, tokenId, null, selectedTransact, false);
                }
				FloatViews.hideFloatPanel(context);
            }
        });
    }
    
    /**
     * Posts sessionId, the new tokenId, region_id, app_id, func_id and app_type to the session
     * URL. isApp decides which argument is read: true reads actionRecord with func_id fixed at
     * "0"; false reads transactBusiness with its funcId and linkType. The unused argument may
     * therefore be null.
     */
    private void sendSessionRequest(final Context context, final String tokenId, final ActionRecord actionRecord, 
			final TransactBusiness transactBusiness, final boolean isApp){
		final String url = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
		
		final Map<String, String> params = new HashMap<String, String>();
		// The server's sessionId and region_id fields are filled from AppState.sessionId and
		// AppState.regionId.
		params.put("sessionId", AppState.sessionId);
		params.put("tokenId", tokenId);
		params.put("region_id", AppState.regionId);
		
		if(isApp){
			params.put("app_id", actionRecord.getAppId());
			params.put("func_id", "0");
			params.put("app_type", actionRecord.getAppType());
		}else{
			params.put("app_id", transactBusiness.getAppId());
			params.put("func_id", transactBusiness.getFuncId());
			params.put("app_type", transactBusiness.getLinkType());
		}
		
		// The post runs on a new thread so the network call stays off the caller's thread. Several
		// cases end the thread without sending a message: a retCode other than "0", an empty JSON
		// object, or any exception such as a null or non-JSON reply (which is only printed). The
		// tap then has no further effect.
		new Thread(){
			public void run() {
				String result = HttpUtil.postRequest(url, params, true);
				try {
					JSONObject jsonObj = new JSONObject(result);
					
					if (jsonObj.length() > 0 
							&& "0".equals(jsonObj.getString("retCode"))){
						if(isApp){
							Message message = new Message();
							message.what = 0;
							Bundle bundle = new Bundle();
							// putSerializable means ActionRecord, and TransactBusiness below, must
							// implement Serializable; handleMessage casts them back to their
							// types.
							bundle.putSerializable("app", actionRecord);
							message.setData(bundle);
							handler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putSerializable("transactBean", transactBusiness);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

    /**
     * 监听按钮点击事件，点击返回键关闭悬浮窗
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first ACTION_DOWN of the back key, so a held key or its ACTION_UP does
        // not repeat the hide-and-show. The event is still passed to super in every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                FloatViews.hideFloatPanel(appContext);
                FloatViews.showFloatBall(appContext);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 定义网格条目的适配器
     */
    class AppGridAdapter extends AdapterItem {

        public AppGridAdapter(Object data, com.c.a.b.c_2[] options) {
            super(data, options);
        }

        /**
         * 创建View对象
         * 
         * @param context
         *            上下文
         */
        @Override
        public View createView(Context context, int pos, Object data) {
            // Inflates one cell, fills it, and stores an ItemHolder with the name view first and
            // the image view second; bindView relies on that order. Data that is not a
            // TransactBusiness is cast to ActionRecord, so any other type fails with
            // ClassCastException.
            View view = LayoutInflater.from(context).inflate(R.layout.float_window_gridview_item, null);
            TextView itemName = (TextView) view.findViewById(R.id.app_name);
            ImageView itemImage = (ImageView) view.findViewById(R.id.app_image);
            String name = null;
            String avatar = null;
            if (data instanceof TransactBusiness) {
                TransactBusiness app = (TransactBusiness) data;
                name = app.getFuncName();
                avatar = app.getFuncImgUrl();
            } else {
                ActionRecord app = (ActionRecord) data;
                name = app.getAppName();
                avatar = app.getIconUrl();
            }
            itemName.setText(name);
            itemName.setGravity(Gravity.CENTER_VERTICAL);
            com.c.a.b.d_2.a().a(avatar, itemImage, getOptions()[0]);
            view.setTag(new ItemHolder(itemName, itemImage));
            return view;
        }

        /**
         * 绑定View对象
         * 
         * @param context
         *            上下文
         */
        @Override
        public void bindView(Context context, int pos, View view, Object data) {
            // Reuses a cell built by createView and takes index 0 as the name view and index 1 as
            // the image view. It repeats createView's type split so the cell shows the new record.
            View[] views = ((ItemHolder) view.getTag()).getViews();

            TextView itemName = (TextView) views[0];
            ImageView itemImage = (ImageView) views[1];
            String name = null;
            String avatar = null;
            if (data instanceof TransactBusiness) {
                TransactBusiness app = (TransactBusiness) data;
                name = app.getFuncName();
                avatar = app.getFuncImgUrl();
            } else {
                ActionRecord app = (ActionRecord) data;
                name = app.getAppName();
                avatar = app.getIconUrl();
            }
            itemName.setText(name);
            itemName.setGravity(Gravity.CENTER_VERTICAL);
            com.c.a.b.d_2.a().a(avatar, itemImage, getOptions()[0]);
        }
    }
}
