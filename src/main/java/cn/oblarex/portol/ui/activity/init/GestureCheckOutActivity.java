/*
 * Checks the user's drawn gesture against the saved one before letting them continue. On creation
 * it decrypts the "gesture" preference and reads the last guide version. Each drawn pattern
 * becomes a digit string, is prefixed with the login account and is compared with the saved value.
 * A match either finishes, reopens gesture creation, or runs a guide-page check that opens the
 * welcome guide or the main screen. The fourth miss, or a tap on either text button, wipes the
 * saved gesture and goes to login.
 */
package cn.oblarex.portol.ui.activity.init;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.LockPatternView;

import com.google.gson.Gson;
import com.nl.base.app.BaseActivity;
import com.nl.base.utils.sec.AESUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestureCheckOutActivity extends BaseActivity{

	private LockPatternView lockView;
	private TextView leftTextView;
	private TextView rightTextView;
	private TextView tipTextView;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private String gesturePassword;
	private Animation shakeAnimation;
	
	/**
	 * Counts wrong patterns for this activity instance only; a correct pattern never resets it.
	 */
	private int failedAttempts = 0;
	/**
	 * With 4, the messages show 3, 2 and then 1 tries left, and the fourth miss logs out.
	 */
	private final int maxAttempts = 4;
	/**
	 * The "from" extra. "overtime" and "change" alter what a match and the Back key do; null or
	 * any other value takes the default path.
	 */
	private String fromSource;
	
	private String guideVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gesturecheckout);
		fromSource = getIntent().getStringExtra("from");
		initViews();
		bindClickListeners();
	}
	
	/**
	 * Maps a grid cell to keypad digit row*3+col+1, so (0,0) gives "1" and (2,2) gives "9"; a row
	 * or column outside 0..2 gives "0". It must stay identical to the method in
	 * GestureCreatActivity, which builds the stored string.
	 */
	private String cellToDigit(int row, int col) {
		String s = "0";
		if (row == 0) {
			if (col == 0) {
				s = "1";
			} else if (col == 1) {
				s = "2";
			} else if (col == 2) {
				s = "3";
			}
		} else if (row == 1) {
			if (col == 0) {
				s = "4";
			} else if (col == 1) {
				s = "5";
			} else if (col == 2) {
				s = "6";
			}
		} else if (row == 2) {
			if (col == 0) {
				s = "7";
			} else if (col == 1) {
				s = "8";
			} else if (col == 2) {
				s = "9";
			}
		}
		return s;
	}
	
	private void initViews() {
		preferences = this.getSharedPreferences("iportal", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		String str = preferences.getString("gesture", null);
		
		// The AES key and second parameter are set here, before the decrypt below and before the
		// decrypt/encrypt calls in clearUserInfo.
		AESUtils.setAESParmas(getResources().getString(R.string.iportal_aes_key), getResources().getString(R.string.iportal_aes_xl),
				"utf-8");
		String str2 = AESUtils.decrypt(str);
		gesturePassword = str2;
		guideVersion = preferences.getString("guideVersion", null);
		
		leftTextView = (TextView) findViewById(R.id.leftText);
		rightTextView = (TextView) findViewById(R.id.rightText);
		
		tipTextView = (TextView) findViewById(R.id.tipText);
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockView.setOnPatternListener(patternListener);
		lockView.setTactileFeedbackEnabled(true);
	}
	
	/**
	 * commit writes synchronously, so the next guide check compares against this version.
	 */
	private void saveGuideVersion(String version) {
		prefsEditor.putString("guideVersion", version);
		prefsEditor.commit();
	}
	
	/**
	 * Recovers the user name from the user-info file, which is encrypted as a whole with the name
	 * field encrypted again inside. It then deletes the file. When isClear is false, it writes the
	 * file back holding only the encrypted name. Both paths remove the saved gesture and the
	 * "AppFirstLanuch" flag. A JSON error leaves the name as "", which is what gets written back.
	 */
	private void clearUserInfo(boolean isClear){
		String username = "";
		String localJson = FileUtils.readFile(Constants.USERINFO);
		try {
			// An empty file skips decryption and keeps the name "".
			if (!localJson.equals("")) {
				localJson = AESUtils.decrypt(localJson);
				JSONObject jsonO = new JSONObject(localJson);
				username = AESUtils.decrypt(jsonO.getString("userName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FileUtils.cleanFile(Constants.USERINFO);
		if(!isClear){
			Map<String, String> map = new HashMap<String, String>();
			map.put("userName", AESUtils.encrypt(username));
			Gson param = new Gson();
			FileUtils.writeFile(Constants.USERINFO, AESUtils.encrypt(param.toJson(map)));
		}
		
		prefsEditor.remove("gesture");
		prefsEditor.remove("AppFirstLanuch");
		prefsEditor.commit();
	}
	
	private void bindClickListeners() {	
		// The left text keeps the user name and the right text (below) clears everything; both
		// then go to login.
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearUserInfo(false);
				openLoginActivity();
			}
		});
		
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearUserInfo(true);
				openLoginActivity();
			}
		});
	}
	
	private void openWelcomeGuide(String pictures){
		Intent intent = new Intent(GestureCheckOutActivity.this,WelcomeGuideActivity.class);
		intent.putExtra("pics", pictures);
		startActivity(intent);
		finish();
	}
	
	private void openGestureCreate(){
		Intent intent = new Intent(GestureCheckOutActivity.this,GestureCreatActivity.class);
		// Tells GestureCreatActivity to finish after saving, instead of running its guide check.
		intent.putExtra("clearOldPassword", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Posted on lockView by scheduleClearPattern. It is removed when a new drawing starts or the
	 * pattern is cleared, so a pending clear cannot wipe a fresh drawing.
	 */
	private Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			lockView.clearPattern();
		}
	};
	
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			
			// Digits follow drawing order, so the same cells drawn in another order give a
			// different string, such as "321" instead of "123".
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < pattern.size(); i++) {
				LockPatternView.Cell cell = pattern.get(i);
				str.append(cellToDigit(cell.getRow(), cell.getColumn()));
			}
			
			// Must be built exactly as saveGesturePassword in GestureCreatActivity builds it. For
			// example, dragging across the top row gives loginAccount + "&123". A different loginAccount makes
			// the saved gesture fail.
			String resultPass = AppState.loginAccount+"&"+str.toString();
			if(gesturePassword.equals(resultPass)){
				tipTextView.setText("手势密码输入成功");
				tipTextView.setTextColor(Color.WHITE);
				// "overtime" only finishes, returning to the screen below. "change" goes to
				// gesture creation. Anything else runs the guide check.
				if(!TextUtils.isEmpty(fromSource) && "overtime".equals(fromSource)){
					finish();
				}else if(!TextUtils.isEmpty(fromSource) && "change".equals(fromSource)){
					openGestureCreate();
				}else{
					checkGuidePages();
				}
			}else{
				failedAttempts += 1;
				// For example, after the second miss leftTimes = 4 - 2 = 2. On the fourth it is 0,
				// and the user is logged out with the name kept.
				int leftTimes = maxAttempts - failedAttempts;
				if (leftTimes <= 0) {
					tipTextView.setText("手势密码错误，请重新登录！");
					tipTextView.startAnimation(shakeAnimation);
					tipTextView.setTextColor(Color.RED);
					
					clearUserInfo(false);
					openLoginActivity();
				}else{
					String text = "手势密码错误，你还有"+leftTimes+"次输入机会";
					tipTextView.setText(text);
					tipTextView.startAnimation(shakeAnimation);
					tipTextView.setTextColor(Color.RED);
					showErrorPattern();
				}
			}
		}

		@Override
		public void onPatternStart() {
			lockView.removeCallbacks(clearPatternRunnable);
			
		}

		@Override
		public void onPatternCleared() {
			lockView.removeCallbacks(clearPatternRunnable);
		}

	};
	
	/**
	 * Blocks input, shows the pattern in Wrong mode, and clears it after two seconds.
	 */
	private void showErrorPattern() {
		lockView.disableInput();
		lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		scheduleClearPattern();
	}
	
	private void scheduleClearPattern() {
		// Removing first keeps at most one pending clear; the delay is 2000 ms.
		lockView.removeCallbacks(clearPatternRunnable);
		lockView.postDelayed(clearPatternRunnable, 2000);
	}
	
	private void openMainActivity(){
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void openLoginActivity(){
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds the guide URL from the server base and guide path. phoneNum (servNumber) is appended
	 * only when staffId is set, and region only when regionId is set. The request runs
	 * asynchronously behind a progress dialog.
	 */
	private void checkGuidePages(){
		String url = RequestUrl.CHECK_SERVER + RequestUrl.guidePageUrl;
		if(AppState.staffId != null){
			url = url + "&phoneNum="+ AppState.servNumber;
		}
		if(AppState.regionId != null){
			url = url + "&region="+ AppState.regionId;
		}
		HttpUrl checkUrl = HttpUrl.parse(url);
		if (checkUrl == null) {
			// No usable guide address (its path is a ciphertext in the code): no guide, main screen.
			openMainActivity();
			return;
		}
		OkHttpClient httpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder().url(checkUrl);
		Request request = builder.build();
		Call call = httpClient.newCall(request);
		
		showProgressDialog("加载中...");
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				dismissProgressDialog();
				openMainActivity();
			}

			@Override
			public void onResponse(Call call, Response response) {
				dismissProgressDialog();
				boolean showPicList = false;
				String version = null;
				JSONArray picList = null;
				try {
					String resStr = response.body().string();
					Log.i("引导页检查请求返回报文：", resStr);
					JSONObject jsonObject = new JSONObject(resStr);
					version = jsonObject.getString("version");
					if(!TextUtils.isEmpty(version) && !version.equals(guideVersion)){
						picList = jsonObject.getJSONArray("picList");
						if(picList.length() > 0){
							showPicList = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(showPicList){
					saveGuideVersion(version);
					openWelcomeGuide(picList.toString());
				}else{
					openMainActivity();
				}
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!TextUtils.isEmpty(fromSource) && "overtime".equals(fromSource)){
				openLoginActivity();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
