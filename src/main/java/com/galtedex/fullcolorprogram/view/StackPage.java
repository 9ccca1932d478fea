/*
 * Base for a page shown inside a StackPageView. createView runs once on the first getView and its
 * view is cached, but every getView call also fires onEnter with the arguments from setShowArgs.
 * push and pop reach the host that was recorded on that first getView, so both do nothing before
 * it. The host reads getRequestCode and getResultArgs when popping this page and hands them to the
 * page beneath via onResult.
 */
package com.galtedex.fullcolorprogram.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public abstract class StackPage {
	private Object[] resultArgs;
	private int requestCode;
	private StackPageView stackPageView;
	private Object[] showArgs;
	private View view;
	
	public void setResultArgs(Object...results) {
		this.resultArgs = results;
	}
	
	public Object[] getResultArgs() {
		return resultArgs;
	}
	
	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	public void setActive(boolean active) {
	}

	public void setShowArgs(Object... args) {
		this.showArgs = args;
	}
	
	/**
	 * Only the first call records the host and builds the view; later calls with a different host
	 * keep the original one.
	 */
	public View getView(Context ctx, StackPageView stackPageView) {
		if(view == null) {
			this.stackPageView = stackPageView;
			view = createView(ctx, stackPageView);
		}
		onEnter(showArgs);
		return view;
	}
	
	public abstract View createView(Context ctx, ViewGroup parent);

	public void onResult(int requestCode, Object...results) {
	}
	
	public void onEnter(Object...args) {
		
	}
	
	public void pop() {
		if (this.stackPageView == null)
			return;
		stackPageView.popPage();
	}
	
	public void push(StackPage stackPage) {
		if (this.stackPageView == null)
			return;
		stackPageView.pushPage(stackPage);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
