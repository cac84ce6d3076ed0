/*
 * Shows an app's comment list with a form for adding a rated comment. parseData reads the comment
 * id from the command and fetches the first page of ten comments. createContentView builds the
 * form and a paged ListView. In the form, six preset phrase views append their text to the input.
 * The send button posts the comment on a new thread and reports the outcome through a main-thread
 * Handler. A ListLoadAdapter fetches later pages, showing a footer while loading or a retry panel
 * after a failure.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.model.AppState;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.Comment;
import cn.oblarex.portol.ui.CommentAdapter;
import cn.oblarex.portol.util.RequestUrl;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ListLoadAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppDetailCommentFragment extends BaseLoadFragment {

	private RatingBar ratingBar;
	private EditText commentInput;
	/**
	 * Written by the posting thread; the value "0" means the server accepted the comment.
	 */
	private String commentResult = "";
	/**
	 * Set in parseData from the command's first argument and sent with every new comment, so
	 * parseData must have run before the send button is used.
	 */
	private String commentId;

	public AppDetailCommentFragment() {
		super(false);
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState, Object data) {
		View view = inflater.inflate(R.layout.app_detail_comment, null);
		
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		TextView tvCommentOne = (TextView) view.findViewById(R.id.tvCommentOne);
		TextView tvCommentTwo = (TextView) view.findViewById(R.id.tvCommentTwo);
		TextView tvCommentThree = (TextView) view.findViewById(R.id.tvCommentThree);
		TextView tvCommentFour = (TextView) view.findViewById(R.id.tvCommentFour);
		TextView tvCommentFive = (TextView) view.findViewById(R.id.tvCommentFive);
		TextView tvCommentSix = (TextView) view.findViewById(R.id.tvCommentSix);
		tvCommentOne.setOnClickListener(new CommentClickListener());
		tvCommentTwo.setOnClickListener(new CommentClickListener());
		tvCommentThree.setOnClickListener(new CommentClickListener());
		tvCommentFour.setOnClickListener(new CommentClickListener());
		tvCommentFive.setOnClickListener(new CommentClickListener());
		tvCommentSix.setOnClickListener(new CommentClickListener());
		
		commentInput = (EditText) view.findViewById(R.id.edComment);
		final Button commentBtn = (Button) view.findViewById(R.id.btnComment);
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(commentInput.getText().toString())) {
					new Thread(){
						public void run() {
							// Runs off the UI thread because CommentApi.addComment performs a
							// network call. The rating is sent as text, so 4.5 stars becomes
							// "4.5".
							commentResult = CommentApi.addComment(RequestUrl.CHECK_SERVER + RequestUrl.APP_COMMENT_ADD,
									commentId,
									AppState.nickname, 
									AppState.servNumber,
									commentInput.getText().toString(),
									ratingBar.getRating()+"");
							Log.e("Session.operName",AppState.nickname);
							// The result goes back to the main thread as message 0 (success, input
							// cleared) or 1 (failure), since toasts and views cannot be touched
							// from this thread.
							if("0".equals(commentResult)){
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(1);
							}
							
							super.run();
						}
					}.start();
				}else{
					Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		final ListView appList = (ListView)view.findViewById(R.id.lvComment);
		// 添加下载更多.. 
		final LinearLayout loadingView = (LinearLayout)inflater.inflate(R.layout.generic_loading, null);
		final LinearLayout prePanel = (LinearLayout) loadingView.findViewById(R.id.llPreLoading);
		final LinearLayout downLoadFailedPanel = (LinearLayout) loadingView.findViewById(R.id.llLoadingFailed);
		loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				inflater.getContext().getResources().getDimensionPixelSize(R.dimen.generic_lazyloading_height)));
		// The footer is added before setAdapter, as older ListView versions require. It is not
		// selectable, so tapping it does not count as an item click.
		appList.addFooterView(loadingView, null, false);

		List<AdapterItem> items = new ArrayList<AdapterItem>();
		
		final ListLoadAdapter loadAdapter = new ListLoadAdapter(getActivity(), new ListLoadAdapter.PageLoader() {
			@Override
			protected List<AdapterItem> loadPage(Object adapter, int position, int page) {
				List<AdapterItem> apps = new ArrayList<AdapterItem>();
				// Each page request re-reads the command, using its value and first argument as
				// the parameters of getComments.
				String apntype = ((Command)getSerializable()).getValue();
				String apkContextUrl =  (String)((Command)getSerializable()).getArgs()[0];
				// Pages hold 10 comments, the same size parseData uses for the first page.
				List<Comment> appEntrys = CommentApi.getComments(apntype, page,10,apkContextUrl);
				for (Comment appEntry : appEntrys) {
					apps.add(new CommentAdapter(appEntry));
				}
				return apps;
			}
		}) {
			
			@Override
			protected void onLoadStart(Context context, Object o) {
				// A successful earlier load removes the footer, so a new load puts it back.
				// Otherwise the footer is reset to its loading state.
				if(appList.getFooterViewsCount()!=0) {
					loadingView.setVisibility(View.VISIBLE);
					prePanel.setVisibility(View.VISIBLE);
					downLoadFailedPanel.setVisibility(View.GONE);
				} else {
					appList.addFooterView(loadingView,null,false);
				}
			}
			
			@Override
			protected void onLoadFinish(Context context, Object o, Exception error) {
				if(error==null) {
					// On success the footer goes away. On error it switches to the failure panel,
					// whose text calls startLoad again when tapped.
					appList.removeFooterView(loadingView);
				} else {
					loadingView.setVisibility(View.VISIBLE);
					prePanel.setVisibility(View.GONE);
					downLoadFailedPanel.setVisibility(View.VISIBLE);
					
					TextView tvNoDownload = (TextView) downLoadFailedPanel.findViewById(R.id.tvLoadingFailed);
					tvNoDownload.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startLoad();
						}
					});
				}
			}
			
		};
		loadAdapter.setItems(items);
		appList.setAdapter(loadAdapter);

		loadAdapter.bindListView(appList, 3);	
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	    
		return view;
	}

	@Override
	public Serializable parseData(Serializable param) {
		commentId = (String)((Command)param).getArgs()[0];
		
		return CommentApi.getComments(RequestUrl.CHECK_SERVER+RequestUrl.APP_COMMENT_URL,1,10, commentId);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment has detached; getActivity() is then null and
			// the toast would fail, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
				commentInput.setText("");
				break;

			case 1:
				Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	private class CommentClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView tv = (TextView)v;
			String comment = commentInput.getText().toString();
			// Appends with no separator: input "Good" plus a tapped phrase "fast" gives
			// "Goodfast".
			commentInput.setText(comment + tv.getText().toString());
		}
	}
}
