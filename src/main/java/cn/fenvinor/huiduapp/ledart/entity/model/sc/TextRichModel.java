/*
 * Wraps one Text object as a RecyclerViewDataModel; the reference is stored and returned exactly
 * as given, with no copy.
 */
package cn.fenvinor.huiduapp.ledart.entity.model.sc;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.singlecolor.model.widget.Text;

/**
 * 文字类素材
 */
public class TextRichModel extends RecyclerViewDataModel {
    private Text mText;

    public TextRichModel(Text text){
        mText = text;
    }

    public  Text getText(){
        return mText;
    }

    public void setText(Text text){
        mText = text;
    }
}
