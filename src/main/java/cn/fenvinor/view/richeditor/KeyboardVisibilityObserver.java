/*
 * Detects the soft keyboard showing or hiding after each global layout pass by comparing the root
 * view's height with its visible window frame. The constructor registers with the view tree
 * observer, so detection starts as soon as the object is built. keyboardShown remembers the last
 * state, so listeners hear only of transitions and not of every layout.
 */
package cn.fenvinor.view.richeditor;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;

    private boolean keyboardShown;

    private final List<KeyboardListener> listeners = new LinkedList<>();

    public KeyboardVisibilityObserver(View rootView) {
        // Starts by assuming the keyboard is hidden.
        this(rootView, false);
    }

    public KeyboardVisibilityObserver(View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Assume that keyboard height >= 100px
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // For example, a root 1920 px tall with a visible frame 1080 px tall gives 840, which
        // marks the keyboard as shown with height 840. A difference of exactly 100 leaves the
        // state unchanged in either direction.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        if (! keyboardShown && heightDiff > 100) {
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < 100) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(KeyboardListener keyboardListener) {
        // Null listeners may be added; the notify loops skip them.
        this.listeners.add(keyboardListener);
    }

    private void notifyKeyboardShown(int height) {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
}
