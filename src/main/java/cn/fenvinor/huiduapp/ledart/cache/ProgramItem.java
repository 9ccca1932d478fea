/*
 * Holds the id and name of one program in a screen, with a checked flag that lists read and write
 * through Checkable.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import com.fenvinor.applibs.entity.model.Checkable;

public class ProgramItem implements Checkable {
    public String id;
    public String name;
    public boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
