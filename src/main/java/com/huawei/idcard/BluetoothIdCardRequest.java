/*
 * Reads an identity card synchronously through a reader library for a fixed MAC address and
 * reports to an IdCardCallback. request waits for readCard to return. On result code "90" it
 * copies the fields into a CardData. Codes "41" to "45" map to their own number with a message,
 * and any other code maps to 5.
 */
package com.huawei.idcard;

import com.solravan.reader.IdCardInfo;
import com.solravan.reader.IdCardReader;

import java.util.Random;

public class BluetoothIdCardRequest {

    private String macAddress;
    private IdCardCallback callback;


    public BluetoothIdCardRequest(String macAddress, IdCardCallback callback) {
        this.macAddress = macAddress;
        this.callback = callback;
    }

    /**
     * 生成随机字符串，可以包含数值、大小写字母
     *
     * @param size 字符串的长度
     * @return 生成随机字符串
     */
    private String randomToken(int size) {
        // 62 characters, each picked with equal chance, so size 6 gives a string such as "a3ZQ9k".
        char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        // 基础字符串
        final Random r = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(CHARS[r.nextInt(CHARS.length)]);
        }
        return stringBuilder.toString();
    }

    public void request(String appRand) {
        // A new 6-character token is made for every call and sent along with appRand.
        IdCardInfo info = new IdCardReader().readCard(macAddress, randomToken(6), appRand);
        // Only "90" counts as success.
        if(info.resultCode.equals("90")){
            CardData cardData = new CardData();
            cardData.name = info.name; //姓名
            // sexCode is "1" only when sex equals the male character; any other value, null
            // included, gives "0".
            cardData.sexCode = "男".equals(info.sex) ? "1" : "0";
            cardData.sex = info.sex;//性别
            cardData.nation = info.nation; //民族
            cardData.birth = info.birthday; //出生
            cardData.address = info.address; //住址
            cardData.idNumber = info.idNumber; //身份证号
            cardData.issuer = info.authority; //发证单位
            cardData.photo = info.photo;//证件照base64
            // The token field is always the constant "4", not the random token sent to readCard.
            cardData.token = "4"; //握手令牌
            callback.onCardRead(cardData);
        }else{
            // Code 5 covers every result outside "41" to "45"; those keep their own number, so
            // "43" gives 43.
            int code = 5;
            String msg = "读取蓝牙信息错误";
            if(info.resultCode.equals("41")){
                msg = "蓝牙地址为空";
                code = 41;
            }else if(info.resultCode.equals("42")){
                msg = "蓝牙连接失败";
                code = 42;
            }else if(info.resultCode.equals("43")){
                msg = "寻卡失败";
                code = 43;
            }else if(info.resultCode.equals("44")){
                msg = "选卡失败";
                code = 44;
            }else if(info.resultCode.equals("45")){
                msg = "读卡失败";
                code = 45;
            }

            callback.onStatusChanged(code, msg);
        }

    }

}
