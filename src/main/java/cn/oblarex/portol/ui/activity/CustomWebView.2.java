package cn.oblarex.portol.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import cn.oblarex.portol.PortolBaseActivity;
import cn.oblarex.portol.ui.fragment.DetailItemAdapter;
import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.interfaces.IDCardUnifiedInterface;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.LoadImage;
import cn.oblarex.portol.widget.LoadingDialog;
import cn.oblarex.portol.widget.MessageDialog;

import com.a.a.f;
import com.example.utils.PictureStorage;
import com.yanzhenjie.permission.c_2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;
import yishu.nfc.YSnfcCardReader.NFCardReader;

public class CustomWebView extends PortolBaseActivity implements View.OnClickListener{
	public SearchView searchView;
	public WebView webView;
	private Button backButton;
	private TextView navTitle;
	public LoadingDialog loadingDialog;
	public RelativeLayout rootLayout;
	private ImageView firstImageView, secondImageView;
	//nav details
	private String reserved7;//第二个图标地址
	public String callbackName;
	public String errorCallback;
	public String nfcCallback2;
	public String filePathDomId;
	public String jsonData;
	Intent intent;
	public String fileType;
	public boolean fileNeedsBase64;
	private String pageTitle2;
	private String pageUrl;//页面地址
	private String extraParams;//url拼接参数
	public String deviceCallback;
	public String pageData;
	public String pageAction;
	public String pageCallback;
	private String applicationType;//设备类型
	private String firstImageEnabled;
	private String firstImageUrl;
	private String hasSecondRightBtn;
	private String applicationType2;
	public String navMode;
	private String cardType;
	private String landscapeEnabled;//横竖屏
	// 二代证设备类
	private IDCardUnifiedInterface idCardDevice;
	private String deviceName;
	private DetailItemAdapter deviceAdapter;
	// NFC
	private NFCardReader cardReader;
	private String idCardCallback;
	public boolean debugEnabled = false;
    // 蓝牙
    private BluetoothAdapter bluetoothAdapter = null;
    private String bluetoothAddress;
	// 用于显示的蓝牙设备列表
	private ArrayList<String> discoveredDevices = new ArrayList<>();
	// 用于存储已经配对过的蓝牙设备
	private ArrayList<String> bondedDevices = new ArrayList<>();
	private boolean bluetoothReceiverRegistered;
    
    //解析nav参数
    private void applyPageConfig()
	{
	    if(navMode.equals("1"))
	    {
			rootLayout.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			navTitle.setText(pageTitle2!=null?pageTitle2:"");
			backButton.setOnClickListener(this);
			if(null!=firstImageEnabled&&firstImageEnabled.equals("1")) {
				firstImageView.setVisibility(View.VISIBLE);
				firstImageView.setOnClickListener(this);
				if(null!=firstImageUrl&&!firstImageUrl.equals(""))
					LoadImage.loadImage(firstImageUrl,firstImageView);
			}
			if(null!=hasSecondRightBtn&&hasSecondRightBtn.equals("1")) {
				secondImageView.setVisibility(View.VISIBLE);
				secondImageView.setOnClickListener(this);
				if(null!=reserved7&&!reserved7.equals(""))
					LoadImage.loadImage(reserved7,secondImageView);
			}
		}
		else { rootLayout.setVisibility(View.GONE); }
		if(landscapeEnabled!=null&&landscapeEnabled.equals("1"))
		{
			//landscape
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			//portrait
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if(pageUrl!=null&&!pageUrl.equals(""))
		{
			Log.e("解码前：",pageUrl);
			//FSOP的数据不需要转译
			if(applicationType2!=null&&applicationType2.equals("FSOP"))
			{

			}else{
				//需要decode
				try {
					pageUrl = URLDecoder.decode(pageUrl,"UTF-8");
                    pageUrl=encodePlusSign(pageUrl);
					Log.e("解码后：",pageUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(extraParams!=null&&!extraParams.equals(""))
			{
			    //页面携带参数拼接
				try {
					JSONObject object=new JSONObject(extraParams);
					Iterator<String> keyIter  = object.keys();
					int i=0;
					while(keyIter.hasNext())
					{
						String key = (String) keyIter.next();
						//防止url上参数有?就不加？改加&
						if(i==0)
						{
							if(pageUrl.contains("?")) {
								pageUrl = pageUrl + "&" + key + "=" + object.getString(key);
							}else {
								pageUrl=pageUrl+"?"+key+"="+object.getString(key);
							}
						}else{ pageUrl=pageUrl+"&"+key+"="+object.getString(key); }
						i++;
					}
					webView.post(new Runnable() {
						@Override
						public void run() { webView.loadUrl(pageUrl); }
					});
				} catch (JSONException e) { e.printStackTrace(); }
			}else{
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(pageUrl);
					}
				});
			}
		} else if(cardType != null && !cardType.equals("")){
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(cardType);
				}
			});
		}
    }
    //初始化蓝牙设备
	private void initBluetoothAdapter() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			// 设备不支持蓝牙功能
			Toast.makeText(this, "没有蓝牙设备", Toast.LENGTH_LONG).show();
		} else {
			// 设备支持蓝牙功能,但是需要判断是否开启蓝牙
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable(); //蓝牙未开启时默认打开蓝牙
			}
			deviceAdapter = new DetailItemAdapter(this, discoveredDevices);
		}
	}
	private void registerBluetoothReceivers() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.e("是否开启蓝牙权限",com.yanzhenjie.permission.a_2.a(this, c_2.d)+"");
			com.yanzhenjie.permission.a_2.a(this).a(c_2.d).a();
		}
		bluetoothReceiverRegistered = true;
		// 设备发现注册广播接收器
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(bluetoothReceiver, filter);
		// 扫描完毕注册广播接收器
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(bluetoothReceiver, filter);
	}
	private void startBluetoothDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		// 如果当前已经在搜寻蓝牙设备了，则本次取消
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		discoveredDevices.clear();
		bondedDevices.clear();

		// 获取已经配对过的蓝牙设备
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			Log.e("已经配对过的设备","已配对:"+device.getName()+"/"+device.getAddress());
			String deviceInfo = "已配对： " + device.getName() + "\n" + device.getAddress();
			if (!discoveredDevices.contains(deviceInfo))
				discoveredDevices.add(0, deviceInfo);
		}
		deviceAdapter.notifyDataSetChanged();
		bluetoothAdapter.startDiscovery();
		Log.e("当前广播",bluetoothReceiver.toString());
	}

	private void readIdCardOverBluetooth()
	{
		f converter = new f();
		Map<String,String> result = new HashMap<String,String>();
		try {
			// 初始化二代证接口
			boolean initRst = idCardDevice.initIDCardDevice(IDCardUnifiedInterface.ConnectType.BLUE_TOOTH);
			if (initRst) {
				// 连接二代证设备
				boolean connectRst = idCardDevice.connectIDCardDevice(bluetoothAddress);
				if (connectRst) {
					// 寻卡并读取二代证信息
					String idCardInfoStr = idCardDevice.getIDCardInfo();
					if (idCardInfoStr != null && !idCardInfoStr.equals("")) {
						IDCardInfo idCardInfo = converter.a(idCardInfoStr, IDCardInfo.class);
						Constants.idCardInfo = idCardInfo;
						result.put("retCode", "0");
						result.put("retMsg", "读取成功");
						result.put("status", "2");
						result.put("deviceType", applicationType);
                        result.put("deviceName", deviceName);
						result.put("readName", fullWidthToHalfWidth(idCardInfo.getIdCardName().trim()));
						result.put("readIdNo", fullWidthToHalfWidth(idCardInfo.getIdCardIDNum()));
						result.put("readAddress", fullWidthToHalfWidth(idCardInfo.getIdCardAddress().trim()));
                        result.put("phone_type", Build.MODEL);
						result.put("imageA", idCardInfo.getIdCardImgBase64Str());
						String resportStanderdTime[] = splitByDash(idCardInfo.getIdCardValidity());
						result.put("certeffdate", resportStanderdTime[0].trim());
						result.put("certexpdate", resportStanderdTime[1].trim());
						result.put("idCardSex",idCardInfo.getIdCardSex().trim());
						result.put("idCardNation", CommonMethod.formatNation(idCardInfo.getIdCardNation()));
						result.put("idCardBirth_Year",idCardInfo.getIdCardBirth().substring(0,4));
						result.put("idCardBirth_Month",CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(4,6)));
						result.put("idCardBirth_Day",CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(6,8)));
						result.put("idCardOrganization", fullWidthToHalfWidth(idCardInfo.getIdCardOrganization().trim()));
						result.put("idCardValidity", CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
						if("1".equals(idCardInfo.getIdCardTypeStr())){
							if(idCardInfo.getIdCardIDNum() != null && idCardInfo.getIdCardIDNum().startsWith("830000")){
								result.put("idCardType", "IdCardTW");
							}else {
								result.put("idCardType", "IdCardGA");
							}
							result.put("passNumber", idCardInfo.getIdCardPassNumber());
							result.put("issuesNums", idCardInfo.getIdCardNumberOfIssues());
						}else if("2".equals(idCardInfo.getIdCardTypeStr())){
							result.put("idCardType", "IdCardForeigners");
						}else {
							result.put("idCardType", "IdCard");
						}
					}else{
						result.put("retCode", "1");
						result.put("retMsg", "请重新放置身份证");
						result.put("status", "1");
						result.put("deviceType", applicationType);
                        result.put("deviceName", deviceName);
					}
					Log.e(deviceName+"读取返回数据",converter.a(result));
					// 断开连接
					idCardDevice.disConnectIDCardDevice();
					final String javascript = "javascript:" + idCardCallback + "('" + converter.a(result) + "')";
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(javascript);
						}
					});

				} else {
					idCardDevice.disConnectIDCardDevice();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAlert("蓝牙设备连接失败！");
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlert("蓝牙设备初始化失败！");
					}
				});
			}
			// 隐藏加载弹窗
			loadingDialog.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("读卡失败,请重新读取！");
				}
			});
			Log.e("二代证读卡异常",e.toString());
			try {
				// 读卡失败， 断开连接
				idCardDevice.disConnectIDCardDevice();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 隐藏加载弹窗
			loadingDialog.hideLoading();
		}
	}
	/**
     * 删除录制活体检测后生成的视频文件
     */
    private void deleteFaceVideo() {
        String videoFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/FaceVideo.mp4";
        File videoFile = new File(videoFilePath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }
	private void callbackFaceAction(){
		String fp=Base64.encodeToString(PictureStorage.load("faceAction.jpg"),Base64.DEFAULT);

		Map<String,String> result = new HashMap<>();
		result.put("imageB", fp);
		result.put("retCode", "0");
		f converter = new f();
		final String json =converter.a(result);
		Log.e("活体检测回调",json);
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + errorCallback + "('" + json + "')");
			}
		}, 100);
	}
	/**
	 * 写入二代证头像
	 */
	private void writeIdCardLog(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String idCardExlog = format.format(new Date());
		String head = "";
		if(null == Constants.idCardInfo){
			head = idCardExlog+"：新流程-身份证信息缓存对象为空";
		}else if(TextUtils.isEmpty(Constants.idCardInfo.getIdCardImgBase64Str())){
			head = idCardExlog+"：新流程-身份证头像base64字符为空";
		}else{
			head = idCardExlog+"：新流程-头像数据："+Constants.idCardInfo.getIdCardImgBase64Str();
		}
		FileUtils.writeFileAppend(Environment.getExternalStorageDirectory().getPath()+"/nlTmpData/","head.txt",head);
	}
	/**
	 * 根据手机分辨率从dp转成px
	 * @param dp
	 * @return
	 */
	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
     * 根据uri获取图片绝对路径
     *
     * @param context
     * @param imageUri
     */
    public static String getFilePathFromUri(Context context, Uri imageUri) {
        if (imageUri == null)
            return null;
        String filePath = null;
        String uriScheme = imageUri.getScheme();
        if (uriScheme == null)
            filePath = imageUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            filePath = imageUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            Cursor cursor = context.getContentResolver().query(imageUri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				return android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);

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
		}
		return null;
	}
	//获取异常堆栈字符串
	private String getStackTraceString(Exception e) {
		StringWriter errors = new StringWriter();
		PrintWriter pw = new PrintWriter(errors);
		e.printStackTrace(pw);
		String result = errors.toString();
		try {
			errors.close();
			pw.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
	//nfc处理结果
	private void handleNfcCardResult(int status, String msg, IdentityCard idCard) {
		MessageDialog dialog = null;
		if (status == 90) {
			String name = idCard.name;
			String address = idCard.address;
			String idCardNo = idCard.cardNo;
			byte[] portrait = cardReader.GetImage();
			String base64Portrait = Base64.encodeToString(portrait, Base64.DEFAULT);
			f converter = new f();
			Map<String,String> result = new HashMap<String,String>();
			result.put("retCode", "0");
			result.put("deviceType", "5");
			result.put("deviceName", "NFC");
			result.put("phone_type", Build.MODEL);
			result.put("retMsg", "读取成功");
			result.put("status", "2");
			result.put("readName", name.replace(" ", ""));
			result.put("readIdNo", idCardNo.replace(" ", ""));
			result.put("readAddress", address.replace(" ", ""));
			result.put("imageA", base64Portrait);
			result.put("certeffdate",idCard.period.substring(0,8));
			result.put("certexpdate",idCard.period.substring(9));
			result.put("idCardSex",idCard.sex.trim());
			result.put("idCardNation", CommonMethod.formatNation(idCard.ethnicity));
			result.put("idCardBirth_Year",idCard.birth.substring(0,4));
			result.put("idCardBirth_Month",CommonMethod.trimZeroOfAhead(idCard.birth.substring(4,6)));
			result.put("idCardBirth_Day",CommonMethod.trimZeroOfAhead(idCard.birth.substring(6,8)));
			result.put("idCardOrganization", fullWidthToHalfWidth(idCard.authority));
			result.put("idCardValidity", CommonMethod.formatValidityDate(idCard.period));
			Bitmap bitmap = decodeBase64Bitmap(base64Portrait);
			if(bitmap == null){
				result.put("retCode", "2");
				result.put("retMsg", "身份证头像数据读取空白，请更换蓝牙设备或手机重新读取");
				result.put("status", "2");
			}

			final String json = converter.a(result);
			Log.e("NFC读取信息",json);
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + nfcCallback2 + "('" + json + "')");
				}
			});
			//存储身份证数据
			IDCardInfo idCardInfo = new IDCardInfo();
			idCardInfo.setIdCardName(idCard.name);
			idCardInfo.setIdCardSex(idCard.sex);
			idCardInfo.setIdCardNation(idCard.ethnicity);
			idCardInfo.setIdCardBirth(idCard.birth);
			idCardInfo.setIdCardAddress(idCard.address);
			idCardInfo.setIdCardIDNum(idCard.cardNo);
			idCardInfo.setIdCardImgBase64Str(base64Portrait);
			idCardInfo.setIdCardOrganization(idCard.authority);
			idCardInfo.setIdCardValidity(idCard.period);
			Constants.idCardInfo=idCardInfo;
		} else {
			dialog = MessageDialog.newInstance(this, "提示", msg, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		loadingDialog.hideLoading();
		if (dialog != null) {
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
		}
	}

}
