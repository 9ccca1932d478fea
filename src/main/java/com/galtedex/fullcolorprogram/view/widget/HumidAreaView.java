/*
 * Shows a humidity reading and an optional fixed caption inside an area, either side by side or
 * stacked, with the caption before or after the reading. Every setter writes the Humidity model
 * and invalidates the inner HumidTextView, and every getter reads the model back, so the model
 * holds all display settings. The inner view is made in initAttributes and gets its parent
 * AreaView only on attach; onDraw uses that area's original width to scale the model's sizes to
 * the current pixels.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Humidity;

//湿度组控件，显示顺序上下可配置
public class HumidAreaView extends Widget<Humidity> implements FixedTextCapable{

	public HumidAreaView(Context context) {
		super(context);

	}

	public HumidAreaView(Context context, Humidity model) {
		super(context, model);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		humidTextView=new HumidTextView(context);
		humidTextView.setHumidity(getModel());
		addView(humidTextView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AreaView area = (AreaView) getParent();
		humidTextView.setArea(area);
	}
	
	/**
	 * Single-line is kept as the inverse of the model's multi-line flag: true draws caption and
	 * reading in one row, false stacks them.
	 */
	public void setSingleLine(boolean b) {	
		getModel().setMultiLine(!b);
		humidTextView.invalidate();
	}

	public boolean isSingleLine() {
		return !getModel().isMultiLine();
	}

	public void setSpace(int addSpace) {
		getModel().setSpace(addSpace);
		humidTextView.invalidate();
	}

	public int getSpace() {
		return getModel().getSpace();
	}

	public void setHumidColor(int color) {
		getModel().setHumidColor(color);
		humidTextView.invalidate();
	}

	public int getHumidColor() {
		return getModel().getHumidColor();
	}

	public void setHumidFontSize(int size) {
		getModel().setHumidFontSize(size);
		humidTextView.invalidate();
	}

	public int getHumidFontSize() {
		return getModel().getHumidFontSize();
	}

	public void setShowFixedText(boolean b) {
		getModel().setShowFixedText(b);
		humidTextView.invalidate();
	}

	public boolean isShowFixedText() {
		return getModel().isShowFixedText();
	}

	@Override
	public boolean isFixedTextVisible() {
		return isShowFixedText();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void setFixedText(String topText) {
		getModel().setTopText(topText);
		humidTextView.invalidate();
	}

	@Override
	public String getFixedText() {
		return  getModel().getTopText();	
	}

	/**
	 * Caption in front is kept as the inverse of the model's swap flag; when the swap flag is set,
	 * the reading is drawn first.
	 */
	@Override
	public void setFixedTextFront(boolean b) {
		getModel().setSwapArea(!b);
		humidTextView.invalidate();
	}

	@Override
	public boolean isFixedTextFront() {
		return !getModel().isSwapArea();
	}

	@Override
	public void setFixedTextColor(int color) {
		getModel().setTopTextColor(color);
		humidTextView.invalidate();	
	}
	
	@Override
	public int getFixedTextColor() {
		return getModel().getTopTextColor();
	}

	@Override
	public void setFixedTextSize(int size) {
		getModel().setTopTextFontSize(size);
		humidTextView.invalidate();	
	}
	
	@Override
	public int getFixedTextSize() {
		return getModel().getTopTextFontSize();
	}

	public void beginFixedTextEdit() {
	}

	public void endFixedTextEdit() {
	}

	/**
	 * Always true, even while the caption is hidden or empty.
	 */
	public boolean hasFixedText() {
		return true;
	}

	
	private HumidTextView humidTextView;
	private class HumidTextView extends View{
		private Paint paint=new Paint();
		
		private Humidity humidity;
		private AreaView area;
		
		public HumidTextView(Context context) {
			super(context);
			
		}
		
		public void setHumidity(Humidity humidity) {
			this.humidity = humidity;
		}
		
		public void setArea(AreaView area) {
			this.area = area;
		}
		
		/**
		 * Java evaluates this left to right, so if both getters return numbers the adjustment is
		 * added to the reading before the percent sign is appended, e.g. 45 and 3 give 48%.
		 */
		private String buildHumidText(){
			return humidity.getHumid() + humidity.getAdjust()+"%" ;		
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int w=canvas.getWidth();
			int h=canvas.getHeight();

			// Model sizes are in the area's original pixels; e.g. an area 64 wide drawn 256 wide
			// gives scale 4, so font size 12 becomes 48 and space 2 becomes 8.
			float scale = w*1.0f/area.getOriginalWidth();
			float space = humidity.getSpace()*scale;
			
			String topText = humidity.getTopText();
			float topFontSize = humidity.getTopTextFontSize()*scale;
			int topColor = humidity.getTopTextColor();	
			
			String bottomText=buildHumidText();
			float bottomFontSize = humidity.getHumidFontSize()*scale;
			int bottomColor = humidity.getHumidColor();
			
			// A hidden or empty caption takes zero width and adds no spacing in either layout.
			boolean topEnable=humidity.isShowFixedText()&&!TextUtils.isEmpty(topText);
			
			// The paint is shared, so each text is measured after setting its own size.
			paint.setTextSize(topFontSize);
			float topW=(topEnable)?paint.measureText(topText):0;
			paint.setTextSize(bottomFontSize);
			float bottomW=paint.measureText(bottomText);
			
			// Stacked: the block height is centered and each text is placed by its vertical
			// center, which drawText turns into a baseline. E.g. h 100, caption 20, space 10,
			// reading 30: total 60, y starts at 20, caption center 30, reading center 65.
			if(humidity.isMultiLine()){//竖排
				float total=bottomFontSize;//至少有湿度
				if(topEnable){//增加主题文字差距
					total = topFontSize + space + bottomFontSize;
				}
				float x=0;
				float y=(h-total)/2;
				if(humidity.isSwapArea()){//位置调换,先画湿度
					x=(w-bottomW)/2;
					y+=bottomFontSize/2;
					drawText(canvas, bottomText, bottomFontSize, bottomColor, x, y);	
					if(topEnable){
						x=(w-topW)/2;
						// Moves from the reading's center past its lower half, the space and the
						// caption's upper half.
						y = y + bottomFontSize/2 + space + topFontSize/2;
						drawText(canvas, topText, topFontSize, topColor, x, y);	
					}
				}else{
					if(topEnable){
						x=(w-topW)/2;
						y+=topFontSize/2;
						drawText(canvas, topText, topFontSize, topColor, x, y);	
						y = y+ space + topFontSize/2;
					}
					x=(w-bottomW)/2;
					y+=bottomFontSize/2;
					drawText(canvas, bottomText, bottomFontSize, bottomColor, x, y);			
				}
			}else{//横排
				// Side by side: the combined width is centered and both texts share the vertical
				// center h/2, which uses integer division.
				float total=bottomW;
				if(topEnable){
					total = total + topW + space;
				}
				float x=(w-total)/2;
				float y=h/2;
				if(humidity.isSwapArea()){//位置调换
					drawText(canvas, bottomText, bottomFontSize, bottomColor, x, y);
					x = x+ bottomW+space;
					if(topEnable){
						drawText(canvas, topText, topFontSize, topColor, x, y);						
					}
				}else{
                     if(topEnable){												
    					drawText(canvas, topText, topFontSize, topColor, x, y);	
    					x = x+ topW+space;
					}
					drawText(canvas, bottomText, bottomFontSize, bottomColor, x, y);		
				}
			}		
		}
		
		//描画逻辑文字（坐标修正）
		private void drawText(Canvas canvas, String text, float textSize, int textColor,float x,float y){
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// Turns the vertical center into a baseline; ascent is negative, so e.g. ascent -40
			// and descent 10 give a text height of 50 and a baseline 15 below the center.
			y = y+(fontMetrics.descent-fontMetrics.ascent)/2-fontMetrics.descent;
			canvas.drawText(text, x, y, paint);
		}
	}

}
