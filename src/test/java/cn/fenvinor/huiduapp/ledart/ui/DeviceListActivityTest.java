/*
 * Drives DeviceListActivity under Robolectric with an intent carrying an online-only
 * DeviceListFilter and showWiFi set to false. It polls the activity's RecyclerView until a row for
 * the StandInCard's full-colour card id appears, then clicks that row and checks that the activity
 * finishes with RESULT_OK, the card id and the CardType ordinal. A second test calls
 * CardListTask.loadCards directly with device-type filters and with null. It checks which card
 * each filter keeps and that the unfiltered list follows CardConfigComparator order. Both tests
 * read the card field, which the rule's callback fills.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.loader.CardListTask;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeing the cards found on Wi-Fi and picking one, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Filled by the rule's callback below; the tests compare its fcId, scId and scName with the
     * listed rows and loaded configs.
     */
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    @Test
    public void listsTheFoundCardsAndReturnsThePickedOne() throws Exception {
        DeviceListFilter filter = new DeviceListFilter();
        // setOnline(true) is the only filter field set here, so the listing depends on the
        // StandInCard counting as online.
        filter.setOnline(true);
        // The activity gets the filter under the key "filter" and showWiFi as false, both from its
        // launch intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra("filter", filter).putExtra("showWiFi", false);
        Activity activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = null;
        // Cards arrive asynchronously, so the loop polls for up to 5000 ms in 20 ms steps. Each
        // pass runs pending main-looper tasks and lays the list out again, because RecyclerView
        // creates child views only during layout.
        for (long end = System.currentTimeMillis() + 5000; row == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // An exact 1080 x 1920 spec gives the rows room; without a layout getChildCount stays
            // 0 and findRow returns null.
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            row = findRow(list, card.fcId);
        }
        // If 5 seconds pass without the full-colour row, row is still null and this fails.
        assertTrue("the full-colour card is listed", row != null);
        // findRow matches either the id or the name field, so the single-colour card is found by
        // its name.
        assertTrue("the single-colour card is listed", findRow(list, card.scName) != null);

        // taps within 500 ms of the last one are taken as a double tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A single click on the full-colour row picks it; the checks below read the result the
        // activity set before finishing.
        row.itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(card.fcId, shadow.getResultIntent().getStringExtra("CardId"));
        // CardType travels as an int ordinal; the -1 default makes a missing extra fail rather
        // than match ordinal 0.
        assertEquals(CardType.FULL_COLOR.ordinal(), shadow.getResultIntent().getIntExtra("CardType", -1));
    }

    /** The filter keeps one family or both; the rows come online cards first, then by model and name. */
    @Test
    public void filterKeepsTheAskedFamilyAndSortsTheRows() {
        DeviceListFilter single = new DeviceListFilter();
        // Device type 1 must yield exactly one config, the single-colour card's scId.
        single.setDeviceType(1);
        List<CardConfig> cards = CardListTask.loadCards(single);
        assertEquals(1, cards.size());
        assertEquals(card.scId, cards.get(0).getCardId());

        DeviceListFilter full = new DeviceListFilter();
        full.setDeviceType(2);
        // Device type 2 together with supportRemoteCtrl must put the full-colour card first.
        full.setSupportRemoteCtrl(true);
        assertEquals(card.fcId, CardListTask.loadCards(full).get(0).getCardId());

        // A null filter means no filtering. Each neighbouring pair must compare <= 0, which means
        // ascending order. With zero or one card the loop does not run and the check passes.
        List<CardConfig> all = CardListTask.loadCards(null);
        for (int i = 1; i < all.size(); i++) {
            assertTrue(new com.fenvinor.applibs.common.util.CardConfigComparator().compare(all.get(i - 1), all.get(i)) <= 0);
        }
    }

    /**
     * Scans only the child views attached now, returning the first holder whose id or name text
     * equals text, else null; rows outside the laid-out area are not found.
     */
    private static RecyclerView.ViewHolder findRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView id = holder.itemView.findViewById(R.id.txt_card_id);
            TextView name = holder.itemView.findViewById(R.id.txt_card_name);
            if ((id != null && text.equals(id.getText().toString())) || (name != null && text.equals(name.getText().toString()))) {
                return holder;
            }
        }
        return null;
    }
}
