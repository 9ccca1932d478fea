/*
 * Keeps a TextArea's position and size in step with a bordered layout, with no area-type checks.
 * setAreaValue writes the rectangle into the text area and into the inherited original* fields,
 * and on the first bordered call it widens the originals by borderSize on all sides. If a border
 * is shown, it then asks setAreaValueByBorderSize for TWODEDUCT on the four side orientations, or
 * NORMAL otherwise. That method records the mode and border state in the shared base fields and
 * dispatches to one of four methods that rebuild the area from the originals. setTextArea must be
 * called first.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.simplifycolorprogram.entity.CalAreaValueType;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;

/**
 * Layout that owns one TextArea and exposes it to the base type through getProgramArea.
 */
public class TextLinearLayout extends CustomAreaLinearLayout {
    /**
     * Every setter below overwrites this object's fields; it stays null until setTextArea is
     * called.
     */
    private TextArea textArea;

    public TextLinearLayout(Context context) {
        super(context);
    }

    public TextLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAreaValue(int x, int y, int width, int height) {
        // The area and the originals both start as the raw input. Only the originals are widened
        // below, so without a border the area keeps the raw rectangle.
        textArea.initX = x;textArea.initY=y;textArea.width=width;textArea.height=height;
        originalX = textArea.initX; originalY = textArea.initY;
        originalWidth = textArea.width; originalHeight = textArea.height;
        // Every orientation widens alike, and only on the first call: one border back on x and y,
        // and two added to width and height. firstSetValue is cleared even without a border.
        // Example, borderSize 2, input (10,5,100,50): originals become (8,3,104,54).
        if(firstSetValue){
            //设置边框大小
            if(borderShow){
                if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                    originalX =  originalX - borderSize;
                    originalY =  originalY - borderSize;
                    originalWidth =  originalWidth + borderSize * 2;
                    originalHeight =  originalHeight + borderSize * 2; }
                else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                    originalX =  originalX - borderSize;
                    originalY =  originalY - borderSize;
                    originalWidth =  originalWidth + borderSize * 2 ;
                    originalHeight =  originalHeight + borderSize * 2; }
                else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                    originalX =  originalX - borderSize;
                    originalY =  originalY - borderSize;
                    originalWidth =  originalWidth + borderSize * 2;
                    originalHeight =  originalHeight + borderSize * 2;}
                else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                    originalX =  originalX - borderSize;
                    originalY =  originalY - borderSize;
                    originalWidth =  originalWidth + borderSize * 2 ;
                    originalHeight =  originalHeight + borderSize * 2;}
                else{
                    originalX =  originalX - borderSize;
                    originalY =  originalY - borderSize;
                    originalWidth =  originalWidth + borderSize * 2 ;
                    originalHeight =  originalHeight + borderSize * 2;}
            }
            firstSetValue = false;
        }
        Log.d("Custom_Text:","     x-->"+x+
                "    y-->"+y+"     width-->"+width+"   height-->"+height);
        //设置边框大小
        if(borderShow){
            // TWODEDUCT removes exactly the first-call widening. With the example above, a LEFT
            // first call ends at (2,2,100,50) and a RIGHT one at (10,2,100,50). A later call,
            // whose originals are not widened, ends four pixels smaller in each dimension:
            // (2,2,96,46) for LEFT.
            switch (getAreaOrientation()){
                case LEFT_ORIENTATION:
                case TOP_ORIENTATION:
                case RIGHT_ORIENTATION:
                case BOTTOM_ORIENTATION:
                    setAreaValueByBorderSize(CalAreaValueType.TWODEDUCT,borderShow,borderSize);
                    break;
                default:
                    setAreaValueByBorderSize(CalAreaValueType.NORMAL,borderShow,borderSize);
                    break;
            }
        }
    }

    /**
     * 设置文本的值
     * @param calAreaValueType 计算区域值的类型 ORIGINAL—原始转化值，NORMAL—普通计算，NODEDUCT—都不计算，TWODEDUCT—双重计算
     * @param borderShow   勾选是否有边框
     * @param borderSize   边框大小
     */
    @Override
    public void setAreaValueByBorderSize(CalAreaValueType calAreaValueType,boolean borderShow,int borderSize) {
        // The mode and border state are stored in the base fields that setAreaValue reads on its
        // next call, and then the mode is dispatched.
        this.calAreaValueType = calAreaValueType;
        this.borderShow = borderShow;
        this.borderSize = borderSize;
        switch (calAreaValueType){
            case ORIGINAL:
                setAreaValueOfOriginal(borderShow, borderSize);
                break;
            case NORMAL:
                setAreaValueOfNormal(borderShow,borderSize);
                break;
            case NODEDUCT:
                setAreaValueOfNoDeduct(borderShow,borderSize);
                break;
            case TWODEDUCT:
                setAreaValueOfTwoDeduct(borderShow,borderSize);
                break;
        }
    }
    //设置原始值
    public void setAreaValueOfOriginal(boolean borderShow, int borderSize){
        //设置结果为原始转换结果
        textArea.initX = originalX;
        // Restores whatever the originals hold. After a bordered first call that is the widened
        // rectangle rather than the raw input.
        textArea.initY=originalY;
        textArea.width=originalWidth;
        textArea.height=originalHeight;
        Log.d("Custom_Text_还原:","     x-->"+textArea.initX+
                "    y-->"+textArea.initY+"     width-->"+textArea.width+"   height-->"+textArea.height);
    }
    //普通计算
    public void setAreaValueOfNormal(boolean borderShow, int borderSize) {
        //设置边框大小
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                // LEFT and RIGHT inset the width by one border and the height by two, TOP and
                // BOTTOM the reverse, and other orientations by two each. x and y become
                // borderSize, except that RIGHT keeps originalX and BOTTOM keeps originalY.
                // Example, LEFT, borderSize 2, originals (8,3,104,54): (2,2,102,50).
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize;
                textArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight - borderSize; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                textArea.initX = originalX;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize ;
                textArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = originalY;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height =originalHeight - borderSize;}
            else{
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight - borderSize * 2;}
        }else{
            textArea.initX = originalX;
            textArea.initY = originalY;
            textArea.width = originalWidth ;
            textArea.height = originalHeight;
        }
        Log.d("Custom_Text_Border:","     x-->"+textArea.initX+
                "    y-->"+textArea.initY+"     width-->"+textArea.width+"   height-->"+textArea.height);
    }

    /**
     * LEFT and RIGHT keep the full original width, TOP and BOTTOM keep the full height, and the
     * other axis loses two borders. RIGHT puts x one border before originalX, and BOTTOM puts y
     * one border before originalY. setAreaValue in this class never selects this mode, and with no
     * border nothing is written.
     */
    public void setAreaValueOfNoDeduct(boolean borderShow, int borderSize){
        //设置边框大小
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth ;
                textArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                textArea.initX = originalX - borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth;
                textArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = originalY - borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height =originalHeight;}
            else{
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight - borderSize * 2;}
        }
        Log.d("Custom_Text_Border:","     x-->"+textArea.initX+
                "    y-->"+textArea.initY+"     width-->"+textArea.width+"   height-->"+textArea.height);
    }

    /**
     * Takes two borders from both width and height for all orientations. RIGHT offsets x one
     * border past originalX and BOTTOM offsets y one border past originalY; other cases place x
     * and y at borderSize. Without a border the area keeps its current values.
     */
    public void setAreaValueOfTwoDeduct(boolean borderShow,int borderSize){
        //设置边框大小
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = borderSize ;
                textArea.width = originalWidth - borderSize * 2;
                textArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                textArea.initX = originalX + borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2;
                textArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                textArea.initX = borderSize;
                textArea.initY = originalY + borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height =originalHeight - borderSize * 2;}
            else{
                textArea.initX = borderSize;
                textArea.initY = borderSize;
                textArea.width = originalWidth - borderSize * 2 ;
                textArea.height = originalHeight - borderSize * 2;}
        }
        Log.d("CustomMira_Text_Border:","     x-->"+textArea.initX+
                "    y-->"+textArea.initY+"     width-->"+textArea.width+"   height-->"+textArea.height);
    }

    public TextArea getTextArea() {
        return textArea;
    }

    /**
     * Must be called before setAreaValue or setAreaValueByBorderSize, since both write through
     * this reference without a null check.
     */
    public void setTextArea(TextArea textArea) {
        this.textArea = textArea;
    }
    /**
     * Returns the same TextArea object the setters modify, so their changes show through the
     * ProgramArea view.
     */
    @Override
    public ProgramArea getProgramArea() { return textArea; }
}
