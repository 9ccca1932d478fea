/*
 * Wraps a list of card configs in one object; the list is stored as given and returned unchanged.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.List;

public class CardConfigHolder {
    List<CardConfig> cards;

    public CardConfigHolder(List<CardConfig> cards){

        this.cards = cards;
    }

    public List<CardConfig> getCards() {
        return cards;
    }
}
