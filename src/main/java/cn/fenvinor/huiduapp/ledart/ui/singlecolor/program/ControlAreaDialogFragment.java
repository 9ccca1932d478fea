/*
 * Dialog that edits the position and size of the selected program area through one numeric text
 * field and four toggle buttons for X, Y, width and height. Starting values come from the fragment
 * arguments, and the program's split mode decides which of the four fields can be chosen. Typed
 * numbers reach the callback 500 ms after the last keystroke through UpdateHandler, and switching
 * fields first commits the text of the field being left. Dragging the area feeds new values back
 * through onAreaDragging, and the confirm button reports all four values together before
 * dismissing.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.enumeraiton.ControlAeaEditType;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.IScProgramDelegate;
import cn.fenvinor.singlecolor.model.Area;

import com.fenvinor.applibs.common.file.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * @desc 区域布局控制参数编辑框
 */
public class ControlAreaDialogFragment extends HandleKeyboardDialogFragment implements TextWatcher {

    /**
     * Host activity, set in onAttach; used to read the live coordinates of the currently selected
     * area when the user switches fields.
     */
    private IScProgramDelegate mScProgramDelegate;

    private EditText mEditText;
    private Button xBtn, yBtn, wBtn, hBtn;

    /**
     * 当前编辑项
     */
    private ControlAeaEditType editType;

    /**
     * Last known value of each field, updated from the arguments, the selected area, drag events
     * and parsed text.
     */
    private int xValue, yValue, wValue, hValue;
    private int wMaxValue, hMaxValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IScProgramDelegate; any other host fails at attach time with a
        // RuntimeException.
        if (!(context instanceof IScProgramDelegate)) {
            throw new RuntimeException(context.toString()
                    + " must implement mScProgramDelegate");
        }
        mScProgramDelegate = (IScProgramDelegate) context;
    }

    @Override
    public void initVariables() {
        mHandler = new UpdateHandler(this);
    }

    @Override
    public void addEditContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot true, so rootView is the passed viewGroup and the lookups
        // below search inside it.
        View rootView = inflater.inflate(R.layout.fragment_control_area, viewGroup, true);
        mEditText = (EditText) rootView.findViewById(R.id.edit_control_menu);

        xBtn = (Button) rootView.findViewById(R.id.X_control_menu);
        yBtn = (Button) rootView.findViewById(R.id.Y_control_menu);
        wBtn = (Button) rootView.findViewById(R.id.W_control_menu);
        hBtn = (Button) rootView.findViewById(R.id.H_control_menu);
        xBtn.setOnClickListener(view -> xButtonClick());
        yBtn.setOnClickListener(view -> yButtonClick());
        wBtn.setOnClickListener(view -> wButtonClick());
        hBtn.setOnClickListener(view -> hButtonClick());

        rootView.findViewById(R.id.fl_sure).setOnClickListener(v -> onSureClick());

        // The fragment listens to its own field so that each change can schedule a delayed update.
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void getDatas() {
        // Keys missing from the arguments read as 0.
        Bundle arguments = getArguments();
        xValue = arguments.getInt("x");
        yValue = arguments.getInt("y");
        wValue = arguments.getInt("width");
        hValue = arguments.getInt("height");
        wMaxValue = arguments.getInt("maxWidth");
        hMaxValue = arguments.getInt("maxHeight");
    }

    @Override
    public void receiveEventBusEvent() {
        // initViewState must run first because it sets editType, which checkButtonState uses to
        // pick the highlighted button.
        initViewState();
        checkButtonState();
    }

    private void initViewState() {
        if (mProgram != null) {
            // Split mode 0 leaves all four fields editable and starts on X. Mode 1 allows only
            // width and mode 2 only height, with the other buttons disabled and dimmed to half
            // opacity. Any other mode changes nothing.
            switch (mProgram.splitMode) {
                case 0:
                    xBtn.setEnabled(true);
                    yBtn.setEnabled(true);
                    wBtn.setEnabled(true);
                    hBtn.setEnabled(true);
                    editType = ControlAeaEditType.X;
                    mEditText.setText(String.valueOf(xValue));
                    break;

                case 1:
                    xBtn.setEnabled(false);
                    yBtn.setEnabled(false);
                    wBtn.setEnabled(true);
                    hBtn.setEnabled(false);
                    xBtn.setAlpha(0.5f);
                    yBtn.setAlpha(0.5f);
                    hBtn.setAlpha(0.5f);
                    editType = ControlAeaEditType.W;
                    mEditText.setText(String.valueOf(wValue));
                    break;

                case 2:
                    xBtn.setEnabled(false);
                    yBtn.setEnabled(false);
                    wBtn.setEnabled(false);
                    hBtn.setEnabled(true);
                    xBtn.setAlpha(0.5f);
                    yBtn.setAlpha(0.5f);
                    wBtn.setAlpha(0.5f);
                    editType = ControlAeaEditType.H;
                    mEditText.setText(String.valueOf(hValue));
                    break;
                default:
                    break;
            }
        }
        // Puts the cursor after the last digit so that typing appends to the value.
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
    }

    /**
     * X按钮事件
     */
    private void xButtonClick() {
        // Commits the text typed for the field being left before switching, so an edit is not lost
        // when its delayed update has not fired yet.
        sendEvent(editType);
        editType = ControlAeaEditType.X;

        //在选中区域修改布局参数
        if (mScProgramDelegate != null && mScProgramDelegate.getCurrentArea() != null) {
            // When an area is selected, its current X replaces the cached value, so the field
            // shows the area as it is now.
            Area area = mScProgramDelegate.getCurrentArea();
            xValue = area.x;
        }
        mEditText.setText(String.valueOf(xValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    /**
     * Y按钮事件
     */
    private void yButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.Y;

        //在选中区域修改布局参数
        if (mScProgramDelegate != null && mScProgramDelegate.getCurrentArea() != null) {
            Area area = mScProgramDelegate.getCurrentArea();
            yValue = area.y;
        }
        mEditText.setText(String.valueOf(yValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    /**
     * W按钮事件
     */
    private void wButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.W;

        //在选中区域修改布局参数
        if (mScProgramDelegate != null && mScProgramDelegate.getCurrentArea() != null) {
            Area area = mScProgramDelegate.getCurrentArea();
            // Width comes from getContentWidth rather than from the raw width field.
            wValue = area.getContentWidth();
        }
        mEditText.setText(String.valueOf(wValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    /**
     * H按钮事件
     */
    private void hButtonClick() {
        sendEvent(editType);
        editType = ControlAeaEditType.H;

        //在选中区域修改布局参数
        if (mScProgramDelegate != null && mScProgramDelegate.getCurrentArea() != null) {
            Area area = mScProgramDelegate.getCurrentArea();
            // Height comes from getContentHeight rather than from the raw height field.
            hValue = area.getContentHeight();
        }
        mEditText.setText(String.valueOf(hValue));
        mEditText.setSelection(mEditText.getText().length());
        checkButtonState();
    }

    /**
     * 传回Event
     *
     * @param lastSelect
     */
    public void sendEvent(ControlAeaEditType lastSelect) {
        // Does nothing unless the callback implements IControlAreaDialogCallback.
        if (mCallback == null || !(mCallback instanceof IControlAreaDialogCallback)) {
            return;
        }

        String value = mEditText.getText().toString();
        // An empty field reports nothing and keeps the cached value, so clearing the text does not
        // send 0.
        if (!TextUtils.isEmpty(value)) {
            // lastSelect names the field that the current text belongs to. The parsed number is
            // stored in that field's cache and reported; for example, text "24" with lastSelect W
            // sets wValue to 24 and calls onControlAreaValue(W, 24).
            switch (lastSelect) {
                case X:
                    xValue = Integer.parseInt(value);
                    ((IControlAreaDialogCallback) mCallback).onControlAreaValue(ControlAeaEditType.X, xValue);
                    break;
                case Y:
                    yValue = Integer.parseInt(value);
                    ((IControlAreaDialogCallback) mCallback).onControlAreaValue(ControlAeaEditType.Y, yValue);
                    break;
                case W:
                    wValue = Integer.parseInt(value);
                    ((IControlAreaDialogCallback) mCallback).onControlAreaValue(ControlAeaEditType.W, wValue);
                    break;
                case H:
                    hValue = Integer.parseInt(value);
                    ((IControlAreaDialogCallback) mCallback).onControlAreaValue(ControlAeaEditType.H, hValue);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选中编辑监听
     */
    private void checkButtonState() {
        // Resets all four buttons to the plain style, then highlights only the one that matches
        // editType.
        xBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        yBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        wBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        hBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid);
        xBtn.setTextColor(Color.parseColor("#333333"));
        yBtn.setTextColor(Color.parseColor("#333333"));
        wBtn.setTextColor(Color.parseColor("#333333"));
        hBtn.setTextColor(Color.parseColor("#333333"));
        switch (editType) {
            case X:
                xBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                xBtn.setTextColor(Color.parseColor("#ffffff"));
                break;
            case Y:
                yBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                yBtn.setTextColor(Color.parseColor("#ffffff"));
                break;
            case W:
                wBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                wBtn.setTextColor(Color.parseColor("#ffffff"));
                break;
            case H:
                hBtn.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
                hBtn.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Cancels every pending delayed update so that none fires after the dialog closes, and commits
     * the current text. It then sends all four cached values, including ones that were only shown
     * and never edited, hides the keyboard and dismisses.
     */
    @Override
    public void onSureClick() {
        //将x、y、w、h四个参数回传并解析
        mHandler.removeCallbacksAndMessages(null);
        sendEvent(editType);
        if (mCallback != null && mCallback instanceof IControlAreaDialogCallback) {
            ((IControlAreaDialogCallback) mCallback).onControlAreaValueSure(xValue, yValue, wValue, hValue);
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


    /**
     * Handler
     */
    private int msgCount = 0;
    /**
     * Delay in milliseconds between the last edit and the update sent to the callback.
     */
    private final int UPDATE_AREA_INTERVAL = 500;

    private UpdateHandler mHandler;

    /**
     * Static and holding a weak reference, so a queued message does not keep a dismissed fragment
     * alive. Once the fragment has been collected, a late message is ignored.
     */
    static class UpdateHandler extends Handler {
        WeakReference<ControlAreaDialogFragment> weakReference;

        public UpdateHandler(ControlAreaDialogFragment controlAreaDialogFragment) {
            weakReference = new WeakReference<>(controlAreaDialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlAreaDialogFragment controlAreaDialogFragment = weakReference.get();
            if (controlAreaDialogFragment != null) {
                // Reads editType when the message is handled, not when it was posted, so the text
                // is sent for the field selected at that moment.
                controlAreaDialogFragment.sendEvent(controlAreaDialogFragment.getEditType());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String edit = s.toString();
        // An empty field schedules nothing.
        if (TextUtils.isEmpty(edit)) return;

        // Every edit type takes the same path. Each change cancels the message posted by the
        // previous change (what = msgCount - 1) and posts a new one, so only the last change
        // within 500 ms triggers sendEvent. For example, typing 1 then 2 within 500 ms posts what
        // 0, then removes it and posts what 1, and 500 ms after the 2 the text "12" is sent once.
        switch (editType) {
            default:
                if (msgCount != 0) {
                    mHandler.removeMessages(msgCount - 1);
                }
                mHandler.sendEmptyMessageDelayed(msgCount, UPDATE_AREA_INTERVAL);
                msgCount++;
                break;
        }
    }


    /**
     * 区域内布局文本拖动事件
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void onAreaDragging(int x, int y, int width, int height) {
        // All four caches take the dragged values, but only the field being edited is shown.
        xValue = x;
        yValue = y;
        wValue = width;
        hValue = height;
        // Exceptions here are printed, not thrown, for example when a drag arrives before the
        // views exist and mEditText is still null.
        try {
            switch (editType) {
                case X:
                    // Setting the text also runs afterTextChanged, so the dragged value reaches
                    // the callback after the usual 500 ms delay.
                    mEditText.setText(String.valueOf(xValue));
                    break;

                case Y:
                    mEditText.setText(String.valueOf(yValue));
                    break;

                case W:
                    mEditText.setText(String.valueOf(wValue));
                    break;

                case H:
                    mEditText.setText(String.valueOf(hValue));
                    break;
            }
            //这里要重新设置位置，不然文字改变后，文字不再最后
            mEditText.setSelection(mEditText.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores into the inherited mCallback field that sendEvent and onSureClick check.
     */
    public void setCallback(IControlAreaDialogCallback mCallback) {
        this.mCallback = mCallback;
    }


    public ControlAeaEditType getEditType() {
        return editType;
    }

    /**
     * onControlAreaValue reports one field while it is being edited; onControlAreaValueSure
     * reports the four final values when the user confirms.
     */
    public interface IControlAreaDialogCallback extends IHandleKeyboardCallback {
        void onControlAreaValue(ControlAeaEditType controlAeaEditType, int value);

        void onControlAreaValueSure(int x, int y, int width, int height);
    }
}
