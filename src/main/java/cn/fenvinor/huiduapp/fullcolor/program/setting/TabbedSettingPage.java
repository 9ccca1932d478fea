/*
 * Shows the subclass's pages in a ViewPager under a tab strip. The subclass supplies the page
 * count, views and titles through three abstract hooks. createView inflates the base layout,
 * installs TabPagerAdapter and binds the strip to the pager. A subclass must build its page views
 * before calling super.createView, because the adapter asks for them from then on.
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
 * 带选择卡的参数设置界面
 */

public abstract class TabbedSettingPage extends StackPage {
    private TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Resources resources;

    @Override
    public View createView(Context context, ViewGroup container) {
        // Cached so the adapter can resolve tab titles without a Context.
        resources = context.getResources();
        View view = LayoutInflater.from(context).inflate(R.layout.page_base_setting, null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        return view;
    }

    protected abstract int getPageCount();

    protected abstract View getPageView(int index);

    protected abstract CharSequence getPageTitleText(int index, Resources resources);

    class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view comes from the subclass and is added as is; destroyItem removes it
            // again, so the same view can be added once more.
            View view = getPageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the view itself, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageTitleText(position, resources);
        }
    }

    public PagerSlidingTabStrip getTabStrip() {
        return tabStrip;
    }
}
