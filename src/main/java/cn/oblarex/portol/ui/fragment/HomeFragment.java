/*
 * Builds the home screen from four sources: a ring of twelve app slots filled from AppState.apps,
 * a three-cell business grid (to-do, warning, message), a grid of transaction businesses taken
 * from the content result, and a footer of life apps from AppState.lifeApps. createContentView
 * wires all four, syncs the transaction list with PortolDao, and registers a receiver that inserts
 * or removes grid cells. Ring, footer and transaction-grid clicks share one launch path: launchApp
 * stores a fresh token, openAppAfterSession posts it, and only a "0" retCode starts the target.
 * Two background tasks fetch to-do and warning data one second after the view is built, and their
 * listeners rebuild the three business cells. The initialized flag is set in createContentView and
 * gates every later rebind.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.common.app.AppQuery;
import cn.oblarex.portol.GenericActivity;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.PortolDao;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.LoginInfo;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.ui.AppIconAdapter;
import cn.oblarex.portol.ui.LifeItemAdapter;
import cn.oblarex.portol.util.INetCallBack;
import cn.oblarex.portol.util.NetWork;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.CircleImageView;
import cn.oblarex.portol.widget.CircleLayout;
import cn.oblarex.portol.widget.CircleLayout2;
import cn.oblarex.portol.widget.CircleLayout3;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.MyGridView;
import cn.oblarex.portol.widget.MyLinearLayout;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;
import cn.oblarex.ui.adapter.ItemHolder;

import com.c.a.b.a.k;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is suppressed for a class that keeps a constructor taking a
 * MainFragment. An instance built with the no-argument constructor has a null mainFragment, so its
 * to-do and warning cells do nothing when clicked.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends SpecialLoadFragment {
    /**
     * Both option objects come from PortolUtils.buildDefaultDisplayOptions with a drawable.
     * handPwdIconOptions goes to the transaction grid and the footer, and downloadIconOptions goes
     * to the ring icons.
     */
    private com.c.a.b.c_2 handPwdIconOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.menu_item_alert_hand_pwd_icon);
    private com.c.a.b.c_2 downloadIconOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
    /**
     * Static, so every HomeFragment instance shares one throttle window. Only reloadContent reads
     * or writes it.
     */
    private static long lastLaunchTime;
    /**
     * The trailing "add" cell of the transaction grid. The category receiver inserts new cells at
     * its index, so it stays last.
     */
    private AppIconAdapter addItem;
    /**
     * Created in createContentView. refreshFootApps calls notifyDataSetChanged on it, so that
     * method must not run before the view is built; the initialized flag ensures this.
     */
    private GridAdapter2 footAdapter;
    private MainFragment mainFragment;

    /**
     * Registered on the activity in createContentView and unregistered in onDestroyView. Each view
     * creation makes and registers a new receiver.
     */
    private BroadcastReceiver categoryReceiver;
    private RelativeLayout titleLayout;

    /**
     * Set only in createContentView. onResume and setUserVisibleHint check it before touching the
     * ring views or footAdapter, which are null until then.
     */
    private boolean initialized = false;

    public HomeFragment() {
        // Delegates with a null MainFragment, so the to-do and warning tab switches are skipped.
        this(null);
    }

    public HomeFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * 重复请求间隔
     */
    private static final int DEFAULT_REPEAT_INTERVAL = 5 * 1000;

    // 间隔内的重复点击视为仍在启动中
    public static boolean reloadContent() {
        // The window counts from the last accepted click, not from the last tap. With
        // lastLaunchTime 10000, a tap at 12000 gives 2000 < 5000 and returns true without updating
        // the time. A tap at 15000 gives 5000 and returns false, storing 15000.
        long currentTime = System.currentTimeMillis();
        boolean hasReloaded = false;
        if (currentTime - lastLaunchTime < DEFAULT_REPEAT_INTERVAL) {
            hasReloaded = true;
        } else {
            lastLaunchTime = currentTime;
        }
        return hasReloaded;
    }

    /**
     * Fills one ring slot from AppState.apps, leaving out null entries and entries whose
     * app type is "3". The index counts positions in that filtered list, not in the raw list, so slot
     * 0 shows the first app that is kept. Slots past the end of the list show the default icon and
     * get no click listener.
     */
    private void bindAppIcon(ImageView imageView, int index) {
        List<ActionRecord> apps = new ArrayList<ActionRecord>();
        // AppState.apps must be non-null, or the enhanced for loop throws. The filter is rebuilt
        // on every call, so bindAllAppIcons walks the whole list twelve times.
        for (ActionRecord app : AppState.apps) {
            if (app == null || "3".equals(app.getAppType())) {
                continue;
            }
            apps.add(app);
        }
        ActionRecord app = null;
        // An index at or past the size of the filtered list leaves app null and falls through to
        // the default-icon branch.
        if (apps.size() > index) {
            app = apps.get(index);
        }
        // Once the list is filtered the app type check always passes. Here it only leaves null out.
        if (app != null && !"3".equals(app.getAppType())) {
            // A final copy of app so that the anonymous callback below can read the record.
            final ActionRecord current = app;
            com.c.a.b.d_2.a().a(app.getIconUrl(), imageView, downloadIconOptions, new k() {

                @Override
                public void a(String imageUri, View view, Bitmap loadedImage) {

                    // The superclass handler runs before the bitmap is replaced, and again on the
                    // early return for a null bitmap.
                    super.a(imageUri, view, loadedImage);
                    if (loadedImage == null) {
                        return; // no icon address: the loader shows the default icon
                    }
                    // The icon keeps its colour when the package named by getPackageName() is
                    // installed or the app type is "4". Any other icon is shown in grayscale to mark an app
                    // that cannot be launched yet. The same rule decides launch or install prompt
                    // in AppClickListener.
                    if (AppQuery.getPackageInfo(view.getContext(), current.getPackageName()) != null || "4".equals(current.getAppType())) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                    } else {
                        // The grayscale copy replaces the loaded bitmap on the view only.
                        Bitmap bitmap = PortolUtils.toGrayscale(loadedImage, false);
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }

            });

            // Listeners are replaced on every bind, so a rebind after AppState.apps changes points
            // the slot at the new record.
            imageView.setOnClickListener(new AppClickListener(app));

            // TitleBackgroundListener returns false, so the click listener above still receives
            // the tap.
            imageView.setOnTouchListener(new TitleBackgroundListener());
            ((TextView) ((MyLinearLayout) imageView.getParent()).getChildAt(1)).setText(app.getAppName());
        } else {
            imageView.setImageResource(R.drawable.download_icon_default);
            imageView.setOnClickListener(null);
            ((TextView) ((MyLinearLayout) imageView.getParent()).getChildAt(1)).setText("");
        }
    }

    /**
     * Opens a ring app. It is throttled by reloadContent(), asks the user to install when the
     * package is missing and the app type is not "4", and otherwise starts the session-then-launch
     * flow.
     */
    private class AppClickListener implements View.OnClickListener {
        /**
         * Package name and client id are copied when the listener is built. A later rebind creates
         * a new listener rather than updating this one.
         */
        private ActionRecord record;
        private String packageName;
        private String clientId;

        public AppClickListener(ActionRecord record) {
            this.record = record;
            this.packageName = record.getPackageName();
            this.clientId = record.getClientId();
        }

        @Override
        public void onClick(View v) {
            // The throttle runs before the install check, so even a tap that ends in the install
            // prompt starts a new five-second window.
            if (reloadContent()) {
                Toast.makeText(getActivity(), "启动中", Toast.LENGTH_SHORT).show();
                return;
            } else
                Toast.makeText(getActivity(), "正在启动，请稍候..", Toast.LENGTH_SHORT).show();
            // The package query runs again on each click, so an app installed after the icon was
            // drawn launches without a rebind.
            if (AppQuery.getPackageInfo(getActivity(), packageName) == null && !"4".equals(record.getAppType())) {
                showInstallPrompt();
            } else {
                launchApp(true, record, null);
            }
        }

    }

    /**
     * While the finger is down or moving, the angle of the touched icon's MyLinearLayout picks a
     * title background. Any other action restores bg_part2. Branches are tried in order, so a
     * shared edge belongs to the first match: 252 and 288 both give bg_app_03, 300 gives
     * bg_app_04, and 330 gives bg_app_05. An angle below 180 matches no branch and leaves the
     * background as it was.
     */
    public class TitleBackgroundListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP and ACTION_CANCEL both reach the else branch, which resets the title.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                MyLinearLayout layout = (MyLinearLayout) v.getParent();
                if (288 >= layout.getAngle() && layout.getAngle() >= 252) {
                    titleLayout.setBackgroundResource(R.drawable.bg_app_03);
                } else if (252 >= layout.getAngle() && layout.getAngle() >= 216) {
                    titleLayout.setBackgroundResource(R.drawable.bg_app_02);
                } else if (216 >= layout.getAngle() && layout.getAngle() >= 180) {
                    titleLayout.setBackgroundResource(R.drawable.bg_app_01);
                } else if (324 >= layout.getAngle() && layout.getAngle() >= 288) {
                    titleLayout.setBackgroundResource(R.drawable.bg_app_04);
                } else if (360 >= layout.getAngle() && layout.getAngle() >= 224) {
                    titleLayout.setBackgroundResource(R.drawable.bg_app_05);
                }
            } else {
                titleLayout.setBackgroundResource(R.drawable.bg_part2);
            }
            // Returns false so the view's own click handling still runs.
            return false;
        }

    }

    @Override
    public void onResume() {
        // The rebind runs before super.onResume(), and only after createContentView has built the
        // views.
        if (initialized) {
            bindAllAppIcons();
            refreshFootApps();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before or after the view exists. The flag limits the rebind to the
        // second case.
        if (isVisibleToUser && initialized) {
            bindAllAppIcons();
            refreshFootApps();
        }
    }

    /**
     * Slot n on screen, appIcon(n), shows the app at index n-1 of the filtered list.
     */
    private void bindAllAppIcons() {
        bindAppIcon(appIcon1, 0);
        bindAppIcon(appIcon2, 1);
        bindAppIcon(appIcon3, 2);
        bindAppIcon(appIcon4, 3);
        bindAppIcon(appIcon5, 4);
        bindAppIcon(appIcon6, 5);
        bindAppIcon(appIcon7, 6);
        bindAppIcon(appIcon8, 7);
        bindAppIcon(appIcon9, 8);
        bindAppIcon(appIcon10, 9);
        bindAppIcon(appIcon11, 10);
        bindAppIcon(appIcon12, 11);
    }

    /**
     * The sessionId parameter carries the freshly generated token and is sent as tokenId, while
     * AppState.sessionId is sent as sessionId. For an app record, func_id is always "0" and
     * app_type is the record's app type. For a business, the function id and link type come from
     * the bean.
     */
    private void openAppAfterSession(String sessionId, final ActionRecord record, final TransactBusiness transactBean,
                                     final boolean isApp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", AppState.sessionId);
        params.put("tokenId", sessionId);
        params.put("region_id", AppState.regionId);
        if (isApp) {
            params.put("app_id", record.getAppId());
            params.put("func_id", "0");
            params.put("app_type", record.getAppType());
        } else {
            params.put("app_id", transactBean.getAppId());
            params.put("func_id", transactBean.getFuncId());
            params.put("app_type", transactBean.getLinkType());
        }
        // One NetWork instance is kept for the fragment. It is created on first use, and later
        // calls run closePost on it before the next post.
        if (netWork != null) {
            netWork.closePost();
        } else {
            netWork = new NetWork();
        }
        String appUrl = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
        netWork.startPost(getActivity(), appUrl, params, true, new INetCallBack() {
            @Override
            public void onComplete(String data) {
                // An empty body, an empty JSON object or any retCode other than "0" ends here with
                // nothing launched and no message to the user.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.length() > 0) {
                            // getString throws when retCode is absent. The catch below only prints
                            // the stack trace.
                            String retCode = json.getString("retCode");
                            if ("0".equals(retCode)) {
                                if (isApp) {
                                    // A record with a client id goes through PortolUtils.launchApp
                                    // with function "0". A record without one is started by
                                    // package name only.
                                    if (!TextUtils.isEmpty(record.getClientId())) {
                                        PortolUtils.launchApp(getActivity(), record.getPackageName(), record.getClientId(),
                                                "0", record.getAppType(), record.getAppName(), new HashMap<String, String>());
                                    } else {
                                        DownloadTask.launchApp(getActivity(), record.getPackageName());
                                    }
                                } else {
                                    // A business launch passes getFuncInfo where a record launch
                                    // passes the package name. Its extra parameters come from the
                                    // bean's query-string params.
                                    PortolUtils.launchApp(getActivity(), transactBean.getFuncInfo(), transactBean.getClientId(), transactBean.getFuncId(),
                                            transactBean.getLinkType(), transactBean.getFuncName(), parseQueryString(transactBean.getParams()));
                                    Log.d("transactBean" , transactBean.getFuncId());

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
     * Generates a new session id for every launch and stores it in AppState.tokenId before
     * the request is sent. A null record or bean for the chosen branch sends nothing.
     */
    private void launchApp(boolean isApp, ActionRecord app, TransactBusiness transact) {
        // The token is stored in AppState.tokenId even when the record or bean is null and no
        // request is sent.
        String tokenId = PortolUtils.generateSessionId();
        AppState.tokenId = tokenId;
        if (isApp) {
            if (app != null) {
                openAppAfterSession(tokenId, app, null, isApp);
            }
        } else {
            if (transact != null) {
                openAppAfterSession(tokenId, null, transact, isApp);
            }
        }
    }

    /**
     * Re-checks each life app against installed packages. setInstalled is only ever called with
     * true here, so a record once marked installed keeps that flag for its lifetime. The footer is
     * then asked to redraw.
     */
    private void refreshFootApps() {
        final com.c.a.b.c_2[] iconOptions = new com.c.a.b.c_2[]{handPwdIconOptions};
        List<ActionRecord> actionRecords = AppState.lifeApps;
        if (actionRecords != null && !actionRecords.isEmpty()) {
            List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();
            AdapterItem adapterItem = null;
            for (ActionRecord actionRecord : actionRecords) {

                if (AppQuery.getPackageInfo(getActivity(), actionRecord.getPackageName()) != null) {
                    actionRecord.setInstalled(true);
                }
                adapterItem = new LifeItemAdapter(actionRecord, iconOptions);
                adapterItems.add(adapterItem);
            }
        }
        // footAdapter is non-null here only because both callers check initialized first.
        footAdapter.notifyDataSetChanged();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Object result) {
        // Set before any view work, so resume and visibility callbacks that arrive after this call
        // rebind.
        initialized = true;

        // A new adapter for each view creation. The task listeners notify whichever adapter was
        // built last.
        businessAdapter = new GridAdapter2(getActivity());
        // Inflated without a parent, so the root gets explicit match-parent layout params just
        // before it is returned.
        View root = inflater.inflate(R.layout.home2, null);

        appIcon1 = (CircleImageView) root.findViewById(R.id.ivApp_1);
        bindAppIcon(appIcon1, 0);
        appIcon2 = (CircleImageView) root.findViewById(R.id.ivApp_2);
        bindAppIcon(appIcon2, 1);
        appIcon3 = (CircleImageView) root.findViewById(R.id.ivApp_3);
        bindAppIcon(appIcon3, 2);
        appIcon4 = (CircleImageView) root.findViewById(R.id.ivApp_4);
        bindAppIcon(appIcon4, 3);
        appIcon5 = (CircleImageView) root.findViewById(R.id.ivApp_5);
        bindAppIcon(appIcon5, 4);
        appIcon6 = (CircleImageView) root.findViewById(R.id.ivApp_6);
        bindAppIcon(appIcon6, 5);
        appIcon7 = (CircleImageView) root.findViewById(R.id.ivApp_7);
        bindAppIcon(appIcon7, 6);
        appIcon8 = (CircleImageView) root.findViewById(R.id.ivApp_8);
        bindAppIcon(appIcon8, 7);
        appIcon9 = (CircleImageView) root.findViewById(R.id.ivApp_9);
        bindAppIcon(appIcon9, 8);
        appIcon10 = (CircleImageView) root.findViewById(R.id.ivApp_10);
        bindAppIcon(appIcon10, 9);
        appIcon11 = (CircleImageView) root.findViewById(R.id.ivApp_11);
        bindAppIcon(appIcon11, 10);
        appIcon12 = (CircleImageView) root.findViewById(R.id.ivApp_12);
        bindAppIcon(appIcon12, 11);

        titleLayout = (RelativeLayout) root.findViewById(R.id.rl_app_title);

        // Height is in pixels from the default display. It picks the class that main_circle_layout
        // is cast to: below 800 CircleLayout2, 800 to 1080 CircleLayout, above 1080 CircleLayout3.
        // A 1920-pixel-tall screen takes the CircleLayout3 branch. The inflated view must be of
        // that class or the cast throws.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenhight = dm.heightPixels;
        Log.e("分辨率", screenWidth + "*" + screenhight);
        List<ActionRecord> currentActionRecords = new ArrayList<ActionRecord>();
        for (ActionRecord app : AppState.apps) {
            if (app == null || "3".equals(app.getAppType())) {
                continue;
            }
            currentActionRecords.add(app);
        }
        if (screenhight < 800) {
            final CircleLayout2 circleLayout = (CircleLayout2) root.findViewById(R.id.main_circle_layout);
            // 处理触摸事件
            circleLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any action except ACTION_UP asks ancestors not to intercept, so a scrolling
                    // parent does not take a drag on the ring. Returning false leaves the gesture
                    // to the layout itself.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        circleLayout.requestDisallowInterceptTouchEvent(false);
                    else
                        circleLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else if (800 <= screenhight && screenhight <= 1080) {
            final CircleLayout circleLayout = (CircleLayout) root.findViewById(R.id.main_circle_layout);
            // 处理触摸事件
            circleLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        circleLayout.requestDisallowInterceptTouchEvent(false);
                    else
                        circleLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else if (1080 < screenhight) {
            final CircleLayout3 circleLayout = (CircleLayout3) root.findViewById(R.id.main_circle_layout);
            // 处理触摸事件
            circleLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        circleLayout.requestDisallowInterceptTouchEvent(false);
                    else
                        circleLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        MyGridView gvBussiness = (MyGridView) root.findViewById(R.id.gvBussiness);

        // The three business cells are identified by position: 0 is to-do, 1 is warning and 2 is
        // message. The click handler at 486 and bindView both depend on this order.
        todoItem = new LoginInfo();
        // Initial counts are whatever AppState holds when the view is built. The task listeners
        // overwrite them later, and the message count stays "0".
        todoItem.setId("1");
        todoItem.setCount(String.valueOf(AppState.todoCount));
        todoItem.setUrl("http://....");
        todoItem.setTitle("我的待办");
        warningItem = new LoginInfo();
        warningItem.setId("2");
        warningItem.setCount(String.valueOf(AppState.warningCount));
        warningItem.setUrl("http://....");
        warningItem.setTitle("我的预警");

        messageItem = new LoginInfo();
        messageItem.setId("3");
        messageItem.setCount("0");
        messageItem.setUrl("http://....");
        // Uses the same height buckets as the ring. Screens below 800 get the bare title, and
        // taller screens get tab padding around it.
        if (800 <= screenhight && screenhight <= 1080) {
            messageItem.setTitle("\t消息\t");
        } else if (1080 < screenhight) {
            messageItem.setTitle("\t\t消息\t\t");
        } else {
            messageItem.setTitle("消息");
        }
        // Both lists are cleared before refilling, so repeated view creation keeps exactly three
        // cells in to-do, warning, message order.
        businessItems.clear();
        businessItems.add(todoItem);
        businessItems.add(warningItem);
        businessItems.add(messageItem);

        businessAdapterItems.clear();
        AdapterItem adapterItem = null;
        for (LoginInfo loginInfo : businessItems) {
            // createView inflates a fresh cell, binds it, then fixes its height from the
            // home_business_item_height dimension so all three cells match.
            adapterItem = new AdapterItem(loginInfo) {

                @Override
                public View createView(Context context, int position, Object data) {
                    View view = LayoutInflater.from(context).inflate(R.layout.home_bussiness_item, null);

                    bindView(context, position, view, data);
                    Resources res = context.getResources();
                    int height = res.getDimensionPixelSize(R.dimen.home_business_item_height);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    return view;
                }

                @Override
                public void bindView(Context context, int position, View view, Object data) {
                    LoginInfo loginInfo = (LoginInfo) data;
                    ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
                    ImageView ivDirver = (ImageView) view.findViewById(R.id.ivDirver);
                    // The first cell hides its divider. Every position from 2 upward is drawn as
                    // the message cell.
                    if (position == 0) {
                        ivDirver.setVisibility(View.INVISIBLE);
                        ivIcon.setImageResource(R.drawable.todo_log);
                    } else if (position == 1) {
                        ivDirver.setVisibility(View.VISIBLE);
                        ivIcon.setImageResource(R.drawable.jihe_log);
                    } else {
                        ivDirver.setVisibility(View.VISIBLE);
                        ivIcon.setImageResource(R.drawable.msg_log);
                    }
                    tvName.setText(loginInfo.getTitle());
                    tvCount.setText(loginInfo.getCount());

                    // A new holder is made on every bind and stored as the view tag.
                    ItemHolder holder = new ItemHolder(ivIcon, tvName, tvCount, ivDirver);

                    view.setTag(holder);
                }
            };
            businessAdapterItems.add(adapterItem);
        }

        businessAdapter.setItems(businessAdapterItems);
        gvBussiness.setAdapter(businessAdapter);
        gvBussiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Positions 0 and 1 switch MainFragment tabs only when one was supplied. Position
                // 2 opens GenericActivity with the messageCenter command.
                if (index == 0 && mainFragment != null) {
                    mainFragment.selectTab(0);
                } else if (index == 1 && mainFragment != null) {
                    mainFragment.selectTab(1);
                } else if (index == 2) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Command action = new Command("messageCenter", "");
                    Object[] objs = new Object[]{"messageCenter"};
                    action.setArgs(objs);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "消息中心");
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }

            }
        });

        // The Handler posts to the looper of the thread running createContentView. Both tasks
        // start together after one second and finish independently, so either listener may run
        // first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadTodoInfo();
                loadWarningInfo();
            }
        }, 1000);

        MyGridView gvApp = (MyGridView) root.findViewById(R.id.gvApp);
        List<AdapterItem> adapterItems = new ArrayList<AdapterItem>();
        final GridAdapter2 adapter = new GridAdapter2(getActivity());
        final com.c.a.b.c_2[] iconOptions = new com.c.a.b.c_2[]{handPwdIconOptions};
        // The content result must be an ArrayList of TransactBusiness. A null result throws at the
        // loop below. The same list is published as AppState.menuItems.
        final ArrayList<TransactBusiness> arrays = (ArrayList<TransactBusiness>) result;
        AppState.menuItems = arrays; // the businesses other apps open by function id
        AdapterItem item = null;
        // Starts as every stored business id. Each business kept below is removed from it, and
        // whatever remains is deleted afterwards, so the store ends with exactly the businesses
        // shown.
        List<String> currentIds = PortolDao.getBusinessIds();
        for (TransactBusiness transactBean : arrays) {
            // The key joins app id and function id, for example app "12" and function "5" give
            // "12&5".
            transactBean.setTransactId(transactBean.getAppId() + "&" + transactBean.getFuncId());
            // deleteBusiness runs for every business because it is evaluated first. A business is
            // skipped when that call returns false and getIsTop is not "1". A kept one is saved
            // again below.
            if (!PortolDao.deleteBusiness(transactBean.getTransactId()) && !"1".equals(transactBean.getIsTop())) {
                continue;
            }
            // getShow must be non-null. A business hidden here is not saved, and its id stays in
            // currentIds, so it is deleted again below.
            if (!transactBean.getShow().equals("1")) {
                continue;
            }
            item = new AppIconAdapter(transactBean, iconOptions);
            adapterItems.add(item);
            PortolDao.saveBusiness(transactBean);
            currentIds.remove(transactBean.getTransactId());
        }
        for (String id : currentIds) {
            PortolDao.deleteBusiness(id);
        }
        // The synthetic add cell has only a name and sign "add". Its app id, function id and
        // transaction id stay unset.
        TransactBusiness transactBean = new TransactBusiness();
        transactBean.setFuncName(getString(R.string.add_text));
        transactBean.setSign("add");
        item = new AppIconAdapter(transactBean, iconOptions);
        addItem = (AppIconAdapter) item;
        adapterItems.add(item);
        adapter.setItems(adapterItems);
        gvApp.setAdapter(adapter);
        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The throttle also covers the add cell, so opening the add screen twice within
                // five seconds shows the toast instead.
                if (reloadContent()) {
                    Toast.makeText(getActivity(), "启动中", Toast.LENGTH_SHORT).show();
                    return;
                } else
                    Toast.makeText(getActivity(), "正在启动，请稍候..", Toast.LENGTH_SHORT).show();
                AdapterItem item = adapter.getAdapterItem(index);
                // Stored in a field, so state always holds the last clicked business.
                state = (TransactBusiness) item.getData();
                // Dispatch order: "add" opens the add screen with the full server list. checkPrv
                // "0" opens authentication for the business. checkPrv "1" launches link type "4"
                // directly, or for link type "2" checks that the package in getFuncInfo is
                // installed. Any other combination shows only the toast.
                if ("add".equals(state.getSign())) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Command action = new Command("AddGenericContent", "");
                    Object[] objs = new Object[]{arrays};
                    action.setArgs(objs);
                    intent.putExtra("android.intent.extra.TITLE_NAME", getString(R.string.add_category_title));
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                } else if ("0".equals(state.getCheckPrv())) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Command action = new Command("Authentic", "");
                    Object[] objs = new Object[]{state};
                    action.setArgs(objs);
                    intent.putExtra("android.intent.extra.TITLE_NAME", getString(R.string.authentic_title));
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                } else if ("1".equals(state.getCheckPrv())) {
                    if ("4".equals(state.getLinkType())) {
                        launchApp(false, null, state);
                    } else if ("2".equals(state.getLinkType())) {
                        String appId = state.getFuncInfo();
                        if (AppQuery.getPackageInfo(getActivity(), appId) == null) {
                            showInstallPrompt();
                        } else {
                            launchApp(false, null, state);
                        }
                    }
                }
            }
        });
        // Hidden when the server list is empty, even though the add cell is in the adapter.
        if (arrays.size() <= 0) {
            gvApp.setVisibility(View.GONE);
        }

        // Type "0" inserts the sent business just before addItem. Type "1" removes the first cell
        // whose transaction id matches. With cells [A, B, add], adding C gives [A, B, C, add],
        // then removing B gives [A, C, add]. Only the adapter changes; PortolDao is not touched.
        categoryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.ADD_CATEGORY".equals(action)) {
                    String type = intent.getStringExtra("type");
                    TransactBusiness transactBean = (TransactBusiness) intent.getSerializableExtra("GenericKey");
                    if ("0".equals(type)) {
                        int index = adapter.indexOf(addItem);
                        AdapterItem adapterItem = new AppIconAdapter(transactBean, iconOptions);
                        adapter.insertItem(index, adapterItem);
                    } else if ("1".equals(type)) {
                        int count = adapter.getCount();
                        for (int i = 0; i < count; i++) {
                            AdapterItem item = adapter.getAdapterItem(i);
                            TransactBusiness old = (TransactBusiness) item.getData();
                            if (transactBean.getTransactId().equals(old.getTransactId())) {
                                adapter.removeItem(i);
                                break;
                            }
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ADD_CATEGORY");

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(categoryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(categoryReceiver, filter);
        }

        // With no life apps the footer is hidden, but footAdapter is still created so
        // refreshFootApps can notify it.
        LinearLayout llHomeFoot = (LinearLayout) root.findViewById(R.id.llHomeFoot);
        List<ActionRecord> actionRecords = AppState.lifeApps;
        MyGridView gvHomeFoot = (MyGridView) root.findViewById(R.id.gvHomeFoot);
        footAdapter = new GridAdapter2(getActivity());
        if (actionRecords != null && !actionRecords.isEmpty()) {
            List<AdapterItem> adapterItems2 = new ArrayList<AdapterItem>();
            AdapterItem item2 = null;
            for (ActionRecord actionRecord : actionRecords) {
                if (AppQuery.getPackageInfo(getActivity(), actionRecord.getPackageName()) != null) {
                    actionRecord.setInstalled(true);
                }
                item2 = new LifeItemAdapter(actionRecord, iconOptions);
                adapterItems2.add(item2);
            }
            footAdapter.setItems(adapterItems2);
            gvHomeFoot.setAdapter(footAdapter);
        } else {
            llHomeFoot.setVisibility(View.GONE);
        }
        gvHomeFoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer taps skip the reloadContent throttle and rely on the installed flag set
                // when the footer was last built or refreshed, not on a new package query.
                AdapterItem item = footAdapter.getAdapterItem(position);
                ActionRecord record = (ActionRecord) item.getData();
                // Same launch rule as the ring: the app must be installed or have app type "4".
                if (record.isInstalled() || "4".equals(record.getAppType())) {
                    launchApp(true, record, null);
                } else {
                    showInstallPrompt();
                }

            }
        });

        // Needed because the layout was inflated without a parent.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private void showInstallPrompt() {
        // Install goes to the app market screen at CHECK_SERVER plus APP_MARKET_URL and closes the
        // dialog. Cancel only closes it.
        MessageDialog.create(getActivity(), "友情提示", "应用未安装，是否去应用超市下载安装？", "去安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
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
        }).show();
    }

    @Override
    public Serializable loadInBackground(Serializable param) {
        // Requests the business list from CHECK_SERVER plus TRANSACT_BUSINESS_URL.
        return CommentApi.requestList(RequestUrl.CHECK_SERVER + RequestUrl.TRANSACT_BUSINESS_URL);
    }

    protected void loadTodoInfo() {
        TodoInfoTask task = new TodoInfoTask();
        task.setListener(todoListener);
        task.execute(new TaskParams());
    }

    protected void loadWarningInfo() {
        WarningInfoTask task = new WarningInfoTask();
        task.setListener(warningListener);
        task.execute(new TaskParams());
    }

    /**
     * Shared by createContentView and both task listeners. The listeners clear and refill these
     * lists in place rather than replacing them.
     */
    List<LoginInfo> businessItems = new ArrayList<LoginInfo>();

    List<AdapterItem> businessAdapterItems = new ArrayList<AdapterItem>();

    GridAdapter2 businessAdapter;
    private NetWork netWork;

    private TransactBusiness state;

    CircleImageView appIcon1, appIcon2, appIcon3, appIcon4, appIcon5, appIcon6, appIcon7, appIcon8, appIcon9, appIcon10, appIcon11, appIcon12;

    LoginInfo todoItem;

    LoginInfo warningItem;

    LoginInfo messageItem;

    /**
     * Written by the tasks in _doInBackground and read by the listeners in onPostExecute. Each
     * holds the raw response body, or keeps its previous value when the request throws.
     */
    public String todoInfo, warningInfo;

    private TaskListener todoListener = new TaskAdapter() {

        @Override
        public String getName() {
            // Returns a null name for this listener.
            return null;
        }

        @Override
        public void onCancelled(GenericTask task) {

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                if (!TextUtils.isEmpty(todoInfo)) {
                    try {
                        AppState.todoCount = sumTotalCount(todoInfo);
                        todoItem.setCount(String.valueOf( AppState.todoCount));
                        Log.i("待办信息数", String.valueOf(AppState.todoCount+1));


                        // The warning count is re-read from AppState, so a warning result that
                        // arrived earlier stays on screen after this rebuild.
                        warningItem.setCount( String.valueOf( AppState.warningCount));
                        businessItems.clear();
                        businessItems.add(todoItem);
                        businessItems.add(warningItem);
                        businessItems.add(messageItem);

                        businessAdapterItems.clear();
                        for (LoginInfo loginInfo : businessItems) {
                            businessAdapterItems.add(new AdapterItem(loginInfo) {

                                @Override
                                public View createView(Context context, int position, Object data) {
                                    View view = LayoutInflater.from(context).inflate(R.layout.home_bussiness_item, null);

                                    bindView(context, position, view, data);
                                    Resources res = context.getResources();
                                    int height = res.getDimensionPixelSize(R.dimen.home_business_item_height);
                                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                                    return view;
                                }

                                @Override
                                public void bindView(Context context, int position, View view, Object data) {
                                    LoginInfo loginInfo = (LoginInfo) data;
                                    ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                                    TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
                                    ImageView ivDirver = (ImageView) view.findViewById(R.id.ivDirver);
                                    if (position == 0) {
                                        ivDirver.setVisibility(View.INVISIBLE);
                                        ivIcon.setImageResource(R.drawable.todo_log);
                                    } else if (position == 1) {
                                        ivDirver.setVisibility(View.VISIBLE);
                                        ivIcon.setImageResource(R.drawable.jihe_log);
                                    } else {
                                        ivDirver.setVisibility(View.VISIBLE);
                                        ivIcon.setImageResource(R.drawable.msg_log);
                                    }
                                    tvName.setText(loginInfo.getTitle());
                                    tvCount.setText(loginInfo.getCount());

                                    ItemHolder holder = new ItemHolder(ivIcon, tvName, tvCount, ivDirver);

                                    view.setTag(holder);
                                }
                            });
                        }
                     businessAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("验证码listiner","result错误");
            }

        }

        @Override
        public void onPreExecute(GenericTask task) {


        }

    };

    private TaskListener warningListener = new TaskAdapter() {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void onCancelled(GenericTask task) {

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                if (!TextUtils.isEmpty(warningInfo)) {
                    try {
                        AppState.warningCount = sumTotalCount(warningInfo);
                        // Both counts are set before the rebuild, so whichever listener finishes
                        // last shows both values.
                        warningItem.setCount(String.valueOf(AppState.warningCount));
                        todoItem.setCount(String.valueOf( AppState.todoCount));
                        Log.i("预警信息数", String.valueOf(AppState.warningCount+1));

                        businessItems.clear();
                        businessItems.add(todoItem);
                        businessItems.add(warningItem);
                        businessItems.add(messageItem);

                        businessAdapterItems.clear();
                        for (LoginInfo loginInfo : businessItems) {
                            businessAdapterItems.add(new AdapterItem(loginInfo) {

                                @Override
                                public View createView(Context context, int position, Object data) {
                                    View view = LayoutInflater.from(context).inflate(R.layout.home_bussiness_item, null);

                                    bindView(context, position, view, data);
                                    Resources res = context.getResources();
                                    int height = res.getDimensionPixelSize(R.dimen.home_business_item_height);
                                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                                    return view;
                                }

                                @Override
                                public void bindView(Context context, int position, View view, Object data) {
                                    LoginInfo loginInfo = (LoginInfo) data;
                                    ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                                    TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
                                    ImageView ivDirver = (ImageView) view.findViewById(R.id.ivDirver);
                                    if (position == 0) {
                                        ivDirver.setVisibility(View.INVISIBLE);
                                        ivIcon.setImageResource(R.drawable.todo_log);
                                    } else if (position == 1) {
                                        ivDirver.setVisibility(View.VISIBLE);
                                        ivIcon.setImageResource(R.drawable.jihe_log);
                                    } else {
                                        ivDirver.setVisibility(View.VISIBLE);
                                        ivIcon.setImageResource(R.drawable.msg_log);
                                    }
                                    tvName.setText(loginInfo.getTitle());
                                    tvCount.setText(loginInfo.getCount());

                                    ItemHolder holder = new ItemHolder(ivIcon, tvName, tvCount, ivDirver);

                                    view.setTag(holder);
                                }
                            });
                        }

                        businessAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e("验证码listiner","result错误");
            }

        }

        @Override
        public void onPreExecute(GenericTask task) {


        }

    };

    /**
     * Posts oper_id set to AppState.servNumber to CHECK_SERVER plus getWarningInfo and stores the
     * raw body in warningInfo. The result ends as OK after a reply or FAILED on an exception,
     * because both paths overwrite the initial CANCELLED.
     */
    private class WarningInfoTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // 这里处理耗时操作
            TaskResult result = TaskResult.CANCELLED;
            HashMap<String, String> parammaps = new HashMap<>();
            parammaps.put("oper_id", AppState.servNumber);
            try {

                // A successful call with an empty body still returns OK. The listener then skips
                // the update because the string is empty.
                warningInfo = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.getWarningInfo, parammaps, true);
                result = TaskResult.OK;
            } catch (Exception e) {

                e.printStackTrace();
                result = TaskResult.FAILED;
            }
            return result;
        }

    }


    private class TodoInfoTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // 这里处理耗时操作
            TaskResult result = TaskResult.CANCELLED;
            HashMap<String, String> parammaps = new HashMap<>();
            parammaps.put("oper_id", AppState.servNumber);
            try {
                todoInfo = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.getTodoInfo, parammaps, true);
                result = TaskResult.OK;
            } catch (Exception e) {

                e.printStackTrace();
                result = TaskResult.FAILED;
            }

            return result;
        }

    }

    /**
     * Expects a JSON array of objects and adds each totalCnt, counting a missing or non-numeric
     * value as 0. For [{"totalCnt":3},{"totalCnt":4},{}] it returns 7. A body that is not an array
     * returns 0. An element that is not an object stops the loop, and the sum so far is returned.
     */
    private static int sumTotalCount(String mystring){
		int ssss = 0;
		try {
			JSONArray myJsonArray = new JSONArray(mystring);
			for(int i=0; i<myJsonArray.length(); i++) {
				JSONObject myJSON = myJsonArray.getJSONObject(i);
				int obj = myJSON.optInt("totalCnt", 0);
				ssss += obj;
			}
			return ssss;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssss;
	}

    /**
     * Splits on "&" and then on "=", with no URL decoding. "a=1&b=2&c" gives {a=1, b=2}, and "c"
     * is dropped for lacking a value. "k=x=y" maps k to x. A repeated key keeps its last value.
     * Null or empty input gives an empty map.
     */
    private HashMap<String, String> parseQueryString(String params) {
        HashMap<String, String> result = new HashMap<String, String>();

        try {
            if (!TextUtils.isEmpty(params)) {
                String[] pairs = params.split("&");

                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");

                    if (keyValue.length >= 2) {
                        String key = keyValue[0];
                        String value = keyValue[1];

                        result.put(key, value);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        // Runs the superclass teardown first, then removes the receiver registered for this view.
        super.onDestroyView();
        if (categoryReceiver != null) {
            getActivity().unregisterReceiver(categoryReceiver);
        }
    }
}
