package com.fenvinor.applibs.common.util;

import android.content.Context;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The list of cards kept on the phone (FileHelper.getCardListFilePath, a JSON array of
 * CardConfig rows), e.g. the cards added by hand or over USB, joined with the cards that
 * discovery found (CardManager). Rows are keyed by card id.
 */
public class CardListHelper {

    /**
     * The kept rows and a row for each found card (in place of a kept row of the same card), in
     * CardConfigComparator order.
     */
    public static synchronized List<CardConfig> getCardConfigList(Context context) {
        List<CardConfig> list = getKeptList(context);
        List<Card> found = CardManager.getInstance().getCardList();
        synchronized (found) {
            for (Card card : found) {
                // as in LoadDeviceListTask, a card without a model is left out
                if (card.getModel() != null) {
                    removeId(list, card.getCardId());
                    list.add(CardHelper.createCardConfig(card));
                }
            }
        }
        Collections.sort(list, new CardConfigComparator());
        return list;
    }

    /** The kept rows; empty when there are none or the file is bad. */
    private static List<CardConfig> getKeptList(Context context) {
        List<CardConfig> list = null;
        String json = FileHelper.ReadFile(FileHelper.getCardListFilePath(context));
        if (json != null) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<CardConfig>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * For each row of getCardConfigList, the found card, or else a card with the kept row's size,
     * colour and address.
     */
    public static List<Card> getCardList(Context context) {
        List<Card> cards = new ArrayList<>();
        for (CardConfig config : getCardConfigList(context)) {
            Card card = CardManager.getInstance().getCard(config.getCardId());
            if (card == null) {
                card = config.getCardType() == CardType.FULL_COLOR.ordinal()
                        ? new FullColorCard(config.getCardId()) : new SimpleColorCard(config.getCardId());
                card.syncUSBCard(config);
            }
            cards.add(card);
        }
        return cards;
    }

    /** Keeps the row, replacing a kept row of the same card. */
    public static synchronized void addCard(Context context, CardConfig config) {
        List<CardConfig> list = getKeptList(context);
        removeId(list, config.getCardId());
        list.add(config);
        save(context, list);
    }

    public static void remove(Context context, CardConfig config) {
        remove(context, config, false);
    }

    /** Drops the card's row, and with deleteCardFile also the card's own file. */
    public static synchronized void remove(Context context, CardConfig config, boolean deleteCardFile) {
        List<CardConfig> list = getKeptList(context);
        removeId(list, config.getCardId());
        save(context, list);
        if (deleteCardFile) {
            FileHelper.deleteFile(FileHelper.getCardPath(context, config.getCardId()));
        }
    }

    private static void removeId(List<CardConfig> list, String cardId) {
        for (Iterator<CardConfig> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getCardId().equals(cardId)) {
                it.remove();
            }
        }
    }

    private static void save(Context context, List<CardConfig> list) {
        FileHelper.writeData(new Gson().toJson(list), FileHelper.getCardListFilePath(context));
    }
}
