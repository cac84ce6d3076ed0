/*
 * Adds a daily work entry: the screen takes a plan date from the starting intent, and the submit
 * button runs a SubmitWorkTask that posts the date, the typed text and the current service number
 * to the server. The shared task listener shows a progress dialog first, then on an OK result
 * hands RESULT_OK back to the caller and closes, or on any other result shows a retry toast and
 * stays open.
 */
package cn.oblarex.portol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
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

public class DailyWorkAddingActivity extends BaseActivity {
	private TextView contentEdit;

	private Button submitButton;

	private ImageView backButton;
	/** 计划日期 **/
	private String planDate;

	private void initViews() {
		contentEdit = (TextView) this.findViewById(R.id.editView);
		submitButton = (Button) this.findViewById(R.id.submitBtn);
		backButton = (ImageView) this.findViewById(R.id.ret_img);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭此activity
				DailyWorkAddingActivity.this.finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitWork();
			}
		});
	}

	/**
	 * Each tap builds a new task and attaches the shared listener before execute, so onPreExecute
	 * can show the dialog.
	 */
	private void submitWork() {
		SubmitWorkTask submitWorrTask = new SubmitWorkTask();
		submitWorrTask.setListener(taskListener);
		submitWorrTask.execute(new TaskParams());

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
			if (result == TaskResult.OK) {
				showToast("添加成功！");
				Intent intent = getIntent();
				// The caller gets back its own starting intent as the result data, so it can read
				// any extras it passed in, such as the date.
				setResult(RESULT_OK, intent);
				DailyWorkAddingActivity.this.finish();
			} else {
				showToast("添加失败，请重试！");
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
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 22:
				Bundle b = data.getExtras();
				String name = b.getString("name");
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dailywork_adding);
		Intent intent = getIntent();
		// Without a date extra, planDate stays null and goes into the request map as a null
		// plan_time value.
		if (intent != null && intent.getExtras() != null) {
			planDate = intent.getExtras().getString("date");
		}
		initViews();
		bindListeners();
	}

	private class SubmitWorkTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams taskParams = params[0];
			TaskResult result = TaskResult.FAILED;
			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("plan_time", planDate);
				maps.put("work_content", contentEdit.getText().toString());
				// create_oper is read from the static AppState.servNumber at the moment the task
				// runs.
				maps.put("create_oper", AppState.servNumber);
				String resultData = HttpUtil.postRequest(RequestUrl.CHECK_SERVER + RequestUrl.ADD_WORK, maps,
						true);
				Log.i("*************Args", maps.toString());
				Log.i("-------------ret", resultData);
				// "-99" is returned when the request failed
				if (resultData != null && !resultData.equals("-99")) {
					JSONObject jObject = new JSONObject(resultData);
					if ("0".equals(jObject.optString("retCode"))) {
						result = TaskResult.OK;
					}
				}
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
