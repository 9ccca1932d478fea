/*
 * Tests how RecommendPlanner turns a card's limits and a screen of modules into plan options,
 * send-card groups and a receiving-card layout. PlanInput, ScreenSpec and LayoutCandidate are
 * created through `planner.new`, so each one is bound to the test's planner instance. The `card`
 * helper varies only the area, width and height limits, which lets each assertion isolate one
 * limit.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The calculator's card limits and receiving-card plan. */
public class RecommendPlannerTest {

    private final RecommendPlanner planner = new RecommendPlanner();

    /**
     * Hub type, hub count, model code and spare flag are fixed, so two inputs built here differ
     * only in the three limits passed in.
     */
    private RecommendPlanner.PlanInput card(int maxArea, int maxWidth, int maxHeight) {
        RecommendPlanner.PlanInput input = planner.new PlanInput();
        input.maxArea = maxArea;
        input.maxWidth = maxWidth;
        input.maxHeight = maxHeight;
        input.hubType = RecommendPlanner.HubType.Hub75;
        input.hubCount = 12;
        input.modelCode = "C15";
        input.hasSpare = true;
        return input;
    }

    @Test
    public void cardLimits_aScreenOverAnyLimitGetsNoPlan() {
        // 10 x 10 modules of 64 x 32 = 640 x 320 px.
        RecommendPlanner.ScreenSpec screen = planner.new ScreenSpec(5, 64, 32, "75");
        // 640 x 320 px is 204800 px. An exact fit on all three limits gets a plan. Each following
        // line drops one limit to one below the screen and makes the others roomy (1 << 20 =
        // 1048576 px, 4096 px).
        assertTrue(planner.selectOptions(card(640 * 320, 640, 320), screen, 10, 10, false).isAnyEnabled());
        assertFalse(planner.selectOptions(card(640 * 320 - 1, 4096, 4096), screen, 10, 10, false).isAnyEnabled());
        assertFalse(planner.selectOptions(card(1 << 20, 639, 4096), screen, 10, 10, false).isAnyEnabled());
        assertFalse(planner.selectOptions(card(1 << 20, 4096, 319), screen, 10, 10, false).isAnyEnabled());
    }

    @Test
    public void syncCardsBypassThePlanAndNeedReceivingCardsOnlyWithASpare() {
        RecommendPlanner.ScreenSpec screen = planner.new ScreenSpec(5, 64, 32, "75");
        // Limits of 1 px would fail any plan, so whatever is enabled here comes from `bypassPlan`
        // alone.
        RecommendPlanner.PlanInput input = card(1, 1, 1);
        input.bypassPlan = true;
        input.hasSpare = false;
        RecommendPlanner.PlanOptions options = planner.selectOptions(input, screen, 10, 10, false);
        assertTrue(options.cost.enabled && options.performance.enabled);
        assertFalse(options.cost.preferred);
        input.hasSpare = true;
        assertTrue(planner.selectOptions(input, screen, 10, 10, false).performance.preferred);
    }

    @Test
    public void sendCardPlan_aBandOverTheCardsLimitsIsOneGroupNotAnEmptyOneBeforeIt() {
        // One receiving card of 64 x 32 px on a send card 16 px high and under 64 x 32 px in area.
        RecommendPlanner.ScreenSpec screen = planner.new ScreenSpec(5, 64, 32, "75");
        RecommendPlanner.LayoutCandidate one = planner.new LayoutCandidate();
        one.columnCount = one.rowCount = one.xStep = one.yStep = 1;
        // The limits are 2047 px of area and 16 px of height, while one module is 64 x 32 = 2048
        // px and 32 px tall. The single card still forms one group of one, in both row-first and
        // this order.
        RecommendPlanner.LayoutResult plan = planner.plan(one, screen, 64 * 32 - 1, 4096, 16);
        assertEquals(1, plan.cellCount);
        assertEquals(1, plan.firstRowSize);
        assertEquals(1, planner.planRowsFirst(one, screen, 64 * 32 - 1, 4096, 16).cellCount);
    }

    @Test
    public void receivingCardPlan_coversTheScreenWithTheFewestCards() {
        // 10 x 10 modules of 64 x 32 on hub 75: five receiving cards, each 2 x 10 modules
        // (128 x 320 px, within a card's 65536 px).
        RecommendPlanner.ScreenSpec screen = planner.new ScreenSpec(5, 64, 32, "75");
        // 10 x 64 = 640 px across and 10 x 32 = 320 px down. Five cards of 2 x 10 modules each
        // cover 128 x 320 = 40960 px.
        RecommendPlanner.LayoutCandidate plan = planner.chooseLayout(screen, 10, 10, false, false);
        assertEquals(5, plan.columnCount);
        assertEquals(1, plan.rowCount);
        assertEquals(2, plan.xStep);
        assertEquals(10, plan.yStep);
        assertEquals(0, plan.xRemainder);
        assertEquals(0, plan.yRemainder);

        // 7 modules across do not split evenly: the last card takes the remainder.
        plan = planner.chooseLayout(screen, 7, 10, false, false);
        assertEquals(4, plan.columnCount);
        assertEquals(2, plan.xStep);
        assertEquals(1, plan.xRemainder);
    }
}
