/*
 * Receives the models the user chose when selection is confirmed.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import java.util.List;

public interface ImagePickerCallBack {
    void onConfirm(List<PickerItemModel> selectedModel);
}
