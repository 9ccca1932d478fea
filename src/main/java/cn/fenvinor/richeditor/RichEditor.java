/*
 * Hosts a rich-text editor as a compound Android view: it inflates a layout holding a RichEditText
 * and toolbar buttons, and every formatting choice becomes a span on the editor's Editable. When
 * text is selected, the button and dialog listeners rewrite the spans over that range at once.
 * When there is only a caret, they set a pending flag and value, and TextChangedListener applies
 * that to the next inserted text and then clears the flag. Button highlights are mirrored in
 * boolean fields that the click listeners read back to choose between adding and removing a style.
 * A custom touch listener replaces the default gestures: a held press turns into drag selection,
 * and any other drag scrolls the text by hand.
 */
package cn.fenvinor.richeditor;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The public setters and getters only act on the editor after init has inflated the layout. The
 * one-argument constructor skips init, so with it mEditText stays null, and the null-checked
 * methods return null or do nothing.
 */
public class RichEditor extends LinearLayout {


    // 点击是否调整标记
    private boolean mIsBoldChanged = false;
    /**
     * Each style keeps three fields. The Changed flag marks a style pending for the next typed
     * text; a caret click sets it and TextChangedListener clears it. The plain flag is true when
     * the style was on at the click, so a pending action with it true removes the style. The
     * BtnBgChanged flag mirrors whether the toolbar button is highlighted.
     */
    private boolean mIsBold = false;
    private boolean mIsBoldBtnBgChanged = false;
    private boolean mIsItalicChanged = false;
    private boolean mIsItalic = false;
    private boolean mIsItalicBtnBgChanged = false;
    private boolean mIsUnderlineChanged = false;
    private boolean mIsUnderline = false;
    private boolean mIsUnderlineBtnBgChanged = false;
    /**
     * Current paragraph alignment. Each click of the align button moves it one step along the
     * cycle, and the result is applied to the whole text.
     */
    private Alignment mTextAlign = Alignment.ALIGN_NORMAL;
    /**
     * Pending foreground colour for the next typed text. mForegroundColor holds the colour to
     * apply; every choice in the colour dialog overwrites it, and so does reSelected.
     */
    private boolean mIsForegroundColorChanged = false;
    private int mForegroundColor = Color.RED;

    private boolean mIsBackgroundColorChanged = false;
    /**
     * Fully transparent background. It is also the starting colour the background dialog opens
     * with when no non-empty background span covers the selection.
     */
    private int mBackgroundColor = Color.parseColor("#00000000");
    private boolean mIsFontSizeChanged = false;
    /**
     * Size in density-independent pixels, because every AbsoluteSizeSpan here is built with its
     * dip argument set to true. The size dialog opens with 24 when no size span touches the
     * selection.
     */
    private int mFontSize = 24;
    // 选择的字体样式
    private String mFaceName = "仿宋";

    // 蒙版
    private View mContentView;
    // 编辑框
    private RichEditText mEditText;
    private Context mContext;

    // 字体颜色选择框
    private ColorPickerDialog mForegroundColorPickerDialog;
    // 字体背景颜色选择框
    private ColorPickerDialog mBackgroundColorPickerDialog;

    // 字号选择框
    private FontSizePickerDialog mFontSizePickerDialog;

    /**
     * Long-press timer from setLongClick. ACTION_MOVE and ACTION_UP cancel it and set it to null
     * so that the press never switches into selection mode.
     */
    private Timer mTimer;
    /**
     * The timer's background thread sets this and the UI thread reads it, which is why it is
     * volatile. While it is true, drags extend a selection instead of scrolling.
     */
    private volatile boolean mIsSelect = false;
    /**
     * Text offset under the finger at ACTION_DOWN. It is the fixed anchor end of a drag selection.
     */
    private int mOffset;
    /**
     * Raw screen Y of the previous touch event. Keeping it lets each ACTION_MOVE scroll by the
     * distance moved since the last event rather than since the press.
     */
    private int rawY = 0;

    // 色盘等级
    private int mColorLevel;

    // 灰色等级
    private int mGrayLevel;

    public RichEditor(Context context) {
        super(context);
        // Only the context is stored here. Nothing is inflated, so mContentView and mEditText stay
        // null.
        mContext = context;
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // This is the constructor used when the view is inflated from XML. It builds the layout
        // and wires every listener through init.
        init();
    }

    /**
     * 设置色盘等级
     *
     * @param colorLevel 色盘等级
     */
    public void setColorLevel(int colorLevel) {
        // The level is read each time a colour button is clicked and passed into a new
        // ColorPickerDialog. A new value therefore affects only dialogs opened after this call.
        this.mColorLevel = colorLevel;
    }

    /**
     * 设置灰色等级
     *
     * @param grayLevel 灰色等级
     */
    public void setGrayLevel(int grayLevel) {
        // Like the colour level, this is read when a colour button is clicked and handed to the
        // dialog created at that moment.
        this.mGrayLevel = grayLevel;
    }

    public Spannable getContent() {
        if (mEditText != null) {
            // Returns the editor's own Editable rather than a snapshot, so span changes made
            // through it show up in the view.
            return mEditText.getText();
        }
        return null;
    }

    public void setContent(Spannable content) {
        if (mEditText != null) {
            // content must not be null because its length is read on the next line, and the caret
            // is placed at the end of the loaded text.
            mEditText.setText(content);
            mEditText.setSelection(content.length());

            // Spans are read back from the editor's buffer after setText rather than from the
            // argument, so the check sees exactly what the view holds.
            Spannable spn = mEditText.getText();
            // Only the align button's icon follows the loaded alignment spans. When there are
            // several spans, the last one in the array decides the icon; mTextAlign itself is not
            // touched here.
            AlignmentSpan.Standard[] align = spn.getSpans(0, spn.length(), AlignmentSpan.Standard.class);
            for (AlignmentSpan.Standard standard : align) {
                switch (standard.getAlignment()) {
                    case ALIGN_NORMAL:
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_left);
                        break;
                    case ALIGN_CENTER:
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_center);
                        break;
                    case ALIGN_OPPOSITE:
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_right);
                        break;
                }
            }
        }
    }

    public void setTypeface(String familyName) {
        // The name is stored even before init runs, so getTypeface returns it. The typeface then
        // applies to the whole view, not to a span.
        this.mFaceName = familyName;
        if (mEditText != null) {
            TypefaceManager typefaceManager = TypefaceManager.getInstance(mContext);
            mEditText.setTypeface(typefaceManager.getTypefaceByFamilyName(this.mFaceName, mContext));
        }
    }

    public void isAutoLine(boolean autoLine) {
        // true hides the size button and false shows it. This dereferences mContentView, so it
        // needs the layout that init inflates.
        if (autoLine) {
            mContentView.findViewById(R.id.action_txt_size).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.action_txt_size).setVisibility(View.VISIBLE);
        }
    }

    public String getTypeface() {
        return this.mFaceName;
    }

    public void setFontSize(int fontSize) {
        // The size is stored first, so TextChangedListener and later span copies use it even when
        // the editor is absent.
        this.mFontSize = fontSize;
        if (mEditText != null) {
            // 获取全部文本信息
            Spannable spn = mEditText.getText();
            // 获取选择文本起始位置
            int start = mEditText.getSelectionStart();
            // 移除原字号
            AbsoluteSizeSpan[] fontSizeSpans = spn.getSpans(start, spn.length(), AbsoluteSizeSpan.class);
            for (AbsoluteSizeSpan fontSpan : fontSizeSpans) {
                if (spn.getSpanStart(fontSpan) < start) {
                    spn.setSpan(fontSpan, spn.getSpanStart(fontSpan), start, spn.getSpanFlags(fontSpan));
                } else {
                    spn.removeSpan(fontSpan);
                }
            }
            // 设置新字号
            AbsoluteSizeSpan size = new AbsoluteSizeSpan(mFontSize, true);
            // INCLUSIVE_INCLUSIVE lets text typed at either end of 4..10, including at the very
            // end of the text, take the new size.
            spn.setSpan(size, start, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void init() {
        // Clears any existing children so the inflated layout is the only child.
        removeAllViews();
        LayoutInflater factory = LayoutInflater.from(mContext);

        // 蒙版
        mContentView = factory.inflate(R.layout.richeditor, null);
        addView(mContentView);

        mEditText = (RichEditText) mContentView.findViewById(R.id.txt_content);
        // The watcher turns the pending style flags into spans on the next inserted text; see
        // TextChangedListener.
        mEditText.addTextChangedListener(new TextChangedListener());
        // RichEditText reports the bold, italic and underline state, and the three button
        // highlights, together with their mirror fields, are updated to match.
        mEditText.setOnFocusMovedLinstener(new RichEditText.OnFocusMovedLinstener() {

            @Override
            public void focusMoved(boolean isBoldFont, boolean isItalicFont, boolean isUnderlineFont) {
                boldStatusSet(isBoldFont);
                italicStatusSet(isItalicFont);
                underLineStatusSet(isUnderlineFont);
            }
        });
        // Marks size and both colours as pending with the values RichEditText reports. The next
        // typed text then continues that formatting even if no button was pressed.
        mEditText.setOnReSelectedListener(new RichEditText.OnReSelectedListener() {

            @Override
            public void reSelected(int fontSize, int fgColor, int bgColor) {
                mIsFontSizeChanged = true;
                mFontSize = fontSize;
                mIsForegroundColorChanged = true;
                mForegroundColor = fgColor;
                mIsBackgroundColorChanged = true;
                mBackgroundColor = bgColor;
            }
        });
        // 设置编辑文本的监听
        mEditText.setOnTouchListener(new OnEditTouchListener());

        // Runs only when the editor starts empty. The caret is then at 0, so the size and colour
        // spans are zero-length at 0..0. Because they are INCLUSIVE_INCLUSIVE they grow around the
        // first typed text, which therefore gets mFontSize and red.
        if ("".equals(mEditText.getText().toString())) {
            // 获取全部文本信息
            Spannable spn = mEditText.getText();
            // 获取选择文本起始位置
            int start = mEditText.getSelectionStart();

            // 设置字号
            AbsoluteSizeSpan size = new AbsoluteSizeSpan(mFontSize, true);
            spn.setSpan(size, start, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 设置颜色
            ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
            spn.setSpan(color, start, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 设置字体
            TypefaceManager typefaceManager = TypefaceManager.getInstance(mContext);
            mEditText.setTypeface(typefaceManager.getTypefaceByFamilyName(this.mFaceName, mContext));
        }

        mContentView.findViewById(R.id.action_bold).setOnClickListener(new OnBoldClickListener());
        mContentView.findViewById(R.id.action_italic).setOnClickListener(new OnItalicClickListener());
        mContentView.findViewById(R.id.action_underline).setOnClickListener(new OnUnderlineClickListener());

        mContentView.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The alignment spans are collected before mTextAlign changes; all of them are
                // then removed below.
                Spannable spn = mEditText.getText();
                AlignmentSpan.Standard[] align = spn.getSpans(0, spn.length(), AlignmentSpan.Standard.class);

                // The cycle is NORMAL to CENTER to OPPOSITE and back to NORMAL, and the icon
                // changes with each step. Three clicks from the start return to NORMAL.
                switch (mTextAlign) {
                    case ALIGN_NORMAL:
                        mTextAlign = Alignment.ALIGN_CENTER;
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_center);
                        break;
                    case ALIGN_CENTER:
                        mTextAlign = Alignment.ALIGN_OPPOSITE;
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_right);
                        break;
                    case ALIGN_OPPOSITE:
                        mTextAlign = Alignment.ALIGN_NORMAL;
                        ((ImageButton) mContentView.findViewById(R.id.action_align_left)).setImageResource(R.drawable.align_left);
                        break;
                }

                // Removing every existing alignment span before adding one keeps exactly one span
                // over the whole text, which is the span setContent reads when content is loaded
                // again.
                for (AlignmentSpan.Standard standard : align) {
                    spn.removeSpan(standard);
                }
                AlignmentSpan.Standard span = new AlignmentSpan.Standard(mTextAlign);
                // INCLUSIVE_INCLUSIVE makes text added at either end of the document fall under
                // the same alignment.
                spn.setSpan(span, 0, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        });

        mContentView.findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Red is the fallback starting colour when no non-empty foreground span touches
                // the selection.
                int fontColor = Color.RED;
                // 获取全部文本信息
                Spannable spn = mEditText.getText();
                // 获取选择文本起始位置
                int start = mEditText.getSelectionStart();
                // 获取选择文本结束位置
                int end = mEditText.getSelectionEnd();
                // 获取原颜色
                ForegroundColorSpan[] foregroundColorSpans = spn.getSpans(start, end, ForegroundColorSpan.class);
                // The first span with non-zero length decides the dialog's starting colour.
                // Zero-length spans are skipped, so if every span is empty the colour stays red.
                if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpans) {
                        if (spn.getSpanStart(foregroundColorSpan) == spn.getSpanEnd(foregroundColorSpan)) {
                            continue;
                        }
                        fontColor = foregroundColorSpan.getForegroundColor();
                        break;
                    }
                } else {
                    fontColor = Color.RED;
                }
                // 创建颜色选择器
                mForegroundColorPickerDialog = new ColorPickerDialog(mContext,
                        fontColor, mColorLevel, mGrayLevel);
                mForegroundColorPickerDialog.setDialogTitle(mContext.getResources().getString(R.string.font_fg_color));
                // 设置监听器
                mForegroundColorPickerDialog.setOnColorChangedListener(new OnForegroundColorChangedListener(mEditText, start, end, fontColor));
            }
        });
        mContentView.findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Transparent is the fallback starting colour when no non-empty background span
                // touches the selection.
                int backgroundColor = Color.parseColor("#00000000");
                // 获取全部文本信息
                Spannable spn = mEditText.getText();
                // 获取选择文本起始位置
                int start = mEditText.getSelectionStart();
                // 获取选择文本结束位置
                int end = mEditText.getSelectionEnd();

                // As with foreground colour, the first background span with non-zero length
                // supplies the dialog's starting colour.
                BackgroundColorSpan[] bgColors = spn.getSpans(start, end, BackgroundColorSpan.class);
                if (bgColors != null && bgColors.length > 0) {
                    for (BackgroundColorSpan bgColor : bgColors) {
                        if (spn.getSpanStart(bgColor) == spn.getSpanEnd(bgColor)) {
                            continue;
                        }
                        backgroundColor = bgColor.getBackgroundColor();
                        break;
                    }
                } else {
                    backgroundColor = Color.parseColor("#00000000");
                }

                // 创建颜色选择器
                mBackgroundColorPickerDialog = new ColorPickerDialog(mContext,
                        backgroundColor, mColorLevel, mGrayLevel);
                mBackgroundColorPickerDialog.setDialogTitle(mContext.getResources().getString(R.string.font_bg_color));
                mBackgroundColorPickerDialog.setShowColorLess(true);
                // 设置监听器
                mBackgroundColorPickerDialog.setOnColorChangedListener(new OnBackgroundColorChangedListener(mEditText, start, end, backgroundColor));
            }
        });
        mContentView.findViewById(R.id.action_txt_size).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts from the last size set. It is replaced by a span's size, or by 24 when no
                // size span touches the range.
                int fontSize = mFontSize;
                // 获取全部文本信息
                Spannable spn = mEditText.getText();
                // 获取选择文本起始位置
                int start = mEditText.getSelectionStart();
                // 获取选择文本结束位置
                int end = mEditText.getSelectionEnd();
                // 获取原字号
                AbsoluteSizeSpan[] fontSizeSpans = spn.getSpans(start, end, AbsoluteSizeSpan.class);
                // A non-empty span wins and stops the loop. A zero-length span's size is kept only
                // as a fallback: with only empty spans, the last one's size is used.
                if (fontSizeSpans != null && fontSizeSpans.length > 0) {
                    for (AbsoluteSizeSpan fontSizeSpan : fontSizeSpans) {
                        if (spn.getSpanStart(fontSizeSpan) == spn.getSpanEnd(fontSizeSpan)) {
                            fontSize = fontSizeSpan.getSize();
                            continue;
                        }
                        fontSize = fontSizeSpan.getSize();
                        break;
                    }
                } else {
                    fontSize = 24;
                }
                // 创建字号选择器
                mFontSizePickerDialog = new FontSizePickerDialog(mContext, fontSize);
                // 设置监听器
                mFontSizePickerDialog.setOnFontSizeChanged(new OnFontSizeChangedListener(mEditText, start, end, fontSize));

                // The keyboard is hidden while the size dialog is in use.
                hiddenSoftInput();
            }
        });

        mContentView.findViewById(R.id.action_txt_family).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens with the current family name, and its callback sets the chosen
                // typeface on the whole view and stores its name.
                TypefacePickerDialog typefacePickerDialog = new TypefacePickerDialog(mContext, mFaceName);
                typefacePickerDialog.setOnFacetypeChanged(new TypefacePickerDialog.OnFacetypeChanged() {

                    @Override
                    public void changed(String familyName, Typeface typeface) {
                        mFaceName = familyName;
                        mEditText.setTypeface(typeface);
                    }
                });
                typefacePickerDialog.show();
            }
        });

        mContentView.findViewById(R.id.sltContent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click steps through a cycle. With only a caret, the caret's layout line is
                // selected. With a partial selection, all text is selected. With a full selection,
                // the selection collapses to a caret at the end.
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                if (start != end) {
                    // Selection length equal to the text length means everything is already
                    // selected. For example, 0..20 in a 20-character text leaves the caret at 20.
                    if (end - start == mEditText.getText().length()) {
                        mEditText.setSelection(end);
                    } else {
                        mEditText.selectAll();
                    }
                } else {
                    // The caret offset maps to a layout line, and that line's start and end
                    // offsets become the new selection.
                    int line = mEditText.getLayout().getLineForOffset(start);
                    int lineStart = mEditText.getLayout().getLineStart(line);
                    int lineEnd = mEditText.getLayout().getLineEnd(line);
                    mEditText.setSelection(lineStart, lineEnd);
                }
            }
        });

        mContentView.findViewById(R.id.copyContent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();

                // With no selected range there is nothing to copy, and a toast asks the user to
                // select text instead.
                if (start == end) {
                    Toast.makeText(mContext, "请选择需要复制的文本", Toast.LENGTH_LONG).show();
                } else {
                    // Only the selected range goes to the clipboard.
                    CharSequence content = mEditText.getText().subSequence(start, end);
                    copy(mContext, content);
                }
            }
        });

        mContentView.findViewById(R.id.pasteContent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                // Paste replaces the current selection. With a caret, start equals end and the
                // clipboard text is simply inserted at the caret.
                CharSequence charSequence = paste(mContext);

                // A null or empty clipboard produces a toast, and the text is left unchanged.
                if (charSequence == null || "".equals(charSequence.toString())) {
                    Toast.makeText(mContext, "没有可以粘贴的文本", Toast.LENGTH_LONG).show();
                } else {
                    // The text before and after the selection is taken out first, because
                    // setText("") on the next lines clears the buffer these pieces come from.
                    CharSequence startContent = mEditText.getText().subSequence(0, start);
                    CharSequence endContent = mEditText.getText().subSequence(end, mEditText.getText().length());
                    // The text is rebuilt as before-part, then clipboard text, then after-part.
                    // For "abcdef" with 2..4 selected and clipboard "XY", the result is "abXYef".
                    mEditText.setText("");
                    mEditText.append(startContent);
                    mEditText.append(charSequence);
                    mEditText.append(endContent);
                }
            }
        });
    }

    private void boldStatusSet(boolean isBold) {
        // Recording the highlight state matters because OnBoldClickListener reads it on the next
        // click to decide whether bold is being turned on or off.
        mIsBoldBtnBgChanged = isBold;
        if (isBold) {
            mContentView.findViewById(R.id.action_bold).setBackgroundColor(mContext.getResources().getColor(R.color.sltitem_bg_color));
        } else {
            mContentView.findViewById(R.id.action_bold).setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private void italicStatusSet(boolean isItalic) {
        // The mirror field is what OnItalicClickListener reads back on its next click.
        mIsItalicBtnBgChanged = isItalic;
        if (isItalic) {
            mContentView.findViewById(R.id.action_italic).setBackgroundColor(mContext.getResources().getColor(R.color.sltitem_bg_color));
        } else {
            mContentView.findViewById(R.id.action_italic).setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private void underLineStatusSet(boolean isUnderline) {
        // The mirror field is what OnUnderlineClickListener reads back on its next click.
        mIsUnderlineBtnBgChanged = isUnderline;
        if (isUnderline) {
            mContentView.findViewById(R.id.action_underline).setBackgroundColor(mContext.getResources().getColor(R.color.sltitem_bg_color));
        } else {
            mContentView
                    .findViewById(R.id.action_underline)
                    .setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    public static void copy(Context context, CharSequence content) {
        // Uses the text-only clipboard API, so only the characters of the copied range are placed
        // on the clipboard.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    /**
     * 获取剪贴板中的文本
     */
    @SuppressWarnings("deprecation")
    public static CharSequence paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // May return null when the clipboard holds no text; the paste button checks for null and
        // for empty text.
        return cmb.getText();
    }

    // 显示软键盘
    private void showSoftInput() {
        // A daemon timer does not keep the process alive. The task runs once after 50 ms and then
        // cancels its own timer so the thread ends.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The call toggles the soft keyboard with SHOW_FORCED as the show flag.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 50);
    }

    // 隐藏软键盘
    private void hiddenSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to this view's window.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void setLongClick() {
        // The timer is stored in mTimer so that touch moves or an early lift can cancel it before
        // the 500 ms pass.
        final Timer timer = new Timer(true);
        mTimer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                // Switching into selection mode happens on the timer thread, which is the reason
                // mIsSelect is volatile.
                mIsSelect = true;
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern means no delay followed by 50 ms of vibration, and -1 means it does
                // not repeat.
                vibrator.vibrate(new long[]{0, 50}, -1);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Position of the press in view coordinates, used for the 5-pixel movement tests in
     * ACTION_MOVE and ACTION_UP.
     */
    private int mPosX, mPosY;

    /**
     * Millisecond clocks cut down to int. A difference of two cut-down values is still correct
     * under int wraparound while the real gap is below 2^31 ms, which easily covers the 500 ms
     * test.
     */
    private int mFirstLongClickTime, mSecondLongClickTime;

    // 长按后拖动选择文本，否则拖动滚动文本
    private class OnEditTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener casts, so it must only be attached to a RichEditText, as init does.
            RichEditText edittext = (RichEditText) v;
            int action = event.getAction();
            Layout layout = edittext.getLayout();
            int line;
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Adding the scroll offset turns a view Y into a layout Y. A touch at y 50
                    // with scrollY 300 is looked up at layout height 350.
                    y = y + edittext.getScrollY();
                    line = layout.getLineForVertical(y);
                    mOffset = layout.getOffsetForHorizontal(line, x);
                    // Every press first moves the caret to the touched offset, which also becomes
                    // the anchor for a later drag selection.
                    Selection.setSelection(edittext.getEditableText(), mOffset);
                    rawY = (int) event.getRawY();

                    mPosX = (int) event.getX();
                    mPosY = (int) event.getY();
                    mFirstLongClickTime = (int) System.currentTimeMillis();
                    // While selection mode is still on, a new press does not start a second timer.
                    if (!mIsSelect) {
                        setLongClick();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getX() - mPosX;
                    int dy = (int) event.getY() - mPosY;
                    // The timer is cancelled only when the finger has moved more than 5 px on both
                    // axes. Movement along one axis alone, such as 40 px down and 2 px sideways,
                    // leaves the timer running.
                    if (Math.abs(dx) > 5 && Math.abs(dy) > 5) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }

                    // In selection mode the range runs from the anchor to the offset now under the
                    // finger, and min and max put it in order whichever way the drag goes.
                    if (mIsSelect) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        y = y + edittext.getScrollY();
                        line = layout.getLineForVertical(y);
                        int curOff = layout.getOffsetForHorizontal(line, x);
                        int start = Math.min(mOffset, curOff);
                        // Negative offsets are raised to 0 before the selection is set.
                        if (start < 0) {
                            start = 0;
                        }
                        int end = Math.max(mOffset, curOff);
                        if (end < 0) {
                            end = 0;
                        }
                        Selection.setSelection(edittext.getEditableText(), start, end);
                    } else {
                        // A positive drawy means the finger moved down since the last event, which
                        // scrolls the text toward its top.
                        int drawy = (int) event.getRawY() - rawY;
                        rawY = (int) event.getRawY();

                        // At the top, further downward drags are ignored.
                        if (drawy > 0 && edittext.getScrollY() == 0) {
                            break;
                        }

                        // The largest scroll is the layout height minus the height available for
                        // text. With a 1000 px layout, a 400 px view and 20 px padding top and
                        // bottom, the largest scroll is 640.
                        int maxScrollY = layout.getHeight() - (edittext.getHeight()
                                - edittext.getCompoundPaddingTop() - edittext.getCompoundPaddingBottom());
                        // At or past the bottom limit, further upward drags are ignored.
                        if (drawy < 0 && edittext.getScrollY() >= maxScrollY) {
                            break;
                        }

                        int scrolly = edittext.getScrollY();
                        // The finger's movement is subtracted. With scrollY at 100 and the finger
                        // moving up 30 px, drawy is -30 and the new scroll is 130.
                        scrolly = scrolly - drawy;

                        // The scroll is clamped to [0, layout height minus the visible text height].
                        if (scrolly < 0) {
                            scrolly = 0;
                        }

                        if (scrolly > maxScrollY) {
                            scrolly = maxScrollY;
                        }

                        // Text shorter than the view never scrolls, even after clamping.
                        if (edittext.getHeight() < layout.getHeight()) {
                            edittext.scrollTo(0, scrolly);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    mSecondLongClickTime = (int) System.currentTimeMillis();
                    // A lift within 500 ms of the press cancels the long-press timer so a short
                    // tap does not enter selection mode.
                    if ((mSecondLongClickTime - mFirstLongClickTime) < 500 && mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // Selection mode always ends when the finger lifts, so the next drag scrolls
                    // unless it is held again.
                    mIsSelect = false;

                    dx = (int) event.getX() - mPosX;
                    dy = (int) event.getY() - mPosY;
                    // A tap means moving less than 5 px on both axes. A tap, or a drag that leaves
                    // a non-empty selection, schedules the keyboard toggle.
                    if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                        showSoftInput();
                    } else {
                        int start = edittext.getSelectionStart();
                        int end = edittext.getSelectionEnd();
                        if (start != end) {
                            showSoftInput();
                        }
                    }

                    break;
                default:
                    break;
            }

            // Returning true for every action keeps the event away from the EditText's default
            // touch handling.
            return true;
        }
    }

    /**
     * Turns the pending style state set by caret clicks, colour choices, size choices and
     * reSelected into spans over the text that was just inserted, the range from start to start +
     * count. Each pending flag is cleared after use, so it affects only one text change. The
     * EXCLUSIVE_INCLUSIVE spans it creates then grow as typing continues at their end.
     */
    private class TextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher detaches itself while it edits spans and re-attaches at the end, so its
            // own edits never re-enter it.
            mEditText.removeTextChangedListener(this);
            Spannable spannable = mEditText.getText();
            if (mIsBoldChanged) {
                // Bold was on, so the pending action removes bold from the inserted text.
                if (mIsBold) {
                    StyleSpan[] styleSpans = spannable.getSpans(start, start + count, StyleSpan.class);
                    for (StyleSpan styleSpan : styleSpans) {
                        // Only spans carrying bold count here, which means BOLD or BOLD_ITALIC.
                        if (styleSpan.getStyle() != Typeface.BOLD && styleSpan.getStyle() != Typeface.BOLD_ITALIC) {
                            continue;
                        }
                        // A bold span that started before the insertion has grown over it. It is
                        // cut back to end at start, and any part past the inserted text is
                        // restored as a copy with the same style. For example, with "hello" bold
                        // over 0..5, typing "x" at 5 grows the span to 0..6, and it is cut back to
                        // 0..5, leaving "x" plain.
                        if (spannable.getSpanStart(styleSpan) < start) {
                            int startIndex = spannable.getSpanStart(styleSpan);
                            int endIndex = spannable.getSpanEnd(styleSpan);
                            spannable.setSpan(styleSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                StyleSpan styleSpanCopy = new StyleSpan(styleSpan.getStyle());
                                spannable.setSpan(styleSpanCopy, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }

                    }
                } else {
                    // Bold was off, so bold is added over the inserted characters only.
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsBoldChanged = false;
            }
            if (mIsItalicChanged) {
                // Same removal as bold, for spans carrying italic, which means ITALIC or
                // BOLD_ITALIC.
                if (mIsItalic) {
                    StyleSpan[] styleSpans = spannable.getSpans(start, start + count, StyleSpan.class);
                    for (StyleSpan styleSpan : styleSpans) {
                        if (styleSpan.getStyle() != Typeface.ITALIC && styleSpan.getStyle() != Typeface.BOLD_ITALIC) {
                            continue;
                        }
                        if (spannable.getSpanStart(styleSpan) < start) {
                            int startIndex = spannable.getSpanStart(styleSpan);
                            int endIndex = spannable.getSpanEnd(styleSpan);
                            spannable.setSpan(styleSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                StyleSpan styleSpanCopy = new StyleSpan(styleSpan.getStyle());
                                spannable.setSpan(styleSpanCopy, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }

                    }
                } else {
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsItalicChanged = false;
            }
            if (mIsUnderlineChanged) {
                // Same removal as bold, for every underline span that overlaps the inserted text.
                if (mIsUnderline) {
                    UnderlineSpan[] underlineSpans = spannable.getSpans(start, start + count, UnderlineSpan.class);
                    for (UnderlineSpan underlineSpan : underlineSpans) {
                        if (spannable.getSpanStart(underlineSpan) < start) {
                            int startIndex = spannable.getSpanStart(underlineSpan);
                            int endIndex = spannable.getSpanEnd(underlineSpan);
                            spannable.setSpan(underlineSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                UnderlineSpan underlineSpanCopy = new UnderlineSpan();
                                spannable.setSpan(underlineSpanCopy, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }

                    }
                } else {
                    spannable.setSpan(new UnderlineSpan(), start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsUnderlineChanged = false;
            }
            // The inserted text gets mForegroundColor while the colours around it are kept. With
            // "abcdef" red over 0..6 and blue pending, typing "X" at 3 grows red to 0..7; red is
            // then cut to 0..3, blue covers 3..4, and a red copy covers 4..7.
            if (mIsForegroundColorChanged) {
                ForegroundColorSpan[] foregroundColorSpans = spannable.getSpans(start, start + count, ForegroundColorSpan.class);
                if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpans) {
                        if (spannable.getSpanStart(foregroundColorSpan) < start) {
                            int startIndex = spannable.getSpanStart(foregroundColorSpan);
                            int endIndex = spannable.getSpanEnd(foregroundColorSpan);
                            spannable.setSpan(foregroundColorSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(mForegroundColor);
                            spannable.setSpan(foregroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(foregroundColorSpan.getForegroundColor());
                                spannable.setSpan(foregroundColorSpan1, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            // A span starting at or after the insertion is moved to begin right
                            // after the inserted text, or removed when nothing of it remains past
                            // that point.
                            int startIndex = start + count;
                            int endIndex = spannable.getSpanEnd(foregroundColorSpan);
                            if (endIndex > startIndex) {
                                spannable.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.removeSpan(foregroundColorSpan);
                            }
                            ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(mForegroundColor);
                            spannable.setSpan(foregroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // When no colour span overlaps the inserted text, the pending colour is simply
                    // added over it.
                    ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(mForegroundColor);
                    spannable.setSpan(foregroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsForegroundColorChanged = false;
            }
            // Same split as the foreground colour, using mBackgroundColor.
            if (mIsBackgroundColorChanged) {
                BackgroundColorSpan[] backgroundColorSpans = spannable.getSpans(start, start + count, BackgroundColorSpan.class);
                if (backgroundColorSpans != null && backgroundColorSpans.length > 0) {
                    for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans) {
                        if (spannable.getSpanStart(backgroundColorSpan) < start) {
                            int startIndex = spannable.getSpanStart(backgroundColorSpan);
                            int endIndex = spannable.getSpanEnd(backgroundColorSpan);
                            spannable.setSpan(backgroundColorSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(mBackgroundColor);
                            spannable.setSpan(backgroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                BackgroundColorSpan backgroundColorSpan1 = new BackgroundColorSpan(backgroundColorSpan.getBackgroundColor());
                                spannable.setSpan(backgroundColorSpan1, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            int startIndex = start + count;
                            int endIndex = spannable.getSpanEnd(backgroundColorSpan);
                            if (endIndex > startIndex) {
                                spannable.setSpan(backgroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.removeSpan(backgroundColorSpan);
                            }
                            BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(mBackgroundColor);
                            spannable.setSpan(backgroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(mBackgroundColor);
                    spannable.setSpan(backgroundColorSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsBackgroundColorChanged = false;
            }
            // Same split as the colours, with the new span sized mFontSize in dip and split-off
            // copies keeping the old span's size.
            if (mIsFontSizeChanged) {
                AbsoluteSizeSpan[] fontSizeSpans = spannable.getSpans(start, start + count, AbsoluteSizeSpan.class);
                if (fontSizeSpans != null && fontSizeSpans.length > 0) {
                    for (AbsoluteSizeSpan fontSizeSpan : fontSizeSpans) {
                        if (spannable.getSpanStart(fontSizeSpan) < start) {
                            int startIndex = spannable.getSpanStart(fontSizeSpan);
                            int endIndex = spannable.getSpanEnd(fontSizeSpan);
                            spannable.setSpan(fontSizeSpan, startIndex, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                            spannable.setSpan(fontSizeSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (endIndex > start + count) {
                                AbsoluteSizeSpan fontSizeSpan1 = new AbsoluteSizeSpan(fontSizeSpan.getSize(), true);
                                spannable.setSpan(fontSizeSpan1, start + count, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            int startIndex = start + count;
                            int endIndex = spannable.getSpanEnd(fontSizeSpan);
                            if (endIndex > startIndex) {
                                spannable.setSpan(fontSizeSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.removeSpan(fontSizeSpan);
                            }
                            AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                            spannable.setSpan(fontSizeSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                    spannable.setSpan(fontSizeSpanCopy, start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                mIsFontSizeChanged = false;
            }
            // Re-attaching here is what makes the next keystroke reach the watcher again.
            mEditText.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * Toggles underline. With a caret, it sets a pending underline change for the next typed text.
     * With a selection, it adds or removes underline over that range at once.
     */
    private class OnUnderlineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 获取全部文本信息
            Spannable spn = mEditText.getText();
            // 获取选择文本起始位置
            int start = mEditText.getSelectionStart();
            // 获取选择文本结束位置
            int end = mEditText.getSelectionEnd();

            // If any underline touches the range, the button highlight decides whether underline
            // is treated as on. With no underline span at all, it counts as off, so a click adds
            // it.
            UnderlineSpan[] underlineSpans = spn.getSpans(start, end, UnderlineSpan.class);
            if (underlineSpans != null && underlineSpans.length > 0) {
                mIsUnderline = mIsUnderlineBtnBgChanged;
            } else {
                mIsUnderline = false;
            }

            // With only a caret, the highlight state becomes the pending action, and
            // TextChangedListener applies it to the next inserted text.
            if (start == end) {
                mIsUnderlineChanged = true;
                mIsUnderline = mIsUnderlineBtnBgChanged;
            } else {
                // Clearing the pending flag means a selection edit cancels any pending caret
                // change.
                mIsUnderlineChanged = false;

                if (underlineSpans != null && underlineSpans.length > 0 && mIsUnderline) {
                    for (UnderlineSpan underlineSpan : underlineSpans) {
                        // Spans whose span type id is not positive are skipped.
                        if (underlineSpan.getSpanTypeId() <= 0) {
                            continue;
                        }

                        // Empty spans are dropped outright.
                        if (spn.getSpanStart(underlineSpan) == spn.getSpanEnd(underlineSpan)) {
                            spn.removeSpan(underlineSpan);
                            continue;
                        }

                        // A span inside the selection is removed, and one that runs past the
                        // selection's end is cut to start at end. For underline over 2..10 with
                        // 4..6 selected, the span becomes 2..4 and a copy covers 6..10.
                        if (spn.getSpanStart(underlineSpan) >= start) {
                            if (spn.getSpanEnd(underlineSpan) <= end) {
                                spn.removeSpan(underlineSpan);
                            } else {
                                spn.setSpan(underlineSpan, end, spn.getSpanEnd(underlineSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            if (spn.getSpanEnd(underlineSpan) > end) {
                                UnderlineSpan underlineSpanCopy = new UnderlineSpan();
                                spn.setSpan(underlineSpanCopy, end, spn.getSpanEnd(underlineSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            spn.setSpan(underlineSpan, spn.getSpanStart(underlineSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // Adds underline over exactly the selected range.
                    spn.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The highlight flips: if underline was treated as on it goes off, and the other way
            // round.
            underLineStatusSet(mIsUnderline ? false : true);
        }

    }

    /**
     * Toggles italic in the same way as underline. Any StyleSpan, including bold, counts as
     * existing for the on/off test, but only spans that are exactly ITALIC are split or removed.
     */
    private class OnItalicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 获取全部文本信息
            Spannable spn = mEditText.getText();
            // 获取选择文本起始位置
            int start = mEditText.getSelectionStart();
            // 获取选择文本结束位置
            int end = mEditText.getSelectionEnd();

            StyleSpan[] styleSpans = spn.getSpans(start, end, StyleSpan.class);
            if (styleSpans != null && styleSpans.length > 0) {
                mIsItalic = mIsItalicBtnBgChanged;
            } else {
                mIsItalic = false;
            }

            if (start == end) {
                mIsItalicChanged = true;
                mIsItalic = mIsItalicBtnBgChanged;
            } else {
                mIsItalicChanged = false;

                if (styleSpans != null && styleSpans.length > 0 && mIsItalic) {
                    for (StyleSpan styleSpan : styleSpans) {
                        // BOLD_ITALIC spans are skipped here, so removing italic over a selection
                        // leaves them as they are.
                        if (styleSpan.getStyle() != Typeface.ITALIC) {
                            continue;
                        }
                        if (spn.getSpanStart(styleSpan) == spn.getSpanEnd(styleSpan)) {
                            spn.removeSpan(styleSpan);
                            continue;
                        }

                        if (spn.getSpanStart(styleSpan) >= start) {
                            if (spn.getSpanEnd(styleSpan) <= end) {
                                spn.removeSpan(styleSpan);
                            } else {
                                spn.setSpan(styleSpan, end, spn.getSpanEnd(styleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            if (spn.getSpanEnd(styleSpan) > end) {
                                StyleSpan styleSpanCopy = new StyleSpan(styleSpan.getStyle());
                                spn.setSpan(styleSpanCopy, end, spn.getSpanEnd(styleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            // The original span keeps the part before the selection; any part
                            // after it was copied just above.
                            spn.setSpan(styleSpan, spn.getSpanStart(styleSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    spn.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The highlight flips to the opposite of the state treated as current.
            italicStatusSet(mIsItalic ? false : true);
        }

    }

    /**
     * Toggles bold in the same way as italic. Only spans that are exactly BOLD are split or
     * removed, while any StyleSpan counts for the on/off test.
     */
    private class OnBoldClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 获取全部文本信息
            Spannable spn = mEditText.getText();
            // 获取选择文本起始位置
            int start = mEditText.getSelectionStart();
            // 获取选择文本结束位置
            int end = mEditText.getSelectionEnd();

            StyleSpan[] styleSpans = spn.getSpans(start, end, StyleSpan.class);
            if (styleSpans != null && styleSpans.length > 0) {
                mIsBold = mIsBoldBtnBgChanged;
            } else {
                mIsBold = false;
            }

            if (start == end) {
                mIsBoldChanged = true;
                mIsBold = mIsBoldBtnBgChanged;
            } else {
                mIsBoldChanged = false;

                if (styleSpans != null && styleSpans.length > 0 && mIsBold) {
                    for (StyleSpan styleSpan : styleSpans) {
                        if (styleSpan.getStyle() != Typeface.BOLD) {
                            continue;
                        }
                        if (spn.getSpanStart(styleSpan) == spn.getSpanEnd(styleSpan)) {
                            spn.removeSpan(styleSpan);
                            continue;
                        }

                        if (spn.getSpanStart(styleSpan) >= start) {
                            if (spn.getSpanEnd(styleSpan) <= end) {
                                spn.removeSpan(styleSpan);
                            } else {
                                spn.setSpan(styleSpan, end, spn.getSpanEnd(styleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            if (spn.getSpanEnd(styleSpan) > end) {
                                StyleSpan styleSpanCopy = new StyleSpan(styleSpan.getStyle());
                                spn.setSpan(styleSpanCopy, end, spn.getSpanEnd(styleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            // The original span keeps the part before the selection; the part
                            // after the selection lives on in the copy.
                            spn.setSpan(styleSpan, spn.getSpanStart(styleSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    spn.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The highlight flips, and OnBoldClickListener reads it back on the next click.
            boldStatusSet(mIsBold ? false : true);
        }

    }

    /**
     * Applies a colour chosen in the dialog to the range captured when the colour button was
     * clicked, or makes it pending for the next typed text when that range was only a caret.
     */
    private class OnForegroundColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
        private EditText editText;
        private int start, end, oldColor;

        public OnForegroundColorChangedListener(EditText editText, int start, int end, int oldColor) {
            this.editText = editText;
            this.start = start;
            this.end = end;
            this.oldColor = oldColor;
        }

        @Override
        public void onColorChanged(int color) {
            Spannable spn = editText.getText();
            ForegroundColorSpan[] foregroundColorSpans = spn.getSpans(start, end, ForegroundColorSpan.class);

            // Stored even when the colour is applied at once, so it becomes the colour used by any
            // later pending change.
            mForegroundColor = color;

            if (start == end) {
                // Choosing the colour the dialog opened with, where a colour span already touches
                // the caret, leaves nothing pending.
                if (color == oldColor && foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    mIsForegroundColorChanged = false;
                } else {
                    mIsForegroundColorChanged = true;
                    // Otherwise the colour becomes pending, and zero-length colour spans at the
                    // caret are dropped.
                    for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpans) {
                        if (spn.getSpanStart(foregroundColorSpan) == spn.getSpanEnd(foregroundColorSpan)) {
                            spn.removeSpan(foregroundColorSpan);
                        }
                    }
                }
            } else {
                // A range edit also cancels any pending caret colour.
                mIsForegroundColorChanged = false;
                if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpans) {
                        if (foregroundColorSpan.getSpanTypeId() <= 0) {
                            continue;
                        }

                        if (spn.getSpanStart(foregroundColorSpan) == spn.getSpanEnd(foregroundColorSpan)) {
                            spn.removeSpan(foregroundColorSpan);
                            continue;
                        }

                        // Each overlapping span gets a new span over start..end in the chosen
                        // colour. With red over 0..10 and blue chosen for 3..5, blue covers 3..5,
                        // a red copy covers 5..10, and the original red is cut to 0..3.
                        if (spn.getSpanStart(foregroundColorSpan) >= start) {
                            if (spn.getSpanEnd(foregroundColorSpan) <= end) {
                                spn.removeSpan(foregroundColorSpan);
                                ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(color);
                                spn.setSpan(foregroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spn.setSpan(foregroundColorSpan, end, spn.getSpanEnd(foregroundColorSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(color);
                                spn.setSpan(foregroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(color);
                            spn.setSpan(foregroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spn.getSpanEnd(foregroundColorSpan) > end) {
                                ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(foregroundColorSpan.getForegroundColor());
                                spn.setSpan(foregroundColorSpan1, end, spn.getSpanEnd(foregroundColorSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            spn.setSpan(foregroundColorSpan, spn.getSpanStart(foregroundColorSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // With no colour span in the range, the chosen colour is simply added over it.
                    ForegroundColorSpan foregroundColorSpanCopy = new ForegroundColorSpan(color);
                    spn.setSpan(foregroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Same flow as the foreground listener, acting on background colour spans and
     * mBackgroundColor.
     */
    private class OnBackgroundColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
        private EditText editText;
        private int start, end, oldColor;

        public OnBackgroundColorChangedListener(EditText editText, int start, int end, int oldColor) {
            this.editText = editText;
            this.start = start;
            this.end = end;
            this.oldColor = oldColor;
        }

        @Override
        public void onColorChanged(int color) {
            Spannable spn = editText.getText();
            BackgroundColorSpan[] backgroundColorSpans = spn.getSpans(start, end, BackgroundColorSpan.class);

            mBackgroundColor = color;

            if (start == end) {
                // Choosing the starting colour, where a background span touches the caret, leaves
                // nothing pending.
                if (color == oldColor && backgroundColorSpans != null && backgroundColorSpans.length > 0) {
                    mIsBackgroundColorChanged = false;
                } else {
                    mIsBackgroundColorChanged = true;
                    for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans) {
                        if (spn.getSpanStart(backgroundColorSpan) == spn.getSpanEnd(backgroundColorSpan)) {
                            spn.removeSpan(backgroundColorSpan);
                        }
                    }
                }
            } else {
                // A range edit cancels any pending caret background colour.
                mIsBackgroundColorChanged = false;
                if (backgroundColorSpans != null && backgroundColorSpans.length > 0) {
                    for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans) {
                        if (backgroundColorSpan.getSpanTypeId() <= 0) {
                            continue;
                        }

                        if (spn.getSpanStart(backgroundColorSpan) == spn.getSpanEnd(backgroundColorSpan)) {
                            spn.removeSpan(backgroundColorSpan);
                            continue;
                        }

                        // A span inside the range is replaced by the new colour; one extending
                        // past end is moved to start at end.
                        if (spn.getSpanStart(backgroundColorSpan) >= start) {
                            if (spn.getSpanEnd(backgroundColorSpan) <= end) {
                                spn.removeSpan(backgroundColorSpan);
                                BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(color);
                                spn.setSpan(backgroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spn.setSpan(backgroundColorSpan, end, spn.getSpanEnd(backgroundColorSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(color);
                                spn.setSpan(backgroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            // A span starting before the range keeps its colour up to start, and a
                            // copy restores it after end.
                            BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(color);
                            spn.setSpan(backgroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spn.getSpanEnd(backgroundColorSpan) > end) {
                                BackgroundColorSpan backgroundColorSpan1 = new BackgroundColorSpan(backgroundColorSpan.getBackgroundColor());
                                spn.setSpan(backgroundColorSpan1, end, spn.getSpanEnd(backgroundColorSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            spn.setSpan(backgroundColorSpan, spn.getSpanStart(backgroundColorSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    BackgroundColorSpan backgroundColorSpanCopy = new BackgroundColorSpan(color);
                    spn.setSpan(backgroundColorSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Same flow as the colour listeners for size. The new spans use mFontSize, which holds the
     * chosen size as soon as changed runs.
     */
    private class OnFontSizeChangedListener implements FontSizePickerDialog.OnFontSizeChanged {
        private EditText editText;
        private int start, end, oldFontSize;

        public OnFontSizeChangedListener(EditText editText, int start, int end, int oldFontSize) {
            this.editText = editText;
            this.start = start;
            this.end = end;
            this.oldFontSize = oldFontSize;
        }

        @Override
        public void changed(int fontSize) {
            Spannable spn = editText.getText();
            AbsoluteSizeSpan[] fontSizeStyleSpans = spn.getSpans(start, end, AbsoluteSizeSpan.class);

            mFontSize = fontSize;

            if (start == end) {
                // Choosing the starting size, where a size span touches the caret, leaves nothing
                // pending.
                if (fontSize == oldFontSize && fontSizeStyleSpans != null && fontSizeStyleSpans.length > 0) {
                    mIsFontSizeChanged = false;
                } else {
                    mIsFontSizeChanged = true;
                    for (AbsoluteSizeSpan fontSizeStyleSpan : fontSizeStyleSpans) {
                        if (spn.getSpanStart(fontSizeStyleSpan) == spn.getSpanEnd(fontSizeStyleSpan)) {
                            spn.removeSpan(fontSizeStyleSpan);
                        }
                    }
                }
            } else {
                // A range edit cancels any pending caret size.
                mIsFontSizeChanged = false;
                if (fontSizeStyleSpans != null && fontSizeStyleSpans.length > 0) {
                    for (AbsoluteSizeSpan fontSizeStyleSpan : fontSizeStyleSpans) {
                        if (fontSizeStyleSpan.getSpanTypeId() <= 0) {
                            continue;
                        }

                        if (spn.getSpanStart(fontSizeStyleSpan) == spn.getSpanEnd(fontSizeStyleSpan)) {
                            spn.removeSpan(fontSizeStyleSpan);
                            continue;
                        }

                        // For a 16-dip span over 0..10 with 24 chosen for 3..5, a 24 span covers
                        // 3..5, a 16 copy covers 5..10, and the original is cut to 0..3.
                        if (spn.getSpanStart(fontSizeStyleSpan) >= start) {
                            if (spn.getSpanEnd(fontSizeStyleSpan) <= end) {
                                spn.removeSpan(fontSizeStyleSpan);
                                AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                                spn.setSpan(fontSizeSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spn.setSpan(fontSizeStyleSpan, end, spn.getSpanEnd(fontSizeStyleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                                spn.setSpan(fontSizeSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                            spn.setSpan(fontSizeSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spn.getSpanEnd(fontSizeStyleSpan) > end) {
                                AbsoluteSizeSpan fontSizeSpan1 = new AbsoluteSizeSpan(fontSizeStyleSpan.getSize(), true);
                                spn.setSpan(fontSizeSpan1, end, spn.getSpanEnd(fontSizeStyleSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            spn.setSpan(fontSizeStyleSpan, spn.getSpanStart(fontSizeStyleSpan), start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // With no size span in the range, the new size is simply added over it.
                    AbsoluteSizeSpan fontSizeSpanCopy = new AbsoluteSizeSpan(mFontSize, true);
                    spn.setSpan(fontSizeSpanCopy, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }
}
