/*
 * Keeps the process-wide list of known cards behind a lazily created singleton. Discovery messages
 * go through onCardEvent, which adds a card for a new id and then lets the card sync itself from
 * the message JSON. The listener hears of changes only when notifyChanged is called.
 */
package com.fenvinor.applibs.common;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.DiscoveredCard;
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

    private static CardManager sInstance;

    private CardManager() {
        mCardList = Collections.synchronizedList(new ArrayList<Card>());
    }

    /**
     * Returns the live synchronized list, not a copy; callers iterating it should hold its lock,
     * as getCard does.
     */
    public List<Card> getCardList() {
        return mCardList;
    }

    public List<Card> getCards() {
        return getCardList();
    }

    public Card findCard(String uuid) {
        return getCard(uuid);
    }

    /**
     * 根据ID查找一个卡片
     *
     * @param uuid 卡片ID
     * @return if uuid is exist,this method return Card
     */
    public Card getCard(String uuid) {
        // A linear scan that returns the first card whose id equals uuid, or null; a null uuid
        // never matches.
        Card result = null;
        synchronized (mCardList) {
            for (Card card : mCardList) {
                if (card.getCardId().equals(uuid)) {
                    result = card;
                    break;
                }
            }
        }
        return result;
    }

    /*
     * 增加/更新卡片
     */
    public void onCardEvent(DiscoveredCard msg) {
        Card card;
        // Lookup and add share one lock, so two events for the same new id cannot add it twice.
        // Only a message containing a "card" key creates a card, and a type CardHelper cannot
        // build leaves nothing added. The sync runs outside the lock.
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
        if (card != null) {
            card.sync(msg.json);
        }
    }

    /**
     * 卡片同步事件
     */
    public void notifyChanged() {
        if (mOnCardSyncListener != null) {
            mOnCardSyncListener.onCardSync();
        }
    }

    private Card newCard(CardType cardType, String uuid) {
        Card result = null;
        result = CardHelper.newCard(uuid, cardType);
        return result;
    }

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
