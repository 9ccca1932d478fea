/*
 * Keeps a ClockArea's position and size in step with the layout, leaving room for a border.
 * setAreaValue writes the given box into the ClockArea and into the inherited original fields. On
 * its first call it widens those originals around the border, then reapplies them through
 * setAreaValueByBorderSize, which picks one of four layouts by CalAreaValueType. Each layout reads
 * getAreaOrientation to decide which sides lose a border width, and rewrites the ClockArea in
 * place. setClockArea has to come first, since every area method dereferences clockArea.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplifycolorprogram.entity.CalAreaValueType;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;

public class ClockLinearLayout extends CustomAreaLinearLayout {
    private ClockArea clockArea;

    public ClockLinearLayout(Context context) {
        super(context);
    }

    public ClockLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAreaValue(int x, int y, int width, int height) {
        // Raw values go into the clock area first and are then copied into the inherited
        // originals.
        clockArea.initX = x;
        clockArea.initY = y;
        clockArea.width = width;
        clockArea.height = height;

        //还原存储值
        originalX = clockArea.initX;
        originalY = clockArea.initY;
        originalWidth = clockArea.width;
        originalHeight = clockArea.height;

        Log.d("Custom_clock:", "     x-->" + x + "    y-->" + y + "     width-->" + width + "   height-->" + height);


        // Only on the first call are the originals grown outward by the border on the sides facing
        // it; later calls keep the raw values copied above. Example: LEFT with x=10, y=10, w=100,
        // h=50 and border 4 gives originals 6, 6, 100, 58.
        if (firstSetValue) {
            if (borderShow) {
                if (getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                    originalX = originalX - borderSize;
                    originalY = originalY - borderSize;
                    originalWidth = originalWidth;
                    originalHeight = originalHeight + borderSize * 2;
                } else if (getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                    originalX = originalX - borderSize;
                    originalY = originalY - borderSize;
                    originalWidth = originalWidth + borderSize * 2;
                    originalHeight = originalHeight;
                } else if (getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                    originalX = originalX + borderSize;
                    originalY = originalY - borderSize;
                    originalWidth = originalWidth;
                    originalHeight = originalHeight + borderSize * 2;
                } else if (getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                    originalX = originalX - borderSize;
                    originalY = originalY + borderSize;
                    originalWidth = originalWidth + borderSize * 2;
                    originalHeight = originalHeight;
                } else {
                    // With no orientation the area grows on all four sides: 10, 10, 100, 50 with
                    // border 4 becomes 6, 6, 108, 58.
                    originalX = originalX - borderSize;
                    originalY = originalY - borderSize;
                    originalWidth = originalWidth + borderSize * 2;
                    originalHeight = originalHeight + borderSize * 2;
                }
            }
            // This flag is cleared even when borderShow is false, so a border shown later never
            // gets this expansion.
            firstSetValue = false;
        }

        // With the border hidden, the clock area keeps the raw values set above.
        if (borderShow) {
            switch (getAreaOrientation()) {
                case LEFT_ORIENTATION:
                case TOP_ORIENTATION:
                case RIGHT_ORIENTATION:
                case BOTTOM_ORIENTATION:
                    // Edge areas keep their full size across the edge: LEFT originals 6, 6, 100,
                    // 58 end as 4, 4, 100, 50.
                    setAreaValueByBorderSize(CalAreaValueType.NODEDUCT, borderShow, borderSize);
                    break;
                default:
                    // Inner areas are inset on all sides: originals 6, 6, 108, 58 end as 4, 4,
                    // 100, 50, which matches the raw box.
                    setAreaValueByBorderSize(CalAreaValueType.NORMAL, borderShow, borderSize);
                    break;
            }
        }
    }

    @Override
    public void setAreaValueByBorderSize(CalAreaValueType calAreaValueType, boolean borderShow, int borderSize) {
        // The values are stored in inherited fields before dispatch, so setAreaValue's later calls
        // pass the same border state back in.
        this.calAreaValueType = calAreaValueType;
        this.borderShow = borderShow;
        this.borderSize = borderSize;
        switch (calAreaValueType) {
            case ORIGINAL:
                setAreaValueOfOriginal(borderShow, borderSize);
                break;
            case NORMAL:
                setAreaValueOfNormal(borderShow, borderSize);
                break;
            case NODEDUCT:
                setAreaValueOfNoDeduct(borderShow, borderSize);
                break;
            case TWODEDUCT:
                setAreaValueOfTwoDeduct(borderShow, borderSize);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the saved originals back unchanged.
     */
    public void setAreaValueOfOriginal(boolean borderShow, int borderSize) {
        clockArea.initX = originalX;
        clockArea.initY = originalY;
        clockArea.width = originalWidth;
        clockArea.height = originalHeight;
        Log.d("Custom_Clock_还原:", "     x-->" + clockArea.initX + "    y-->" + clockArea.initY + "     width-->" + clockArea.width + "   height-->" + clockArea.height);
    }

    public void setAreaValueOfNormal(boolean borderShow, int borderSize) {
        // Edge areas lose one border width across the edge and two along it. LEFT, TOP and inner
        // areas start at (border, border), while RIGHT keeps originalX and BOTTOM keeps originalY.
        // Example: LEFT originals 6, 6, 100, 58 with border 4 give 4, 4, 96, 50.
        if (borderShow) {
            if (getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize;
            } else if (getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                clockArea.initX = originalX;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = originalY;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize;
            } else {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            }
        } else {
            // Without a border, the area falls back to the originals.
            clockArea.initX = originalX;
            clockArea.initY = originalY;
            clockArea.width = originalWidth;
            clockArea.height = originalHeight;
        }
        Log.d("Custom_Clock_Border:", "     x-->" + clockArea.initX + "    y-->" + clockArea.initY + "     width-->" + clockArea.width + "   height-->" + clockArea.height);
    }

    public void setAreaValueOfNoDeduct(boolean borderShow, int borderSize) {
        // Like NORMAL, except the size across the edge is not reduced, and RIGHT and BOTTOM move
        // back one border from the original coordinate. With the border hidden, nothing is
        // rewritten.
        if (borderShow) {
            if (getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight;
            } else if (getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                // RIGHT example: originalX 50, originalWidth 100 and border 4 give x 46 and width
                // 100.
                clockArea.initX = originalX - borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = originalY - borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight;
            } else {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            }
        }
        Log.d("Custom_Clock_Border:", "     x-->" + clockArea.initX + "    y-->" + clockArea.initY + "     width-->" + clockArea.width + "   height-->" + clockArea.height);
    }

    public void setAreaValueOfTwoDeduct(boolean borderShow, int borderSize) {
        // Both dimensions shrink by two borders for every orientation, and RIGHT and BOTTOM move
        // forward one border from the original coordinate. Example: TOP originals 6, 6, 108, 50
        // with border 4 give 4, 4, 100, 42.
        if (borderShow) {
            if (getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                clockArea.initX = originalX + borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            } else if (getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                clockArea.initX = borderSize;
                clockArea.initY = originalY + borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;

            } else {
                clockArea.initX = borderSize;
                clockArea.initY = borderSize;
                clockArea.width = originalWidth - borderSize * 2;
                clockArea.height = originalHeight - borderSize * 2;
            }
        }
        Log.d("Custom_Clock_Border:", "     x-->" + clockArea.initX + "    y-->" + clockArea.initY + "     width-->" + clockArea.width + "   height-->" + clockArea.height);

    }

    public ClockArea getClockArea() {
        return clockArea;
    }

    public void setClockArea(ClockArea clockArea) {
        // Must be called before setAreaValue or any layout method, which all write into this
        // object.
        this.clockArea = clockArea;
    }

    @Override
    public ProgramArea getProgramArea() {
        return clockArea;
    }
}
