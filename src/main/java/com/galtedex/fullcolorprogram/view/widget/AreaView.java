/*
 * Shows one child at a time inside a bordered area, the way a view flipper does: the child at
 * displayedIndex is visible and every other child is GONE. Video children are resumed when they
 * are shown and paused when they are hidden. The add and remove overrides keep displayedIndex
 * within range and show a child again after each change. The position and size accessors read and
 * write the Area model directly, and the scale comes from the area's parent Program.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;

public class AreaView extends BorderLayout<Area>{



	public AreaView(Context context) {
		super(context);
	}

	public AreaView(Context context, AttributeSet set){
		super(context,set);
	}

	public AreaView(Context context, Area area) {
		super(context, area);
	}
	@Override
	protected float getScale(){
		Program program=(Program)getModel().getParent();
		if(program==null)
			return 1;
		return program.getScale();
	}

	int displayedIndex=0;
	/**
	 * Out-of-range values wrap around. With 3 children, 3 becomes 0 and -1 becomes 2. Focus is
	 * checked before the switch so that it can move on to the newly visible child.
	 */
	public void setDisplayedChild(int whichChild) {
		  displayedIndex = whichChild;
		  if (whichChild >= getChildCount()) {
			  displayedIndex = 0;
		  } else if (whichChild < 0) {
			  displayedIndex = getChildCount() - 1;
		  }
		  
		  boolean hasFocus = getFocusedChild() != null;
		  
		  showChildAt(displayedIndex);

		  if (hasFocus) {
		      requestFocus(FOCUS_FORWARD);
		  }
	  }
	  
	public int getDisplayedChild() {
		  return displayedIndex;
	  }
	  
	/**
	 * Visibility and video playback change together, so a hidden video never keeps playing.
	 */
	private void showChildAt(int pos) {
		int count=getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (i == pos) {
				child.setVisibility(VISIBLE);
				if(child instanceof VideoAreaView){
					VideoAreaView videoAreaView=(VideoAreaView)child;
					videoAreaView.resume();
				}
		    } else {
		    	child.setVisibility(GONE);
		    	if(child instanceof VideoAreaView){
					VideoAreaView videoAreaView=(VideoAreaView)child;
					videoAreaView.pause();
				}
		    }
		}
	}
	
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// The new child becomes the displayed one. An index of -1 means it was appended, so the
		// last child is shown.
		super.addView(child, index, params);
		if (getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}
		if (index >= 0) {
			setDisplayedChild(index);
		} else {
			setDisplayedChild(getChildCount() - 1);
		}
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		displayedIndex = 0;
	}

	@Override
	public void removeView(View view) {
		// The index must be read before removal, because the view is no longer a child afterwards.
		final int index = indexOfChild(view);
		super.removeView(view);
		final int count = getChildCount();
		if (count == 0) {
			displayedIndex = 0;
		} else if (displayedIndex >= count) {
			setDisplayedChild(count - 1);
		} else if (displayedIndex == index) {
			setDisplayedChild(displayedIndex);
		}
	}
	
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		final int count = getChildCount();
		if (count == 0) {
			displayedIndex = 0;
		} else if (displayedIndex >= count) {
			setDisplayedChild(count - 1);
		} else if (displayedIndex == index) {
			setDisplayedChild(displayedIndex);
		}
	}
	
	public View getCurrentView() {
		// With no children this gives no view.
		return getChildAt(displayedIndex);
	}

	public void setOriginalX(int x) {
		// This writes only to the model and does not trigger a relayout.
		model.setX(x);
	}
	
	public void setOriginalY(int y) {
		model.setY(y);
	}
	
	public void setOriginalWidth(int width) {
		model.setWidth(width);
	}
	
	public void setOriginalHeight(int height) {
		model.setHeight(height);
	}
	
	public int getOriginalX() {
		return model.getX();
	}
	
	public int getOriginalY() {
		return model.getY();
	}

	public int getOriginalWidth() {
		return model.getWidth();
	}
	
	public int getOriginalHeight() {
		return model.getHeight();
	}
	@Override
	protected void loadBorderImage(ColorMode imageLoader, String imagePath){
		super.loadBorderImage(imageLoader, imagePath);
		// The padding equals the border size on all four sides, so children are laid out inside
		// the border.
		if (isBorderEnable()){
			int borderSize=getBorderSize();
			setPadding(borderSize, borderSize, borderSize, borderSize);
		}
		else
			setPadding(0, 0, 0, 0);
	}
	@Override
	public void setBorderEnable(boolean enable) {
		super.setBorderEnable(enable);
		if (isBorderEnable()){
			int borderSize=getBorderSize();
			setPadding(borderSize, borderSize, borderSize, borderSize);
		}
		else
			setPadding(0, 0, 0, 0);
	}
	@Override
	public void pauseAnimation() {
		super.pauseAnimation();
		for(int i=0;i<getChildCount();i++){
			View childView=getChildAt(i);
			if(childView instanceof Widget){
				((Widget)childView).pause();
			}
		}
	}
	@Override
	public void resumeAnimation(){
		super.resumeAnimation();
		for(int i=0;i<getChildCount();i++){
			View childView=getChildAt(i);
			if(childView instanceof Widget){
				((Widget)childView).resume();
			}
		}
	}

	/**
	 * Leaves the selected state when the area's operation page closes.
	 */
	public void clearSelection() {
		setSelected(false);
	}
}
