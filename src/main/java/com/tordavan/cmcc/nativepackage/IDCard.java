package com.tordavan.cmcc.nativepackage;

public class IDCard {

	static {
		// The native library loads when the class is first used, so a missing .so fails at the
		// first reference to IDCard rather than at a call.
		System.loadLibrary("CMCC_IDCARD_EPS_HD100");
	}

	/**
	 * No code here sets this field; connection state is tracked separately in
	 * EpsIdCardReader.connectState.
	 */
	public static boolean deviceOpen = false;

	/***
	 * 打开设备
	 * 
	 * @param i
	 *            设备类型 蓝牙 i=0 USB i=1 串口 i=2
	 * @param devicePath
	 *            设备路径 例如 USB /dev/bus/usb/0x/0x ； 蓝牙 /dev/ttyUSB0或者
	 *            /dev/ttyUSB0；串口 /dev/ttyS0 不同厂家的手机 可能有所不同
	 * @param param
	 *            蓝牙是mac地址 其他传空
	 * @return 0 成功 其他失败
	 * 
	 */
	public static native int openIDCard(int i, String devicePath, String param);

	/***
	 * 关闭设备
	 * 
	 * @return 0 成功 其他失败
	 */
	public static native int closeIDCard();

	/***
	 * 初始化设备
	 * 
	 * @return 0 成功 其他失败
	 */
	public static native int initialIDCard();

	/***
	 * 获取身份证信息
	 * 
	 * @param info
	 *            返回的字符串信息 主要包含信息如下
	 *            姓名,民族,地址,身份证号,签发机关,有效期起始日期,有效期截止日期,照片路径,证件类型,证件号,签发次数等信息
	 * 
	 */
	public static native int getIdCardInfo(String[] info, byte[] image);

}
