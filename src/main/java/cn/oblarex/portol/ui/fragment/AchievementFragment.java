/*
 * Hosts three swipeable pages (service records, the work-log calendar and indicator data) in a
 * pager, with a radio-button bar and a tab switcher kept in step with the selected page.
 * onCreateView only inflates the layout and wires the radio buttons. The pager and its page
 * fragments are built lazily in setUserVisibleHint, once the view exists and the fragment is
 * visible. onDestroyView clears both references so the next view starts over.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.CustomViewPager;
import cn.oblarex.portol.ui.FragmentFactory;
import cn.oblarex.portol.ui.GenericTabSwitcher;

import com.nl.base.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AchievementFragment extends BaseFragment {
	
	/**
	 * Set in onCreateView and cleared in onDestroyView; setUserVisibleHint reads it to tell
	 * whether a view exists yet.
	 */
	private View rootView;
	
	private CustomViewPager pager;
	
	/**
	 * Filled once per pager build and read by ContentPagerAdapter; its order (0, 1, 2) must match
	 * the radio button order used in onCheckedChanged.
	 */
	private List<Fragment> fragments;
	
	private RadioGroup tabGroup;
	private RadioButton resultButton;
	private RadioButton logsButton;
	private RadioButton dataButton;
    
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.achievement, null);
		
		final GenericTabSwitcher tabSwitcher = (GenericTabSwitcher)rootView.findViewById(R.id.tab);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rgAchievementBar);
		resultButton = (RadioButton) rootView.findViewById(R.id.rbResult);
		logsButton = (RadioButton)rootView.findViewById(R.id.rbLogs);
		dataButton = (RadioButton)rootView.findViewById(R.id.rbData);
		
		// Each button maps to one index, used for both the tab switcher and the pager. Checking
		// the data button, for example, selects tab 2 and jumps straight to page 2 without
		// animation.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (resultButton.getId() == checkedId) {
					tabSwitcher.selectTab(0);
					pager.setCurrentItem(0, false);
				}
				else if (logsButton.getId() == checkedId) {
					tabSwitcher.selectTab(1);					
					pager.setCurrentItem(1, false);
				}
				else if (dataButton.getId() == checkedId) {
					tabSwitcher.selectTab(2);
					pager.setCurrentItem(2, false);
				}
			}
		});

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// setUserVisibleHint can run before onCreateView, when rootView is still null and the
		// pager cannot be built. Calling it again here, only if the hint is already true, builds
		// the pager now that the view exists.
		if (getUserVisibleHint())
			setUserVisibleHint(true);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing pager lets setUserVisibleHint pass its pager == null check and rebuild the
		// pages for the next view.
		pager = null;
		rootView = null;
	}	
	
	/**
	 * The pager and its pages are created here rather than in onCreateView, and only once per view. The
	 * pager == null check stops a later visibility change from rebuilding them.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && pager == null && rootView != null) {

			pager = (CustomViewPager) rootView.findViewById(R.id.achievementPager);
	        // With three pages, a limit of 3 keeps every page alive, so switching tabs never
	        // recreates a page.
	        pager.setOffscreenPageLimit(3);
	        
	        fragments = new ArrayList<Fragment>();
	        
	        // The record and data pages share the "AchievementContent" key and differ only by their
	        // title; the work-log page is the calendar. Only the first page's command is marked enabled.
	        List<Command> commands = new ArrayList<Command>();
	        Command command = new Command("AchievementContent", "服务记录");
	        command.setEnabled(true);
	        commands.add(command);
	        commands.add(new Command("AchievementDailyLog", "工作日志"));
	        commands.add(new Command("AchievementContent", "指标数据"));
	        for (Command cmd : commands)
	        	fragments.add(FragmentFactory.createFragment(cmd));
	                
	        // Uses the child fragment manager because the pages are nested inside this fragment.
	        ContentPagerAdapter adapter = new ContentPagerAdapter(getChildFragmentManager());
	        pager.setAdapter(adapter);
	        
		}
	}
    
	
	/**
	 * Serves pages straight from the outer fragments list; the destroyItem, instantiateItem and
	 * setPrimaryItem overrides only delegate to the base class.
	 */
	class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 pages while fragments has not been built, so an adapter queried early
            // shows nothing instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

}
