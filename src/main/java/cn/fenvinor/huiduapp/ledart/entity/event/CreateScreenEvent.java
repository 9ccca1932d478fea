/*
 * Holds a screen id and a program id, both set once in the constructor and exposed only through
 * getters.
 */
package cn.fenvinor.huiduapp.ledart.entity.event;

public class CreateScreenEvent {
    private String screenId;
    private String programId;

    public CreateScreenEvent(String screenId, String programId) {
        this.screenId = screenId;
        this.programId = programId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getScreenId() {
        return screenId;
    }
}
