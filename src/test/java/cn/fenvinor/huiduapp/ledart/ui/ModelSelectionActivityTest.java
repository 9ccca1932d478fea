/*
 * Walks ModelSelectionActivity's steps by clicking views. It picks the colour type, enters a
 * screen size in metres or in module counts, chooses pitch, module size and hub from option lists,
 * and reaches a result page with module counts, pixels and recommended cards. Tapping a
 * recommendation starts RecommendCardsActivity for a result. The test builds that activity from
 * the started intent, reads the offered CardModel names, taps one, and feeds any result back.
 * Expected numbers follow from the option data and the calculator's rounding, pinned down case by
 * case; missing inputs stop with a toast and an empty recommendation list.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.recommend.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The model calculator from the settings tab: screen size, module and hub in, recommended control
 * card out, then the alternatives.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSelectionActivityTest {

    // Option ids of assets/model_selection_file.json.
    private static final int PITCH_P10 = 2;
    private static final int PITCH_P5 = 5;
    /**
     * Module sizes in pixels, matching the pixel totals asserted below.
     */
    private static final int SIZE_32x16 = 0;
    private static final int SIZE_64x32 = 1;
    private static final int HUB_75 = 0;
    private static final int HUB_12 = 2;

    private ModelSelectionActivity activity;

    @Before
    public void startCalculator() {
        activity = Robolectric.buildActivity(ModelSelectionActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Looks the option up inside the given list view, so the same small id means different options
     * in different lists.
     */
    private void pick(int listId, int optionId) {
        activity.findViewById(listId).findViewById(optionId).performClick();
    }

    /**
     * Fills one width and height pair; m_size_* take metres, and m_size_*2 take module counts once
     * pattern is clicked.
     */
    private void size(int inputWidth, int inputHeight, String width, String height) {
        ((EditText) activity.findViewById(inputWidth)).setText(width);
        ((EditText) activity.findViewById(inputHeight)).setText(height);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row through the adapter with no convert view, so rows off screen are read too;
     * each entry is colour type and model joined by a space.
     */
    private List<String> recommendedNames() {
        ListView list = activity.findViewById(R.id.recommendList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.cardType)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cardModel)).getText());
        }
        return names;
    }

    @Test
    public void fullColourScreen_recommendsACard_thenTakesAnAlternativeWithReceivingCards() {
        click(R.id.selectionFullColor);
        // Defaults: 1.2 m x 0.6 m.
        click(R.id.next_step_one);
        pick(R.id.modelList, PITCH_P5);
        pick(R.id.sizeList, SIZE_64x32);
        pick(R.id.hubList, HUB_75);
        click(R.id.next_step_two);

        // 1200 / 320 mm and 600 / 160 mm round to 4 x 4 modules of 64 x 32.
        assertEquals("4pcs * 4pcs", text(R.id.txtModules));
        // 4 modules of 64 px across and 4 of 32 px down give 256 x 128.
        assertEquals("256px * 128px", text(R.id.txtPixel));
        // The first card (in the calculator's order) that drives the hub-75 modules itself.
        assertEquals(List.of("Full colour D15"), recommendedNames());
        // No receiving-card block is shown while the recommended card drives the modules itself.
        assertEquals(View.GONE, activity.findViewById(R.id.receiveInfo).getVisibility());

        ListView list = activity.findViewById(R.id.recommendList);
        // Tapping the recommendation starts the alternatives screen for a result.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecommendCardsActivity.class.getName(), more.intent.getComponent().getClassName());

        Activity alternatives = Robolectric.buildActivity(RecommendCardsActivity.class, more.intent).setup().get();
        ListView cards = alternatives.findViewById(R.id.simpleRecommendList);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            offered.add(((CardModel) cards.getAdapter().getItem(i)).name);
        }
        assertEquals(List.of("D15", "D35", "C15", "C35", "A30", "A3", "A601"), offered);
        // A30 has no hub port of its own: the modules hang on receiving cards.
        cards.performItemClick(null, 4, 4);
        // A full-colour pick finishes the alternatives screen with a result.
        assertTrue(alternatives.isFinishing());
        // Handing that result back replaces the recommendation with A30 and shows the
        // receiving-card block.
        shadowOf(activity).receiveResult(more.intent, shadowOf(alternatives).getResultCode(),
                shadowOf(alternatives).getResultIntent());
        assertEquals(List.of("Full colour A30"), recommendedNames());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.receiveInfo).getVisibility());
        // One receiving card takes all 4 x 4 modules; the smallest hub-75 card with 4 rows.
        assertEquals("1 × R508", text(R.id.txtReceiveInfo));
        // The receiving cards are laid out as 1 across by 1 down.
        assertEquals("1", text(R.id.horizontalCount));
        assertEquals("1", text(R.id.verticalCount));
    }

    @Test
    public void singleColourScreen_recommendsTheSmallestCardOfEachColourLevel() {
        click(R.id.selectionSimpleColor);
        // At P10 a 32 x 16 module is 320 x 160 mm, so 1.2 m and 0.3 m give 3.75 and 1.875, rounded
        // to 4 and 2.
        size(R.id.m_size_width, R.id.m_size_height, "1.2", "0.3");
        // Needs a USB port.
        pick(R.id.communications, 0);
        click(R.id.next_step_one);
        pick(R.id.modelList, PITCH_P10);
        pick(R.id.sizeList, SIZE_32x16);
        pick(R.id.hubList, HUB_12);
        click(R.id.next_step_two);

        // 4 x 2 modules of 32 x 16; two rows need two hub-12 ports.
        assertEquals("128px * 32px", text(R.id.txtPixel));
        // Hub 12 has no three-colour cards; double then single colour.
        assertEquals(List.of("Double colour W62", "Single colour W62"), recommendedNames());

        ListView list = activity.findViewById(R.id.recommendList);
        // Row 1 is the single-colour recommendation; its request carries color_level 0.
        list.performItemClick(null, 1, 1);
        Intent more = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, more.getIntExtra("color_level", -1));
        Activity alternatives = Robolectric.buildActivity(RecommendCardsActivity.class, more).setup().get();
        ListView cards = alternatives.findViewById(R.id.simpleRecommendList);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            offered.add(((CardModel) cards.getAdapter().getItem(i)).name);
        }
        // E62 has no USB; U, S, E then W series, each by capacity.
        assertEquals(List.of("U62", "S63", "W62", "W63"), offered);
        // Single-colour alternatives are shown only: a tap returns nothing.
        cards.performItemClick(null, 0, 0);
        // The screen stays open because the tap sets no result.
        assertTrue(!alternatives.isFinishing());
    }

    @Test
    public void moduleCounts_roundToTheNearestModule_orAreTakenAsTyped() {
        click(R.id.selectionFullColor);
        // 1.44 m is 4.5 modules of 320 mm: an exact half rounds down; 0.73 m is 4.56 of 160 mm.
        size(R.id.m_size_width, R.id.m_size_height, "1.44", "0.73");
        click(R.id.next_step_one);
        pick(R.id.modelList, PITCH_P5);
        pick(R.id.sizeList, SIZE_64x32);
        pick(R.id.hubList, HUB_75);
        click(R.id.next_step_two);
        // The widths round to 4 modules, while the heights round up to 5.
        assertEquals("4pcs * 5pcs", text(R.id.txtModules));
        // The proportion shows the rounded size: 4 x 320 mm = 1.28 m and 5 x 160 mm = 0.8 m.
        assertEquals("1.28m * 0.8m", text(R.id.txtProportion));

        // reselect goes back to step one; pattern switches the size inputs to module counts.
        click(R.id.reselect);
        click(R.id.selectionFullColor);
        click(R.id.pattern);
        size(R.id.m_size_width2, R.id.m_size_height2, "3", "2");
        click(R.id.next_step_one);
        pick(R.id.modelList, PITCH_P5);
        pick(R.id.sizeList, SIZE_64x32);
        pick(R.id.hubList, HUB_75);
        click(R.id.next_step_two);
        assertEquals("3pcs * 2pcs", text(R.id.txtModules));
        // 3 x 64 = 192 and 2 x 32 = 64 pixels.
        assertEquals("192px * 64px", text(R.id.txtPixel));
    }

    @Test
    public void missingInputsStopAtTheirStep() {
        click(R.id.selectionSimpleColor);
        // An empty width stops step one with the proportion-info toast.
        size(R.id.m_size_width, R.id.m_size_height, "", "0.6");
        click(R.id.next_step_one);
        assertEquals(activity.getString(R.string.error_msg_necessarily_proportion_info), ShadowToast.getTextOfLatestToast());

        size(R.id.m_size_width, R.id.m_size_height, "1.2", "0.6");
        click(R.id.next_step_one);
        // A pitch is picked but no module size, so step two stops with the size-select toast.
        pick(R.id.modelList, PITCH_P10);
        click(R.id.next_step_two);
        assertEquals(activity.getString(R.string.error_msg_necessarily_size_select), ShadowToast.getTextOfLatestToast());
        // No recommendations are computed when step two is refused.
        assertEquals(0, ((ListView) activity.findViewById(R.id.recommendList)).getAdapter().getCount());
    }
}
