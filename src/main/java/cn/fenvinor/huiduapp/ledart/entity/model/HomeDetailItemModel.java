package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.option.SettingCategory;

/**
 * A tile of the device page's settings grid: the setting it opens, its round background (null
 * keeps the layout's), its icon, its name and its view type (1 a tile; any other value an empty
 * cell).
 */
public class HomeDetailItemModel {
    private final SettingCategory itemType;
    private final Integer backgroundResId;
    private final int resId;
    private final int stringId;
    private final int viewType;

    public HomeDetailItemModel(SettingCategory itemType, Integer backgroundResId, int resId, int stringId, int viewType) {
        this.itemType = itemType;
        this.backgroundResId = backgroundResId;
        this.resId = resId;
        this.stringId = stringId;
        this.viewType = viewType;
    }

    public HomeDetailItemModel(SettingCategory itemType, int resId, int stringId, int viewType) {
        this(itemType, null, resId, stringId, viewType);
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

    public int getViewType() {
        return viewType;
    }
}
