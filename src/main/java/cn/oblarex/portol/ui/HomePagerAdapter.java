/*
 * Supplies a ViewPager with Fragment pages from a list given at construction. FragmentPagerAdapter
 * calls getItem only for positions it has no fragment for yet, and keeps created fragments in the
 * FragmentManager. The destroyItem, instantiateItem and setPrimaryItem overrides only pass through
 * to the superclass.
 */
package cn.oblarex.portol.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * The reference is stored as given, so changes to the caller's list alter the page count,
     * which the pager sees after notifyDataSetChanged.
     */
    private List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is not reached in that case.
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {

        // The position must lie within the list; List.get throws for any other index.
        return fragments.get(position);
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
