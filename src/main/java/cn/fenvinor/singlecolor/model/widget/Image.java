/*
 * Holds one picture path, a GIF flag and its play effect. copy returns a new Image with its own
 * Effects, so editing the copy's effect leaves the source unchanged.
 */
package cn.fenvinor.singlecolor.model.widget;

import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.effect.Effects;

/**
 * One picture (or GIF) of an image area.
 */
public class Image extends Node {

    public String path;
    public boolean isGif;
    public Effects effects = new Effects();

    public Image() {
    }

    public Image copy() {
        Image image = new Image();
        image.path = path;
        image.isGif = isGif;
        // Effects fields are copied one by one; a field added to Effects must be copied here too,
        // or copies get its default value.
        Effects e = new Effects();
        e.effect = effects.effect;
        e.type = effects.type;
        e.speed = effects.speed;
        e.holdTime = effects.holdTime;
        e.playCount = effects.playCount;
        e.headtail = effects.headtail;
        e.clearImmediately = effects.clearImmediately;
        e.displayStatic = effects.displayStatic;
        e.random = effects.random;
        image.effects = e;
        return image;
    }
}
