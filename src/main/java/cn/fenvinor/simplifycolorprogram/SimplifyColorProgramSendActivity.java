/*
 * Sends one saved simple-color program to a card. It looks up the card from the intent's uuid,
 * loads the program screen from a JSON file named by programUUID, and hands both to a
 * SimplifyProgramSendView. The public methods hideProgressView, getLiearContent and
 * createProgramFile expose the loading overlay, the content container and a newly packaged program
 * file. Back presses depend on the send view's status, and every finish plays a slide transition.
 */
package cn.fenvinor.simplifycolorprogram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramPackage;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplifycolorprogram.view.SimplifyProgramSendView;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.umeng.analytics.MobclickAgent;

/**
 * 独立的简单编辑节目页面
 */

public class SimplifyColorProgramSendActivity extends Activity {

    private SimpleColorCard mCard;
    private SimplifyProgramSendView sendView;
    private LinearLayout linearProgress, liearContent;

    /**
     * Both ids come from intent extras in initData. uuid keys the CardManager lookup, and
     * programUUID names the program file to load.
     */
    public String uuid;
    public String programUUID;
    private Activity activity;
    /**
     * Loaded once in initData, and createProgramFile packages this same instance.
     */
    private SingleColorScreen screen;
    private String filePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied to the base context before the layout is inflated, and applied again
        // to the activity afterward.
        LangHelper.initLanguage(getBaseContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simplify_program_send);
        LangHelper.initLanguage(this);
        SystemBarHelper.integrationStatusBar(this);

        // initData may call finish() and return early, but finish does not end onCreate, so
        // initView and setListener still run after it.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        activity = this;
        filePath = FileHelper.getExternalFilesDir(this, null);
        Intent intent = getIntent();
        programUUID = intent.getStringExtra("programUUID");
        uuid = intent.getStringExtra("uuid");
        CardManager cardManager = CardManager.getInstance();
        mCard = ((SimpleColorCard) cardManager.getCard(uuid));
        // A null card passes this check. Only a card that is found but has no model ends the
        // screen with the load-failure toast.
        if (mCard != null && mCard.getModel() == null) {
            Toast.makeText(SimplifyColorProgramSendActivity.this, getString(R.string.get_program_file_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A null result means the program file could not be loaded, and the screen closes with the
        // same toast.
        screen = ProgramFileHelper.loadProgramFromJsonFile(this, filePath, programUUID);
        if (screen == null) {
            Toast.makeText(SimplifyColorProgramSendActivity.this, getString(R.string.get_program_file_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The send view is built and initialized here, before initView has looked up the loading
        // and content layouts.
        sendView = new SimplifyProgramSendView(activity);
        sendView.init(activity, screen, mCard);
    }

    private void initView() {
        linearProgress = (LinearLayout) findViewById(R.id.linearLoading);
        liearContent = (LinearLayout) findViewById(R.id.linear_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public LinearLayout getLiearContent() {
        return liearContent;
    }

    private void setListener() {
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Hides both the title frame and the loading layout, and nothing in this class shows them
     * again.
     */
    public void hideProgressView() {
        findViewById(R.id.frame_title).setVisibility(View.GONE);
        linearProgress.setVisibility(View.GONE);
    }

    /**
     * Runs ProgramFileHelper.filterAreas on each program of the loaded screen first, then packages
     * the whole screen and returns the string that ProgramPackage.createProgramFile gives back.
     */
    public String createProgramFile() {
        ProgramPackage programPackage = new ProgramPackage(this);
        for (Program program : screen.programs) {
            ProgramFileHelper.filterAreas(program);
        }
        return programPackage.createProgramFile(screen);
    }

    /**
     * Every exit plays the enter-from-left and exit-to-right pair, including the error paths in
     * initData and the go-back button.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * The back press is dropped unless the send view reports getProgramSendStatus() as true, so
     * the activity stays open while that flag is false.
     */
    @Override
    public void onBackPressed() {
        if (sendView.getProgramSendStatus()) {
            super.onBackPressed();
        }
    }
}
