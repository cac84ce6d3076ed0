/*
 * Holds shared, process-wide app state in public static fields that any code can read or overwrite
 * without synchronization. Values last until the process ends or some code reassigns them.
 * checkSdkVersion reports the API level of the running device.
 */
package cn.oblarex.portol.util;

import android.os.Build;

public class SyncSerUtil {
    public static int cacheSize = 0;
    public static boolean isStopTimeThread = false;

    /**
     * 是否为华为开源项目判断标志位
     */
    public static String MBAND = "MBAND";


    /**
     * true：开园项目，需要显示账号密码登录
     * false：新项目不允许账号密码登录
     */
    public static boolean isCheck = false;

    /**
     * 控制自由开园版登录和巡检版登录
     */
    public static boolean mainCheck = false;

    //补充华为开源（ismbrand -2：不确定值）
    public static int ismbrand = -2;

    public static int whichMbrand = 1;

    public static String privname = "";

    public static String enddate = "";

    public static String idcardType = "06";

    public static String randomType = "07";

    //默认的宽带名称
    public static String hlwtv_name = "手机代付费宽带";


    public static boolean countDownTimer=false;//判断是否启动验证码倒计时

    public static String CHANGE_APPVERSION = "change_appversion";
    public static String isChangeToOldPortal = "isChangeToOldPortal";

    /**
     * Both stay 0 until some code assigns them.
     */
    public static int defaultWidth;
    public static int defaultHeight;

    /**
     *产品商品领取码
     */
    public static String prod_recoid=null;
    public static String market_recoid=null;

    /**
     *产品、商品领取金额
     */
    public static int proCharege=0;
    public static int marketCharege=0;

    /**
     *返回号码
     */
    public static String phone=null;

    /**
     * 产品ID产品名
     */
    public static String[] tempName = null;

    /**
     * 免费开通标识
     */
    public static String openProductType = "";

    /**
     * 加入/退出请求时的产品/商品ID
     */
    public static String increprodid=null;
    public static String pkgprodid=null;
    public static String prodid=null;

    /**
     * Starts false at every process start and stays false until code elsewhere sets it.
     */
    public static boolean isPortolLogingSuccessed = false;

    public static void clearCache() {


    }


    /**
     * 检测SDK版本
     */
    public static int checkSdkVersion() {
        // Reads Build.VERSION.SDK_INT directly; for example, it returns 29 on an Android 10
        // device.
        int currVersion = Build.VERSION.SDK_INT;
        return currVersion;
    }
}
