/*
 * ProgramArea subclass that sets its type to AREA_TYPE_CLOCK and holds a Clock.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;

public class ClockArea extends ProgramArea implements Serializable {
    public Clock clock = new Clock();

    public ClockArea(){
        type = AREA_TYPE_CLOCK;
    }
}
