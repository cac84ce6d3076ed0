package cn.oblarex.portol.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.oblarex.portol.util.OKHttp3Tool;
import cn.oblarex.portol.util.RequestUrl;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 手工打卡服务
 * 启动定位并将位置上传至考勤服务器，服务结束时发送结果广播
 */
public class ManualSignService extends IntentService {
	
	private boolean running = false;
    private AMapLocationClient locationClient = null;
    private String rspCode = "";		//返回码  0-成功  -1-失败
    private String rspMsg = "";
    private SharedPreferences.Editor prefsEditor;

    private String backFunction;    //返回广播识别type
	private String workParam;	//上班打卡参数(json)
    private String signSequence; //打卡流水号
    private String cardType;  //打卡类型

    public ManualSignService(){
        super("");
    }

    public void onCreate() {
    	super.onCreate();
    	SharedPreferences prefs = getSharedPreferences("uploacinfo", Context.MODE_PRIVATE);
    	prefsEditor =prefs.edit(); 
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	Log.e("====service===", "\u624b\u52a8\u6253\u5361\u670d\u52a1\u7ed3\u675f");
    }
    
    
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("--- onHandleIntent --", "start");
        // 最多等待90秒，直到位置上传结束
        try {
            for (int i = 0; i < 90; i++) {
				Log.e("--- \u4e0a\u62a5\u4e2d --", "" + i + "\u6b21");
				if(running){
	            	Thread.sleep(1 * 1000);
				}else{
					Log.e("--- onHandleIntent --", "break");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
            rspCode = "-1";
            rspMsg = "\u4e0a\u4f20\u4f4d\u7f6e\u4fe1\u606f\u5931\u8d25\uff01";
		}
        broadcastResult();  //广播结果，再按打卡类型启动或关闭定时上传服务
        if("0".equals(cardType)){
        	startUploadService();
        }else if("2".equals(cardType)){
        	stopUploadService();
        }
        
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent.hasExtra("signSequnce"))
			signSequence = intent.getStringExtra("signSequnce");
		
		if(intent.hasExtra("backFunction"))
			backFunction = intent.getStringExtra("backFunction");
		
		if(intent.hasExtra("cardType"))
			cardType = intent.getStringExtra("cardType");
		
		if("0".equals(cardType))
			workParam = intent.getStringExtra("workParam");
		
		// set before the fix is asked for: a fix may come before onHandleIntent starts waiting
		running = true;
		rspCode = "";
		rspMsg = "";
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	

	private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationClient.a(locationListener);
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.a(true);
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(mLocationOption);
        // 启动定位
        locationClient.a();
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                if (amapLocation.c() == 0) {
                    String latitude = "" + amapLocation.getLatitude();
                    String longitude = "" + amapLocation.getLongitude();
                    Log.e("***\u5f53\u524d\u4f4d\u7f6e--------", latitude+"-"+longitude);
                    //上报位置
                    uploadPosition(longitude, latitude);
                } else {
                    Log.e("\u5b9a\u4f4d\u62a5\u9519", amapLocation.d());
                } 
            }
        }
    };

    private void uploadPosition(String longitude, String latitude){
    	if(!"0".equals(cardType) && ("0".equals(cardType)||signSequence==null)){  //非上班打卡且没有打卡流水则不上传坐标
            rspCode = "-1";
            rspMsg = "\u672a\u83b7\u53d6\u5230\u6253\u5361\u6d41\u6c34\uff01";
            running = false;
            return;
    	}
    	
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", cardType);
		params.put("x", ""+longitude);
		params.put("y", ""+latitude);
		if("0".equals(cardType)){
			try {
				JSONObject jsonObject = new JSONObject(workParam);
				params.put("region", jsonObject.getString("region"));
				params.put("staffid", jsonObject.getString("staffid"));
				params.put("phone", jsonObject.getString("phone"));
				params.put("name", jsonObject.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			params.put("seq", signSequence);
		}
		params.put("clientType", "android");
		//上传服务坐标
		OKHttp3Tool okHttp3Tool = new OKHttp3Tool(RequestUrl.CHECK_SERVER + "/servlet/digitalMapServlet", params);
		okHttp3Tool.setOkHttpCallBack(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
				Log.e("**\u6253\u5361\u4f4d\u7f6e\u4fe1\u606f\u4e0a\u4f20\u5931\u8d25:", ""+e);
                rspCode = "-1";
                rspMsg = "\u4e0a\u4f20\u4f4d\u7f6e\u4fe1\u606f\u5931\u8d25\uff01";
                running = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMessage = response.body().string();
                Log.e("**\u6253\u5361\u4f4d\u7f6e\u4fe1\u606f\u4e0a\u4f20\u8fd4\u56de\u7ed3\u679c\uff1a", responseMessage);
                try {
                    JSONObject responseJson = new JSONObject(responseMessage);
                    if("0".equals(responseJson.getString("retCode"))){
                        rspCode = "0";
                        if("0".equals(cardType)){	//上班打卡
	                        signSequence = responseJson.optString("seq");
	                        prefsEditor.putString("signSequnce", signSequence);
		            		prefsEditor.putString("xyMillis", ""+Calendar.getInstance().getTimeInMillis());  //保存坐标上报成功的时间
		            		prefsEditor.putLong("uploadPot", Calendar.getInstance().getTimeInMillis());  //保存坐标上报成功的时间
		            		prefsEditor.commit();
		            		rspMsg = "\u4e0a\u73ed\u6253\u5361\u6210\u529f\uff01";
                        }else if("2".equals(cardType)){		//下班打卡
                        	prefsEditor.remove("signSequnce");
	                        prefsEditor.remove("xyMillis");
	            			prefsEditor.remove("uploadPot");
	                        prefsEditor.commit();
	                        rspMsg = "\u4e0b\u73ed\u6253\u5361\u6210\u529f\uff01";
                        }else{	//其他打卡
                        	rspMsg = "\u6253\u5361\u6210\u529f\uff01";
                        }
                    }else{
                        rspCode = "-1";
                        rspMsg = responseJson.optString("retMsg");
						Log.e("**\u6253\u5361\u4f4d\u7f6e\u4fe1\u606f\u4e0a\u4f20\u9519\u8bef\u4fe1\u606f\uff1a", responseJson.optString("retMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rspCode = "-1";
                    rspMsg = "\u4e0a\u4f20\u4f4d\u7f6e\u8bf7\u6c42\u7ed3\u679c\u5904\u7406\u5f02\u5e38\uff01";
                }
                running = false;
            }
        });
    }
    
    /**
     * 请求结果广播
     */
    private void broadcastResult() {
        Intent intent = new Intent("com.newland.signcardrecive");
        intent.putExtra("rspCode", rspCode);    
        intent.putExtra("rspMsg", rspMsg);
        intent.putExtra("function", backFunction);
        sendBroadcast(intent);
    }

    private void startUploadService() {
        Intent startServiceIntent = new Intent(ManualSignService.this, LocationUploadService.class);
        startService(startServiceIntent);
        Log.e("****manuService**", "\u542f\u52a8\u5b9a\u65f6\u81ea\u52a8\u4e0a\u4f20\u670d\u52a1");
    }
    
    private void stopUploadService() {
    	Intent startServiceIntent = new Intent(ManualSignService.this, LocationUploadService.class);
    	stopService(startServiceIntent);
    	Log.e("****manuService**", "\u5173\u95ed\u5b9a\u65f6\u81ea\u52a8\u4e0a\u4f20\u670d\u52a1");
    }
}
