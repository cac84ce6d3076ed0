/*
 * A tab page that, each time it becomes visible, registers itself as MainActivity's result
 * listener and starts KnowledgeActivity with request code 123. Results come back through
 * handleResult, and an OK result for that code asks the MainFragment given at construction to
 * select its home tab.
 */
package cn.oblarex.portol.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.oblarex.portol.MainActivity;
import cn.oblarex.portol.R;
import cn.oblarex.portol.ui.activity.KnowledgeActivity;

import com.nl.base.app.BaseFragment;

public class KnowledgeFragment extends BaseFragment implements MainActivity.ActivityResultListener
{
	private View rootView;
	private MainFragment mainFragment;
	public KnowledgeFragment()
	{
		// With no MainFragment, an OK result is only logged and the tab is not switched.
		this(null);
	}
	
	@SuppressLint("ValidFragment")
	public KnowledgeFragment(MainFragment mainFragment)
	{
		super();
		this.mainFragment = mainFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("%%%%%%%%%%%%%%%%%%%###", "onActivityResult");
		if(requestCode==123&&resultCode==getActivity().RESULT_OK)
		{
			if(mainFragment!=null)
				mainFragment.selectHomeTab();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.knowledge, null);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every visibility change to visible, so KnowledgeActivity opens each time the tab
		// is selected.
		if(isVisibleToUser)
		{
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.setResultListener(this);
			Intent intent = new Intent(mainActivity, KnowledgeActivity.class);
			// Started through the activity, so the result arrives at MainActivity; handleResult is
			// the route back into this fragment.
			mainActivity.startActivityForResult(intent, 123);
		}
	}

	@Override
	public void handleResult(int requestCode, int resultCode, Intent data)
	{
		this.onActivityResult(requestCode, resultCode, data);
	}
}
