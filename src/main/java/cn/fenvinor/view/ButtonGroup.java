/*
 * Builds a horizontal bar of text tabs from XML attributes and reports which tab the user picks.
 * The constructor reads the names, height, click type, disabled flag and background switch, then
 * builds one LinearLayout tab per name with a thin grey TextView divider between neighbours. Each
 * tab gets its own TabTouchListener that knows its index. On touch down the listener highlights
 * the tab through selectTab, and on touch up it notifies the OnItemChangedListener as clickType
 * decides. Highlighting works because tabs are the only LinearLayout children, so their order
 * among those children equals their item index.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup extends LinearLayout {

	private OnItemChangedListener itemChangedListener;
	
    /**
     * Set to this once tabs are built, and passed to selectTab by the touch listeners and
     * setCurrentIndex; it stays null when no names were given.
     */
    private ButtonGroup rootGroup;
	private String[] itemNames;
	private Context context;
	private TabTouchListener touchListener;
	/**
	 * Number of names; at 0, buildTabs adds no tabs.
	 */
	private int itemCount = 0;
	/**
	 * Pixel height of every tab; 0 makes buildTabs fall back to 90.
	 */
	private int itemHeight;
	private int currentIndex = 0;
	private boolean changeBackground = true;
	/**
	 * 1 reports every touch up; 0 reports only releases inside the tab and then clears all
	 * highlights.
	 */
	private int clickType = 1;
	/**
	 * When true, tab text is drawn grey and touches are ignored.
	 */
	private boolean disabled = false;
	

	public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
		this.itemChangedListener = itemChangedListener;
	}
	
	/**
	 * Attributes must be read before buildTabs, which depends on itemCount, itemNames and the
	 * flags they set.
	 */
	public ButtonGroup(Context context, AttributeSet attrset) {
		super(context, attrset);
		this.context = context;
		readAttributes(attrset);
		buildTabs(attrset);
	}
	
	private void buildTabs(AttributeSet attrset){
		if(itemCount > 0){
			setOrientation(LinearLayout.HORIZONTAL);
				
			// Both param objects start from the same attribute set and are then overridden; one
			// tabParams instance is shared by all tabs. Every tab gets weight 1/itemCount (0.333
			// for three items), so the tabs take equal shares of the row.
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(context, attrset);
			tabParams.height = itemHeight == 0 ? 90 : itemHeight;
			tabParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tabParams.weight = (1.0f / itemCount);
			
			LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(context, attrset);
			splitParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			splitParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			
			for(int i = 0; i < itemCount; i++){
				// Each tab gets its own listener carrying index i; the field itself ends up
				// holding only the last one.
				touchListener = new TabTouchListener(i);
				
				LinearLayout tab = new LinearLayout(context);
				
				// setOnClickListener marks the tab clickable, so the tab consumes ACTION_DOWN and
				// still receives the ACTION_UP that TabTouchListener, which returns false, relies
				// on.
				tab.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
					}
					
				});
				tab.setGravity(Gravity.CENTER);

				if(clickType == 1){
					tab.setOnTouchListener(touchListener);
				}else{
					tab.setOnTouchListener(touchListener);
				}
				
				// Initial highlight for currentIndex (0 at construction). A lone tab uses the
				// fully rounded drawable, the end tabs use the left or right rounded drawable, and
				// middle tabs get flat light grey.
				if(changeBackground == true && i == currentIndex){
					if(itemCount == 1){
						tab.setBackgroundResource(R.drawable.button_group_tab_parent_background_current);
					}else if(i == 0){
						tab.setBackgroundResource(R.drawable.button_group_tab_left_backgroud_current);
					}else if (i == (itemCount - 1)){
						tab.setBackgroundResource(R.drawable.button_group_tab_right_background_current);
					}else{
						tab.setBackgroundColor(Color.parseColor("#f0f0f0"));
					}
				}
				
				TextView text = new TextView(context);
				text.setText(itemNames[i]);
				
				if(this.disabled){
					text.setTextColor(Color.parseColor("#cccccc"));
				}
				
				tab.addView(text);
				tab.setLayoutParams(tabParams);
				
				addView(tab);
				
				// Dividers go only between tabs, so n tabs get n-1 dividers; the 1px left padding
				// on a WRAP_CONTENT view gives each divider its 1px width.
				if(i < (itemCount - 1)){
					TextView splitView = new TextView(context);
					splitView.setPadding(1, 0, 0, 0);
					splitView.setLayoutParams(splitParams);
					splitView.setBackgroundColor(Color.parseColor("#cccccc"));
					addView(splitView);
				}
			}
			
			setBackgroundResource(R.drawable.button_group_tab_parent_background);
			
			rootGroup = this;
		}
		
		this.invalidate();
	}
	
	/**
	 * Walks only the attributes actually set in XML. Both names (comma-separated, e.g. "A,B,C"
	 * gives three tabs) and namearrays (a string-array resource) set itemNames and itemCount, so
	 * whichever comes later in index order wins. An empty names string is skipped, and an array
	 * that can't be resolved resets the group to no tabs.
	 */
	private void readAttributes(AttributeSet attrset){
		try{
			TypedArray a = 
				context.getTheme().obtainStyledAttributes(attrset,R.styleable.CustomButtonsView, 0, 0);
			
			for (int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				if (attr == R.styleable.CustomButtonsView_namearrays) {
					int names = a.getResourceId(attr, -1);
					if (names != -1) {
						try {
							this.itemNames = this.getResources()
									.getStringArray(names);
							this.itemCount = this.itemNames.length;
						} catch (Resources.NotFoundException e) {
							this.itemNames = null;
							this.itemCount = 0;
						}
					}
				} else if(attr == R.styleable.CustomButtonsView_ischangebackgroud){
					this.changeBackground = a.getBoolean(attr, true);
				} else if (attr == R.styleable.CustomButtonsView_names) {
					String names = a.getString(attr);
					if(null == names || "".equals(names)){
						continue;
					}
					this.itemNames = names.split(",");
					this.itemCount = this.itemNames.length;
				}else if(attr == R.styleable.CustomButtonsView_height){
					this.itemHeight = a.getDimensionPixelSize(attr, 90);
				}else if(attr == R.styleable.CustomButtonsView_type){
					this.clickType = a.getInteger(attr, 1);
				}else if(attr == R.styleable.CustomButtonsView_disable){
					this.disabled = a.getBoolean(attr, false);
				}
			}
			
			a.recycle();
		}catch(ArrayIndexOutOfBoundsException e){
		
		}
	}
	
	/**
	 * Give tab OnTouchListener
	 * 
	 *
	 */
	private class TabTouchListener implements OnTouchListener {

		/**
		 * Position of this listener's tab, fixed at construction.
		 */
		private int index = 0;
		private float upX;
		private float upY;
		private boolean outside = false;
		
		public TabTouchListener(int index) {
			this.index = index;
		}

		/**
		 * Returns false in every case, so the tab's own touch handling still runs.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			
			
			if(disabled){
				return false;
			}
			
			switch(event.getAction()){
			
				case MotionEvent.ACTION_DOWN:
					selectTab(rootGroup, index);
					break;
					
				case MotionEvent.ACTION_UP:
					this.upX = event.getX();
					this.upY = event.getY();
					// Coordinates are relative to the tab, so x = -5, or any x beyond the tab's
					// width, counts as a release outside it.
					if (this.upX < 0 || this.upX > v.getWidth()
							|| this.upY < 0 || this.upY > v.getHeight()) {
						this.outside = true;
					}else{
						this.outside = false;
					}
					
					// Type 1 reports the tab even when released outside it. Type 0 reports only
					// inside releases and then clears every highlight, so the selection shows only
					// while pressed. Any other type reports nothing.
					if(clickType == 1){
						
						if (itemChangedListener != null) {
							itemChangedListener.onItemChanged(this.index);
						}
					}else if(clickType == 0){
						if (itemChangedListener != null && !this.outside) {
							itemChangedListener.onItemChanged(this.index);
						}
						
						resetBackgrounds(rootGroup);
					}
					
					break;
			}
			
			return false;
		}

	}
	
	/**
	 * Makes every tab background fully transparent. Children are picked by class name, so the grey
	 * TextView dividers keep their color.
	 */
	public void resetBackgrounds(ButtonGroup root){
		List<LinearLayout> layouts = new ArrayList<LinearLayout>();
		for(int i = 0; i < root.getChildCount(); i++){
			View child = root.getChildAt(i);
			
			if(child.getClass().getName().toLowerCase().contains("linearlayout")){
				layouts.add((LinearLayout)child);
			}
		}
		
		for(int i = 0; i < layouts.size(); i++){
			LinearLayout layout = layouts.get(i);
			layout.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}
	
	/**
	 * Filters children to tabs by class name, so list position i equals tab index i despite the
	 * dividers (tab 1 is child 2). Only the chosen tab is highlighted and the rest turn
	 * transparent. The listener is not notified.
	 */
	public void selectTab(ButtonGroup root, int index){
		this.currentIndex = index;
		List<LinearLayout> layouts = new ArrayList<LinearLayout>();
		for(int i = 0; i < root.getChildCount(); i++){
			View child = root.getChildAt(i);
			
			if(child.getClass().getName().toLowerCase().contains("linearlayout")){
				layouts.add((LinearLayout)child);
			}
		}
		
		for(int i = 0; i < layouts.size(); i++){
			LinearLayout layout = layouts.get(i);
			
			if(i == this.currentIndex){
				if(itemCount == 1){
					layout.setBackgroundResource(R.drawable.button_group_tab_parent_background_current);
				}else if(i == 0){
					layout.setBackgroundResource(R.drawable.button_group_tab_left_backgroud_current);
				}else if (i == (itemCount - 1)){
					layout.setBackgroundResource(R.drawable.button_group_tab_right_background_current);
				}else{
					layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
				}
			}else{
				layout.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
		
	}
	
	public int getCurrentIndex(){
		return this.currentIndex;
	}
	
	/**
	 * Highlights the tab without calling the OnItemChangedListener.
	 */
	public void setCurrentIndex(int index){
		selectTab(rootGroup,index);
	}
	
	public interface OnItemChangedListener {
		public abstract void onItemChanged(int index);
	}

}
