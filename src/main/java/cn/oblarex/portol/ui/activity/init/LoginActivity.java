/*
 * Login screen that prefills saved credentials, checks the input and passes the account and
 * password to LoginingActivity. It also keeps a "4A" checkbox state in the "iportal" shared
 * preferences. onCreate sets the AES parameters, binds the views in initViews, then calls
 * restoreSavedLogin, which decrypts the user-info file, fills the inputs and attaches the
 * listeners. A long press on the config view opens IpConfigActivity. The forget-password link
 * sends the account and a countdown in seconds to ForgetPassActivity. The returned countdown is
 * decremented once per second on a Handler, and its current value is what the next launch sends
 * back.
 */
package cn.oblarex.portol.ui.activity.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.portol.R;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;

import com.nl.base.utils.sec.AESUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页登录界面
 */

public class LoginActivity extends Activity
{


	private Button login_btn;
	private Context context;
	private EditText password;
	private EditText account;
	// 4A 开关
	private CheckBox cb4a;
	/**
	 * Kept as fields because cb4aLsnr writes through ed long after restoreSavedLogin has set them.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	// 密码显示切换按钮
	private Button repwdeye;
	// 密码是否明文显示
	private boolean passwordEyeType = false;	
	//忘记密码
	private TextView forgetpass;
	// 忘记密码页返回的倒计时秒数
	private int passsec; 
	/**
	 * mHandler and mRunnable are replaced on each countdown result; the old runnable is removed
	 * first so only one countdown runs.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	
	private View configView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 设置AES解密
		AESUtils.setAESParmas(getResources().getString(R.string.iportal_aes_key), getResources().getString(R.string.iportal_aes_xl), "utf-8");
		context = this;
		//定义时间参数
		passsec=0;
		initViews();		
		// Must follow initViews, since it writes into the found views. It also relies on the AES
		// parameters set above to decrypt the stored file.
		restoreSavedLogin();
	}

	private void initViews()
	{
		login_btn = (Button) findViewById(R.id.login_btn);
		repwdeye=(Button) findViewById(R.id.repwd_eye);
		password = (EditText) findViewById(R.id.password);
		account = (EditText) findViewById(R.id.account);
		cb4a = (CheckBox) findViewById(R.id.cb_4A);
		forgetpass=(TextView) findViewById(R.id.forgetpass);
		//忘记密码点击事件
		forgetpass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 is sent, but onActivityResult only tests the result code.
				Intent intent = new Intent(LoginActivity.this,ForgetPassActivity.class);
				intent.putExtra("username", account.getText().toString());
				intent.putExtra("passsec", passsec);
				startActivityForResult(intent, 1);
				
			}
		});
		
		//长按进入服务端地址配置
		configView=findViewById(R.id.configView);
		// Returning true consumes the long press, so no plain click is handled after it.
		configView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(LoginActivity.this, IpConfigActivity.class);
                startActivity(intent);
				return true;
			}
		});
		
		
	}

	private void startLoginingActivity(String un,String pw)
	{
		// Finishing right after the start means going back from the login-progress screen does not
		// return here.
		Intent logining_intent = new Intent(LoginActivity.this,LoginingActivity.class);
		// 账号
		logining_intent.putExtra("userName", un);
		// 密码
		logining_intent.putExtra("password", pw);
		startActivity(logining_intent);
		finish();
	}
	

	private void restoreSavedLogin() {
		// 读取SharePreferences数据
		sp = getSharedPreferences("iportal", MODE_PRIVATE);
		ed = sp.edit();
		String un = "";
		String pw = "";
		//读取用户信息文件
		try {
			 // A blank file means no saved user. Otherwise the file and then each field are
			 // decrypted separately. If "passWord" is missing, getString throws after un is set,
			 // so the account is filled and the password stays empty.
			 String info = FileUtils.readFile(Constants.USERINFO);
	         if (!info.equals("")) {
                // 解密
	             info = AESUtils.decrypt(info);
	             JSONObject jUserInfo = new JSONObject(info);
	             // 用户名
	             un = jUserInfo.getString("userName");
                 un = AESUtils.decrypt(un);
                 // 密码
                 pw = jUserInfo.getString("passWord");
                 pw = AESUtils.decrypt(pw);
                }
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Only non-empty values are written, so the inputs keep their layout defaults otherwise.
		if (!un.equals(""))
		{
			account.setText(un);
		}
		if (!pw.equals(""))
		{
			password.setText(pw);
		}
		
		// 登陆点击事件
		login_btn.setOnClickListener(loginListener);
		// 点击密码隐藏显示事件
		repwdeye.setOnClickListener(passwordVisiableListener);
		// 4A 选中事件
		cb4a.setOnCheckedChangeListener(cb4aLsnr);
		
		// The listener is already attached, so setChecked calls it when the stored value differs
		// from the box's current state, writing the same value back.
		boolean cbChecked = sp.getBoolean("4A", false);
		cb4a.setChecked(cbChecked);
	}
	//4A 选中状态保存
	private OnCheckedChangeListener cb4aLsnr = new OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonValue, boolean isChecked)
		{
			// Both branches store isChecked under "4A" and commit it synchronously.
			if (isChecked)
			{
				ed.putBoolean("4A", true);
				ed.commit();
			}
			else
			{
				ed.putBoolean("4A", false);
				ed.commit();
			}
		}
	};
	//当用户单击登陆按钮时
	private OnClickListener loginListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String un = account.getText().toString().trim();
			String pw = password.getText().toString().trim();
			// Both inputs are trimmed, so whitespace counts as empty. Both empty gives the
			// combined toast, an empty account gives the phone-number toast, an empty password
			// gives the password toast, and only when both are set does login start.
			if (un.length() > 0 || pw.length() > 0)
			{
				if (un.length() > 0)
				{
					if (pw.length() > 0)
					{
						startLoginingActivity(un, pw);
					}
					else
					{
						Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(LoginActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};
	//点击设置明文文本或者密文事件
	private OnClickListener passwordVisiableListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggling is ignored while the trimmed password is empty.
			if (password.getText().toString().trim().equals("")) {
				return;
			}
			// passwordEyeType true means the password is shown plainly. The icon, the input type
			// and the flag are switched together so they stay in step.
			if(passwordEyeType){
				//设置为不可见
				repwdeye.setBackgroundDrawable(getResources().getDrawable(R.drawable.pwd_right));
				password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEyeType=false;
			}else{
				repwdeye.setBackgroundDrawable(getResources().getDrawable(R.drawable.pwd_right_o));
				password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordEyeType=true;
			}
			
		}
	};
	//获取ForgetPassActivity返回的倒计时
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and it expects data to carry "passsec". Any other result
		// leaves the countdown as it was.
		if (resultCode == 1) {
	        passsec = data.getIntExtra("passsec", 0);
	        // Stops any earlier countdown so two runnables never decrement passsec at once.
	        if (mHandler != null) {
	            mHandler.removeCallbacks(mRunnable);
	        }
	        mHandler = new Handler();  
	        mRunnable = new Runnable(){  
	            @Override
	            public void run() {  
	                // With passsec 3 the runs at 0 s, 1 s and 2 s leave 2, 1 and 0. The run at 3 s
	                // sees 0 and stops rescheduling.
	                if(passsec>0){   //未到0则继续倒计时  
	                	passsec--;  
	                    mHandler.postDelayed(this, 1000);  
	                }else{  
	                	passsec = 0;  
	                }  
	            }
	        };  
	        mHandler.postDelayed(mRunnable, 0); //每隔1s执行  
	    }
	}

	
}
