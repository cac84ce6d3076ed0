/*
 * Builds a ListView of ten AppDetail rows from fixed strings, each wrapped in an
 * AchievementAdapter and shown through a GridAdapter2, and gives it full-size layout params. The
 * data argument passed to createContentView is not used. parseData ignores its input and returns
 * the result of CommentApi.queryList as the parsed data.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.CommentApi;
import cn.oblarex.portol.model.AppDetail;
import cn.oblarex.portol.ui.AchievementAdapter;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AchievementContentFragment extends BaseLoadFragment{
	public AchievementContentFragment() {
		super();
	}
	/**
	 * isStartLoad is passed straight to BaseLoadFragment.
	 */
	public AchievementContentFragment(boolean isStartLoad){
		super(isStartLoad);
	}
	/** 
	 * 1.加载显示框架
	 * 2.加载ListView适配器
	 */
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,Object data) {
		ListView achivementListView = (ListView) inflater.inflate(R.layout.achievement_content,null);
		List<AdapterItem> items = new ArrayList<AdapterItem>();
		
		// Each row's fields are fixed strings plus the loop index: for i = 0 the id is "05-19" and
		// the name "230"; for i = 9 the id is "05-10".
		for(int i=0;i<10;i++){
			AppDetail appDetail = new AppDetail();
			appDetail.setAppId("05-1"+(9-i));
			appDetail.setAppName("23"+i);
			appDetail.setAppIcon("147"+i);
			appDetail.setAppVersion("78"+i);
			appDetail.setAppUrl("54"+i);
			AdapterItem adapterItem = new AchievementAdapter(appDetail);
			items.add(adapterItem);
		}
		GridAdapter2 gaAdapter = new GridAdapter2(getActivity(), items);
		achivementListView.setAdapter(gaAdapter);
		achivementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			
		});
		achivementListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return achivementListView;
	}
	/**
	 * 查询应用列表
	 */
	@Override
	public Serializable parseData(Serializable data) {
		// The incoming data is ignored; the arguments are always "", 0, 12, "".
		return CommentApi.queryList("",0,12,"");
	}
}
