/*
 * Abstract base for frameless, full-window dialogs that hold an edit area. It tracks whether the
 * soft keyboard is open and forwards that, along with touches on its root, to an
 * IHandleKeyboardCallback. Subclasses prepare fields in onCreate through initVariables. In
 * onCreateView they fill the edit container and then read their arguments. After that the dialog
 * registers with EventBus, and a sticky ControlAreaEvent delivers the Program and triggers
 * receiveEventBusEvent. onDestroy detaches the layout listener, drops the sticky event and
 * unregisters.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.event.ControlAreaEvent;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理文本编辑框弹出弹框的显示效果
 */
public abstract class HandleKeyboardDialogFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * Pixel margin the height gap must cross, after the status bar height is subtracted, before
     * the keyboard counts as opened or closed.
     */
    private final int KEYBOARD_THRESHOLD = 150;
    protected LinearLayout mContainer;
    protected ViewGroup mEditContainer;
    protected Program mProgram;

    protected IHandleKeyboardCallback mCallback;
    protected ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    protected boolean mShowKeyboard;
    protected boolean mShowDragAreaView = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        // The layout listener is built here and attached to mContainer later in onCreateView.
        initGlobalLayoutListener();
        initVariables();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window setup happens before inflation; SOFT_INPUT_ADJUST_RESIZE makes the window shrink
        // when the keyboard opens, which is the change the layout listener measures.
        SystemBarHelper.setStatusBarColor(getDialog().getWindow(), Color.TRANSPARENT);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获得dialog的window窗口
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(R.layout.fragment_handle_keyboard, container, false);
        mContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        mEditContainer = (ViewGroup) view.findViewById(R.id.ll_control_menu_container);
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        mContainer.setOnTouchListener(this);
        // 填充控制区域视图
        addEditContentView(inflater, mEditContainer);
        // 获取传递的数据
        getDatas();
        // Registration comes last so subclass views and data are ready, because a sticky
        // subscriber receives any pending ControlAreaEvent as soon as it registers. The check
        // avoids registering twice when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initGlobalLayoutListener() {
        mGlobalLayoutListener = () -> {
            Rect r = new Rect();
            mContainer.getWindowVisibleDisplayFrame(r);
            int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
            int screenHeight = mContainer.getRootView().getHeight();
            // r.bottom is the position above soft keypad or
            // device button.
            // if keypad is shown, the r.bottom is smaller than that
            // before.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            if (mShowKeyboard) {
                if (keypadHeight - statusBarHeight < KEYBOARD_THRESHOLD) {
                    mShowKeyboard = false;
                }
            } else {
                if (keypadHeight - statusBarHeight > KEYBOARD_THRESHOLD) {
                    mShowKeyboard = true;
                }
            }
            // Runs on every layout pass, so the callback can receive the same state repeatedly.
            if (mCallback != null) {
                mCallback.onHandleKeyboardShow(mShowKeyboard);
            }
        };
    }

    /**
     * 初始化变量
     */
    public abstract void initVariables();

    /**
     * 填充编辑区域视图
     */
    public abstract void addEditContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 获取传递的数据
     */
    public abstract void getDatas();

    /**
     * 接受EventBus 传递过来的事件,需要重写
     */
    public abstract void receiveEventBusEvent();

    /**
     * 确定按钮点击监听,需要重写
     */
    public abstract void onSureClick();

    /**
     * Sticky and run on the main thread, so receiveEventBusEvent can touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(ControlAreaEvent event) {
        // Events without a program are ignored and leave mProgram unchanged.
        if (event != null && event.getProgram() != null) {
            mProgram = event.getProgram();
            receiveEventBusEvent();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the root container are forwarded, and the callback's result decides
        // whether the touch is consumed.
        if (v == mContainer && mCallback != null) {
            return mCallback.onDispatchDialogFragmentContainerTouchEvent(v, event);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContainer.getViewTreeObserver().isAlive()) {
            mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            // Removing the sticky event stops a later dialog from receiving this program again
            // when it registers.
            EventBus.getDefault().removeStickyEvent(ControlAreaEvent.class);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * DialogFragment的事件回调
     */
    public interface IHandleKeyboardCallback {
        /**
         * 处理事件分发(判断是否区域视图是否被drag了)
         *
         * @param v     DialogFragment的根视图
         * @param event touch事件
         * @return 是否消费了该事件
         */
        boolean onDispatchDialogFragmentContainerTouchEvent(View v, MotionEvent event);

        /**
         * 处理键盘的显示或者隐藏
         *
         * @param showKeyboard 键盘的状态(显示或者隐藏)
         */
        void onHandleKeyboardShow(boolean showKeyboard);

        /**
         * 点击确定按钮回调
         */
        void onDialogFragmentSureClick();
    }
}
