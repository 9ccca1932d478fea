/*
 * Read-only holder for a model name with two width/height pairs, width/height and sWidth/sHeight,
 * all fixed in the constructor and exposed only through getters; nothing checks that any dimension
 * is positive.
 */
package com.fenvinor.applibs.entity.model;

public class CreateProgramWH {
    private String modelName;
    private int width;
    private int height;
    private int sWidth;
    private int sHeight;

    public CreateProgramWH(String modelName, int width, int height, int sWidth, int sHeight) {
        this.modelName = modelName;
        this.width = width;
        this.height = height;
        this.sWidth = sWidth;
        this.sHeight = sHeight;
    }

    public String getModelName() {
        return modelName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getsWidth() {
        return sWidth;
    }

    public int getsHeight() {
        return sHeight;
    }
}
