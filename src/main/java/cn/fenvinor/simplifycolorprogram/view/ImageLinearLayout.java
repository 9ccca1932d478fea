/*
 * Keeps an ImageArea's position and size in step with a bordered layout. setAreaValue writes the
 * given rectangle into the area and into the original* fields inherited from
 * CustomAreaLinearLayout. On the first bordered call it widens those originals outward by
 * borderSize. It then picks a calculation mode from the orientation and the area type and passes
 * it to setAreaValueByBorderSize, which stores the mode and border settings and dispatches to one
 * of four methods that rebuild the area from the originals. The image area must be supplied
 * through setImageArea first, because each of these methods writes its fields directly.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplifycolorprogram.entity.CalAreaValueType;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;

/**
 * Layout that owns one ImageArea and exposes it to the base type through getProgramArea.
 */
public class ImageLinearLayout extends CustomAreaLinearLayout {
    /**
     * Every setter below overwrites this object's initX, initY, width and height; it stays null
     * until setImageArea is called.
     */
    private ImageArea imageArea;

    public ImageLinearLayout(Context context) {
        super(context);
    }

    public ImageLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setAreaValue(int x, int y, int width, int height) {
        // The raw input goes into both the area and the originals. The widening below changes only
        // the originals, so without a border the area keeps the raw rectangle.
        imageArea.initX = x;imageArea.initY=y;imageArea.width=width;imageArea.height=height;
        originalX = imageArea.initX; originalY = imageArea.initY;
        originalWidth = imageArea.width; originalHeight = imageArea.height;
        Log.d("Custom_image:","     x-->"+x+
                "    y-->"+y+"     width-->"+width+"   height-->"+height);
        // Widening happens only while firstSetValue is set, so later calls keep the raw input as
        // the originals and the same input then yields a smaller area. Example for
        // PICTURE_CLOCK_AREA, LEFT, borderSize 2, input (10,5,100,50): the first call gives
        // originals (8,3,104,54) and TWODEDUCT yields (2,2,100,50); a second identical call gives
        // originals (10,5,100,50) and yields (2,2,96,46).
        if(firstSetValue){
            if(borderShow){
                // For TEXT_PICTURE_AREA the side named by the orientation is not widened. LEFT and
                // RIGHT keep the width and add two borders to the height; TOP and BOTTOM do the
                // reverse. RIGHT moves x forward by one border instead of back, and BOTTOM does
                // the same for y.
                if(currentAreaType == CurrentAreaType.TEXT_PICTURE_AREA){
                    if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth ;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2 ;
                        originalHeight =  originalHeight ;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                        originalX =  originalX + borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth ;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY + borderSize;
                        originalWidth =  originalWidth + borderSize * 2 ;
                        originalHeight =  originalHeight ;
                    }else{
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2 ;
                        originalHeight =  originalHeight + borderSize * 2;
                    }
                }else if(currentAreaType == CurrentAreaType.PICTURE_CLOCK_AREA){
                    if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2;
                        originalHeight =  originalHeight + borderSize * 2;
                    }else{
                        originalX =  originalX - borderSize;
                        originalY =  originalY - borderSize;
                        originalWidth =  originalWidth + borderSize * 2 ;
                        originalHeight =  originalHeight + borderSize * 2;
                    }
                }
            }
            // This flag is cleared even when no border was shown, so turning the border on
            // afterwards never triggers the widening.
            firstSetValue = false;
        }
        // With a border, the four side orientations choose a mode by area type: TWODEDUCT for
        // PICTURE_CLOCK_AREA, NODEDUCT for TEXT_PICTURE_AREA, and nothing for other types. Any
        // other orientation uses NORMAL. Without a border no calculation runs.
        if(borderShow){
            switch (getAreaOrientation()){
                case LEFT_ORIENTATION:
                case TOP_ORIENTATION:
                case RIGHT_ORIENTATION:
                case BOTTOM_ORIENTATION:
                    if(currentAreaType == CurrentAreaType.PICTURE_CLOCK_AREA){
                        setAreaValueByBorderSize(CalAreaValueType.TWODEDUCT,borderShow,borderSize);
                    }else if(currentAreaType == CurrentAreaType.TEXT_PICTURE_AREA){
                        // Example, LEFT, borderSize 2, input (10,5,100,50): the first call gives
                        // originals (8,3,100,54), and NODEDUCT then yields (2,2,100,50).
                        setAreaValueByBorderSize(CalAreaValueType.NODEDUCT,borderShow,borderSize);
                    }
                    break;
                default:
                    setAreaValueByBorderSize(CalAreaValueType.NORMAL,borderShow,borderSize);
                    break;
            }
        }
    }

    /**
     * 设置图片区域的值
     * @param calAreaValueType 计算区域值的类型 ORIGINAL—原始转化值，NORMAL—普通计算，NODEDUCT—都不计算，TWODEDUCT—双重计算
     * @param borderShow   勾选是否有边框
     * @param borderSize   边框大小
     */
    @Override
    public void setAreaValueByBorderSize(CalAreaValueType calAreaValueType,boolean borderShow,int borderSize) {
        // These values are stored in the shared base fields before dispatching, and setAreaValue
        // reads borderShow and borderSize from them on its next call.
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
            default:
                break;
        }
    }

    //设置原始值
    public void setAreaValueOfOriginal(boolean borderShow, int borderSize){
        //设置结果为原始转换结果
        imageArea.initX = originalX;
        // Restores whatever the originals hold. After a bordered first call that is the widened
        // rectangle, not the raw input.
        imageArea.initY=originalY;
        imageArea.width=originalWidth;
        imageArea.height=originalHeight;
        Log.d("Custom_Image_还原:","     x-->"+imageArea.initX+
                "    y-->"+imageArea.initY+"     width-->"+imageArea.width+"   height-->"+imageArea.height);
    }
    //普通计算
    public void setAreaValueOfNormal(boolean borderShow, int borderSize) {
        //设置边框大小
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                // With a border the area is inset from the originals. LEFT and RIGHT take one
                // border from the width and two from the height, TOP and BOTTOM the reverse, and
                // other orientations two from each. x and y become borderSize itself, except that
                // RIGHT keeps originalX and BOTTOM keeps originalY. Example, TOP with borderSize 3
                // and originals 100 by 50: (3,3,94,47).
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize;
                imageArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight - borderSize; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                imageArea.initX = originalX;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize;
                imageArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = originalY;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height =originalHeight - borderSize;}
            else{
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight - borderSize * 2;}
        }else{
            imageArea.initX = originalX;
            imageArea.initY = originalY;
            imageArea.width = originalWidth ;
            imageArea.height = originalHeight;
        }
        Log.d("Custom_image_Border:","     x-->"+imageArea.initX+
                "    y-->"+imageArea.initY+"     width-->"+imageArea.width+"   height-->"+imageArea.height);
    }
    //都不计算
    public void setAreaValueOfNoDeduct(boolean borderShow, int borderSize){
        //设置边框大小
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                // LEFT and RIGHT keep the full original width and take two borders from the
                // height. TOP and BOTTOM keep the full height and take two from the width, and
                // other orientations take two from each. RIGHT places x one border before
                // originalX, and BOTTOM places y one border before originalY. With no border
                // nothing is written, so the area keeps its current values.
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth ;
                imageArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                imageArea.initX = originalX - borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth;
                imageArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = originalY - borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height =originalHeight;}
            else{
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight - borderSize * 2;}
        }
        Log.d("Custom_Image_Border:","     x-->"+imageArea.initX+
                "    y-->"+imageArea.initY+"     width-->"+imageArea.width+"   height-->"+imageArea.height);
    }
    //双重计算
    public void setAreaValueOfTwoDeduct(boolean borderShow,int borderSize){
        // Takes two borders from both width and height for every orientation, which undoes the
        // PICTURE_CLOCK_AREA first-call widening. RIGHT places x one border past originalX and
        // BOTTOM places y one border past originalY; other cases put x and y at borderSize.
        // Example, RIGHT, borderSize 2, originals (8,3,104,54): (10,2,100,50). Without a border
        // the area is left as it is.
        if(borderShow){
            //上下左右减去边框的区域
            if(getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2;
                imageArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight - borderSize * 2; }
            else if(getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION){
                imageArea.initX = originalX + borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2;
                imageArea.height = originalHeight - borderSize * 2;}
            else if(getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION){
                imageArea.initX = borderSize;
                imageArea.initY = originalY + borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height =originalHeight - borderSize * 2;}
            else{
                imageArea.initX = borderSize;
                imageArea.initY = borderSize;
                imageArea.width = originalWidth - borderSize * 2 ;
                imageArea.height = originalHeight - borderSize * 2;}
        }
        Log.d("Custom_Image_Border:","     x-->"+imageArea.initX+
                "    y-->"+imageArea.initY+"     width-->"+imageArea.width+"   height-->"+imageArea.height);
    }
    public ImageArea getImageArea() {
        return imageArea;
    }

    /**
     * Must be called before setAreaValue or setAreaValueByBorderSize, since both write through
     * this reference without a null check.
     */
    public void setImageArea(ImageArea imageArea) {
        this.imageArea = imageArea;
    }
    /**
     * Returns the same ImageArea object the setters modify, so their changes show through the
     * ProgramArea view.
     */
    @Override
    public ProgramArea getProgramArea() { return imageArea; }
}
