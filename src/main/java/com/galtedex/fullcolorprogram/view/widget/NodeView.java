/*
 * A FrameLayout tied to a Node model whose child list is kept in step with the view's children:
 * adding a NodeView child adds its model if missing, removing one removes its model, and moveChild
 * moves both. Without a given model, one is built by reflection from the type argument that
 * ClockFormats.getSuperclassTypeArgument reports for the runtime class. bringChildToFront and
 * moveChild remember a child and its former index so reattachChild can later put it back.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.galtedex.fullcolorprogram.text.ClockFormats;
import com.galtedex.fullcolorprogram.model.Node;

@SuppressWarnings("unchecked")
public class  NodeView<T extends Node> extends FrameLayout {
	private static final String TAG = "NodeView";
	private Class<T> modelClass;

	public NodeView(Context context) {
		super(context);
		model = getDefaultMode();
	}

	public NodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setForegroundGravity(Gravity.CENTER);
		model = getDefaultMode();
	}

	public NodeView(Context context, T model) {
		super(context);
		this.model = model;
		if (this.model == null)
			this.model = getDefaultMode();
	}

	/**
	 * Out-of-range indices do nothing; the model is moved with the same indices, so both orders
	 * must already match.
	 */
	public void moveChild(int from, int to) {
		int count = getChildCount();
		if (from >= 0 && from < count) {
			if (to >= 0 && to < count) {
				View child = getChildAt(from);
				detachViewFromParent(from);
				attachViewToParent(child, to, child.getLayoutParams());
				requestLayout();
				invalidate();
				lastIndex = from;
				frontChild = child;
				model.moveChild(from, to);
			}
		}
	}

	private int lastIndex = -1;
	private View frontChild = null;

	@Override
	public void bringChildToFront(View child) {
		lastIndex = indexOfChild(child);
		frontChild = child;
		super.bringChildToFront(child);
	}

	/**
	 * Only the child last raised or moved is restored, its index clamped to the last slot (5 with
	 * 3 children gives 2); the remembered state is then cleared.
	 */
	public void reattachChild(View child) {
		if (child == null || indexOfChild(child) == -1)
			return;
		if (child != frontChild)
			return;
		int index = indexOfChild(child);
		int count = getChildCount();
		if (index >= 0) {
			if (lastIndex >= count)
				lastIndex = count - 1;
			detachViewFromParent(index);
			attachViewToParent(child, lastIndex, child.getLayoutParams());
			requestLayout();
			invalidate();
		}
		lastIndex = -1;
		frontChild = null;
	}

	public void reattachToParent() {
		ViewParent parent = getParent();
		if (parent == null || !(parent instanceof NodeView<?>))
			return;
		((NodeView<Node>) parent).reattachChild(this);
	}

	/**
	 * The other addView overloads of ViewGroup end up here, so every NodeView child is checked,
	 * and a model already in the list is not added twice.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof NodeView<?>) {
			NodeView<Node> nodeView = (NodeView<Node>) child;
			int childIndex = model.indexOfChild(nodeView.getModel());
			if (childIndex < 0) {
				model.addChild(nodeView.getModel());
			}
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if (view instanceof NodeView<?>) {
			NodeView<Node> child = (NodeView<Node>) view;
			model.removeNode(child.getModel());
		}
	}

	/**
	 * Returns null if the class cannot be instantiated.
	 */
	private T getDefaultMode() {
		modelClass = (Class<T>) ClockFormats.getSuperclassTypeArgument(getClass());
		try {
			return modelClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected T model;

	public void setModel(T model) {
		this.model = model;
	}

	public T getModel() {
		return model;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
