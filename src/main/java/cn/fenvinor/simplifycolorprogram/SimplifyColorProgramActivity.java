/*
 * Edits one display program and its preview: onCreate finds the card and program id (loadData),
 * then loads the saved screen model or builds a new one (loadProgram, newProgram), binds the
 * views, and waits for the first layout to size the preview and build the area views and settings
 * tabs. The model areas (textArea, imageArea, clockArea) and the area views in
 * currentAreaContainerList describe the same layout, one in screen pixels and one in preview
 * pixels, linked by mScale. Split and orientation changes update both, then call every refresh
 * listener. A touch listener pans the preview and pinch-zooms it, snapping to whole multiples of
 * the screen width. The send button saves the model before opening the send screen.
 */
package cn.fenvinor.simplifycolorprogram;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvinor.richeditor.RichEditHelper;
import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.BordersManager;
import cn.fenvinor.simplecolorprogram.CustomZoomAnimation;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.Border;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Effects;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.Text;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.simplifycolorprogram.adapter.ViewPagerAdapter;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaOrientation;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.fragment.ColckSetFragment;
import cn.fenvinor.simplifycolorprogram.fragment.PictureSetFragment;
import cn.fenvinor.simplifycolorprogram.fragment.ProgramSetFragment;
import cn.fenvinor.simplifycolorprogram.fragment.TextSetFragment;
import cn.fenvinor.simplifycolorprogram.view.BorderEfectView;
import cn.fenvinor.simplifycolorprogram.view.ClockLinearLayout;
import cn.fenvinor.simplifycolorprogram.view.ImageLinearLayout;
import cn.fenvinor.simplifycolorprogram.view.TextLinearLayout;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑节目主体Activity
 */
public class SimplifyColorProgramActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Kept after onCreate because newProgram reads the width, height, level and name extras from
     * it when no card is present.
     */
    private Intent detailsIntent;

    /**
     * Root layout that receives the pan and pinch touch listener.
     */
    private LinearLayout mParentArea;
    /**
     * Bottom panel that show_twoStage and hide_twoStage slide in and out; onBackPressed closes it
     * first when it is visible.
     */
    public FrameLayout container;
    private TextView mTextView;
    /**
     * Outer frame around the preview, always 20 px wider and taller than rll_program_edit_content;
     * dragging moves it with setX/setY.
     */
    private FrameLayout flt_program_edit_content;
    /**
     * Inner preview that holds the area views; its size is screen pixels times mScale, and
     * getMainEditViewGroup casts it to BorderEfectView.
     */
    private RelativeLayout rll_program_edit_content;
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    /**
     * Directory passed to ProgramFileHelper for loading and saving the program JSON.
     */
    public String filePath;
    private ColckSetFragment mColckSetFragment;
    /**
     * Tab pages for the ViewPager, rebuilt by initData whenever the area style changes.
     */
    public List<Fragment> list;
    public FragmentManager mFragmentManager;
    public ViewPagerAdapter mViewPagerAdapter;
    public ProgramSetFragment mProgramSetFragment;
    public TextSetFragment mTextSetFragment;
    public PictureSetFragment mPictureSetFragment;
    /**
     * Shows the zoom factor as a whole percentage, set in getScreenScaleInfo.
     */
    private TextView textScale;
    private RelativeLayout img_scale_layout;
    private RelativeLayout rl_edit_layout;
    /**
     * masking and view below both point to the R.id.masking view; masking is animated, view gets
     * the click listener.
     */
    private View masking;
    private View view;
    public int mCurrentAreaStyle = 0; //当前区域类型（0:text 1:image 2:clock）
    /**
     * True while the animated snap zoom runs; both zoom methods return at once while it is set.
     */
    private boolean mViewZooming = false;
    /**
     * Preview pixels per screen pixel, kept between 1 and 20 by the zoom code and copied into
     * screen.scale so it is saved with the program.
     */
    public float mScale = 1.0f; //屏幕缩放比例（默认为1:1）
    //判断设置区域是否显示
    private boolean mIsAreaSettingShow = false;
    //判断设置区域支持对象是否显示
    private boolean mIsAreaSettingDialogShow = false;
    /**
     * Program id used as the key of the saved JSON under filePath; loadData fills it from the card
     * or a random UUID when the intent gives none.
     */
    public String programUUID;
    /**
     * Card id from the intent, used to look up the card in CardManager and passed on to the send
     * screen.
     */
    private String uuid;

    public SingleColorScreen screen;//整个屏幕
    /**
     * First entry of screen.programs; every edit in this activity works on index 0.
     */
    public Program program;

    /**
     * Null when no card id was given; then the screen size comes from the model and the intent
     * extras.
     */
    private SimpleColorCard mCard;
    private int mEditProgramID;//此节目显示的子节目id
    private String mDeviceName;
    private String mIpAddress;
    /**
     * True when no usable saved program exists, which makes the layout code build default areas
     * and pick the initial zoom instead of restoring them.
     */
    private boolean mIsNewProgram;

    /**
     * Set together with mIsNewProgram each time the stored layout is dropped or missing, false
     * when a stored layout loads intact.
     */
    public boolean reCalAreaBorder;

    /**
     * Screen size and levels in screen pixels, taken from the card, the saved model or the intent
     * extras.
     */
    private int mColorLevel;
    private int mGrayLevel;
    private int mWidth;
    private int mHeight;

    /**
     * Window size read once in onCreate; the landscape drag code uses them swapped.
     */
    private int mWindowWidth;
    private int mWindowHeight;


    /**
     * Called before the send button saves, so a settings page can push pending edits into the
     * model first.
     */
    private SendProgramListener sendProgramListener;
    /**
     * False while the editor panel sits in the landscape container; back press and the scale
     * button switch it back.
     */
    private boolean portraitFlag = true;
    private RelativeLayout relative_main;
    private RelativeLayout relative_landscape;
    /**
     * 200 dp in pixels, the portrait height of the edit panel and the lower limit for dragging the
     * preview.
     */
    private int rl_edit_height;

    /**
     * Layout kind of the current areas; createArea and initData both set it, and the orientation
     * code switches on it.
     */
    private CurrentAreaType currentAreaType = CurrentAreaType.TEXT_AREA;

    private List<Map<String, Object>> mEffectsList;

    /**
     * Model areas currently shown; the create*Area methods set them and the two-area layouts read
     * their coordinates.
     */
    private TextArea textArea;
    private ImageArea imageArea;
    private ClockArea clockArea;

    /**
     * Area views in the order they were added to the preview; cleared in createArea, and the
     * size-change methods return early when it holds fewer than two.
     */
    private List<CustomAreaLinearLayout> currentAreaContainerList = Collections.synchronizedList(new ArrayList<CustomAreaLinearLayout>());

    //改变计算区域位置的监听器集合
    private List<IOnRefreshAreaListener> onRefreshAreaListeners;

    /**
     * 设置2个区域的预览view长度和高度比例关系
     * 2个区域有上下或者左右排列（以上下排列和左右排列的左边区域或者上边区域为基准）
     * （barHeight或者barWidth两个所占长度中，某个分割条的基准位置）
     */
    private int widthRatio;
    /**
     * Like widthRatio, kept in screen pixels; for stacked areas it is the height of the second
     * area, and it is the full screen height after a single-area layout.
     */
    private int heightRatio;

    /**
     * 屏幕宽高比
     */
    private float mAspectRatio;

    /**
     * Order matters: loadData resolves the card and id that loadProgram needs, and initView must
     * find the preview views before setAreaWidthAndHeight registers its layout listener on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化语言
        LangHelper.initLanguage(getBaseContext());
        //设置layout内容
        setContentView(R.layout.activity_simplify_main);
        //取得FragmentManager
        mFragmentManager = getSupportFragmentManager();
        // Integrates the status bar with the layout before any view is looked up.
        SystemBarHelper.integrationStatusBar(this);
        filePath = FileHelper.getExternalFilesDir(this, null);
        //获取屏幕尺寸
        WindowManager wm = this.getWindowManager();
        // Width and height are read in whatever orientation the activity starts in; the drag
        // limits treat them as portrait values.
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        mWindowHeight = wm.getDefaultDisplay().getHeight();
        // Same 200 dp as the portrait edit panel height set in the scale button handler.
        rl_edit_height = DensityUtil.dip2px(SimplifyColorProgramActivity.this, 200);
        detailsIntent = this.getIntent();
        // May be null or empty; loadData then falls back to the card's stored program id or a new
        // UUID.
        programUUID = detailsIntent.getStringExtra("programUUID");

        uuid = detailsIntent.getStringExtra("uuid");
        //创建屏幕修改时的监听器集合
        onRefreshAreaListeners = new ArrayList<>();
        // loadData must run first so mCard and programUUID are ready for loadProgram.
        loadData();//加载数据
        loadProgram();
        initView();
        setAreaWidthAndHeight();
    }

    /**
     * Builds the tabs for the style that calculateLoadProgramAreaType and createArea left in
     * mCurrentAreaStyle.
     */
    private void initFragment() {
        initData(mCurrentAreaStyle);
    }

    /**
     * 加载显示页数
     */
    public void initData(int type) {
        // Type follows mCurrentAreaStyle (0 text, 1 picture, 2 clock, 3 to 5 two-area
        // combinations); the program settings page always comes first, then one page per area.
        if (list == null) {
            list = new ArrayList<Fragment>();
        }

        // A new program settings page is made on every call, so pages from an earlier style are
        // dropped together with the list contents.
        mProgramSetFragment = new ProgramSetFragment();

        // For a type outside 0 to 5 no case runs, so the list keeps its previous pages and
        // currentAreaType stays as it was.
        switch (type) {
            case 0:
                mTextSetFragment = new TextSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mTextSetFragment);

                currentAreaType = CurrentAreaType.TEXT_AREA;

                break;
            case 1:
                mPictureSetFragment = new PictureSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mPictureSetFragment);

                currentAreaType = CurrentAreaType.PICTURE_AREA;

                break;
            case 2:
                mColckSetFragment = new ColckSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mColckSetFragment);

                currentAreaType = CurrentAreaType.CLOCK_AREA;

                break;
            case 3:
                mTextSetFragment = new TextSetFragment();
                mPictureSetFragment = new PictureSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mTextSetFragment);
                list.add(mPictureSetFragment);

                currentAreaType = CurrentAreaType.TEXT_PICTURE_AREA;

                break;
            case 4:
                mTextSetFragment = new TextSetFragment();
                mColckSetFragment = new ColckSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mTextSetFragment);
                list.add(mColckSetFragment);

                currentAreaType = CurrentAreaType.TEXT_CLOCK_AREA;

                break;
            case 5:
                mPictureSetFragment = new PictureSetFragment();
                mColckSetFragment = new ColckSetFragment();
                list.clear();
                list.add(mProgramSetFragment);
                list.add(mPictureSetFragment);
                list.add(mColckSetFragment);

                currentAreaType = CurrentAreaType.PICTURE_CLOCK_AREA;

                break;
        }

        // A new adapter is made each time because the page set changes; the type lets it pick tab
        // titles.
        mViewPagerAdapter = new ViewPagerAdapter(mFragmentManager, list, type);
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Opens on index 1, the first area's settings page, rather than the program page.
        mViewPager.setCurrentItem(1);
    }

    /**
     * 初始化view
     */
    private void initView() {

        img_scale_layout = (RelativeLayout) findViewById(R.id.img_scale_layout);
        // Alpha 255 * 0.1 truncates to 25, a faint background behind the scale button.
        img_scale_layout.getBackground().setAlpha((int) (255 * 0.1));

        mParentArea = (LinearLayout) findViewById(R.id.rlt_parent);
        mParentArea.setClickable(true);
        // Being clickable makes the root consume ACTION_DOWN after the listener returns false, so
        // the later MOVE and UP events keep reaching the listener.
        mParentArea.setOnTouchListener(new OnScreenTouchListener());

        flt_program_edit_content = (FrameLayout) findViewById(R.id.flt_program_edit_content);
        rll_program_edit_content = (RelativeLayout) findViewById(R.id.rll_program_edit_content);

        mTextView = (TextView) findViewById(R.id.send_program);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Alpha 255 * 0.04 truncates to 10.
        mTabLayout.getBackground().setAlpha((int) (255 * 0.04));

        // With an offscreen limit of 2, up to three pages stay alive, which covers every tab set
        // initData builds.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        //设置页面右侧预加载数量。
        mViewPager.setOffscreenPageLimit(2);
        //设置模式：tab可滚动
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        masking = findViewById(R.id.masking);
        // Bottom panel container; onBackPressed tests its visibility.
        container = (FrameLayout) findViewById(R.id.fl_container);
        view = findViewById(R.id.masking);


        textScale = (TextView) findViewById(R.id.txtScale);

        relative_main = (RelativeLayout) findViewById(R.id.relative_main);
        relative_landscape = (RelativeLayout) findViewById(R.id.relative_landscape);
        rl_edit_layout = (RelativeLayout) findViewById(R.id.rl_edit_layout);

        // Listeners are attached last because they use views found above.
        initOnClickListener();
    }

    private void initOnClickListener() {
        view.setOnClickListener(this);


        // Send: notify the listener, save the model off the main thread, then open the send screen
        // with the same program id and card id.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs on the main thread before the save starts, so edits it writes
                // into screen are included.
                if (SimplifyColorProgramActivity.this.sendProgramListener != null) {
                    sendProgramListener.sendProgramBefore();
                }
                // The send screen reads the saved program, so it starts after the saves still
                // queued (AsyncTask runs them one by one) and this last one are written.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ProgramFileHelper.saveFile(SimplifyColorProgramActivity.this, screen, filePath, programUUID, true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        Intent intent = new Intent();
                        // Started from onPostExecute, which runs on the main thread once the save
                        // has returned.
                        intent.setClass(
                                SimplifyColorProgramActivity.this,
                                SimplifyColorProgramSendActivity.class);
                        intent.putExtra("programUUID", programUUID);
                        intent.putExtra("uuid", uuid);
                        SimplifyColorProgramActivity.this.startActivity(intent);
                        SimplifyColorProgramActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                }.execute();
            }
        });

        // Toggles between portrait and landscape editing by moving rl_edit_layout between the two
        // containers.
        img_scale_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeView must come before addView because a view can have only one parent;
                // adding it while still attached throws IllegalStateException.
                if (portraitFlag) {
                    portraitFlag = false;
                    relative_main.setVisibility(View.GONE);
                    relative_landscape.setVisibility(View.VISIBLE);
                    SimplifyColorProgramActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // In landscape the panel fills the whole landscape container.
                    relative_main.removeView(rl_edit_layout);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_edit_layout.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    rl_edit_layout.setLayoutParams(layoutParams);
                    relative_landscape.addView(rl_edit_layout);
                } else {
                    portraitFlag = true;
                    relative_main.setVisibility(View.VISIBLE);
                    relative_landscape.setVisibility(View.GONE);
                    SimplifyColorProgramActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    relative_landscape.removeView(rl_edit_layout);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_edit_layout.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = DensityUtil.dip2px(SimplifyColorProgramActivity.this, 200);
                    rl_edit_layout.setLayoutParams(layoutParams);
                    relative_main.addView(rl_edit_layout);
                }
            }
        });
    }

    /**
     * super is not called, so nothing is written to the bundle and a recreated activity rebuilds
     * its fragments through onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session start and stop paired with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the bottom panel first, then returns from landscape to portrait, and only
        // then leaves the activity.
        if (container.getVisibility() == View.VISIBLE) {
            hide_twoStage();
        } else {
            // Same steps as the portrait branch of the scale button: show the portrait layout,
            // lock portrait and move the panel back at 200 dp.
            if (!portraitFlag) {
                portraitFlag = true;
                relative_main.setVisibility(View.VISIBLE);
                relative_landscape.setVisibility(View.GONE);
                SimplifyColorProgramActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                relative_landscape.removeView(rl_edit_layout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_edit_layout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(SimplifyColorProgramActivity.this, 200);
                rl_edit_layout.setLayoutParams(layoutParams);
                relative_main.addView(rl_edit_layout);
            } else {
                // super.onBackPressed ends the activity through the finish override, which plays
                // the slide-out transition.
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect when called right after finish.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View v) {
        // Only the masking view is registered with this listener; a tap on it closes the bottom
        // panel.
        if (v.getId() == R.id.masking) {
            hide_twoStage();
        }
    }

    /**
     * 显示下半页第二阶段动画
     */
    public void show_twoStage() {
        // Views are made visible before the animations are attached so the slide and fade are
        // seen.
        container.setVisibility(View.VISIBLE);
        masking.setVisibility(View.VISIBLE);
        //拿到要执行的动画，param1 上下文  param2 动画对象
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.from_bottom_to_top);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
        container.setAnimation(animation1);
        masking.setAnimation(animation2);
    }

    /**
     * 隐藏下半页第二阶段动画
     */
    public void hide_twoStage() {
        // Animations are attached and then the views are hidden at once.
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_3_hide);
        container.setAnimation(animation1);
        masking.setAnimation(animation2);
        container.setVisibility(View.GONE);
        masking.setVisibility(View.GONE);
    }

    /**
     * 屏幕缩放（双手指）
     */
    private void screenZoom2(int dist) {
        // Pinch step applied on every move: dist is the change in finger spacing in preview pixels
        // and is added straight to the width; changes under 1 px or during a snap animation are
        // ignored.
        if (mViewZooming || Math.abs(dist) < 1) {
            return;
        }

        ViewGroup.LayoutParams contentParams = rll_program_edit_content.getLayoutParams();
        // Already at 1x and still shrinking, so nothing changes.
        if (contentParams.width == mWidth && dist < 0) {
            return;
        }

        // Width is clamped to 1x to 20x the screen width; with mWidth 64, width 128 and dist -100
        // the sum 28 is raised to 64.
        int w = contentParams.width + dist;
        //最小只能到1倍大小
        if (w < mWidth) {
            w = mWidth;
        }

        if (w > mWidth * 20) {//最大只能到20倍大小
            w = mWidth * 20;
        }
        // Height follows the aspect ratio, rounded: for 256x128 (ratio 2) a width of 513 gives
        // 256.5 + 0.5, cast to 257.
        int h = (int) (w / mAspectRatio + 0.5);

        contentParams.width = w;
        contentParams.height = h;
        rll_program_edit_content.setLayoutParams(contentParams);
        // Pinch scale is usually not whole, e.g. 513 / 256 = 2.0039; the pointer-up snap rounds it
        // to a whole multiple later.
        mScale = w / (mWidth * 1.0f);
        screen.scale = mScale;
        ViewGroup.LayoutParams layoutParams = flt_program_edit_content.getLayoutParams();
        // Outer frame kept 20 px larger than the content in both directions.
        layoutParams.width = w + 20;
        layoutParams.height = h + 20;
        flt_program_edit_content.setLayoutParams(layoutParams);
    }

    /**
     * Animated variant used by the pointer-up snap: both frames animate to the target size and the
     * end callback finishes the update.
     */
    private void screenZoom(final int dist) {
        if (mViewZooming) {
            return;
        }

        ViewGroup.LayoutParams contentParams = rll_program_edit_content.getLayoutParams();
        if (contentParams.width == mWidth && dist < 0) {
            return;
        }

        int w = contentParams.width + dist;
        //最小只能到1倍大小
        if (w < mWidth) {
            w = mWidth;
        }

        if (w > mWidth * 20) {//最大只能到20倍大小
            w = mWidth * 20;
        }
        int h = (int) (w / mAspectRatio + 0.5);

        // The outer frame animates to the padded size while the inner view animates to the exact
        // size.
        CustomZoomAnimation parent = new CustomZoomAnimation();
        parent.setZoomAnimation(flt_program_edit_content, w + 20, h + 20);

        CustomZoomAnimation inner = new CustomZoomAnimation();
        // The listener sets mViewZooming for the run, so pinch and snap input is dropped until
        // onEnd, which then applies the final sizes and border.
        inner.setOnZoomAnimation(new CustomZoomAnimation.OnZoomAnimation() {
            @Override
            public void onStart() {
                mViewZooming = true;
            }

            @Override
            public void onEnd() {
                mViewZooming = false;
                getScreenScaleInfo(true);
            }
        });
        inner.setZoomAnimation(rll_program_edit_content, w, h);
        // mScale takes the target value right away, before the animation finishes, so
        // getScreenScaleInfo(true) in onEnd sizes the views to it.
        mScale = w / (mWidth * 1.0f);
        screen.scale = mScale;
    }

    /**
     * 显示屏幕缩放系数
     */
    private void getScreenScaleInfo(boolean end) {
        /**
         * 生成系数String
         */
        String info = (int) (mScale * 100) + "%";

        /**
         * 显示当前系数
         */
        textScale.setText(info);

        // Percentage truncates, so mScale 2.5 shows 250%. When end is true the views are resized
        // from the screen size times mScale, e.g. 256 * 3 = 768 px wide with a 788 px frame, then
        // the border and listeners are refreshed.
        if (end) {
            ViewGroup.LayoutParams contentParams = rll_program_edit_content.getLayoutParams();
            contentParams.width = (int) (getScreenWidth() * mScale);
            contentParams.height = (int) (getScreenHeight() * mScale);
            rll_program_edit_content.setLayoutParams(contentParams);
            ViewGroup.LayoutParams layoutParams = flt_program_edit_content.getLayoutParams();
            layoutParams.width = contentParams.width + 20;
            layoutParams.height = contentParams.height + 20;
            flt_program_edit_content.setLayoutParams(layoutParams);

            // The border effect and padding are rescaled only when the program shows a border.
            if (program.border.showBorder) {
                getMainEditViewGroup().setScale(mScale);
                getMainEditViewGroup().startEffect();
                int size = getMainEditViewGroup().getBorderSize();
                getMainEditViewGroup().setPadding(size, size, size, size);
            }
            // Listeners are told after the final size is set, so they read the new preview
            // dimensions.
            executeRefreshAreaListener();
        }
    }

    /**
     * /////////////////////////////////////////////////////////////////////////////////////////////
     * 加载节目的方法
     * /////////////////////////////////////////////////////////////////////////////////////////////
     */


    /**
     * 加载参数
     */
    private void loadData() {
        //获取CardManager实例
        CardManager mCardManager = CardManager.getInstance();
        //取得Card编号
        if (uuid != null && !"".equals(uuid)) {
            // The card stored under this id is cast to SimpleColorCard.
            mCard = (SimpleColorCard) mCardManager.getCard(uuid);
        }
        //如果节目编号为空，则取得节目编号
        if (programUUID == null || "".equals(programUUID)) {
            // Fallback order for the program id: intent extra, then the card's id, then the id
            // kept in the card's file.
            if (mCard != null) {
                programUUID = mCard.getProgramId();
                if (programUUID == null || "".equals(programUUID)) {
                    CardFileHelper mCardFileHelper = new CardFileHelper();
                    programUUID = mCardFileHelper.getProgramId(this, mCard.getCardId());
                }
            }
        }

        //判断节目编号是否为空
        if (programUUID != null && !"".equals(programUUID)) {
            // A program id with no JSON file yet counts as a new program under that id.
            if (!ProgramFileHelper.checkProgramJsonFile(filePath, programUUID)) {
                mIsNewProgram = true;
                reCalAreaBorder = true;
            } else {
                mIsNewProgram = false;
                reCalAreaBorder = false;
            }
        } else {
            //自动生成新的节目
            mIsNewProgram = true;
            // No id from any source: a random UUID names the new program.
            reCalAreaBorder = true;
            programUUID = UUID.randomUUID().toString();
        }

        //Card获取名称
        if (mCard != null) {
            // Name feeds generateName for new programs; the IP address is only stored here.
            mDeviceName = mCard.getName();
            mIpAddress = mCard.getNetParams().getIpAddress();
        }
    }

    /**
     * 加载节目
     */
    private void loadProgram() {

        // A saved program is reused only if it loads, matches the card and has no empty areas;
        // otherwise newProgram replaces it.
        if (!mIsNewProgram) {//旧节目
            screen = ProgramFileHelper.loadProgramFromJsonFile(this, filePath, programUUID);
            if (screen != null) {
                if (mCard != null) {
                    // Size, gray or color mismatch with the card drops the stored program and
                    // gives the new one a fresh id, so the save goes to a new id.
                    if (screen.screenWidth != mCard.getSize().getWidth()
                            || screen.screenHeight != mCard.getSize().getHeight()
                            || screen.grayLevel != mCard.getGrayModeValue()
                            || screen.colorLevel != mCard.getColorModeValue()) {
                        programUUID = UUID.randomUUID().toString();
                        mIsNewProgram = true;
                        reCalAreaBorder = true;
                        //new program
                        newProgram();
                    } else {
                        // Dimensions and zoom come from the saved file; setAreaWidthAndHeight
                        // later uses this mScale for an existing program.
                        mWidth = screen.screenWidth;
                        mHeight = screen.screenHeight;
                        mColorLevel = screen.colorLevel;
                        mGrayLevel = screen.grayLevel;
                        mScale = screen.scale;
                    }
                } else {
                    mWidth = screen.screenWidth;
                    mHeight = screen.screenHeight;
                    mColorLevel = screen.colorLevel;
                    mGrayLevel = screen.grayLevel;
                    mScale = screen.scale;
                }

                // Only the first program of the screen is edited.
                program = screen.programs.get(0);
                mEditProgramID = screen.editProgramID;
            } else {
                // A file that fails to load is replaced by a new program under the same id.
                mIsNewProgram = true;
                reCalAreaBorder = true;
                //new program
                newProgram();
            }

            // Any stored area with zero or negative size makes the whole layout rebuild as new;
            // after a newProgram call above the list is empty and the loop does nothing.
            for (ProgramArea area : screen.programs.get(0).programAreas) {
                if (area.width <= 0 || area.height <= 0) {
                    reCalAreaBorder = true;
                    mIsNewProgram = true;

                    newProgram();

                    break;
                }
            }
        }
        //没有节目
        else {
            //new program
            newProgram();
        }

        // The card remembers the program id, possibly a new one, and its info file is rewritten
        // with it.
        if (mCard != null) {
            mCard.setProgramId(programUUID);

            CardFileHelper mCardFileHelper = new CardFileHelper();
            mCardFileHelper.createOrUpdateCardInfo(FileHelper.getCardPath(SimplifyColorProgramActivity.this, mCard.getCardId()), mCard);
        }
    }

    /**
     * 加载新节目
     */
    private void newProgram() {
        // Builds a model with one empty program and no border, sized from the card or the intent
        // extras.
        screen = new SingleColorScreen();
        List<Program> programs = Collections.synchronizedList(new ArrayList<Program>());
        screen.programs = programs;
        program = new Program();
        program.programAreas = Collections.synchronizedList(new ArrayList<ProgramArea>());
        program.border.showBorder = false;
        // The id is computed from the screen before the program is added to it.
        int newProgramId = ProgramFileHelper.getNewProgramId(screen);
        String newProgramName = "";
        // Card values take priority; without a card the extras default to 256x128, color level 0
        // and gray level 1.
        if (mCard != null) {
            mWidth = mCard.getSize().getWidth();
            mHeight = mCard.getSize().getHeight();
            mColorLevel = mCard.getColorModeValue();
            mGrayLevel = mCard.getGrayModeValue();

            newProgramName = generateName(mDeviceName);
            screen.title = newProgramName;
        } else {
            // Without a card the title comes from the program_name extra, or the new-program
            // string when that is null or empty.
            mWidth = detailsIntent.getIntExtra("width", 256);
            mHeight = detailsIntent.getIntExtra("height", 128);
            mColorLevel = detailsIntent.getIntExtra("color_level", 0);
            mGrayLevel = detailsIntent.getIntExtra("gray_level", 1);
            newProgramName = detailsIntent.getStringExtra("program_name");
            if (newProgramName == null || "".equals(newProgramName)) {
                newProgramName = getResources().getString(R.string.new_program);
            }
            screen.title = newProgramName;
        }
        program.programID = newProgramId;
        mEditProgramID = newProgramId;
        screen.colorLevel = mColorLevel;
        screen.grayLevel = mGrayLevel;
        screen.screenWidth = mWidth;
        screen.screenHeight = mHeight;
        // Whatever mScale holds now is stored; setAreaWidthAndHeight computes and stores the real
        // starting zoom for new programs.
        screen.scale = mScale;
        screen.editProgramID = mEditProgramID;
        screen.programs.add(program);
        // Style 0 makes setAreaWidthAndHeight build a single text area.
        mCurrentAreaStyle = 0;
    }


    /**
     * 根据设备名称自动生成节目名称
     *
     * @param name 设备名称
     * @return 生成的节目名称
     */
    private String generateName(String name) {
        // A null name uses the default string; names over 12 characters keep their first 12, then
        // an underscore and a ten-digit month-day-hour-minute-second stamp are added.
        if (name == null) {
            name = getString(R.string.default_program_name);
        }
        if (name.length() > 12) {
            name = name.substring(0, 12);
        }
        //注意：Locale.US格式的日期信息
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.US);
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        Date date = new Date();
        String time = format.format(date);
        return name + "_" + time;
    }


    /**
     * --------------------------------------------------------------------------------------------
     * 设置布局尺寸 开始
     * --------------------------------------------------------------------------------------------
     */

    private void setAreaWidthAndHeight() {

        // With no valid screen size nothing is laid out, no areas are built and no tabs are
        // created.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        // Work waits for the first layout so the preview has a real width, which createArea_2
        // reads with getWidth.
        ViewTreeObserver vto = rll_program_edit_content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //防止布局多次调用onGlobalLayout()方法  移除监听
                rll_program_edit_content.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

                // The listener removes itself first so the setup runs once even though it changes
                // layout params.
                ViewGroup.LayoutParams rll_params = rll_program_edit_content.getLayoutParams();
                ViewGroup.LayoutParams flt_params = flt_program_edit_content.getLayoutParams();

                // Width over height in screen pixels, used by every later width-to-height
                // conversion.
                mAspectRatio = mWidth / (mHeight * 1.0f);
                //初始化宽高
                int width = mWidth;
                // New programs grow in whole multiples of the screen width while the next step
                // stays within 60% of the window width and 80% of its height; a 1080x1920 window
                // and a 256x128 screen stop at 512, because 768 would pass 648.
                int height = mHeight;
                //如果是新节目
                if (mIsNewProgram) {
                    //按整倍数放大，直到超过窗口宽度的0.6或高度的0.8
                    while (!(width + mWidth > mWindowWidth * 0.6) && !((width + mWidth) / mAspectRatio + 0.5 > mWindowHeight * 0.8)) {
                        width += mWidth;
                        //设置之后高度高度和宽度成比例
                        height = (int) (width / mAspectRatio + 0.5);
                    }
                    // Scale from that loop, e.g. 512 / 256 = 2.
                    mScale = width / (mWidth * 1.0f);
                    // Very small screens can grow past 20x, so the scale is capped at 20 and the
                    // size rebuilt from it.
                    if (mScale > 20) {
                        mScale = 20;
                        width = (int) (mWidth * mScale);
                        height = (int) (width / mAspectRatio + 0.5);
                    }
                    screen.scale = mScale;
                } else {
                    // Saved programs reuse their stored scale, rounded to whole pixels.
                    width = (int) (mWidth * mScale + 0.5);
                    height = (int) (width / mAspectRatio + 0.5);
                }
                // Frame and content keep the 20 px difference that the zoom code also keeps.
                rll_params.width = width;
                rll_params.height = height;
                flt_params.width = width + 20;
                flt_params.height = height + 20;
                //给设计区域的view设置宽度和高度
                rll_program_edit_content.setLayoutParams(rll_params);
                flt_program_edit_content.setLayoutParams(flt_params);
                //这里是初始化设计区域最上角的比例显示
                getScreenScaleInfo(false);
                //////////////////////////////////////////////////////////////////////////////////////
                //计算节目类型
                calculateLoadProgramAreaType();
                /////////////////////////////////////////////////////////////////////////////////////
                if (mIsNewProgram) {

                    // The style must be known before createArea builds the views, and the tabs are
                    // built last because initData reads the style createArea leaves in
                    // currentAreaType.
                    createArea(mCurrentAreaStyle, true);
                } else {
                    createArea(mCurrentAreaStyle, false);
                }
                //////////////////////////////////////////////////////////////////////////////////////

                initFragment();
            }
        });
    }

    /**
     * 布局排列（创建）
     * showArea区域显示类型
     */
    public void createArea(int showArea, boolean isNewProgram) {
        // Views and the tracking list are cleared together so both always hold the same area
        // views.
        currentAreaContainerList.clear();
        rll_program_edit_content.removeAllViews();
        // Styles 0 to 2 build a single full-screen area and 3 to 5 a two-area split; other values
        // leave the preview empty.
        switch (showArea) {
            case 0://text
                currentAreaType = CurrentAreaType.TEXT_AREA;
                createArea_1(currentAreaType, isNewProgram);
                break;
            case 1://img
                currentAreaType = CurrentAreaType.PICTURE_AREA;
                createArea_1(currentAreaType, isNewProgram);
                break;
            case 2://clock
                currentAreaType = CurrentAreaType.CLOCK_AREA;
                createArea_1(currentAreaType, isNewProgram);
                break;
            case 3://text-img
                currentAreaType = CurrentAreaType.TEXT_PICTURE_AREA;
                createArea_2(currentAreaType, isNewProgram);
                break;
            case 4://text-clock
                currentAreaType = CurrentAreaType.TEXT_CLOCK_AREA;
                createArea_2(currentAreaType, isNewProgram);
                break;
            case 5://img-clock
                currentAreaType = CurrentAreaType.PICTURE_CLOCK_AREA;
                createArea_2(currentAreaType, isNewProgram);
                break;
            default:
                break;
        }
    }

    /**
     * 创建原始屏幕包含一个区域
     *
     * @param currentAreaType
     */
    private void createArea_1(CurrentAreaType currentAreaType, boolean isNewProgram) {

        // A new layout throws away existing areas and the border before default areas are added.
        if (isNewProgram) {
            screen.programs.get(0).programAreas.clear();
            screen.programs.get(0).border = new Border();
        }

        // XXX:边框大小为实际大小的1/6
        int borderSize = (int) ((getLastSaveBorderSize() / 6.0f));

        //放置text以及边框view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //子条目的view
        switch (currentAreaType) {
            // The single area covers the whole screen at 0,0 with no orientation.
            case TEXT_AREA:
                TextLinearLayout textLinearLayout = new TextLinearLayout(this);
                //父布局中的view
                textLinearLayout.setCurrentScale(mScale);
                textLinearLayout.setProgramType(ProgramArea.AREA_TYPE_TEXT);
                textLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_AREA);

                textLinearLayout.setBorderShow(program.border.showBorder);
                textLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);

                textLinearLayout.setCurrentProgramWidth(getScreenWidth());
                textLinearLayout.setCurrentProgramHeight(getScreenHeight());

                // Fills textArea (new default or the stored one) before it is handed to the view.
                createTextArea(isNewProgram);
                if (textArea == null) {
                    Log.d("TAG", "设置的textArea为空");
                }
                //子条目中的view
                textLinearLayout.setTextArea(textArea);

                textLinearLayout.setAreaOrientation(CurrentAreaOrientation.NONE__ORIENTATION);
                //设置定位信息
                textLinearLayout.setFirstSetValue(false);
                // Area values are in screen pixels, not preview pixels.
                textLinearLayout.setAreaValue(0, 0, getScreenWidth(), getScreenHeight());

                rll_program_edit_content.addView(textLinearLayout, layoutParams);
                currentAreaContainerList.add(textLinearLayout);
                break;
            case PICTURE_AREA:
                ImageLinearLayout imageLinearLayout = new ImageLinearLayout(this);
                imageLinearLayout.setCurrentScale(mScale);
                imageLinearLayout.setProgramType(ProgramArea.AREA_TYPE_IMAGE);
                imageLinearLayout.setCurrentAreaType(CurrentAreaType.PICTURE_AREA);

                imageLinearLayout.setBorderShow(program.border.showBorder);
                imageLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);

                imageLinearLayout.setCurrentProgramWidth(getScreenWidth());
                imageLinearLayout.setCurrentProgramHeight(getScreenHeight());

                createImageArea(isNewProgram);
                imageLinearLayout.setImageArea(imageArea);
                imageLinearLayout.setFirstSetValue(false);
                imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.NONE__ORIENTATION);
                imageLinearLayout.setAreaValue(0, 0, getScreenWidth(), getScreenHeight());
                rll_program_edit_content.addView(imageLinearLayout, layoutParams);
                currentAreaContainerList.add(imageLinearLayout);
                break;
            case CLOCK_AREA:


                ClockLinearLayout clockLinearLayout = new ClockLinearLayout(this);
                clockLinearLayout.setCurrentScale(mScale);
                clockLinearLayout.setProgramType(ProgramArea.AREA_TYPE_CLOCK);
                clockLinearLayout.setCurrentAreaType(CurrentAreaType.CLOCK_AREA);

                clockLinearLayout.setBorderShow(program.border.showBorder);
                clockLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);

                clockLinearLayout.setCurrentProgramWidth(getScreenWidth());
                clockLinearLayout.setCurrentProgramHeight(getScreenHeight());

                createClockArea(isNewProgram);
                clockLinearLayout.setClockArea(clockArea);
                clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.NONE__ORIENTATION);
                clockLinearLayout.setFirstSetValue(false);
                clockLinearLayout.setAreaValue(0, 0, getScreenWidth(), getScreenHeight());
                rll_program_edit_content.addView(clockLinearLayout, layoutParams);
                currentAreaContainerList.add(clockLinearLayout);

                break;
        }

        // Padding equals the border size in preview pixels, one sixth of the stored border height,
        // e.g. 18 becomes 3; with no border shown it is 0.
        if (program.border.showBorder) {
            rll_program_edit_content.setPadding(borderSize, borderSize, borderSize, borderSize);
        } else {
            rll_program_edit_content.setPadding(0, 0, 0, 0);
        }
        // Single-area layouts leave the split values at the full screen size.
        widthRatio = getScreenWidth();
        heightRatio = getScreenHeight();

    }


    /**
     * 创建原始屏幕包含两个区域
     *
     * @param currentAreaType
     */
    private void createArea_2(CurrentAreaType currentAreaType, boolean isNewProgram) {

        // A new layout starts with no areas and a fresh border.
        if (isNewProgram) {
            screen.programs.get(0).programAreas.clear();
            screen.programs.get(0).border = new Border();
        }

        //获取区域Preview宽度
        int widthPx = rll_program_edit_content.getWidth();

        // XXX:边框大小为实际大小的1/6
        int borderSize = (int) ((getLastSaveBorderSize() / 6.0f));

        //子条目的view
        TextLinearLayout textLinearLayout = new TextLinearLayout(this);
        // All three view kinds are made and configured; only the two that match the style are
        // added.
        ImageLinearLayout imageLinearLayout = new ImageLinearLayout(this);
        ClockLinearLayout clockLinearLayout = new ClockLinearLayout(this);

        //父布局的view
        textLinearLayout.setCurrentScale(mScale);
        imageLinearLayout.setCurrentScale(mScale);
        clockLinearLayout.setCurrentScale(mScale);

        textLinearLayout.setProgramType(ProgramArea.AREA_TYPE_TEXT);
        imageLinearLayout.setProgramType(ProgramArea.AREA_TYPE_IMAGE);
        clockLinearLayout.setProgramType(ProgramArea.AREA_TYPE_CLOCK);

        textLinearLayout.setBorderShow(program.border.showBorder);
        imageLinearLayout.setBorderShow(program.border.showBorder);
        clockLinearLayout.setBorderShow(program.border.showBorder);

        textLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);
        imageLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);
        clockLinearLayout.setBorderSize(program.border.showBorder ? borderSize : 0);

        textLinearLayout.setCurrentProgramWidth(getScreenWidth());
        textLinearLayout.setCurrentProgramHeight(getScreenHeight());
        imageLinearLayout.setCurrentProgramWidth(getScreenWidth());
        imageLinearLayout.setCurrentProgramHeight(getScreenHeight());
        clockLinearLayout.setCurrentProgramWidth(getScreenWidth());
        clockLinearLayout.setCurrentProgramHeight(getScreenHeight());

        // New two-area layouts split left and right with the first area taking three quarters of
        // the preview width.
        if (isNewProgram) {
            //想将区域中的某一个区域设置更大，设置PreView的高度和宽度
            int width_left = (int) (widthPx * 3 / 4 + 0.5);
            // The right part gets what is left, at least 16 screen pixels; at scale 1 and width 40
            // the split 30/10 becomes 24/16.
            int width_right = widthPx - width_left;
            //如果右边区域的值小于16宽度
            if (width_right < (16.0f * mScale)) {
                width_right = (int) (16.0f * mScale);
                width_left = widthPx - width_right;
            }
            // Right width back in screen pixels, e.g. 128 px at scale 2 gives widthRatio 64.
            widthRatio = (int) ((width_right + 0.0f) / mScale + 0.5);
            RelativeLayout.LayoutParams layoutParams_0 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams layoutParams_1 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            if (currentAreaType == CurrentAreaType.TEXT_PICTURE_AREA) {

                createTextArea(isNewProgram);
                createImageArea(isNewProgram);

                textLinearLayout.setTextArea(textArea);
                imageLinearLayout.setImageArea(imageArea);

                textLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_PICTURE_AREA);
                imageLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_PICTURE_AREA);

                textLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                // Left area spans the screen width minus widthRatio, starting at 0.
                textLinearLayout.setAreaValue(0, 0, getScreenWidth() - widthRatio, getScreenHeight());
                // The right area starts at textArea.width, read just after the left view's
                // setAreaValue call.
                imageLinearLayout.setAreaValue(textArea.width, 0, widthRatio, getScreenHeight());

                rll_program_edit_content.addView(textLinearLayout, layoutParams_0);
                currentAreaContainerList.add(textLinearLayout);
                rll_program_edit_content.addView(imageLinearLayout, layoutParams_1);
                currentAreaContainerList.add(imageLinearLayout);
            } else if (currentAreaType == CurrentAreaType.TEXT_CLOCK_AREA) {

                createTextArea(isNewProgram);
                createClockArea(isNewProgram);

                textLinearLayout.setTextArea(textArea);
                clockLinearLayout.setClockArea(clockArea);

                textLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_CLOCK_AREA);
                clockLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_CLOCK_AREA);

                textLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                textLinearLayout.setAreaValue(0, 0, getScreenWidth() - widthRatio, getScreenHeight());
                clockLinearLayout.setAreaValue(textArea.width, 0, widthRatio, getScreenHeight());

                rll_program_edit_content.addView(textLinearLayout, layoutParams_0);
                currentAreaContainerList.add(textLinearLayout);
                rll_program_edit_content.addView(clockLinearLayout, layoutParams_1);
                currentAreaContainerList.add(clockLinearLayout);
            } else if (currentAreaType == CurrentAreaType.PICTURE_CLOCK_AREA) {

                createImageArea(isNewProgram);
                createClockArea(isNewProgram);

                imageLinearLayout.setImageArea(imageArea);
                clockLinearLayout.setClockArea(clockArea);

                imageLinearLayout.setCurrentAreaType(CurrentAreaType.PICTURE_CLOCK_AREA);
                clockLinearLayout.setCurrentAreaType(CurrentAreaType.PICTURE_CLOCK_AREA);

                imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                imageLinearLayout.setAreaValue(0, 0, getScreenWidth() - widthRatio, getScreenHeight());
                clockLinearLayout.setAreaValue(imageArea.width, 0, widthRatio, getScreenHeight());

                rll_program_edit_content.addView(imageLinearLayout, layoutParams_0);
                currentAreaContainerList.add(imageLinearLayout);
                rll_program_edit_content.addView(clockLinearLayout, layoutParams_1);
                currentAreaContainerList.add(clockLinearLayout);
            }
        } else {

            // Saved layouts mark the views as restored from stored values.
            textLinearLayout.setFirstSetValue(true);
            imageLinearLayout.setFirstSetValue(true);
            clockLinearLayout.setFirstSetValue(true);


            // With no stored areas nothing is added and the preview stays empty.
            if (program.programAreas.size() > 0) {

                // There is no break, so for each type the last matching area in the list is used.
                for (ProgramArea area : program.programAreas) {
                    if (area.type == ProgramArea.AREA_TYPE_TEXT) {
                        textArea = (TextArea) area;

                        if (textArea == null) {
                            Log.i("TAG", "上一次回取的textArea为空");
                        }

                    }
                    if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
                        imageArea = (ImageArea) area;
                    }
                    if (area.type == ProgramArea.AREA_TYPE_CLOCK) {
                        clockArea = (ClockArea) area;
                    }
                }


                RelativeLayout.LayoutParams layoutParams_0 = null;
                RelativeLayout.LayoutParams layoutParams_1 = null;

                // Side and split are read from the stored coordinates: equal initY means side by
                // side, equal initX means stacked, and initX or initY decides which area comes
                // first.
                if (mCurrentAreaStyle == CurrentAreaType.TEXT_PICTURE_AREA.ordinal()) {

                    textLinearLayout.setTextArea(textArea);
                    imageLinearLayout.setImageArea(imageArea);

                    textLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_PICTURE_AREA);
                    imageLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_PICTURE_AREA);

                    // Picture area to the right of the text area.
                    if (imageArea.initY == textArea.initY && imageArea.initX > textArea.initX) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                        // Preview widths are screen widths times mScale, truncated: a 192 px text
                        // area at scale 2 gets 384 px.
                        int width_left = (int) (textArea.width * mScale);
                        int width_right = (int) (imageArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        // widthRatio keeps the second area's width in screen pixels, as in the new
                        // layout.
                        widthRatio = imageArea.width;

                    } else if (imageArea.initY == textArea.initY && imageArea.initX < textArea.initX) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);

                        int width_right = (int) (textArea.width * mScale);
                        int width_left = (int) (imageArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        widthRatio = imageArea.width;

                    } else if (imageArea.initX == textArea.initX && imageArea.initY > textArea.initY) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);

                        int height_top = (int) (textArea.height * mScale);
                        int height_bottom = (int) (imageArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        heightRatio = imageArea.height;

                    } else if (imageArea.initX == textArea.initX && imageArea.initY < textArea.initY) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);

                        int height_bottom = (int) (textArea.height * mScale);
                        int height_top = (int) (imageArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        heightRatio = imageArea.height;

                    }

                    // Views get the stored coordinates unchanged, in screen pixels.
                    textLinearLayout.setAreaValue(textArea.initX, textArea.initY, textArea.width, textArea.height);
                    imageLinearLayout.setAreaValue(imageArea.initX, imageArea.initY, imageArea.width, imageArea.height);

                    // View order follows the model order: text first, then the picture area.
                    rll_program_edit_content.addView(textLinearLayout, layoutParams_0);
                    currentAreaContainerList.add(textLinearLayout);

                    rll_program_edit_content.addView(imageLinearLayout, layoutParams_1);
                    currentAreaContainerList.add(imageLinearLayout);

                } else if (mCurrentAreaStyle == CurrentAreaType.TEXT_CLOCK_AREA.ordinal()) {
                    textLinearLayout.setTextArea(textArea);
                    clockLinearLayout.setClockArea(clockArea);

                    textLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_CLOCK_AREA);
                    clockLinearLayout.setCurrentAreaType(CurrentAreaType.TEXT_CLOCK_AREA);

                    if (clockArea.initY == textArea.initY && clockArea.initX > textArea.initX) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                        int width_left = (int) (textArea.width * mScale);
                        int width_right = (int) (clockArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        widthRatio = clockArea.width;

                    } else if (clockArea.initY == textArea.initY && clockArea.initX < textArea.initX) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);

                        int width_right = (int) (textArea.width * mScale);
                        int width_left = (int) (clockArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        widthRatio = clockArea.width;

                    } else if (clockArea.initX == textArea.initX && clockArea.initY < textArea.initY) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);

                        int height_bottom = (int) (textArea.height * mScale);
                        int height_top = (int) (clockArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        heightRatio = clockArea.height;

                    } else if (clockArea.initX == textArea.initX && clockArea.initY > textArea.initY) {
                        textLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);

                        int height_top = (int) (textArea.height * mScale);
                        int height_bottom = (int) (clockArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        heightRatio = clockArea.height;

                    }

                    textLinearLayout.setAreaValue(textArea.initX, textArea.initY, textArea.width, textArea.height);
                    clockLinearLayout.setAreaValue(clockArea.initX, clockArea.initY, clockArea.width, clockArea.height);

                    rll_program_edit_content.addView(textLinearLayout, layoutParams_0);
                    currentAreaContainerList.add(textLinearLayout);

                    rll_program_edit_content.addView(clockLinearLayout, layoutParams_1);
                    currentAreaContainerList.add(clockLinearLayout);
                } else if (mCurrentAreaStyle == CurrentAreaType.PICTURE_CLOCK_AREA.ordinal()) {

                    imageLinearLayout.setImageArea(imageArea);
                    clockLinearLayout.setClockArea(clockArea);

                    imageLinearLayout.setCurrentAreaType(CurrentAreaType.PICTURE_CLOCK_AREA);
                    clockLinearLayout.setCurrentAreaType(CurrentAreaType.PICTURE_CLOCK_AREA);

                    if (clockArea.initY == imageArea.initY && clockArea.initX > imageArea.initX) {
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);

                        int width_left = (int) (imageArea.width * mScale);
                        int width_right = (int) (clockArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        widthRatio = clockArea.width;

                    } else if (clockArea.initY == imageArea.initY && clockArea.initX < imageArea.initX) {
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);

                        int width_right = (int) (imageArea.width * mScale);
                        int width_left = (int) (clockArea.width * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_1 = new RelativeLayout.LayoutParams(width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        widthRatio = clockArea.width;

                    } else if (clockArea.initX == imageArea.initX && clockArea.initY > imageArea.initY) {
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);

                        int height_top = (int) (imageArea.height * mScale);
                        int height_bottom = (int) (clockArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        heightRatio = imageArea.height;

                    } else if (clockArea.initX == imageArea.initX && clockArea.initY < imageArea.initY) {
                        imageLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);
                        clockLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);

                        int height_bottom = (int) (imageArea.height * mScale);
                        int height_top = (int) (clockArea.height * mScale);

                        layoutParams_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom);
                        layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_top);
                        layoutParams_0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        heightRatio = imageArea.height;

                    }

                    imageLinearLayout.setAreaValue(imageArea.initX, imageArea.initY, imageArea.width, imageArea.height);
                    clockLinearLayout.setAreaValue(clockArea.initX, clockArea.initY, clockArea.width, clockArea.height);

                    rll_program_edit_content.addView(imageLinearLayout, layoutParams_0);
                    currentAreaContainerList.add(imageLinearLayout);

                    rll_program_edit_content.addView(clockLinearLayout, layoutParams_1);
                    currentAreaContainerList.add(clockLinearLayout);
                }
            }
        }
    }

    /**
     * 联动更改区域方向（变为水平方向）
     */
    public void changeAreaHorizontalOrientaition() {

        // Switches a stacked pair to side by side with the same 3:1 split and 16-pixel minimum
        // used for new programs.
        int widthPx = rll_program_edit_content.getWidth();

        int width_left = (int) (widthPx * 3 / 4 + 0.5);
        int width_right = widthPx - width_left;

        if (width_right < (16.0f * mScale)) {
            width_right = (int) (16.0f * mScale);
            width_left = widthPx - width_right;
        }
        // Left share converted back to screen pixels with rounding: 384 px at scale 2 gives 192.
        int width_left_ratio = (int) ((width_left + 0.0f) / mScale + 0.5);
        // The right share is what remains, so the two always add up to the screen width, e.g. 256
        // - 192 = 64.
        int width_right_ratio = getScreenWidth() - width_left_ratio;

        widthRatio = width_right_ratio;

        // Every child is cast to CustomAreaLinearLayout, so only area views may be added to the
        // preview.
        for (int i = 0; i < rll_program_edit_content.getChildCount(); i++) {
            CustomAreaLinearLayout customAreaLinearLayout = (CustomAreaLinearLayout) rll_program_edit_content.getChildAt(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customAreaLinearLayout.getLayoutParams();

            // addRule with 0 removes the vertical anchors before a horizontal one is set.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            // Top becomes right and bottom becomes left; a view already left or right keeps its
            // side.
            if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                customAreaLinearLayout.setAreaOrientation(CurrentAreaOrientation.RIGHT_ORIENTATION);
            } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                customAreaLinearLayout.setAreaOrientation(CurrentAreaOrientation.LEFT_ORIENTATION);
            }

            customAreaLinearLayout.setLayoutParams(layoutParams);

            // In each pair the first area always gets the larger share and the second the smaller,
            // whichever side each sits on; the x of the right one is the other's width.
            switch (currentAreaType) {
                case TEXT_PICTURE_AREA:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        // resetLayoutParams gets preview pixels and setAreaValue gets screen
                        // pixels.
                        customAreaLinearLayout.resetLayoutParams(true, width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_left_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_right_ratio, 0, width_left_ratio, getScreenHeight());
                        }
                    }
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(true, width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_right_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_left_ratio, 0, width_right_ratio, getScreenHeight());
                        }
                    }

                    break;
                case TEXT_CLOCK_AREA:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(true, width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_left_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_right_ratio, 0, width_left_ratio, getScreenHeight());
                        }
                    }
                    if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(true, width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_right_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_left_ratio, 0, width_right_ratio, getScreenHeight());
                        }
                    }

                    break;
                case PICTURE_CLOCK_AREA:
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(true, width_left, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_left_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_right_ratio, 0, width_left_ratio, getScreenHeight());
                        }
                    }
                    if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(true, width_right, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, width_right_ratio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(width_left_ratio, 0, width_right_ratio, getScreenHeight());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Listeners are told after all children have new sizes.
        executeRefreshAreaListener();
    }

    /**
     * 联动更改区域方向（变为垂直方向）
     */
    public void changeAreaVerticalOrientaition() {

        // Switches a side-by-side pair to stacked halves.
        int height_top_params;
        int height_bottom_params;

        // View heights leave out the border padding, e.g. height 260 with padding 3 on each side
        // gives two halves of 127.
        int paramsHeight = rll_program_edit_content.getHeight() - rll_program_edit_content.getPaddingBottom() - rll_program_edit_content.getPaddingTop();

        height_top_params = (int) (paramsHeight / 2 + 0.5);
        height_bottom_params = paramsHeight - height_top_params;

        // Screen-pixel split uses the full height including padding.
        int height = rll_program_edit_content.getHeight();
        int height_top = (int) (height / 2 + 0.5);
        int height_bottom = height - height_top;

        // Top share in screen pixels truncates: 130 px at scale 2 gives 65, and the bottom gets
        // the rest of the screen height, 128 - 65 = 63.
        int height_top_ratio = (int) ((height_top + 0.0f) / mScale);
        int height_bottom_ratio = getScreenHeight() - height_top_ratio;

        // heightRatio is the bottom area's height in screen pixels.
        heightRatio = height_bottom_ratio;

        for (int i = 0; i < rll_program_edit_content.getChildCount(); i++) {
            CustomAreaLinearLayout customAreaLinearLayout = (CustomAreaLinearLayout) rll_program_edit_content.getChildAt(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customAreaLinearLayout.getLayoutParams();

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            // Left becomes top and right becomes bottom; a view already top or bottom keeps its
            // place.
            if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                customAreaLinearLayout.setAreaOrientation(CurrentAreaOrientation.TOP_ORIENTATION);
            } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                customAreaLinearLayout.setAreaOrientation(CurrentAreaOrientation.BOTTOM_ORIENTATION);
            }

            customAreaLinearLayout.setLayoutParams(layoutParams);

            // The first area gets the top half of the view height and the second the bottom half;
            // screen coordinates follow each view's orientation.
            switch (currentAreaType) {
                case TEXT_PICTURE_AREA:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_top_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }

                    break;
                case TEXT_CLOCK_AREA:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_top_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }
                    if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }

                    break;
                case PICTURE_CLOCK_AREA:
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_top_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }
                    if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        customAreaLinearLayout.resetLayoutParams(false, RelativeLayout.LayoutParams.MATCH_PARENT, height_bottom_params);
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), height_top_ratio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, height_top_ratio, getScreenWidth(), height_bottom_ratio);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Listeners are told after all children are updated.
        executeRefreshAreaListener();
    }

    /**
     * 设置水平方向第一个子条目宽度，条目1和条目2的宽度的比例
     *
     * @param targetWidthRatio
     */
    public void changeAreaHorizontalSize(int targetWidthRatio) {

        // Target is the second area's width in screen pixels; it is stored before the early
        // return, so it holds even with fewer than two areas.
        widthRatio = targetWidthRatio;

        if (currentAreaContainerList == null || currentAreaContainerList.size() < 2) {
            return;
        }

        // Current preview width, including any border padding.
        int widthPx = rll_program_edit_content.getWidth();

        // Second area in preview pixels with rounding, e.g. 64 at scale 2 is 128 px; the first
        // area gets the remaining preview width.
        int width_right = (int) (targetWidthRatio * mScale + 0.5);
        int width_left = widthPx - width_right;
        // Screen width left for the first area, e.g. 256 - 64 = 192.
        int widthRatioEd = getScreenWidth() - targetWidthRatio;

        for (int i = 0; i < rll_program_edit_content.getChildCount(); i++) {
            CustomAreaLinearLayout customAreaLinearLayout = (CustomAreaLinearLayout) rll_program_edit_content.getChildAt(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customAreaLinearLayout.getLayoutParams();
            // Switches on the numeric style (3 to 5) rather than currentAreaType; for the first
            // area the right-side x is widthRatio, the second area's width.
            switch (mCurrentAreaStyle) {
                case 3:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        layoutParams.width = width_left;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatioEd, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatio, 0, widthRatioEd, getScreenHeight());
                        }

                    } else if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        layoutParams.width = width_right;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatioEd, 0, widthRatio, getScreenHeight());
                        }
                    }
                    break;
                case 4:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        layoutParams.width = width_left;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatioEd, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatio, 0, widthRatioEd, getScreenHeight());
                        }
                    } else if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        layoutParams.width = width_right;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatioEd, 0, widthRatio, getScreenHeight());
                        }
                    }
                    break;
                case 5:
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        layoutParams.width = width_left;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatioEd, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatio, 0, widthRatioEd, getScreenHeight());
                        }
                    } else if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        layoutParams.width = width_right;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.LEFT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, widthRatio, getScreenHeight());
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.RIGHT_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(widthRatioEd, 0, widthRatio, getScreenHeight());
                        }
                    }
                    break;
                default:
                    break;
            }
            // Height goes back to filling the parent because the pair is side by side.
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            customAreaLinearLayout.setLayoutParams(layoutParams);
        }

        // Listeners are told after the new widths are applied.
        executeRefreshAreaListener();
    }

    /**
     * 设置垂直方向第一个子条目高度的单位像素
     *
     * @param targetHeightRatio
     */
    public void changeAreaVerticalSize(int targetHeightRatio) {

        // Target is the second area's height in screen pixels and is stored even when the method
        // returns early.
        heightRatio = targetHeightRatio;

        if (currentAreaContainerList == null || currentAreaContainerList.size() < 2) {
            return;
        }

        // Full preview height, so the first area gets what the second leaves, e.g. 256 - 128 = 128
        // px for a 64-pixel second area at scale 2.
        int heightPx = rll_program_edit_content.getHeight();

        int height_bottom = (int) (targetHeightRatio * mScale + 0.5);
        int height_top = heightPx - height_bottom;
        int heightRatioEd = getScreenHeight() - targetHeightRatio;

        for (int i = 0; i < rll_program_edit_content.getChildCount(); i++) {
            CustomAreaLinearLayout customAreaLinearLayout = (CustomAreaLinearLayout) rll_program_edit_content.getChildAt(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customAreaLinearLayout.getLayoutParams();
            // Same pattern as the horizontal resize, with heights and y coordinates.
            switch (mCurrentAreaStyle) {
                case 3:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        layoutParams.height = height_top;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatioEd);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatio, getScreenWidth(), heightRatioEd);
                        }
                    } else if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        layoutParams.height = height_bottom;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatioEd, getScreenWidth(), heightRatio);
                        }
                    }
                    break;
                case 4:
                    if (customAreaLinearLayout instanceof TextLinearLayout) {
                        layoutParams.height = height_top;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatioEd);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatio, getScreenWidth(), heightRatioEd);
                        }
                    } else if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        layoutParams.height = height_bottom;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatioEd, getScreenWidth(), heightRatio);
                        }
                    }
                    break;
                case 5:
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        layoutParams.height = height_top;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatioEd);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatio, getScreenWidth(), heightRatioEd);
                        }
                    } else if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        layoutParams.height = height_bottom;
                        if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.TOP_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, 0, getScreenWidth(), heightRatio);
                        } else if (customAreaLinearLayout.getAreaOrientation() == CurrentAreaOrientation.BOTTOM_ORIENTATION) {
                            customAreaLinearLayout.setAreaValue(0, heightRatioEd, getScreenWidth(), heightRatio);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Width goes back to filling the parent because the pair is stacked.
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            customAreaLinearLayout.setLayoutParams(layoutParams);
        }

        executeRefreshAreaListener();
    }

    /**
     * Read by the settings pages to know which areas exist.
     */
    public CurrentAreaType getCurrentAreaType() {
        return currentAreaType;
    }

    /**
     * Returns the live synchronized list, not a copy.
     */
    public List<CustomAreaLinearLayout> getCurrentAreaContainerList() {
        return currentAreaContainerList;
    }

    /**
     * Screen-pixel width of the second area in a side-by-side pair.
     */
    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }


    /**
     * 判断子部局（4个方位）谁是图片或时钟区域，并获取区域方位
     * 默认初始为左边
     *
     * @param currentAreaType
     * @return
     */
    public CurrentAreaOrientation getAreaOrientation(CurrentAreaType currentAreaType) {

        // Left is returned when no child matches, e.g. for single-area styles or an empty preview.
        CurrentAreaOrientation orientation = CurrentAreaOrientation.LEFT_ORIENTATION;

        // For text and picture the picture area's orientation is returned; for the clock pairs it
        // is the clock's.
        for (int i = 0; i < rll_program_edit_content.getChildCount(); i++) {
            CustomAreaLinearLayout customAreaLinearLayout = (CustomAreaLinearLayout) rll_program_edit_content.getChildAt(i);
            switch (currentAreaType) {
                case TEXT_PICTURE_AREA:
                    if (customAreaLinearLayout instanceof ImageLinearLayout) {
                        orientation = customAreaLinearLayout.getAreaOrientation();
                    }
                    break;
                case TEXT_CLOCK_AREA:
                case PICTURE_CLOCK_AREA:
                    if (customAreaLinearLayout instanceof ClockLinearLayout) {
                        orientation = customAreaLinearLayout.getAreaOrientation();
                    }
                    break;
                default:
                    break;
            }
        }

        return orientation;
    }

    /////////////////////////////////////////////设置布局尺寸 结束/////////////////////////////////////

    //得到主布局的view
    public BorderEfectView getMainEditViewGroup() {
        // The layout must declare the preview as a BorderEfectView or this cast throws.
        return (BorderEfectView) rll_program_edit_content;
    }

    //得到当前大屏幕高度和宽度
    public int getScreenWidth() {
        // Card size wins over the model size when a card is present.
        return mCard == null ? screen.screenWidth : mCard.getSize().getWidth();
    }

    public int getScreenHeight() {
        return mCard == null ? screen.screenHeight : mCard.getSize().getHeight();
    }

    /**
     * Looks up the saved border's height in the border lists; returns 0 when the path is not one
     * of the three known kinds or no file name matches.
     */
    public int getLastSaveBorderSize() {
        List<Map<String, Object>> borders = null;
        // The path is lowercased and the "borders/" part removed, leaving the key for the border
        // list.
        String border_path = program.border.path.toLowerCase().replace("borders/", "");
        // Called only for its side effect; the result is unused and the static lists are read
        // directly afterwards.
        BordersManager.getInstance(this);

        if (border_path.equals("p")) {
            borders = BordersManager.borders_p;
        } else if (border_path.equals("m")) {
            borders = BordersManager.borders_m;
        } else if (border_path.equals("t")) {
            borders = BordersManager.borders_t;
        }

        if (borders != null) {
            for (int j = 0; j < borders.size(); j++) {
                Map<String, Object> map = borders.get(j);
                // Entries match on file name, and the height is read as an Integer.
                if (program.border.fileName.equals(map.get("filename").toString())) {
                    return (Integer) map.get("height");
                }
            }
        }

        return 0;
    }

    /**
     * 计算加载节目的区域类型
     */
    private void calculateLoadProgramAreaType() {
        // Sets mCurrentAreaStyle from the saved areas; if there is no program the style stays as
        // it was.
        List<Program> programList = screen.programs;
        if (programList != null && programList.size() > 0) {
            Program mProgram = programList.get(0);
            // With two or more areas only the three listed pairs set a style; other mixes, such as
            // two text areas or all three kinds, leave the previous value.
            if (mProgram.programAreas.size() > 1) {
                // hasTextArea marks a text area (type 1), hasImageArea a picture area (type 0) and
                // hasClockArea a clock area (type 2). The same codes are passed to setProgramType.
                boolean hasTextArea = false;
                boolean hasImageArea = false;
                boolean hasClockArea = false;
                for (ProgramArea area : mProgram.programAreas) {
                    if (area.type == ProgramArea.AREA_TYPE_TEXT) {
                        hasTextArea = true;
                    } else if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
                        hasImageArea = true;
                    } else if (area.type == ProgramArea.AREA_TYPE_CLOCK) {
                        hasClockArea = true;
                    }
                }
                // Text with picture is style 3, text with clock 4, picture with clock 5, matching
                // the cases in createArea.
                if (hasTextArea && hasImageArea && !hasClockArea) {
                    mCurrentAreaStyle = 3;
                }
                if (hasTextArea && !hasImageArea && hasClockArea) {
                    mCurrentAreaStyle = 4;
                }
                if (!hasTextArea && hasImageArea && hasClockArea) {
                    mCurrentAreaStyle = 5;
                }
            } else {
                // One area picks style 0, 1 or 2 by its type; an unknown type or no area falls
                // back to text.
                if (mProgram.programAreas.size() > 0) {
                    switch (mProgram.programAreas.get(0).type) {
                        case ProgramArea.AREA_TYPE_TEXT:
                            mCurrentAreaStyle = 0;
                            break;
                        case ProgramArea.AREA_TYPE_IMAGE:
                            mCurrentAreaStyle = 1;
                            break;
                        case ProgramArea.AREA_TYPE_CLOCK:
                            mCurrentAreaStyle = 2;
                            break;
                        default:
                            mCurrentAreaStyle = 0;
                            break;
                    }
                } else {
                    mCurrentAreaStyle = 0;
                }
            }
        }
    }


    /**
     * 设置text结构数据
     */
    private void createTextArea(boolean isNewProgram) {
        // A new text area is a single line of red text at 16 dip with an entry effect, and it is
        // appended to the first program.
        if (isNewProgram) {
            textArea = new TextArea();
            textArea.singleLine = true;
            textArea.autoLine = false;
            textArea.lineCount = -1;
            Text text = new Text();

            String content = getString(R.string.text);
            //设置text内容
            SpannableStringBuilder colorBuilder = new SpannableStringBuilder(content);
            // Inclusive spans stretch over text typed later at either end, so new text keeps the
            // red color and size.
            colorBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            colorBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.content = colorBuilder;
            // The styled text is also stored in the converted form that RichEditHelper produces.
            text.textContent = RichEditHelper.convertToTextContent(
                    colorBuilder
            );
            // Typeface is looked up by font family name.
            Typeface typeFace = TypefaceManager.getInstance(this).getTypefaceByFamilyName("仿宋", this);
            text.typeface = typeFace;
            textArea.text = text;

            // New text starts with fixed effect settings: not cleared, start-to-end on, speed 10
            // and 3 seconds of pause.
            Effects effects = new Effects();
            effects.isClear = false;
            effects.isStartEnd = true;
            //////////////////////////////////////////////////////////////////////////////////////////
            effects.singleEffects = 202;
            effects.speed = 10;
            effects.stopSecond = 3;
            //////////////////////////////////////////////////////////////////////////////////////////
            text.effects = effects;

            //设置到全局节目中
            screen.programs.get(0).programAreas.add(textArea);
        } else {
            // The first text area of the first program is reused; if none exists textArea keeps
            // its previous value.
            Program mProgram = screen.programs.get(0);
            if (mProgram.programAreas.size() > 0) {
                for (ProgramArea area : mProgram.programAreas) {
                    if (area.type == ProgramArea.AREA_TYPE_TEXT) {
                        textArea = (TextArea) area;
                        if (textArea == null) {
                            Log.i("TAG", "回取的textArea为空");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置image结构数据
     */
    private void createImageArea(boolean isNewProgram) {
        // A new picture area starts with an empty synchronized image list at index 0 and is
        // appended to the first program.
        if (isNewProgram) {
            imageArea = new ImageArea();
            imageArea.images = Collections.synchronizedList(new ArrayList<>());
            //设置到全局数据中

            imageArea.imageIndex = 0;

            screen.programs.get(0).programAreas.add(imageArea);
        } else {
            // The first picture area is reused; if none exists imageArea keeps its previous value.
            Program mProgram = screen.programs.get(0);
            if (mProgram.programAreas.size() > 0) {
                for (ProgramArea area : mProgram.programAreas) {
                    if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
                        imageArea = (ImageArea) area;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置clock结构数据
     */
    private void createClockArea(boolean isNewProgram) {
        // A new clock area keeps its constructor defaults and is appended to the first program.
        if (isNewProgram) {
            clockArea = new ClockArea();
            //设置到全局节目中

            screen.programs.get(0).programAreas.add(clockArea);
        } else {
            Program mProgram = screen.programs.get(0);
            if (mProgram.programAreas.size() > 0) {
                for (ProgramArea area : mProgram.programAreas) {
                    if (area.type == ProgramArea.AREA_TYPE_CLOCK) {
                        clockArea = (ClockArea) area;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Listeners are appended with no duplicate check and never removed here.
     */
    public void setOnRefreshAreaListener(IOnRefreshAreaListener listener) {
        onRefreshAreaListeners.add(listener);
    }

    public List<IOnRefreshAreaListener> getOnRefreshAreaListeners() {
        return onRefreshAreaListeners;
    }

    /**
     * Each non-null listener gets stop() after a zoom ends or the area split or orientation
     * changes.
     */
    public void executeRefreshAreaListener() {
        for (IOnRefreshAreaListener listener : onRefreshAreaListeners) {
            if (listener != null) {
                listener.stop();
            }
        }
    }

    /**
     * Only one send listener is kept; a later call replaces the earlier one.
     */
    public void setSendProgramListener(SendProgramListener sendProgramListener) {
        this.sendProgramListener = sendProgramListener;
    }

    /**
     * Hook run on the main thread just before the send button saves the program.
     */
    public interface SendProgramListener {
        void sendProgramBefore();
    }

    /**
     * 监听屏幕区域的单指拖动和双指缩放
     */
    private class OnScreenTouchListener implements View.OnTouchListener {

        /**
         * Raw coordinates from the last applied drag step; each move is measured from them.
         */
        private int mScreenRawX;//拖动前绝对X坐标
        private int mScreenRawY;//拖动前绝对坐标Y
        private float mPosX;//本地控件坐标X
        private float mPosY;//本地控件坐标Y
        /**
         * Number of fingers down: set to 1 on the first, raised and lowered as others touch and
         * lift, 0 after the last lifts.
         */
        private int mScreenMode;//双指模式执行标记符
        /**
         * Finger spacing from the previous pinch step.
         */
        private int mScreenDist = 1;
        /**
         * Panning works only between the first finger down and any second finger; after a pinch,
         * lifting back to one finger does not pan.
         */
        private boolean mIsScreenMove;//执行平移操作

        /**
         * 计算双指距离
         *
         * @param event MotionEvent
         * @return int
         */
        private int spacing(MotionEvent event) {
            // Distance between pointers 0 and 1, truncated: offsets of 3 and 4 give 5.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (int) Math.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking the action gives the pointer-down and pointer-up cases for extra fingers.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    // Start of a possible drag: one finger down, pan allowed.
                    mScreenRawX = (int) event.getRawX();
                    mScreenRawY = (int) event.getRawY();
                    mScreenMode = 1;
                    mIsScreenMove = true;
                    mPosX = event.getX();
                    mPosY = event.getY();
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger starts a pinch from the current spacing and stops panning.
                    mScreenDist = spacing(event);
                    mScreenMode += 1;
                    mIsScreenMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pinch step is the change in spacing since the last move; it is skipped when
                    // already at 1x and shrinking or at 20x and growing.
                    if (mScreenMode >= 2) {
                        int dist = spacing(event);
                        int tmp = dist - mScreenDist;
                        mScreenDist = dist;
                        // The percentage label updates live, but the views are only fully resized
                        // when the snap animation ends.
                        if (!(mScale <= 1 && tmp <= 0) && !(mScale >= 20 && tmp > 0)) {
                            screenZoom2(tmp);
                            getScreenScaleInfo(false);
                        }
                    } else if (mScreenMode == 1 && mIsScreenMove) {
                        // Portrait drag keeps at least 10 px of the frame visible: x stays between
                        // 10 - width and window width - 10, and y between 10 - height and the edit
                        // panel height - 10.
                        if (portraitFlag) {
                            if (!mIsAreaSettingShow && !mIsAreaSettingDialogShow) {
                                int dx = (int) event.getRawX() - mScreenRawX;
                                int dy = (int) event.getRawY() - mScreenRawY;
                                // Moves under 1 px, or pushes past an edge the frame already
                                // touches, are skipped without updating the raw start point, so
                                // small moves add up until they reach a pixel.
                                if ((Math.abs(dx) < 1 && Math.abs(dy) < 1)
                                        || (flt_program_edit_content.getX() == mWindowWidth - 10 && dx > 0)
                                        || (flt_program_edit_content.getX() == 10 - flt_program_edit_content.getWidth()) && dx < 0
                                        || (flt_program_edit_content.getY() == rl_edit_height - 10 && dy > 0)
                                        || (flt_program_edit_content.getY() == 10 - flt_program_edit_content.getHeight()) && dy < 0) {
                                    break;
                                }
                                // With a 532 px frame at x 0, a drag of -600 gives -600 + 532 =
                                // -68, below 10, so x becomes 10 - 532 = -522.
                                int x = (int) flt_program_edit_content.getX() + dx;
                                int y = (int) flt_program_edit_content.getY() + dy;
                                if (flt_program_edit_content.getWidth() + x < 10) {
                                    x = 10 - flt_program_edit_content.getWidth();
                                }
                                if (x > mWindowWidth - 10) {
                                    x = mWindowWidth - 10;
                                }
                                if (flt_program_edit_content.getHeight() + y < 10) {
                                    y = 10 - flt_program_edit_content.getHeight();
                                }
                                if (y > rl_edit_height - 10) {
                                    y = rl_edit_height - 10;
                                }

                                flt_program_edit_content.setX(x);
                                flt_program_edit_content.setY(y);
                                // The raw start point moves only after a step is applied, so the
                                // next delta is relative to it.
                                mScreenRawX = (int) event.getRawX();
                                mScreenRawY = (int) event.getRawY();
                            }
                        } else {
                            // Landscape drag uses the stored height as the horizontal limit and
                            // the stored width as the vertical one.
                            if (!mIsAreaSettingShow && !mIsAreaSettingDialogShow) {
                                int dx = (int) event.getRawX() - mScreenRawX;
                                int dy = (int) event.getRawY() - mScreenRawY;
                                if ((Math.abs(dx) < 1 && Math.abs(dy) < 1)
                                        || (flt_program_edit_content.getX() == mWindowHeight - 10 && dx > 0)
                                        || (flt_program_edit_content.getX() == 10 - flt_program_edit_content.getWidth()) && dx < 0
                                        || (flt_program_edit_content.getY() == mWindowWidth - 10 && dy > 0)
                                        || (flt_program_edit_content.getY() == 10 - flt_program_edit_content.getHeight()) && dy < 0) {
                                    break;
                                }
                                int x = (int) flt_program_edit_content.getX() + dx;
                                int y = (int) flt_program_edit_content.getY() + dy;
                                if (flt_program_edit_content.getWidth() + x < 10) {
                                    x = 10 - flt_program_edit_content.getWidth();
                                }
                                if (x > mWindowHeight - 10) {
                                    x = mWindowHeight - 10;
                                }
                                if (flt_program_edit_content.getHeight() + y < 10) {
                                    y = 10 - flt_program_edit_content.getHeight();
                                }
                                if (y > mWindowWidth - 10) {
                                    y = mWindowWidth - 10;
                                }

                                flt_program_edit_content.setX(x);
                                flt_program_edit_content.setY(y);
                                mScreenRawX = (int) event.getRawX();
                                mScreenRawY = (int) event.getRawY();
                            }
                        }
                    }
                    break;
                // 当有非主点抬起时
                case MotionEvent.ACTION_POINTER_UP:
                    // When the pinch ends, the width snaps to the nearest whole multiple of the
                    // screen width.
                    mScreenMode -= 1;
                    mIsScreenMove = false;
                    // Runs when fewer than two fingers remain down.
                    if (mScreenMode < 2) {
                        int len = rll_program_edit_content.getLayoutParams().width;
                        // Remainder decides the snap: with mWidth 256 a width of 700 leaves 188,
                        // which rounds up by 68 to 768, while 600 leaves 88 and rounds down by 88
                        // to 512.
                        int dst = len % mWidth;
                        if (dst > 0) {
                            if (dst < mWidth / 2) {
                                dst *= -1;
                            } else {
                                dst = mWidth - dst;
                            }
                        }
                        // A zero step still runs the animation, and its end callback applies the
                        // final sizes and border.
                        screenZoom(dst);
                    }
                    break;
                // 主点抬起
                case MotionEvent.ACTION_UP:
                    // All fingers up resets the counter so the next touch starts fresh.
                    mScreenMode = 0;
                    mIsScreenMove = false;
                    break;
                default:
                    break;
            }

            // Returning false lets the clickable root handle the event too.
            return false;
        }

    }
}
