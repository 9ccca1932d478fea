/*
 * A dialog with a single text field that shows the argument "textContent" once the program event
 * arrives. It reports edits through IInputEditDialogCallback at most once per 500 ms pause. On
 * confirm it sends the final text to both callbacks, hides the keyboard and dismisses.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 文字输入框方形弹框
 */
public class InputEditDialogFragment extends HandleKeyboardDialogFragment implements TextWatcher {

    private EditText mEditText;
    /**
     * Starts empty; it stays empty when the arguments lack the key.
     */
    private String mTxtTextContent = "";

    // 编辑框内容监听
    private IInputEditDialogCallback mInputEditDialogCallback;

    /**
     * Holds the fragment only weakly, so pending delayed messages do not keep it alive; if it has
     * been collected, the message is dropped.
     */
    static class UpdateHandler extends Handler {
        WeakReference<InputEditDialogFragment> weakReference;

        public UpdateHandler(InputEditDialogFragment inputEditDialogFragment) {
            weakReference = new WeakReference<>(inputEditDialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InputEditDialogFragment inputEditDialogFragment = weakReference.get();
            if (inputEditDialogFragment != null) {
                inputEditDialogFragment.onInputEditChange();
            }
        }
    }

    private UpdateHandler mHandler;
    private int msgCount = 0;

    @Override
    public void initVariables() {
        // Created in onCreate, before addEditContentView attaches the text watcher that posts to
        // it.
        mHandler = new UpdateHandler(this);
    }

    @Override
    public void getDatas() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTxtTextContent = bundle.getString("textContent", "");
        }
    }

    @Override
    public void addEditContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container, so the lookups below search the
        // whole container.
        View editView = inflater.inflate(R.layout.fragment_input_edit, container, true);
        mEditText = (EditText) editView.findViewById(R.id.edit_control_menu);
        mShowDragAreaView = true;
        editView.findViewById(R.id.fl_sure).setOnClickListener(v -> onSureClick());
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void receiveEventBusEvent() {
        // Runs after the sticky event arrives, so the views exist; the cursor is placed at the end
        // and the field takes focus.
        if (mTxtTextContent != null) {
            mEditText.setText(mTxtTextContent);
        }
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
    }

    @Override
    public void onSureClick() {
        // Order: the text is reported first, then the generic confirm callback runs, then the
        // keyboard is hidden and the dialog is closed.
        if (mInputEditDialogCallback != null) {
            mInputEditDialogCallback.onInputEditDialogSure(mEditText.getText().toString());
        }
        if (mCallback != null) {
            mCallback.onDialogFragmentSureClick();
        }
        KeyboardUtils.hideSoftInput(getActivity(), mEditText);
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 在某段时间内数据只更新一次
        if (msgCount != 0) {
            // Each change cancels the message queued by the previous change and queues a new one
            // whose what value is the running count. For example, three keystrokes within 500 ms
            // queue 0, swap it for 1, then swap that for 2, and only 2 fires, 500 ms after the
            // last keystroke.
            mHandler.removeMessages(msgCount - 1);
        }
        int UPDATE_AREA_INTERVAL = 500;
        mHandler.sendEmptyMessageDelayed(msgCount, UPDATE_AREA_INTERVAL);
        msgCount++;
    }

    // 监听编辑框内容变化
    public void onInputEditChange() {
        // Reads the field's current text when the delayed message fires, not the text at the time
        // of the change.
        if (mInputEditDialogCallback != null) {
            mInputEditDialogCallback.onInputEditChange(mEditText.getText().toString());
        }
    }

    /**
     * 编辑框内容变化监听
     */
    public interface IInputEditDialogCallback {
        /**
         * 内容变化回调
         */
        void onInputEditChange(String content);

        /**
         * 确定点击回调，获取编辑框的内容
         */
        void onInputEditDialogSure(String content);
    }

    /**
     * Callbacks left unset are skipped when edits or confirm occur.
     */
    public void setInputEditDialogCallback(IInputEditDialogCallback inputEditDialogCallback) {
        this.mInputEditDialogCallback = inputEditDialogCallback;
    }

    public void setCallback(IHandleKeyboardCallback callback) {
        this.mCallback = callback;
    }
}
