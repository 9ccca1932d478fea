/*
 * Describes a card's screen: display name, card id, card model, width and height. There are no
 * setters, so values are fixed at construction. The two-int constructor leaves the three strings
 * null, and the no-arg constructor leaves every field null or 0.
 */
package com.fenvinor.applibs.entity.model;

import java.io.Serializable;

public class ScreenSettingModel implements Serializable {

    private String name;
    private String cardId;
    private String cardModel;
    private int width;
    private int height;

    public ScreenSettingModel() {

    }

    public ScreenSettingModel(int width, int height) {
        // The parameters come as width then height; the assignment order here has no effect.
        this.height = height;
        this.width = width;
    }

    public ScreenSettingModel(String name, String cardId, String cardModel, int width, int height) {
        this.name = name;
        this.cardId = cardId;
        this.cardModel = cardModel;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardModel() {
        return cardModel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
