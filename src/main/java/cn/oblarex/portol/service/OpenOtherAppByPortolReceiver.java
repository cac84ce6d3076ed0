package cn.oblarex.portol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.oblarex.portol.download.DownloadTask;
import cn.oblarex.portol.download.FloatViews;
import cn.oblarex.portol.model.ActionRecord;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.util.SyncSerUtil;

import com.nl.base.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过门户打开其他应用或交易
 */
public class OpenOtherAppByPortolReceiver extends BroadcastReceiver {
	private static String openAppAction = "cn.oblarex.portol.OpenOtherAppByPortol";
	private Context context;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if(intent.getAction().equals(openAppAction)){
			if(SyncSerUtil.isPortolLogingSuccessed){
				String functionId = intent.getStringExtra("functionId");
				HashMap<String, String> paramMap = new HashMap<>();
				HashMap<String, String> tempMap = (HashMap<String, String>)intent.getExtras().getSerializable("paramMap");
				if(tempMap!=null){
					paramMap.putAll(tempMap);
				}
				if(TextUtils.equals("0", functionId)){	//打开应用
					if(paramMap.size()>0){
						String appId = paramMap.get("appId");
						String packageName="", appType="", title="";
						for(ActionRecord rec : AppState.apps){
							if(TextUtils.equals(rec.getClientId(), appId)){
								packageName = rec.getPackageName();
								appType = rec.getAppType();
								title = rec.getAppName();
								break;
							}
						}
						PortolUtils.launchApp(context, packageName==null?"":packageName, appId, "0", appType, title, paramMap);
					}
				}else{		 //打开交易
					openTransaction(context, functionId, paramMap);
				}
			}else{
				Toast.makeText(context, "\u8bf7\u5148\u542f\u52a8iportol\u5ba2\u6237\u7aef\uff01", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//打开交易参数解析
	private HashMap<String, String> parseParams(String funcParams){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		try {
			if(!TextUtils.isEmpty(funcParams)){
				String[] params = funcParams.split("&");
				for(String param:params){
					String[] param1 = param.split("=");
					if(param1.length>=2){
						paramsMap.put(param1[0], param1[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramsMap;
	}
	
	/**
	 * 打开交易
	 * @param functionId 功能id
	 * @param transactMap 自定义扩展参数
	 */
	private void openTransaction(Context context, String functionId, HashMap<String, String> transactMap) {
		String appName="", appId="", functionName="", functionType="";
		TransactBusiness bean = new TransactBusiness();
		for(TransactBusiness trade : AppState.menuItems){
			if(!TextUtils.isEmpty(functionId) && functionId.equals(trade.getFuncId())){
				appName = trade.getFuncInfo();
				appId = trade.getClientId();
				functionType = trade.getLinkType();
				functionName = trade.getFuncName();
				bean = trade;
				break;
			}
		}
		
		//生成sessionID并添加session
		String sessionId = PortolUtils.generateSessionId();
		requestSessionAndOpen(context, sessionId, null, bean, false, transactMap);
	}
	
	//添加门户session，成功后交给handler打开应用或交易
	private void requestSessionAndOpen(final Context context, final String sessionId, 
			final ActionRecord appBean, final TransactBusiness transact, final boolean isApp, final HashMap<String, String> transactMap) {
		final String url = RequestUrl.CHECK_SERVER + RequestUrl.ADDSESSIONID;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppState.sessionId);
		params.put("tokenId", sessionId);
		params.put("region_id", AppState.regionId);
		if(isApp){	//打开应用
			if(appBean!=null)
				params.put("app_id", appBean.getAppId());  
			params.put("func_id", "0");         
			params.put("app_type", appBean.getAppType());
		}else{		 //打开交易
			if(transact!=null){
				params.put("app_id", transact.getAppId());
				params.put("func_id", transact.getFuncId());
				params.put("app_type", transact.getLinkType());
			}
		}
		
		new Thread(){
			public void run() {
				String response = HttpUtil.postRequest(url, params, true); 
				try {
					JSONObject jsonRes = new JSONObject(response);
					if(jsonRes.length()>0 && "0".equals(jsonRes.getString("retCode"))){		//添加门户session成功
						if(isApp){
							Message message = new Message();
							message.what = 0;
							Bundle arg = new Bundle();
							arg.putSerializable("app", appBean);
							message.setData(arg);
							handler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 1;
							Bundle arg = new Bundle();
							arg.putSerializable("transactBean", transact);
							arg.putSerializable("transactMap", transactMap);
							message.setData(arg);
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:		// 打开应用
				ActionRecord appBean = (ActionRecord) msg.getData().get("app");
				if(!TextUtils.isEmpty(appBean.getClientId())){
					PortolUtils.launchApp(context, appBean.getPackageName(), appBean.getClientId(), "0", appBean.getAppType(), appBean.getAppName(), new HashMap<String, String>());
					FloatViews.hideFloatPanel(context);
				}else{ 					
					DownloadTask.launchApp(context, appBean.getPackageName());
				}
				break;
				
			case 1:		// 打开交易
				TransactBusiness transactBean = (TransactBusiness) msg.getData().get("transactBean");
				HashMap<String, String> paramMap = (HashMap<String, String>)msg.getData().get("transactMap");
				if(paramMap!=null&&paramMap.size()>0){
					PortolUtils.launchApp(context, transactBean.getFuncInfo(), transactBean.getClientId(), transactBean.getFuncId(), transactBean.getLinkType(), transactBean.getFuncName(), paramMap);
					
				}else{
					PortolUtils.launchApp(context, transactBean.getFuncInfo(), transactBean.getClientId(), transactBean.getFuncId(), transactBean.getLinkType(), transactBean.getFuncName(), 
							parseParams(transactBean.getParams()));
					
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	


}
