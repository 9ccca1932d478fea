/*
 * Holds one card type's selection data: code and name, best and maximum width and height, pixel
 * count, three feature flags, communication names and hubs.
 */
package cn.fenvinor.huiduapp.modelselection.selectionmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectionCard implements Serializable {
    public int cardType;
    public String cardTypeName;
    public int bestWidth;
    public int bestHeight;
    public int maxWidth;
    public int maxHeight;
    public int pixels;
    public boolean cascade;
    public boolean hasAudio;
    public boolean dualMode;
    public List<String> communications;
    public List<SelectionHub> hubs;

    /**
     * Both lists start empty rather than null.
     */
    public SelectionCard() {
        communications = new ArrayList<>();
        hubs = new ArrayList<>();
    }
}
