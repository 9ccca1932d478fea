/*
 * Plain-text input dialog built on BaseKeyboardFragment. The "textContent" argument is loaded into
 * the edit box when a sticky ProgramHolder triggers updateContent. Each edit posts a delayed
 * handler message, only the newest of which survives, and TextInputHandler turns it into
 * onInputTextChanged. The confirm button runs confirmInput, which reports onInputConfirmed, tells
 * the keyboard listener that input is finished, hides the soft keyboard and dismisses the dialog.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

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
 * Plain-text input dialog. It reports the text through inputListener once typing pauses for 500 ms,
 * and again on confirm.
 */
public class TextInputFragment extends BaseKeyboardFragment implements TextWatcher {

    private EditText inputEdit;
    private String initialText = "";
    private  TextInputListener inputListener;
    private TextInputHandler handler;
    /**
     * The what of the next debounce message; it increases by one on every edit.
     */
    private int messageCount = 0;

    @Override
    public void initHandler() {
        handler = new TextInputHandler(this);
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            initialText = arguments.getString("textContent", "");
        }
    }

    @Override
    public void inflateContent(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_input_edit, container, true);
        inputEdit = (EditText) view.findViewById(R.id.edit_control_menu);
        enabled = true;
        view.findViewById(R.id.fl_sure).setOnClickListener(view1 ->  onSureClick(view1));
        inputEdit.addTextChangedListener(this);
    }
    private void onSureClick(View v) {

        confirmInput();

    }

    @Override
    public void updateContent() {
        // The text is only replaced when non-null; the cursor then goes to the end and the box
        // takes focus.
        if (null != initialText) {
            inputEdit.setText(initialText);
        }
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.requestFocus();
    }

    @Override
    public void confirmInput() {
        // Pending debounce messages are dropped first, so no onInputTextChanged arrives after
        // onInputConfirmed; the confirmed text is read straight from the box.
        handler.removeCallbacksAndMessages(null);
        if (null != inputListener) {
            inputListener.onInputConfirmed(inputEdit.getText().toString());
        }
        if (null != listener) {
            listener.onInputFinished();
        }
        FragmentActivity activity = getActivity();

        if (null != activity) {
            KeyboardUtils.hideSoftInput(activity, inputEdit);
        }

        // dismissAllowingStateLoss does not throw if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For two quick edits, messages 0 and then 1 are posted, and posting 1 removes 0; only 1
        // runs, 500 ms after the second edit.
        if (messageCount != 0) {
            handler.removeMessages(messageCount - 1);
        }
        handler.sendEmptyMessageDelayed(messageCount, 500);
        messageCount++;
    }


    public  void notifyInputChanged() {
        if (null != inputListener) {
            // Sends a String snapshot of the text rather than the Editable itself.
            inputListener.onInputTextChanged(inputEdit.getText().toString());
        }
    }


    public void setInputListener(TextInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface TextInputListener {
        void onInputTextChanged(String content);

        void onInputConfirmed(String content);
    }

    /**
     * The weak reference keeps queued messages from holding a closed fragment alive, and a
     * collected fragment turns a message into a no-op; every message, whatever its what, calls
     * notifyInputChanged.
     */
    static class TextInputHandler extends Handler {
        WeakReference<TextInputFragment> outerRef;

        public TextInputHandler(TextInputFragment outer) {
            outerRef = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {

            TextInputFragment fragment = outerRef.get();
            if (fragment == null) {
                return;
            }

            fragment.notifyInputChanged();
        }

    }
}
