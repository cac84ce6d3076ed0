/*
 * Lets the user draw a signature on a DrawBoard, save it as an image and report the outcome in a
 * broadcast, then close. The back button closes without a broadcast and the clear button wipes the
 * board.
 */
package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.oblarex.portol.R;
import cn.oblarex.portol.util.DrawBoard;
import cn.oblarex.portol.widget.LoadingDialog;

import com.a.a.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AutographActivity extends Activity {
	public LoadingDialog signPanel;
	boolean saved;
	public ArrayList<String> pathList;
	private Button submitButton;
	private Button clearButton;
	private ImageView backButton;
	private DrawBoard drawBoard;
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.autographview);
		pathList = new ArrayList<String>();
		signPanel = new LoadingDialog(AutographActivity.this);
		submitButton = (Button) this.findViewById(R.id.submitBtn);
		clearButton = (Button) this.findViewById(R.id.cleanBtn);
		drawBoard = (DrawBoard) findViewById(R.id.drawBoard);
		backButton = (ImageView) this.findViewById(R.id.ret_img);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutographActivity.this.finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty board only shows a toast and keeps the screen open, so no broadcast is
				// sent.
				if (!drawBoard.isDrawedOnPanel()) {
					Toast.makeText(AutographActivity.this, "签名不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The file name is fixed, so every save writes over the previous signature
						// at the same path under the external storage's DCIM/Camera folder.
						savePath = Environment.getExternalStorageDirectory()
								.getPath() + "/DCIM/Camera/SignImg.jpg";
						saved = drawBoard.onSaveDrawBoard(savePath);
						f util = new f();
						Map<String, String> map = new HashMap<String, String>();
						// A failed save still broadcasts, with retCode -1 and no retPath, so the
						// receiver learns the outcome either way.
						if (saved) {
							map.put("retCode", "0");
							map.put("retName", "SignImg.jpg");
							map.put("retPath", savePath);
						} else {
							map.put("retCode", "-1");
							map.put("retName", "SignImg.jpg");
						}
						final String jsonText = util.a(map);
						Intent in = new Intent();
						in.setAction("com.newland.syncbackrecive");
						in.putExtra("jsValue", jsonText);
						// The broadcast carries the string util.a builds from the map as the
						// jsValue extra and only reaches receivers holding
						// CustomWebView.SYNC_BACK_PERMISSION.
						AutographActivity.this.sendBroadcast(in, CustomWebView.SYNC_BACK_PERMISSION);
						AutographActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawBoard.clearCanvas();
			}
		});
	}
}
