/*
 * A list row holding a text area's content; the content is fixed at construction and has no
 * setter.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 文字输入行：文字区域的内容
 */
public class TextInputModel extends RecyclerViewDataModel {
    private String mContent;

    public TextInputModel(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
