package cn.fenvinor.huiduapp.simplecolor;

import android.content.Intent;
import android.view.View;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenvinor.huiduapp.R;
import standin.card.StandInCard;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;

/** The old remote: screen off, a program by number, the counter, through the card's commands. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceActivityTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    @Test
    public void switchesTheScreenPicksAProgramAndCounts() throws Exception {
        Intent intent = new Intent().putExtra("uuid", card.scId);
        RemoteDeviceActivity activity = Robolectric.buildActivity(RemoteDeviceActivity.class, intent).setup().get();

        activity.findViewById(R.id.remoteSwitch).performClick();
        await(() -> card.status == 2);

        // the key pages join the pager when it is laid out
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View keys = activity.findViewById(R.id.remotePager);
        // a key counts only once the worker of the last command has ended
        Thread.sleep(300);
        keys.findViewById(R.id.remoteNumber3).performClick();
        keys.findViewById(R.id.remoteNumberOK).performClick();
        // program numbers start at 1 on the keys, at 0 on the card
        await(() -> card.currentProgram == 2);

        Thread.sleep(300);
        keys.findViewById(R.id.remoteCountAdd).performClick();
        await(() -> card.lastCountOp == 0);
    }
}
