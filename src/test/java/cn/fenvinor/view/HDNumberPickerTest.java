/*
 * Places the picker 700 pixels wide showing 7 of the values 1 to 16, clicks the row showing "4",
 * and runs two seconds of looper time for the slide. The test then requires index 3 to be
 * selected, the listener to be called once, and the row under the horizontal centre to show "4".
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hardware screens' horizontal value picker: a tapped value slides to the middle. */
@RunWith(RobolectricTestRunner.class)
public class HDNumberPickerTest {

    @Test
    public void tappedValueIsSelectedAndSlidesToTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HDNumberPicker picker = new HDNumberPicker(activity);
        activity.setContentView(picker, new ViewGroup.LayoutParams(700, 60));
        picker.setDisplayCount(7);
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            values.add(String.valueOf(i));
        }
        picker.setItemList(values);
        List<Integer> selected = new ArrayList<>();
        picker.setOnSelectedItemChangedListener((view, index) -> selected.add(index));
        // Lets the RecyclerView lay out its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) picker.getChildAt(0);
        View four = null;
        // Only rows already laid out are searched, so four stays null if "4" is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_view);
            if ("4".contentEquals(text.getText())) {
                four = list.getChildAt(i);
            }
        }
        four.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Indexes count from 0, so "4", the fourth value, is index 3.
        assertEquals(3, picker.getSelectedIndex());
        assertEquals(Arrays.asList(3), selected);
        // (350, 30) is the centre of the 700x60 picker.
        View middle = list.findChildViewUnder(350, 30);
        assertEquals("4", ((TextView) middle.findViewById(R.id.text_view)).getText().toString());
    }
}
