/*
 * Wraps one Program, set once in the constructor and read through getProgram, with no setter.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

import cn.fenvinor.singlecolor.model.Program;

public class ControlAreaEvent {
    private Program mProgram;

    public ControlAreaEvent(Program program) {
        mProgram = program;
    }

    public Program getProgram() {
        return mProgram;
    }
}
