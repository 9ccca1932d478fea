/*
 * Abstract base for the layouts placed on a program area, holding the state they share: program
 * source type, scale, displayed size, orientation, border and area type. Subclasses supply the
 * owning program area and decide how bounds are applied, either from four edges or from a border
 * length with a calculation type. The base itself adds only a helper that resizes along one axis,
 * plus plain accessors for the shared fields.
 */
package cn.fenvinor.simplifycolorprogram.view.basic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplifycolorprogram.entity.CalAreaValueType;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;

/**
 * 区域上的所有控件基类
 */

public abstract class CustomAreaLinearLayout extends LinearLayout {
    protected int programType; //节目播放源类型 -1：表示视频播放  0：文本节点，1：字幕播放 2：图片贴图 3：图片特效
    protected float currentScale; //当前节目的控件数据区域放大系数
    protected int currentProgramWidth; //当前显示区域的宽度
    protected int currentProgramHeight; //当前区域的高度
    protected int originalX;
    protected int originalY;
    protected int originalWidth;
    protected int originalHeight;
    protected CurrentAreaOrientation areaOrientation; //区域方向（边线运动方向）
    protected boolean firstSetValue;  //只属于区域
    protected boolean borderShow; //只属于区域
    protected int borderSize; //边款尺寸  数据区域边款（选中前后边款显示隐藏）
    protected CurrentAreaType currentAreaType; //区域类型 （Window窗口类型）
    /**
     * This field is set and read only through its accessors here. setAreaValueByBorderSize takes
     * its calculation type as an argument instead of reading this field.
     */
    protected CalAreaValueType calAreaValueType;

    public CustomAreaLinearLayout(Context context) {
        super(context);
    }

    public CustomAreaLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAreaLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract ProgramArea getProgramArea();

    public abstract void setAreaValue(int left, int top, int right, int bottom);

    /**
     * The calculation type, the fixedMin flag and the border length are all passed straight to the
     * subclass. The meaning of each is fixed by that implementation.
     */
    public abstract void setAreaValueByBorderSize(CalAreaValueType calcType, boolean fixedMin, int borderLength);

    /**
     * Only one axis gets a pixel size and the other is forced to fill the parent. For example,
     * performHorizontal true with curX 200 gives width 200 and height MATCH_PARENT, and curY is
     * ignored.
     */
    public void resetLayoutParams(boolean performHorizontal, int curX, int curY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has been given layout params, getLayoutParams returns null. In that case
        // a fill-both params object is created so the size assignments below have something to
        // write into.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (performHorizontal) { // 调整 width
            params.width = (curX);
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = (curY);
        }
        // Setting the params again is what makes the view request a new layout. Changing the
        // fields of the existing object alone would not take effect until the next layout pass.
        setLayoutParams(params);
    }

    /**
     * The accessors below neither validate nor clamp. A zero scale or negative sizes are stored
     * exactly as given.
     */
    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public CurrentAreaOrientation getAreaOrientation() {
        return areaOrientation;
    }

    public void setAreaOrientation(CurrentAreaOrientation areaOrientation) {
        this.areaOrientation = areaOrientation;
    }

    public boolean isFirstSetValue() {
        return firstSetValue;
    }

    public void setFirstSetValue(boolean firstSetValue) {
        this.firstSetValue = firstSetValue;
    }

    public boolean isBorderShow() {
        return borderShow;
    }

    public void setBorderShow(boolean borderShow) {
        this.borderShow = borderShow;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }

    public CurrentAreaType getCurrentAreaType() {
        return currentAreaType;
    }

    public void setCurrentAreaType(CurrentAreaType currentAreaType) {
        this.currentAreaType = currentAreaType;
    }

    public CalAreaValueType getCalAreaValueType() {
        return calAreaValueType;
    }

    public void setCalAreaValueType(CalAreaValueType calAreaValueType) {
        this.calAreaValueType = calAreaValueType;
    }

    public int getCurrentProgramWidth() {
        return currentProgramWidth;
    }

    public void setCurrentProgramWidth(int currentProgramWidth) {
        this.currentProgramWidth = currentProgramWidth;
    }

    public int getCurrentProgramHeight() {
        return currentProgramHeight;
    }

    public void setCurrentProgramHeight(int currentProgramHeight) {
        this.currentProgramHeight = currentProgramHeight;
    }
}
