/*
 * Lets the user set a server address and pick direct or forwarding mode, then returns both to the
 * caller. The two mode checkboxes work as a pair: clicking one unchecks the other. A text watcher
 * trims the address as it is typed. It clears the field when a space appears and removes the
 * newest character of an octet that passes 255 or reaches four digits. Extras "Ip_Address" and
 * "RemoteMode" come in and go back out, with RemoteMode "0" for direct and "1" for forwarding.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetServerIPActivity extends Activity {
	private static final String TAG = "ListDataActivity";
	private static final boolean D = true;
	private static String tmp = "";
	private CheckBox directmode;
	private CheckBox forwardmode;
	private EditText ip_device;
	private Button button_ok;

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
			String[] ipPart = digitsAndDots.toString().split("\\.");
            int number = 0;
            for (; number < ipPart.length && number < 4; number++) {
            	if (ipPart.equals("")) break;
                if(number > 0 && number<4){
                	Value += ".";
                }
                if (Integer.parseInt(ipPart[number]) > 255) {
                	Value += String.format("%d", Integer.parseInt(ipPart[number])/10);
                } else {
                	Value += ipPart[number];
                }
			}
            if(number<4 && digitsAndDots.toString().endsWith("-")){
            	Value += ".";
            }
		}
		return Value;
	}

	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_setings);
        	
        	ip_device=(EditText)findViewById(R.id.ip_device_server);
        	//类型设置单选框
        	directmode=(CheckBox)findViewById(R.id.setips_directmode);//直连模式
        	forwardmode=(CheckBox)findViewById(R.id.setips_forwardmode);//转发模式
        	directmode.setText("直连");
			directmode.setChecked(true);
			forwardmode.setText("转发");
			forwardmode.setChecked(false);
			
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			ip_device.setText(extras.getString("Ip_Address"));
			// A missing or "0" RemoteMode selects direct mode; any other value selects forwarding.
			if(extras.getString("RemoteMode")==null||extras.getString("RemoteMode").equals("0")){
				directmode.setChecked(true);
				forwardmode.setChecked(false);
			}else{
				directmode.setChecked(false);
				forwardmode.setChecked(true);
			}
			
        	// Clicking always leaves the clicked box checked, even one that was already checked,
        	// so one mode stays selected.
        	directmode.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				directmode.setChecked(true);
    				forwardmode.setChecked(false);
    			}
        		
        	});
        	forwardmode.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				directmode.setChecked(false);
    				forwardmode.setChecked(true);
    			}
        		
        	});
        	
    		ip_device.addTextChangedListener(new TextWatcher(){
    			@Override
    			public void afterTextChanged(Editable s) {
    			
    			// A space anywhere clears the whole field; the replace runs this watcher again on
    			// the empty text, which returns at once.
    			if(s.toString().contains(" ")){
                	s.replace(0,s.length(), "");
                }
                else if(s.length() == 0)
                	return;
				//不含点
				if (!s.toString().contains(".")) {
					// Without a dot, a fourth digit is dropped: "1921" becomes "192".
					if (s.length() == 4 && s.toString().endsWith("2")){
						s.replace(0, s.length(), s.toString().substring(0, s.length() - 1));
					}
					else if(s.length() == 4){
						s.replace(0, s.length(), s.toString().substring(0, s.length() - 1));
					}
				}
				//含一个点
				else if (s.toString().indexOf('.') == s.toString().lastIndexOf('.')) {
					String octets[] = s.toString().split("\\.", -1);
					// With one dot, a bad first octet (empty, over 255 or four digits) cuts the
					// text back to that octet minus its last digit, dropping the dot: "300."
					// becomes "30" and "." becomes "".
					if(octets[0].length() == 0 || Integer.parseInt(octets[0]) > 255 || octets[0].length() == 4){
						s.replace(0, s.length(), octets[0].substring(0, Math.max(0, octets[0].length() - 1)));
					}
					else if (octets[1].length() > 0 && Integer.parseInt(octets[1]) > 255 || octets[1].length() == 4) {
						// Keeps everything but the last character, the newest digit of the second
						// octet: "192.256" becomes "192.25".
						s.replace(0, s.length(), s.toString().substring(0, s.toString().indexOf('.') + 1 + s.toString().substring(s.toString().indexOf('.') + 1)
								.length() - 1));
					}
				}
				//含超过一个点
				else {
					String octets[] = s.toString().split("\\.", -1);
					if(octets[0].length() == 0 || Integer.parseInt(octets[0]) > 255 || octets[0].length() == 4){
						s.replace(0, s.length(), octets[0].substring(0, Math.max(0, octets[0].length() - 1)));
					}
					else if(octets[1].length() == 0 || Integer.parseInt(octets[1]) > 255 || octets[1].length() == 4){
						octets[1] = octets[0]+"."+octets[1].substring(0, Math.max(0, octets[1].length() - 1));
						s.replace(0, s.length(), octets[1]);
					}
					else if (octets.length > 2) {
						int i, z = 0, p = 0;
						for (i = 0; i < octets.length; i++) {
							p += octets[i].length();
							if (octets[i].length() > 0 && Integer.parseInt(octets[i]) > 255 || octets[i].length() == 4) {
								z++;
								break;
							}
							p++;
						}
						if (z != 0) {
							s.delete(p - 1, p);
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
    		button_ok= (Button) this.findViewById(R.id.setipsinsure);
    		button_ok.setOnClickListener(new OnClickListener(){
    			public void onClick(View v){
    				//根据选择分别传回不同内容。
    				Intent intent = new Intent();
                    //调用bundle方法，便于同时传递多个数据。
    					Bundle bundle = new Bundle();
    					if(ip_device.getText().toString().equals(""))
    					{
    						bundle.putString("Ip_Address", "127.0.0.1");
    					}else{
    					bundle.putString("Ip_Address", ip_device.getText().toString());}
    					if(directmode.isChecked()){
    						bundle.putString("RemoteMode", "0");
    					}else{
    						bundle.putString("RemoteMode", "1");
    					}
    					
                    	intent.putExtras(bundle);
                    	SetServerIPActivity.this.setResult(RESULT_OK, intent);
                    	SetServerIPActivity.this.finish();
    				}
    		});
    		
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
