package com.fenvinor.applibs.service.imp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Random;
import java.util.function.Consumer;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery of both card families by the app's TickService, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class TickServiceTest {

    /** A loopback address of its own keeps runs on one machine apart. */
    public static String loopback() {
        Random r = new Random();
        return "127.0." + (1 + r.nextInt(250)) + "." + (2 + r.nextInt(250));
    }

    /**
     * Starts a stand-in card, points the discovery broadcast at it and runs TickService (on Wi-Fi)
     * until both of its cards are in CardManager and online.
     */
    public static StandInCard startAndDiscover() throws Exception {
        StandInCard card = new StandInCard(loopback()).start();
        System.setProperty("fenvinor.card.host", card.host);
        // cards of earlier tests (same ids, other addresses) must be asked for their info again
        Card.setAllCardOffline();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServiceController<TickService> service = Robolectric.buildService(TickService.class).create().startCommand(0, 1);
        try {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                if (found(card.scId, card.host) && found(card.fcId, card.host)) {
                    return card;
                }
            }
            throw new AssertionError("the stand-in card was not found");
        } finally {
            service.destroy();
        }
    }

    /** Known, online and at this address (a card of an earlier test has the same id). */
    private static boolean found(String id, String host) {
        Card c = CardManager.getInstance().findCard(id);
        return c != null && c.isOnline() && host.equals(c.getNetParams().getIpAddress());
    }

    /** Seven ticks that no card answers: each ages the single-colour cards, and the seventh puts them offline. */
    public static void takeSingleColourCardsOffline() {
        for (int tick = 0; tick < 7; tick++) {
            Card.onSendSCTick();
        }
    }

    /** Stops a card of startAndDiscover, if one was started, and points the app at no card. */
    public static void stop(StandInCard card) {
        if (card != null) {
            card.stop();
            System.clearProperty("fenvinor.card.host");
        }
    }

    /**
     * A rule that starts a card with startAndDiscover before each test (before its @Before methods) and hands it
     * to the test, and stops it after the test (after its @After methods).
     */
    public static TestRule standInCard(Consumer<StandInCard> use) {
        return new ExternalResource() {
            private StandInCard card;

            @Override
            protected void before() throws Exception {
                card = startAndDiscover();
                use.accept(card);
            }

            @Override
            protected void after() {
                stop(card);
            }
        };
    }

    private StandInCard card;
    @Rule
    public final TestRule standIn = standInCard(c -> card = c);

    @Test
    public void findsBothCardsAndKeepsTheOnlineListCurrent() {
        SimpleColorCard sc = (SimpleColorCard) CardManager.getInstance().findCard(card.scId);
        FullColorCard fc = (FullColorCard) CardManager.getInstance().findCard(card.fcId);
        assertEquals("StandIn SC", sc.getName());
        assertEquals(card.host, sc.getNetParams().getIpAddress());
        assertEquals(64, sc.getSize().getWidth());
        assertEquals("StandIn FC", fc.getName());
        assertEquals("5.2.0.0", fc.getVersion());
        assertEquals(card.host, fc.getNetParams().getIpAddress());
        assertTrue(CardManager.getInstance().getCards().contains(fc));

        // each tick the card does not answer ages it; the 7th puts it offline
        takeSingleColourCardsOffline();
        assertFalse(sc.isOnline());
        assertTrue(fc.isOnline());
    }
}
