package cn.fenvinor.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**DialogFragment自定义Dialog
 */
public class MyDialog extends DialogFragment{
	Dialog dialog;
	View view;

	/**
	 * With this constructor view stays null, so the dialog closes itself in onCreate.
	 */
	public MyDialog() {
	}
	/**类型，1，显示到顶部，0或者其他，显示到底部*/
	int type;
	public MyDialog(View d){
		view=d;
	}
	public MyDialog(View d,int type){
		view=d;
		this.type=type;
	}
	/**
	 * Restored with the empty constructor, e.g. after rotation, the view is gone: the dialog
	 * closes itself instead of being built without content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(view==null){
			setShowsDialog(false);
			dismiss();
		}
	}
	/**
	 * Needs view from a constructor; type 1 pins the window to the top, any other value to the
	 * bottom, both at full width.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog=new Dialog(getActivity(),R.style.styleDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		dialog.setContentView(view);
		
		new ColorDrawable(0x20000000);
		 
		//限制点击范围是否允许取消对话框，透明区域点击取消对话框
		dialog.setCanceledOnTouchOutside(true);
		 
		//window属性对对话框的大小位置进行控制，或者进行特殊效果的控制
		Window window = dialog.getWindow();
		 
		//获得window窗口的属性
		android.view.WindowManager.LayoutParams wlp = window.getAttributes();
		 
		if(type==1){
			wlp.gravity=Gravity.NO_GRAVITY|Gravity.TOP;}
		else
		{
		wlp.gravity = Gravity.BOTTOM;}
		
		//设置窗口宽度为充满全屏
		wlp.width=WindowManager.LayoutParams.MATCH_PARENT;
		//将属性设置给窗口
		window.setAttributes(wlp);
		window.setWindowAnimations(R.style.dialogAnim);
		return dialog;
	}
/**
 * Only valid after onCreateDialog has run; before that dialog is null.
 */
public void DialogColse(){
	dialog.cancel();
}
}
