/*
 * Edits a device's name, Wi-Fi SSID and password and its inner network address, then returns them
 * to the caller as a result intent. The address is either "DHCP" or a dotted IPv4 address spread
 * over three fields. The first two fields hold one octet each, and the third holds the third
 * octet, optionally followed by ".fourth". Text watchers clean each field with checkIp as it
 * changes and roll back values outside 0–255. A dot typed in the first two fields moves focus to
 * the next field. The static tmp is shared by the DHCP checkbox, the watchers and the OK button.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetSSIDInfoActivity extends Activity {
	private static final String TAG = "ListDataActivity";
	private static final boolean D = true;
	/**
	 * Static, so it keeps its value across visits to this screen; it holds "DHCP" or "" from the
	 * checkbox and is overwritten with cleaned text by each watcher.
	 */
	private static String tmp = "";
	private CheckBox DHCP;
	private EditText innet1;
	private EditText innet2;
	private EditText innet3;
	private EditText ssidtext;
	private EditText wifipasswdtext;
	private EditText nametext;
	private Button button_ok;
	/**
	 * Shared by all three field watchers: the last text accepted in any field, restored when a new
	 * value is out of range.
	 */
	private String lastValidInput = "";

	/**
	 * Keeps only digits and dots and joins up to four dot-separated parts, stopping at an empty
	 * part. Any part over 255 is divided by 10, and a trailing dot is kept when fewer than four
	 * parts were taken. Examples: "19a2.168." gives "192.168.", "1..2" gives "1", and "300" gives
	 * "30".
	 */
	private static String checkIp (String  Value)  { 
		StringBuffer digitsAndDots= new StringBuffer();   //创建值为空的字符串缓冲区。
        for  (int i= 0 ; i<Value.length(); i++ ) { 
            if  ( ".0123456789"     .indexOf(Value.charAt(i)) >=0 ) { 
                //charAt(int index),用于返回指定索引处的 char 值。
            	digitsAndDots.append(Value.charAt(i)); 
            } 
        }
		Value = "";   //创建值为空的字符串。
		if(digitsAndDots.toString().length()==0){//判断digitsAndDots字符串是否为0。
			Value="";
		}else{
			// split drops trailing empty strings, which is why a trailing dot has to be re-added
			// after the loop.
			String[] ipPart = digitsAndDots.toString().split("\\.");
            int number = 0;
            for (; number < ipPart.length && number < 4; number++) {
            	if (ipPart[number].equals("")) break;
                if(number > 0 && number<4){
                	Value += ".";
                }
                if (Integer.parseInt(ipPart[number]) > 255) {
                	Value += String.format("%d", Integer.parseInt(ipPart[number])/10);
                } else {
                	Value += ipPart[number];
                }
			}
            if(number<4 && digitsAndDots.toString().endsWith(".")){
            	Value += ".";
            }
		}
		return Value;
	}

	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_define);
        if (D) Log.e(TAG, "***TS ListDataActivity - ON Create***");
        	// The launching intent must carry extras; dev_innet is dereferenced below without a
        	// null check, so it is required too.
        	Bundle bundle = this.getIntent().getExtras();
        	nametext=(EditText)findViewById(R.id.dev_name);
        	ssidtext=(EditText)findViewById(R.id.wifi_dev_ssid);
        	wifipasswdtext=(EditText)findViewById(R.id.wifi_dev_passwd);
        	nametext.setText(bundle.getString("name"));
        	ssidtext.setText(bundle.getString("ssid"));
        	wifipasswdtext.setText(bundle.getString("password"));
        	//设置内网IP
        	innet1=(EditText)findViewById(R.id.in_net1);
        	innet2=(EditText)findViewById(R.id.in_net2);
        	innet3=(EditText)findViewById(R.id.in_net3);
        	//设置DHCP
        	DHCP=(CheckBox)findViewById(R.id.CheckBox01);  
			// The checkbox first mirrors the static tmp left by an earlier visit, then a "DHCP"
			// dev_innet can still check it.
			if(tmp.equals("DHCP")){
				DHCP.setChecked(true); 
        	}
			else{
				DHCP.setChecked(false); 
			}
        	String dev_innet=bundle.getString("dev_innet");
        	if(dev_innet.equals("DHCP")){
        		DHCP.setChecked(true);
        	}else{
        		String[] ipPart = dev_innet.split("\\.", -1);
            	innet1.setText(ipPart[0]);
            	innet2.setText(ipPart[1]);
            	innet3.setText(ipPart.length > 3 ? ipPart[2]+"."+ipPart[3] : ipPart[2]);
        	}
        	// Only records the state in tmp; the OK handler reads the checkbox again as well.
        	DHCP.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				if(DHCP.isChecked()){
    					tmp="DHCP";
    				}else{
    					tmp="";
    				}
    				
    			}});
        	
    		innet1.addTextChangedListener(new TextWatcher(){
    			@Override
    			public void afterTextChanged(Editable s) {
    				tmp = "";
    				// The result lands in the shared tmp, so editing any field replaces a "DHCP"
    				// value stored there.
    				tmp = checkIp(s.toString());
    				if(!tmp.equals(s.toString()) && tmp != ""){
    					// Replacing the text makes Android call this watcher again with the new
    					// text, so the checks below also run on the cleaned value.
    					s.replace(0,s.length(), tmp);
    				}
    				// Empty text or a trailing dot is accepted as is; otherwise the field must
    				// parse to 0–255 or lastValidInput comes back, e.g. "2567" is cut by checkIp
    				// to "256", which is still rejected.
    				if(s.toString().equals("") || s.toString().endsWith(".")){
    					lastValidInput=tmp;
    				}else{
    					if(Integer.parseInt(s.toString())<256 && Integer.parseInt(s.toString())>=0){
    						lastValidInput=tmp;
    					}else{
    						s.replace(0, s.length(), lastValidInput);
    					}
    				}
    				
    				// A dot ends this octet: the field keeps the part before it and focus moves
    				// on, so typing "192." leaves "192" here with the cursor in the second field.
    				if (innet1.getText().toString().contains(".")){
    					s.replace(0,s.length(), innet1.getText().toString().split("\\.")[0]);
    					innet2.requestFocus();
    				}
    			}
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    			}
    		});
    		
    		innet2.addTextChangedListener(new TextWatcher(){
    			@Override
    			public void afterTextChanged(Editable s) {
    				tmp = "";
    				tmp = checkIp(s.toString());
    				if(!tmp.equals(s.toString()) && tmp != ""){
    					s.replace(0,s.length(), tmp);
    				}
    				if(s.toString().equals("") || s.toString().endsWith(".")){
    					lastValidInput=tmp;
    				}else{
    					if(Integer.parseInt(s.toString())<256 && Integer.parseInt(s.toString())>=0){
    						lastValidInput=tmp;
    					}else{
    						s.replace(0, s.length(), lastValidInput);
    					}
    				}
    				// Same as in the first field, with focus passing to the third field.
    				if (innet2.getText().toString().contains(".")){
    					s.replace(0,s.length(), innet2.getText().toString().split("\\.")[0]);
    					innet3.requestFocus();
    				}
    			}
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    			}
    		});
    		
    		// The third field may hold "third.fourth", so one dot is allowed here.
    		innet3.addTextChangedListener(new TextWatcher(){
    			@Override
    			public void afterTextChanged(Editable s) {
    				tmp = "";
    				tmp = checkIp(s.toString());
    				if(!tmp.equals(s.toString()) && tmp != ""){
    					s.replace(0,s.length(), tmp);
    				}
    				// With one dot, both the third and fourth octet must lie in 0–255; "10.300" is
    				// first cut by checkIp to "10.30" and then accepted.
    				String[] ipPart = tmp.split("\\.");
    				if(s.toString().equals("") || s.toString().endsWith(".")){
    					lastValidInput=tmp;
    				}else{
    					if(tmp.contains(".")){
    						if(Integer.parseInt(ipPart[0])<256 && Integer.parseInt(ipPart[0])>=0
    								&&Integer.parseInt(ipPart[1])<256 && Integer.parseInt(ipPart[1])>=0){
    							lastValidInput=tmp;
    						}else{
    							s.replace(0, s.length(), lastValidInput);
    						}
    					}else{
        					if(Integer.parseInt(s.toString())<256 && Integer.parseInt(s.toString())>=0){
        						lastValidInput=tmp;
        					}else{
        						s.replace(0, s.length(), lastValidInput);
        					}
    					}
    				}
    			}
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    			}
    		});
    		
    		//确认按钮
    		button_ok= (Button) this.findViewById(R.id.setinsure);
    		button_ok.setOnClickListener(new OnClickListener(){
    			public void onClick(View v){
    				Intent intent = new Intent();
    					Bundle bundle = new Bundle();
    					bundle.putString("name", nametext.getText().toString());
    					bundle.putString("ssid", ssidtext.getText().toString());
    					bundle.putString("password", wifipasswdtext.getText().toString());
    					String Allip = "";
    					// The checkbox is checked again here because tmp may meanwhile hold
    					// watcher text instead of "DHCP".
    					if (DHCP.isChecked()==true){
    						tmp="DHCP";
    					}
    					if (tmp.equals("DHCP")){
    						Allip = "DHCP";
    					}
    					else{
    						Allip =innet1.getText().toString()+ ".";
    						Allip +=innet2.getText().toString()+ ".";
    						Allip +=innet3.getText().toString();
    					}
    					bundle.putString("dev_innet", Allip);
    					intent.putExtras(bundle);
    					// The caller gets name, ssid, password and dev_innet back under the same
    					// keys it passed in.
    					SetSSIDInfoActivity.this.setResult(RESULT_OK, intent);
    					SetSSIDInfoActivity.this.finish();
    				}
    		});
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
