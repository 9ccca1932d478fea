/*
 * Confirm-or-cancel dialog fragment: each button reports true or false to the listener, if one is
 * set, and then dismisses. onCreateView makes the window untitled, transparent and full width, and
 * joins the activity's status bar styling. The listener is held only in a field, so after the
 * fragment is recreated it must be set again; until then the buttons only dismiss.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class HintDialog extends DialogFragment {
    private static final String TAG = "HintDialog";

    private OnHintDialogClickListener mOnHintDialogClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Status bar styling needs an attached activity, so it is skipped when there is none.
        if (getActivity() != null) {
            if (isAdded()) {
                SystemBarHelper.integrationStatusBar(getActivity());
            }
        }
        // Requested before the content exists, since the window accepts features only before that
        // point.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Install the decor first so its floating layout does not replace the one set here.
            window.getDecorView();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.fragment_hint_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> sure());
    }

    /**
     * Both buttons keep the same order: notify the listener first, then dismiss.
     */
    private void cancel() {
        if (mOnHintDialogClickListener != null) {
            mOnHintDialogClickListener.onHintDialogClick(false);
        }
        dismiss();
    }

    private void sure() {
        if (mOnHintDialogClickListener != null) {
            mOnHintDialogClickListener.onHintDialogClick(true);
        }
        dismiss();
    }

    public void setOnHintDialogClickListener(OnHintDialogClickListener onHintDialogClickListener) {
        this.mOnHintDialogClickListener = onHintDialogClickListener;
    }

    public interface OnHintDialogClickListener {
        void onHintDialogClick(boolean sure);
    }
}
