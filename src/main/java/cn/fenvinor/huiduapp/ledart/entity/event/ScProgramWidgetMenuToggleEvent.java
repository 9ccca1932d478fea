/*
 * Carries one boolean flag that the constructor sets and setSubAttrsMenuShowFlag can change later,
 * so the false initializer never survives construction.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

public class ScProgramWidgetMenuToggleEvent {
    private boolean mSubAttrsMenuShowFlag = false;

    public ScProgramWidgetMenuToggleEvent(boolean subAttrsMenuShowFlag) {
        mSubAttrsMenuShowFlag = subAttrsMenuShowFlag;
    }

    public boolean isSubAttrsMenuShowFlag() {
        return mSubAttrsMenuShowFlag;
    }

    public void setSubAttrsMenuShowFlag(boolean subAttrsMenuShowFlag) {
        mSubAttrsMenuShowFlag = subAttrsMenuShowFlag;
    }
}
