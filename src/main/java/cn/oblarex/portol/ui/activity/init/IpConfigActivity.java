/*
 * Lets the user enter a server IP, port and service name, shows the values saved before, and
 * stores the new ones on commit. onCreate binds the three inputs and the button, reads each stored
 * value from PreferenceStore, decrypts it with AESUtils, fills the input, and then attaches the
 * commit listener. On commit each field is trimmed and checked. The fields are then encrypted and
 * saved, and the same plain values go into RequestUrl's static fields so the running process uses
 * them at once.
 */
package cn.oblarex.portol.ui.activity.init;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseActivity;
import com.nl.base.utils.sec.AESUtils;

/**
 * 服务端地址配置界面
 */

public class IpConfigActivity extends BaseActivity


{
	//IP地址输入框
	private EditText ipInput;
	//端口号输入框
	private EditText portInput;
	//服务名称
	private EditText serverInput;
	
	//确认按钮
    private Button commitButton;
    private void setupCommitListener() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // host holds the port text and app holds the service name, matching the three
                // inputs in order.
                String ip = ipInput.getText().toString().trim();
                String host = portInput.getText().toString().trim();
                String app = serverInput.getText().toString().trim();

                // The checks run in the order ip, port, service and stop at the first empty field.
                // Only one toast shows, and nothing is saved or changed.
                if (TextUtils.isEmpty(ip)) {
                	showToast("ip不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(host)) {
                	showToast("端口号不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(app)) {
                	showToast("服务名不能为空！");
                    return;
                }
                String remoteAddr = AESUtils.encrypt(ip);
                String remoteHost = AESUtils.encrypt(host);
                String remoteApp = AESUtils.encrypt(app);
                PreferenceStore.saveRemoteServer(IpConfigActivity.this,remoteAddr, remoteHost, remoteApp);
                RequestUrl.ip = ip;
                RequestUrl.host = host;
                RequestUrl.server = app;
                RequestUrl.CHECK_SERVER = RequestUrl.ip + ":" + RequestUrl.host;
                showToast("服务端地址配置成功！");
                finish();
            }
        });

    }
	
	 /**
	  * Closes the screen without saving anything; its public (View) signature is the form a layout
	  * onClick attribute needs.
	  */
	 public void goBack(View v) {
	        finish();
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip_config);
		
		ipInput=(EditText) findViewById(R.id.edt_ip);
		portInput=(EditText) findViewById(R.id.edt_port);
		serverInput=(EditText) findViewById(R.id.edt_server);
		commitButton=(Button) findViewById(R.id.btn_commit);
		
		// One try covers all three reads, so an exception on one field leaves that field and every
		// later one empty. The screen stays usable.
		try {
			String ip = PreferenceStore.getRemoteAddr(this, "");
            ip = AESUtils.decrypt(ip);
            ipInput.setText(ip);

            String port = PreferenceStore.getRemoteHost(this, "");
            port = AESUtils.decrypt(port);
            portInput.setText(port);

            String server = PreferenceStore.getRemoteAppName(this, "");
            server = AESUtils.decrypt(server);
            serverInput.setText(server);
		} catch (Exception e) {
            e.printStackTrace();
        }
		// Runs after the views are found, because the listener reads commitButton and the three
		// inputs.
		setupCommitListener();
	}
	

	
}
