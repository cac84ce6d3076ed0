/*
 * Hosts the app detail screen as pages in a CustomViewPager, one fragment per Command from the
 * serialized argument list, with a radio group for switching. Checking the describe or comment
 * button moves both the tab indicator and the pager to page 0 or 1 without animation. The page
 * list lives in a field that onCreateView refills and the pager adapter reads.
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
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.CustomViewPager;
import cn.oblarex.portol.ui.FragmentFactory;
import cn.oblarex.portol.ui.GenericTabSwitcher;

import com.nl.base.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppDetailFragment extends BaseFragment {
    private GenericTabSwitcher tabSwitcher;
    private RadioGroup tabGroup;
    private RadioButton describeButton;
    private RadioButton commentButton;
    private CustomViewPager viewPager;
    private List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance. onCreateView clears and refills it, so a
        // view recreated on the same instance does not duplicate the pages.
        fragments = new ArrayList<Fragment>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TextView)getActivity().findViewById(R.id.tvTitle)).setText("应用详情");
        // Each Command becomes one page, in list order, but the radio buttons can reach only pages
        // 0 and 1.
        ArrayList<Command> commands = (ArrayList<Command>) getSerializable();
        fragments.clear();
        for (Command command : commands) {
            fragments.add(FragmentFactory.createFragment(command));
        }

        View view = inflater.inflate(R.layout.app_detail, null);
        tabSwitcher = (GenericTabSwitcher) view.findViewById(R.id.tab);
        tabGroup = (RadioGroup) view.findViewById(R.id.rgAppDetail);
        describeButton = (RadioButton) view.findViewById(R.id.rbDes);
        commentButton = (RadioButton) view.findViewById(R.id.rbComment);
        viewPager = (CustomViewPager) view.findViewById(R.id.detailPager);

        // Built on the child fragment manager, so this fragment manages the pages.
        DetailPagerAdapter adapter = new DetailPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is compared against the two buttons; any other id in the group
                // changes nothing.
                if (describeButton.getId() == checkedId) {
                    tabSwitcher.selectTab(0); // 调整选中区域的位置
                    viewPager.setCurrentItem(0, false);
                } else if (commentButton.getId() == checkedId) {
                    tabSwitcher.selectTab(1);  // 调整选中区域的位置
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
        // 设置布局参数
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Serves pages straight from the fragments list; getCount reports zero while that list is
     * null.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
