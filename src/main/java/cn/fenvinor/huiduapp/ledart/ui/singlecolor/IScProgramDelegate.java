/*
 * Declares the callbacks a single-color program editor hands to its parts: color and gray levels,
 * a blurred root-view bitmap, the current Area, node updates, drag-sorting context menus, keyboard
 * dialogs and the secondary attribute menu.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.graphics.Bitmap;

import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.program.HandleKeyboardDialogFragment;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingContextMenuListener;
import cn.fenvinor.singlecolor.model.Area;

public interface IScProgramDelegate {
    int getColorLevel();
    int getGrayLevel();
    Bitmap getRootViewBlurBitmap();

    Area getCurrentArea();
    void updateNode(Object node);
    void setContextMenuListener(IDragSortingContextMenuListener contextMenuListener);
    void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] handleData);
    void showDialogFragment(HandleKeyboardDialogFragment dialogFragment);

    /**
     * The isBack and isFullScreen flags and the model id and title are passed through as given.
     */
    void toggleSecondAttrsMenu(boolean isBack, boolean isFullScreen, String modelId, String title);
    void updateSecondAttrsMenuInfo(String text);
}
