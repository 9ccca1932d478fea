/*
 * Finds the known cards a screen program can be sent to. A card matches when its width and height
 * equal the screen's and, unless the screen names no card model, its model name equals the
 * screen's. Matches become CardForSendModel entries in the manager's list order, are wrapped in
 * MatchedCards and are posted through the HandlerWorker handler.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.huiduapp.ledart.entity.model.CardForSendModel;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询匹配当前screen的所有卡片
 */
public class MatchCardsTask extends HandlerWorker<Screen, MatchCardsTask.MatchedCards> {

    public MatchCardsTask(Handler handler, int messageWhat) {
        super(handler, messageWhat);
    }

    @Override
    protected MatchedCards doWork(Screen screen) {
        return matchCards(screen);
    }

    protected MatchedCards matchCards(Screen param) {
        List<CardForSendModel> cards = findMatchingCards(param.getWidth(),
                param.getHeight(), param.getCardModel());
        return new MatchedCards(cards);
    }

    private List<CardForSendModel> findMatchingCards(int width, int height, String model) {
        // Loops over a copy of the manager's card list.
        ArrayList<Card> cards = new ArrayList<>(CardManager.getInstance().getCardList());
        ArrayList<CardForSendModel> list = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);

            // A card without a model gets an empty name, so it matches only screens that name no
            // model.
            String cardModel = "";
            CardModel model1 = card.getModel();
            if (model1 != null) {
                cardModel = model1.getName();
            } else {
                Log.w("Ling", "getMatchedCards:: card model is null: " + card.getCardId());
            }

            // An empty or null screen model accepts every card; otherwise the names must be equal.
            if (TextUtils.isEmpty(model) || model.equals(cardModel)) {
                // A 128 by 64 screen matches only a card sized exactly 128 by 64.
                boolean matched = width == card.getSize().getWidth() && height == card.getSize().getHeight();
                if (matched) {
                    CardForSendModel cardForSendModel = CardForSendModel.fromCard(card);
                    list.add(cardForSendModel);
                }
            }
        }
        return list;
    }

    public static class MatchedCards {
        private List<CardForSendModel> cards;

        public MatchedCards(List<CardForSendModel> cards) {
            this.cards = cards;
        }

        public List<CardForSendModel> getCards() {
            return cards;
        }
    }
}
