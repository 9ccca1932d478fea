package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * List row that previews a text area's content; tapping it opens the text input.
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
