package cn.fenvinor.huiduapp.ledart.entity.holder;

import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;

import java.util.List;

/**
 * Pairs a picture list with a current index; both fields stay public and mutable.
 */
public class PictureSelectionHolder {
    // 当前下标
    public int position;
    // 图片列表
    public List<PictureSelectionModel> pictures;

    public PictureSelectionHolder(int position, List<PictureSelectionModel> pictures) {
        this.position = position;
        this.pictures = pictures;
    }
}
