package com.tordavan.cmcc.nativepackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EpsIdCardReader implements IDCardUnifiedInterface {

	int connectState = 1;

	@Override
	public boolean connectIDCardDevice(String port) {
		// Type 2 selects the serial-port mode; the port argument is passed as the device path and
		// the extra parameter is empty.
		if (IDCard.openIDCard(2, port, "") == 0) {
			connectState = 0;
			return true;
		}

		return false;
	}

	@Override
	public boolean disConnectIDCardDevice() {
		if (IDCard.closeIDCard() == 0) {
			connectState = 1;
			return true;
		}

		return false;
	}

	@Override
	public boolean initIDCardDevice(ConnectType type) {
		if (IDCard.initialIDCard() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConnectIDCardDevice() {
		// connectState is set to 0 on a successful open and back to 1 on a successful close.
		if (connectState == 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getIDCardInfo() {
		// The native reader fills these caller-allocated buffers, so they must be at least as
		// large as the library writes.
		byte imgByte[] = new byte[51816];
		String stringInfo[] = new String[12];
		int re = IDCard.getIdCardInfo(stringInfo, imgByte);

		// Any nonzero result returns an empty string rather than null or partial JSON.
		if (re == 0) {
			for (int i = 0; i < stringInfo.length; i++) {
				Log.i("idinfo", stringInfo[i] + "i = " + i);
			}

		} else {
			Log.i("cmcc", "img len =" + "失败");
			return "";
		}
		JSONObject json = new JSONObject();
		try {

			json.put("idCardName", stringInfo[0].trim()); // 姓名
			json.put("idCardSex", stringInfo[1].trim()); // 性别
			json.put("idCardNation", stringInfo[2].trim()); // 民族
			json.put("idCardBirth", stringInfo[3].trim());// 出生
			json.put("idCardAddress", stringInfo[4].trim()); // 地址
			json.put("idCardIDNum", stringInfo[5].trim()); // 身份证号
			json.put("idCardOrganization", stringInfo[6].trim()); // 合法归属组织

			json.put("idCardValidity", stringInfo[7].trim()); // 证件有效期
			json.put("idCardPassNumber", stringInfo[8].trim()); // 护照号码(港澳台)

			json.put("idCardNumberOfIssues", stringInfo[9].trim()); // 签发次数(港澳台)
			// Index 11 is read for the card type but index 10 is never used; an unmatched value
			// leaves idCardTypeStr absent.
			if (stringInfo[11].trim().equals("H")) { // 卡证件类型
				json.put("idCardTypeStr", "0");
			}
			if (stringInfo[11].trim().equals("I")) { // 卡证件类型
				json.put("idCardTypeStr", "2");
			}
			if (stringInfo[11].trim().equals("J")) { // 卡证件类型
				json.put("idCardTypeStr", "1");
			}

			// The photo comes from a file on external storage rather than imgByte, so it must
			// exist from the last read.
			String cardimgBase64 = readPhotoBase64();
			json.put("idCardImgBase64Str", cardimgBase64); // 图片

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String readPhotoBase64() {

		try {
			FileInputStream in = new FileInputStream("/sdcard/eps_photo.bmp");
			ByteArrayOutputStream outpuStream = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);

			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outpuStream);
				outpuStream.flush();
				outpuStream.close();
				byte[] data = outpuStream.toByteArray();
				return Base64.encodeToString(data, Base64.DEFAULT);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when the file is missing or undecodable, so idCardImgBase64Str is then
		// omitted from the JSON.
		return null;
	}

}
