/*
 * Android view that holds an Area model and the display parameters given to its constructor; the
 * Object-typed model accessors pass through to the Area-typed ones.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.fenvinor.singlecolor.model.Area;

@SuppressLint("ViewConstructor")
public class WidgetView extends View {

	public Object getModel() {
		return getArea();
	}

	/**
	 * Casts to Area, so a non-Area argument throws ClassCastException before the Area overload
	 * runs.
	 */
	public void setModel(Object model) {
		setModel((Area) model);
	}

	protected Area area;
	protected DisplayParams displayParams;

	public WidgetView(Context context, DisplayParams dp) {
		super(context);
		displayParams = dp;
	}

	public void setModel(Area area) {
		this.area = area;
	}

	public Area getArea() {
		return area;
	}

	public void updateData() {
		Log.d("WidgetView", "onUpdateData::");
	}

	/**
	 * Rejects every object.
	 */
	public boolean accepts(Object obj) {
		return false;
	}

	public void release() {
	}

	public void refresh() {
	}

}
