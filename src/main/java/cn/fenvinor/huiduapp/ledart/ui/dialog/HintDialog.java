/*
 * Full-width yes/no dialog whose two buttons report the choice to an optional HintDialogListener
 * and then dismiss. show is overridden to commit with commitAllowingStateLoss, so it can be called
 * after the activity has saved its state without an IllegalStateException, though that addition
 * may not be restored.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class HintDialog extends DialogFragment {
    private HintDialogListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status-bar helper is only called while an activity is attached.
        if (getActivity() != null && isAdded()) {
            SystemBarHelper.integrationStatusBar(getActivity());
        }
        // This must run before the dialog's content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Full width, height wrapping the content.
            // Install the decor first so its floating layout does not replace the one set here.
            window.getDecorView();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.fragment_hint_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onNegativeClick);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onPositiveClick);
    }

    private void onNegativeClick(View view) {
        notifyNegative();
    }

    private void onPositiveClick(View view) {
        notifyPositive();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, this does not throw once the host's state is saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * The listener runs before dismiss, while the dialog is still attached.
     */
    private void notifyNegative() {
        if (listener != null) {
            listener.onHintDialogClick(false);
        }
        dismiss();
    }

    private void notifyPositive() {
        if (listener != null) {
            listener.onHintDialogClick(true);
        }
        dismiss();
    }

    /**
     * Optional; with none set, the buttons only dismiss.
     */
    public void setListener(HintDialogListener listener) {
        this.listener = listener;
    }

    public interface HintDialogListener {
        void onHintDialogClick(boolean confirm);
    }
}
