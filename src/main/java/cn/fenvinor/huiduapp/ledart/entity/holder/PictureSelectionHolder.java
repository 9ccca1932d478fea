package cn.fenvinor.huiduapp.ledart.entity.holder;

import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;

import java.util.List;

/**
 * Pairs a picture list with the tag of the screen that asked for it; both fields stay public and
 * mutable.
 */
public class PictureSelectionHolder {
    // 当前下标
    public int requestTag;
    // 图片列表
    public List<PictureSelectionModel> pictures;

    public PictureSelectionHolder(int requestTag, List<PictureSelectionModel> pictures) {
        this.requestTag = requestTag;
        this.pictures = pictures;
    }
}
