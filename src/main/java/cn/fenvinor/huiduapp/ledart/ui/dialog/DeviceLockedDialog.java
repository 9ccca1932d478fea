/*
 * Shows the id of a locked card as its title and closes when either button is tapped. newInstance
 * stores the id in the arguments, and onViewCreated reads it back after bindViews has found the
 * views.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

public class DeviceLockedDialog extends DialogFragment {
    private TextView titleText;
    private TextView subtitleText;
    private View cancelButton;
    private View confirmButton;

    public static DeviceLockedDialog newInstance(String cardId) {
        DeviceLockedDialog dialog = new DeviceLockedDialog();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, which the fragment keeps across recreation, so showCardId
        // can still read it later.
        bundle.putString("cardId", cardId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This must run before the dialog's content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Color 0 is transparent, leaving only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return inflater.inflate(R.layout.dialog_device_locked, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showCardId();
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.txt_title);
        subtitleText = (TextView) view.findViewById(R.id.txt_subtitle);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onConfirmClick(View view) {
        closeDialog();
    }

    private void showCardId() {
        Bundle bundle = getArguments();
        // Without arguments, the title keeps the text from the layout.
        if (bundle == null) {
            return;
        }
        String cardId = bundle.getString("cardId");
        titleText.setText(cardId);
    }

    /**
     * Cancel and confirm both end in dismiss, and neither reports a choice back.
     */
    private void dismissDialog() {
        dismiss();
    }

    private void closeDialog() {
        dismiss();
    }
}
