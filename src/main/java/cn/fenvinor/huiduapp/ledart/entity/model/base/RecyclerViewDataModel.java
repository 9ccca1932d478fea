package cn.fenvinor.huiduapp.ledart.entity.model.base;

/**
 * Base of the row models of the editor and hardware lists: the item type picks the row's view type
 * (its ordinal) in the adapters.
 */
public class RecyclerViewDataModel {
    private ItemType mItemType;

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        mItemType = itemType;
    }
}
