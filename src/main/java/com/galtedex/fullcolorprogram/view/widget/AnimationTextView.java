/*
 * Hosts two full-size child renderers, a neon glow layer with the animated text layer added over
 * it. It feeds both the same model, drawing size and scale. That size comes from the parent area's
 * model minus the border on both sides, or 100×100 at scale 1 when there is no parent. The
 * renderers are refreshed on attach and on every size change, and pause and resume do nothing
 * here.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;

/** 动感文本Widget */
public class AnimationTextView extends Widget<AnimationText> {

	private NeonBackgroundRenderer neonRenderer;
	private AnimationTextRenderer textRenderer;
	/**
	 * Only the two-argument constructor sets this, so after the one-argument constructor it stays
	 * null.
	 */
	public AnimationText animationText;

	public AnimationTextView(Context context) {
		super(context);
	}

	public AnimationTextView(Context context, AnimationText animationText) {
		super(context, animationText);
		this.animationText = animationText;
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshRenderers();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshRenderers();
	}

	/**
	 * The parent must be an AreaView or null, since any other parent fails the cast. Example: a
	 * 200×80 area with an enabled border of size 4 gives 192×72.
	 */
	public void refreshRenderers() {
		AreaView areaView = (AreaView) getParent();
		int viewWidth = 100;
		int viewHeight = 100;
		float scale = 1f;
		if(areaView != null) {
			Area areaModel = areaView.getModel();
			int twideborderSize = areaModel.isBorderEnable() ? areaModel.getBorderSize() * 2 : 0;
			viewWidth = areaModel.getWidth() - twideborderSize;
			viewHeight = areaModel.getHeight() - twideborderSize;
			scale = areaView.getScale();
		}
		
		neonRenderer.setData(animationText, viewWidth, viewHeight, scale);
		textRenderer.refresh(animationText, viewWidth, viewHeight, scale);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		// 扫描文本背后的霓虹光晕
		neonRenderer = new NeonBackgroundRenderer(context);
		// Children draw in the order they are added, so the glow added here sits beneath the text
		// renderer added next.
		addView(neonRenderer, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 动感文本
		textRenderer = new AnimationTextRenderer(context);
		addView(textRenderer, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public AnimationText getModel() {
		return animationText;
	}

}
