/*
 * Wraps one Program fixed at construction, with a getter but no setter to replace it.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

import cn.fenvinor.singlecolor.model.Program;

public class ProgramHolder {
    private Program program;

    public ProgramHolder(Program program) {
        this.program = program;
    }

    public Program getProgram() {
        return program;
    }
}
