/*
 * Shows a temperature reading with an optional fixed caption, keeping every setting in a shared
 * Temperature model. Each setter writes the model and then invalidates the inner drawing view,
 * which repaints by reading the model again. The drawing view is created in initAttributes and
 * gets its parent AreaView when attached. onDraw scales all sizes against that parent's original
 * width, so it must not run before attachment. Multi-line mode stacks the caption and the
 * temperature vertically, and single-line mode places them side by side; the whole block is
 * centred either way.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtedex.fullcolorprogram.model.Temperature;

/**
 * 温度区域
 */
public class TempAreaView extends Widget<Temperature> implements FixedTextCapable {
    private TempDrawView tempView;

    public TempAreaView(Context context, Temperature model) {
        super(context, model);
    }

    public TempAreaView(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        // The child holds the same model object as this widget, so every setter below changes what
        // it paints without copying values.
        tempView = new TempDrawView(context);
        tempView.setModel(getModel());
        addView(tempView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be an AreaView; any other parent throws
        // ClassCastException here.
        AreaView areaView = (AreaView) getParent();
        tempView.setParentArea(areaView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSingleLine(boolean singleLine) {
        // 是否单行, 多行居中对齐， 单行垂直居中对齐
        getModel().setMultiLine(!singleLine);
        tempView.invalidate();
    }

    public boolean isSingleLine() {
        return !getModel().isMultiLine();
    }

    public void setSpace(int space) {
        getModel().setSpace(space);
        tempView.invalidate();
    }

    public int getSpace() {
        return getModel().getSpace();
    }

    /**
     * 设置温度颜色
     */
    public void setTempColor(int tempColor) {
        getModel().setTempColor(tempColor);
        tempView.invalidate();
    }

    public int getTempColor() {
        return getModel().getTempColor();
    }

    public void setTempFontSize(int fontSize) {
        getModel().setTempFontSize(fontSize);
        tempView.invalidate();
    }

    public int getTempFontSize() {
        return getModel().getTempFontSize();
    }

    public void setFahrenheit(boolean isChineseDate) {
        // True stores unit 1 and false stores 0, and isFahrenheit treats any nonzero unit as
        // Fahrenheit.
        getModel().setTempUnit(isChineseDate ? 1 : 0);
        tempView.invalidate();
    }

    public boolean isFahrenheit() {
        return getModel().getTempUnit() != 0 ? true : false;
    }

    // 是否显示文字
    public void setShowFixedText(boolean isShowFixedText) {
        getModel().setShowFixedText(isShowFixedText);
        tempView.invalidate();
    }

    public boolean isShowFixedText() {
        return getModel().isShowFixedText();
    }

    @Override
    public boolean isFixedTextVisible() {
        return isShowFixedText();
    }

    @Override
    public void setFixedText(String text) {
        getModel().setTopText(text);
        tempView.invalidate();
    }

    @Override
    public String getFixedText() {
        return getModel().getTopText();
    }

    @Override
    public void pause() {
        // NOOP
    }

    @Override
    public void resume() {
        // NOOP
    }

    public boolean isFixedTextSupported() {
        return true;
    }

    @Override
    public void setFixedTextFront(boolean frontOrBack) {
        // Front is stored inverted as the swap flag: when swap is false the caption is drawn
        // before the temperature, above it or to its left.
        getModel().setSwapArea(!frontOrBack);
        tempView.invalidate();
    }

    @Override
    public boolean isFixedTextFront() {
        return !getModel().isSwapArea();
    }

    @Override
    public void setFixedTextColor(int color) {
        getModel().setTopTextColor(color);
        tempView.invalidate();
    }

    @Override
    public int getFixedTextColor() {
        return getModel().getTopTextColor();
    }

    @Override
    public void setFixedTextSize(int textSize) {
        getModel().setTopTextFontSize(textSize);
        tempView.invalidate();
    }

    @Override
    public int getFixedTextSize() {
        return getModel().getTopTextFontSize();
    }

    private class TempDrawView extends View {
        private Paint paint = new Paint();
        private Temperature model;
        private AreaView parentArea;

        public TempDrawView(Context context) {
            super(context);
        }

        public void setModel(Temperature model) {
            this.model = model;
        }

        public void setParentArea(AreaView parentArea) {
            this.parentArea = parentArea;
        }

        private String formatTemperature() {
            // Adds the model's adjust offset to the raw reading, e.g. 25 + (-2) = 23, which
            // formats as "23℃".
            int tempString = model.getTemperature() + model.getAdjust();
            if (model.getTempUnit() == 0) {
                return tempString + "℃";// 摄氏度
            } else {
                // Converts in float, so 23 becomes 73.4 giving "73.4℉", and 25 becomes "77.0℉"
                // with a trailing .0.
                return (tempString * 1.8f + 32) + "℉"; // 华氏度
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // TODO: 展示优化， space在多行和单行下分别代表不同的含义， 建议区分开
            super.onDraw(canvas);
            int mWidth = canvas.getWidth();
            int mHeight = canvas.getHeight();
            // Sizes are stored for the parent's original width; e.g. a canvas 200 wide in a parent
            // originally 100 wide gives scale 2, so font size 16 draws at 32.
            final float scale = mWidth * 1f / parentArea.getOriginalWidth();
            float space = model.getSpace() * scale; // TODO: 间距设置建议分开保存
            String fixedText = model.getTopText();
            float textSize1 = model.getTopTextFontSize() * scale;
            int textColor1 = model.getTopTextColor();
            String temperature = formatTemperature();
            float textSize2 = model.getTempFontSize() * scale;
            int textColor2 = model.getTempColor();

            // The caption counts as shown only when it is enabled and its text is non-empty;
            // otherwise it takes no width or height.
            final boolean isShowFixedText = model.isShowFixedText() && !TextUtils.isEmpty(fixedText);
            paint.setTextSize(textSize1);
            // The paint is shared, so the caption is measured at its own size before the size
            // switches for the temperature.
            float fixedTextWidth = isShowFixedText ? paint.measureText(fixedText) : 0;
            paint.setTextSize(textSize2);
            float tempWidth = paint.measureText(temperature);

            // 多行文字时候的绘制
            if (model.isMultiLine()) {
                // Height of the stacked block, e.g. sizes 20 and 30 with space 10 give 60; in a
                // view 100 tall the block then starts at 20.
                float temp = isShowFixedText ? textSize1 + textSize2 + space : textSize2;

                float fixedTextOffsetY = (mHeight - temp) / 2;	// 居中
                //TODO:重构 代码重复
                if (model.isSwapArea()) {
                    // drawText takes the vertical centre of a line, hence the half size; with the
                    // numbers above, the temperature centres at 35 and the caption at 20 + 30 + 10
                    // + 10 = 70.
                    drawText(canvas, temperature, textSize2, textColor2, (mWidth - tempWidth) / 2, fixedTextOffsetY + textSize2 / 2);
                    if (isShowFixedText) {
                        drawText(canvas, fixedText, textSize1, textColor1, (mWidth - fixedTextWidth) / 2,
                                fixedTextOffsetY + (space + textSize2) + textSize1 / 2);
                    }
                } else {
                    // 上下显示 文字与温度
                    if (isShowFixedText) {
                        drawText(canvas, fixedText, textSize1, textColor1, (mWidth - fixedTextWidth) / 2, fixedTextOffsetY + textSize1 / 2);
                        // Moves the top edge past the caption and the gap, so the temperature
                        // lands below it.
                        fixedTextOffsetY += space + textSize1;
                    }
                    drawText(canvas, temperature, textSize2, textColor2, (mWidth - tempWidth) / 2, fixedTextOffsetY + textSize2 / 2);
                }
            } else {
                // 单行的时候左右显示
                float temp = isShowFixedText ? fixedTextWidth + tempWidth + space : tempWidth;
                // E.g. a caption 40 wide, a temperature 60 wide and space 10 make 110; in a width
                // of 200 the row starts at 45, and the temperature starts at 45 + 40 + 10 = 95.
                float fixedTextOffsetX = (mWidth - temp) / 2;
                // Both texts share this centre line, and the division is integer division before
                // the value widens to float.
                float centerY = mHeight / 2;
                if (model.isSwapArea()) {
                    drawText(canvas, temperature, textSize2, textColor2, fixedTextOffsetX, centerY);
                    if (isShowFixedText) {
                        drawText(canvas, fixedText, textSize1, textColor1, fixedTextOffsetX + (space + tempWidth), centerY);
                    }
                } else {
                    // 左右显示
                    if (isShowFixedText) {
                        drawText(canvas, fixedText, textSize1, textColor1, fixedTextOffsetX, centerY);
                        fixedTextOffsetX += fixedTextWidth + space;
                    }
                    drawText(canvas, temperature, textSize2, textColor2, fixedTextOffsetX, centerY);
                }
            }
        }

        /**
         * 单行垂直居中
         */
        private void drawText(Canvas canvas, String text, float textSize, int textColor, float x, float y) {
            // Size and colour are set on every call because measuring in onDraw leaves the shared
            // paint at another size.
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Centres the ascent-to-descent box on y; e.g. ascent -20 and descent 5 give 25 / 2 =
            // 12 in integer math, so the baseline is y + 12 - 5 = y + 7.
            float baseline = y + (fontMetricsInt.descent - fontMetricsInt.ascent) / 2 - fontMetricsInt.descent;
            canvas.drawText(text, x, baseline, this.paint);
        }


    }
}
