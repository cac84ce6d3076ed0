/*
 * Edits the content of one work-log entry. onCreate takes the entry from the "workbean" value
 * inside the "data" bundle that DailyWorkDetailActivity.openModify builds, and shows its content
 * using the adding layout. Submitting runs SubmitTask, which posts the edited text with the
 * operator number and work id. On retCode "0" the listener returns RESULT_OK and closes the
 * screen; otherwise it shows a toast and the screen stays open.
 */
package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.ContactInfo;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseActivity;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * Description: 工作日志修改页面
 */
public class DailyWorkModifyActivity extends BaseActivity {

	private TextView editView;
	private Button submitButton;
	/** The work entry as filled in by DailyWorkDetailActivity. */
	private ContactInfo workBean;
	private ImageView backImage;

	private void initViews() {
		editView = (TextView) findViewById(R.id.editView);
		editView.setText(workBean.getWorkContent());
		submitButton = (Button) findViewById(R.id.submitBtn);
		backImage = (ImageView) findViewById(R.id.ret_img);
	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private class SubmitTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.FAILED;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// The posted content is whatever the edit view holds when the task runs, not the
				// value loaded from workBean.
				args.put("work_content", editView.getText().toString());
				args.put("create_oper", AppState.servNumber);
				args.put("work_id", workBean.getWorkId());

				String str = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
						+ RequestUrl.MODIFY_DAILY_WORK, args, true);
				Log.i("*************Args", args.toString());
				Log.i("-------------ret", str);
				if ((str != null) && !str.equals("-99")) {
					JSONObject json = new JSONObject(str);
					if ("0".equals(json.optString("retCode"))) {
						result = TaskResult.OK;
					}
				}

			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	private void submit() {
		SubmitTask task = new SubmitTask();
		task.setListener(taskListener);
		task.execute(new TaskParams[] { new TaskParams() });
	}

	private TaskListener taskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "getdata";
		}

		@Override
		public void onCancelled(GenericTask task) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On failure nothing is returned to the caller and the screen stays open, so the user
			// can submit again.
			if (result == TaskResult.OK) {
				showToast("修改成功！");
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				showToast("修改失败，请重试！");
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			showProgressDialog("正在提交数据，请稍候...");
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 22) {
			Bundle extras = data.getExtras();
			String name = extras.getString("name");

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailywork_adding);
		Intent intent = getIntent();
		// The entry arrives under "data" as a Bundle holding a Serializable ContactInfo under
		// "workbean".
		if ((intent != null) && (intent.getExtras() != null)) {
			Bundle bundle = intent.getBundleExtra("data");
			workBean = (ContactInfo) bundle.getSerializable("workbean");
		}
		// initViews reads workBean, so the extras are unpacked before it runs.
		initViews();
		bindListeners();
	}
}
