package com.ixnono.cmcc.nativepackage;

public class IDCard 
{
	public static boolean mLoadLibraryOk = false;
	static 
	{
		System.loadLibrary("CMCC_UNITDEVICE_SUNNADA_U53");	
	}

	/**
	* 连接证件机
	* @param connectType 连接类型
	* @param identifier 连接标识
	* @param configuration 配置参数
	* @return int 0=成功
	*/
	public static native int openIDCard(int  connectType, String identifier, String configuration);
	
	/**
 	* 初始化证件机
 	* @return 0：成功; 其他：失败
 	*/
	public static native int initialIDCard();
	
	/**
	* 关闭证件机
	* @return 0：成功; 其他：失败
	*/
	public static native int closeIDCard();

	/**
 	* 获取证件机版本号
	* @param drVersion
 	* @return 0：成功; 其他：失败
 	*/
	public static native int getIDCardVersion(byte[] drVersion);
	
	/**
 	* 获取证件信息
	* @param idCardInfo
	* @param portrait
 	* @return 0：成功; 其他：失败
 	*/
	public static native int getIdCardInfo(String[] idCardInfo, byte[] portrait);

}
