/*
 * Pages a fixed list of views in a ViewPager, where each page's key object is the view itself,
 * added to and removed from the pager by its position in the list.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
  /**
   * Kept as passed in; getCount reads its current size.
   */
  List<View> views;

  public ViewListPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView(this.views.get(position));
  }

  @Override
  public int getCount() {
    return this.views.size();
  }

  @Override
  public Object instantiateItem(View container, int position) {
    ((ViewPager) container).addView(this.views.get(position), 0);
    // Returning the view itself lets isViewFromObject match pages by identity.
    return this.views.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
