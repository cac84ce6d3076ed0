/*
 * Shows one announcement passed in as the fragment's serializable and sets the activity's title
 * view to the detail heading. When the announcement is unread, it starts a background task that
 * posts the staff id and the notice id to the message-center set-read endpoint.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.PostalAddress;
import cn.oblarex.portol.util.RequestUrl;

import com.nl.base.app.BaseFragment;
import com.nl.base.http.HttpUtil;
import com.nl.base.task.GenericTask;
import com.nl.base.task.TaskParams;
import com.nl.base.task.TaskResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one announcement: its title, body and push time as the date.
 */
public class AnnouncementFragment extends BaseFragment {
	
	/**
	 * Assigned in onCreateView on the main thread and read later by MarkReadTask in the
	 * background.
	 */
	private PostalAddress announcement;
	
	private class MarkReadTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.FAILED;
			try {
				// With no announcement the task does nothing and reports FAILED.
				if (announcement != null) {
					Map<String, String> prop = new HashMap<String, String>();
					prop.put("userNo", AppState.staffId);
					prop.put("noticeId", announcement.getInfoId());
					
					// The response is not examined: the task reports OK whenever the post
					// completes without throwing, and any exception turns into FAILED.
					HttpUtil.postRequest(RequestUrl.CHECK_SERVER+RequestUrl.MESSAGECENTER_SETREAD_URL, prop,true);
					
					result = TaskResult.OK;
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

	}
	
	private void markAsRead() {
		MarkReadTask task = new MarkReadTask();
		TaskParams params = new TaskParams();
		task.execute(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((TextView)getActivity().findViewById(R.id.tvTitle)).setText("公告详情");
		
		View rootView = inflater.inflate(R.layout.announcement_detail, null);
		
		TextView title = (TextView)rootView.findViewById(R.id.noticeTitle);
		TextView content = (TextView)rootView.findViewById(R.id.noticeContent);
		TextView date = (TextView)rootView.findViewById(R.id.date);
		
		
		// If the serializable is null, the three text views keep their layout defaults and no read
		// request is made.
		announcement = (PostalAddress)this.getSerializable();
		if (announcement != null) {
			title.setText(announcement.getTitle());
			content.setText(announcement.getContent());
			date.setText(announcement.getPushTime());
			
			// A read flag of "0" marks an unread notice, so only those trigger the read
			// request.
			if ("0".equals(announcement.getReadFlag())) {
				// 标记为已读
				markAsRead();
			}
		}
		
		return rootView;
	}

}
