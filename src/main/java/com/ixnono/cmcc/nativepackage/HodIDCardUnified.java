/*
 * Adapts the native IDCard library to IDCardUnifiedInterface. Connect opens the device by MAC
 * address, disconnect closes it, and getIDCardInfo reads the card into a JSON string. Each native
 * call signals success with 0. closedFlag changes only on a successful open or close, and
 * isConnectIDCardDevice reports it.
 */
package com.ixnono.cmcc.nativepackage;

import android.util.Log;

import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class HodIDCardUnified implements IDCardUnifiedInterface{

	private  String StrMac;
	/**
	 * Failed open or close calls leave the flag unchanged.
	 */
	int closedFlag = 1;//证件关闭标识为1：打开为0
	@Override
	public boolean connectIDCardDevice(String ConnectParam) {
		boolean b = false;
		Log.i("MAC44444", ConnectParam);
		StrMac = ConnectParam;
		Log.i("MAC", StrMac);		
		// Only a return of 0 counts as opened.
		int OpenIDCard = IDCard.openIDCard(2,StrMac,"");
		if (OpenIDCard==0) {
			closedFlag = 0;
			b = true;
		}
		return b;
	}

	@Override
	public boolean disConnectIDCardDevice() {
		int CloseIDCard;
		CloseIDCard = IDCard.closeIDCard();
		boolean c = false;
		if (CloseIDCard==0) {
			closedFlag = 1;
			c = true;
		}
		return c;
	}

	@Override
	public String getIDCardInfo() {

		JSONObject requestParams;

		// The native call fills these strings and the portrait buffer; only the first eight
		// strings are read below.
		String[] IDinfo = new String[12] ;
		String imageinfo = null;
		// A fixed-size buffer that the native call writes the portrait into.
		byte[] headpho = new byte[51816]  ;
		imageinfo = new String(headpho);

		int drRtn = IDCard.getIdCardInfo(IDinfo,headpho);


		if(drRtn==0){
			Log.i("cmcc","img len ="+ new String(headpho).length());
			for (int i = 0; i < IDinfo.length ; i++)
			{
			Log.i("idinfo",IDinfo[i] +"i = "+ i);
			}
			
			// The buffer is decoded with the default charset; trim then strips leading and
			// trailing characters up to space, including unused zero bytes.
			imageinfo = new String(headpho);
			requestParams = new JSONObject();
			try {
				requestParams.put("idCardName", IDinfo[0].trim());
				requestParams.put("idCardSex", IDinfo[1].trim());					
				requestParams.put("idCardNation", IDinfo[2].trim());
				requestParams.put("idCardBirth", IDinfo[3].trim());
				requestParams.put("idCardAddress", IDinfo[4].trim());
				requestParams.put("idCardIDNum", IDinfo[5].trim());
				requestParams.put("idCardOrganization", IDinfo[6].trim());
				requestParams.put("idCardValidity", IDinfo[7].trim());

				requestParams.put("idCardImgBase64Str", imageinfo.trim());
				Log.e("requestParams", requestParams.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// On a JSONException, the partly filled object is still returned.
			return requestParams.toString();
		}

		else{
			Log.i("cmcc","img len ="+"失败");
		}
		// Any nonzero native result gives null.
		return null;
	}

	@Override
	public boolean initIDCardDevice(ConnectType ConnectType) {
		boolean c = false;
		int initialIDCard;
		initialIDCard = IDCard.initialIDCard();
		
		if (initialIDCard==0) {
			c = true;
		}
		return c;
	}

	@Override
	public boolean isConnectIDCardDevice() {
		boolean c = false;
		// Reports the cached flag rather than asking the device.
		if (closedFlag==0) {
			c = true;
		}
		return c;
	}

}
