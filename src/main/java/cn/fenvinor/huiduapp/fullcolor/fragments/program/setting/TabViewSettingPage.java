/*
 * An abstract stack page that shows subclass-supplied views as swipeable tabs. onCreateView
 * inflates a base layout, gives its ViewPager an inner adapter and binds the tab strip to that
 * pager. The adapter asks the subclass for the count, the views and the titles through the three
 * abstract methods. Subclasses must prepare their views before calling super.onCreateView.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.PagerSlidingTabStrip;
import com.galtedex.fullcolorprogram.view.StackPage;

public abstract class TabViewSettingPage extends StackPage {

    /**
     * Each page object is the View itself, so isViewFromObject is an identity check.
     */
    class TabViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getTabViewCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view is kept by the subclass, and instantiateItem adds that same
            // instance back later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getTabView(position);
            container.addView(v);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mResources is set in onCreateView, which runs before the tab strip asks for titles.
            return getTabViewTitle(position, mResources);
        }

    }

    protected abstract View getTabView(int position);

    /**总共多少页*/
    protected abstract int getTabViewCount();

    /**设置标签文本*/
    protected abstract CharSequence getTabViewTitle(int position, Resources mResources);

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private Resources mResources;

    private ViewPager mViewPager;

    @Override
    public View onCreateView(Context mContext, ViewGroup parent) {
        // Resources are stored before the adapter is created, because getPageTitle depends on
        // them.
        mResources = mContext.getResources();
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_base_setting, null);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAdapter = new TabViewAdapter();
        mViewPager.setAdapter(mAdapter);
        // The tab strip is bound only after the pager has its adapter, so it can read the tab
        // count and titles.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return view;
    }

    private TabViewAdapter mAdapter;

    public PagerAdapter getAdapter(){
        return mAdapter;
    }

    public PagerSlidingTabStrip getPagerSlidingTabStrip() {
        return mPagerSlidingTabStrip;
    }

}
