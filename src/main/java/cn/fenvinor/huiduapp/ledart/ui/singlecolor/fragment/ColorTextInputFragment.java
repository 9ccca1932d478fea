/*
 * Colour-aware text input dialog built on BaseKeyboardFragment. Arguments supply the starting text
 * and font colour, and a sticky ProgramHolder triggers updateContent, which loads them into the
 * edit box. Each edit schedules a 500 ms delayed handler message, and only the newest one
 * survives, so textChangeListener receives the live Editable once typing pauses. It receives the
 * text once more when the confirm button runs confirmInput, which also hides the keyboard and
 * dismisses the dialog.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.file.KeyboardUtils;

import java.lang.ref.WeakReference;

public class ColorTextInputFragment extends BaseKeyboardFragment implements TextWatcher {
    private EditText inputEdit;
    private CharSequence initialText = "";
    private int fontColor = Color.RED;
    private ColorTextChangeListener textChangeListener;

    private ColorTextInputHandler handler;
    /**
     * The what of the next debounce message; it increases by one on every edit.
     */
    private int messageCount = 0;

    @Override
    public void initHandler() {
        handler = new ColorTextInputHandler(this);
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Read as a CharSequence, so styled text with colour spans can be passed in; missing
            // keys keep "" and red.
            initialText = arguments.getCharSequence("textContent", "");
            fontColor = arguments.getInt("fontColor", Color.RED);
        }
    }

    @Override
    public void inflateContent(LayoutInflater inflater, ViewGroup container) {
      View view = inflater.inflate(R.layout.fragment_input_edit, container, true);
      inputEdit = (EditText) view.findViewById(R.id.edit_control_menu);
        enabled = true;
        view.findViewById(R.id.fl_sure).setOnClickListener(view1 -> { onSureClick(view1); });
        inputEdit.addTextChangedListener(this);
    }
    private void onSureClick(View v) {
        confirmInput();
    }

    @Override
    public void updateContent() {
        inputEdit.setTextColor(fontColor);

        if (null != initialText && initialText.length() > 0) {
            inputEdit.setText(initialText);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            // A zero-length INCLUSIVE_INCLUSIVE span grows over text inserted at its position, so
            // characters typed into the empty box fall inside a span of fontColor.
            builder.setSpan(new ForegroundColorSpan(fontColor), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            inputEdit.setText(builder);
        }
        // The cursor goes to the end of the loaded text before the box takes focus.
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.requestFocus();
    }

    @Override
    public void confirmInput() {
        // Any pending delayed notification is dropped so it cannot fire after the dialog is gone;
        // the text is then reported directly.
        handler.removeCallbacksAndMessages(null);
        notifyTextChanged();

        if (null != listener) {
            listener.onInputFinished();
        }
        FragmentActivity activity = getActivity();
        if (null != activity) {
            KeyboardUtils.hideSoftInput(activity, inputEdit);
        }

        // Allowing state loss keeps the dismissal from throwing if it happens after the activity
        // has saved its state.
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
        // Each edit removes the previous message and posts a new one. For three quick keystrokes,
        // messages 0, 1 and 2 are posted; 0 is removed when 1 is posted and 1 when 2 is posted, so
        // only message 2 runs, 500 ms after the last keystroke.
        if (messageCount != 0) {
            handler.removeMessages(messageCount - 1);
        }
        handler.sendEmptyMessageDelayed(messageCount, 500);
        messageCount++;
    }

    public  void notifyTextChanged() {
        if (null!=textChangeListener) {
            // Passes the EditText's own Editable, spans included, rather than a String, so the
            // receiver holds an object that keeps changing as the user types.
            Editable editable = inputEdit.getText();
            textChangeListener.onTextChanged(editable);
        }
    }

    public void setTextChangeListener(ColorTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }


    public interface ColorTextChangeListener {
        void onTextChanged(CharSequence text);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. It is created in onCreate
     * on the main thread, so messages run there, and every message, whatever its what, just calls
     * notifyTextChanged.
     */
    static class ColorTextInputHandler extends Handler {
        WeakReference<ColorTextInputFragment> outerRef;

        public ColorTextInputHandler(ColorTextInputFragment outer) {
            outerRef = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {

            ColorTextInputFragment fragment = outerRef.get();
            if (fragment == null) {
                return;
            }

            fragment.notifyTextChanged();
        }

    }
}
