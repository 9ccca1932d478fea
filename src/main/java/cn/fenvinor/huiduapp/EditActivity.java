/*
 * Lets the user turn bold on and off in an EditText with two buttons. With a selection, a button
 * applies or strips a bold StyleSpan at once. With only a cursor, it records a pending action in
 * mAction and mActionType; the text watcher applies this action to the next inserted text and then
 * clears it. Spans use SPAN_EXCLUSIVE_INCLUSIVE, so text typed at a span's end joins that span,
 * and bold continues as the user types. The analytics agent is told of resume and pause.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

public class EditActivity extends Activity {

    private EditText mEditText;
    private Button mBlod;

    /**
     * Set by a button tap when nothing is selected and cleared once the next text change applies
     * it; mActionType 0 means bold and 1 means normal.
     */
    private boolean mAction = false;
    private int mActionType = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mBlod = (Button) findViewById(R.id.btn_bold);
        Button btnNormal = (Button) findViewById(R.id.btn_normal);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAction) {
                    // The watcher is detached while spans are changed and reattached afterwards,
                    // after the pending action is cleared.
                    mEditText.removeTextChangedListener(this);
                    Spannable span = mEditText.getText();
                    if (mActionType == 0) {
                        // Bold covers only the inserted range start to start+count; because the
                        // end is inclusive, later typing at its end stays bold.
                        span.setSpan(new StyleSpan(Typeface.BOLD),start, start + count,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        // Any span ending at the cursor has already grown over the typed text
                        // through its inclusive end, so cutting it back to start leaves the new
                        // text plain. Example: bold 0..5, cursor at 5, tap normal, type one
                        // character; the span is now 0..6, getSpans(5, 6) finds it and it is reset
                        // to 0..5.
                        StyleSpan[] spans = span.getSpans(start, start+count, StyleSpan.class);
                        for (StyleSpan ss : spans) {
                            int si = span.getSpanStart(ss);
                            span.setSpan(ss, si, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    mAction = false;
                    mEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBlod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable span = mEditText.getText();
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                // A bare cursor defers the bold to the next typed text through the watcher.
                if (start == end) {
                    mAction = true;
                    mActionType = 0;
                } else {
                    span.setSpan(new StyleSpan(Typeface.BOLD), mEditText.getSelectionStart(), mEditText.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        });

        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable span = mEditText.getText();
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                if (start == end) {
                    mAction = true;
                    mActionType = 1;
                } else {
                    // Example: with bold 2..10 and selection 4..7, a new span covers 7..10 and the
                    // old one is cut to 2..4, so only 4..7 loses the style; a span lying wholly
                    // inside the selection, such as 5..6, is removed.
                    StyleSpan[] ss = span.getSpans(start, end, StyleSpan.class);
                    for (StyleSpan s : ss) {
                        int si = span.getSpanStart(s);
                        int se = span.getSpanEnd(s);
                        // Spans overlapping the selection are cut so the style is removed from
                        // the selection only; text after the selection keeps it.
                        if (se > end) {
                            span.setSpan(new StyleSpan(s.getStyle()), end, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (si < start) {
                            span.setSpan(s, si, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            span.removeSpan(s);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
