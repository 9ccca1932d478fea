/*
 * Renders a text model into an LED-style area in one of two modes. In paged mode the outer view
 * draws one page of lines into a small bitmap with TextRenderer, enlarges it into a second bitmap
 * with HScale, and hands that bitmap to the inherited effect as contentBitmap; each finished
 * effect advances to the next page. In single-line mode an inner child view builds a DynamicLayout
 * on a background task, then scrolls it across the same small bitmap on a loop of two animators.
 * Both modes share the bitmaps, spannable and typeface. The bitmaps must exist, via
 * prepareBitmaps, before either mode can draw.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.DynamicLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.constant.AlignMode;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.galtedex.fullcolorprogram.text.ClockFormats;
import com.galtedex.fullcolorprogram.text.TextRenderer;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Text;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.Size;

public class TextAreaView extends EffectView<Text> {
	/**
	 * Text being shown, kept in step with the model by setSpannable and read by both modes; the
	 * inner view replaces null or empty text with an empty SpannableString.
	 */
	private Spannable spannable;
	TextRenderer layoutBuilder;
	/**
	 * Unscaled render target sized to the content area (or smaller, see prepareBitmaps); the inner
	 * view's canvas is bound to it.
	 */
	Bitmap bitmap;
	/**
	 * Enlarged copy of bitmap, at most 6 times its size, filled by HScale.scaleInto and used as
	 * the displayed image.
	 */
	Bitmap scaledBitmap;
	Typeface typeface;
	/**
	 * Page currently shown in paged mode; reset to 0 whenever the text or layout is rebuilt.
	 */
	private int currentIndex = 0;
	/**
	 * Number of pages reported by countLines; onEffectFinished cycles currentIndex modulo this
	 * value.
	 */
	private int frameCount = 0;
	TypefaceManager fontManager;
	/**
	 * 单行段落
	 */
	private SingLineTextView singLineView;
    /**
     * Set only in single-line mode so that repeated pause or resume calls stop or restart the
     * scroll once.
     */
    private boolean paused;
    public TextAreaView(Context context) {
		super(context);
	}

	public TextAreaView(Context context, Text model) {
		super(context, model);
	}

	public TextAreaView(Context context, AttributeSet attr) {
		super(context, attr);
	}

    /**
     * Creates the renderer and the full-size single-line child, then shows exactly one mode:
     * single-line hides the area content and stops the effect, paged hides the child and stops its
     * scroll.
     */
    @Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
        layoutBuilder = new TextRenderer();
        layoutBuilder.setBackgroundColor(Color.TRANSPARENT);

		fontManager = TypefaceManager.getInstance(getContext());
		typeface = fontManager.getTypeface(getFontFamily());
		spannable = model.getSpannable();
		singLineView = new SingLineTextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(singLineView, params);
        if (getModel().isSingleLine())
        {
            singLineView.setVisibility(View.VISIBLE);
            setAreaVisible(false);
            stopAnimation();
        }else{
            singLineView.setVisibility(View.GONE);
            setAreaVisible(true);
            singLineView.stopScroll();
        }
	}

	public boolean isSingleLine() {
        return model.isSingleLine();
    }

	/**
	 * Switching to single-line starts an async layout and scroll; switching back rebuilds the
	 * pages first so the restarted effect has a bitmap to show.
	 */
	public void setSingleLine(boolean singleLine) {
        model.setSingleLine(singleLine);
		if (model.isSingleLine()) {
			singLineView.loadText();
            singLineView.setVisibility(View.VISIBLE);
            setAreaVisible(false);
            stopAnimation();
            singLineView.startScroll();
		} else {
            renderLayout();
            singLineView.setVisibility(View.GONE);
            setAreaVisible(true);
            singLineView.stopScroll();
            refreshEffect();
		}
	}

	/**
	 * Only single-line mode reads the head-tail flag, so paged mode needs no redraw here.
	 */
	public void setIsHeadTail(boolean isHeadTail) {
        model.setHeadTail(isHeadTail);
        if (model.isSingleLine()) {
            singLineView.loadText();
            singLineView.startScroll();
        }
    }


	/**
	 * A count of -1 means no line limit: renderLayout and loadText pass lineCount != -1 as the
	 * limit flag.
	 */
	public void setLineCount(int lineCount) {
        model.setLineCount(lineCount);
		if (model.isSingleLine()) {
			singLineView.loadText();
            singLineView.startScroll();
		} else {
			renderLayout();
		}
	}

	public void setVerticalAlignStyle(AlignMode alignMode) {
        model.setVerticalAlignStyle(alignMode);
		if (model.isSingleLine()) {
			singLineView.loadText();
            singLineView.startScroll();
		} else {
			renderLayout();
		}
	}

	/**
	 * Resetting currentIndex keeps the page index inside the new text's page range.
	 */
	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
        model.setSpannable(spannable);
		currentIndex = 0;
		if (model.isSingleLine()) {
			singLineView.loadText();
            singLineView.startScroll();
		} else {
			renderLayout();
		}

	}
	/**
	 * In single-line mode the speed only feeds startScroll's duration, so the scroll is restarted
	 * to apply it.
	 */
	@Override
	public void setEffectSpeed(SpeedLevel level){
		if (model.isSingleLine()) {
            model.setEffectSpeed(level);
			singLineView.startScroll();
		} else {
			super.setEffectSpeed(level);
		}
	}


	/**
	 * Bitmaps are rebuilt for every size change; when the area is empty or the text is null
	 * nothing is drawn. Single-line text is handled by the child's own onSizeChanged.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (prepareBitmaps()) {
			if (spannable == null) {
				return;
			}
            if (!model.isSingleLine())
            {
                renderLayout();
            }
		} else {
			return;
		}
	}

    /**
     * contentBitmap points at scaledBitmap, so it is cleared before that bitmap is recycled.
     */
    private void recycleBitmaps(){
        contentBitmap = null;
        if(bitmap != null && ! bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(scaledBitmap != null && ! scaledBitmap.isRecycled()){
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

	/**
	 * 生成绘制文字的bitmap
	 */
	private boolean prepareBitmaps() {
        // Sizing rule: the content area is the area minus the border on both sides, shrunk by a
        // factor from ClockFormats for the program scale and never larger than the unshrunk area.
        // Returns false and leaves both bitmaps null when width or height is not positive.
        recycleBitmaps();
		Area parent = ((AreaView)getParent()).getModel();
		// The program scale is truncated to an int and raised to at least 1, so a fractional scale
		// such as 0.5 draws at 1x.
		int scale = (int) ((Program) parent.getParent()).getScale();
		if (scale < 1) {
			scale = 1;
		}


		int border = 0;
		if (parent.isBorderEnable()) {
			border = parent.getBorderSize();
		}

		Rect conentBounds = new Rect(0, 0, 0, 0);
		int textAreaWidth = parent.getWidth() - border * 2;
		int textAreaHeight = parent.getHeight() - border * 2;
		if (textAreaWidth > 0 && textAreaHeight > 0) {
			float scaleFactor = ClockFormats.calculateScaleFactor(textAreaWidth, textAreaHeight,
					scale);
			// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 124 * 0.5 = 62.0
			// gives 62, 125 * 0.5 = 62.5 gives 63.
			conentBounds.right = (int) (textAreaWidth * scaleFactor + 0.5f);
			conentBounds.bottom = (int) (textAreaHeight * scaleFactor + 0.5f);
			// If rounding or the factor would produce more pixels than the real content area, the
			// bitmap falls back to the content area's exact size.
			if (conentBounds.width() * conentBounds.height() > textAreaWidth
					* textAreaHeight) {
				conentBounds.right = textAreaWidth;
				conentBounds.bottom = textAreaHeight;
			}
			bitmap = Bitmap.createBitmap(conentBounds.width(),
					conentBounds.height(), Bitmap.Config.ARGB_4444);

			// Example: a 100x20 bitmap at scale 8 first gives an 800x160 rectangle, then the cap
			// below makes it 600x120.
			Rect scaledRect = new Rect(0, 0, bitmap.getWidth() * scale,
					bitmap.getHeight() * scale);
			// the scaled bitmap is capped at 6x
			if (scale > 6) {
				// Dividing back by scale recovers the bitmap's width and height, which are then
				// multiplied by 6.
				int saveW = scaledRect.right / scale;
				int saveH = scaledRect.bottom / scale;
				scaledRect.right = saveW * 6;
				scaledRect.bottom = saveH * 6;
			}
			scaledBitmap = Bitmap.createBitmap(scaledRect.width(),
					scaledRect.height(), Bitmap.Config.ARGB_4444);

			singLineView.setCanvasBmp(bitmap);
            // Ratio of the real content width to the bitmap width, e.g. 200 / 100 = 2.0, used by
            // the child to stretch its drawing back to the area's size.
            singLineView.setLimitScale(((parent.getWidth() - border * 2) * 1.0f) / conentBounds.width());
			return true;
		} else {
			return false;
		}

	}


	/**
	 * 获取文字的显示允许的最大范围（减去边框）
	 */
	private Size getContentSize() {
		// Returns the area's size minus the border on each side, e.g. 128x32 with border 2 gives
		// 124x28; this size, not the bitmap size, is given to TextRenderer in paged mode.
		Area parent = ((AreaView) getParent()).getModel();
		int border = 0;
		if (parent.isBorderEnable()) {
			border = parent.getBorderSize();
		}
		int textAreaWidth = parent.getWidth() - border * 2;
		int textAreaHeight = parent.getHeight() - border * 2;
		return new Size(textAreaWidth, textAreaHeight);
	}
	/**
	 * Does nothing until prepareBitmaps has created both bitmaps, so callers before the first size
	 * change are ignored.
	 */
	public void renderLayout() {
		if (bitmap != null && scaledBitmap != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
			scaledBitmap.eraseColor(Color.TRANSPARENT);
			Size s = getContentSize();
			// The same alignment, limit flag and line count are passed here and in renderFrame so
			// page numbering matches the pages drawn.
			frameCount = layoutBuilder.countLines(spannable,
					typeface, s.getWidth(),
					s.getHeight(), model.getVerticalAlignStyle().getValue(),
					model.getLineCount() != -1, model.getLineCount(), true);

			currentIndex = 0;
			renderFrame(currentIndex);
			// Set only after the first page is drawn and scaled, so the effect never shows a
			// half-drawn page.
			contentBitmap = scaledBitmap;
		}
	}

	/**
	 * Clears both bitmaps, draws page index into bitmap at content resolution, then enlarges it
	 * into scaledBitmap; a scaling exception is printed and leaves scaledBitmap cleared.
	 */
	private void renderFrame(int index) {
		int scale = (int) ((Program) ((AreaView) getParent()).getModel().getParent()).getScale();
		if (scale < 1) {
			scale = 1;
		}

		bitmap.eraseColor(Color.TRANSPARENT);
		scaledBitmap.eraseColor(Color.TRANSPARENT);
		Size s = getContentSize();
		layoutBuilder.drawLine(index, spannable,
				typeface, s.getWidth(), s.getHeight(),
				model.getVerticalAlignStyle().getValue(),
				model.getLineCount() != -1, model.getLineCount(), true, bitmap);
		Rect clipRect = new Rect(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
		try {
			HScale.scaleInto(bitmap, scale, clipRect, 0, scaledBitmap);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public AlignMode getVerticalAlignStyle() {
		return model.getVerticalAlignStyle();
	}

	public int getLineCount() {
		return model.getLineCount();
	}

	public Spannable getSpannable() {
		return model.getSpannable();
	}

	public boolean isHeadTail() {
		return model.isHeadTail();
	}

	/**
	 * The typeface is looked up again before redrawing, because both modes read the cached
	 * typeface field rather than the model.
	 */
	public void setFontFamily(String fontFamily) {
        model.setFontFamily(fontFamily);
		typeface = fontManager.getTypeface(fontFamily);
		if (model.isSingleLine()) {
			singLineView.loadText();
            singLineView.startScroll();
		} else {
			renderLayout();
		}
	}

	public TextScrollEffect getTextEffectType() {
		return model.getTextEffectType();
	}

	public void setTextEffectType(TextScrollEffect textEffectType) {
        model.setTextEffectType(textEffectType);
	}

	public String getFontFamily() {
		return model.getFontFamily();
	}

	/**
	 * Called when one effect pass ends; in paged mode it moves to the next page so the next pass
	 * shows it.
	 */
	@Override
	public void onEffectFinished() {
		super.onEffectFinished();
		// Single-line text scrolls on its own animators, and a stopped animation must not move the
		// page.
		if (model.isSingleLine() || !isAnimating()) {
			return;
		}
		try {
			if (bitmap != null) {
				contentBitmap = null;
				// With 3 pages the index runs 0, 1, 2, then wraps back to 0.
				currentIndex = (currentIndex + 1) % frameCount;
				renderFrame(currentIndex);
				if (scaledBitmap != null) {
					contentBitmap = scaledBitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean canStartInEffect() {
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        recycleBitmaps();
	}

	/**
	 * Paged mode pauses the inherited effect; single-line mode stops the child's animators
	 * instead.
	 */
	@Override
	public void pause() {
		if (!isSingleLine()) {
			super.pause();
		} else {
			if (singLineView != null && !paused) {
				paused = true;
				singLineView.stopScroll();
			}
		}
	}

	@Override
	public void resume() {
		if (!isSingleLine()) {
			super.resume();
		} else {
			if (singLineView != null && paused) {
				paused = false;
				singLineView.startScroll();
			}
		}
	}

    /**
     * Child view for single-line text: it draws one long layout at a moving horizontal position
     * into the shared small bitmap, enlarges it into scaledBitmap, and paints that onto its own
     * canvas. Its parent is the TextAreaView and its grandparent the AreaView, which supplies area
     * size, border and program scale.
     */
    public class SingLineTextView extends View implements Animator.AnimatorListener,ValueAnimator.AnimatorUpdateListener{
        Canvas canvas ;
        Rect  clipRect;
        /**
         * Stretch applied on the final draw, set by prepareBitmaps from content width over bitmap
         * width.
         */
        private float limitScale = 1f;//放大系数

        private boolean stopped;
        private LayoutTask loadTask;
        private float offset = 0;
        DynamicLayout layout;

        /**
         * 首尾标志位偏移量
         */
        float headOffset;
        /**
         * Left edge of the text in the last drawn frame, kept so onAnimationEnd can work out
         * headOffset.
         */
        float scrollX;

        ValueAnimator forwardAnimator ;
        ValueAnimator backwardAnimator ;

        /**
         * False when the area minus its borders has no positive width or height.
         */
        private boolean ready = true;
        private boolean layoutReady=false;
        /**
         * Starts true so no animation end is treated as live until an animator has actually
         * started.
         */
        private boolean animationCancelled=true;
        public SingLineTextView(Context context)
        {
            super(context);
            canvas = new Canvas();
            clipRect  = new Rect();
            // Both animators run the same 1 to 0 value linearly; onAnimationEnd chains each to the
            // other, giving an endless scroll until stopScroll cancels them.
            forwardAnimator  = ValueAnimator.ofFloat(1f,0f);
            forwardAnimator.addUpdateListener(this);
            forwardAnimator.addListener(this);
            forwardAnimator.setInterpolator(new LinearInterpolator());

            backwardAnimator = ValueAnimator.ofFloat(1f,0f);
            backwardAnimator.addUpdateListener(this);
            backwardAnimator.setInterpolator(new LinearInterpolator());
            backwardAnimator.addListener(this);
        }

        /**
         * Cancels the pending layout task and both animators so none of them keeps running for a
         * detached view.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if(loadTask!=null){
                loadTask.cancel(true);
            }
            if(forwardAnimator!=null){
                forwardAnimator.cancel();
            }
            if(backwardAnimator!=null){
                backwardAnimator.cancel();
            }
        }

        /**
         * Stops the scroll before reloading, because the old layout and bitmaps no longer match
         * the new size; the scroll restarts once LayoutTask finishes.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            stopScroll();
            loadText();
            Area parent = ((AreaView) getParent().getParent()).getModel();
            int scale = (int) ((Program) parent.getParent()).getScale();
            int border = parent.isBorderEnable() ? parent.getBorderSize() : 0;
            int textAreaWidth = parent.getWidth() - border*2;
            int textAreaHeight = parent.getHeight() - border*2;
            ready = (textAreaWidth > 0 && textAreaHeight > 0);
        }

        /**
         * Binding the canvas to the shared bitmap means every draw below writes into bitmap, not
         * onto the screen.
         */
        public void setCanvasBmp(Bitmap bitmap)
        {
            canvas.setBitmap(bitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn without a size, text and finished layout, or after stopScroll.
            if (!ready || "".equals(spannable.toString()) || !layoutReady || layout == null || stopped) return;
            this.canvas.save();
            // CLEAR mode wipes the previous frame from the shared bitmap.
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // For the head-tail effect the text moves right to left as offset falls from 1 to 0;
            // for other effects position is flipped so it moves left to right.
            float position = offset;
            if(model.getTextEffectType()!=TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL){
                position = 1f - position;
            }
            Area parent = ((AreaView)getParent().getParent()).getModel();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // position 1 puts the text just past the right edge and position 0 just past the left
            // edge; e.g. width 100, layout 300, position 0.5 gives 0.5 * 400 - 300 = -100.
            scrollX = position * (layout.getWidth() + width) - layout.getWidth();
            // txtH is the larger of the bitmap height and the layout height.
            int txtH = height;
            if (layout.getHeight() > txtH) {
                txtH = layout.getHeight();
            }
            int offsetY;
            // A layout taller than the bitmap is shifted up so its centre or bottom shows; a
            // shorter one is shifted down, e.g. height 32 and layout 20 centred gives offsetY 6.
            if (txtH > height) {
                int offset = 0;
                if (model.getVerticalAlignStyle() == AlignMode.ALIGN_CENTER)
                {
                    offset = (txtH - height) / 2;
                } else  if (model.getVerticalAlignStyle() == AlignMode.ALIGN_BOTTOM)
                {
                    offset = (txtH - height);
                }
                offsetY = -offset;
            } else {
                if (model.getVerticalAlignStyle() == AlignMode.ALIGN_CENTER)
                {
                    offsetY = (txtH - layout.getHeight()) / 2;
                } else if (model.getVerticalAlignStyle() == AlignMode.ALIGN_BOTTOM)
                {
                    offsetY = txtH - layout.getHeight();
                }else{
                    offsetY = 0;
                }
            }
            // headOffset carries the leftover shift from the previous pass, applied against the
            // scroll direction.
            if (model.getTextEffectType() == TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL) {
                scrollX = scrollX - headOffset;
            } else {
                scrollX = scrollX + headOffset;
            }
            this.canvas.save();
            this.canvas.translate(scrollX, offsetY);
            layout.draw(this.canvas);
            this.canvas.restore();
            // In head-tail mode extra copies of the layout fill the gaps on each side so the text
            // appears as one continuous ribbon.
            if (model.isHeadTail()) {
                if (scrollX + layout.getWidth() < width) {
                    double p = (width-(scrollX+layout.getWidth()))*1.0/layout.getWidth();
                    // Example: width 100, scrollX -250, layout 300 leaves a 50 pixel gap on the
                    // right; ceil(50 / 300) + 1 = 2 copies are drawn at 50 and 350.
                    int left = (int) Math.ceil(p) + 1;
                    for (int i = 1; i <= left; i++) {
                        this.canvas.save();
                        this.canvas.translate(scrollX + layout.getWidth() * i, offsetY);
                        layout.draw(this.canvas);
                        this.canvas.restore();
                    }
                }
                if (scrollX > 0) {
                    // The copies to the left cover scrollX pixels; one more than the rounded count
                    // is drawn so rounding down never leaves a gap.
                    int a = Math.round(scrollX*1.0f / layout.getWidth()) + 1;
                    for (int i = 1; i <= a; i++) {
                        this.canvas.save();
                        this.canvas.translate(scrollX - layout.getWidth() * i,
                                offsetY);
                        layout.draw(this.canvas);
                        this.canvas.restore();
                    }
                }
            }
            this.canvas.restore();

            // The enlarged image is drawn only when scaledBitmap's width matches bitmap width
            // times min(scale, 6), which holds only when the bitmaps were built for the current
            // scale.
            int scale = (int)((Program)parent.getParent()).getScale();
            if (scale < 1) scale = 1;
            clipRect.set(0, 0,  bitmap.getWidth() * scale,  bitmap.getHeight() * scale);
            try {
                boolean needExcuted = false;
                if (scale <= 6 && bitmap.getWidth() * scale == scaledBitmap.getWidth()) {
                    needExcuted = true;
                } else if (scale > 6 && bitmap.getWidth() * 6 == scaledBitmap.getWidth()) {
                    needExcuted = true;
                }

                if (needExcuted) {
                    Bitmap target = HScale.scaleInto(bitmap, scale, clipRect, 0, scaledBitmap);
                    canvas.save();
                    // Above 6x, scaledBitmap is only 6x, so the canvas adds the rest, e.g. scale 9
                    // gives 9 / 6 = 1.5.
                    if (scale > 6) {
                        float sc = scale * 1.0f / 6;
                        canvas.scale(sc, sc);
                    }
                    canvas.scale(limitScale, limitScale);
                    canvas.drawBitmap(target, 0, 0, paint);
                    canvas.restore();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            super.onDraw(canvas);
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            animationCancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }


        /**
         * Android calls onAnimationEnd after onAnimationCancel too, so the flag keeps a cancelled
         * animator from starting the other one.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animationCancelled)
            {
                return;
            }

            if (animation == forwardAnimator) {
                backwardAnimator.start();
            }
            if (animation == backwardAnimator) {
                forwardAnimator.start();
            }

            // The next pass starts from the remainder of the distance modulo the layout width,
            // e.g. width 100, scrollX -300, layout 300: (100 + 300) = 400, one whole width 300,
            // headOffset 100.
            if(model.isHeadTail()){
                if(model.getTextEffectType()==TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL){
                    //floor 向下取整
                    int ind= (int) Math.floor((bitmap.getWidth()-scrollX)*1.0/layout.getWidth());
                    headOffset = bitmap.getWidth()-scrollX-(layout.getWidth()*ind);

                }else{
                    int ind= (int) Math.floor((scrollX)*1.0/layout.getWidth());
                    headOffset = scrollX-(layout.getWidth()*ind);
                }
            }else{
                headOffset = 0;
            }

        }

        /**
         * Marks the pair as stopped so the following onAnimationEnd returns early.
         */
        @Override
        public void onAnimationCancel(Animator animation)
        {
            animationCancelled = true;
        }

        /**
         * Starts a background layout of the current text at the bitmap's size; scrolling resumes
         * from onLayoutReady, not from here.
         */
        public void loadText(){
            // Rebuilds the bitmaps if they were never created or were released.
            if (bitmap == null || scaledBitmap == null) {
                prepareBitmaps();
            }
            Area parent = ((AreaView) getParent().getParent()).getModel();
            int scale = (int) ((Program) parent.getParent()).getScale();
            int border = parent.isBorderEnable() ? parent.getBorderSize() : 0;
            // A running task is cancelled before the next one starts.
            if(spannable!=null&&!spannable.toString().equals("")){
                if(loadTask!=null&&loadTask.getStatus()==AsyncTask.Status.RUNNING){
                    loadTask.cancel(true);
                }
                // prepareBitmaps may still fail for an empty area, in which case no layout is
                // built.
                if (bitmap == null) {
                    return;
                }
                loadTask = new LayoutTask();
                loadTask.execute(spannable, typeface, bitmap.getWidth()
                        , bitmap.getHeight(), model.getLineCount() != -1
                        , model.getLineCount(), true, model.isHeadTail());
            }else{
                // Keeps spannable non-null so onDraw can call toString on it.
                spannable = new SpannableString("");
            }

        }

        /**
         * Restarts the scroll from the start with no carried offset; if the layout is not ready
         * yet, onLayoutReady calls this again later.
         */
        public void startScroll()
        {
            stopped=false;
            headOffset = 0;
            if (forwardAnimator != null && forwardAnimator.isRunning())
            {
                forwardAnimator.cancel();
            }
            if(backwardAnimator!=null &&  backwardAnimator.isRunning()){
                backwardAnimator.cancel();
            }
            Area areaModel = ((AreaView)getParent().getParent()).getModel();
            if (areaModel != null) {
                if (layout != null && layoutReady) {
                    // One pass lasts (bitmap width + layout width) times the speed multiplier,
                    // times 33 ms; e.g. (100 + 300) * 1.0 * 33 = 13200 ms.
                    long d = (long) ((bitmap.getWidth() + layout.getWidth()) * model.getEffectSpeed().getMultiplier()) * 33L;
                    forwardAnimator.setDuration(d);
                    backwardAnimator.setDuration(d);
                    forwardAnimator.start();
                }
            }
        }

        /**
         * Setting stopped first makes onDraw skip frames even before the cancel takes effect.
         */
        public void stopScroll()
        {
            stopped = true;
            if (forwardAnimator != null)
            {
                forwardAnimator.cancel();
            }
            if(backwardAnimator!=null){
                backwardAnimator.cancel();
            }
        }

        public void setLimitScale(float scale) {
            this.limitScale = scale;
        }

        /**
         * Each animation frame stores the new 1 to 0 value and asks for a redraw, so onDraw picks
         * up the position.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            offset = (Float) valueAnimator.getAnimatedValue();
            invalidate();
        }

        /**
         * onPreExecute marks the layout not ready, the layout is built off the main thread, and
         * onLayoutReady marks it ready and restarts the scroll on the main thread.
         */
        private class  LayoutTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return buildLayout(params);
        }

        @Override
        protected void onPostExecute(Object layout) {

            onLayoutReady((DynamicLayout) layout);

        }

        @Override
        protected void onPreExecute() {
            layoutReady = false;
            super.onPreExecute();
        }

        /**
         * Parameters arrive in the order loadText passes them: text, typeface, bitmap width,
         * bitmap height, limit flag, line count, a boolean, head-tail flag.
         */
        protected DynamicLayout buildLayout(Object... params) {
            Spannable spannable = (Spannable) params[0];
            Typeface typeface = (Typeface) params[1];
            int width = (Integer) params[2];
            int height = (Integer) params[3];
            boolean limitLine = (Boolean) params[4];
            int maxLines = (Integer) params[5];
            boolean grawity = true;

            // Assigns the enclosing view's layout field as well as returning it.
            layout = layoutBuilder.createLayout(spannable, typeface, width, height, limitLine, maxLines, grawity, (Boolean) params[7]);
            return layout;
        }

        protected void onLayoutReady(DynamicLayout layout) {
            super.onPostExecute(layout);
            layoutReady=true;
            startScroll();
        }
    }

    }
}
