/*
 * Wraps one int set in the constructor; the class offers no getter.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

public class IntHolder {
    private int value;

    public IntHolder(int number){
        this.value = number;
    }
}
