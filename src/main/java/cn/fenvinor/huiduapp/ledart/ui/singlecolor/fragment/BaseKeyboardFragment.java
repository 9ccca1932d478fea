/*
 * Hosts an input panel as a frameless dialog with a transparent window, tracks whether the soft
 * keyboard is up, and refreshes its content from sticky ProgramHolder events. onCreate builds the
 * layout listener and lets the subclass create its handler. onCreateView inflates the shell, lets
 * the subclass add its views with inflateContent, reads arguments, and then registers with
 * EventBus, whose sticky delivery can call updateContent straight away. Keyboard state, touches on
 * the container and finished input all go to the single OnKeyboardListener set by the owner.
 * onDestroy removes the layout listener and unregisters from EventBus.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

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
import cn.fenvinor.huiduapp.ledart.entity.holder.ProgramHolder;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseKeyboardFragment extends DialogFragment
        implements View.OnTouchListener {

    /**
     * Minimum hidden height, in pixels, beyond the status bar that counts as a shown keyboard;
     * both checks compare strictly, so a value of exactly 150 leaves the state unchanged.
     */
    private final int keyboardThreshold = 150;

    protected LinearLayout container;


    protected ViewGroup controlMenuContainer;

    /**
     * Kept in a field so onDestroy can remove the same instance that onCreateView added.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    protected boolean keyboardVisible;
    protected OnKeyboardListener listener;
    protected Program program;
    protected boolean enabled = true;

    public BaseKeyboardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the app theme; with the transparent window background set below, only the
        // inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // The listener is built here, before onCreateView registers it, and initHandler runs now
        // so subclasses have their handler before their views and text watchers exist.
        initLayoutListener();
        initHandler();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SystemBarHelper.setStatusBarColor(getDialog().getWindow(), 0);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // ADJUST_RESIZE resizes the window when the keyboard opens, which changes the visible
            // display frame and causes the global layout pass that checkKeyboardVisible measures.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(R.layout.fragment_handle_keyboard, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.ll_container);
        controlMenuContainer = (ViewGroup) view.findViewById(R.id.ll_control_menu_container);
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.container.setOnTouchListener(this);
        // Subclass views must exist and arguments must be read before registering, because a
        // sticky ProgramHolder that was already posted is delivered during register and calls
        // updateContent, which uses both.
        inflateContent(inflater, controlMenuContainer);
        readArguments();
        // The guard keeps a second onCreateView on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    public abstract void initHandler();

    public abstract void inflateContent(LayoutInflater inflater, ViewGroup container);

    private void initLayoutListener() {
        layoutListener = () -> checkKeyboardVisible();
    }


    public abstract void readArguments();


    /**
     * Compares the hidden part of the root view (minus the status bar) with the threshold
     * to decide whether the soft keyboard is shown.
     */
    private void checkKeyboardVisible() {
        Rect r = new Rect();
        container.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
        int screenHeight = container.getRootView().getHeight();
        // Height of the root view not covered by the visible frame: a 1920 px root with a frame
        // from 0 to 1100 gives 820, and with a 60 px status bar, 760 > 150 marks the keyboard as
        // shown.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        if (keyboardVisible) {
            if (keypadHeight - statusBarHeight < keyboardThreshold) {
                keyboardVisible = false;
            }
        } else {
            if (keypadHeight - statusBarHeight > keyboardThreshold) {
                keyboardVisible = true;
            }
        }
        // The branches above only flip the state, but the listener is called on every layout pass
        // with the current value, even when nothing changed.
        if (null != listener) {
            listener.onKeyboardVisibilityChanged(keyboardVisible);
        }
    }


    public abstract void updateContent();

    /**
     * With sticky MAIN delivery, the last posted ProgramHolder reaches a newly registered fragment
     * on the main thread; a null event or a holder without a program is ignored and the previous
     * program is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(ProgramHolder eventMessage) {
        if (eventMessage == null || eventMessage.getProgram() == null) {
            return;
        }
        this.program = eventMessage.getProgram();
        updateContent();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the container are forwarded, and the listener's return value decides
        // whether the touch is consumed; with no listener, false lets the event continue normally.
        if (v == container && listener != null) {
            return listener.handleTouch(v, event);
        }
        return false;
    }


    public void setListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public abstract void confirmInput();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal runs only while the observer is alive, because calling it on a dead observer
        // throws; the EventBus check mirrors the guard used when registering.
        if (container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * handleTouch receives container touches, onKeyboardVisibilityChanged receives each layout
     * check's result, and onInputFinished is called by subclasses when input is confirmed.
     */
    public interface OnKeyboardListener {
        boolean handleTouch(View v, MotionEvent event);

        void onKeyboardVisibilityChanged(boolean keyboardVisible);

        void onInputFinished();
    }
}
