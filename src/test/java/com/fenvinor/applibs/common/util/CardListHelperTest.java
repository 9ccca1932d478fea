/*
 * Stores four CardConfig entries through CardListHelper for the Robolectric application and reads
 * them back in display order. It then replaces one entry by id, removes another and converts the
 * rest to Card objects. Every call takes the application rather than a helper instance, so the
 * kept list lives across calls.
 */
package com.fenvinor.applibs.common.util;

import android.app.Application;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardListHelperTest {

    /**
     * Only id, ip, type code, online text and model vary. The type code 1 becomes
     * CardType.FULL_COLOR and 0 SIMPLE_COLOR, as the Card checks below show.
     */
    private static CardConfig config(String id, String ip, int type, String online, String model) {
        return new CardConfig(id, "name " + id, ip, 32, 64, model, type, online, 0);
    }

    @Test
    public void keptCardsAreReadSortedAddedAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        CardListHelper.addCard(app, config("net", "192.168.1.5", 0, "false", "S1"));
        CardListHelper.addCard(app, config("usb", "0.0.0.0", 0, "false", "S2"));
        CardListHelper.addCard(app, config("fc", "192.168.1.6", 1, "true", "C15"));
        CardListHelper.addCard(app, config("on", "192.168.1.7", 0, "true", "S9"));

        List<CardConfig> list = CardListHelper.getCardConfigList(app);
        // Full colour first; then online before offline; offline USB cards before network ones.
        assertEquals("fc", list.get(0).getCardId());
        assertEquals("on", list.get(1).getCardId());
        assertEquals("usb", list.get(2).getCardId());
        assertEquals("net", list.get(3).getCardId());

        // Adding an id that is already kept replaces its entry. After this and one removal, four
        // cards become three, and "net" at index 2 carries the new address.
        CardListHelper.addCard(app, config("net", "192.168.1.8", 0, "false", "S1"));
        // Only the card id is filled in, so removal is matched on the id.
        CardListHelper.remove(app, config("usb", "", 0, "", ""), true);
        list = CardListHelper.getCardConfigList(app);
        assertEquals(3, list.size());
        assertEquals("192.168.1.8", list.get(2).getIp());

        List<Card> cards = CardListHelper.getCardList(app);
        assertEquals(CardType.FULL_COLOR, cards.get(0).getType());
        assertEquals(CardType.SIMPLE_COLOR, cards.get(2).getType());
        assertEquals("192.168.1.8", cards.get(2).getNetParams().getIpAddress());
    }
}
