package cn.oblarex.portol.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.MainActivity.ActivityResultListener;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.MenuItem3;
import cn.oblarex.portol.ui.FilterListAdapter;
import cn.oblarex.portol.ui.activity.TodoScreenActivity;
import cn.oblarex.portol.util.ImageLoader;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase.Mode;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase.OnLastItemVisibleListener;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshBase.OnRefreshListener;
import cn.oblarex.portol.widget.refreshListView.PullToRefreshListView;

import com.nl.base.app.BaseFragment;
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

public class TodoFragment2 extends BaseFragment implements ActivityResultListener{
	
	private PullToRefreshListView listView;
	private TextView levelText;
	private ImageView levelTagImage;
	private TextView timeText;
	private ImageView timeTagImage;
	private TextView stateText;
	private TextView abstractText;
	
	private LinearLayout sortLevelLayout;
	private LinearLayout sortTimeLayout;
	private LinearLayout screenLayout;
	private ImageView navIndicator;	
	private LinearLayout levelContainer;
	
	private TextView topNameView;
	private TodoListAdapter adapter;
	/**
	 * Which sort tab is active: 0 sorts by level, any other value by create date; it also decides
	 * which tab a click moves the indicator toward.
	 */
	private int sortIndex;
	/**
	 * Sent as orderLevel "0" when true and "1" when false; only flipped by clicking the level tab
	 * while it is already active.
	 */
	private boolean levelAsc;
	/**
	 * Sent as orderByTime "0" when true and "1" when false, flipped the same way by the time tab.
	 */
	private boolean timeAsc;
	
	// 状态
	private int state = 0;
	// 等级
	private int level = 0;
	private String startTime;
	private String endTime;
	private String keyword;
	private String phoneNum;
	
	// 当前页
	private int curPage = 1;
	// 上最后一页
	private int lastPage = 1;
	// 每页大小
	private final int pageSize = 10;
	/**
	 * Mode of the latest pull gesture; only PULL_FROM_END triggers a load in the refresh listener.
	 */
	private Mode currentMode;
	/**
	 * When true, onPreExecute skips the progress dialog, so a pull-up load only shows the list's
	 * own footer.
	 */
	private boolean isLoadingMore;
	
	//indicator的宽度
	private int indicatorWidth;
	
	/**
	 * Single list shared with the adapter by reference; parseResult clears or appends to it and
	 * the adapter sees the change after notifyDataSetChanged.
	 */
	private List<MenuItem3> items = new ArrayList<MenuItem3>();
	
	//设置查询时是否重新加载
	private boolean reload;
	
	//统计数据
	private int totalCount = 0; //总的数量
	private int lowCount = 0;   //低等级的数量
	private int midCount = 0;   //中等级的数据
	private int highCount = 0;  //高等级的数据
	
	// 待办类型 0(待办信息)，1(投诉信息)，2(宽带信息)，3(营销信息)，4(充值信息)
	private int type;
	
	/**
	 * Called before every fresh query so the request starts again at page 1.
	 */
	private void resetPaging(){
		lastPage = 1;
		curPage = 1;
	}

	private void setupListeners(final LayoutInflater inflater) {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				final String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The mode is read before loading so the page logic can tell a pull from the end
				// apart from any other gesture.
				currentMode = refreshView.getCurrentMode();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (currentMode.compareTo(Mode.PULL_FROM_END) == 0) {
					// 在加载更多时去加载下一页而不是重新加载
					curPage = lastPage;
					curPage++;
					reload = false;
					loadData(true);
				}
			}
		});
		
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		sortLevelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first click on this tab only moves the indicator back from the time position
				// and keeps the current direction; a click while it is already active flips
				// levelAsc and swaps the arrow icon.
				if(sortIndex!=0){
					indicatorWidth = navIndicator.getWidth();
					// Slides from one indicator width to 0, the level tab's position; fillAfter
					// keeps the indicator there after the 100 ms animation ends.
					TranslateAnimation animation = new TranslateAnimation(indicatorWidth, 0, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true); 
					navIndicator.startAnimation(animation);
				}else{
					if (levelAsc) {
						levelTagImage.setImageResource(R.drawable.asc_sort);
					} else {
						levelTagImage.setImageResource(R.drawable.des_sort);
					}
					levelAsc = !levelAsc;
				}
				sortIndex = 0;
				reload = true;
				resetPaging();
				loadData(false);
			}
		});
		sortTimeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Mirrors the level tab: a first click slides the indicator one width to the
				// right, a repeat click flips timeAsc and swaps the arrow icon.
				if(sortIndex!=1){
					indicatorWidth = navIndicator.getWidth();
					TranslateAnimation animation = new TranslateAnimation(0, indicatorWidth, 0, 0);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true); 
					navIndicator.startAnimation(animation);
				}else{
					if (timeAsc) {
						timeTagImage.setImageResource(R.drawable.asc_sort);
					} else {
						timeTagImage.setImageResource(R.drawable.des_sort);
					}
					timeAsc = !timeAsc;
				}
				sortIndex = 1;
				reload = true;
				resetPaging();
				loadData(false);
			}
		});
		stateText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup and adapter are built on each click, filled with the three state
				// choices.
				View view = inflater.inflate(R.layout.todo_choice_pop, null);
				RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.titleLay);
				relativeLayout.setVisibility(View.GONE);
				ListView popListView = (ListView) view.findViewById(R.id.lv1);
				
				//PopupWindow的宽度
				int width = getResources().getDimensionPixelSize(R.dimen.todo_pop_width);
				final PopupWindow popWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT,false);
				final String[] choices = new String[]{"全部", "完成", "未完成"};
				FilterListAdapter adapter = new FilterListAdapter(getActivity(), choices);
				adapter.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
				adapter.setTextColor(getResources().getColor(R.color.white));
				popListView.setAdapter(adapter);
				
				popListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 means all states, so the label goes back to the neutral text;
						// the position itself becomes the doState value sent to the server (0 all,
						// 1 done, 2 not done), matching the mapping in handleResult.
						if(position==0){
							stateText.setText("状态");
						}else{
							stateText.setText(choices[position]);
						}
						state = position;
						popWindow.dismiss();
						reload = true;
						resetPaging();
						loadData(false);
					}
				});
				
				// A background drawable plus outside-touchable and focusable let a touch outside
				// the popup or the back key dismiss it.
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				popWindow.setOutsideTouchable(true);
				popWindow.setFocusable(true);
				
				if(popWindow.isShowing()){
					popWindow.dismiss();
				}else{
					// Centers the popup under the state label: for a 200 px popup and an 80 px
					// label the offset is -100 + 40 = -60 px.
					int pxOffsetLeft = -popWindow.getWidth()/2+stateText.getWidth()/2;
					popWindow.showAsDropDown(stateText, pxOffsetLeft, 0);
				}
			}
		});
		
		screenLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				// The fragment registers itself with the activity before starting the screen so
				// the activity can pass the result to handleResult; 20 is the request code that
				// handleResult checks.
				activity.setResultListener(TodoFragment2.this);
				Intent intent = new Intent(activity,TodoScreenActivity.class);
				activity.startActivityForResult(intent, 20);
			}
		});
	}

	private void parseResult(JSONObject json){
		// A fresh query replaces the list; a pull-up page is appended to what is already there.
		if(reload){
			items.clear();
		}
		/*
		 * 返回
		 * highLevelCnt	高等级条数
		 * midLevelCnt	中等级条数
		 * lowLevelCnt	低等级条数
		 * dataList	投诉列表
		 * 返回dataList的每行为
			todoId		待办Id
			title		待办标题
			time		生成时间
			content		待办内容
			status		待办状态
			cusPhonenum 客户号码
			level		等级
			appImgUrl	应用URL
			appName		应用名称
		 */
		try {
			lowCount = json.optInt("lowLevelCnt");
			midCount = json.optInt("midLevelCnt");
			highCount = json.optInt("highLevelCnt");
			// The total is the sum of the three level counts, e.g. 3 low, 5 mid and 2 high give
			// 10; a missing count reads as 0.
			totalCount = lowCount+midCount+highCount;
			
			// getJSONArray throws when dataList is absent, which jumps to the catch and leaves
			// items as they were after the optional clear.
			JSONArray array = json.getJSONArray("dataList");
			for (int i = 0; i < array.length(); i++) {
				MenuItem3 item = new MenuItem3();
				JSONObject tmp = array.getJSONObject(i);
				item.setCode(tmp.optString("todoId"));
				item.setLabel(tmp.optString("title"));
				item.setExtra(tmp.optString("content"));
				String time = tmp.optString("time");
				// Only the first 10 characters of the time are kept for display; a 19-character
				// value keeps its first 10, a shorter one is kept whole.
				if(time.length()>10){
					item.setActionUrl(time.substring(0, 10));
				}else{
					item.setActionUrl(time);
				}
				// Fields of MenuItem3 are reused for row data: kind holds the level as text,
				// visible the finished flag, header the phone number, footer the app name and
				// sortKey the icon URL, which getView reads back.
				item.setKind(tmp.optInt("level")+"");
				
				// Only status 1 counts as finished and shows the finish mark in the row.
				if(tmp.optInt("status")==1){
					item.setVisible(true);
				}else{
					item.setVisible(false);
				}
				item.setHeader(tmp.optString("cusPhonenum"));
				item.setFooter(tmp.optString("appName"));
				item.setSortKey(tmp.optString("appImgUrl"));
				items.add(item);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter already holds this same list, so the visible rows change once the caller
		// invokes notifyDataSetChanged.
		adapter.setItems(items);
	}
	
	/**
	 * 加载数据
	 * 
	 * @param isLoadingMore
	 */
	private void loadData(boolean isLoadingMore) {
		// Stored so onPreExecute can decide whether to show the progress dialog.
		this.isLoadingMore = isLoadingMore;
		TodoLoadTask task = new TodoLoadTask();
		task.setListener(taskListener);
		task.execute(new TaskParams());
	}
	
	private void updateSummary(){
		// The summary is built as alternating segments: style 0 for fixed text and style 1 for
		// highlighted numbers, then turned into one spannable by buildSpannable.
		List<Map<String, String>> segments = new ArrayList<Map<String, String>>();
		
		Map<String, String> summary1 = new HashMap<String, String>();
		summary1.put("content", "共有投诉数 ");
		summary1.put("style", "0");
		segments.add(summary1);
		
		Map<String, String> summary2 = new HashMap<String, String>();
		summary2.put("content", totalCount+"");
		summary2.put("style", "1");
		segments.add(summary2);
		
		Map<String, String> summary3 = new HashMap<String, String>();
		summary3.put("content", "，其中今日新增 ");
		summary3.put("style", "0");
		segments.add(summary3);
		
		Map<String, String> summary4 = new HashMap<String, String>();
		summary4.put("content", "0");
		summary4.put("style", "1");
		segments.add(summary4);
		
		Map<String, String> summary5 = new HashMap<String, String>();
		summary5.put("content", ";\n优先级高 ");
		summary5.put("style", "0");
		segments.add(summary5);
		
		Map<String, String> summary6 = new HashMap<String, String>();
		summary6.put("content", highCount+"");
		summary6.put("style", "1");
		segments.add(summary6);
		
		Map<String, String> summary7 = new HashMap<String, String>();
		summary7.put("content", "，优先级中 ");
		summary7.put("style", "0");
		segments.add(summary7);
		
		Map<String, String> summary8 = new HashMap<String, String>();
		summary8.put("content", midCount+"");
		summary8.put("style", "1");
		segments.add(summary8);
		
		Map<String, String> summary9 = new HashMap<String, String>();
		summary9.put("content", "，优先级低 ");
		summary9.put("style", "0");
		segments.add(summary9);
		
		Map<String, String> summary10 = new HashMap<String, String>();
		summary10.put("content", lowCount+"");
		summary10.put("style", "1");
		segments.add(summary10);
		
		SpannableStringBuilder spannable = buildSpannable(segments);
		abstractText.setText(spannable);
		
		abstractText.setLinkTextColor(0xffff0000);//链接文字颜色
		// LinkMovementMethod is what lets a ClickableSpan receive taps in a TextView.
		abstractText.setMovementMethod(LinkMovementMethod.getInstance());
		abstractText.setFocusable(false);
		abstractText.setClickable(false);
		abstractText.setLongClickable(false);
	}
	
	private SpannableStringBuilder buildSpannable(List<Map<String, String>> segments){
		SpannableStringBuilder ssb = null;
		// An empty or null list gives an empty builder rather than null, so setText always gets a
		// value.
		if(segments!=null && segments.size()>0){
			Resources res = getActivity().getResources();
			ssb = new SpannableStringBuilder();
			for (int i = 0; i < segments.size(); i++) {
				Map<String, String> item = segments.get(i);
				String content = item.get("content");
				String style = item.get("style");
				SpannableString spannableString = new SpannableString(content);
				// 0，默认，1，高亮，2，可点击
				if("1".equals(style)){
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							res.getColor(R.color.light_text));  
					spannableString.setSpan(colorSpan, 0, spannableString.length(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					ssb.append(spannableString);
				}else if("2".equals(style)){
					spannableString.setSpan(new ClickableText("0"), 0, spannableString.length(), 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(spannableString);
				}else{
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							res.getColor(R.color.dark_black));  
					spannableString.setSpan(colorSpan, 0, spannableString.length(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					ssb.append(spannableString);
				}
				
			}
		}else{
			ssb = new SpannableStringBuilder();
		}
		return ssb;
	}
	
	/**
	 * Span that shows its stored text in a short toast when tapped.
	 */
	private class ClickableText extends ClickableSpan{
		private String text;
		ClickableText(String text) {
            this.text = text;
        }
		 
		@Override
        public void onClick(View widget) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * 加载数据的任务
	 * 
	 */
	private class TodoLoadTask extends GenericTask {
		private JSONObject loadedFeed;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			JSONObject feed = null;
			JSONArray array = null;
			TaskResult result = TaskResult.FAILED;
			try {
				Map<String, String> args = new HashMap<String, String>();
				// The logged-in user's number; every other argument comes from the fragment's
				// current filter and sort fields.
				args.put("userNo", AppState.staffId);
				args.put("type", String.valueOf(type));
				args.put("curpage", String.valueOf(curPage));
				args.put("pageNum", String.valueOf(pageSize));
				args.put("level", String.valueOf(level));
				args.put("doState", String.valueOf(state));
				args.put("startTime", startTime);
				args.put("endTime", endTime);
				// Keyword and phone number are sent only when non-empty; the time bounds are
				// always put, even when null.
				if(!TextUtils.isEmpty(keyword)){
					args.put("keyWord", keyword);
				}
				if(!TextUtils.isEmpty(phoneNum)){
					args.put("phoneNum", phoneNum);
				}
				// Sort field depends only on sortIndex, while both direction flags are always
				// sent.
				if(sortIndex==0){
					args.put("orderOrder", "TODO_LEVEL");
				}else{
					args.put("orderOrder", "CREATE_DATE");
				}
				
				if (levelAsc) {
					args.put("orderLevel", "0");
				} else {
					args.put("orderLevel", "1");
				}
				
				if (timeAsc) {
					args.put("orderByTime", "0");
				} else {
					args.put("orderByTime", "1");
				}
				
				String ret = HttpUtil.postRequest(RequestUrl.CHECK_SERVER+RequestUrl.getTodoInfo, args, true);
				String url = RequestUrl.getTodoInfo;
				// Builds a log string of the endpoint plus the argument names only, without their
				// values.
				for(Object strObj: args.keySet()){
					url+="&"+strObj;
				}
				Log.e("url++++++++++++++++++", url);
				
		    	Log.i("*************Args",args.keySet().toString());
				Log.i("-------------ret", "返回结果"+ret);
				// A null reply or the string "-99" counts as failure.
				if (ret == null || ret.equals("-99")) {
					return TaskResult.FAILED;
				}
				//解析返回的数据
				array = new JSONArray(ret);
				// The reply is a JSON array whose first object carries counts and dataList; an
				// empty array still returns OK with loadedFeed left null.
				if(array.length()>0){
					feed = array.getJSONObject(0);
					loadedFeed = feed;
				}
				
				result = TaskResult.OK;
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	private TaskListener taskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// With a null feed parseResult is skipped, so items keep their previous contents
				// even on a fresh query.
				JSONObject loaded = ((TodoLoadTask) task).loadedFeed;
				if (loaded != null) {
					parseResult(loaded);
				}
				// The empty message depends on type, 0 to 4; any other type shows no toast.
				if (items.size()<=0) {
					if(type==0){
						showToast("暂无待办信息！");
					}else if(1==type){
						showToast("暂无投诉信息！");
					}else if(2==type){
						showToast("暂无宽带信息！");
					}else if(3==type){
						showToast("暂无营销信息！");
					}else if(4==type){
						showToast("暂无充值信息！");
					}
				}
				// Only a successful load advances lastPage, which the next pull-up adds one to.
				lastPage = curPage;
				// The progress dialog is dismissed here on success, and in the branch below on
				// failure.
				dismissProgressDialog();
			} else {
				if(type==0){
					showToast("获取待办信息失败！");
				}else if(1==type){
					showToast("获取投诉信息失败！");
				}else if(2==type){
					showToast("获取宽带信息失败！");
				}else if(3==type){
					showToast("获取营销信息失败！");
				}else if(4==type){
					showToast("获取充值信息失败！");
				}
			}
			// The summary and list are refreshed after both success and failure, and
			// onRefreshComplete ends any pull indicator.
			updateSummary();
			// 更新界面
			if (listView != null && adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Fresh queries show a blocking dialog; pull-up loads rely on the list footer.
			if (!isLoadingMore) {
				showProgressDialog("正在获取数据，请稍后...");
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "data";
		}

		@Override
		public void onCancelled(GenericTask task) {
		}
	};
	
	/**
	 * listview的adapter
	 * 
	 */
	private class TodoListAdapter extends BaseAdapter {
		private ImageLoader imageLoader = new ImageLoader(getActivity());
		private List<MenuItem3> items = TodoFragment2.this.items;
		public TodoListAdapter() {
		}

		public void setItems(List<MenuItem3> items) {
		}

		@Override
		public int getCount() {
			// Reads the fragment's shared list, so the row count follows its contents without
			// copying.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.todo_listviewitem, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.titleTv);
				holder.timeText = (TextView) convertView.findViewById(R.id.timeTv);
				holder.phoneText = (TextView) convertView.findViewById(R.id.phoneTv);
				holder.sourceText = (TextView) convertView.findViewById(R.id.sourceTv);
				holder.sourceImage = (ImageView) convertView.findViewById(R.id.sourceImg);
				holder.levelImage = (ImageView) convertView.findViewById(R.id.leftImg);
				holder.finishImage = (ImageView) convertView.findViewById(R.id.finishImg);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();
			MenuItem3 item = items.get(position);
			
			//设置不同等级,1是低优先级,2是中优先级,3是高优先级
			if("1".equals(item.getKind())){
				holder.levelImage.setImageResource(R.drawable.level_l);
			}else if("2".equals(item.getKind())){
				holder.levelImage.setImageResource(R.drawable.level_m);
			}else{
				holder.levelImage.setImageResource(R.drawable.level_h);
			}
			holder.titleText.setText(item.getLabel());
			holder.phoneText.setText(item.getHeader());
			holder.sourceText.setText(item.getFooter());
			holder.timeText.setText(item.getActionUrl());
			if(item.isVisible()){
				holder.finishImage.setVisibility(View.VISIBLE);
			}else{
				holder.finishImage.setVisibility(View.GONE);
			}
			
			// The source icon is forced to 24 by 24 pixels and the loader is capped at width 24
			// before loading the URL from sortKey.
			LayoutParams linearParams = holder.sourceImage.getLayoutParams();
			linearParams.width = 24;// 控件的宽强制设成24
			linearParams.height = 24;// 控件的高强制设成24
			holder.sourceImage.setLayoutParams(linearParams);
			imageLoader.setBitMapMaxWidth(24);
			imageLoader.DisplayImage(item.getSortKey(), holder.sourceImage);
			return convertView;
		}
		
		public class ViewHolder {  
            public TextView titleText;
            public TextView timeText;
            public TextView phoneText;
            public TextView sourceText;
            public ImageView sourceImage;
            public ImageView levelImage;
            public ImageView finishImage;
        }  
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;
		
		View view = inflater.inflate(R.layout.todo, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv);
		// Only pulling from the end is enabled, so the refresh listener is used just for loading
		// more pages.
		listView.setMode(Mode.PULL_FROM_END);
		adapter = new TodoListAdapter();
		adapter.setItems(items);
		ListView lv = listView.getRefreshableView();
		lv.setAdapter(adapter);
		levelText = (TextView) view.findViewById(R.id.levelTv);
		levelTagImage = (ImageView) view.findViewById(R.id.levelTagImg);
		timeText = (TextView) view.findViewById(R.id.timeTv);
		timeTagImage = (ImageView) view.findViewById(R.id.timeTagImg);
		stateText = (TextView) view.findViewById(R.id.stateTv);
		abstractText = (TextView) view.findViewById(R.id.abstractTv);
		
		sortLevelLayout = (LinearLayout) view.findViewById(R.id.tv1Lay);
		sortTimeLayout = (LinearLayout) view.findViewById(R.id.tv2Lay);
		screenLayout = (LinearLayout) view.findViewById(R.id.tv4Lay);
		navIndicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
		levelContainer = (LinearLayout) view.findViewById(R.id.levelLay);
		
		MainFragment parent = (MainFragment) getParentFragment();
		topNameView = (TextView) getActivity().findViewById(R.id.tvTopName);
		setupListeners(inflater);
		// Draws the summary with all counts at 0 until the first load finishes.
		updateSummary();
		return view;
	}
	
	@Override
	public void handleResult(int requestCode, int resultCode, Intent baseIntent) {
		// Only results for request code 20 with RESULT_OK are used; all six filter values are
		// replaced by the screen's extras.
		if(requestCode==20){
			if(resultCode == Activity.RESULT_OK){
				startTime = baseIntent.getExtras().getString("startTime");
				endTime = baseIntent.getExtras().getString("endTime");
				state = baseIntent.getExtras().getInt("state");
				level = baseIntent.getExtras().getInt("level");
				keyword = baseIntent.getExtras().getString("keyword");
				phoneNum = baseIntent.getExtras().getString("phoneNum");
				// The label mapping matches the popup choices: 1 done, 2 not done, anything else
				// the neutral label.
				if(state==1){
					stateText.setText("完成");
				}else if(state==2){
					stateText.setText("未完成");
				}else{
					stateText.setText("状态");
				}
				reload = true;
				resetPaging();
				loadData(false);
			}
		}
	}
}
