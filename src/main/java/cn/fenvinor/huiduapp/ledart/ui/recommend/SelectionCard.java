/*
 * Serializable record of a card type with communication and hub lists, size and pixel limits, best
 * size and flags; the constructor creates both lists empty, so callers can add to them without
 * null checks.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectionCard implements Serializable {

    public int cardType;
    public String cardTypeName;
    public List<String> communications;
    public List<SelectionHub> hubs;
    public int maxWidth;
    public int maxHeight;
    public int pixels;
    public boolean dualMode;
    public boolean hasAudio;

    public SelectionCard() {
        this.communications = new ArrayList<>();
        this.hubs = new ArrayList<>();
    }
    public int bestWidth;
    public int bestHeight;
    public boolean cascade;
}
