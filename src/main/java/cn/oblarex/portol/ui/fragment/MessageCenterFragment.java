/*
 * Fetches a list of messages or announcements from a server and shows each entry as read or
 * unread. The type string, taken from the first argument of the Command, chooses both the request
 * URL in parseData and what a tap does in the click listener. parseData builds the request and
 * returns the server's reply as a String. createContentView casts its obj argument to a String,
 * parses it into the shared messages list and binds that list through MessageListAdapter.
 * selectedPosition links a tap to the later read-state update, which happens either on activity
 * result 11 or when the back stack becomes empty.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.PostalAddress;
import cn.oblarex.portol.ui.activity.MessageDetailActivity;
import cn.oblarex.portol.util.RequestUrl;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MessageCenterFragment extends BaseLoadFragment {
	

	public MessageCenterFragment() {
		super(true);
	}

	private TextView titleView;
	/**
	 * Empty until it is set from the Command args. Only "messageCenter" and "announcement" change
	 * behaviour; any other value sends no request and makes taps do nothing.
	 */
	private String type = "";
	private ListView listView;
	/**
	 * The adapter holds this same list, so rows appended by parseMessages and read-flag changes
	 * appear after notifyDataSetChanged. This class only appends to it and never clears it.
	 */
	private List<PostalAddress> messages = new ArrayList<PostalAddress>();
	private MessageListAdapter adapter;
	/**
	 * Index of the last tapped row, or -1 if there is none. Both read-state updates check it
	 * against messages.size() before using it.
	 */
	private int selectedPosition = -1;
	/**
	 * Both dates are yyyyMMdd strings set by loadMessages. getView compares them with the first
	 * eight characters of each push time.
	 */
	private String todayDate;
	private String yesterdayDate;

	/**
	 * Attaches the row-tap handler. It uses listView, so it must run after initViews(View) has
	 * assigned it.
	 */
	private void initViews() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selectedPosition = position;
				PostalAddress msg = messages.get(position);
				if("messageCenter".equals(type)){
					Intent it = new Intent(getActivity(),
					MessageDetailActivity.class);
					it.putExtra("msg", msg);
					// Request code 11 is matched in onActivityResult, which marks this row read
					// when the detail screen returns RESULT_OK.
					startActivityForResult(it, 11);
				}else if("announcement".equals(type)){
					// Pops the top back-stack entry first, then hides this list and adds an
					// AnnouncementFragment as a new entry. When the entry count later returns to
					// zero, the listener from onActivityCreated marks the row read.
					getFragmentManager().popBackStackImmediate();
					AnnouncementFragment af = new AnnouncementFragment();
					af.setSerializable(msg);
					getFragmentManager().beginTransaction()
							.hide(MessageCenterFragment.this)
							.add(R.id.genericWrap, af)
							.addToBackStack(null).commit();
				}
			}
		});
	}

	private void initViews(View paramView) {
		titleView = (TextView) getActivity().findViewById(R.id.tvTitle);
		listView = (ListView) paramView.findViewById(R.id.messageListView);
		adapter = new MessageListAdapter(getActivity(), messages);
		listView.setAdapter(adapter);
	}

	/**
	 * Computes today's and yesterday's dates before parsing so getView can label times. Malformed
	 * JSON is only logged, and messages keeps any rows appended before the error.
	 */
	private void loadMessages(String msgs) {
		Calendar calendar = Calendar.getInstance();
		long currentTime = new Long(calendar.getTimeInMillis());
		Date date = new Date(currentTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		todayDate = dateFormat.format(date);
		// Calendar.add carries across month and year boundaries, so yesterday is still correct on
		// the first day of a month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yesdayTime = new Long(calendar.getTimeInMillis());
		Date yesDate = new Date(yesdayTime);
		yesterdayDate = dateFormat.format(yesDate);
			try{
				parseMessages(msgs);			
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	
	// Fallback device identifier when the IMEI is unavailable
	private String reloadData(){		
        String idStr = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return idStr;
	}

	/**
	 * Maps each object in the JSON array to a PostalAddress. optString gives "" for a missing key,
	 * so absent fields become empty strings instead of throwing. A null or empty msgStr adds
	 * nothing.
	 */
	private void parseMessages(String msgStr) throws JSONException{
		if (!TextUtils.isEmpty(msgStr)){			
			JSONArray msgArray = new JSONArray(msgStr);			
			for (int i = 0; i < msgArray.length(); i++) {
				PostalAddress ad = new PostalAddress();			
				JSONObject msgObj = msgArray.getJSONObject(i);
				ad.setInfoId(msgObj.optString("info_id"));
				ad.setTitle(msgObj.optString("app_name"));
				ad.setContent(msgObj.optString("info_content"));
				ad.setPushTime(msgObj.optString("push_time"));
				ad.setSender(msgObj.optString("create_oper"));
				// getView treats only the value "1" as read; any other value, including "", is
				// shown as unread.
				ad.setReadFlag(msgObj.optString("is_send")); //表示是否是已读消息；
				messages.add(ad);			
			}
		}		
	}

	@Override
	public View createContentView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle, Object obj) {
		
		// The type is read from the Command here only if parseData has not already set it. The
		// cast assumes the serializable is a Command whose first arg is a String.
		if(TextUtils.isEmpty(type)){
			Command cmd = (Command) getSerializable();
			Object[] arr = cmd.getArgs();
			if (arr != null && arr.length > 0){
				type = (String) arr[0];
			}
		}

		String msgs = (String) obj;
		Log.i("-------------shuju", msgs);
		
		View paramView = paramLayoutInflater.inflate(R.layout.message_center,
				paramViewGroup, false);
		// The order matters: messages and the two date strings are filled before the adapter is
		// built, and the click listener needs the listView that initViews(View) assigns.
		loadMessages(msgs);
		initViews(paramView);
		initViews();	
		
		
		return paramView;
	}

	/**
	 * Puts the staff id, region id, device id and joined role ids into the request parameters,
	 * posts them to the URL chosen by type, and returns the reply text. An unrecognised type
	 * returns "" without making a request.
	 */
	@Override
	public Serializable parseData(Serializable paramSerializable) {
		Command cmd = (Command) paramSerializable;
		
		Object[] arr = cmd.getArgs();
		if (arr != null && arr.length > 0){
			type = (String) arr[0];
		}
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId returns null, the ANDROID_ID value from reloadData is sent as imei
		// instead.
		String deviceId = tm.getDeviceId();
		if(deviceId!=null){
			Log.e("run",deviceId);
		}else{
			deviceId = reloadData();			
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userNo", AppState.staffId);
		params.put("areaId", AppState.regionId);
		params.put("imei", deviceId);
		
		// Joins all role ids with commas; for example, ids 3, 7 and 9 give "3,7,9". With no roles,
		// the roleId parameter is left out.
		StringBuffer rolesBuf = new StringBuffer();
		for(int i = 0;i < AppState.roles.size(); i ++){
			rolesBuf.append(AppState.roles.get(i).getRoleId());
			if(i != AppState.roles.size() - 1){
				rolesBuf.append(",");
			}
		}
		if (rolesBuf.length() > 0){
			params.put("roleId", rolesBuf.toString());
		}
		
		
		String msgList  ="";
		if("messageCenter".equals(type)){
		    msgList = CommentApi.request(RequestUrl.CHECK_SERVER+RequestUrl.MESSAGECENTER_GETALL_URL, params);
		}else if("announcement".equals(type)){
			msgList = CommentApi.request(RequestUrl.CHECK_SERVER+RequestUrl.QUERYANNOUNCEMENT_URL, params);
		}
		return msgList;
	}

	/**
	 * Binds PostalAddress rows to msgitem views and reuses inflated views through the ViewHolder
	 * stored as the view tag.
	 */
	private class MessageListAdapter extends BaseAdapter{

		private Context context;
		public class ViewHolder {
			public ImageView readTagImg;
			public TextView title;
			public TextView time;
			public TextView content;
		}

		private List<PostalAddress> items;

		public MessageListAdapter(Context paramContext,
				List<PostalAddress> paramList) {
			this.context = paramContext;
			this.items = paramList;
		}

		public int getCount() {
			if (this.items == null)
				return 0;

			return this.items.size();
		}

		public Object getItem(int paramInt) {
			return this.items.get(paramInt);
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msgitem, null);
				holder.title = (TextView) convertView.findViewById(R.id.msgTitle);
				holder.time = (TextView) convertView.findViewById(R.id.msgTime);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.readTagImg = (ImageView) convertView.findViewById(R.id.readTagImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PostalAddress item = items.get(paramInt);
			holder.title.setText(item.getTitle());
			// A push time of eight or more characters is split into a day part and a remainder. If
			// the day part equals todayDate or yesterdayDate, it is replaced by the matching label
			// and the text from index 8 onward is appended. Otherwise the whole string is shown.
			if(item.getPushTime()!=null && item.getPushTime().length()>=8){
				String dayStr = item.getPushTime().substring(0, 8);
				if(todayDate.equals(dayStr)){
					holder.time.setText("今天"+item.getPushTime().substring(8));	
				}else if(yesterdayDate.equals(dayStr)){
					holder.time.setText("昨天"+item.getPushTime().substring(8));
				}else{
					holder.time.setText(item.getPushTime());
				}
			}			
			holder.content.setText(item.getContent());
			if("1".equals(item.getReadFlag())){//否则会显示重用ListViewItem中bg没被重设得问题;
				holder.readTagImg.setBackgroundResource(R.drawable.msg_read);
				holder.title.setTextColor(getResources().getColor(R.color.msg_sel_title_color));
			}else{
				holder.readTagImg.setBackgroundResource(R.drawable.msg_unread);
				holder.title.setTextColor(getResources().getColor(R.color.msg_title_color));
			}

			return convertView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		 // Registered with the activity's FragmentManager, so any back-stack change that brings
		 // the count to zero triggers the update, not only closing an announcement.
		 FragmentManager.OnBackStackChangedListener listener=new FragmentManager.OnBackStackChangedListener(){
		        public void onBackStackChanged() {  
		            int   backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		            //处理公告界面返回列表前更新当前选中条目的已读状态
		            if(backStackEntryCount ==0){
		            	if(selectedPosition >= 0 && selectedPosition < messages.size()){
		            		messages.get(selectedPosition).setReadFlag("1"); //更新为已读
		            		adapter.notifyDataSetChanged();
		            	}
		            }
		        }    
		    };
		    getFragmentManager().addOnBackStackChangedListener(listener);  

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 11 together with RESULT_OK marks the row read. A cancelled return
		// leaves it unread.
		if (11 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if(selectedPosition >= 0 && selectedPosition < messages.size()){
	        		messages.get(selectedPosition).setReadFlag("1"); //更新为已读
	        		this.adapter.notifyDataSetChanged();
	        	}
			}
		}
	}
	
	/**
	 * Sets the shared title bar text again each time this fragment is shown, for example after the
	 * announcement transaction that hid it is popped.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {		
		super.onHiddenChanged(hidden);
		if (!hidden) { 
			if("messageCenter".equals(type)){
				titleView.setText("消息中心");
			}else if("announcement".equals(type)){
				titleView.setText("系统公告");
			}
		}
	}
}
