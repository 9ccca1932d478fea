/*
 * Wraps PopupWindow so that showing it dims the host Activity window to 80% alpha and dismissing
 * it restores full alpha. The constructor sets size, focus, outside-touch dismissal and the
 * animation, and wires an optional close view to dismiss(). dismiss() either hands off to a
 * DismissHandler or, when dismissEnabled holds, saves deleteStart to the "deleteShared"
 * preferences unless "isClickDelete" is set, then really dismisses. PopupWindow's dismiss callback
 * then resets alpha again and notifies the DismissListener. The Context passed in must be an
 * Activity, since alpha is changed on its window.
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class DimPopupWindow extends PopupWindow {
    private DismissListener dismissListener;
    /**
     * Used for the window alpha and for preferences; setBackgroundAlpha casts it to Activity, so
     * it must be one.
     */
    private Context context;
    private boolean dismissEnabled = true;
    private DismissHandler dismissHandler;
    private int deleteStart = 0;

    public interface DismissHandler {
        void onDismiss2();
    }

    public DimPopupWindow(Context context, View contentView,
                          int style, View closeView, int w, int h) {
        super(context);
        this.context = context;
        if (contentView != null) {
            setContentView(contentView);
        }
        setWidth(w);
        setHeight(h);
        setFocusable(true);
        setAnimationStyle(style);
        update();
        setBackgroundDrawable(new ColorDrawable(0x20000000));
        setTouchable(true);
        // With focus and outside touch both on, a touch outside the content closes the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(
                new BitmapDrawable(context.getResources(), (Bitmap) null));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (closeView != null) {
            //点击关闭按钮关闭弹出窗口
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
 
        // Runs once the popup is gone; alpha is reset here as well, so the Activity is undimmed on
        // every path that reaches PopupWindow's own dismissal.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                if (dismissListener != null) {
                    dismissListener.onDialogDismiss();
                }
 
            }

        });
    }

    /**
     * Writes alpha into the Activity window's attributes: 0.8 while shown, 1 after. Every call
     * also sets the window animation to R.style.dialogAnim_alpay.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        Activity activity;
        activity = (Activity) context;
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        lp.windowAnimations = R.style.dialogAnim_alpay;
        window.setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setBackgroundAlpha(0.8f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Dims the Activity when the popup is shown as a drop-down.
        setBackgroundAlpha(0.8f);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDialogDismiss();
    }

    /**
     * When dismissHandler is set, only the alpha is reset and the handler runs, and the popup
     * itself is not dismissed here.
     */
    @Override
    public void dismiss() {
        setBackgroundAlpha(1f);
        if (dismissHandler != null) {
            dismissHandler.onDismiss2();
        } else if (dismissEnabled) {
            SharedPreferences sp =
                    context.getSharedPreferences("deleteShared",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = null;
            // The start value is saved only while "isClickDelete" is false or absent. commit
            // writes synchronously, before the popup closes.
            if (!sp.getBoolean("isClickDelete", false)) {
                edit = sp.edit();
                edit.putInt("deleteStart", deleteStart);
                edit.commit();
            }
            // Reaches PopupWindow's dismissal, which fires the OnDismissListener set in the
            // constructor.
            super.dismiss();
        }
    }

}
