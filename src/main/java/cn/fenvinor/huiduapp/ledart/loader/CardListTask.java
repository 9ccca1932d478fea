/*
 * Builds the device list on a worker: it snapshots the cards CardManager holds, drops cards that
 * have no model or fail the DeviceListFilter, turns the rest into CardConfig rows sorted by
 * CardConfigComparator, and posts them through the HandlerWorker handler message. The type set by
 * setSelectedType is not used for filtering; it is only copied into the result. loadCards is
 * static, so the same filtering can run without a task.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.Context;
import android.os.Handler;

import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.CardConfigComparator;
import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardListTask extends HandlerWorker<DeviceListFilter, CardListTask.CardListResult> {

    private WeakReference<Context> contextRef;
    private int selectedType;

    public CardListTask(Context context, Handler handler, int messageWhat) {
        super(handler, messageWhat);
        this.contextRef = new WeakReference<>(context);
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    protected CardListResult doWork(DeviceListFilter params) {
        return filterCards(params);
    }

    protected CardListResult filterCards(DeviceListFilter filter) {
        CardListResult result = new CardListResult();
        // The selected type is copied before the context check, so even an empty result carries
        // it.
        result.selectedType = selectedType;
        Context context = contextRef.get();
        // When the context has been collected, cards stays null and the receiver gets a result
        // with no list.
        if (context == null) {
            return result;
        }

        result.cards = loadCards(filter);
        return result;
    }

    /**
     * The cards discovery knows (CardManager) that have a model and pass the filter, as
     * CardConfig rows in CardConfigComparator order.
     */
    public static List<CardConfig> loadCards(DeviceListFilter filter) {
        List<Card> cards = CardManager.getInstance().getCardList();
        // Iterates a copy, so the loop reads a fixed snapshot of the manager's list.
        ArrayList<Card> cardList = new ArrayList<>(cards.size());
        cardList.addAll(cards);
        ArrayList<CardConfig> cardConfigs = new ArrayList<>();
        for (int i = 0; i < cardList.size(); i++) {
            Card card = cardList.get(i);
            // Cards without a model are skipped before filtering, which matchesFilter relies on
            // when it reads the model's Wi-Fi support.
            if (card.getModel() == null) {
                continue;
            }
            if (matchesFilter(card, filter)) {
                CardConfig cardConfig = CardHelper.createCardConfig(card);
                cardConfigs.add(cardConfig);
            }
        }

        Collections.sort(cardConfigs, new CardConfigComparator());
        return cardConfigs;
    }

    private static boolean matchesFilter(Card card, DeviceListFilter filter) {
        // A null filter accepts every card.
        if (filter == null) {
            return true;
        }

        int deviceType = filter.getDeviceType();
        // Device type 2 hides simple-color cards and 1 hides full-color cards; any other value
        // hides neither.
        if ((deviceType == 2 && card.getType() == CardType.SIMPLE_COLOR)
                || (deviceType == 1 && card.getType() == CardType.FULL_COLOR)) {
            return false;
        }

        if (filter.isOnline() && !card.isOnline()) {
            return false;
        }

        if (filter.isSupportVideo() && !card.isSupportVideo()) {
            return false;
        }

        if (filter.isSupportThrow() && !card.isSupportThrow()) {
            return false;
        }

        if (filter.isSupportWiFi() && !card.getModel().isSupportWiFi()) {
            return false;
        }

        // For remote control a card must have a network address other than 0.0.0.0.
        if (filter.isSupportRemoteCtrl() && "0.0.0.0".equals(card.getNetParams().getIpAddress())) {
            return false;
        }
        return true;
    }

    public static class CardListResult {
        public List<CardConfig> cards;
        public int selectedType;
    }
}
