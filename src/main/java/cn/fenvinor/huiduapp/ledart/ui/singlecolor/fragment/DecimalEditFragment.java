/*
 * Edits a single text value in one box and sends it to a TextChangeListener, both debounced while
 * typing and at once on confirm. readArguments supplies the starting text and color, and
 * updateContent applies them and focuses the box. The inherited listener is told only that input
 * finished.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import com.fenvinor.applibs.common.file.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * 数字编辑
 */
public class DecimalEditFragment extends BaseKeyboardFragment implements TextWatcher {

    private EditText textEdit;
    /**
     * Defaults used when no arguments are given.
     */
    private CharSequence textContent = "";
    private int fontColor = Color.parseColor("#333333");

    /**
     * Debounce: every edit posts changeCount and removes the previous message. The text reaches
     * textChangeListener only after 500 ms without typing.
     */
    private TextDelayHandler delayHandler;
    private int changeCount = 0;
    /**
     * Kept apart from the inherited listener, which receives only onInputFinished.
     */
    private TextChangeListener textChangeListener;

    @Override
    public void initHandler() {
        delayHandler = new TextDelayHandler(this);
    }

    @Override
    public void readArguments() {
        // 获取参数
        Bundle args = getArguments();
        if (args != null) {
            // 文本内容
            textContent = args.getCharSequence("textContent", "");
            // 字体颜色
            fontColor = args.getInt("fontColor", Color.parseColor("#333333"));
        }
    }

    @Override
    public void inflateContent(LayoutInflater inflater, ViewGroup parent) {
        // 加载布局
        View root = inflater.inflate(R.layout.fragment_decimal_edit, parent, true);

        textEdit = root.findViewById(R.id.edit_control_menu);
        enabled = true;
        root.findViewById(R.id.fl_sure).setOnClickListener(v -> {
            onSureClicked(v);
        });
        textEdit.addTextChangedListener(this);
    }

    private void onSureClicked(View view) {
        confirmInput();
    }

    @Override
    public void updateContent() {
        // The color is set before the text, so the starting text appears in the given color.
        textEdit.setTextColor(fontColor);
        if (textContent != null) {
            textEdit.setText(textContent);
        }
        // The cursor goes to the end of the starting text.
        textEdit.setSelection(textEdit.getText().length());
        textEdit.requestFocus();
    }

    /**
     * The current text is pushed to textChangeListener before the confirm callback. This way a pending
     * debounced edit is not needed to deliver it.
     */
    public void confirmInput() {
        // Pending debounce messages are removed before the immediate push, so the same text is not
        // delivered again later.
        delayHandler.removeCallbacksAndMessages(null);
        initLayoutListener();
        if (listener != null) {
            // Runs after textChangeListener has received the final text.
            listener.onInputFinished();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtils.hideSoftInput(activity, textEdit);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Unlike position input, empty text is forwarded too. Clearing the box reaches textChangeListener after
     * the delay.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (0 != changeCount) {
            delayHandler.removeMessages(changeCount - 1);
        }
        // The message what is the edit count, so the third edit posts message 2 and removes
        // message 1.
        delayHandler.sendEmptyMessageDelayed(changeCount, 500);
        changeCount++;
    }

    public void initLayoutListener() {
        if (textChangeListener == null) {
            return;
        }
        // This passes the box's live Editable; a listener that needs the value later should copy
        // it, since further typing changes it.
        textChangeListener.onTextChanged(textEdit.getText());
    }

    public void setListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public interface TextChangeListener {

        public void onTextChanged(CharSequence s);
    }

    /**
     * Weak reference so queued messages do not keep the fragment alive; msg.what is ignored and
     * the box's current text is sent.
     */
    static class TextDelayHandler extends Handler {
        WeakReference<DecimalEditFragment> owner;

        public TextDelayHandler(DecimalEditFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            DecimalEditFragment fragment = owner.get();
            if (fragment == null) {
                return;
            }
            fragment.initLayoutListener();
        }
    }
}
