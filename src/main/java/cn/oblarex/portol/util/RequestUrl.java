/*
 * Holds the server address and the request paths the app uses, all computed once when the class is
 * first loaded. Most values come from AES-decrypting strings, either read from app resources
 * through the application context or written here as literals. Most paths are prefixed with "/" +
 * server. Static initializers run in textual order, so ip, host and server must stay above the
 * fields that use them. The application context and AESUtils must also be usable before the class
 * is first touched.
 */
package cn.oblarex.portol.util;

import cn.oblarex.portol.IportolApplicationLike;
import cn.oblarex.portol.R;

import com.nl.base.utils.sec.AESUtils;

public class RequestUrl {

    /**
     * Decrypted from the IP string resource; it is joined with host in CHECK_SERVER and
     * mainHtml5PageUrl.
     */
    public static  String ip = AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.IP));
    /**
     * Not final, but every field built from host, server or ip copied their values at load time,
     * so reassigning them later changes none of those fields.
     */
    public static String host = "8080";
    public static String server = "iportol";
    /**
     * Computed once at load, giving ip followed by ":" and host; assigning ip or host later does
     * not change it.
     */
    public static  String CHECK_SERVER = ip + ":" + host;
    /**
     * Unlike the resource-based paths below, this path and the next decrypt a literal held in the
     * code.
     */
    public static  String sendVerCodeUrl = "/" + server + AESUtils.decrypt("pVntQNgzYohUjD/8r68M7JovXoF3PK5Y55p1qTYUvX/NjsGPgCoHVA==");
    public static  String changePasswordUrl = "/" + server + AESUtils.decrypt("pVntQNgzYohUjD/8r68M7GoawqbYdHvtOGcYdg0uTeInvMFuLVpDYMzP9%2BhQ a2rJ");
    /**
     * Each path from here on reads its ciphertext from a string resource named like the field and
     * decrypts it before adding the prefix.
     */
    public static  String loginUrl = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.LoginUrl));//登录接口
    public static  String versionUrl ="/" + server + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.VersionUrl));//版本更新接口
    public static String noPwdLoginUrl = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.noPwdLoginUrl));//免密登录接口

    /**
     * From here on the paths are final; the ones above can still be reassigned at runtime.
     */
    public static final String APP_MARKET_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APP_MARKET_URL));
    /**
     * Gets no "/" + server prefix, unlike its neighbours; the decrypted text is used as it is, as
     * with IPORTAL_APK below.
     */
    public static final String APP_KNOWLEDGE_URL = AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APP_KNOWLEDGE_URL));

    public static final String getTodoInfo = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.getTodoInfo));
    public static final String getWarningInfo = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.getWarningInfo));
    public static final String APP_DETAIL_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APP_DETAIL_URL));
    public static final String APP_COMMENT_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APP_COMMENT_URL));
    public static final String APP_COMMENT_ADD = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APP_COMMENT_ADD));//新增应用评论
    public static final String TRANSACT_BUSINESS_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.TRANSACT_BUSINESS_URL)); //办事大厅
    public static final String MESSAGECENTER_GETALL_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.MESSAGECENTER_GETALL_URL));
    public static final String MESSAGECENTER_PUSH_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.MESSAGECENTER_PUSH_URL));
    public static final String MESSAGECENTER_SETREAD_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.MESSAGECENTER_SETREAD_URL));//设为已读
    public static final String SIGNIN_LOCALPOSITION_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.SIGNIN_LOCALPOSITION_URL));//打卡
    public static final String APPMARKET_DOWNLOADNUM_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.APPMARKET_DOWNLOADNUM_URL)); //提交应用点击数
    public static final String VERSIONHISTORY_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.VERSIONHISTORY_URL));//版本历史记录
    public static final String QUERY_DAILY_WORK = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.QUERY_DAILY_WORK));//查询日志
    public static final String DELETE_DAILY_WORK = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.DELETE_DAILY_WORK));//删除日志
    public static final String MODIFY_DAILY_WORK = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.MODIFY_DAILY_WORK));//修改日志
    public static final String ADD_WORK = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.ADD_WORK));//新增日志
    public static final String QUERYANNOUNCEMENT_URL = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.QUERYANNOUNCEMENT_URL));
    public static final String ADDSESSIONID = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.ADDSESSIONID)); //更新sessionId
    public static final String SDK_INSERT = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.SDK_INSERT));   //新增用户移动设备标识
    public static final String SDK_QUERY = "/" + server  + AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.SDK_QUERY)); //查询用户使用移动设备列表
    public static final String IPORTAL_APK = AESUtils.decrypt(IportolApplicationLike.getAppContext().getResources().getString(R.string.IPORTAL_APK));//新版本下载

    /**
     * A plain literal path, not decrypted, built from ip and host like CHECK_SERVER and likewise
     * fixed at load time.
     */
    public static String mainHtml5PageUrl = ip + ":" + host + "/iportal/app/index.do";
    /**
     * Decrypted from a literal and used without any server prefix.
     */
    public static String guidePageUrl = AESUtils.decrypt("HBpMtPQ4CNA4anLhCe2R/NB%2BgStTmtW7u1taD0ubI3ZnuitB9ti2CVuUuj9q nkYk");

    //upload body location
    public static String autoUploadPosition = "/servlet/UploadLocationServlet";

    //退出用户
    public static String notifyCheckOut = "/logOut.do?nextStep=outlogOut";

}
