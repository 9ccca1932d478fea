/*
 * Serves a fixed list of views to a VerticalViewPager: each view is inserted at child index 0 and
 * returned as its own key, hence the identity check in isViewFromObject.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.view.View;

import java.util.List;

public class ViewListPagerAdapter2 extends PagerAdapter2{
	List<View> views;
	public ViewListPagerAdapter2(List<View> views){
		this.views = views;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((VerticalViewPager)container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((VerticalViewPager)container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
