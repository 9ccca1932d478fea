/*
 * Popup window that dims the host Activity's window while it is open and restores full opacity
 * when it closes. Each constructor sets size, focus, animation and outside-touch dismissal, and
 * dims the window right away. showAtLocation dims it again with the stored alpha. dismiss is
 * gated: a before-dismiss listener, if set, takes the place of closing. Otherwise mCanDismiss must
 * be true, and a preference value may be saved before the popup closes. The OnDismissListener then
 * restores opacity and notifies the dialog dismiss listener.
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

public class FilterMenuDialog extends PopupWindow {

    /**
     * When false, calls to dismiss, including the close button's, leave the popup open.
     */
    private boolean mCanDismiss = true;
    /**
     * Window alpha reapplied by every showAtLocation; the six-argument constructor leaves it at
     * 0.8.
     */
    private float mShowAlpha = 0.8f;
    private OnBeforeDialogDismissListener mOnBeforeDialogDismissListener;
    private OnDialogDismissListener mOnDialogDismissListener;

    private Context context;
    private int deleteStart = 0;


    /**
     * @param context
     * @param contentView 加载要装载的布局
     * @param animationId 动画的风格，从而决定从哪边进来从哪边出去
     * @param width       宽度
     * @param height      高度
     * @param alpay       显示时窗口的透明度
     */
    public FilterMenuDialog(Context context, View contentView, int animationId, int width, int height, float alpay) {
        // context must be an Activity, because setWidowAlpha casts it.
        super(context);
        this.context = context;
        setContentView(contentView);
        // 设置宽度
        setWidth(width);
        // 设置高度
        setHeight(height);
        /// 设置popupWindow可获得焦点
        this.setFocusable(true);
        // 设置动画
        this.setAnimationStyle(animationId);
        /// 这个方法可以重新对dialog重新绘制（比如从新设置contentView后）
        update();
        /// 设置背景颜色
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        /// 设置可触摸
        this.setTouchable(true);
        /// 点击外面区域时可关闭
        this.setOutsideTouchable(true);
        /// 设置空的背景
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // Kept so that showAtLocation can dim the window again after an earlier dismiss reset it
        // to full opacity.
        mShowAlpha = alpay;
        setWidowAlpha(alpay);

        // Runs once the popup has closed: restores full opacity, then notifies the dialog dismiss
        // listener if one is set.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWidowAlpha(1f);
                if (mOnDialogDismissListener != null) {
                    mOnDialogDismissListener.onDialogDismiss();
                }
            }
        });

    }


    /**
     * @param context
     * @param view        放置的布局
     * @param animationId 动画的样式
     * @param ibtn_close  dialog右上角的那个关闭按钮
     * @param width       宽度
     * @param height      高度
     */
    public FilterMenuDialog(Context context, View view, int animationId, View ibtn_close, int width,
                            int height) {
        super(context);
        this.context = context;
        // A null view, as passed by the four-argument constructor, leaves no content view set.
        if (null != view) {
            setContentView(view);
        }

        // 设置宽度
        setWidth(width);
        // 设置高度
        setHeight(height);
        /// 设置popupWindow可获得焦点
        this.setFocusable(true);
        /// 设置动画
        this.setAnimationStyle(animationId);
        /// 这个方法可以重新对dialog重新绘制（比如从新设置contentView后）
        update();
        /// 设置背景颜色
        ColorDrawable dw = new ColorDrawable(0x20000000);
        this.setBackgroundDrawable(dw);
        /// 设置可触摸
        this.setTouchable(true);
        /// 点击外面区域时可关闭
        this.setOutsideTouchable(true);
        /// 设置空的背景
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The close button goes through the overridden dismiss, so the before-dismiss listener and
        // mCanDismiss still apply.
        if (ibtn_close != null) {
            ibtn_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setWidowAlpha(0.8f);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWidowAlpha(1f);
                if (mOnDialogDismissListener != null) {
                    mOnDialogDismissListener.onDialogDismiss();
                }
            }
        });
    }

    /**
     * @param context
     * @param animationId 动画的样式
     * @param width       宽度
     * @param height      高度
     */
    public FilterMenuDialog(Context context, int animationId, int width, int height) {
        this(context, null, animationId, null, width, height);
    }

    /**
     * 设置Window的alpha
     *
     * @param alpha [0,1]
     */
    public void setWidowAlpha(float alpha) {
        // Throws ClassCastException if context is not an Activity, and reapplies the
        // R.style.dialogAnim_alpay window animation on every call.
        Window window = ((Activity) context).getWindow();
        android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        lp.windowAnimations = R.style.dialogAnim_alpay;
        window.setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWidowAlpha(mShowAlpha);
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.mOnDialogDismissListener = onDialogDismissListener;
    }

    public void setCanDismiss(boolean canDismiss) {
        mCanDismiss = canDismiss;
    }

    @Override
    public void dismiss() {
        // While a before-dismiss listener is set, dismiss only notifies it and never closes the
        // popup, whatever mCanDismiss is; passing null to the setter restores normal closing.
        if (null != mOnBeforeDialogDismissListener) {
            mOnBeforeDialogDismissListener.onBeforeDialogDismiss();
            return;
        }

        if (mCanDismiss) {
            // Alpha is reset only when the popup is actually closed.
            setWidowAlpha(1f);
            // Unless "isClickDelete" is true in the private "deleteShared" preferences,
            // deleteStart is stored under "deleteStart" with a synchronous commit before the popup
            // closes.
            SharedPreferences sharedPreferences = context.getSharedPreferences
                    ("deleteShared", Context.MODE_PRIVATE);
            boolean isClickDelete = sharedPreferences.getBoolean
                    ("isClickDelete", false);
            if (!isClickDelete) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("deleteStart", deleteStart);
                editor.commit();
            }

            super.dismiss();

        }
    }

    public void setOnBeforeDialogDismissListener(OnBeforeDialogDismissListener onBeforeDialogDismisListener) {
        this.mOnBeforeDialogDismissListener = onBeforeDialogDismisListener;
    }

    public void DialogColse() {
        dismiss();
    }

    public interface OnDialogDismissListener {
        public void onDialogDismiss();
    }

    public interface OnBeforeDialogDismissListener {
        public void onBeforeDialogDismiss();
    }
}
