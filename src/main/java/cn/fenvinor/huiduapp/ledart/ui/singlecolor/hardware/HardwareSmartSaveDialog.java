/*
 * Dialog that asks for a name, prefilled from the "SmartName" argument, and hands a non-empty name
 * to the registered OnSaveListener. The argument is read in onCreate. The views are built in
 * onCreateView and filled in onViewCreated, and the keyboard is shown on open and hidden when the
 * view is destroyed. Nothing here dismisses the dialog after a save; closing it is left to the
 * listener or the user.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.fenvinor.applibs.common.file.KeyboardUtils;

public class HardwareSmartSaveDialog extends DialogFragment {



    private EditText nameEditText;
    private Button saveButton;

    private OnSaveListener saveListener;


    /**
     * Stays empty when no arguments or no "SmartName" key were supplied.
     */
    private String defaultName = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            defaultName = bundle.getString("SmartName", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The title feature has to be requested before the dialog's content is set, which is why
        // this happens in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if(window != null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return inflater.inflate(R.layout.fragment_hardware_smart_save, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEditText = (EditText) view.findViewById(R.id.edit_hardware_smart_name);
        saveButton = (Button) view.findViewById(R.id.save_hardware_smart);

        nameEditText.setText(defaultName);
        // Puts the cursor after the prefilled text, so typing appends to it.
        nameEditText.setSelection(nameEditText.getText().length());
        nameEditText.requestFocus();

        KeyboardUtils.showKeyboard(getActivity());

        saveButton.setOnClickListener(v -> onSaveClicked(v));
    }


    /**
     * Empty input shows a toast and does nothing else. A name of only spaces passes this check.
     * Without a listener, a valid name is dropped.
     */
    private void onSaveClicked(View v) {
        if(TextUtils.isEmpty(nameEditText.getText().toString())){
            ToastUtil.showIfEnabled(getString(R.string.file_name_can_not_be_empty), Toast.LENGTH_SHORT);
            return;
        }


        if(saveListener != null){
            saveListener.onSave(nameEditText.getText().toString());
        }
    }


    @Override
    public void onDestroyView() {
        KeyboardUtils.hideKeyboard(getActivity());
        super.onDestroyView();
    }


    /**
     * Set this before the user can press save; a null listener makes save do nothing.
     */
    public void setOnSaveListener(OnSaveListener listener){
        saveListener = listener;
    }


    public interface OnSaveListener {
        void onSave(String name);
    }


}
