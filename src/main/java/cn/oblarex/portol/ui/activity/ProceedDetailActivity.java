/*
 * Shows a detail page for the phone number passed in the extras. It has three tabs switched by
 * radio buttons, with a cursor image that slides under the chosen tab. It also has a grid of four
 * title labels, a grid of eight fixed service tiles and a panel that slides in and out.
 * TabSwitchListener uses currentTab, screenWidth and the shared animation field to build each
 * cursor move from the old tab's offset to the new one. The show button computes translateDistance
 * and slides hideLayout up into place. The toggle button slides it back by the last computed
 * distance.
 */
package cn.oblarex.portol.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.oblarex.portol.GenericBaseActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.PageResult;
import cn.oblarex.portol.ui.GridItemAdapter;
import cn.oblarex.portol.util.GetStatusHeight;
import cn.oblarex.portol.util.InitCursorImage;
import cn.oblarex.portol.widget.MyGridView;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import java.util.ArrayList;
import java.util.List;

public class ProceedDetailActivity extends GenericBaseActivity
{
	ImageButton showHideButton = null;
	/**
	 * Set only by the show button's click; the hide listener reuses it, so it is 0 until the panel
	 * has been shown once.
	 */
	int translateDistance = 0;
	LinearLayout hideLayout = null;
	LinearLayout showLayout = null;
	RadioButton baseMessageTab = null;
	RadioButton baseCustomTab = null;
	RadioButton openedServiceTab = null;
	LinearLayout tab1Layout = null;
	LinearLayout tab2Layout = null;
	LinearLayout tab3Layout = null;
	ImageButton toggleButton = null;
	MyGridView mainGrid = null;
	
	MyGridView openGrid = null;
	
	TitleAdapter titleAdapter = null;
	
	List<String> titles = new ArrayList<String>();
	
	/**
	 * Each inner list holds exactly three elements in this order: label String, background
	 * drawable id, icon drawable id. ServiceAdapter casts by index and relies on that order.
	 */
	List<List> serviceItems = new ArrayList<List>(); 
	
	ImageView cursorView = null;
	
	//当前页卡编号
	int currentTab = 0;
	
	//屏幕宽度
	int screenWidth = 0;
	/**
	 * One animation object is shared by the tab listener and both panel buttons, so a tab click
	 * that matches no branch reuses whatever was assigned last.
	 */
	TranslateAnimation animation = null;
	
	//获取屏幕高度
	private int getScreenHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	//初始化服务列表
	private void initServiceData()
	{
		// Each item uses the same u98_normal background and its own icon; the lists are added to
		// serviceItems in item1..item8 order, which becomes the adapter position.
		List<Object> item1 = new ArrayList<Object>();
		item1.add("家庭宽带");
		item1.add(R.drawable.u98_normal);
		item1.add(R.drawable.u29_normal);
		List<Object> item2 = new ArrayList<Object>();
		item2.add("互联网电视");
		item2.add(R.drawable.u98_normal);
		item2.add(R.drawable.u34_normal);
		List<Object> item3 = new ArrayList<Object>();
		item3.add("家庭网");
		item3.add(R.drawable.u98_normal);
		item3.add(R.drawable.u36_normal);
		List<Object> item4 = new ArrayList<Object>();
		item4.add("集团通讯录");
		item4.add(R.drawable.u98_normal);
		item4.add(R.drawable.u39_normal);
		List<Object> item5 = new ArrayList<Object>();
		item5.add("集团彩铃");
		item5.add(R.drawable.u98_normal);
		item5.add(R.drawable.u48_normal);

		List<Object> item6 = new ArrayList<Object>();
		item6.add("集团通讯录");
		item6.add(R.drawable.u98_normal);
		item6.add(R.drawable.u44_normal);
		
		List<Object> item7 = new ArrayList<Object>();
		item7.add("\u036c同事网");
		item7.add(R.drawable.u98_normal);
		item7.add(R.drawable.u129_normal);

		List<Object> item8 = new ArrayList<Object>();
		item8.add("\u0368通讯助手");
		item8.add(R.drawable.u98_normal);
		item8.add(R.drawable.u134_normal);
		
		serviceItems.add(item1);
		serviceItems.add(item2);
		serviceItems.add(item3);
		serviceItems.add(item4);
		serviceItems.add(item5);
		serviceItems.add(item6);
		serviceItems.add(item7);
		serviceItems.add(item8);
	}
	//获取屏幕宽度
	private int getScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proceed_detail);
		//获取号码
		Bundle bundle = this.getIntent().getExtras();
        // getExtras() is used without a null check, so this page expects to be started with an
        // extras bundle that holds "phoneNo".
        String phoneNo = bundle.getString("phoneNo");
        ((TextView)this.findViewById(R.id.phoneNo)).setText(phoneNo);
        //初始化页卡
		cursorView = (ImageView)this.findViewById(R.id.cursor);
		InitCursorImage ini = new InitCursorImage(cursorView,this,R.drawable.line);
		ini.initcursorimage();
		//获取屏幕宽度为下面动画做准备目的是计算出移动距离
		initServiceData();
		// The cursor offsets treat each tab as one third of this width: with 1080 px, tabs 0, 1
		// and 2 sit at x = 0, 360 and 720.
		screenWidth = getScreenWidth();
		//test data
		titles.add("套餐");
		titles.add("增值服务");
		titles.add("基础功能");
		titles.add("活动");
		toggleButton = (ImageButton)findViewById(R.id.bt_showtohide);
		toggleButton.setOnClickListener(Listener);
		titleAdapter=new TitleAdapter();
		hideLayout = (LinearLayout)findViewById(R.id.hidelayout);
		showLayout = (LinearLayout)findViewById(R.id.showlayout);
		showHideButton = (ImageButton)findViewById(R.id.showhide_bt);
		//tab页处理
		baseMessageTab = (RadioButton)findViewById(R.id.bt_basemessage);
		// Tab 0 starts checked, which matches the initial currentTab of 0.
		baseMessageTab.setChecked(true);
		baseCustomTab = (RadioButton)findViewById(R.id.bt_basecustome);
		openedServiceTab = (RadioButton)findViewById(R.id.openedservice);
		baseMessageTab.setOnClickListener(new TabSwitchListener(0));
		baseCustomTab.setOnClickListener(new TabSwitchListener(1));
		openedServiceTab.setOnClickListener(new TabSwitchListener(2));
		
		tab1Layout = (LinearLayout)findViewById(R.id.tab1);
		tab2Layout = (LinearLayout)findViewById(R.id.tab2);
		tab3Layout = (LinearLayout)findViewById(R.id.tab3);
		//增值服务
		ServiceAdapter serviceAdapter = new ServiceAdapter();
		//已开通服务
		openGrid = (MyGridView)findViewById(R.id.gridview_openitem);
		//网格视图
		mainGrid = (MyGridView)findViewById(R.id.mygridview);
		// mainGrid shows the four titles added above through TitleAdapter.
		mainGrid.setAdapter(titleAdapter);
		
		List<AdapterItem> gridData = new ArrayList<AdapterItem>();
		// PageResult fields carry tile data here: resultMessage is the label, resultCode a
		// drawable id, pageCount an RGB colour and detail is "apk"; each is wrapped in
		// GridItemAdapter for GridAdapter2.
		for(int i = 0;i < 8;i++)
		{
			PageResult pageData = new PageResult();
			pageData.setDetail("apk");
			if(i == 0)
			{
				pageData.setResultMessage("家庭宽带");
				pageData.setResultCode(R.drawable.u29_normal);
				// The four colours repeat, so tiles i and i+4 share a colour (for example tiles 0
				// and 4 use rgb 196,193,98).
				pageData.setPageCount(Color.rgb(196, 193, 98));
			}
			else if(i == 1)
			{
				pageData.setResultMessage("互联网电视");
				pageData.setResultCode(R.drawable.u34_normal);
				pageData.setPageCount(Color.rgb(85, 171, 168));
			}
			else if(i == 2)
			{
				pageData.setResultMessage("家庭网");
				pageData.setResultCode(R.drawable.u36_normal);
				pageData.setPageCount(Color.rgb(172, 93, 159));
			}
			else if(i == 3)
			{
				pageData.setResultMessage("集团通讯录");
				pageData.setResultCode(R.drawable.u39_normal);
				pageData.setPageCount(Color.rgb(224, 109, 67));
			}
			else if(i == 4)
			{
				pageData.setResultMessage("集团彩铃");
				pageData.setResultCode(R.drawable.u48_normal);
				pageData.setPageCount(Color.rgb(196, 193, 98));
			}
			else if(i == 5)
			{
				pageData.setResultMessage("集团通讯录");
				pageData.setResultCode(R.drawable.u44_normal);
				pageData.setPageCount(Color.rgb(85, 171, 168));
			}
			else if(i == 6)
			{
				pageData.setResultMessage("同事网");
				pageData.setResultCode(R.drawable.u129_normal);
				pageData.setPageCount(Color.rgb(172, 93, 159));
			}
			else
			{
				pageData.setResultMessage("通讯助手");
				pageData.setResultCode(R.drawable.u134_normal);
				pageData.setPageCount(Color.rgb(224, 109, 67));
			}
			gridData.add(new GridItemAdapter(pageData) );
		}
		GridAdapter2 mAdapter = new GridAdapter2(ProceedDetailActivity.this, gridData);
		openGrid.setAdapter(mAdapter);
		//收缩部分
		showHideButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int screenHeight = getScreenHeight();
				int statusBarHeight = 0;
				try
				{
					// If looking up the status bar dimension throws, statusBarHeight stays 0 and
					// the distance below is computed without it.
					int dimenId = GetStatusHeight.getHeight();
					statusBarHeight = getResources().getDimensionPixelSize(dimenId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				int buttomHeight = getResources().getDimensionPixelSize(R.dimen.show_buttom);
				int fristHeight = getResources().getDimensionPixelSize(R.dimen.top_first);
				int secondHeight = getResources().getDimensionPixelSize(R.dimen.top_second);
				System.out.println(screenHeight +"         "+ buttomHeight +"   "+ fristHeight+"    "+secondHeight+"   "+statusBarHeight);
		//屏幕高度 标题高度 第一个layout的高度 第二个layout的高度 
				translateDistance = screenHeight-buttomHeight-fristHeight-secondHeight-statusBarHeight;
				animation = new TranslateAnimation(0, 0, translateDistance, 0);
				animation.setDuration(1000);
				// setFillAfter keeps hideLayout at the animation's end position once the
				// one-second slide finishes.
				animation.setFillAfter(true);
				hideLayout.startAnimation(animation);
				hideLayout.setVisibility(View.VISIBLE);
				showLayout.setVisibility(View.GONE);
			}

		});
	}
	private View.OnClickListener Listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			 // This slides from the current position down by the last translateDistance; with no
			 // earlier show click the distance is 0 and nothing moves.
			 animation = new TranslateAnimation(0, 0,0,translateDistance);
			 animation.setDuration(1000);
			 hideLayout.setAnimation(animation);
			 // Visibility is swapped right after the animation is attached: hideLayout becomes
			 // GONE and showLayout comes back.
			 hideLayout.setVisibility(View.GONE);
			 showLayout.setVisibility(View.VISIBLE);
			
		}
	};
	//第一套标签内容显示
	class TitleAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return titles.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Both branches set the text, so recycled views are relabelled with the current title
			// and new views get their first one.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.tab3_gridview_item, null);
				TextView tv = (TextView)convertView.findViewById(R.id.tab3_textview);
				tv.setText(titles.get(position));
			}
			else
			{
				TextView tv = (TextView)convertView.findViewById(R.id.tab3_textview);
				tv.setText(titles.get(position));
			}
			return convertView;
		}
	}
	/**
	 * Binds serviceItems entries to service_item rows: the text, the row background and the icon
	 * come from the entry's elements 0, 1 and 2.
	 */
	class ServiceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return serviceItems.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.service_item, null);
				TextView tv = (TextView)convertView.findViewById(R.id.service_textview1);
				LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.service_linearlayout);
				ImageView itemImage = (ImageView)convertView.findViewById(R.id.service_imageview);
				tv.setText((String)serviceItems.get(position).get(0));
				linearLayout.setBackgroundResource((Integer)serviceItems.get(position).get(1));
				itemImage.setImageResource((Integer)serviceItems.get(position).get(2));
			}
			else
			{
				TextView tv = (TextView)convertView.findViewById(R.id.service_textview1);
				LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.service_linearlayout);
				ImageView itemImage = (ImageView)convertView.findViewById(R.id.service_imageview);
				tv.setText((String)serviceItems.get(position).get(0));
				linearLayout.setBackgroundResource((Integer)serviceItems.get(position).get(1));
				itemImage.setImageResource((Integer)serviceItems.get(position).get(2));
			}
			return convertView;
		}
	}
	/**
	 * The index is fixed when the listener is built (0, 1 or 2, one per radio button) and picks
	 * which tab layout to show.
	 */
	class TabSwitchListener implements View.OnClickListener
	{
		
		private int tabIndex = 0;
		
		TabSwitchListener(int index)
		{
			this.tabIndex = index;
		}
		@Override
		public void onClick(View v)
		{
			switch(tabIndex)
			{
			case 0:
				tab1Layout.setVisibility(View.VISIBLE);
				tab2Layout.setVisibility(View.GONE);
				tab3Layout.setVisibility(View.GONE);
				// The animation starts at the old tab's offset (tab n at n·width/3) and ends at
				// the new one. Example: width 1080, going from tab 2 to tab 0 moves from 720 to 0.
				if(currentTab == 1)
					animation = new TranslateAnimation(screenWidth/3.0F,0,0,0);
				else if(currentTab == 2)
				{
					animation = new TranslateAnimation(screenWidth/3.0F*2.0F,0,0,0);
				}
				// currentTab is updated only after the animation is built, because the start
				// offset depends on the old value.
				currentTab = 0;
				// 首次点击已选中的第一个页卡时尚无动画
				if(animation != null)
				{
					animation.setFillAfter(true);
					animation.setDuration(300);
					cursorView.startAnimation(animation);
				}

				break;
			case 1:
				tab2Layout.setVisibility(View.VISIBLE);
				tab1Layout.setVisibility(View.GONE);
				tab3Layout.setVisibility(View.GONE);
				// Going from tab 0 to tab 1 moves the cursor from 0 to width/3; from tab 2 it
				// moves from 2·width/3 to width/3.
				if(currentTab == 0)
					animation = new TranslateAnimation(0,screenWidth/3.0F,0,0);
				else if(currentTab == 2)
				{
					animation = new TranslateAnimation(screenWidth/3.0F*2.0F,screenWidth/3.0F,0,0);
				}
				currentTab = 1;
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorView.startAnimation(animation);
				break;
			case 2:
				tab3Layout.setVisibility(View.VISIBLE);
				tab1Layout.setVisibility(View.GONE);
				tab2Layout.setVisibility(View.GONE);
				// Tab 2's end offset is 2·width/3; for example, with width 1080 a move from tab 1
				// runs from 360 to 720.
				if(currentTab == 0)
					animation = new TranslateAnimation(0,screenWidth/3.0F*2.0F,0,0);
				else if(currentTab == 1)
				{
					animation = new TranslateAnimation(screenWidth/3.0F,screenWidth/3.0F*2.0F,0,0);
				}
				currentTab = 2;
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorView.startAnimation(animation);
				break;
			}
		}
		
	}
}
