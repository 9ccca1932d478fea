/*
 * Holds one Text in a public field, null until assigned.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

import cn.fenvinor.singlecolor.model.widget.Text;

public class ScProgramTextFontSizeEvent {

    public Text text;
}
