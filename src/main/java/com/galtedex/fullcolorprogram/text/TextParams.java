/*
 * Holds all settings for one text render plus two values shared with the renderers: frameCount,
 * which TextBitmapRenderer writes back, and id, which tags a render generation. copy makes a
 * shallow clone, so text, typeface and id are shared references.
 */
package com.galtedex.fullcolorprogram.text;

import android.graphics.Typeface;

import java.util.UUID;

public class TextParams implements Cloneable {
    public int type;
    public String text;
    public Typeface typeface;
    public int textSize;
    public int color;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public int spacing;
    public boolean stroke;
    public int frameWidth;
    public int frameHeight;
    public float scale;
    public int frameCount;
    public UUID id;

    @Override
    public Object clone() {
        return copy();
    }

    public TextParams copy() {
        try {
            return (TextParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }
}
