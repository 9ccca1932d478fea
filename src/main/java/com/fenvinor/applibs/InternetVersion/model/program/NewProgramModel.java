/*
 * Holds an integer id and a string program id, both set only by the constructor and exposed
 * through getters with no setters.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

public class NewProgramModel {

    private int Id;
    private String ProgramId;

    public NewProgramModel(int id, String programId) {
        Id = id;
        ProgramId = programId;
    }

    public int getId() {
        return Id;
    }

    public String getProgramId() {
        return ProgramId;
    }
}
