/*
 * Base for views typed by a Node, adding an attribute-setup hook and requiring pause and resume.
 * Each constructor hands its arguments to NodeView and then calls initAttributes, passing null
 * attributes unless an AttributeSet was given.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.Node;

public abstract class Widget<T extends Node> extends NodeView<T> {
    
    public Widget(Context context) {
        super(context);
        initAttributes(context, null);
    }
    
    public Widget(Context context, T m) {
        super(context, m);
        initAttributes(context, null);
    }
    
    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }
    
    /**
     * 初始化属性
     * @param context
     * @param attrs
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
    }

    public abstract void pause();
    
    public abstract void resume();
}
