/*
 * An Android editor screen for one full-color program. It loads a Screen either through
 * ScreenManager by "ScreenId" or from the "params" extra and its XML file. It then builds a
 * ProgramWorkSpace holding one AreaView per area, with one widget view per child node chosen by
 * the node's tag. Bottom pages are fragments swapped by openPage and showProgramItem, while
 * setting pages are pushed on a StackPageView. Single-finger drags pan the program container and
 * pinches zoom the workspace. Back closes pages first, and when none are open it saves through a
 * SendProgramTask and finishes. editArea must be set before page 3 opens, and the dispatch flags
 * block input while panel animations run.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.AddAreaFragment;
import cn.fenvinor.huiduapp.fullcolor.program.AddWidgetFragment;
import cn.fenvinor.huiduapp.fullcolor.program.AreaOperationFragment;
import cn.fenvinor.huiduapp.fullcolor.program.BaseProgramFragment;
import cn.fenvinor.huiduapp.fullcolor.program.FcProgramEditFragment;
import cn.fenvinor.huiduapp.fullcolor.program.GuidePageAreaFragment;
import cn.fenvinor.huiduapp.fullcolor.program.GuidePageWidgetFragment;
import cn.fenvinor.huiduapp.fullcolor.program.ImagePickerFragment;
import cn.fenvinor.huiduapp.fullcolor.program.SendProgramFragment;
import cn.fenvinor.huiduapp.fullcolor.program.adapter.AreaListAdapter;
import cn.fenvinor.huiduapp.fullcolor.program.setting.AnimationTextSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ClockSettingView;
import cn.fenvinor.huiduapp.fullcolor.program.setting.EffectSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.HumiditySettingView;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ProgramSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.TabbedSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.TemperatureSettingView;
import cn.fenvinor.huiduapp.fullcolor.program.setting.TextSettingView;
import cn.fenvinor.huiduapp.fullcolor.program.setting.TimerSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.VideoSettingPage;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.fullcolor.io.ScreenSerializer;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.loader.SendProgramTask;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CommonHintDialog;
import cn.fenvinor.view.RotateImageView;
import cn.fenvinor.view.recycleview.ItemDragTouchHelper;
import cn.fenvinor.view.recycleview.ItemSnapHelper;
import cn.fenvinor.view.recycleview.SnapLinearLayoutManager;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;
import com.galtedex.fullcolorprogram.text.ProgramSummarizer;
import com.galtedex.fullcolorprogram.text.ProgramSummary;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AnimationTextView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;
import com.galtedex.fullcolorprogram.view.widget.Widget;
import com.fenvinor.applibs.common.ViewBlurHelper;
import com.fenvinor.applibs.common.file.ActivityHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ImageUtils;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.fenvinor.applibs.common.util.TypefaceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

/**
 * Listens to its own toolbar clicks, to touches on every area view, to workspace layout passes and
 * to workspace scale changes, and implements the ProgramView2 calls such as openPage, addNodes and
 * selectNode.
 */
public class FcProgramActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, ProgramView2, ProgramWorkSpace.ScaleListener {
    /**
     * While false, dispatchTouchEvent returns true without passing the event on. The animation
     * listener clears it for the length of a panel animation, and setDispatchEventEnable can also
     * clear it.
     */
    private boolean dispatchTouchEnabled = true;

    /**
     * Key events are swallowed the same way as touches while this flag is false.
     */
    private boolean dispatchKeyEnabled = true;

    /**
     * True only while a single finger is down and may drag the container; a second pointer or a
     * lift clears it.
     */
    private boolean isTouchDown;
    /**
     * Returned by handleTouch. Once it is true, the area's click is not delivered, because an
     * OnTouchListener that returns true consumes the event.
     */
    private boolean hasMoved;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pointers are counted by hand from the DOWN and UP actions and reset to zero on ACTION_UP or
     * ACTION_CANCEL.
     */
    private int pointerCount;
    /**
     * The pinch baseline in pixels, taken again on each ACTION_POINTER_DOWN, so each MOVE zooms by
     * the change since the previous sample.
     */
    private int lastPointerDistance = 1;
    /**
     * Raw screen coordinates of the last drag sample, so moving the container does not shift the
     * reference point.
     */
    private int lastTouchX;
    private int lastTouchY;

    //编辑的区域
    private AreaView editArea = null;
    private Timer timer;
    private Animation openAnimation;
    private Animation closeAnimation;

    /**
     * Width and height of the display in LED pixels. Defaults apply until loadProgramData copies
     * the screen's size; they drive zoomToFit and the size of new areas.
     */
    private int originWidth = 128;
    private int originHeight = 64;
    private Screen screen;
    /** Set when an older caller opened the editor; null when ScreenId and ProgramId name the screen. */
    private ProgramParams params;
    private String programId;
    /**
     * Gates onClick, and decides whether back saves the program or only finishes.
     */
    private boolean programLoaded = false;

    //当前用户是否对区域做了变更（添加、删除、更改）
    private boolean areaDirty = false;
    /**
     * Set by onFragmentTypeChanged while a page that pauses the preview is open, and it blocks
     * resumeWorkSpace even after onRestart.
     */
    private boolean isSuspended;
    private long lastClickTime;
    /**
     * Guards pause and resume so that repeated calls from onStop, onRestart and page changes do
     * nothing after the first.
     */
    private boolean isStopped;
    /**
     * When false, onBackPressed only dismisses the hint dialog and ignores the rest of its steps.
     */
    private boolean backEnabled = true;
    private ProgramWorkSpace programWorkSpace;
    private PowerManager powerManager;
    private AreaListAdapter areaAdapter;
    private CommonHintDialog fragmentDialog;
    /**
     * Shared by both panel animations: input is disabled when one starts and enabled again when it
     * ends, so a page switch cannot begin mid-transition.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            dispatchTouchEnabled = false;
            dispatchKeyEnabled = false;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dispatchTouchEnabled = true;
            dispatchKeyEnabled = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private TextView zoomText;
    private RelativeLayout operationLayout;
    private FrameLayout programContainer;
    private StackPageView stackPageView;
    private ProgramSettingPage workSpaceSetting;
    private EffectSettingPage imageSetting;
    private VideoSettingPage videoSetting;
    private TextSettingView textSetting;
    private ClockSettingView clockSetting;
    private AnimationTextSettingPage animationTextSetting;
    private TemperatureSettingView temperatureSetting;
    private HumiditySettingView humiditySetting;
    private TimerSettingPage timeSetting;
    private View settingView;
    private FrameLayout settingLeft;
    private View controllerView;
    private View progressLayout;
    private TextView progressText;
    private TextView uploadProgressText;
    private RotateImageView progressBar;
    private RecyclerView areaList;
    private BaseProgramFragment currentFragment;
    private FragmentManager fragmentManager;
    private View contentView;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;

    /**
     * requestWindowFeature has to run before setContentView, and initViews has to run before
     * loadProgramData, because loadProgram fills programContainer, areaAdapter and the dots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_program);

        // The display size in device pixels is the target of zoomToFit and the bound for panning
        // the container.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        initViews();
        //初始化数据
        programLoaded = loadProgramData();

        if (!programLoaded) {
            Toast.makeText(this, getString(R.string.load_program_failed), Toast.LENGTH_SHORT).show();
        }

        // Runs even when loading failed, so the guide page can appear over an empty editor.
        showGuideIfNeeded();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityHelper.applyTheme(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.applyTheme(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with pauseWorkSpace in onStop. Animation only restarts if the display is on and no
        // pausing page is open.
        resumeWorkSpace();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseWorkSpace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (programWorkSpace != null) {
            // Removes the layout listener that setupWorkSpace added, then drops the area views.
            programWorkSpace.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            programWorkSpace.removeAllViews();
            programWorkSpace = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void finish() {
        // The preview is paused and the screen model cleaned up on every finish path: after a
        // save, after a failed load and after back with nothing loaded.
        super.finish();
        if (programWorkSpace != null) {
            programWorkSpace.pauseAnimation();
        }
        if (screen != null) {
            screen.cleanUp();
        }
    }

    /**
     * Back is handled in priority order: no workspace finishes at once, an open hint dialog is
     * dismissed, and then, if back is enabled, open setting pages are cleared, else an open
     * fragment returns to page 0, else the program is saved or the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (programWorkSpace == null) {
            finish();
            return;
        }
        //关闭弹框
        if (fragmentDialog != null && fragmentDialog.isAdded()) {
            fragmentDialog.dismiss();
            fragmentDialog = null;
        }

        if (backEnabled) {
            if (!stackPageView.isEmpty()) {
                // Every setting page is cleared at once, unlike the dimmed strip, which pops one
                // page per tap.
                stackPageView.clearPages();
                // The dim background and the click-catching strip are removed only when the stack
                // is actually empty.
                if (stackPageView.isEmpty()) {
                    settingView.setBackgroundColor(0);
                    settingLeft.setClickable(false);
                }
                return;

            } else if (currentFragment != null) {
                // The guide pages cannot be left with back.
                if (currentFragment instanceof GuidePageAreaFragment ||
                        currentFragment instanceof GuidePageWidgetFragment) {
                    return;
                }
                // Page 0 has no case in openPage, so a null fragment reaches showProgramItem,
                // which removes the current page and shows the operation bar again.
                switchPage(0);

            } else {
                if (programLoaded) {
                    saveProgram();
                } else {
                    finish();
                }
            }
        }
    }

    private void saveProgram() {
        showProgress(getString(R.string.saving_program));
        // Screens opened by "ScreenId" use the plain task. Screens from params override
        // sendProgram so that saving writes their own XML file and program list instead.
        SendProgramTask task = params == null ? new SendProgramTask() : new SendProgramTask() {
            @Override
            protected Boolean sendProgram(Screen... screens) {
                return saveParamsScreen(screens[0]);
            }
        };
        // The listener runs once the task reports a result, and onSaveFinished always ends the
        // activity.
        task.setListener(success -> onSaveFinished(success));
        task.execute(screen);
    }

    /**
     * The activity finishes even after a failed save, so the toast uses the application context,
     * which outlives it.
     */
    private void onSaveFinished(boolean success) {
        if (!success) {
            Toast.makeText(getApplicationContext(), R.string.save_failed,
                    Toast.LENGTH_SHORT).show();
        }
        //消除加载对话框
        hideProgress();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the setting pages, and only when at least one is open.
        if (!stackPageView.isEmpty()) {
            stackPageView.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void showGuideIfNeeded() {
        SharedPreferences preferences = getSharedPreferences("guide", Context.MODE_PRIVATE);
        // The guide opens while the "load" flag in the "guide" preferences is false or missing;
        // nothing in this class sets it.
        if (!preferences.getBoolean("load", false)) {
            switchPage(10);
        }
    }

    private void initViews() {
        operationLayout = (RelativeLayout) findViewById(R.id.layout_operation);
        programContainer = (FrameLayout) findViewById(R.id.layout_program_container);
        contentView = findViewById(R.id.content_view);

        settingView = findViewById(R.id.layout_setting_view);
        settingLeft = (FrameLayout) findViewById(R.id.v_setting_left);

        controllerView = findViewById(R.id.controller_view);

        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (RotateImageView) findViewById(R.id.progressBar);
        uploadProgressText = (TextView) findViewById(R.id.txt_upload_progress);

        areaList = (RecyclerView) findViewById(R.id.rv_area_list);

        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
        dot4 = (ImageView) findViewById(R.id.dot4);

        // All these buttons go through onClick, which applies the 500 ms throttle and the loaded
        // checks.
        findViewById(R.id.btn_add_area).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.zoomAdd).setOnClickListener(this);
        findViewById(R.id.zoomSubtract).setOnClickListener(this);
        findViewById(R.id.program_edit).setOnClickListener(this);
        findViewById(R.id.iv_program_border).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(view -> onBackClicked(view));

        // The stack page view and area list must exist before loadProgram, which fills the
        // adapter.
        initStackPageView();
        initAreaList();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void initStackPageView() {
        stackPageView = (StackPageView) findViewById(R.id.stackPageView);

        // Push and pop each get their own enter and exit animation, so pages slide in from the
        // right and back out the same way.
        stackPageView.setPushStackInAnimation(AnimationUtils.loadAnimation(this, R.anim.open_from_right));
        stackPageView.setPushStackOutAnimation(AnimationUtils.loadAnimation(this, R.anim.close_from_left));
        stackPageView.setPopInAnimation(AnimationUtils.loadAnimation(this, R.anim.open_from_left));
        stackPageView.setPopOutAnimation(AnimationUtils.loadAnimation(this, R.anim.close_from_right));
    }

    private void initAreaList() {
        SnapLinearLayoutManager linearLayoutManager = new SnapLinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        areaList.setLayoutManager(linearLayoutManager);

        ItemSnapHelper snapHelper = new ItemSnapHelper();
        snapHelper.attachToRecyclerView(areaList);

        areaAdapter = new AreaListAdapter();
        // Each callback maps a list model back to its view with findNodeView, an identity lookup
        // in the workspace.
        areaAdapter.setListener(new AreaListAdapter.AreaListListener() {
            @Override
            public void onAreaSelected(Area area) {
                AreaView view = (AreaView) findNodeView(area);
                if (view != null) {
                    // The edit area is set before switchPage(3), since openPage refuses page 3
                    // while editArea is null.
                    setEditArea(view);
                    view.bringToFront();
                    switchPage(3);
                }
            }

            @Override
            public void onAreaDeleted(Area area) {
                // The area is removed only after the user confirms in the dialog; cancelling
                // leaves it.
                fragmentDialog = CommonHintDialog.newInstance(R.string.sc_program_delete_area_title,
                        R.string.sc_program_delete_area_content);
                fragmentDialog.setButtonText(getString(R.string.cancel), getString(R.string.confirm));
                fragmentDialog.show(getSupportFragmentManager(), "deleteProgramDialog");
                fragmentDialog.setOnSureListener(() -> deleteArea(area));
            }

            private void deleteArea(Area area) {
                NodeView view = findNodeView(area);
                // Removing the view from the workspace and reloading the adapter keeps the list
                // and the workspace children in step.
                programWorkSpace.removeView(view);
                setModified(true);
                areaAdapter.loadAreas();
            }

            @Override
            public void onItemMoved(int fromPos, int toPos) {
                // Mirrors a drag in the list onto the workspace child order, so list positions and
                // workspace indexes stay aligned.
                programWorkSpace.moveChild(fromPos, toPos);
            }
        });
        areaList.setAdapter(areaAdapter);

        ItemDragTouchHelper touchHelper = new ItemDragTouchHelper(areaAdapter);
        touchHelper.attachToRecyclerView(areaList);
    }

    /**
     * Returns true only when both the screen and the program named by programId were found and
     * loaded. Each failure is logged and leaves the workspace unbuilt.
     */
    private boolean loadProgramData() {
        Intent intent = getIntent();
        String screenId = intent.getStringExtra("ScreenId");
        programId = intent.getStringExtra("ProgramId");
        // The older callers (card page, program lists) describe the screen in "params" instead.
        params = intent.getParcelableExtra("params");

        Log.d("FcProgramActivity", "initData::screen: " + screenId + ", program: " + programId);

        this.screen = params != null ? loadParamsScreen() : ScreenManager.getFullColorScreen(getApplicationContext(), screenId);

        if (screen == null) {
            Log.d("FcProgramActivity", "initData::load screen failed!");
            return false;
        }

        // Copied before loadProgram, so setupWorkSpace and new areas use the screen's LED size.
        originWidth = screen.getWidth();
        originHeight = screen.getHeight();

        // The program found here is never null when passed on, so loadProgram's branch that
        // creates a new program is not taken from this path.
        Program program = screen.getProgramWithId(programId);
        if (program == null) {
            Log.d("FcProgramActivity", "initData::program not found!");
            return false;
        }

        //加载节目信息
        loadProgram(program);
        return true;
    }

    /**
     * The screen of the older callers, kept as programs/<program id>.xml beside their program list
     * (FcDetailActivity reads it there). A program not kept yet gets a screen of the size and model
     * the params give, with one program, as FcNewScreenActivity makes one; screen and program take
     * the program id, a new one when params has none.
     */
    private Screen loadParamsScreen() {
        // A missing id is generated and written back into params, so the file name, screen id and
        // program id all agree.
        if (TextUtils.isEmpty(params.programId)) {
            params.programId = UUID.randomUUID().toString();
        }
        // getParamsFile reads this field, so it has to be set before the existence check.
        programId = params.programId;
        if (getParamsFile().exists()) {
            // An existing file wins; width, height and model from params are then ignored.
            return ScreenSerializer.load(getParamsFile().getPath());
        }
        String name = TextUtils.isEmpty(params.programName) ? getString(R.string.default_program_name) : params.programName;
        Screen created = new Screen(programId, name, params.width, params.height);
        // Falls back to the program type when no card model was passed.
        created.setCardModel(params.cardModel != null ? params.cardModel : params.programType);
        Program program = created.createDefaultProgram(this);
        program.setId(programId);
        program.setName(name);
        created.addChild(program);
        return created;
    }

    private File getParamsFile() {
        // The path depends on programId, so it names the wrong file if called before the id is
        // settled.
        return new File(FileHelper.getProgramDirPath(this), programId + ".xml");
    }

    /** Writes the screen of the older callers and puts its program first in their program list. */
    private boolean saveParamsScreen(Screen saved) {
        // The timestamp is set before writing, so the saved file carries the save time.
        saved.setLastModifyTime(System.currentTimeMillis());
        // A failed write returns false without touching the program list.
        if (!ScreenSerializer.save(getParamsFile(), saved)) {
            return false;
        }
        ProgramListHelper helper = new ProgramListHelper(this);
        // The list entry takes its name from the program whose id matches, plus the screen's size
        // and a type derived from its card model.
        helper.createOrUpdateProgramList(helper.new ProgramConfig(programId, saved.getProgramWithId(programId).getName(),
                saved.getWidth(), saved.getHeight(), 0, 0, 1, new Date(), ProgramType.getTypeOf(saved.getCardModel())));
        return true;
    }

    private void showProgress(String message) {
        // The spinner runs only while the overlay is visible; hideProgress stops both.
        progressBar.setAnimating(true);
        progressText.setText(message);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setAnimating(false);
        progressLayout.setVisibility(View.GONE);
    }

    private void setupWorkSpace() {
        // Both listeners are registered before the size check, so even a screen with no valid size
        // gets layout and scale callbacks.
        programWorkSpace.addScaleListener(this);
        programWorkSpace.getViewTreeObserver().addOnGlobalLayoutListener(this);

        if (originWidth <= 0 || originHeight <= 0) {
            return;
        }

        programWorkSpace.setOriginWidth(originWidth);
        programWorkSpace.setOriginHeight(originHeight);
        // Fits the LED size into the display size in device pixels.
        programWorkSpace.zoomToFit(screenWidth, screenHeight);
    }

    /**
     * Returns true when less than minPeriod ms has passed since the last accepted click, and only
     * accepted clicks move the mark. With 500 ms, clicks at 1000, 1300 and 1600 ms are accepted,
     * throttled and accepted, since 1300 is 300 ms after the mark and 1600 is 600 ms after it.
     */
    public boolean isClickThrottled(long minPeriod) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < minPeriod) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private void pauseWorkSpace() {
        // isStopped makes pausing idempotent, so a later resume is needed before the next pause
        // has effect.
        if (programWorkSpace != null && !isStopped) {
            isStopped = true;
            programWorkSpace.pauseAnimation();
        }
    }

    private void resumeWorkSpace() {
        boolean screenOn = powerManager.isScreenOn();
        // All four must hold: a workspace, a prior pause, the display on and no pausing page open.
        if (programWorkSpace != null && isStopped && screenOn && !isSuspended) {
            isStopped = false;
            programWorkSpace.resumeAnimation();
        }
    }

    private void validateAreasBeforeSend() {
        // Sending needs at least one area view in the workspace; page 4 is SendProgramFragment.
        if (programWorkSpace.getChildCount() > 0) {
            switchPage(4);
        } else {
            Toast.makeText(this, getResources().getString(R.string.add_area_before), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The throttle is checked first, so a click ignored for a missing workspace or failed load
        // still records the click time.
        if (isClickThrottled(500) || programWorkSpace == null || !programLoaded) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_add_area:
                switchPage(2);
                break;
            case R.id.iv_program_border:
                showWorkSpaceSettings(programWorkSpace);
                break;
            case R.id.program_edit:
                switchPage(5);  //节目编辑
                break;
            case R.id.send:
                validateAreasBeforeSend();
                break;
            case R.id.zoomAdd:
                programWorkSpace.zoomIn();
                break;
            case R.id.zoomSubtract:
                programWorkSpace.zoomOut();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, the event is reported as handled without reaching any view.
        return !dispatchTouchEnabled || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return !dispatchKeyEnabled || super.dispatchKeyEvent(event);
    }

    /**
     * Keeps the container exactly 20 px larger than the workspace in both axes. For example, a
     * 256×128 workspace gives a 276×148 container.
     */
    @Override
    public void onGlobalLayout() {
        // 更改节目显示区域大小
        if (programWorkSpace != null) {
            ViewGroup.LayoutParams workSpaceParams = programWorkSpace.getLayoutParams();
            ViewGroup.LayoutParams containerParams = programContainer.getLayoutParams();
            // Set only on a change: setting them asks for another layout, which calls back here.
            if (containerParams.width != workSpaceParams.width + 20 || containerParams.height != workSpaceParams.height + 20) {
                containerParams.width = workSpaceParams.width + 20;
                containerParams.height = workSpaceParams.height + 20;
                programContainer.setLayoutParams(containerParams);
            }
        }
    }

    @Override
    public void switchPage(int pageType) {
        openPage(pageType, null, true);
    }

    @Override
    public void openPage(int pageType, Bundle pageData, boolean withTransition) {
        // Page 3 edits editArea, so it is refused and logged when none is chosen.
        if (pageType == 3 && editArea == null) {
            Log.w("FcProgramActivity", "switchFragment: current edit area is null, cannot enter area operation!");
            return;
        }

        BaseProgramFragment fragment = null;
        // Every fragment gets an arguments bundle, even an empty one.
        if (pageData == null) {
            pageData = new Bundle();
        }

        // Types with no case here (0, 1, 6 and any others) leave the fragment null, which closes
        // the current page and shows the operation bar.
        switch (pageType) {
            case 2:
                fragment = new AddAreaFragment();
                break;

            case 3:
                fragment = new AreaOperationFragment();
                // Opening area operations marks the program modified.
                setModified(true);
                break;

            case 4:
                fragment = new SendProgramFragment();
                pageData.putString("programId", programId);
                pageData.putString("cardModel", screen.getCardModel());
                break;

            case 5:
                fragment = new FcProgramEditFragment();
                break;

            case 7:
                fragment = new ImagePickerFragment();
                pageData.putInt("type", 0);
                // Read before showProgramItem replaces currentFragment, so it records the page the
                // picker was opened from.
                pageData.putInt("lastPage", getCurrentPageType());
                break;

            case 8:
                fragment = new ImagePickerFragment();
                // Same picker as page 7 but with type 1.
                pageData.putInt("type", 1);
                pageData.putInt("lastPage", getCurrentPageType());
                break;

            case 9:
                fragment = new AddWidgetFragment();
                break;

            case 10:
                fragment = new GuidePageAreaFragment();
                break;

            case 11:
                fragment = new GuidePageWidgetFragment();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(pageData);
        }

        showProgramItem(fragment, withTransition);
    }

    /**
     * Requests made while an animation has input disabled are dropped, not queued.
     */
    @Override
    public synchronized void showProgramItem(BaseProgramFragment fragment, boolean withTransition) {
        if (!dispatchTouchEnabled || !dispatchKeyEnabled) {
            return;
        }

        // The two panel animations are loaded once, on the first animated switch, and reused.
        if (withTransition && (openAnimation == null || closeAnimation == null)) {
            openAnimation = AnimationUtils.loadAnimation(this, R.anim.full_panel_open);
            closeAnimation = AnimationUtils.loadAnimation(this, R.anim.full_panel_close);

            openAnimation.setAnimationListener(animationListener);
            closeAnimation.setAnimationListener(animationListener);
        }

        if (fragment == null) {
            // Closing all pages also forgets the edit area, so page 3 cannot reopen without a new
            // selection.
            editArea = null;
            if (withTransition) {
                operationLayout.startAnimation(openAnimation);
            }
            operationLayout.setVisibility(View.VISIBLE);

        } else {
            if (withTransition) {
                operationLayout.startAnimation(closeAnimation);
            }
            operationLayout.setVisibility(View.GONE);
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // The previous fragment is removed rather than hidden, so every page switch builds a fresh
        // fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (withTransition) {
            //设置切换动画
            transaction.setCustomAnimations(R.anim.full_panel_open, R.anim.full_panel_close);
        }

        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.remove(currentFragment);
        }

        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.controller_view, fragment);
            }
        }

        // Allows committing after the activity state is saved; the cost is that the transaction
        // may be lost on recreation.
        transaction.commitAllowingStateLoss();

        // The field is updated before the page type is read, so the value below is the new page's
        // type.
        currentFragment = fragment;
        int pageType = getCurrentPageType();

        onFragmentTypeChanged(pageType);

        //选择图片页面显示在设置面板之上
        if (pageType == 7 || pageType == 8) {
            controllerView.bringToFront();
        } else {
            settingView.bringToFront();
        }
    }

    /**
     * No open fragment counts as page 0.
     */
    private int getCurrentPageType() {
        return currentFragment == null ? 0 : currentFragment.getPageType();
    }

    /**
     * Types 1, 2 and 4 to 9 pause the preview and mark it suspended, while 0 and 3 clear the mark
     * and resume it. Other types, including the guide pages 10 and 11, change nothing. For
     * example, opening AddAreaFragment pauses and going back to page 0 resumes.
     */
    private void onFragmentTypeChanged(int pageType) {
        switch (pageType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                isSuspended = true;
                pauseWorkSpace();
                break;

            case 0:
            case 3:
                isSuspended = false;
                resumeWorkSpace();
                break;
        }
    }

    @Override
    public void fuzzyView(View childView) {
        ViewBlurHelper.showBlurredBackground(this, contentView, childView);
    }

    @Override
    public void loadProgram(Program program) {
        // A null program gets a new one with the screen's size, a random id and a generated name.
        // It is added to the screen and marked modified.
        if (program == null) {
            program = new Program();
            program.setWidth(screen.getWidth());
            program.setHeight(screen.getHeight());

            program.setId(UUID.randomUUID().toString());
            program.setName(screen.getNewProgramName(this.getString(R.string.program_name_prefix)));

            screen.addChild(program);

            setModified(true);
        }

        // Each load builds a new workspace and replaces whatever the container held.
        programWorkSpace = new ProgramWorkSpace(this, program);

        programContainer.removeAllViews();
        programContainer.addView(programWorkSpace);

        setupWorkSpace();

        //加载区域到工作区，移除空区域
        for (int i = 0; i < program.getChildCount(); i++) {
            // Every direct child of a program is cast to Area.
            Area album = (Area) program.getChildAt(i);

            if (album.getChildCount() == 0) {
                program.removeNode(album);
                i--;

            } else {
                AreaView areaView = createAreaView(album, false);
                Log.d("FcProgramActivity", "switchProgram:: create Area: " + areaView);

                if (areaView != null) {
                    programWorkSpace.addView(areaView);
                }
            }
        }

        refresh();
        areaAdapter.setProgram(program);
        areaAdapter.notifyDataSetChanged();

        // Posted with a 500 ms delay rather than run at once.
        areaList.postDelayed(() -> scrollToLastArea(), 500);
    }

    private void scrollToLastArea() {
        // An empty list gives position -1.
        int lastPosition = areaAdapter.getItemCount() - 1;
        areaList.scrollToPosition(lastPosition);
    }

    /**
     * Widget views go into the current edit area, one per node whose tag createWidget knows. Other
     * nodes are skipped, and the colored dots are updated afterwards.
     */
    @Override
    public void addNodes(Node... items) {
        AreaView areaView = getAreaView();
        if (areaView == null) {
            Log.w("FcProgramActivity", "addNewWidget:: no edit area!");
            return;
        }

        if (items != null && items.length > 0) {
            for (Node item : items) {
                Widget widgetView = createWidget(item);
                if (widgetView != null) {
                    areaView.addView(widgetView);
                }
            }
        }
        refresh();
    }

    @Override
    public void setArea(Area area) {
        // New areas get the full-screen default size from createAreaView, become the edit area,
        // and the list scrolls to its last item.
        AreaView areaView = createAreaView(area, true);
        programWorkSpace.addView(areaView);
        setEditArea(areaView);

        areaAdapter.loadAreas();
        areaList.scrollToPosition(areaAdapter.getItemCount() - 1);
    }

    /**
     * Every area view sends touches to handleTouch and clicks to onAreaClicked. When isCreate is
     * set, the area fills the screen inside the workspace border. Then one widget is added for
     * each child node of the model.
     */
    private AreaView createAreaView(Area area, boolean isCreate) {
        AreaView areaView = new AreaView(this, area);
        areaView.setClickable(true);
        areaView.setOnTouchListener(this);
        areaView.setOnClickListener(v -> onAreaClicked(v));

        if (area == null || isCreate) {
            // Example: originWidth 128, originHeight 64, border 2 and scale 2.0 give an original
            // area of 2,2 124×60. The margins are (int)(2×2+0.5)=4, and the layout size is
            // (int)(248+0.5)=248 by (int)(120+0.5)=120 px.
            int border = programWorkSpace.getOriginalBorderSize();

            //重置区域的尺寸
            areaView.setOriginalX(border);
            areaView.setOriginalY(border);

            areaView.setOriginalWidth(originWidth - border * 2);
            areaView.setOriginalHeight(originHeight - border * 2);

            //重置区域的位置
            float scale = programWorkSpace.getScale();

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            int newX = (int) (border * scale + 0.5);
            double newWidth = areaView.getOriginalWidth() * scale;
            double newHeight = areaView.getOriginalHeight() * scale;

            params.leftMargin = newX;
            // The top margin reuses the left one because the border is the same on both axes.
            params.topMargin = newX;

            params.width = (int) (newWidth + 0.5);
            params.height = (int) (newHeight + 0.5);

            areaView.setLayoutParams(params);
        }

        Area areaMode = areaView.getModel();
        for (int j = 0; j < areaMode.getChildCount(); j++) {
            Node subNode = areaMode.getChildAt(j);
            Widget subView = createWidget(subNode);
            if (subView != null) {
                areaView.addView(subView);
            }
        }

        return areaView;
    }

    private void onAreaClicked(View v) {
        // The result is ignored, so an area click always goes through. When it is accepted, it
        // starts a new 500 ms window that throttles toolbar clicks.
        isClickThrottled(500);

        AreaView areaView = (AreaView) v;

        // Brought to the top of the workspace so the edited area draws over overlapping ones.
        areaView.bringToFront();

        setEditArea(areaView);

        switchPage(3);
    }

    /**
     * Maps a node's tag to the widget view for its type, with a cast to the matching model class.
     * An unknown tag gives null, which every caller here skips. The tag must be non-null, since a
     * switch on a null String throws.
     */
    private Widget createWidget(Node item) {
        Widget widget = null;
        String tag = item.getTag();
        switch (tag) {
            case "Clock":
                widget = createClockArea((Clock) item);
                break;

            case "Video":
                widget = createVideoArea((Video) item);
                break;

            case "Text":
                widget = createTextArea((Text) item);
                break;

            case "Image":
                widget = createImageArea((Image) item);
                break;

            case "Temperature":
                widget = createTemperatureArea((Temperature) item);
                break;

            case "Humidity":
                widget = createHumidityArea((Humidity) item);
                break;

            case "Time":
                widget = createTimeArea((Time) item);
                break;

            case "AnimationText":
                widget = createAnimationTextArea((AnimationText) item);
                break;
        }

        return widget;
    }

    /**
     * Each of the four dots shows its own drawable when the summary reports text, time, image or
     * video content respectively, and gray otherwise.
     */
    @Override
    public void refresh() {
        Program program = programWorkSpace.getModel();

        ProgramSummary summary = ProgramSummarizer.summarize(program);

        dot1.setImageResource(summary.getHasText() ? R.drawable.shape_dot1 : R.drawable.shape_gray);
        dot2.setImageResource(summary.getHasTime() ? R.drawable.shape_dot2 : R.drawable.shape_gray);
        dot3.setImageResource(summary.getHasImage() ? R.drawable.shape_dot3 : R.drawable.shape_gray);
        dot4.setImageResource(summary.getHasVideo() ? R.drawable.shape_dot4 : R.drawable.shape_gray);
    }

    @Override
    public ProgramWorkSpace getWorkSpace() {
        return programWorkSpace;
    }

    @Override
    public void setEditArea(AreaView areaView) {
        editArea = areaView;
    }

    @Override
    public void setDispatchEventEnable(boolean touchEnabled, boolean keyEnabled) {
        this.dispatchTouchEnabled = touchEnabled;
        this.dispatchKeyEnabled = keyEnabled;
    }

    @Override
    public Screen getScreen() {
        return screen;
    }

    @Override
    public AreaView getAreaView() {
        return editArea;
    }

    @Override
    public void setModified(boolean dirty) {
        areaDirty = dirty;
    }

    /**
     * Decides whether the edit area may take a video. A video area always may; a screen with no
     * video support never may; on a single-video screen, a custom area may only if no other area
     * already holds video. Any other case is allowed.
     */
    @Override
    public boolean canAddVideo() {
        if (editArea == null) {
            return false;
        }

        Area area = editArea.getModel();
        int areaType = area.getAreaType();

        if (areaType == Area.VIDEO_AREA) {
            return true;
        }

        Screen screen = getScreen();
        int videoSupport = screen.getVideoSupportType();

        if (videoSupport == Screen.TYPE_NOT_SUPPORT) {
            return false;
        }

        if (videoSupport == Screen.TYPE_SINGLE_VIDEO) {
            // Only custom areas are checked against the others; on single-video screens other area
            // types fall through to true.
            if (areaType == Area.CUSTOM_AREA) {
                for (int i = 0; i < programWorkSpace.getChildCount(); i++) {
                    AreaView stateArea = (AreaView) programWorkSpace.getChildAt(i);

                    // The edit area is skipped so its own video does not block it.
                    if (stateArea == editArea) {
                        continue;
                    }

                    if (hasVideoArea(stateArea)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * An area counts as holding video if its type is the video area type or any direct child view
     * is a VideoAreaView. A null view or model counts as no video.
     */
    private boolean hasVideoArea(AreaView area) {
        if (area == null || area.getModel() == null) {
            return false;
        }

        if (area.getModel().getAreaType() == Area.VIDEO_AREA) {
            return true;
        }

        for (int j = 0; j < area.getChildCount(); j++) {
            View widget = area.getChildAt(j);
            if (widget instanceof VideoAreaView) {
                return true;
            }
        }

        return false;
    }

    /**
     * Two loads run in the background: Glide sets the displayed bitmap, and ImageDecodeTask reads
     * the image's type to turn effects off for GIFs. The view is returned before either finishes.
     */
    public ImageAreaView createImageArea(Image image) {
        final ImageAreaView imageView = new ImageAreaView(this, image);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Glide.with(this)
                .asBitmap()
                .load(image.getFilePath())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(540, 540) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                });

        new ImageDecodeTask(imageView).execute(image.getFilePath());
        return imageView;
    }

    public VideoAreaView createVideoArea(Video video) {
        VideoAreaView view = new VideoAreaView(this, video);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public TextAreaView createTextArea(Text text) {
        //当字体不存在时使用默认字体
        if (!TypefaceManager.getInstance(this).checkTypefaceExist(text.getFontFamily())) {
            text.setFontFamily("仿宋");
        }

        TextAreaView view = new TextAreaView(this, text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public AnimationTextView createAnimationTextArea(AnimationText text) {
        //当字体不存在时使用默认字体
        if (!TypefaceManager.getInstance(this).checkTypefaceExist(text.getFontName())) {
            text.setFontName("仿宋");
        }

        AnimationTextView view = new AnimationTextView(this, text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    public ClockAreaView createClockArea(Clock clock) {
        ClockAreaView view = new ClockAreaView(this, clock);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public TempAreaView createTemperatureArea(Temperature temperature) {
        TempAreaView view = new TempAreaView(this, temperature);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public HumidAreaView createHumidityArea(Humidity humidity) {
        HumidAreaView view = new HumidAreaView(this, humidity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public TimeAreaView createTimeArea(Time time) {
        TimeAreaView view = new TimeAreaView(this, time);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void selectNode(NodeView view) {
        // A null view means nothing is selected, and the user is asked to add content.
        if (view == null) {
            Toast.makeText(this, getString(R.string.please_add_content),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A new setting page is made on every call for the node's tag, and the matching field
        // keeps only the latest. Unknown tags show nothing.
        TabbedSettingPage settingPage = null;

        switch (view.getModel().getTag()) {
            case "Clock":
                clockSetting = new ClockSettingView();
                settingPage = clockSetting;
                break;

            case "Text":
                textSetting = new TextSettingView();
                settingPage = textSetting;
                break;

            case "Video":
                videoSetting = new VideoSettingPage();
                settingPage = videoSetting;
                break;

            case "Image":
                imageSetting = new EffectSettingPage();
                settingPage = imageSetting;
                break;

            case "Temperature":
                temperatureSetting = new TemperatureSettingView();
                settingPage = temperatureSetting;
                break;

            case "Humidity":
                humiditySetting = new HumiditySettingView();
                settingPage = humiditySetting;
                break;

            case "Time":
                timeSetting = new TimerSettingPage();
                settingPage = timeSetting;
                break;

            case "AnimationText":
                animationTextSetting = new AnimationTextSettingPage();
                settingPage = animationTextSetting;
                break;
        }

        if (settingPage != null) {
            // The page gets both the node view and the current edit area before it is pushed.
            settingPage.setShowArgs(view, editArea);
            showSettingFragment(settingPage);
        }
    }

    @Override
    public NodeView findNodeView(Node modelNode) {
        AreaView areaView;
        Widget widgetView;

        for (int i = 0; i < programWorkSpace.getChildCount(); i++) {
            areaView = (AreaView) programWorkSpace.getChildAt(i);
            Node model = areaView.getModel();
            if (model == modelNode) {
                return areaView;
            }

            for (int j = 0; j < areaView.getChildCount(); j++) {
                widgetView = (Widget) areaView.getChildAt(j);
                model = widgetView.getModel();
                if (model == modelNode) {
                    return widgetView;
                }
            }
        }

        return null;
    }

    public void showWorkSpaceSettings(ProgramWorkSpace workSpace) {
        // One workspace setting page is created lazily and reused on every opening.
        if (workSpaceSetting == null) {
            workSpaceSetting = new ProgramSettingPage();
        }

        workSpaceSetting.setShowArgs(workSpace);
        showSettingFragment(workSpaceSetting);

        // Dims the panel with translucent black and turns the strip beside it into a click target
        // that closes pages.
        settingView.setBackgroundColor(Color.parseColor("#55000000"));
        settingLeft.setClickable(true);
        settingLeft.setOnClickListener(v -> hideSettingPanel(v));
    }

    /**
     * Pops only the top page per tap, and removes the dim and the click target once the stack is
     * empty.
     */
    private void hideSettingPanel(View v) {
        if (!stackPageView.isEmpty()) {
            stackPageView.popPage();
        }

        if (stackPageView.isEmpty()) {
            settingView.setBackgroundColor(0);
            settingLeft.setClickable(false);
        }
    }

    private void showSettingFragment(StackPage stackPage) {
        stackPageView.pushPage(stackPage);
        // Pushing any setting page marks the program modified, even if nothing gets changed.
        setModified(true);
    }

    @Override
    public StackPageView getStackPageView() {
        return stackPageView;
    }

    @Override
    public void onScaleChanged(float scale) {
        // Truncates to a whole percent; for example, 1.5 shows "150%" and 0.333 shows "33%".
        String value = ((int) (scale * 100)) + "%";

        if (zoomText == null) {
            // Looked up on first use, since the workspace can report a scale before any later
            // lookup.
            zoomText = (TextView) findViewById(R.id.txtScale);
        }

        zoomText.setText(value);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    /**
     * Returns the first area in workspace child order that holds video, or null when none does or
     * nothing is loaded.
     */
    @Override
    public AreaView getVideoArea() {
        if (programWorkSpace == null) {
            return null;
        }

        for (int i = 0; i < programWorkSpace.getChildCount(); i++) {
            AreaView area = (AreaView) programWorkSpace.getChildAt(i);
            if (hasVideoArea(area)) {
                return area;
            }
        }

        return null;
    }

    /**
     * Card models starting with "D", in any case, allow 64 to 1280 by 64 to 720, and others allow
     * 64 to 1920 by 64 to 1088, bounds inclusive. For example, 1920×1080 fails on a "D" model and
     * passes otherwise. A null model counts as the wider range, and a null screen gives false.
     */
    @Override
    public boolean isVideoSizeSupport(int x, int y) {
        Screen screen = getScreen();

        if (screen != null) {
            String model = screen.getCardModel();
            model = (model == null ? "" : model.toUpperCase());

            if (model.startsWith("D")) {
                return x >= 64 && x <= 1280 && y >= 64 && y <= 720;
            } else {
                return x >= 64 && x <= 1920 && y >= 64 && y <= 1088;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself use the same handler with no view.
        return handleTouch(null, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event);
    }

    /**
     * Drags the program container with one finger and zooms the workspace with two. It returns
     * hasMoved, so a gesture that moved or pinched is consumed and does not become an area click.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        if (programWorkSpace == null) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount++;
                // A DOWN while a pointer is already counted is treated as multi-touch: dragging
                // stops and the gesture counts as moved.
                if (pointerCount > 1) {
                    isTouchDown = false;
                    hasMoved = true;
                    break;
                }

                hasMoved = false;
                // Raw coordinates are screen-based, so they stay stable while the container moves
                // under the finger.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                isTouchDown = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The distance is taken while both pointers are present, as the baseline for the
                // first pinch step.
                lastPointerDistance = getPointerDistance(event);
                pointerCount++;
                isTouchDown = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerCount = 0;
                isTouchDown = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1 && isTouchDown) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    int dx = x - lastTouchX;
                    int dy = y - lastTouchY;

                    // The coordinates are ints, so this rejects a sample with no movement, without
                    // updating the last position.
                    if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
                        return false;
                    }

                    //到达边缘时禁止继续滑动
                    if ((programContainer.getX() == (screenWidth - 10) && dx > 0)
                            || (programContainer.getX() == (10 - programContainer.getWidth()) && dx < 0)) {
                        return false;
                    }

                    if ((programContainer.getY() == (screenHeight - 10) && dy > 0)
                            || (programContainer.getY() == (10 - programContainer.getHeight()) && dy < 0)) {
                        return false;
                    }

                    // The new position is clamped to those limits. For example, x 1060 plus dx 30
                    // gives 1090, which is clamped to 1070.
                    int newX = (int) programContainer.getX() + dx;
                    int newY = (int) programContainer.getY() + dy;


                    if (programContainer.getWidth() + newX < 10) {
                        newX = 10 - programContainer.getWidth();
                    }

                    if (newX > screenWidth - 10) {
                        newX = screenWidth - 10;
                    }

                    if (programContainer.getHeight() + newY < 10) {
                        newY = 10 - programContainer.getHeight();
                    }

                    if (newY > screenHeight - 10) {
                        newY = screenHeight - 10;
                    }
                    programContainer.setX(newX);
                    programContainer.setY(newY);

                    lastTouchX = x;
                    lastTouchY = y;

                    // The 20 px threshold is tested on a single step's delta, not on the total
                    // distance dragged.
                    if (!hasMoved && (Math.abs(dx) > 20 || Math.abs(dy) > 20)) {
                        hasMoved = true;
                    }
                } else if (event.getPointerCount() >= 2) {
                    int pointerDistance = getPointerDistance(event);
                    // Zoom follows the change in finger spread; for example, a previous 200 px and
                    // a current 230 px calls zoomBy(30).
                    int changedDistance = pointerDistance - lastPointerDistance;
                    lastPointerDistance = pointerDistance;

                    programWorkSpace.zoomBy(changedDistance);
                    // After zooming, the container is pulled back inside the on-screen limits.
                    clampWorkSpacePosition();
                    hasMoved = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                isTouchDown = false;

                if (pointerCount < 2 && (originWidth - programWorkSpace.getLayoutParams().width % originWidth > 0)) {
                    // On lifting a finger, scales above 1 snap to a whole number and others to one
                    // decimal. For example, 2.4 becomes 2, 2.6 becomes 3, and 0.46 becomes 0.5.
                    float scale = programWorkSpace.getScale() > 1
                            ? Math.round(programWorkSpace.getScale())
                            : Math.round(programWorkSpace.getScale() * 10) / 10f;

                    programWorkSpace.setScale(scale);
                    clampWorkSpacePosition();
                }
                break;
        }
        return hasMoved;
    }

    /**
     * Applies the same 10 px on-screen limits as dragging, for use after the scale changes.
     */
    private void clampWorkSpacePosition() {
        float contentX = programContainer.getX();
        if (contentX > (screenWidth - 10)) {
            contentX = screenWidth - 10;
        }
        if (contentX < (10 - programContainer.getWidth())) {
            contentX = 10 - programContainer.getWidth();
        }
        programContainer.setX(contentX);

        float contentY = programContainer.getY();
        if (contentY > (screenHeight - 10)) {
            contentY = screenHeight - 10;
        }

        if (contentY < (10 - programContainer.getHeight())) {
            contentY = 10 - programContainer.getHeight();
        }
        programContainer.setY(contentY);
    }

    /**
     * Straight-line distance between the first two pointers, truncated to an int; for example,
     * points (0,0) and (30,40) give 50. The event must hold at least two pointers.
     */
    private int getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }


    //GIF 图片禁用特效
    private static class ImageDecodeTask extends AsyncTask<String, Void, ImageUtils.ImageInfo> {
        /**
         * Held weakly so a pending task does not keep the view from being collected.
         */
        private WeakReference<ImageAreaView> viewRef;

        public ImageDecodeTask(ImageAreaView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        protected ImageUtils.ImageInfo doInBackground(String... params) {
            // Only the first argument is read.
            String path = params[0];
            Uri uri = Uri.parse(path);
            // Only the schemes "http" and "https" go to fromUrl. Any other scheme, or none, is
            // resolved as a local path.
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                return ImageUtils.getNetImageInfo(path);
            } else {
                // The application context is used because this static task holds no activity.
                return ImageUtils.getImageInfo(UriUtils.getPath(uri, FenvinorApplication.getAppContext()));
            }
        }

        @Override
        protected void onPostExecute(ImageUtils.ImageInfo info) {
            // A null info or any type other than GIF leaves the view as is. Effects are switched
            // off only for a GIF whose view still exists.
            String mimeType = info == null ? null : info.mimeType;
            ImageAreaView view = viewRef.get();
            if ("image/gif".equals(mimeType) && view != null) {
                view.setEffectEnable(false);
            }
        }
    }
}
