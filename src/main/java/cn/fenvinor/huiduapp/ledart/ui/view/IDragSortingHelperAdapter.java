package cn.fenvinor.huiduapp.ledart.ui.view;

import android.support.v7.widget.RecyclerView.ViewHolder;

/**
 * Adapter side of drag sorting. onItemMove must swap the items in the list and onItemDismiss must
 * remove the item with its animation, or positions go out of step.
 */
public interface IDragSortingHelperAdapter {

    /**
     * @return 判断子项是否支持长按排序
     * @param viewHolder
     */
    boolean isLongPressDragEnabled(ViewHolder viewHolder);

    /**
     * 当子项被选中后的回调
     *
     * @param viewHolder 子项的 viewHolder
     */
    void onItemSelect(ViewHolder viewHolder);

    /**
     * 当子项拖拽移动时回调，需在回调中进行列表内新位置的元素更替
     *
     * @param oldViewHolder 交换前原位置的 viewHolder
     * @param newViewHolder 交换后新位置的 viewHolder
     */
    void onItemMove(ViewHolder oldViewHolder, ViewHolder newViewHolder);

    /**
     * 当子项滑动删除时回调，需在回调中完成后续删除动画，若不删除动画以并移除元素则必然发生错位
     *
     * @param viewHolder 被删除子项的 viewHolder
     */
    void onItemDismiss(ViewHolder viewHolder);


    /**
     * 拖拽释放后的回调
     * @param viewHolder
     */
    public void onItemClear(ViewHolder viewHolder);
}
