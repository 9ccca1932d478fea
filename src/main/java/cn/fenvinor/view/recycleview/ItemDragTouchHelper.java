package cn.fenvinor.view.recycleview;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper that lets the adapter's rows be sorted by long-press drag.
 */
public class ItemDragTouchHelper extends ItemTouchHelper {

    public ItemDragTouchHelper(ItemTouchCallback.ItemTouchAdapter adapter) {
        super(new ItemTouchCallback(adapter));
    }
}
