/*
 * Builds a screen with a phone-number search box and a grid of eight fixed service tiles. Tapping
 * the search layout opens ProceedDetailActivity, but only after the number passes validatePhone.
 * Each tile is a PageResult that carries its label in resultMessage, its drawable id in resultCode
 * and an RGB colour in pageCount. The tiles are wrapped in GridItemAdapter and shown through
 * GridAdapter2. Taps and long presses on tiles only log their position.
 */
package cn.oblarex.portol.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.oblarex.portol.PortolUtils;
import cn.oblarex.portol.R;
import cn.oblarex.portol.model.PageResult;
import cn.oblarex.portol.ui.GridItemAdapter;
import cn.oblarex.portol.ui.activity.ProceedDetailActivity;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.GridAdapter2;

import com.c.a.b.c_2;
import com.nl.base.app.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ProceedFragment extends BaseFragment {

	EditText phoneInput;
	private c_2 displayOptions = PortolUtils.buildDefaultDisplayOptions(R.drawable.download_icon_default);
	private LinearLayout searchLayout;	

	GridView familyGrid = null;
	GridView otherGrid = null;
	List<List> categories = new ArrayList<List>();
	List<List> moreItems = new ArrayList<List>();
	ImageView iconView = null;

	/**
	 * Shows a toast and returns false unless the trimmed input is exactly 11 characters long and
	 * matches isValidPhone.
	 */
	protected boolean validatePhone(){
		boolean flag = false;
		String numberStr =  phoneInput.getText().toString().trim();
		if ((numberStr == null) || (11 != numberStr.length()) || (!(isValidPhone(numberStr)))) {
			Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT)
					.show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	
	public boolean isValidPhone(String paramString) {
		// Accepts numbers starting 13 plus any digit, 15 plus any digit except 4, or 180 and 185
		// to 189, followed by eight more digits. For example, a number starting 138 passes, while
		// one starting 154 or 181 fails.
		String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		return Pattern.compile(regex).matcher(paramString).matches();
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.proceed, null);
		// Each category is a two-element list: the label first, then the drawable resource id.
		List<Object> familyBandwidth = new ArrayList<Object>();
		familyBandwidth.add("家庭宽带");
		familyBandwidth.add(R.drawable.u29_normal);
		categories.add(familyBandwidth);

		List<Object> iptv = new ArrayList<Object>();
		iptv.add("互联网电视");
		iptv.add(R.drawable.u34_normal);
		categories.add(iptv);

		List<Object> homeNet = new ArrayList<Object>();
		homeNet.add("家庭网");
		homeNet.add(R.drawable.u36_normal);
		categories.add(homeNet);

		List<Object> groupContacts = new ArrayList<Object>();
		groupContacts.add("集团通讯录");
		groupContacts.add(R.drawable.u39_normal);
		categories.add(groupContacts);

		List<Object> groupLottery = new ArrayList<Object>();
		groupLottery.add("集团彩铃");
		groupLottery.add(R.drawable.u48_normal);
		categories.add(groupLottery);

		List<Object> groupContacts1 = new ArrayList<Object>();
		groupContacts1.add("集团通讯录");
		groupContacts1.add(R.drawable.u44_normal);
		categories.add(groupContacts1);

		List<Object> coworker = new ArrayList<Object>();
		coworker.add("\u036c同事网");
		coworker.add(R.drawable.u129_normal);
		categories.add(coworker);

		List<Object> assistant = new ArrayList<Object>();
		assistant.add("\u0368通讯助手");
		assistant.add(R.drawable.u134_normal);
		categories.add(assistant);

		phoneInput = (EditText)view.findViewById(R.id.customphone);
		searchLayout = (LinearLayout)view.findViewById(R.id.seach_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a validated number is passed on, trimmed, under the phoneNo extra.
				if(validatePhone()){
					List<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();  			  
					
				  	Intent activity = new Intent(getActivity(), ProceedDetailActivity.class);
				  	activity.putExtra("phoneNo", phoneInput.getText().toString().trim());
					getActivity().startActivity(activity);
				}			
			}
		});
		familyGrid = (GridView) view.findViewById(R.id.familygridview);
		List<AdapterItem> otherAdaptorItems = new ArrayList<AdapterItem>();
		// Builds exactly eight tiles; index 7 falls through to the final else branch. Colours
		// repeat every four tiles: tiles 0 and 4 share one RGB value, 1 and 5 another, 2 and 6 a
		// third, and 3 and 7 a fourth.
		for (int j = 0; j < 8; j++) {
			PageResult gameTest = new PageResult();
			gameTest.setDetail("apk");
			if (j == 0) {
				gameTest.setResultMessage("家庭宽带");
				gameTest.setResultCode(R.drawable.u29_normal);
				gameTest.setPageCount(Color.rgb(196, 193, 98));
			} else if (j == 1) {
				gameTest.setResultMessage("互联网电视");
				gameTest.setResultCode(R.drawable.u34_normal);
				gameTest.setPageCount(Color.rgb(85, 171, 168));
			}else if (j == 2) {
				gameTest.setResultMessage("家庭网");
				gameTest.setResultCode(R.drawable.u36_normal);
				gameTest.setPageCount(Color.rgb(172, 93, 159));
			}else if (j == 3) {
				gameTest.setResultMessage("集团通讯录");
				gameTest.setResultCode(R.drawable.u39_normal);
				gameTest.setPageCount(Color.rgb(224, 109, 67));
			}else if (j == 4) {
				gameTest.setResultMessage("集团彩铃");
				gameTest.setResultCode(R.drawable.u48_normal);
				gameTest.setPageCount(Color.rgb(196, 193, 98));
			}else if (j == 5) {
				gameTest.setResultMessage("集团通讯录");
				gameTest.setResultCode(R.drawable.u44_normal);
				gameTest.setPageCount(Color.rgb(85, 171, 168));
			}else if (j == 6) {
				gameTest.setResultMessage("同事网");
				gameTest.setResultCode(R.drawable.u129_normal);
				gameTest.setPageCount(Color.rgb(172, 93, 159));
			} else{
				gameTest.setResultMessage("通讯助手");
				gameTest.setResultCode(R.drawable.u134_normal);
				gameTest.setPageCount(Color.rgb(224, 109, 67));
			}
			GridItemAdapter adapter = new GridItemAdapter(gameTest);
			otherAdaptorItems.add(adapter);
		}
		GridAdapter2 gAdapter = new GridAdapter2(getActivity(), otherAdaptorItems);
		familyGrid.setAdapter(gAdapter);
		familyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d("gridview item click", "" + position);
			}
		});
		familyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				Log.d("gridview item longclick", "" + position);
				// Returning true consumes the long press, so it does not also fire onItemClick.
				return true;
			}
		});
		
		return view;
	}
}
