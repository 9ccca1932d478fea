package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.ProgramConfig;
import com.fenvinor.applibs.entity.DiscoveredCard;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ProgramType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramListHelperTest {

    @Test
    public void keptProgramsAreReplacedFilteredByCardKindAndDeleted() throws Exception {
        ProgramListHelper helper = new ProgramListHelper(RuntimeEnvironment.getApplication());
        ProgramConfig simple = new ProgramConfig("p1", "Text", 64, 32, 0, 1, 0, new Date());
        simple.setOrdinaryProgram(true);
        helper.createOrUpdateProgramList(simple);
        helper.createOrUpdateProgramList(new ProgramConfig("p2", "Video", 128, 64, 2, 8, 1, new Date(), ProgramType.Cx0));
        helper.createOrUpdateProgramList(new ProgramConfig("p2", "Video 2", 128, 64, 2, 8, 1, new Date(), ProgramType.Cx0));

        List<ProgramConfig> all = new ProgramListHelper(RuntimeEnvironment.getApplication()).getProgramList();
        assertEquals(2, all.size());
        assertTrue(all.get(0).getIsOrdinaryProgram());
        assertEquals("Video 2", all.get(1).getProgramName());
        assertEquals(ProgramType.Cx0, all.get(1).getProgramType());

        DiscoveredCard found = new DiscoveredCard();
        found.cardId = "FC-1";
        found.cardType = CardType.FULL_COLOR;
        found.json.put("card", new JSONObject());
        CardManager.getInstance().onCardEvent(found);
        List<ProgramConfig> ofCard = helper.getProgramList("FC-1");
        assertEquals(1, ofCard.size());
        assertEquals("p2", ofCard.get(0).getProgramId());
        assertEquals(2, helper.getProgramList("unknown card").size());

        helper.deleteProgramList(all.get(1));
        assertEquals("p1", helper.getProgramList().get(0).getProgramId());
        assertEquals(1, helper.getProgramList().size());
    }
}
