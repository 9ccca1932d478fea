package cn.fenvinor.simplifycolorprogram.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import cn.fenvinor.simplifycolorprogram.fragment.BaseFragment;

import java.util.List;

/**
 * The setting pages of the simplified editor: the program page and one page per area kind of the
 * area style. The list can be swapped when the area style changes.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private final int mStyle;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, int style) {
        super(fm);
        mFragments = fragments;
        mStyle = style;
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /** Each page instance has its own id, so a page swapped in at a position is shown. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((BaseFragment) mFragments.get(position)).getTitle();
    }
}
