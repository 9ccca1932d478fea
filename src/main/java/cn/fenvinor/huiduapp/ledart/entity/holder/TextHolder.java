/*
 * Exposes one public, mutable Text field that stays null until assigned.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

import cn.fenvinor.singlecolor.model.widget.Text;

public class TextHolder {
    public Text text;
}
