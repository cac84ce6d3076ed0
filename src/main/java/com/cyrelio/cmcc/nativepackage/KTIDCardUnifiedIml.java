/*
 * Adapts a native ID-card reader library, reached through IDCard's static JNI calls, to
 * IDCardUnifiedInterface. initIDCardDevice stores the connect type that connectIDCardDevice later
 * maps to a native open type, so it must be called first. isConnected changes only when an open or
 * close succeeds. getIDCardInfo reads text fields and a Base64 photo buffer, turns the photo into
 * a 102x126 bitmap, re-encodes it as Base64 JPEG and returns everything as one JSON string.
 */
package com.cyrelio.cmcc.nativepackage;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//二代证设备实现类
public class KTIDCardUnifiedIml implements IDCardUnifiedInterface {

    /**
     * Set true only when openIDCard returns 0 and false only when closeIDCard returns 0; a failed
     * call leaves it unchanged.
     */
    private boolean isConnected = false;
    private IDCardUnifiedInterface.ConnectType connectType;
    @Override
    public boolean connectIDCardDevice(String ConnectPara) {
        //未列出的连接方式按类型2处理
        int type = 2;
        // Maps SERIAL_PORT to 3 and USB to 1; any other connect type keeps the default 2.
        switch (connectType) {
            case SERIAL_PORT:
                type = 3;
                break;
            case USB:
                type = 1;
                break;
        }
        // The native call returns 0 on success; any other code is treated as failure and only
        // logged.
        int r = IDCard.openIDCard(type, ConnectPara, "123456");
        Log.i("卡尔二代证设备连接", "r=" + r);
        if (r == 0) {
            isConnected = true;
        }
        return r == 0;
    }

    @Override
    public boolean disConnectIDCardDevice() {
        int r = IDCard.closeIDCard();
        Log.i("卡尔二代证设备关闭连接", "r=" + r);
        if (r == 0) isConnected = false;
        return r == 0;
    }

    @Override
    public String getIDCardInfo() {
        Map<String, Object> map = new HashMap<>();
        // Receives the photo as Base64 text written by the native call.
        byte[] bytes = new byte[60000];

        // Stays empty when the native read fails, so callers get "" instead of JSON.
        String cardInfo = "";
        // Indexes 8 and 12 to 14 are not read here; info[9] must be non-null on a successful read,
        // since equals is called on it.
        String[] info = new String[15];
        int r = IDCard.getIdCardInfo(info, bytes);
        if (r == 0) {
            map.put("idCardName", info[0]);
            map.put("idCardSex", info[1]);
            map.put("idCardNation", info[2]);
            map.put("idCardBirth", info[3]);
            map.put("idCardAddress", info[4]);
            map.put("idCardIDNum", info[5]);
            map.put("idCardOrganization", info[6]);
            map.put("idCardValidity", info[7]);
            int type;
            // Maps the code in info[9]: "J" gives 1, "I" gives 2, anything else 0.
            if (info[9].equals("J")) {
                type = 1;
            } else if (info[9].equals("I")) {
                type = 2;
            } else {
                type = 0;
            }
            map.put("idCardTypeStr", type);

            map.put("idCardPassNumber", info[10]);//通行证号码
            map.put("idCardNumberOfIssues", info[11]);//签发次数

            //照片数据为Base64编码
            map.put("idCardImgBase64Str", bitmapToBase64(createRgbBitmap(Base64.decode(bytes, Base64.DEFAULT), 102, 126)));
            cardInfo = new JSONObject(map).toString();
        }
        Log.i("卡尔二代证设备读卡信息", "r=" + r + ";cardInfo" + cardInfo);
        return cardInfo;
    }

    @Override
    public boolean initIDCardDevice(IDCardUnifiedInterface.ConnectType connectType) {
        this.connectType = connectType;
        String params = "{}";
        int r = IDCard.initialIDCard(params);
        Log.i("卡尔二代证设备初始化", "r=" + r);
        return r == 0;
    }

    @Override
    public boolean isConnectIDCardDevice() {
        return isConnected;
    }

    /**
     * Returns the byte as an unsigned value 0..255 by rebuilding it from its two nibbles; for b =
     * -1 (0xFF) both nibbles are 15, giving 15*16+15 = 255.
     */
    public static int convertByteToInt(byte b) {
        int val = (b >> 4) & 0x0F;
        val = val * 16 + (0x0F & b);
        return val;
    }

    /*把身份证图片的byte转换成android可识别的色彩*/
    public static int[] convertByteToColor(byte[] data, int imgWidth, int imgHeight) {
        // The buffer size comes from data.length while the loops use imgWidth*imgHeight, so data
        // must hold at least width*height*3 bytes, which is 38556 for 102x126.
        int length = data.length / 3;
        int[] imageIntBuffer = new int[length];
        // Empty input yields null, which createRgbBitmap passes on as a null bitmap and
        // bitmapToBase64 as a null string.
        if (data.length == 0) return null;
        /*将RGB的byte转换成int型*/
        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                int r = convertByteToInt(data[(imgWidth * i + j) * 3]);
                int g = convertByteToInt(data[(imgWidth * i + j) * 3 + 1]);
                int b = convertByteToInt(data[(imgWidth * i + j) * 3 + 2]);
                // Rows are flipped: source row i lands in row imgHeight-1-i, so with a height of
                // 126 the first source row becomes row 125. Alpha is forced to 0xff, so every
                // pixel is opaque.
                imageIntBuffer[(imgHeight - i - 1) * imgWidth + j] = (r << 16) | (g << 8) | b | 0xff000000;
            }
        }
        return imageIntBuffer;
    }

    public static Bitmap createRgbBitmap(byte[] data, int imgWidth, int imgHeight) {
        int[] colors = convertByteToColor(data, imgWidth, imgHeight);
        if (colors == null) return null;
        // Offset 0 and stride imgWidth read the color array as tightly packed rows.
        Bitmap bitmap = Bitmap.createBitmap(colors, 0, imgWidth, imgWidth, imgHeight,
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when bitmap is null or compression throws IOException.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100; Base64.DEFAULT output contains line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
