/*
 * Posts form parameters through HttpUtil.postRequest, with optional encryption, to one of two
 * fixed addresses. The phone query parses the JSON reply and returns only its retCode field, while
 * the submit call returns the raw reply text unchanged.
 */
package com.nl.encryptutil.requestForIportol;

import android.util.Log;

import com.nl.encryptutil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 智能终端访问http的工具类
 * @ClassName: IportolRequestUtil
 * 
 */
public class IportolRequestUtil {
    /**
     * 根据sessionid获取移动终端的号码（地址可由系统属性 iportol.queryPhoneUrl 配置）
     */
    private static final String GETPHONENUMBYSESSIONIDURL = System.getProperty("iportol.queryPhoneUrl", "http://203.0.113.11:8888/iportol/login.do?nextStep=queryPhone");
    /**
     * 消息提交地址
     */
    private static final String MSGSUBMITURL = "";

    /**
     * 
     * @Title:getPhoneNumBySessionId
     * @Description: 根据Sessionid获取移动终端的号码
     * @param param
     * @return 返回请求的结果
     */
    public static String getPhoneNumBySessionId(Map<String, String> param, boolean isEncryption) {
        String requestResult = HttpUtil.postRequest(GETPHONENUMBYSESSIONIDURL, param, isEncryption);
        Log.i("**-----queryPhoneNum", requestResult);
        Log.i("**-----queryPhoneNum_param", param.toString());
        // Default result, returned unchanged when the reply is null, is "-99", or cannot be read
        // as JSON holding a retCode string.
        String retCode = "-1";
        if (requestResult != null && !requestResult.equals("-99")) {
            try {
                JSONObject jsonObject = new JSONObject(requestResult);
                // getString throws when retCode is absent; the catch below then leaves the result
                // at "-1".
                retCode = jsonObject.getString("retCode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retCode;
    }

    /**
     * 将终端信息提交给服务器
     * @Title:submitPushMsgInfo
     * @param param
     */
    public static String submitPushMsgInfo(Map<String, String> param, boolean isEncryption) {
        // Returns whatever HttpUtil.postRequest gives back, with no parsing.
        String requestResult = HttpUtil.postRequest(MSGSUBMITURL, param, isEncryption);
        return requestResult;
    }
}
