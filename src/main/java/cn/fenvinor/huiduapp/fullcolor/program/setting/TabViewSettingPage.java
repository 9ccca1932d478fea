/*
 * Provides a base stack page whose view is a tab strip bound to a ViewPager, inflated from
 * page_base_setting. Subclasses describe the tabs through the three abstract methods, and the
 * inner adapter calls them for the page count, the page views and the titles. Any subclass state
 * those methods read must therefore be ready before this createView runs. The accessors return
 * null, and hideSlidingTab fails, until createView has run.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

import com.astuetz.PagerSlidingTabStrip;
import com.galtedex.fullcolorprogram.view.StackPage;

/**
 * 默认带有tabView的Page
 */
public abstract class TabViewSettingPage extends StackPage {

    private TabViewAdapter mAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    /**
     * Captured in createView so that getPageTitle, which receives no Context, can hand resources
     * to getTabViewTitle.
     */
    private Resources mResources;

    @Override
    public View createView(Context context, ViewGroup root) {
        mResources = context.getResources();
        View view = LayoutInflater.from(context).inflate(R.layout.page_base_setting, null);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mAdapter = new TabViewAdapter();
        // The strip's setViewPager reads the pager's adapter for titles and count, so the adapter
        // is attached to the pager first.
        mViewPager.setAdapter(mAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return view;
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public PagerSlidingTabStrip getPagerSlidingTabStrip() {
        return mPagerSlidingTabStrip;
    }

    protected abstract int getTabViewCount();

    protected abstract View getTabView(int position);

    protected abstract CharSequence getTabViewTitle(int position, Resources mResources);

    class TabViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getTabViewCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the same view it
            // added to the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes instantiateItem by detaching the view the pager is discarding.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getTabView(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabViewTitle(position, mResources);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the strip also gives up its layout space and the pager can
     * take it.
     */
    protected void hideSlidingTab(boolean hide) {
        mPagerSlidingTabStrip.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
