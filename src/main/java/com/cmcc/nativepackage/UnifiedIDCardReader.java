/*
 * Implements IDCardUnifiedInterface on top of the IDCard native calls and treats a native return
 * of 0 as success. connectIDCardDevice and disConnectIDCardDevice maintain the connected flag that
 * isConnectIDCardDevice reports, and getIDCardInfo packs one card read into a JSON string.
 */
package com.cmcc.nativepackage;

import android.util.Base64;
import android.util.Log;

import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedIDCardReader implements IDCardUnifiedInterface {

    /**
     * A failed disconnect leaves this unchanged, so it stays true in that case.
     */
    boolean connected = false;

    @Override
    public boolean connectIDCardDevice(String param) {
        // param is passed as the mac argument with an empty password.
        int r = IDCard.openIDCard(2, param,"");

        // 连接二代证设备
        Log.e("森悦二代证连接", "r=" + r);

        if(r==0){
            connected = true;
            return true;
        }
        else{
            connected = false;
            return false;
        }
    }

    @Override
    public boolean disConnectIDCardDevice() {
        int r = IDCard.closeIDCard();

        Log.e("森悦二代证断连", "r=" + r);

        if(r==0){
            connected = false;
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public String getIDCardInfo() {

        // 读卡
        String[] info = new String[9];
        // The native call fills info slots 0 to 7, which are used below, and writes the photo data
        // into this buffer.
        byte[] fpdata = new byte[4096];
        int r = IDCard.getIdCardInfo(info, fpdata);

        // Stays empty when the read returns non-zero or building the JSON throws, so callers
        // receive "" rather than null.
        String jsonStr = "";
        if(r == 0){
            JSONObject infoObj = new JSONObject();

            // 有效期：在前8位起始日期后插入'-'
            try {
                String resultValidity = info[7];
                // Example: "2010010120300101" becomes "20100101-20300101".
                String resultStartDate = resultValidity.substring(0, 8);
                String restoredDate = resultValidity.replace(resultStartDate, resultStartDate + "-");

                infoObj.put("idCardName", info[0]);
                infoObj.put("idCardSex", info[1]);
                infoObj.put("idCardNation", info[2]);
                infoObj.put("idCardBirth", info[3]);
                infoObj.put("idCardAddress", info[4]);
                infoObj.put("idCardIDNum", info[5]);
                infoObj.put("idCardOrganization", info[6]);
                infoObj.put("idCardValidity", restoredDate);

                // The buffer is read as Base64 text, decoded, and re-encoded with flag 0
                // (Base64.DEFAULT); the re-encoded text is what gets stored.
                byte[] imageBase = Base64.decode(fpdata,0, fpdata.length,0);
                String img= Base64.encodeToString(imageBase, 0, imageBase.length,0);
                infoObj.put("idCardImgBase64Str", img);

                // 返回JSON字符串
                jsonStr = infoObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("森悦二代证读卡信息", "r=" + r);

        return jsonStr;
    }

    @Override
    public boolean initIDCardDevice(ConnectType connectType) {

        // The result is true only when the native initializer returns 0.
        int r = IDCard.initialIDCard();

        Log.e("森悦二代证初始化", "r=" + r);

        if(r==0){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public boolean isConnectIDCardDevice() {
        return connected;
    }
}
