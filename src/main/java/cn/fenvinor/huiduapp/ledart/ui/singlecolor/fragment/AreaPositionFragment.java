/*
 * Edits an area's x, y, width and height through one shared number box and four selector buttons,
 * with editMode deciding which of the four values the box currently holds. readArguments seeds the
 * values, and updateContent then enables buttons by split mode and picks the starting field.
 * Switching fields first commits the box text to the old field through applyInput, then loads the
 * new field from the delegate's current area. While typing, PositionDelayHandler runs applyInput
 * after 500 ms without edits. Confirming cancels pending messages, commits the box, reports all
 * four values at once, hides the keyboard and dismisses.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.option.RectPart;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramView;
import com.fenvinor.applibs.common.file.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * @desc 区域位置和大小
 */
public class AreaPositionFragment extends BaseKeyboardFragment implements TextWatcher {

    private Button xButton;
    private Button yButton;
    private Button widthButton;
    private Button heightButton;
    private EditText valueEdit;

    /**
     * Quiet time in milliseconds after the last edit before the box text is applied to the active
     * field.
     */
    private final int delayMillis = 500;
    private PositionDelayHandler handler;
    /**
     * Used as the message what; each edit posts the current count and removes the previous one, so
     * after edits 0, 1 and 2 only message 2 is still queued.
     */
    private int pendingCount = 0;

    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;

    private int maxWidth;
    private int maxHeight;

    /**
     * Set by checkKeyboardVisible only when program is non-null and splitMode is 0, 1 or 2; the
     * switches in updateButtonStyles, afterTextChanged and setValues need it non-null.
     */
    private RectPart editMode;
    /**
     * The host activity, read when switching fields so the box shows the area's current value
     * rather than the last local copy.
     */
    private ScProgramView delegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 验证父类
        if (context instanceof ScProgramView) {
            delegate = (ScProgramView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mScProgramDelegate");
        }
    }

    @Override
    public void initHandler() {
        handler = new PositionDelayHandler(this);
    }

    @Override
    public void inflateContent(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_control_area, parent, true);
        valueEdit = root.findViewById(R.id.edit_control_menu);
        xButton = root.findViewById(R.id.X_control_menu);
        yButton = root.findViewById(R.id.Y_control_menu);
        widthButton = root.findViewById(R.id.W_control_menu);
        heightButton = root.findViewById(R.id.H_control_menu);
        xButton.setOnClickListener(v -> {
            selectX();
        });
        yButton.setOnClickListener(v -> {
            selectY();
        });
        widthButton.setOnClickListener(v -> {
            selectWidth();
        });
        heightButton.setOnClickListener(v -> {
            selectHeight();
        });
        root.findViewById(R.id.fl_sure).setOnClickListener(v -> {
            confirmInput();
        });
        valueEdit.addTextChangedListener(this);
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for any missing key, so an absent value starts at 0.
        posX = bundle.getInt("x");
        posY = bundle.getInt("y");
        areaWidth = bundle.getInt("width");
        areaHeight = bundle.getInt("height");
        maxWidth = bundle.getInt("maxWidth");
        maxHeight = bundle.getInt("maxHeight");
    }

    @Override
    public void updateContent() {
        // Must run before updateButtonStyles, because it is where editMode gets its value for the
        // highlight.
        checkKeyboardVisible();
        // 更新按钮样式
        updateButtonStyles();
    }

    /**
     * 根据不同的splitMode更改控件的可用状态
     */
    private void checkKeyboardVisible() {
        if (program != null) {
            // Mode 0 unlocks all four fields and starts on X; mode 1 allows only width; mode 2
            // allows only height. Disabled buttons are drawn at half alpha, and any other mode
            // leaves buttons and editMode unchanged.
            switch (program.splitMode) {
                case 0:
                    xButton.setEnabled(true);
                    yButton.setEnabled(true);
                    widthButton.setEnabled(true);
                    heightButton.setEnabled(true);
                    xButton.setAlpha(1f);
                    yButton.setAlpha(1f);
                    widthButton.setAlpha(1f);
                    heightButton.setAlpha(1f);
                    editMode = RectPart.X;
                    valueEdit.setText(String.valueOf(posX));
                    break;
                case 1:
                    xButton.setEnabled(false);
                    yButton.setEnabled(false);
                    widthButton.setEnabled(true);
                    heightButton.setEnabled(false);
                    xButton.setAlpha(0.5f);
                    yButton.setAlpha(0.5f);
                    widthButton.setAlpha(1f);
                    heightButton.setAlpha(0.5f);
                    editMode = RectPart.W;
                    valueEdit.setText(String.valueOf(areaWidth));
                    break;
                case 2:
                    xButton.setEnabled(false);
                    yButton.setEnabled(false);
                    widthButton.setEnabled(false);
                    heightButton.setEnabled(true);
                    xButton.setAlpha(0.5f);
                    yButton.setAlpha(0.5f);
                    widthButton.setAlpha(0.5f);
                    heightButton.setAlpha(1f);
                    editMode = RectPart.H;
                    valueEdit.setText(String.valueOf(areaHeight));
                    break;
            }
        }
        // Puts the cursor after the last digit so typing appends.
        valueEdit.setSelection(valueEdit.getText().length());
        // 输入框获得焦点
        valueEdit.requestFocus();
    }

    private void selectX() {
        // Commits whatever is in the box to the field being left; without this, a value typed less
        // than 500 ms before switching would be lost.
        applyInput(editMode);
        editMode = RectPart.X;
        // Prefers the live area value, so changes already pushed through onFieldChanged or made
        // elsewhere appear; without an area the local copy is shown.
        if (delegate != null && delegate.getArea() != null) {
            posX = delegate.getArea().x;
        }
        // setText fires afterTextChanged, which queues a debounced applyInput that reports this
        // value for the new field.
        valueEdit.setText(String.valueOf(posX));
        valueEdit.setSelection(valueEdit.getText().length());
        // 更新按钮样式
        updateButtonStyles();
    }

    private void selectY() {
        applyInput(editMode);
        editMode = RectPart.Y;
        if (delegate != null && delegate.getArea() != null) {
            posY = delegate.getArea().y;
        }
        valueEdit.setText(String.valueOf(posY));
        valueEdit.setSelection(valueEdit.getText().length());
        // 更新按钮样式
        updateButtonStyles();
    }

    private void selectWidth() {
        applyInput(editMode);
        editMode = RectPart.W;
        if (delegate != null && delegate.getArea() != null) {
            // Width and height are loaded from the area's content size, not from a width or height
            // field.
            areaWidth = delegate.getArea().getContentWidth();
        }
        valueEdit.setText(String.valueOf(areaWidth));
        valueEdit.setSelection(valueEdit.getText().length());
        // 更新按钮样式
        updateButtonStyles();
    }

    private void selectHeight() {
        applyInput(editMode);
        editMode = RectPart.H;
        if (delegate != null && delegate.getArea() != null) {
            areaHeight = delegate.getArea().getContentHeight();
        }
        valueEdit.setText(String.valueOf(areaHeight));
        valueEdit.setSelection(valueEdit.getText().length());
        // 更新按钮样式
        updateButtonStyles();
    }

    /**
     * Parses the box into the field named by the argument, not necessarily the current editMode,
     * and reports it by onFieldChanged. For example, text "12" with W sets areaWidth to 12 and
     * calls onFieldChanged(W, 12). Nothing happens unless the inherited listener is a
     * PositionListener, and text that is not a valid int, such as a lone "-", makes parseInt throw
     * NumberFormatException.
     */
    public void applyInput(RectPart editMode) {
        if (listener == null || !(listener instanceof PositionListener)) {
            return;
        }
        // 取当前值，无值保持原值；
        String valueString = valueEdit.getText().toString();
        // An empty box keeps the old value and sends no callback.
        if (TextUtils.isEmpty(valueString)) {
            return;
        }
        switch (editMode) {
            case X:
                posX = Integer.parseInt(valueString);
                ((PositionListener)listener).onFieldChanged(RectPart.X, posX);
                break;
            case Y:
                posY = Integer.parseInt(valueString);
                ((PositionListener)listener).onFieldChanged(RectPart.Y, posY);
                break;
            case W:
                areaWidth = Integer.parseInt(valueString);
                ((PositionListener)listener).onFieldChanged(RectPart.W, areaWidth);
                break;
            case H:
                areaHeight = Integer.parseInt(valueString);
                ((PositionListener)listener).onFieldChanged(RectPart.H, areaHeight);
                break;
        }
    }

    private void updateButtonStyles() {
        // 重置所有按钮样式
        xButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        yButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        widthButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        heightButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        xButton.setTextColor(Color.parseColor("#333333"));
        yButton.setTextColor(Color.parseColor("#333333"));
        widthButton.setTextColor(Color.parseColor("#333333"));
        heightButton.setTextColor(Color.parseColor("#333333"));

        // The active field gets the blue background and white text.
        switch (editMode) {
            case X:
                xButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                xButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case Y:
                yButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                yButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case W:
                widthButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                widthButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case H:
                heightButton.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                heightButton.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    public void confirmInput() {
        // Drops queued debounce messages so none runs applyInput after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
        applyInput(editMode);
        // Reports all four values, including ones not edited since readArguments or the last field
        // switch.
        if (listener instanceof PositionListener) {
            ((PositionListener)listener).onValuesChanged(posX, posY, areaWidth, areaHeight);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtils.hideSoftInput(activity, valueEdit);
        }
        // Allowing state loss keeps the dismiss from throwing when it runs after the host's state
        // has been saved.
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
        // Clearing the box schedules nothing, so an empty box never overwrites a value.
        if (TextUtils.isEmpty(s.toString())) {
            return;
        }
        switch (editMode) {
            case X:
            case Y:
            case W:
            case H:
                // Example: on the third edit pendingCount is 2, so message 1 is removed and
                // message 2 is posted.
                if (0 != pendingCount) {
                    handler.removeMessages(pendingCount - 1);
                }
                handler.sendEmptyMessageDelayed(pendingCount, delayMillis);
                pendingCount++;
                break;
        }
    }

    /**
     * Replaces all four values from outside and shows only the active one in the box. The setText
     * fires the watcher, so the shown value is reported back through onFieldChanged after the
     * delay. Any exception, for example when editMode or the box is still null, is printed and
     * swallowed, and the four fields stay updated.
     */
    public void setValues(int x, int y, int width, int height) {
        posX = x;
        posY = y;
        areaWidth = width;
        areaHeight = height;

        try {
            switch (editMode) {
                case X:
                    valueEdit.setText(String.valueOf(posX));
                    break;
                case Y:
                    valueEdit.setText(String.valueOf(posY));
                    break;
                case W:
                    valueEdit.setText(String.valueOf(areaWidth));
                    break;
                case H:
                    valueEdit.setText(String.valueOf(areaHeight));
                    break;
            }
            valueEdit.setSelection(valueEdit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored in the inherited listener, which applyInput and confirmInput use only when it is a
     * PositionListener.
     */
    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public RectPart getEditMode() {
        // Read by the delay handler when a message fires, so a queued message applies to whichever
        // field is active at that moment.
        return editMode;
    }

    public interface PositionListener extends OnKeyboardListener {

        /**
         * 多个字段/值改变的回调
         */
        public void onValuesChanged(int x, int y, int w, int h);

        /**
         * 单个字段改变的回调
         * @param part 改变的字段
         * @param value 改变的值
         */
        public void onFieldChanged(RectPart part, int value);
    }

    /**
     * Bound to the looper of the thread that creates it. It ignores msg.what and always applies
     * the box to the field active when the message arrives.
     */
    static class PositionDelayHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep a dismissed fragment alive.
         */
        WeakReference<AreaPositionFragment> owner;

        public PositionDelayHandler(AreaPositionFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AreaPositionFragment fragment = owner.get();
            // The fragment was already collected, so the message is dropped.
            if (fragment == null) {
                return;
            }
            fragment.applyInput(fragment.getEditMode());
        }
    }
}
