package cn.fenvinor.view;

import android.view.View;

/**
 * An wrapper view to expose view width or height property.
 *
 * 使用包装器来将视图高和宽转化为属性.
 */
public class WrapperView {
    /**
     * The target needs layout params. The values read here are the params, so they may be -1 or -2
     * rather than a measured size.
     */
    private View mTarget;

    public WrapperView(View target) {
        mTarget = target;
    }

    /**
     * @return 获取的都是 LayoutParams 宽和高.
     */
    public float getWidth() {
        return mTarget.getLayoutParams().width;
    }

    public float getHeight() {
        return mTarget.getLayoutParams().height;
    }

    /**
     * @param width 设置LayoutParams的宽并请求重新布局.
     */
    public void setWidth(float width) {
        // The float is truncated toward zero: 120.9 becomes 120.
        mTarget.getLayoutParams().width = (int) width;
        mTarget.requestLayout();
    }

    public void setHeight(float height) {
        mTarget.getLayoutParams().height = (int) height;
        mTarget.requestLayout();
    }
}
