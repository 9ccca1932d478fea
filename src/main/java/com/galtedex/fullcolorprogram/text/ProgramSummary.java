/*
 * Plain holder filled in by ProgramSummarizer: four content flags that start false and change only
 * through their setters, plus the program id and name, which stay null until set.
 */
package com.galtedex.fullcolorprogram.text;

public class ProgramSummary {

    public boolean getHasTime() {
        return hasTime;
    }

    public boolean getHasText() {
        return hasText;
    }

    public boolean getHasVideo() {
        return hasVideo;
    }

    public boolean getHasImage() {
        return hasImage;
    }
    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    /**
     * These defaults are what a caller sees for a null program, because that summary is returned
     * without any setter being called.
     */
    private boolean hasTime = false;
    private boolean hasText = false;
    private boolean hasVideo = false;
    private boolean hasImage = false;

    private String programId;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    private String programName;

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
