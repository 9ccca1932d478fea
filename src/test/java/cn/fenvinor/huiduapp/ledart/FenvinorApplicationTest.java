package cn.fenvinor.huiduapp.ledart;

import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FenvinorApplicationTest {

    @Test
    public void startLoadsTheBundledCardModels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FenvinorApplication);
        assertSame(RuntimeEnvironment.getApplication(), FenvinorApplication.getApp());
        assertSame(FenvinorApplication.getApp(), FenvinorApplication.getAppContext());

        CardModel model = CardModel.get(CardType.FULL_COLOR, 2);
        assertEquals("C15", model.getName());
        assertEquals(CardType.SIMPLE_COLOR, CardModelListManager.getCardModels().get(0).getCardType());
    }
}
