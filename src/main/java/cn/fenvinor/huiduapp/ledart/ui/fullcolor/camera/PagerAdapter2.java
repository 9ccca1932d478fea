/*
 * Base adapter for a paging view, in which every ViewGroup-typed callback casts its container to
 * View and forwards to the View overload, so a subclass may override either form. The View forms
 * of instantiateItem and destroyItem throw unless overridden, while the update, primary-item and
 * state hooks do nothing. Subclasses must supply getCount and isViewFromObject, and observers are
 * added or removed through package-private methods on a shared DataSetObservable.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter2 {
	
	public void startUpdate(ViewGroup container) {
		startUpdate((View) container);
	}

	/**
	 * Throws by default, so a subclass must override one of the two instantiateItem forms;
	 * overriding only this one is enough because the ViewGroup form forwards here.
	 */
	public Object instantiateItem(View view, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}
	
	public void destroyItem(ViewGroup container, int position, Object object){
		destroyItem((View) container, position, object);
	}

	public void destroyItem(View view, int position, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}
	
	public void startUpdate(View view){
		
	}
	
	
	/**
	 * View本身就有setTag了，调用此方法来设置主要Item
	 * 暂时不实现
	 */
    public void setPrimaryItem(View container, int position, Object object) {
    	
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	setPrimaryItem((View) container, position, object);
    }

	
	public void finishUpdate(ViewGroup container) {
		finishUpdate((View) container);
	}
	
	public void finishUpdate(View view){
		
	}
	
	/**
	 * 返回元素个数，必须实现
	 */
	public abstract int getCount();
	
	
	/**
	 * 暂不实现，此方法为PagerAdapter2保存其状态以便恢复这些状态。
	 */
	public Parcelable saveState() {
		// Null means no state is saved, which pairs with restoreState doing nothing.
		return null;
	}

	/**
	 * 恢复状态，暂不实现
	 */
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	
	/**
	* 前View是否是后Object，必须实现
	*/
	public abstract boolean isViewFromObject(View view, Object object);
	
	/**
	 * 用于通知数据改变
	 */
	private DataSetObservable observable = new DataSetObservable();

	
	
	/**
	 * 返回某Item在Adapter中的位置，暂不实现
	 */
	public int getItemPosition(Object object) {
		return -1;
	}

	/**
	 * Package-private, so only classes in this package can subscribe to the observable.
	 */
	void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
	
	void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
