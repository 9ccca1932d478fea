/*
 * Pairs an image path with a flag marking it for deletion, which starts false.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

public class FeedbackImageModel {
    // 图片路径
    public String  picturePath;

    // 是否已选中处于删除状态
    public boolean deleteState = false;

}
