/*
 * Dialog that caches its window, the window attributes and the default display at construction, so
 * its positioning methods can set gravity and size and apply them through setAttributes.
 * setOffSize stores an x/y offset that each positioning method copies into the attributes, so it
 * has to come first. Gravity changes only for CENTER or BOTTOM. Size comes from fill flags or from
 * the display size minus a margin. dismiss notifies an optional listener after closing.
 */
package cn.fenvinor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class RoundDialog extends Dialog {

	private Window window;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private Display display;
    /**
     * Offsets copied into params.x and params.y by each setPosition method; both are 0 until
     * setOffSize is called.
     */
    private int x,y;
    private RoundDialogDismissListener roundDialogDismissListener;

	/**
	 * Same as the three-argument constructor, but it also sets the window animations.
	 */
	public RoundDialog(Context context, View view, int style,
                       int windowAnimationsID) {
		super(context, style);
		setContentView(view);
		window = this.getWindow();
		// Cached once, so each setter below starts from the values left by earlier calls, such as
		// an earlier gravity.
		params = window.getAttributes();
        windowManager = window.getWindowManager();
        display = windowManager.getDefaultDisplay();
		window.setWindowAnimations(windowAnimationsID);
    }

    public RoundDialog(Context context, View view, int style) {
        super(context, style);
        setContentView(view);
        window = this.getWindow();
        params = window.getAttributes();
        windowManager = window.getWindowManager();
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Only read by the setPosition methods, so call it before them.
     */
    public void setOffSize(int rect_x, int rect_y)
    {
        this.x=rect_x;
        this.y=rect_y;
    }

    /**
     * A pos other than CENTER or BOTTOM leaves the current gravity unchanged. isFillWidth makes the
     * width MATCH_PARENT and isFillHeight makes the height MATCH_PARENT; otherwise each wraps its
     * content.
     */
    public void setPositionToLayoutParams(int pos,boolean isFillWidth , boolean isFillHeight)
    {
        if(pos==Gravity.CENTER)
        {
            params.gravity = Gravity.CENTER;
        }else if(pos==Gravity.BOTTOM)
        {
            params.gravity = Gravity.BOTTOM;
        }
        params.x = x;
        params.y = y;
        if(isFillWidth)
        {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }else
        {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if(isFillHeight)
        {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }else
        {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(params);
    }

    /**
     * xx and yy shrink the size and do not offset it: on a 1080x1920 display, xx 80 and yy 200
     * give a 1000x1720 window. The offset still comes from setOffSize.
     */
    public void setPositionToDisplay(int pos, int xx, int yy)
    {
        if(pos==Gravity.CENTER)
        {
            params.gravity = Gravity.CENTER;
        }else if(pos==Gravity.BOTTOM)
        {
            params.gravity = Gravity.BOTTOM;
        }
        params.x=x;
        params.y=y;
        params.width=display.getWidth()-xx;
        params.height=display.getHeight()-yy;
        window.setAttributes(params);
    }

    public void setPositionToDispaly_Width(int pos, int xx, boolean isFillHeight)
    {
        if(pos==Gravity.CENTER)
        {
            params.gravity = Gravity.CENTER;
        }else if(pos==Gravity.BOTTOM)
        {
            params.gravity = Gravity.BOTTOM;
        }
        params.x=x;
        params.y=y;
        // The width is display width minus xx; the height follows isFillHeight.
        params.width=display.getWidth()-xx;
        if(isFillHeight) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }else{
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(params);
    }

    public void setPositionToDispaly_Height(int pos, int yy, boolean isFillWidth)
    {
        if(pos==Gravity.CENTER)
        {
            params.gravity = Gravity.CENTER;
        }else if(pos==Gravity.BOTTOM)
        {
            params.gravity = Gravity.BOTTOM;
        }
        params.x=x;
        params.y=y;
        if(isFillWidth) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }else{
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // The height is display height minus yy; the width follows isFillWidth.
        params.height=display.getHeight()-yy;
        window.setAttributes(params);
    }

    @Override
    public void dismiss() {
        // The listener runs only after super.dismiss has returned.
        super.dismiss();
        if (roundDialogDismissListener != null) {
            roundDialogDismissListener.roundDialogDismiss();
        }
     }

    public void setRoundDialogDismissListener(RoundDialogDismissListener roundDialogDismissListener) {
        this.roundDialogDismissListener = roundDialogDismissListener;
    }

    public interface RoundDialogDismissListener {
        void roundDialogDismiss();
    }
}
