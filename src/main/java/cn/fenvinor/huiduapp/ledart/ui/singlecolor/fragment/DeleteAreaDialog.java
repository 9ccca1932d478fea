/*
 * Asks the user to confirm deleting an area. Delete calls the registered DeleteAreaListener and
 * then dismisses; Cancel only dismisses. onCreateView removes the title and makes the window
 * background transparent, and onStart widens the dialog to the screen width.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.SystemBarHelper;

/**
 * 删除区域弹窗
 */
public class DeleteAreaDialog extends DialogFragment {

    /**
     * When no listener is set, Delete only closes the dialog.
     */
    private DeleteAreaListener mDeleteAreaListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Status bar integration needs a live activity, so it is skipped when the fragment is not
        // added.
        if (getActivity() != null && isAdded()) {
            SystemBarHelper.integrationStatusBar(getActivity());
        }
        //去掉对话框标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title is removed here because window features must be requested before
        // DialogFragment sets this view as the dialog content, which happens after onCreateView
        // returns.
        Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent background lets the layout draw its own shape. The size is set in
            // onStart, once the dialog is shown.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        View view = inflater.inflate(R.layout.fragment_delete_area, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog is shown, so this layout is not reset by the dialog's own
        // setup.
        Window window = getDialog().getWindow();
        if (window != null) {
            // The width spans the screen and the height follows the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fl_cancel).setOnClickListener(v -> {
            onCancelClicked(v);
        });
        view.findViewById(R.id.fl_delete).setOnClickListener(v -> {
            onDeleteClicked(v);
        });
    }

    private void onCancelClicked(View view) {
        dismissDialog();
    }

    private void onDeleteClicked(View view) {
        confirmDelete();
    }


    private void dismissDialog() {
        dismiss();
    }

    /**
     * 确认删除
     */
    private void confirmDelete() {
        // The listener is called before dismiss so it runs while the dialog is still attached.
        if (mDeleteAreaListener != null) {
            mDeleteAreaListener.onDeleteAreaClick();
        }
        dismiss();
    }


    public void setListener(DeleteAreaListener listener) {
        this.mDeleteAreaListener = listener;
    }

    public interface DeleteAreaListener {
        /**
         * 删除区域操作
         */
        public void onDeleteAreaClick();
    }
}
