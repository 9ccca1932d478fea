/*
 * Keeps a row of radio buttons in step with a ViewPager: each selected page checks the radio
 * button at the same index, and that page is set again as the current item with smooth scrolling.
 * The last selected page is kept in index or index2, depending on type.
 */
package cn.fenvinor.huiduapp.common;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.util.ArrayList;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
 
 ViewPager viewPager;
 int type,index=0,index2=0;
 ArrayList<RadioButton> listRadio;
 
 public GuidePageChangeListener(ViewPager _viewPager,ArrayList<RadioButton>_listRadio,int _type) {
  this.viewPager = _viewPager;
  this.listRadio = _listRadio;
  this.type=_type; // 1:simple  2: full
 }

 @Override
 public void onPageSelected(int position) {
	  // Type 1 records into index and any other type into index2, read by pageindexSim and
	  // pageindexfull.
	  if (type == 1) {
		  index = position;
	  }else {
		  index2 =position;
	  }

	  // Pages beyond the radio list leave the radio buttons unchanged.
	  if (position < listRadio.size() ) {
		  listRadio.get(position).setChecked(true);
	  }
	  viewPager.setCurrentItem(position, true);
 }

@Override
public void onPageScrolled(int arg0, float arg1, int arg2) {
}

@Override
public void onPageScrollStateChanged(int arg0) {
}

public int pageindexSim() {
	return index;
}
public int pageindexfull() {
	return index2;
}
 

}
