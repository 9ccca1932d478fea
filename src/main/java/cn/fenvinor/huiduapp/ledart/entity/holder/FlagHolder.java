/*
 * Carries one boolean set at construction, with no setter to change it.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

public class FlagHolder {
    private boolean flag = false;

    public FlagHolder(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
