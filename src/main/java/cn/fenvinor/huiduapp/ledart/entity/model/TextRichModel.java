/*
 * Wraps one Text object as a list item. The model keeps the reference passed to the constructor or
 * to setText, and getText returns it as is.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.singlecolor.model.widget.Text;

/**
 * 文字Rich
 */

public class TextRichModel extends RecyclerViewDataModel {
    //总共的数据
    private Text mText;

    public TextRichModel(Text text) {
        mText = text;
    }

    public Text getText() {
        return mText;
    }

    public void setText(Text text) {
        mText = text;
    }
}
