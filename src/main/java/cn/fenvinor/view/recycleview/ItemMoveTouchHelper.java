package cn.fenvinor.view.recycleview;

/**
 * Name the area operation page uses for ItemDragTouchHelper.
 */
public class ItemMoveTouchHelper extends ItemDragTouchHelper {

    public ItemMoveTouchHelper(ItemTouchCallback.ItemTouchAdapter adapter) {
        super(adapter);
    }
}
