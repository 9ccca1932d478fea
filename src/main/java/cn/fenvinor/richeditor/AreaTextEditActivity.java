/*
 * Hosts a full-screen RichEditor that edits one text area passed in through the launching Intent
 * and hands the edited text back. onCreate reads the extras (areaid, textcontent, ColorLevel,
 * GrayLevel, autoline, fontfamily) and configures the editor from them. The confirm button returns
 * the content, the area id and the editor's current typeface under the same keys. Cancel and back
 * only hide the keyboard and close.
 */
package cn.fenvinor.richeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class AreaTextEditActivity extends Activity {

	/**
	 * Passed to setResult on confirm in place of RESULT_OK, so callers must compare against this
	 * value. Cancel sets no result, so the caller gets the default canceled code.
	 */
	public final static int RESULT_CODE = 10001;
	private int mAreaID;
	private CharSequence mContent;
	private RichEditor mRichEditor;
	private boolean mAutoLine;
	private String mFontFamily;
	private int mColorLevel;
	private int mGrayLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		setContentView(R.layout.area_text_edit);
		//参数初始化
		mAreaID = getIntent().getIntExtra("areaid", 0);
		mContent = getIntent().getCharSequenceExtra("textcontent");
		// The defaults 2 and 8 are the exact pair that makes ColorPickerDialog use its full
		// palette.
		mColorLevel = getIntent().getIntExtra("ColorLevel", 2);
		mGrayLevel = getIntent().getIntExtra("GrayLevel", 8);
		mRichEditor = (RichEditor) findViewById(R.id.richEditor);
		mAutoLine = getIntent().getBooleanExtra("autoline", true);
		mFontFamily = getIntent().getStringExtra("fontfamily");
		// A null extra is skipped, so the editor keeps whatever content its layout gives it.
		if (mContent != null && !"".equals(mContent)) {
			mRichEditor.setContent(new SpannableString(mContent));
		}

		if (mFontFamily != null && !"".equals(mFontFamily)) {
			mRichEditor.setTypeface(mFontFamily);
		}
		mRichEditor.setColorLevel(mColorLevel);
		mRichEditor.setGrayLevel(mGrayLevel);
		//是否自动换行
		mRichEditor.isAutoLine(mAutoLine);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// Reads the typeface back from the editor, so a font changed while editing is
				// returned rather than the one passed in.
				mFontFamily = mRichEditor.getTypeface();
				mBundle.putCharSequence("textcontent", mRichEditor.getContent());
				mBundle.putInt("areaid", mAreaID);
				mBundle.putString("fontfamily", mFontFamily);
				mIntent.putExtras(mBundle);
				hiddenSoftInput();
				setResult(RESULT_CODE, mIntent);
				finish();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hiddenSoftInput();
				finish();
			}
		});
	}

	/**
	 * Uses the decor view's window token, so the keyboard hides whichever view holds focus; each
	 * exit path calls this before finishing.
	 */
	private void hiddenSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	
	@Override
	public void onBackPressed() {
		hiddenSoftInput();
		super.onBackPressed();
	}
}
