/*
 * Asks for a device's lock password, showing the id passed to newInstance as its title. On confirm
 * it hands the typed password and the remember checkbox state to a PwdQueryListener. The caller
 * supplies the listener through setListener, confirm stays disabled until more than three
 * characters are entered, and both buttons dismiss the dialog.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

public class DeviceLockPwdDialog extends DialogFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    private TextView titleText;
    private EditText pwdEdit;
    private CheckBox rememberCheck;
    private Button confirmButton;

    /**
     * Optional; when it is null, confirming only dismisses the dialog.
     */
    private PwdQueryListener listener;

    public static DeviceLockPwdDialog newInstance(String card) {
        DeviceLockPwdDialog dialog = new DeviceLockPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putString("CARD_ID", card);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must run before the dialog's content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return inflater.inflate(R.layout.dialog_device_locked_pwd, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showCardId();
    }

    public void setListener(PwdQueryListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.txt_title);
        pwdEdit = (EditText)view.findViewById(R.id.edit_lock_pwd);
        pwdEdit.addTextChangedListener(this);
        rememberCheck = (CheckBox)view.findViewById(R.id.remember_pwd_check);
        rememberCheck.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        confirmButton = (Button)view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onConfirmClick(View view) {
        submitPassword();
    }

    private void showCardId() {
        Bundle bundle = getArguments();
        // Without arguments, the checkbox and confirm button keep their layout defaults.
        if (bundle == null) {
            return;
        }
        String name = bundle.getString("CARD_ID");
        titleText.setText(name);
        // Remember starts checked each time the view is created.
        rememberCheck.setChecked(true);
        confirmButton.setAlpha(0.5f);
        confirmButton.setClickable(false);
    }

    private void dismissDialog() {
        this.dismiss();
    }

    /**
     * Passes the text exactly as typed, then dismisses whether or not a listener is set.
     */
    private void submitPassword() {
        if (listener != null) {
            listener.onDeviceLockPwdQuery(pwdEdit.getText().toString(), rememberCheck.isChecked());
        }
        this.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // More than three means at least four characters: "123" keeps the button off and "1234"
        // enables it.
        if (s != null && s.length() > 3) {
            confirmButton.setAlpha(1.0f);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public interface PwdQueryListener {
        void onDeviceLockPwdQuery(String password, Boolean remember);
    }
}
