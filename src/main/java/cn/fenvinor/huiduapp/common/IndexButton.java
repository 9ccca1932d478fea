package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A key of the password pad that knows its digit. */
public class IndexButton extends Button {
    private int index;

    public IndexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
