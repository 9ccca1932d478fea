package cn.fenvinor.huiduapp.ledart.ui.recommend;

import java.io.Serializable;
import java.util.List;

/**
 * A control card the model calculator can recommend, built by ModelSelectionActivity from the card
 * model lists and handed to RecommendCardsActivity (and back) as a Serializable extra.
 */
public class CardModel implements Serializable {

    /** 0 full colour, 1 single colour. */
    public int type;
    public String name;
    public int pixels;
    public int width;
    public int height;
    public int sWidth;
    public int sHeight;
    public List<String> communications;
    public List<LabelValue> hubs;
    public boolean cascade;
    public boolean dualMode;
    public boolean supportAudio;
    public boolean syncMode;
    public boolean videoProcess;
}
