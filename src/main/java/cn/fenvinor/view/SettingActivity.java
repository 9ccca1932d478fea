/*
 * Base settings screen with a fixed frame: a title bar with a back button, a two-state action bar
 * and a body that receives a subclass's own layout. onCreate installs the frame layout and binds
 * its views. The overridden setContentView then puts any other layout into the body, so a subclass
 * must call super.onCreate before setting its own content. Position 0 of the action group acts as
 * back, and any other position calls the action and submit listeners in that order.
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class SettingActivity extends AppCompatActivity {

    public LinearLayout settingLayout;
    public LinearLayout settingContentLayout;
    public FrameLayout mainContainer;
    public FrameLayout contentContainer;
    private Activity activity;
    private ViewFlipper actionFlipper;
    private LinearLayout mainLayout;
    private OnActionListener actionListener;
    private OnSubmitListener submitListener;
    private LinearLayout progressLayout;
    private TextView readbackText;
    private ViewStub viewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // From API 19 the status bar is made translucent with a transparent colour, so the layout
        // draws behind it.
        final int fitsStatusBar = Build.VERSION.SDK_INT >= 19 ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0;
        if (fitsStatusBar != 0) {
            getWindow().addFlags(fitsStatusBar);
            SystemBarHelper.setStatusBarColor(getWindow(), 0x00000000);
        }

        activity = this;

        actionFlipper = (ViewFlipper) findViewById(R.id.base_action_flipper);
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        mainContainer = (FrameLayout) findViewById(R.id.main_linear1);
        contentContainer = (FrameLayout) findViewById(R.id.fl_container);
        mainLayout = (LinearLayout) findViewById(R.id.main_linear);
        progressLayout = (LinearLayout) findViewById(R.id.progress_linear);
        readbackText = (TextView) findViewById(R.id.txt_readback);
        settingLayout = (LinearLayout) findViewById(R.id.linear_setting);
        settingContentLayout = (LinearLayout) findViewById(R.id.linear_setting_cotent);

        findViewById(R.id.base_btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ButtonGroup actionGroup = (ButtonGroup) findViewById(R.id.base_action_group);
        actionGroup.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                if (position == 0) {
                    // Goes through onBackPressed rather than finish, so a subclass's own back
                    // handling also applies to this button.
                    activity.onBackPressed();
                } else {
                    // Both listeners may be set; the action listener runs first, then the submit
                    // listener.
                    if (actionListener != null) {
                        actionListener.onActionClicked();
                    }
                    if (submitListener != null) {
                        submitListener.onSubmit();
                    }
                }
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (layoutResID == R.layout.activity_setting) {
            // Only the frame layout becomes the real content view, through the AppCompat delegate.
            getDelegate().setContentView(layoutResID);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // With a null parent the root's layout_ attributes are ignored, so the body's default
            // LinearLayout parameters apply to it.
            View contentView = inflater.inflate(layoutResID, null);
            // Needs the frame layout from onCreate to be installed already; before that, R.id.body
            // is not found.
            LinearLayout body = (LinearLayout) findViewById(R.id.body);
            body.addView(contentView);
        }
    }

    public void setTitleText(String title) {
        TextView textView = (TextView) findViewById(R.id.base_txt_title);
        textView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        // Overridden so titles given as string resources show in the frame's own title view.
        setTitleText(getString(resId));
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Inflates the layout into the stub above the settings, once; returns its root view. */
    public View inflateViewStub(@LayoutRes int layoutResID) {
        viewStub.setLayoutResource(layoutResID);
        return viewStub.inflate();
    }

    /** Shows the settings again once the card's values are read back. */
    public void setMain_Linear_Visible() {
        mainLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /** Hides the settings behind the reading progress. */
    public void setMain_Linear_Hide() {
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /** The action buttons, or a busy indicator while a request to the card runs. */
    public enum ActionBarMode {
        ACTIONS, BUSY
    }

    public void setActionBarMode(ActionBarMode mode) {
        // BUSY shows the flipper's second child; any other mode shows the first.
        actionFlipper.setDisplayedChild(mode == ActionBarMode.BUSY ? 1 : 0);
    }

    public interface OnActionListener {
        void onActionClicked();
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
