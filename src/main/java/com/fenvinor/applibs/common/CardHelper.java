/*
 * Static helpers keyed on CardType and card data: choose a tick adapter, create an empty card,
 * copy a card into a CardConfig summary, and map a model name or card id to a ProgramType. Both
 * factory methods return null for any type other than FULL_COLOR and SIMPLE_COLOR, so callers must
 * handle null.
 */
package com.fenvinor.applibs.common;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.TickAdapter;
import com.fenvinor.applibs.service.imp.FullColorTickAdapter;
import com.fenvinor.applibs.service.imp.SimpleColorTickAdapter;

public class CardHelper {
    public static TickAdapter getTickAdapter(CardType type) {
        TickAdapter result = null;
        if (type == CardType.FULL_COLOR) {
            result = new FullColorTickAdapter();
        } else if (type == CardType.SIMPLE_COLOR) {
            result = new SimpleColorTickAdapter();
        }
        return result;
    }

    public static Card newCard(String uuid, CardType cardType) {
        Card result = null;
        if (cardType == CardType.FULL_COLOR) {
            result = new FullColorCard(uuid);
        } else if (cardType == CardType.SIMPLE_COLOR) {
            result = new SimpleColorCard(uuid);
        }
        return result;
    }

    /**
     * The online flag is passed as the string "true" or "false". Simple-colour cards also carry
     * colour and grey modes and use the SIMPLE_COLOR ordinal, while every other type uses its own
     * ordinal. The model, screen and network params must be non-null, since the branches read them
     * without checks.
     */
    public static CardConfig createCardConfig(Card card) {
        String isOnline = "false";
        if (card.isOnline()) {
            isOnline = "true";
        }
        CardConfig cardConfig = null;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            SimpleColorCard.ColorMode cmode = card.getScreenParams().getColorMode();
            SimpleColorCard.GrayMode grayMode = card.getScreenParams().getGrayMode();
            cardConfig = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(),
                    card.getSize().getHeight(), card.getSize().getWidth(), card.getModel().getName(), card.getLastUpdateTime(), CardType.SIMPLE_COLOR.ordinal(), cmode, grayMode, isOnline, card.getScreenStatus());
        } else {
            cardConfig = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(),
                    card.getSize().getHeight(), card.getSize().getWidth(), card.getModel().getName(), card.getLastUpdateTime(), card.getType().ordinal(), isOnline, card.getScreenStatus());
        }
        cardConfig.setModelId(card.getModel().getId());
        cardConfig.setFirmwareVersion(card.getVersion());
        return cardConfig;
    }

    /**
     * Program series of a full-colour card, from its model name or from a card id that starts
     * with it (e.g. "C30-..."): A60x (A601..A603), AX0 (A30, A30+), Cx0/Dx0/Lx0 (C10, D30, L10),
     * Cxi, then Cx/Dx for the other C and D models; anything else is Unsupported. The inverse of
     * SPHelper.getModelNameByProgramType.
     */
    public static ProgramType getProgramTypeById(String modelNameOrId) {
        if (modelNameOrId == null) {
            return ProgramType.Unsupported;
        }
        String name = modelNameOrId.trim();
        // Only the text before the first dash is kept, and only when the dash is not at the start.
        // So "C30-8F2" becomes "C30", while "-C30" is left whole and matches nothing.
        int dash = name.indexOf('-');
        if (dash > 0) {
            name = name.substring(0, dash);
        }
        // Each pattern must match the whole name, and they are tried in order so the narrower ones
        // win. "C30" and "C10C" hit Cx0 before Cx, "C16i" hits Cxi and "C16" falls to Cx. "A60"
        // with no last digit matches AX0 rather than A60x.
        if (name.matches("A60\\d")) {
            return ProgramType.A60x;
        } else if (name.matches("A\\d0\\+?")) {
            return ProgramType.AX0;
        } else if (name.matches("C\\d0C?")) {
            return ProgramType.Cx0;
        } else if (name.matches("D\\d0")) {
            return ProgramType.Dx0;
        } else if (name.matches("L\\d0")) {
            return ProgramType.Lx0;
        } else if (name.matches("C\\d+i")) {
            return ProgramType.Cxi;
        } else if (name.matches("C\\d+.*")) {
            return ProgramType.Cx;
        } else if (name.matches("D\\d+.*")) {
            return ProgramType.Dx;
        }
        return ProgramType.Unsupported;
    }
}
