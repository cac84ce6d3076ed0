/*
 * Has the user draw a new gesture twice and stores it. The first drawing must have at least four
 * cells; it is kept and marked on a 3x3 preview. The second drawing must equal it. On a match, the
 * digits are prefixed with the login account, AES-encrypted and saved as "gesture". One second
 * later the activity either finishes (when the clearOldPassword extra is set) or records a state
 * flag and runs the guide-page check leading to the welcome guide or main screen. A too-short or
 * mismatched drawing is shown as Wrong and cleared after two seconds.
 */
package cn.oblarex.portol.ui.activity.init;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.LockPatternView;

import com.nl.base.app.BaseActivity;
import com.nl.base.utils.sec.AESUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestureCreatActivity extends BaseActivity {

	private LockPatternView lockView;
	private TextView tipTextView;
	/**
	 * Only FirstChoiceValid and NeedToConfirm are ever stored in stage; the other values are
	 * passed to updateStage for display alone.
	 */
	public enum CreateStage {
		FirstChoiceValid,
		ChoiceTooShort,	
		NeedToConfirm,  
		ConfirmWrong, 
		ChoiceConfirmed,
		reset
	}
	/**
	 * Starts as FirstChoiceValid and moves to NeedToConfirm once; a wrong confirmation leaves it
	 * there, so each retry is compared with the same first pattern.
	 */
	private CreateStage stage;
	
	/**
	 * A separate list copied from the first valid drawing. At confirmation it is compared element
	 * by element, in order, through List.equals.
	 */
	protected List<LockPatternView.Cell> chosenPattern = null;
	/**
	 * A three-cell drawing is rejected as ChoiceTooShort; four or more are accepted.
	 */
	private final int minPatternLength = 4;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private Animation shakeAnimation;
	
	//是否清除之前的手势密码
	private boolean clearOldPassword = false;
	
	private String guideVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gesturecreat);
		
		stage = CreateStage.FirstChoiceValid;
		preferences = this.getSharedPreferences("iportal", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		guideVersion = preferences.getString("guideVersion", null);
		Intent intent = getIntent();
		// Without extras the flag stays false, which leads to the guide-check path after saving.
		if (intent != null && null != intent.getExtras()) {
			clearOldPassword = intent.getExtras().getBoolean("clearOldPassword", false);
		}
		initViews();
		
	}
	
	/**
	 * Must match the mapping in GestureCheckOutActivity: (r,c) gives row*3+col+1, and anything
	 * outside the grid gives "0". If the two differ, saved gestures never match.
	 */
	private String cellToDigit (int row,int col){
		String s = "0";
		if (row == 0) {
			if (col == 0) {
				s = "1";
			}else if (col == 1) {
				s = "2";
			}else if (col == 2) {
				s = "3";
			}
		}else if (row == 1) {
			if (col == 0) {
				s = "4";
			}else if (col == 1) {
				s = "5";
			}else if (col == 2) {
				s = "6";
			}
		}else if (row == 2) {
			if (col == 0) {
				s = "7";
			}else if (col == 1) {
				s = "8";
			}else if (col == 2) {
				s = "9";
			}
		}
		return s;
	}
	
	/**
	 * Indexed [row][col] like Cell. The nine preview ids run 0..8 in row-major order, so id 4 is
	 * the centre cell.
	 */
	private View[][] previewCells = new View[3][3];
	
	private void initPreviewCells() {
		previewCells = new View[3][3];
		previewCells[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		previewCells[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		previewCells[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);

		previewCells[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		previewCells[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		previewCells[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);

		previewCells[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		previewCells[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		previewCells[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
	}
	
	/**
	 * The parameter shadows the field, so this only changes the view, never stage. Input is
	 * enabled only for ChoiceConfirmed and FirstChoiceValid. The display is reset to Correct
	 * first; then reset and NeedToConfirm clear the drawing, while ChoiceTooShort and ConfirmWrong
	 * show Wrong and schedule a clear in 2000 ms.
	 */
	private void updateStage(CreateStage stage) {
		if (stage == CreateStage.ChoiceConfirmed || stage == CreateStage.FirstChoiceValid) {
			lockView.enableInput();
		} else {
			lockView.disableInput();
		}
		lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (stage) {
		case reset:
			lockView.clearPattern();
			break;
		case ChoiceTooShort:
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			scheduleClearPattern();
			break;
		case FirstChoiceValid:
			break;
		case NeedToConfirm:
			lockView.clearPattern();
			break;
		case ConfirmWrong:
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			scheduleClearPattern();
			break;
		case ChoiceConfirmed:
			break;
		}
	}
	
	private void saveGuideVersion(String version) {
		prefsEditor.putString("guideVersion", version);
		prefsEditor.commit();
	}
	
	private void initViews() {
		tipTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		
		lockView.setOnPatternListener(patternListener);
		lockView.setTactileFeedbackEnabled(true);
		initPreviewCells();
	}
	
	private void openWelcomeGuide(String pictures){
		Intent intent = new Intent(GestureCreatActivity.this,WelcomeGuideActivity.class);
		intent.putExtra("pics", pictures);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Does nothing while chosenPattern is null. The AES parameters are set right before
	 * encrypting, and commit writes synchronously, so GestureCheckOutActivity can read the value
	 * at once.
	 */
	private void saveGesturePassword(){
		if (chosenPattern != null) {
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < chosenPattern.size(); i++) {
				LockPatternView.Cell cell = chosenPattern.get(i);
				str.append(cellToDigit(cell.getRow(), cell.getColumn()));
			}
			// Stored as loginAccount + "&" + digits, encrypted with the AES parameters set just before.
			// For example, loginAccount + "&1478" for the left column plus the middle bottom cell.
			String resultPass = AppState.loginAccount+"&"+str.toString();
			AESUtils.setAESParmas(getResources().getString(R.string.iportal_aes_key), getResources().getString(R.string.iportal_aes_xl),
					"utf-8");
			String encryptPass = AESUtils.encrypt(resultPass);
			prefsEditor.putString("gesture", encryptPass);
			prefsEditor.commit();
		}
	}
	
	/**
	 * Only marks the chosen cells; nothing here restores the unselected background.
	 */
	private void highlightPreviewCells() {
		if (chosenPattern == null) {
			return;
		}
		for (LockPatternView.Cell cell : chosenPattern) {
			previewCells[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.gesture_create_grid_selected);
		}
	}
	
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
			//开始判断是第一次还是确定
			if (stage == CreateStage.FirstChoiceValid) {
				if (pattern.size() < minPatternLength) {
					updateStage(CreateStage.ChoiceTooShort);
					tipTextView.setText("绘制图案太简单,请重新绘制");
					tipTextView.startAnimation(shakeAnimation);
					tipTextView.setTextColor(Color.RED);
				} else {
					// Copying keeps the stored pattern separate from the list the view passed in.
					chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
					updateStage(CreateStage.NeedToConfirm);
					highlightPreviewCells();
					// Set after updateStage, so the next drawing is treated as the confirmation.
					stage = CreateStage.NeedToConfirm;
					
					tipTextView.setText("请再次绘制解锁图案");
					tipTextView.setTextColor(Color.WHITE);
				}
			}else if (stage == CreateStage.NeedToConfirm) {
				// chosenPattern is always set before stage becomes NeedToConfirm, so this guards
				// an impossible state.
				if (chosenPattern == null) {
					throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
				}
				if (chosenPattern.equals(pattern)) {
					updateStage(CreateStage.ChoiceConfirmed);
					saveGesturePassword();
					// When set (coming from the "change" path), the activity finishes after one
					// second with no guide check.
					if(clearOldPassword){
						lockView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								tipTextView.setText("手势密码修改成功");
								tipTextView.setTextColor(Color.WHITE);
								finish();
							}
						}, 1000);
						
					}else{
						lockView.postDelayed(new Runnable() {
				   			@Override
							public void run() {
				   				Log.d("ddddddddddddddd  xiugai",Integer.toString((int) Thread.currentThread().getId()));
								tipTextView.setText("手势密码设置成功");
								tipTextView.setTextColor(Color.WHITE);
								
								
								// Records "state" = "none" in a separate preferences file, apart
								// from the "iportal" file used for the gesture.
								SharedPreferences preferences= getSharedPreferences("shoushimima", Context.MODE_PRIVATE);           
								SharedPreferences.Editor  editor = preferences.edit(); 
								editor.putString("state", "none");
								editor.commit(); 
								
								checkGuidePages();
							}
						}, 1000);
					}
				} else {
					updateStage(CreateStage.ConfirmWrong);
					tipTextView.setText("与上次输入不一致,请重试");
					tipTextView.startAnimation(shakeAnimation);
					tipTextView.setTextColor(Color.RED);
				}
			} else {
				// Since stage only ever holds FirstChoiceValid or NeedToConfirm, this throws only
				// if that invariant is broken.
				throw new IllegalStateException("Unexpected stage "
						+ stage + " when " + "entering the pattern.");
			}
		}

		@Override
		public void onPatternStart() {
			lockView.removeCallbacks(clearPatternRunnable);
			
			// Shown at the start of every drawing and replaced by the result message once the
			// pattern is detected.
			tipTextView.setText("完成后松开手指");
			tipTextView.setTextColor(Color.WHITE);
		}

		@Override
		public void onPatternCleared() {
			lockView.removeCallbacks(clearPatternRunnable);
		}

	};
	
	private void scheduleClearPattern() {
		lockView.removeCallbacks(clearPatternRunnable);
		lockView.postDelayed(clearPatternRunnable, 2000);
	}
	
	private void openMainActivity(){
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds and handles the request the same way as the check in GestureCheckOutActivity, so the
	 * two should be changed together. The guide opens only for a new, non-empty version with a
	 * non-empty picList; a failure or parse error opens the main screen.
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
				// The new version is saved before the guide opens, so the same version is not
				// shown again on the next check.
				if(showPicList){
					saveGuideVersion(version);
					openWelcomeGuide(picList.toString());
				}else{
					openMainActivity();
				}
			}
			
		});
	}
	
}
