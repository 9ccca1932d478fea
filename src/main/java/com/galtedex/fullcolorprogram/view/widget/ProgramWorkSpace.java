/*
 * Sizes the program editing surface to the Program's original pixel size times a zoom scale kept
 * in the model, and places each AreaView child at its original coordinates times that scale.
 * setScale animates to a clamped scale and zoomBy applies a gesture delta at once; both store the
 * scale in the model, call layoutAreas and notify the registered ScaleListeners. layoutAreas first
 * pushes areas inside an enabled border and writes the corrected coordinates back to each area.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.galtedex.fullcolorprogram.model.Program;

import java.util.ArrayList;
import java.util.List;

//节目编辑工作区，负责缩放并按比例布局各区域
public class ProgramWorkSpace extends BorderLayout<Program> {
	
	public static interface ScaleListener{
		public void onScaleChanged(float scale);
	}

	public ProgramWorkSpace(Context context) {
		super(context);
		initMetrics();
	}

	public ProgramWorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMetrics();
	}
	
	public ProgramWorkSpace(Context context,Program model) {
		super(context, model);
		initMetrics();
	}
	
	private float density;//设备像素密度
	/**
	 * E.g. a 1080x1920 screen gives 360 pixels per scale unit in zoomBy.
	 */
	private float unitSize;//屏幕短边的三分之一，手势缩放的单位长度
	private static final float MIN_ZOOM_PIXEL = 80f;
	private void initMetrics(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.density = metrics.density;
		this.unitSize = Math.min(metrics.widthPixels, metrics.heightPixels)/3f;
	}
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The scale comes from the new width rather than the model, so areas follow the view
		// during the size animation; e.g. original width 64 at 320 pixels gives 5.
		float newscale = w/(getOriginWidth()*1f);
		layoutAreas(newscale);
	}
	
	public void resize(int w,int h){
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = w;
		params.height = h;
		requestLayout();
	}
	
	/**
	 * setWidth and setHeight are the setters the width and height ObjectAnimators in setScale call
	 * on each frame.
	 */
	public void setWidth(int w){
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = w;
		requestLayout();
	}
	
	public void setHeight(int h){
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = h;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	public void setOriginWidth(int w){
		model.setWidth(w);
	}
	
	public int getOriginWidth(){
		return model.getWidth();
	}
	
	public void setOriginHeight(int h){
		model.setHeight(h);
	}
	
	public int getOriginHeight(){
		return model.getHeight();
	}
	
	/**
	 * Fits 70% of the parent, rounding to a whole number above 1 and to tenths below; e.g. a 64x32
	 * program in 1000x800 gives 10.94 and scale 11.
	 */
	public void zoomToFit(int parentWidth,int parentHeight){
		float w = parentWidth*0.7f;
		float h = parentHeight*0.7f;
		float ws = w/model.getWidth();
		float hs = h/model.getHeight();
		float fSize = Math.min(ws, hs);
		float newScale;
		if(fSize>1f){
			newScale = Math.round(fSize);
		}else{
			newScale = Math.round(fSize*10)/10f;
		}
		setScale(newScale);
	}

	//放大一级
	public void zoomIn(){
		// From 1 up, steps to the next whole number (2.5 to 3, 3 to 4); below 1, adds 0.1 and
		// rounds to tenths.
		float cs = model.getScale();
		float newScale;
		if(cs>=1f){
			newScale = (float) Math.floor(cs+1);
		}else{
			newScale = Math.round((cs+0.1f)*10)/10f;
		}
		setScale(newScale);
	}
	
	//缩小一级
	public void zoomOut(){
		// Above 1, steps down to a whole number (3 to 2, 2.5 to 2); from 1 down, subtracts 0.1 and
		// rounds to tenths.
		float cs = model.getScale();
		float newScale;
		if(cs>1f){
			newScale = (float) Math.ceil(cs-1);
		}else{
			newScale = Math.round((cs-0.1f)*10)/10f;
		}
		setScale(newScale);
	}
	
	public void setScale(float scale){
		// The lower bound is 80 pixels divided by each side, rounded to a whole number, so it ends
		// up 0.1 or a whole number (width 64 gives 1, width 1920 gives 0.1); the upper bound is
		// 20.
		float min1 = Math.round(MIN_ZOOM_PIXEL/model.getWidth());
		float min2 = Math.round(MIN_ZOOM_PIXEL/model.getHeight());
		float min = Math.max(min1, min2);
		if(min<0.1f) min = 0.1f;
		if(scale<min) scale = min;
		if(scale>20f) scale = 20f;	
		
		// Height follows the target width through the aspect ratio, so both animators end on the
		// program's shape.
		final int targetX = (int) (model.getWidth()*scale + 0.5);
		int targetY = (int) (targetX/model.getAspectRatio() + 0.5);
		ObjectAnimator anim1 = ObjectAnimator.ofInt(this, "width", getWidth(), targetX);
		ObjectAnimator anim2 = ObjectAnimator.ofInt(this, "height", getHeight(), targetY);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.playTogether(anim1,anim2);
		final float f = scale;
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The final layout uses the exact scale, and listeners are told 100 ms later.
				layoutAreas(f);
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("postDelayed");
						notifyScaleListeners(f);
					}
				}, 100);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		set.start();
		// The model holds the new scale at once, so getScale reports it while the animation still
		// runs.
		model.setScale(scale);
	}

	@Override
	public float getScale() {
		return model.getScale();
	}
	
	@Override
	public void setBorderEnable(boolean b) {
		super.setBorderEnable(b);
		layoutAreas(model.getScale());
	}
	
	@Override
	public void setBorderValue(String s) {
		super.setBorderValue(s);
		layoutAreas(model.getScale());
	}
	
	/**
	 * Border clamping works in original pixels: a start before the border moves to the border, and
	 * if the area then passes the far border its size becomes the inner size. E.g. width 128,
	 * border 4, x 100, w 40: 140 exceeds 124, so x becomes 84.
	 */
	private void layoutAreas(float scale) {
		if(getChildCount()<=0) return;
		int borderWidth = getOriginalBorderSize();//原始边框大小
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child instanceof AreaView){
				AreaView ac = (AreaView) child;
				int realX = ac.getOriginalX();
				int realY = ac.getOriginalY();
				int realW = ac.getOriginalWidth();
				int realH = ac.getOriginalHeight();
				
				if(isBorderEnable()){
					if(realX<borderWidth){
						realX = borderWidth;
						ac.setOriginalX(realX);
						if(realX+realW>getOriginWidth()-borderWidth){
							realW = getOriginWidth()-borderWidth*2;
							ac.setOriginalWidth(realW);
						}
					}else{
						// An area running past the right border is moved left. If it then starts
						// before the left border, it is put at the border with the inner width.
						if(realX+realW>getOriginWidth()-borderWidth){
							realX = getOriginWidth()-borderWidth - realW;
							ac.setOriginalX(realX);
						}
						if(realX<borderWidth){
							realX = borderWidth;
							ac.setOriginalX(realX);
							realW = getOriginWidth()-borderWidth*2;
							ac.setOriginalWidth(realW);
						}
					}
					if(realY<borderWidth){
						realY = borderWidth;
						ac.setOriginalY(realY);
						if(realY+realH>getOriginHeight()-borderWidth){
							realH = getOriginHeight()-borderWidth*2;
							ac.setOriginalHeight(realH);
						}
					}else{
						if(realY+realH>getOriginHeight()-borderWidth){
							realY = getOriginHeight()-borderWidth - realH;
							ac.setOriginalY(realY);
						}
						if(realY<borderWidth){
							realY = borderWidth;
							ac.setOriginalY(realY);
							realH = getOriginHeight()-borderWidth*2;
							ac.setOriginalHeight(realH);
						}
					}
				}
				
				
				
				final MarginLayoutParams params = (MarginLayoutParams) ac.getLayoutParams();
				// Scaled and rounded half up, e.g. x 84 at scale 2.5 gives 210.
				params.leftMargin = (int) (realX*scale+0.5);
				params.topMargin = (int) (realY*scale+0.5);
				params.width = (int) (realW*scale+0.5);
				params.height = (int) (realH*scale+0.5);
				ac.setLayoutParams(params);	
			}
		}
	}

	/**
	 * Below scale 1 the unit doubles so the gesture zooms more finely; e.g. unit 360 and delta 180
	 * take 2 to 2.5 but 0.5 to 0.75. The negated test also catches NaN, the range is 0.1 to 20,
	 * and the new size is applied at once without animation.
	 */
	public void zoomBy(int deltaY) {
		float unit;
		float currentScale = model.getScale();
		if(currentScale<1f){
		unit = 2f*unitSize;
		}else{
		unit = unitSize;
		}
		float scale = currentScale + deltaY/unit;
		if (!(scale >= 0.1f)) {
			scale = 0.1f;
		}
		if(scale>20f) scale = 20f;
		int w = (int) (model.getWidth()*scale + 0.5f);
		int h = (int) (model.getHeight()*scale + 0.5f);
		resize(w, h);
		model.setScale(scale);
		layoutAreas(scale);
		notifyScaleListeners(scale);
	}

	private List<ScaleListener> scaleListeners;

	private void notifyScaleListeners(float scale) {
		if(scaleListeners!=null){
			for(ScaleListener l : scaleListeners){
				l.onScaleChanged(scale);
			}
		}
	}

	/**
	 * Null and duplicate listeners are ignored; the list is created on first use.
	 */
	public void addScaleListener(ScaleListener listener) {
		if (scaleListeners == null) {
			scaleListeners = new ArrayList<ScaleListener>();
		}
		if (listener != null&& !scaleListeners.contains(listener)){
			scaleListeners.add(listener);
		}
	}
	
	public void removeScaleListener(ScaleListener listener) {
		if (scaleListeners != null) {
			scaleListeners.remove(listener);
		}
	}

	/**
	 * Largest border among areas with borders enabled, 0 if none.
	 */
	public int getMaxBorderSize(){
		int max = 0;
		for(int i=0;i<getChildCount();i++){
			View child = getChildAt(i);
			if(!(child instanceof AreaView)) continue;
			AreaView area =(AreaView) child;
			if(!area.getModel().isBorderEnable()) continue;
			int maxTemp = area.getModel().getBorderSize();
			if(maxTemp>max){
				max = maxTemp;
			}
		}
		return max;
	}
	
	@Override
	public void pauseAnimation() {
		// After this view pauses, each AreaView child is paused too; resumeAnimation follows the
		// same order.
		super.pauseAnimation();
		for(int i=0;i<getChildCount();i++){
			View child = getChildAt(i);
			if(child instanceof AreaView){
				((AreaView) child).pauseAnimation();
			}
		}
	}
	
	@Override
	public void resumeAnimation() {
		super.resumeAnimation();
		for(int i=0;i<getChildCount();i++){
			View child = getChildAt(i);
			if(child instanceof AreaView){
				((AreaView) child).resumeAnimation();
			}
		}
	}
}
