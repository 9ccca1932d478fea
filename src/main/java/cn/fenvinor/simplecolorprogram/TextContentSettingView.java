/*
 * A settings panel for one text area, shown in the editor's view pager, with controls that write
 * straight into the TextArea model: a single-line switch, line-count buttons for 1, 2, 3 or
 * custom, vertical-alignment buttons and an edit button. After each change the button icons are
 * redrawn from the model and TextSetting.reSetTextView re-renders the area; that call saves the
 * file by default. The edit button does not edit anything itself: it reports action 1001 to the
 * registered OnTextEditListener. The handlers cast the context to ProgramActivity to read its
 * scale.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.CustomSwitch;
import cn.fenvinor.view.CustomViewPager;

public class TextContentSettingView extends LinearLayout {

    private Context mContext;
    private TextArea mTextArea;
    private View mParentView;
    private CustomAreaView mCustomAreaView;
    private CustomViewPager mCustomViewPager;
    /**
     * Reference to this panel, so that anonymous listeners, where this means the listener, can
     * pass the panel to the edit callback.
     */
    private TextContentSettingView mTextContentSettingView;
    private View mContentView;

    /**
     * Half the display width in pixels, taken as the room available for one row of icons.
     */
    private int mSettingWidth;
    /**
     * Display density, used to turn the dp sizes in resetItemSize into pixels.
     */
    private float mScale;
    private ImageView mOneLine;
    private ImageView mTwoLine;
    private ImageView mThreeLine;
    private ImageView mCustomDefine;

    private ImageView mVAlignTop;
    private ImageView mVAlignCenter;
    private ImageView mVAlignBottom;

    private OnTextEditListener mOnTextEditListener;

    /**
     * programArea must be a TextArea, since it is cast on assignment.
     */
    public TextContentSettingView(Context context, ProgramArea programArea, View parentView,
            CustomAreaView customAreaView) {
        super(context);
        this.mContext = context;
        this.mParentView = parentView;
        this.mTextArea = (TextArea) programArea;
        this.mCustomAreaView = customAreaView;
        // The pager holding the sibling settings pages; the single-line handler searches it for
        // the effects page.
        this.mCustomViewPager = (CustomViewPager) this.mParentView.findViewById(R.id.viewPage);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
        LayoutInflater fl = LayoutInflater.from(this.mContext);
        // Inflated with no root, so its layout params are set explicitly before it is added.
        this.mContentView = fl.inflate(R.layout.text_content_setting, null);
        this.mContentView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mContentView);
        this.mTextContentSettingView = this;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mSettingWidth = wm.getDefaultDisplay().getWidth() / 2;
        mScale = context.getResources().getDisplayMetrics().density;

        // Without a parent view or text area, the controls are left unwired and no icons are
        // loaded.
        if (mParentView != null && mTextArea != null) {
            this.initView();
        }
    }

    private void initView() {
        // All seven image views are looked up before resetItemSize resizes them. The icons are
        // loaded last so they match the model.
        loadEdit();
        ((CustomSwitch) this.mContentView.findViewById(R.id.singleLine))
                .setChecked(this.mTextArea.singleLine);
        ((CustomSwitch) this.mContentView.findViewById(R.id.singleLine))
                .setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener()

                {
                    @Override
                    public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                        // Turning single-line on forces the effect into the 202 to 204 range, with
                        // 202 as the default, while turning it off resets one of those effects to
                        // 0. For example, effect 5 becomes 202 when switched on, and 203 becomes 0
                        // when switched off.
                        mTextArea.singleLine = isChecked;
                        int single = mTextArea.text.effects.singleEffects;
                        // Effects 202-204 only apply to single-line text
                        if (isChecked) {
                            if (single != 202
                                    && single != 203
                                    && single != 204) {
                                mTextArea.text.effects.singleEffects = 202;
                            }
                        } else {
                            if (single == 202
                                    || single == 203
                                    || single == 204) {
                                mTextArea.text.effects.singleEffects = 0;
                            }
                        }

                        // Re-renders the area with the new settings and saves the file.
                        TextSetting.reSetTextView(mContext, mTextArea,
                                ((ProgramActivity) mContext).mScale, mCustomAreaView);
                        // The effects page is found by the lowercased simple class name of the
                        // pager's children, and the last match wins. Reloading it makes that page
                        // show the effect changed above.
                        TextEffectsSettingView textEffectsSettingView = null;
                        for (int i = 0; i < mCustomViewPager.getChildCount(); i++) {
                            View view = mCustomViewPager.getChildAt(i);
                            if (view.getClass().getSimpleName().toLowerCase()
                                    .equals("texteffectssettingview")) {
                                textEffectsSettingView = (TextEffectsSettingView) view;
                            }
                        }
                        if (textEffectsSettingView != null) {
                            textEffectsSettingView.reLoad();
                        }
                    }
                });

        // The four line-count buttons share one listener class, which tells them apart by view id.
        mOneLine = (ImageView) this.mContentView.findViewById(R.id.oneLine);
        mOneLine.setOnClickListener(new OnLineCountClickListener());
        mTwoLine = (ImageView) this.mContentView.findViewById(R.id.twoLine);
        mTwoLine.setOnClickListener(new OnLineCountClickListener());
        mThreeLine = (ImageView) this.mContentView.findViewById(R.id.threeLine);
        mThreeLine.setOnClickListener(new OnLineCountClickListener());
        mCustomDefine = (ImageView) this.mContentView.findViewById(R.id.customDefine);
        mCustomDefine.setOnClickListener(new OnLineCountClickListener());

        // The three alignment buttons likewise share one listener class, keyed by view id.
        mVAlignTop = (ImageView) this.mContentView.findViewById(R.id.vAlignTop);
        mVAlignTop.setOnClickListener(new OnVAlignTypeClickListener());
        mVAlignCenter = (ImageView) this.mContentView.findViewById(R.id.vAlignCenter);
        mVAlignCenter.setOnClickListener(new OnVAlignTypeClickListener());
        mVAlignBottom = (ImageView) this.mContentView.findViewById(R.id.vAlignBottom);
        mVAlignBottom.setOnClickListener(new OnVAlignTypeClickListener());
        resetItemSize();
        loadLineCount();
        loadVAlignType();
    }

    /**
     * Icons shrink only when half the display is narrower than the nominal row: seven 30dp icons,
     * two 15dp paddings and six 10dp gaps. At density 2 that is 600px.
     */
    private void resetItemSize() {
        if ((mSettingWidth
                < (mScale * 30 * 7 + mScale * 15 * 2 + 10 * mScale * 6))) {
            // The width left after paddings and six 8dp gaps, from the 4dp margins on each side,
            // is split over seven icons. At density 2, with 540px, (540-156)/7 gives 54px.
            int width =
                    (mSettingWidth - (int) (mScale * 15 * 2 + 8 * mScale * 6)) / 7;
            // The icons never grow beyond their nominal 30dp.
            if (width > mScale * 30) {
                width = (int) (mScale * 30);
            }
            // The first icon gets only a right margin and the last only a left one, so the row's
            // outer edges stay on the paddings.
            LinearLayout.LayoutParams params = (LayoutParams) mOneLine.getLayoutParams();
            params.width = width;
            params.height = width;
            params.rightMargin = (int) (mScale * 4);
            mOneLine.setLayoutParams(params);
            params = (LayoutParams) mTwoLine.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            params.rightMargin = (int) (mScale * 4);
            mTwoLine.setLayoutParams(params);
            params = (LayoutParams) mThreeLine.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            params.rightMargin = (int) (mScale * 4);
            mThreeLine.setLayoutParams(params);
            params = (LayoutParams) mCustomDefine.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            params.rightMargin = (int) (mScale * 4);
            mCustomDefine.setLayoutParams(params);
            params = (LayoutParams) mVAlignTop.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            params.rightMargin = (int) (mScale * 4);
            mVAlignTop.setLayoutParams(params);
            params = (LayoutParams) mVAlignCenter.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            params.rightMargin = (int) (mScale * 4);
            mVAlignCenter.setLayoutParams(params);
            params = (LayoutParams) mVAlignBottom.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = (int) (mScale * 4);
            mVAlignBottom.setLayoutParams(params);
        }
    }

    /**
     * With autoLine set, only line counts 1 to 3 highlight a button, and any other count leaves
     * the icons as they were. Without autoLine, the custom button is highlighted.
     */
    private void loadLineCount() {
        if (mTextArea.autoLine) {
            if (mTextArea.lineCount == 1) {
                mOneLine.setImageResource(R.drawable.text_1_on);
                mTwoLine.setImageResource(R.drawable.text_2_off);
                mThreeLine.setImageResource(R.drawable.text_3_off);
                mCustomDefine.setImageResource(R.drawable.text_4_off);
            } else if (mTextArea.lineCount == 2) {
                mOneLine.setImageResource(R.drawable.text_1_off);
                mTwoLine.setImageResource(R.drawable.text_2_on);
                mThreeLine.setImageResource(R.drawable.text_3_off);
                mCustomDefine.setImageResource(R.drawable.text_4_off);
            } else if (mTextArea.lineCount == 3) {
                mOneLine.setImageResource(R.drawable.text_1_off);
                mTwoLine.setImageResource(R.drawable.text_2_off);
                mThreeLine.setImageResource(R.drawable.text_3_on);
                mCustomDefine.setImageResource(R.drawable.text_4_off);
            }
        } else {
            mOneLine.setImageResource(R.drawable.text_1_off);
            mTwoLine.setImageResource(R.drawable.text_2_off);
            mThreeLine.setImageResource(R.drawable.text_3_off);
            mCustomDefine.setImageResource(R.drawable.text_4_on);
        }
    }

    /**
     * An alignment value other than top, center or bottom leaves the icons unchanged.
     */
    private void loadVAlignType() {
        if (mTextArea.verticalAlign == TextArea.ALIGN_TOP) {
            mVAlignTop.setImageResource(R.drawable.valign_up);
            mVAlignCenter.setImageResource(R.drawable.valign_middle_disable);
            mVAlignBottom.setImageResource(R.drawable.valign_down_disable);
        } else if (mTextArea.verticalAlign == TextArea.ALIGN_CENTER) {
            mVAlignTop.setImageResource(R.drawable.valign_up_disable);
            mVAlignCenter.setImageResource(R.drawable.valign_middle2);
            mVAlignBottom.setImageResource(R.drawable.valign_down_disable);
        } else if (mTextArea.verticalAlign == TextArea.ALIGN_BOTTOM) {
            mVAlignTop.setImageResource(R.drawable.valign_up_disable);
            mVAlignCenter.setImageResource(R.drawable.valign_middle_disable);
            mVAlignBottom.setImageResource(R.drawable.valign_down);
        }
    }

    private class OnLineCountClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The custom choice sets lineCount to 0 and turns autoLine off, which loadLineCount
            // shows as the custom icon.
            if (view.getId() == R.id.oneLine) {
                mTextArea.lineCount = 1;
                mTextArea.autoLine = true;
            } else if (view.getId() == R.id.twoLine) {
                mTextArea.lineCount = 2;
                mTextArea.autoLine = true;
            } else if (view.getId() == R.id.threeLine) {
                mTextArea.lineCount = 3;
                mTextArea.autoLine = true;
            } else if (view.getId() == R.id.customDefine) {
                mTextArea.lineCount = 0;
                mTextArea.autoLine = false;
            }
            // The icons are redrawn from the model first, then the text is re-rendered and saved.
            loadLineCount();
            TextSetting.reSetTextView(mContext, mTextArea,
                    ((ProgramActivity) mContext).mScale,
                    mCustomAreaView);
        }
    }

    private class OnVAlignTypeClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Any other view id leaves the alignment unchanged, but it is still redrawn and
            // re-rendered.
            if (view.getId() == R.id.vAlignTop) {
                mTextArea.verticalAlign = TextArea.ALIGN_TOP;
            } else if (view.getId() == R.id.vAlignCenter) {
                mTextArea.verticalAlign = TextArea.ALIGN_CENTER;
            } else if (view.getId() == R.id.vAlignBottom) {
                mTextArea.verticalAlign = TextArea.ALIGN_BOTTOM;
            }
            loadVAlignType();
            TextSetting.reSetTextView(mContext, mTextArea,
                    ((ProgramActivity) mContext).mScale,
                    mCustomAreaView);
        }
    }

    /**
     * Only rebinds the edit button. The other handlers read mTextArea, so they act on the new area
     * too, but the switch state and icons are not reloaded.
     */
    public void reLoadEdit(ProgramArea programArea) {
        this.mTextArea = (TextArea) programArea;
        loadEdit();
    }

    /**
     * Replaces any earlier click listener; the edit listener is looked up at click time, so it may
     * be registered after construction.
     */
    private void loadEdit() {
        this.mContentView.findViewById(R.id.txtEdit)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnTextEditListener != null) {
                            mOnTextEditListener.onTextEdit(1001, mTextContentSettingView,
                                    mTextArea);
                        }
                    }
                });
    }

    public void setOnTextEditListener(OnTextEditListener onTextEditListener) {
        this.mOnTextEditListener = onTextEditListener;
    }

    /**
     * Callback for the edit button; action is 1001 for this panel.
     */
    public interface OnTextEditListener {

        void onTextEdit(int action, TextContentSettingView textContentSettingView,
                TextArea textArea);

    }
}
