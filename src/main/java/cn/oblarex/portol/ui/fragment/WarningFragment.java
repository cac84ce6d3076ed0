/*
 * Lists per-app warning counts fetched from the server and launches the matching app when a row is
 * tapped. reload starts a WarningTask, whose background step posts the operator number and parses
 * the JSON into parsedWarnings. The task listener then copies that list into warnings, the list
 * the adapter reads, and refreshes the adapter. Each row shows the app name, an icon loaded from
 * the parsed URL and one styled sentence built by buildTitleSpannable and buildSpannable. Nothing
 * is loaded when the view is created; rows appear only after reload finishes.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.MenuItem3;
import cn.oblarex.portol.util.ImageLoader;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshListView;
import cn.oblarex.ui.ToastUtil2;

import com.nl.base.app.BaseFragment;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskAdapter;
import com.nl.base.task.TaskListener;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class WarningFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private WarningAdapter adapter;
	private List<MenuItem3> warnings = new ArrayList<MenuItem3>();
	/**
	 * parseWarnings writes this from the task's background method and onPostExecute reads it;
	 * volatile makes the new list reference visible across those threads. It is replaced as a
	 * whole and never changed in place.
	 */
	private volatile List<MenuItem3> parsedWarnings = new ArrayList<MenuItem3>();

	private TaskListener taskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "";
		}

		@Override
		public void onCancelled(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the shown list is replaced, not merged, so rows from an earlier load
			// disappear. The empty-list toast fires only when the adapter exists, which is after
			// onCreateView. Both branches dismiss the dialog opened in onPreExecute.
			if (result == TaskResult.OK) {
				warnings.clear();
				warnings.addAll(parsedWarnings);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					if (warnings.size() < 1) {
						ToastUtil2.show(mContext, "您暂无预警事项");
					}
				}
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showToast("待办信息获取失败！");
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			showProgressDialog("正在获取数据，请稍侯...");
		}
	};

	/**
	 * Parses a color-state-list XML resource; on a parse or read error it prints the trace and
	 * returns null, and the parser is closed in every case.
	 */
	private ColorStateList loadColorStates(final int res) {
		ColorStateList colorStateList = null;
		XmlResourceParser parser = mActivity.getResources().getXml(res);
		try {
			colorStateList = ColorStateList.createFromXml(
					mActivity.getResources(), parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		return colorStateList;
	}

	/**
	 * Builds eight segments that alternate a fixed label (style "0") with a count (style "1"). The
	 * counts come from the fields parseWarnings fills: title is totalCnt, subtitle highCnt,
	 * iconUrl midCnt and tag lowCnt. With 5, 2, 1 and 2 the text reads "共有预警  5，其中优先级高 2，优先级中
	 * 1，优先级低 2".
	 */
	private SpannableStringBuilder buildTitleSpannable(MenuItem3 item) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Map<String, String> data = new HashMap<String, String>();
		data.put("content", "共有预警  ");
		data.put("style", "0");
		list.add(data);

		data = new HashMap<String, String>();
		data.put("content", item.getTitle());
		data.put("style", "1");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", "，其中优先级高 ");
		data.put("style", "0");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", item.getSubtitle());
		data.put("style", "1");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", "，优先级中 ");
		data.put("style", "0");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", item.getIconUrl());
		data.put("style", "1");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", "，优先级低 ");
		data.put("style", "0");
		list.add(data);
		
		data = new HashMap<String, String>();
		data.put("content", item.getTag());
		data.put("style", "1");
		list.add(data);
		
		SpannableStringBuilder titleBuilder = buildSpannable(list);

		return titleBuilder;
	}

	private SpannableStringBuilder buildSpannable(
			List<Map<String, String>> list) {
		SpannableStringBuilder builder;
		// A null or empty list yields an empty builder without touching resources.
		if (list == null || list.size() <= 0) {
			builder = new SpannableStringBuilder();
		} else {
			Resources res = getActivity().getResources();

			builder = new SpannableStringBuilder();
			// Converts 17 dip to pixels for the current display, for example 34 px at a density of
			// 2.0; TextAppearanceSpan takes the size in pixels.
			int size = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 17, res.getDisplayMetrics());

			ColorStateList detailsColor = loadColorStates(R.color.daily_text_color4);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> data = list.get(i);
				String text = data.get("content");
				String style = data.get("style");
				SpannableString spannableString = new SpannableString(text);

				// Count segments get bold monospace at that size, with the daily_text_color1 state
				// list as text color and daily_text_color4 as link color. Label segments get only
				// the dark_black2 color. Segments are appended in list order.
				if ("1".equals(style)) {
					ColorStateList color = loadColorStates(R.color.daily_text_color1);
					TextAppearanceSpan textSpan = new TextAppearanceSpan(
							"monospace", Typeface.BOLD, size, color, detailsColor);
					spannableString.setSpan(textSpan, 0,
							spannableString.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							res.getColor(R.color.dark_black2));
					spannableString.setSpan(colorSpan, 0,
							spannableString.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				builder.append(spannableString);
			}
		}

		return builder;
	}

	private void parseWarnings(String response) {
		// Collects the rows in a new list that the UI thread copies into the shown list; a
		// malformed response throws and leaves the shown list as it is.
		List<MenuItem3> items = new ArrayList<MenuItem3>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				MenuItem3 item = new MenuItem3();
				JSONObject object = array.getJSONObject(i);

				item.setCode(object.optString("appId"));
				item.setLabel(object.optString("appName"));
				item.setFooter(object.optString("clientId"));
				item.setSortKey(object.optString("appURL"));
				// Counts are stored as strings in title, subtitle, iconUrl and tag, and a missing
				// count is read as 0; buildTitleSpannable reads them back from those same fields.
				item.setTitle(String.valueOf(object.optInt("totalCnt", 0)));
				item.setSubtitle(String.valueOf(object.optInt("highCnt", 0)));
				item.setIconUrl(String.valueOf(object.optInt("midCnt", 0)));
				item.setTag(String.valueOf(object.optInt("lowCnt", 0)));
				item.setMenuName(object.optString("appType"));

				// Rows whose total is zero or less are dropped, so an app with no warnings is not
				// listed, and an all-zero response yields an empty list and the "no warnings"
				// toast.
				if (object.optInt("totalCnt", 0) > 0) {
					items.add(item);
				}
			}
			parsedWarnings = items;
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked so that WarningTask's catch reports FAILED and parsedWarnings
			// keeps its earlier list.
			throw new RuntimeException(e);
		}
	}

	private void loadWarnings() {
		WarningTask task = new WarningTask();
		task.setListener(taskListener);
		TaskParams params = new TaskParams();
		task.execute(params);

	}

	public void reload() {
		loadWarnings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;

		View view = inflater.inflate(R.layout.todofragment, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv);
		// Pull-to-refresh is switched off; refreshing happens only through reload.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new WarningAdapter();
		// The adapter goes on the inner ListView returned by getRefreshableView, while the click
		// listener is set on the wrapper.
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	private class WarningAdapter extends BaseAdapter {
		private ImageLoader imageLoader;

		public WarningAdapter() {
			imageLoader = new ImageLoader(getActivity());
			imageLoader.setBitMapMaxWidth(80);
		}

		@Override
		public int getCount() {
			return warnings == null ? 0 : warnings.size();
		}

		@Override
		public Object getItem(int position) {
			return warnings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WarningViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new WarningViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.todoitem, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.appName);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.logo = (ImageView) convertView
						.findViewById(R.id.appLog);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (WarningViewHolder) convertView.getTag();
			}

			// 获取当前对象
			MenuItem3 item = warnings.get(position);

			// An empty label hides the name view; a recycled row is made visible again when the
			// next item has a label.
			if (!TextUtils.isEmpty(item.getLabel())) {
				viewHolder.name.setVisibility(View.VISIBLE);
				viewHolder.name.setText(item.getLabel());
			} else {
				viewHolder.name.setVisibility(View.GONE);
			}

			// The styled text is rebuilt on every getView call, including each time a row scrolls
			// back into view.
			SpannableStringBuilder builder = buildTitleSpannable(item);
			viewHolder.content.setText(builder);

			// 设置图标
			imageLoader.DisplayImage(item.getSortKey(), viewHolder.logo);

			return convertView;
		}

		public class WarningViewHolder {
			public TextView name;
			public TextView content;
			public ImageView logo;
		}
	}

	private class WarningTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.FAILED;
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("oper_id", AppState.servNumber);
				// Posts oper_id set to AppState.servNumber. A null reply or the string "-99"
				// leaves the result FAILED, and any exception, including one from parseWarnings,
				// is caught and also gives FAILED.
				String json = HttpUtil.postRequest(RequestUrl.CHECK_SERVER
						+ RequestUrl.getWarningInfo, paramsMap, true);

				Log.i("-------------预警数据",json);
				if (json != null && !json.equals("-99")) {
					parseWarnings(json);
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns the click position into a warnings index by subtracting one and clamping at zero:
		// a click reported at 3 reads warnings[2], while 0 and 1 both read warnings[0].
		position = position - 1;
		position = (position < 0 ? 0 : position);
		MenuItem3 item = warnings.get(position);
		String url = item.getFooter();
		if (!TextUtils.isEmpty(url)) {
			// Looks up the app id in AppState.actionAppIds using the item URL as the key. Items
			// without a URL do nothing when tapped.
			String appId = AppState.actionAppIds.get(url);
			// The app is launched with type "99", the item's menu name and label, and an empty
			// parameter map.
			String type = "99";
			PortolUtils.launchApp(getActivity(), appId, url, type, item.getMenuName(),
					item.getLabel(), new HashMap<String, String>());
		}
	}

}
