package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.view.View;

/**
 * Preview of one program area in ProgramActivity's screen. Its id is the area's programAreaID and
 * it sits in a RelativeLayout; the renderers (TextSetting, ImagesSetting, ClockSetting) draw the
 * area into its background.
 */
public class CustomAreaView extends View {

    public CustomAreaView(Context context) {
        super(context);
    }
}
