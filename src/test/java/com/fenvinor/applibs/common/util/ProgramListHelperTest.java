/*
 * Saves, replaces, reads and deletes ProgramConfig entries through ProgramListHelper.
 * ProgramConfig is an inner class, so each entry is built with helper.new. The kept list outlives
 * the helper instance that wrote it.
 */
package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.entity.enumeration.ProgramType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProgramListHelperTest {

    @Test
    public void keptProgramsAreReplacedNewestFirstAndDeleted() throws Exception {
        ProgramListHelper helper = new ProgramListHelper(RuntimeEnvironment.getApplication());
        ProgramListHelper.ProgramConfig simple = helper.new ProgramConfig("p1", "Text", 64, 32, 0, 1, 0, new Date());
        helper.createOrUpdateProgramList(simple);
        helper.createOrUpdateProgramList(helper.new ProgramConfig("p2", "Video", 128, 64, 2, 8, 1, new Date(), ProgramType.Cx0));
        ProgramListHelper.ProgramConfig renamed = helper.new ProgramConfig("p1", "Text 2", 64, 32, 0, 1, 0, new Date());
        renamed.setOrdinaryProgram(true);
        // Same id p1 as the first save, so this replaces that entry rather than adding a third.
        helper.createOrUpdateProgramList(renamed);

        // A fresh helper sees the saved entries, so the list is read from storage and not from the
        // instance. The replaced p1, written last, comes first.
        List<ProgramListHelper.ProgramConfig> all = new ProgramListHelper(RuntimeEnvironment.getApplication()).getProgramList();
        assertEquals(2, all.size());
        assertEquals("Text 2", all.get(0).getProgramName());
        assertTrue(all.get(0).getIsOrdinaryProgram());
        assertEquals(ProgramType.Cx0, all.get(1).getProgramType());

        helper.deleteProgramList(all.get(1));
        assertTrue(helper.delete("p1"));
        assertTrue(helper.getProgramList().isEmpty());
        try {
            // simple's entry is gone after delete("p1"), and deleting a program that is not in the
            // list throws IOException.
            helper.deleteProgramList(simple);
            fail("a program that is not kept cannot be deleted");
        } catch (IOException expected) {
        }
    }
}
