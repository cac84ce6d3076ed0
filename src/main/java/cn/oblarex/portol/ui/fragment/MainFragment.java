/*
 * Builds the main screen: a title bar, a seven-page pager driven by five tab buttons, an overlay
 * container for extra fragments, and a two-step location sign-in. Tab clicks, long clicks and
 * selectTab mark one tab as selected and move the pager without animation. MainPageChangeListener
 * then rewrites the title, shows the filter arrow only on page 0 and shows the location button
 * only on page 2. handleKeyDown handles the back key: it leaves search mode, pops an overlay,
 * returns to the home page, or exits on a second press within two seconds. Sign-in runs SignInTask
 * twice in order: first it waits on a location broadcast that positionReceiver reports through the
 * shared locationStatus field, then it posts the fix to the server.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PortolDbHelper;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.service.ApplicationResultService;
import cn.oblarex.portol.ui.CustomViewPager;
import cn.oblarex.portol.ui.HomePagerAdapter;
import cn.oblarex.portol.ui.activity.CustomWebView;
import cn.oblarex.portol.ui.more.MoreFragment;
import cn.oblarex.portol.ui.slidingmenu.SlidingMenu;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;

import com.baidu.location.BDLocation;
import com.nl.base.app.BaseFragment;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment implements MainHtml5Fragment.Callback {

    /**侧滑菜单*/
    private SlidingMenu slidingMenu;
    /** 中间区域滑动分页 */
    private CustomViewPager viewPager;
    private RelativeLayout todoTab, proceedTab, achievementTab, moreTab;
    /** 首页按钮 */
    private ImageView homeTab;
    /**
     * Adapter over fragments; getFragmentByName reads pages back through it.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * Pager pages in the order added in onCreateView; that order fixes the indices hard-coded in
     * every tab handler, selectTab and onPageSelected, so reordering the list means updating all
     * of them.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /** 搜索按钮 */
    private ImageView searchButton;
    /** 编辑框 */
    private EditText searchEdit;
    /** 取消按钮 */
    private ImageButton dayNightButton;
    /** 切换按钮 */
    private Button changeButton;
    /** 定位 */
    private ImageView locationButton;
    /**
     * Toggles the sliding menu; it is hidden while the title bar is in search mode.
     */
    private Button leftMenuButton;
    private LinearLayout titleLayout;
    /** 顶部标题 */
    private TextView titleText;
    /** 顶部下拉小箭头 */
    private ImageView downArrow;
    /** html5内容显示区域 */
    private FrameLayout htmlLayout;
    /**
     * Set by the home tab's long click and cleared in onCallback, so it is non-null only from that
     * long click until the next callback.
     */
    private MainHtml5Fragment html5Fragment;
    /**
     * Static, so it is shared by every instance; set by the first back press on the home page,
     * reset to false by a Timer thread after two seconds, and a back press while it is true exits
     * the app.
     */
    private static Boolean exitPending = false;//退出是否被激活
    /**签到定位广播*/
    private BroadcastReceiver positionReceiver;

    /**定位结果：-1未返回，0成功，1失败*/
    private volatile int locationStatus = -1;
    /**
     * 回调接口
     */
    @Override
    public void onCallback() {
        // Removes the HTML5 page from htmlFLayout if one is showing and forgets it; when none is
        // showing an empty transaction is committed, so repeated calls change nothing.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (html5Fragment != null) {
            fragmentTransaction.remove(html5Fragment);
            html5Fragment = null;
        }

        fragmentTransaction.commit();
    }

    /**
     * The system uses this no-argument constructor when it recreates the fragment, so slidingMenu
     * stays null in that case.
     */
    public MainFragment() {

    }

    /**
     * Keeps the menu that leftMenuButton toggles; this non-default constructor is why the class
     * suppresses the ValidFragment lint check.
     */
    public MainFragment(SlidingMenu slidingMenu) {
        super();
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity and mContext are assigned here, before any code below uses them, so they refer
        // to the activity hosting the current view.
        mActivity = this.getActivity();
        mContext = mActivity;
        // Registered as the view is built and unregistered in onDestroy; it must be active before
        // a sign-in starts, because the location step waits on its broadcast.
        registerPositionReceiver();
        View contentView = inflater.inflate(R.layout.f_main, null);

        leftMenuButton = (Button)contentView.findViewById(R.id.btnLeftMenu);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing if the fragment was built with the no-argument constructor.
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
            }
        });
        changeButton = (Button) contentView.findViewById(R.id.ivChange);
        searchButton = (ImageView) contentView.findViewById(R.id.ivSearch);
        locationButton = (ImageView)contentView.findViewById(R.id.ivLocation);
        // Hidden from the start; its listener below swaps the title bar for the search box.
        searchButton.setVisibility(View.GONE);
        titleText = (TextView) contentView.findViewById(R.id.tvTopName);

        //设置登陆时的昵称
        if(!TextUtils.isEmpty(AppState.nickname)){
            titleText.setText(AppState.nickname);
        }else {
            // An empty nickname falls back to the login account; onPageSelected and onResume
            // repeat the same rule.
            titleText.setText(AppState.loginAccount);
        }

        searchEdit = (EditText) contentView.findViewById(R.id.edSearch);
        titleLayout = (LinearLayout)contentView.findViewById(R.id.titleLayout);
        dayNightButton = (ImageButton) contentView.findViewById(R.id.ivDayNight);
        downArrow = (ImageView) contentView.findViewById(R.id.down_arrow);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Search mode hides the menu button, title and title layout and shows the search
                // box and dayNightButton; dayNightButton and the back key undo exactly these five
                // changes.
                leftMenuButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                dayNightButton.setVisibility(View.VISIBLE);
            }
        });
        dayNightButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event on dayNightButton, starting with the down event, leaves search
                // mode; returning true consumes it, so no click follows.
                leftMenuButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                dayNightButton.setVisibility(View.GONE);
                return true;
            }

        });
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the web portal and finishes the host activity, so this screen does not
                // stay behind it.
                Intent intent = new Intent(mContext, CustomWebView.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isFirst", true);
                bundle.putBoolean("mPreContext", true);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                mActivity.finish();
            }
        });

        viewPager = (CustomViewPager) contentView.findViewById(R.id.mainPager);
        // A limit of 6 with seven pages keeps every page attached, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(6);
        todoTab = (RelativeLayout) contentView.findViewById(R.id.rlMainTodo);
        proceedTab = (RelativeLayout) contentView.findViewById(R.id.rlMainProceed);
        homeTab = (ImageView) contentView.findViewById(R.id.ivMainHome);
        achievementTab = (RelativeLayout) contentView.findViewById(R.id.rlMainAchievement);
        moreTab = (RelativeLayout) contentView.findViewById(R.id.rlMainMore);
        htmlLayout = (FrameLayout) contentView.findViewById(R.id.htmlFLayout);

        // listen
        todoTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab handler selects its own tab and deselects the other four, so exactly
                // one appears selected; pages change without smooth scrolling.
                todoTab.setSelected(true);
                proceedTab.setSelected(false);
                homeTab.setSelected(false);
                achievementTab.setSelected(false);
                moreTab.setSelected(false);
                viewPager.setCurrentItem(0, false);
                changeButton.setVisibility(View.GONE);
                TodoFragment todoFragment = (TodoFragment) fragments.get(0);
                todoFragment.reload();
            }
        });
        proceedTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                proceedTab.setSelected(true);
                todoTab.setSelected(false);
                homeTab.setSelected(false);
                achievementTab.setSelected(false);
                moreTab.setSelected(false);
                viewPager.setCurrentItem(1, false);
                changeButton.setVisibility(View.GONE);
                // Page 1 holds the WarningFragment, which this tab reloads on each tap.
                WarningFragment warningFragment = (WarningFragment) fragments.get(1);
                warningFragment.reload();
            }
        });
        homeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectHomeTab();
            }
        });
        achievementTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                achievementTab.setSelected(true);
                todoTab.setSelected(false);
                proceedTab.setSelected(false);
                homeTab.setSelected(false);
                moreTab.setSelected(false);
                // This tab shows page 3, which holds the KnowledgeFragment that onPageSelected
                // titles 知识库.
                viewPager.setCurrentItem(3, false);
                changeButton.setVisibility(View.GONE);
            }
        });
        moreTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreTab.setSelected(true);
                todoTab.setSelected(false);
                proceedTab.setSelected(false);
                homeTab.setSelected(false);
                achievementTab.setSelected(false);
                viewPager.setCurrentItem(4, false);
                changeButton.setVisibility(View.GONE);
            }
        });
        // Marks home as selected to match the pager starting on page 2; onPageSelected does not
        // run for that start, because its listener is added later.
        homeTab.setSelected(true);
        // On the to-do page the title's arrow opens the to-do filter list over the pages; back closes it.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only on page 0 and only while the child back stack is empty, so repeated
                // taps never stack a second filter list.
                if (viewPager.getCurrentItem() == 0 && getChildFragmentManager().getBackStackEntryCount() == 0) {
                    getChildFragmentManager().beginTransaction().add(R.id.htmlFLayout, new TodoFragment2()).addToBackStack(null).commit();
                }
            }
        });
        // Long clicks reach pages 5 and 6, which have no tab of their own; they change neither tab
        // selection nor changeButton, and onPageSelected titles these pages with the nickname.
        proceedTab.setOnLongClickListener(v -> { viewPager.setCurrentItem(5, false); return true; });
        achievementTab.setOnLongClickListener(v -> { viewPager.setCurrentItem(6, false); return true; });
        // Replaces htmlFLayout's content with a new MainHtml5Fragment without adding it to the
        // back stack, so the back key does not remove it; onCallback does.
        homeTab.setOnLongClickListener(v -> { html5Fragment = new MainHtml5Fragment(); getChildFragmentManager().beginTransaction().replace(R.id.htmlFLayout, html5Fragment).commit(); return true; });

        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               requestSignInLocation();

            }
        });

        TodoFragment taskFragment = new TodoFragment();
        WarningFragment titleFragment = new WarningFragment();
        HomeFragment homeFragment = new HomeFragment(this);
        KnowledgeFragment knowledgeFragment = new KnowledgeFragment(this);
        MoreFragment moreFragment = new MoreFragment();

        fragments.add(taskFragment);
        fragments.add(titleFragment);
        fragments.add(homeFragment);
        fragments.add(knowledgeFragment);
        fragments.add(moreFragment);
        fragments.add(new ProceedFragment());
        fragments.add(new AchievementFragment());

        // new pager adapter
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
        // The adapter uses the child fragment manager, which also holds the overlays placed in
        // htmlFLayout.
        viewPager.setAdapter(pagerAdapter);

        // 默认显示首页
        viewPager.setCurrentItem(2, false);
        // Added after the initial setCurrentItem(2), so onPageSelected does not fire for the
        // starting page; locationButton and downArrow keep their layout visibility until the first
        // page change.
        viewPager.setOnPageChangeListener(new MainPageChangeListener());// 添加滑动改变监听
        // Inflating with a null parent drops the root's layout parameters, so full-size parameters
        // are set here by hand.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Mode 0 is a private preference file. When the isChangeToOldPortal flag is false or was
        // never written, the screen opens the web portal with the account from the host, which the
        // cast requires to be a MainActivity. It then finishes the activity, though the view is
        // still built and returned.
        SharedPreferences sp = mContext.getSharedPreferences(SyncSerUtil.CHANGE_APPVERSION, 0);
        if (!sp.getBoolean(SyncSerUtil.isChangeToOldPortal, false)) {
            String str = ((MainActivity) getActivity()).getAsmAccount();
            Intent intent = new Intent(mContext, CustomWebView.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            bundle.putBoolean("mPreContext", true);
            bundle.putString("asmAccount", str);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            mActivity.finish();
        }

        return contentView;
    }

    /**
     * 按类的SimpleName查找Fragment
     */
    public Fragment getFragmentByName(String name) {

        // Scans every adapter position and returns the first page whose class simple name equals
        // name, or null if none matches; name must be non-null because equals is called on it.
        int size = pagerAdapter.getCount();
        Fragment f = null;

        for (int i = 0; i < size; i++) {
            f = pagerAdapter.getItem(i);
            if (f != null && name.equals(f.getClass().getSimpleName()))
                return f;
        }

        return null;
    }

    /**
     * 选中首页tab
     */
    public void selectHomeTab() {
        // Called by the home tab, selectTab(2) and the back key; unlike the other tab handlers it
        // leaves changeButton's visibility unchanged.
        homeTab.setSelected(true);
        todoTab.setSelected(false);
        proceedTab.setSelected(false);
        achievementTab.setSelected(false);
        moreTab.setSelected(false);
        viewPager.setCurrentItem(2, false);
    }

    /**
     * 选择tab页
     */
    public void selectTab(int tabIndex) {

        if (tabIndex == 0) {
            todoTab.setSelected(true);
            proceedTab.setSelected(false);
            homeTab.setSelected(false);
            achievementTab.setSelected(false);
            moreTab.setSelected(false);
            viewPager.setCurrentItem(0, false);
            changeButton.setVisibility(View.GONE);
            TodoFragment todoFragment = (TodoFragment) fragments.get(0);
            todoFragment.reload();
        } else if (tabIndex == 1) {
            proceedTab.setSelected(true);
            todoTab.setSelected(false);
            homeTab.setSelected(false);
            achievementTab.setSelected(false);
            moreTab.setSelected(false);
            viewPager.setCurrentItem(1, false);
            changeButton.setVisibility(View.GONE);
            WarningFragment warningFragment = (WarningFragment) fragments.get(1);
            warningFragment.reload();
        } else if (tabIndex == 2) {
            selectHomeTab();
        }
    }

    // PAGER切换监听，切换Title
    private class MainPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Titles follow the page order set in onCreateView. The home page shows the nickname,
            // falling back to loginAccount when it is empty.
            if (index == 0) {
                // Only page 0 shows the arrow, because only there does tapping the title open the
                // filter list.
                downArrow.setVisibility(View.VISIBLE);
                titleText.setText("待办");
            } else if (index == 1) {
                downArrow.setVisibility(View.GONE);
                titleText.setText("预警");

            } else if (index == 2) {
                downArrow.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(AppState.nickname)){
                    titleText.setText(AppState.nickname);
                }else {
                    titleText.setText(AppState.loginAccount);
                }
            } else if (index == 3) {
                downArrow.setVisibility(View.GONE);
                titleText.setText("知识库");
            } else if (index == 4) {
                downArrow.setVisibility(View.GONE);
                titleText.setText("更多");
            } else {
                downArrow.setVisibility(View.GONE);
                // Pages 5 and 6 use the nickname with no login-account fallback.
                titleText.setText(AppState.nickname);
            }

            if (index != 0) {
                // popBackStack is queued rather than immediate, and removes only the topmost
                // back-stack entry.
                getChildFragmentManager().popBackStack(); // leaving the to-do page closes its filter list
            }
            // The location button is hidden on every page except home, and shown again on home.
            if(index!=2){
                locationButton.setVisibility(View.GONE);
            }else{
                locationButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 处理返回键
     */
    private void handleBackPress() {

        // Example: on page 4 one back shows home, a second arms exit and shows the toast, and a
        // third within 2000 ms exits; once 2000 ms pass the timer disarms it, and the next press
        // arms it again.
        if (!exitPending) {
            int currentItemIndex = viewPager.getCurrentItem();
            if (currentItemIndex != 2) {
                selectHomeTab();
            } else {
                exitPending = true;
                Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

                // 2秒后取消退出程序的激活状态
                Timer mTimer = new Timer();
                // Each arming starts a new Timer thread, which writes the static flag off the UI
                // thread.
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);

                return;
            }
        } else {

            // Shutdown order: stop the result service, reset backTime, close the shared database
            // helper, broadcast the kill action, then finish this activity.
            getActivity().stopService(new Intent(getActivity(), ApplicationResultService.class));
            IportolApplicationLike.backTime = 0;
            // 如果退出应用，切记将数据库关闭！
            PortolDbHelper.getInstance().close();

            //发广播关掉所有挂到后台的Activity
            Intent intent = new Intent();
            intent.setAction("cn.oblarex.portol.ActionKill");
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }
    }

    /**
     * Back-key handling in priority order: leave search mode, else synchronously pop the top child
     * back-stack entry such as the filter list, else fall back to handleBackPress. Other keys are
     * ignored, and the method returns false in every case.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {

        // 按了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dayNightButton.getVisibility() == View.VISIBLE) {
                leftMenuButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                dayNightButton.setVisibility(View.GONE);
            } else if (!getChildFragmentManager().popBackStackImmediate()) {
                handleBackPress();
            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Set again on resume so the home title shows the current nickname, falling back to
        // loginAccount.
        if(!TextUtils.isEmpty(AppState.nickname)){
            titleText.setText(AppState.nickname);
        }else {
            titleText.setText(AppState.loginAccount);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerPositionReceiver, which registered the receiver through the same
        // activity.
        getActivity().unregisterReceiver(positionReceiver);
    }


    /**位置签到*/
    private TaskListener taskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            // The dialog opens only for the location step and stays up through the upload, because
            // a successful location step chains into submitSignIn without dismissing it.
            if(1 == ((SignInTask)task).getStatus()){
                showProgressDialog("正在签到...");
            }
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            SignInTask signInTask = (SignInTask) task;
            if(result == TaskResult.OK){
                if(1 == signInTask.getStatus()){
                    // Location found, so the upload step starts; the dialog is dismissed only when
                    // that step ends.
                    submitSignIn();
                }else if(2 == signInTask.getStatus()){
                    dismissProgressDialog();
                    Toast.makeText(mContext, "签到成功！", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Any failure closes the dialog, and the toast names the step that failed.
                dismissProgressDialog();
                if(1 == signInTask.getStatus()){
                    showToast("签到失败：无法获取当前位置信息！");
                }else if(2 == signInTask.getStatus()){
                    showToast("签到失败：无法上传当前位置信息！");
                }
            }
        }

        @Override
        public void onCancelled(GenericTask task) {

        }

        @Override
        public String getName() {
            return "";
        }
    };

    /**
     * Runs one sign-in step on a background thread, chosen by status: 1 requests a location and
     * waits for the broadcast result, 2 uploads the current location. Any other status does
     * nothing and returns OK.
     */
    private class SignInTask extends GenericTask{

        private int status = -1;//1表示获取位置信息。2表示上传位置信息

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskResult result = TaskResult.OK;
            TaskParams taskParams = params[0];
            try {
                if(status==1){
                    // The request is sent before the wait; requestSignInLocation reset
                    // locationStatus to -1, so a result left from an earlier sign-in cannot end
                    // the loop.
                    IportolApplicationLike.getInstance().requestLocationInfo();
                    // 等待定位广播返回结果
                    while (true){
                        if (locationStatus == 0) {
                            Log.i("-------------**", "0000");
                            break;
                        } else if (locationStatus == 1) {
                            Log.i("-------------**", "1111");
                            result = TaskResult.FAILED;
                            break;
                        }
                    }
                }else if(status == 2){
                    // Upload parameters: userNo is the login account, weiDegree the latitude,
                    // jinDegree the longitude and address the address string of the latest fix.
                    Map<String, String> map = new HashMap<String,String>();
                    map.put("userNo", AppState.loginAccount);
                    // If no fix is stored, location is null and the next line throws, which the
                    // catch turns into FAILED.
                    BDLocation location = IportolApplicationLike.getInstance().getCurLocation();
                    map.put("weiDegree", String.valueOf(location.getLatitude()));
                    map.put("jinDegree", String.valueOf(location.getLongitude()));
                    map.put("address", location.getAddrStr());
                    String resultJson = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.SIGNIN_LOCALPOSITION_URL, map, true);

                    // Appends each map entry as &key=value to the endpoint only to build the
                    // string logged below; the request has already been sent.
                    String url = RequestUrl.CHECK_SERVER + RequestUrl.SIGNIN_LOCALPOSITION_URL;
                    for (String key : map.keySet()) {
                        url += "&" + key + "=" + map.get(key);
                    }
                    Log.e("url++++++++++++++++++", url);
                    Log.i("^^^^^^^^", resultJson);
                    // A null response or the literal -99 counts as failure. Otherwise retCode "0"
                    // means success and any other code means failure, while unparsable JSON or a
                    // missing retCode throws and ends as FAILED.
                    if(resultJson!=null&&!resultJson.equals("-99")){
                        JSONObject json = new JSONObject(resultJson);
                        String retCode = json.getString("retCode");
                        if("0".equals(retCode)){
                            result = TaskResult.OK;
                        }else {
                            result = TaskResult.FAILED;
                        }
                    }else {
                        result = TaskResult.FAILED;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                result = TaskResult.FAILED;
            }
            return result;

        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * 注册位置信息接收广播
     */
    private void registerPositionReceiver(){
        // Each location broadcast sets locationStatus to 0 when the sucessed extra is true and to
        // 1 otherwise, including when the extra is absent; the waiting SignInTask reads it from
        // its background thread.
        positionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("###########position","位置信息返回");
                boolean isSucessed = intent.getBooleanExtra("sucessed", false);
                if(isSucessed){
                    locationStatus = 0;
                }else{
                    locationStatus = 1;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Listens only for the application's position-change action.
        filter.addAction(IportolApplicationLike.POSITIONCHANGEBRODCAST);
        getActivity().registerReceiver(positionReceiver, filter);
    }

    /**
     * 请求定位地址信息
     */
    private void requestSignInLocation(){
        // Reset to -1 before starting, so the wait in SignInTask ignores results from earlier
        // requests.
        locationStatus = -1;
        SignInTask signInTask = new SignInTask();
        signInTask.setStatus(1);
        signInTask.setListener(taskListener);
        signInTask.execute(new TaskParams());
    }

    /**
     * 上传签到位置信息
     */
    private void submitSignIn(){
        // Second step, started only by the listener after the location step succeeds.
        SignInTask signInTask = new SignInTask();
        signInTask.setStatus(2);
        signInTask.setListener(taskListener);
        signInTask.execute(new TaskParams());
    }


}
