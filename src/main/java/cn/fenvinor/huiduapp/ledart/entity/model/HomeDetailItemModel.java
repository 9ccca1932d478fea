package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.option.SettingCategory;

/**
 * A tile of the device page's settings grid: the setting it opens, its round background (null
 * keeps the layout's), its icon and its name.
 */
public class HomeDetailItemModel {
    private final SettingCategory itemType;
    private final Integer backgroundResId;
    private final int resId;
    private final int stringId;
    private final int spanCount;

    public HomeDetailItemModel(SettingCategory itemType, Integer backgroundResId, int resId, int stringId, int spanCount) {
        this.itemType = itemType;
        this.backgroundResId = backgroundResId;
        this.resId = resId;
        this.stringId = stringId;
        this.spanCount = spanCount;
    }

    public SettingCategory getItemType() {
        return itemType;
    }

    public Integer getBackgroundResId() {
        return backgroundResId;
    }

    public int getResId() {
        return resId;
    }

    public int getStringId() {
        return stringId;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
