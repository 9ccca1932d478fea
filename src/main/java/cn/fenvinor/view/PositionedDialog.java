/*
 * A Dialog whose window attributes are cached at construction so callers can place and size it.
 * setPosition stores an offset; then applyGravityLayout or applyInsetLayout writes the gravity,
 * that offset, a width and a height into the cached LayoutParams and pushes them to the window.
 * setPosition must therefore come before the apply call to have any effect. The second constructor
 * also sets the window animation resource. dismiss() closes the dialog first and then runs the
 * DismissCallback if one is set.
 */
package cn.fenvinor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class PositionedDialog extends Dialog {
    private Window window;
    /**
     * The object returned by window.getAttributes() at construction; the apply methods edit it and
     * hand it back through setAttributes.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    private Display display;
    private int posX;
    private int posY;
    private DismissCallback dismissCallback;

    public interface DismissCallback {
        void onDismiss();
    }

    public PositionedDialog(Context context, View layout, int style) {
        super(context, style);
        setContentView(layout);
        window = getWindow();
        windowParams = window.getAttributes();
        windowManager = window.getWindowManager();
        display = windowManager.getDefaultDisplay();
    }

    public PositionedDialog(Context context, View layout, int style, int id) {
        super(context, style);
        setContentView(layout);
        window = getWindow();
        windowParams = window.getAttributes();
        windowManager = window.getWindowManager();
        display = windowManager.getDefaultDisplay();
        window.setWindowAnimations(id);
    }

    /**
     * Only stored; the values reach the window at the next apply call.
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * 设置对话框位置
     *
     * @param gravity 重力
     */
    public void applyGravityLayout(int gravity,boolean isFillWidth,boolean isFillHeight) {
        // Only CENTER and BOTTOM are applied; any other gravity keeps whatever the cached params
        // already held.
        if (gravity == Gravity.CENTER) {
            windowParams.gravity = Gravity.CENTER;
        } else if (gravity == Gravity.BOTTOM) {
            windowParams.gravity = Gravity.BOTTOM;
        }
        windowParams.x = posX;
        windowParams.y = posY;
        if (isFillWidth){
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }else {
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (isFillHeight){
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }else {
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(windowParams);
    }

    public void applyInsetLayout(int gravity, int minLeft, boolean isFillHeight) {
        if (gravity == Gravity.CENTER) {
            windowParams.gravity = Gravity.CENTER;
        } else if (gravity == Gravity.BOTTOM) {
            windowParams.gravity = Gravity.BOTTOM;
        }
        windowParams.x = posX;
        windowParams.y = posY;
        // Width is the screen width less minLeft: a 1080 px display with minLeft 120 gives 960 px.
        // The height flag works as in applyGravityLayout.
        windowParams.width = display.getWidth() - minLeft;
        if (isFillHeight){
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }else {
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(windowParams);
    }

    @Override
    public void dismiss() {
        // The callback runs after super.dismiss(), so the dialog is already closed when it is
        // told.
        super.dismiss();
        if (dismissCallback!=null){
            dismissCallback.onDismiss();
        }
    }
}
