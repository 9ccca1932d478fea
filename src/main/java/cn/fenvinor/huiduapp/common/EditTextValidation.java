/*
 * Adapts a field's TextWatcher to a one-method callback: the before and during notifications do
 * nothing, and only the final text reaches the Validation.
 */
package cn.fenvinor.huiduapp.common;

import android.text.Editable;
import android.text.TextWatcher;

/** Hands each finished edit of a field to its Validation. */
public class EditTextValidation implements TextWatcher {
    private final Validation validation;

    public EditTextValidation(Validation validation) {
        this.validation = validation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is the live text; a Validation that changes it causes this method to run again.
        validation.setValidation(s);
    }

    public interface Validation {
        void setValidation(Editable s);
    }
}
