/*
 * Reads a JSON array of image URLs from the "pics" intent extra, inflates one guide page per URL
 * and shows the pages in a ViewPager with a row of dot indicators below. Swiping and tapping a dot
 * both pass through selectDot, which keeps currentIndex and the highlighted dot in step with the
 * page shown. Only the last page keeps its button, and tapping it opens MainActivity and closes
 * the guide. onCreate must fill picUrls before loadGuideViews, and build the adapter before
 * initDots, because the dot count is read from the adapter.
 */
package cn.oblarex.portol.ui.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.GuideViewPagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nl.base.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WelcomeGuideActivity extends BaseActivity implements
		View.OnClickListener {

	// 底部小点图片
	private ImageView[] dotViews;
	private ViewPager viewPager;
	// 引导图片资源
	private List<String> picUrls;
	// 定义一个ArrayList来存放View
	private List<View> views;

	private Button enterButton;
	
	// 记录当前选中位置

	private int currentIndex;

	private GuideViewPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// 初始化页面
		picUrls = new ArrayList<String>();
		Intent intent = this.getIntent();
		// With no extras, or a "pics" value that is not a JSON array, picUrls stays empty, giving
		// zero pages and zero dots; URLs parsed before a failing entry are kept.
		if (intent.getExtras() != null) {
			String pics = intent.getStringExtra("pics");
			JSONArray aray;
			try {
				aray = new JSONArray(pics);

				for (int i = 0; i < aray.length(); i++) {
					picUrls.add(aray.getString(i));
				}

			} catch (Exception e) {
                e.printStackTrace();
			}

		}

		// 初始化引导图片列表
		loadGuideViews();
		// 初始化viewPager
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		adapter = new GuideViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		// 绑定回调
		viewPager.addOnPageChangeListener(new GuidePageListener());

		// 初始化底部小点
		initDots();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * 初始化引导图片列表
	 */
	private void loadGuideViews() {

		if (picUrls != null) {

			views = new ArrayList<View>();
			for (int i = 0; i < picUrls.size(); i++) {

				View view = LayoutInflater.from(this).inflate(
						R.layout.guid_view, null);
				SimpleDraweeView sdview = (SimpleDraweeView) view
						.findViewById(R.id.guideImgv);
				sdview.setImageURI(picUrls.get(i));

				Button btnlogin = (Button) view.findViewById(R.id.btn_login);
				// Only the last page keeps its button; the "enter" String tag lets onClick tell it
				// apart from dots, whose tags are Integer positions.
				if(i == picUrls.size() -1){
					
					enterButton = btnlogin;
					enterButton.setOnClickListener(this);
					enterButton.setTag("enter");
					
				}else{
					btnlogin.setVisibility(View.GONE);
					
				}
				views.add(view);

			}
		}
	}

	private void goToPage(int index) {

		if (index >= 0 && index < adapter.getCount()) {

			viewPager.setCurrentItem(index);

		}

	}

	/**
	 * 初始化底部小点
	 */
	private void initDots() {
	

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll);

		// Sized from the adapter, so dots and pages always match in count and selectDot can index
		// dotViews by page position.
		dotViews = new ImageView[adapter.getCount()];

		// 循环取得小点图片
		for (int i = 0; i < dotViews.length; i++) {
			View dotLayoutItem = LayoutInflater.from(this).inflate(
					R.layout.dog_layout, null);

			ImageView imageView = (ImageView) dotLayoutItem
					.findViewById(R.id.dogImg);

			dotViews[i] = imageView;
			// 都设为未选中
			dotViews[i].setSelected(false);
			// 设置位置tag，方便取出与当前位置对应
			dotViews[i].setOnClickListener(this);
			dotViews[i].setTag(i);

			dotLayout.addView(dotLayoutItem);
		}

		currentIndex = 0;
		// With zero pages there is no dot to highlight.
		if (dotViews.length > 0) {
			dotViews[currentIndex].setSelected(true);
		}
	}

	/**
	 * 设置当前选中的小点
	 */
	private void selectDot(int index) {
		if (index < 0 || index >= adapter.getCount()) {
			return;
		}

		// The new dot is highlighted before the old one is cleared; selecting the current index
		// again changes nothing.
		if (currentIndex != index) {

			dotViews[index].setSelected(true);
			dotViews[currentIndex].setSelected(false);
			currentIndex = index;
		}

	}

	private class GuidePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			selectDot(arg0);
		}

	}

	// 进入主界面
	private void startMainActivity() {
		Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the guide, so going back from MainActivity does not return here.
		finish();

	}

	@Override
	public void onClick(View v) {

		// An Integer tag never equals "enter", so dot taps reach the cast. Tapping the dot tagged
		// 2 calls goToPage(2) and selectDot(2); whichever of this call and onPageSelected runs
		// second finds currentIndex already 2 and does nothing.
		if (v.getTag().equals("enter")) {

			startMainActivity();
		} else {

			int index = (Integer) v.getTag();
			goToPage(index);
			selectDot(index);
		}
	}

}
