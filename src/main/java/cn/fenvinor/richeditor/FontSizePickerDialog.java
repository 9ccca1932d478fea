/*
 * Lets the user pick a font size from a NumberPicker in an AlertDialog and reports it through
 * OnFontSizeChanged. The two-argument constructor runs init, which builds the size labels,
 * preselects the old size, wires the buttons and shows the dialog immediately. Confirm, cancel and
 * dismissal by back or an outside touch all call showSoftInput, which toggles the keyboard after a
 * short delay.
 */
package cn.fenvinor.richeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Timer;
import java.util.TimerTask;

public class FontSizePickerDialog extends AlertDialog {
	private NumberPicker mNumberPicker;
	private String[] mFontSizes;
	private OnFontSizeChanged mOnFontSizeChanged;
	private LinearLayout mLinearLayout;
	private Context mContext;
	private int mOldFontSize;

	public void setOnFontSizeChanged(OnFontSizeChanged onFontSizeChanged) {
		this.mOnFontSizeChanged = onFontSizeChanged;
	}

	/**
	 * Builds no view and does not show the dialog; only the two-argument constructor runs init.
	 */
	protected FontSizePickerDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public FontSizePickerDialog(Context context, int oldFontSize) {
		super(context);
		this.mContext = context;
		this.mOldFontSize = oldFontSize;
		init();
	}

	private void init() {
		// Produces 5 through 100 in steps of 1, then 110 through 400 in steps of 10. Sizes 1 to 4
		// are skipped by continue, and once size reaches 100 the else branch takes over. That
		// gives 96 + 30 = 126 labels.
		int size = 0;
		StringBuilder stringBuilder = new StringBuilder();
		boolean isFirst = true;
		while (true) {
			if (size >= 400)
				break;
			if (size < 100) {
				size++;
				if (size < 5)
					continue;
			} else {
				size += 10;
			}
			if (isFirst) {
				stringBuilder.append(String.valueOf(size));
				isFirst = false;
			} else
				stringBuilder.append(",").append(String.valueOf(size));
		}
		// The labels are split from one comma-joined string; the picker's value is an index into
		// this array, not a size.
		mFontSizes = stringBuilder.toString().split(",");
		// 外容器
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLinearLayout.setLayoutParams(layoutParams);
		mLinearLayout.setGravity(Gravity.CENTER);
		mLinearLayout.setPadding(5, 5, 5, 5);
		// 数字选择器
		mNumberPicker = new NumberPicker(mContext);
		ViewGroup.LayoutParams mLayoutPar = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mNumberPicker.setLayoutParams(mLayoutPar);
		mNumberPicker.setDisplayedValues(mFontSizes);				//设置文本显示为设备的字体大小
		mNumberPicker.setClickable(false);
		mNumberPicker.setFocusable(false);
		//设置默认选中的值
		int mFoundIndex = 0;
		for (int i = 0; i < mFontSizes.length; i++) {
			if (mFontSizes[i].equals(String.valueOf(mOldFontSize))) {
				mFoundIndex = i;
				break;
			}
		}
		mNumberPicker.setMinValue(0);
		mNumberPicker.setMaxValue(mFontSizes.length - 1);
		mNumberPicker.setValue(mFoundIndex);
		// Blocks focus on the picker's inner text field, so sizes can only be scrolled, not typed.
		mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mLinearLayout.addView(mNumberPicker);
		setView(mLinearLayout);
		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnFontSizeChanged != null) {
					// Maps the selected index back to its label; for example, index 7 gives "12",
					// which is parsed to the int 12.
					String fontSize = mFontSizes[mNumberPicker.getValue()];
					mOnFontSizeChanged.changed(Integer.valueOf(fontSize));
				}
				showSoftInput();
				dismiss();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSoftInput();
				dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showSoftInput();
			}
		});
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setTitle(R.string.fontsize);
		show();
		// 设置按钮的大小写
		getButton(DialogInterface.BUTTON_POSITIVE).setTransformationMethod(null);
		getButton(DialogInterface.BUTTON_NEGATIVE).setTransformationMethod(null);

	}
	
	private void showSoftInput() {
        // A daemon timer, so it does not keep the process alive; the task cancels the timer after
        // its single run. The 50 ms delay runs the keyboard toggle with SHOW_FORCED after
        // dismiss() has returned.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
            	InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            	timer.cancel();//定时器销毁
            }
        }, 50);
    }

	/**
	 * 回调接口
	 * 
	 */
	public interface OnFontSizeChanged {
		void changed(int size);
	}

}
