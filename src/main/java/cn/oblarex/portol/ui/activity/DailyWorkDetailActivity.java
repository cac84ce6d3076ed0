/*
 * Shows the work-log entries for one day, with a button to add an entry and per-row buttons to
 * edit or delete one. onCreate builds a yyyyMMdd date from the year, month and day extras, and
 * every onResume reloads the list from the server through WorkTask. The task and its shared
 * listener pick their request, progress text and result handling from the action field, so action
 * and selectedIndex are state shared between the click handlers, the background request and the
 * UI-thread callback. The back image and the back key both return isDataChanged, so the caller
 * knows whether entries were added or deleted.
 */
package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Description:工作日志详细信息查询结果页，bean结构：work_id(工单号)，work_type(工单类型)，work_content(工作内容)，
 * plan_time(预计上门时间)，state(状态)，village_id(小区id)。
 */
public class DailyWorkDetailActivity extends BaseActivity {
	private ImageView backImage;
	private TextView timeText;
	private ImageView addImage;
	private TextView noWorkTip;
	private ListView listView;
	private WorkListAdapter adapter;
	/**
	 * Day in yyyyMMdd form, sent as qryTime and passed on to the adding screen.
	 */
	private String date;
	private List<ContactInfo> workList = new ArrayList<ContactInfo>();
	/**
	 * Selects the request WorkTask sends and how taskListener reacts; loadWorkList and deleteWork
	 * set it just before starting a task, and onPostExecute reads it again afterwards.
	 */
	private String action;
	/**
	 * Row whose delete button was pressed; the delete request reads its work id, and a successful
	 * delete removes that index from workList.
	 */
	private int selectedIndex;
	private boolean dataChanged = false;
	/**
	 * Written by the background task and read in onPostExecute on the UI thread, hence volatile.
	 */
	private volatile JSONArray loadedWorks;

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.ret_img);
		timeText = (TextView) findViewById(R.id.timeTv);
		addImage = (ImageView) findViewById(R.id.addImg);
		noWorkTip = (TextView) findViewById(R.id.noWorkTip);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new WorkListAdapter();
		listView.setAdapter(adapter);
		// Splits yyyyMMdd into year, month and day joined by dashes; a shorter date leaves the
		// time text as laid out.
		if (date.length() >= 8) {
			String date2 = date.substring(0, 4) + "-" + date.substring(4, 6)
					+ "-" + date.substring(6, 8);
			timeText.setText(date2);
		}
	}

	private void openModify(ContactInfo bean) {
		Intent intent = new Intent(DailyWorkDetailActivity.this,
				DailyWorkModifyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("workbean", bean);
		intent.putExtra("data", bundle);
		startActivity(intent);
	}

	private void parseWorkList(JSONArray array) {
		// A null or empty response returns before clearing, so the entries already shown stay in
		// the list.
		if (array == null || array.length() <= 0) {
			return;
		}
		workList.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				// optString gives an empty string for a missing key, so a partial entry still gets
				// a row; an element that is not an object throws, and parsing stops there with the
				// entries added so far kept.
				JSONObject obj = array.getJSONObject(i);
				ContactInfo bean = new ContactInfo();
				bean.setWorkId(obj.optString("work_id"));
				bean.setWorkType(obj.optString("work_type"));
				bean.setVillageId(obj.optString("village_id"));
				bean.setPlanTime(obj.optString("plan_time"));
				bean.setWorkContent(obj.optString("work_content"));
				bean.setState(obj.optString("state"));
				workList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the caller's own intent back with RESULT_OK and the flag, the same as
				// onKeyDown does for the back key.
				Intent intent = getIntent();
				intent.putExtra("isDataChanged", dataChanged);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		addImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DailyWorkDetailActivity.this,
						DailyWorkAddingActivity.class);
				intent.putExtra("date", date);
				// Request code 23 is matched in onActivityResult to mark the data changed and
				// reload.
				startActivityForResult(intent, 23);
			}
		});
	}

	private class WorkListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return workList.size();
		}

		@Override
		public Object getItem(int position) {
			return workList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the row and caches its views only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DailyWorkDetailActivity.this)
						.inflate(R.layout.dailywork_listitem, null);
				viewHolder.abstractText = (TextView) convertView
						.findViewById(R.id.abstractTv);
				viewHolder.modifyButton = (Button) convertView
						.findViewById(R.id.modifyBtn);
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ContactInfo bean = workList.get(position);
			viewHolder.abstractText.setText(bean.getWorkContent());
			// Listeners are set on every bind because a recycled row may now show a different
			// position and entry.
			viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openModify(bean);
				}
			});
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Kept in a field because the task reads it later on the background thread and
					// onPostExecute removes that index.
					selectedIndex = position;
					deleteWork();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView abstractText;
			public Button modifyButton;
			public Button deleteButton;
		}
	}

	private void loadWorkList() {
		action = "getWorkList";
		WorkTask task = new WorkTask();
		task.setListener(taskListener);
		task.execute(new TaskParams[] { new TaskParams() });
	}

	private void deleteWork() {
		action = "delete";
		WorkTask task = new WorkTask();
		task.setListener(taskListener);
		task.execute(new TaskParams[] { new TaskParams() });
	}

	private class WorkTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.FAILED;
			try {
				Map<String, String> args = new HashMap<String, String>();
				if ("getWorkList".equals(action)) {
					// Query type "2" with the day and the operator number fetches that day's
					// entries.
					args.put("qryType", "2");
					args.put("qryTime", date);
					args.put("operid", AppState.servNumber);
					String str = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
							+ RequestUrl.QUERY_DAILY_WORK, args, true);
					Log.i("*************Args", args.toString());
					Log.i("-------------ret", str);
					if ((str != null) && !str.equals("-99")) {
						// Parsed into the shown list on the UI thread, in onPostExecute.
						loadedWorks = new JSONArray(str);
						result = TaskResult.OK;
					}
				} else if ("excute".equals(action)) {
					args.put("work_id",
							workList.get(selectedIndex).getWorkId());
					args.put("state", "1");
					String str = HttpUtil.postRequest("", args, true);
					Log.i("*************Args", args.toString());
					Log.i("-------------ret", str);
					if ((str != null) && !str.equals("-99")) {
						JSONObject json = new JSONObject(str);
						if ("0".equals(json.optString("retCode"))) {
							result = TaskResult.OK;
						}
					}
				} else if ("delete".equals(action)) {
					args.put("work_id",
							workList.get(selectedIndex).getWorkId());
					String str = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
							+ RequestUrl.DELETE_DAILY_WORK, args, true);
					Log.i("*************Args", args.toString());
					Log.i("-------------ret", str);
					if ((str != null) && !str.equals("-99")) {
						JSONObject json = new JSONObject(str);
						if ("0".equals(json.optString("retCode"))) {
							result = TaskResult.OK;
						}
					}
				}

			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}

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
				if ("getWorkList".equals(action)) {
					// Replaces workList with the entries parsed from the array the background task
					// stored.
					parseWorkList(loadedWorks);
				} else if ("excute".equals(action)) {
					if (selectedIndex < workList.size()) {
						workList.get(selectedIndex).setState("1");
					}
					dataChanged = true;
				} else if ("delete".equals(action)) {
					showToast("删除成功");
					dataChanged = true;
					// Removes the row locally instead of reloading, using the same selectedIndex
					// the request sent.
					workList.remove(selectedIndex);
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
			} else {
				if ("excute".equals(action)) {
					showToast("失败，请重试！");
				} else if ("getWorkList".equals(action)) {
					showToast("工作日志查询失败，请重试！");
				}
				dismissProgressDialog();
			}
			// Checked after success and failure alike, so the tip follows whatever list is left.
			if (workList.size() <= 0) {
				noWorkTip.setVisibility(View.VISIBLE);
			} else {
				noWorkTip.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if ("excute".equals(action)) {
				showProgressDialog("正在提交数据，请稍候...");
			} else if ("getWorkList".equals(action)) {
				showProgressDialog("正在获取数据，请稍候...");
			} else if ("delete".equals(action)) {
				showProgressDialog("正在提交数据，请稍候...");
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the adding screen marks the data changed and reloads.
		if (resultCode == Activity.RESULT_OK && requestCode == 23) {
			dataChanged = true;
			loadWorkList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailywork_detail);
		Intent intent = getIntent();
		// Month and day are zero-padded so initViews can read them at fixed positions 4-6 and 6-8;
		// month "3" and day "12" become "03" and "12".
		if (intent != null && intent.getExtras() != null) {
			String year = intent.getExtras().getString("year");
			String month = intent.getExtras().getString("month");
			if (month.length() < 2) {
				month = "0" + month;
			}
			String day = intent.getExtras().getString("day");
			if (day.length() < 2) {
				day = "0" + day;
			}
			date = year + month + day;
		}
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only records the result; super still handles the key, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("isDataChanged", dataChanged);
			setResult(Activity.RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs on first show and on each return, such as after an edit, so the list matches the
		// server.
		loadWorkList();
		super.onResume();
	}

}
