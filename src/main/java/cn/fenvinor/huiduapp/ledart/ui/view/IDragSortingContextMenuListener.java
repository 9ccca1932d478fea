/*
 * Callback for the delete and copy actions in a drag-sorting item's context menu; each receives
 * the affected ImageDragSortingModel.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;

public interface IDragSortingContextMenuListener {

    /**
     * 点击了删除
     * @param imageModel <code>ImageModel</code>
     * */
    void onDeleteNodeClick(ImageDragSortingModel imageModel);

    /**
     * 点击了复制
     * @param imageModel <code>ImageModel</code>
     * */
    void onCopyNodeClick(ImageDragSortingModel imageModel);
}
