/*
 * Keeps one shared, lazily created registry of Card objects and updates it from discovery
 * messages. sync looks a card up by id, creates and registers one through CardHelper only when the
 * message JSON carries a "card" key, then hands the JSON to that card; onCardSync forwards to an
 * optional listener.
 */
package com.fenvinor.applibs.entity;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardManager {

    private final List<Card> mCardList;
    private OnCardSyncListener mOnCardSyncListener;

    public void setOnCardSyncListener(OnCardSyncListener listener) {
        mOnCardSyncListener = listener;
    }

    private CardManager() {
        // The wrapper locks single calls only; iteration still needs an explicit lock on the list
        // itself, as getCard does.
        mCardList = Collections.synchronizedList(new ArrayList<Card>());
    }

    /**
     * Returns the live list, so callers iterating it must synchronize on it.
     */
    public List<Card> getCardList() {
        return mCardList;
    }

    public Card getCard(String cardId) {
        synchronized (mCardList) {
            for (Card card : mCardList) {
                if (card.getCardId().equals(cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    public void sync(DiscoveredCard msg) {
        Card card;
        // Lookup and insert share one lock so two messages with the same new id cannot both add a
        // card; the nested lock taken in getCard is reentrant.
        synchronized (mCardList) {
            card = getCard(msg.cardId);
            if (card == null) {
                if (msg.json.has("card")) {
                    card = newCard(msg.cardType, msg.cardId);
                    if (card != null) {
                        mCardList.add(card);
                    }
                }
            }
        }
        // card.sync runs outside the lock, so the list is not held while the card reads the JSON.
        if (card != null) {
            card.sync(msg.json);
        }
    }

    public void onCardSync() {
        if (mOnCardSyncListener != null) {
            mOnCardSyncListener.onCardSync();
        }
    }

    private Card newCard(CardType cardType, String cardId) {
        return CardHelper.newCard(cardId, cardType);
    }

    private static CardManager sInstance = null;

    public static CardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CardManager();
        }
        return sInstance;
    }

    public interface OnCardSyncListener {
        void onCardSync();
    }
}
