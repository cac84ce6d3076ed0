package com.cyrelio.sdk.utils;

/** Texts of the reader kit's result codes. */
public class CardCode {
    public static String errorCodeDescription(int code) {
        switch (code) {
            case 0: return "成功";
            case 2: return "读卡超时";
            case 3: return "网络连接错误";
            case 5: return "串口无读写权限";
            case 9: return "未检测到设备";
            case 41: return "读卡失败";
            case 42: return "服务器认证失败";
            case 0x80: return "未找到卡，请放卡";
            case 0x81: return "选卡失败";
            case 208: return "正在读卡，请稍候";
            case 224: return "未初始化";
            case 225: return "设备未打开";
            case 240: return "参数错误";
            default: return "未知错误(" + code + ")";
        }
    }
}
