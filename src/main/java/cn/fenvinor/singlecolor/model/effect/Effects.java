package cn.fenvinor.singlecolor.model.effect;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Play effect of a text or an image: effect 0..39 are single effects (SingleEffectType), 200 is
 * random, 0xCA..0xCC are continuous moves (ContinuousEffectType).
 */
public class Effects extends Node {

    public int effect = 0;
    /** 0 continuous, 1 single. */
    public int type = 1;
    /** 1..9 */
    public int speed = 5;
    /** seconds */
    public int holdTime = 3;
    public int playCount = 1;
    public boolean headtail;
    public boolean clearImmediately;
    public boolean displayStatic;
    public boolean random;

    public Effects() {
    }
}
