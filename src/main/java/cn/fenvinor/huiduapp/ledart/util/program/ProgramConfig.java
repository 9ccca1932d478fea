/*
 * Holds one program's name and id as copied out of a screen, plus a selection flag exposed through
 * Checkable.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import com.fenvinor.applibs.entity.model.Checkable;

public class ProgramConfig implements Checkable {
    public String name;
    public String uuid;
    public boolean isChecked;

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
