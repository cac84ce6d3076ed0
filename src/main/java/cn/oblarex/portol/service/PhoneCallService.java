package cn.oblarex.portol.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 拨打电话的录音服务
 */
public class PhoneCallService extends Service {
    
	private TelephonyManager telephonyManager;
	private PhoneStateMonitor phoneListener;
    private MediaRecorder recorder;
	private String callNumber;
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	private String fileName = "";
	private String filePath = "";
	private boolean isRecord = false;
	private String callbackName;
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //创建一个监听对象，监听电话状态改变事件
        phoneListener = new PhoneStateMonitor();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iportal/audio/";
        try{
        	File file = new File(filePath);
        	if (!file.exists()) {
				file.mkdirs();
			}
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		phoneListener = null;
		telephonyManager = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null&&intent.getExtras()!=null){
			callNumber = intent.getExtras().getString("callTelNum");
			callbackName = intent.getExtras().getString("methodsName");
		}
		callState = TelephonyManager.CALL_STATE_IDLE;  
		Log.i("-------------", "PhoneCallService onStartCommand "+callNumber);
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendRecordResult(){
		Log.e("----\u5f55\u97f3\u5b8c\u6210,\u6587\u4ef6\u5730\u5740\uff1a", filePath+fileName);
		Intent intent = new Intent();
		intent.setAction("audio_broadcast_action");
		if(fileName!=null&&callbackName!=null){
			intent.putExtra("retCode", 0);
			intent.putExtra("audioFilePath", filePath+fileName);
		}else{
			intent.putExtra("retCode", -1);
		}
		intent.putExtra("callBackName", callbackName);
		sendBroadcast(intent);
	}
	
	class PhoneStateMonitor extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.e("----\u7535\u8bdd\u72b6\u6001\u6709\u53d8\u5316----", "\u53f7\u7801"+incomingNumber);
			boolean flag = false;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:		//响铃
				Log.e("*******", "\u6765\u7535\u54cd\u94c3"+incomingNumber);
				callState = TelephonyManager.CALL_STATE_RINGING;
				break;
			case TelephonyManager.CALL_STATE_IDLE:			//挂机 || 未接
				Log.d("*******", "\u7a7a\u95f2" );
				if(recorder != null&&isRecord){ 
					recorder.stop();
					recorder.release(); 
					recorder = null;
					Log.e("*******\u7535\u8bdd", "\u901a\u8bdd\u7ed3\u675f\uff0c\u505c\u6b62\u5f55\u97f3");
					telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
					flag = true;
					sendRecordResult();
				}
				callState = TelephonyManager.CALL_STATE_IDLE;
				isRecord = false;
				if(flag){
					stopSelf();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:		//摘机（拨打 || 接听）
				Log.i("*******", "\u6458\u673a"+incomingNumber);
				// an outgoing call goes off-hook with no number given: it is the call placed to callNumber
				if(!isRecord && callState == TelephonyManager.CALL_STATE_IDLE && callNumber!=null
								&& (TextUtils.isEmpty(incomingNumber) || incomingNumber.equals(callNumber))){
					Log.i("@@@@@@@", "\u5f55\u97f3\u5f00\u59cb");
					startRecording(callNumber);
					if(recorder!=null){
						recorder.start();
						isRecord = true;
					}
				}
				break;


			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	  }
	  /*
	   * 设置录音参数
	   */
    private void startRecording(String reNo) {
    	
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);// 默认音源
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出文件的格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
			recorder.setAudioChannels(2);
			recorder.setAudioSamplingRate(44100);
			recorder.setOutputFile(filePath+buildFileName(reNo));		//设置录制好的文件存放的地点
			try {
				recorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
    }

    private String buildFileName(String reNo){
    	Date date = new Date(System.currentTimeMillis());
    	fileName = reNo+"_" + format.format(date)+".mp3";
		return fileName;
    }
    
}
