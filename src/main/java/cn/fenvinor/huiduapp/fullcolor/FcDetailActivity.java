/*
 * Shows one card's screen and routes the user to its settings screens, its live tools and its
 * program editor. onCreate looks the card up in CardManager by the "uuid" extra, holds it in
 * mDevice, hides buttons that do not fit the card, and wires each button to start another activity
 * with the card's id, name and ip. The update-program button reopens the card's current program
 * only when the saved program's size and type still fit the card; otherwise it starts a new one. A
 * list panel slides in over the buttons. It is filled from ProgramListHelper through program_list
 * and ProgramListAdapter, and tapping a row opens that program in FcProgramActivity.
 * mProgramListOn tracks whether the panel is open, so the list button and onBackPressed switch
 * between the two animations in turn.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcCameraActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcDateTimeActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcSwitchActivity;
import cn.fenvinor.huiduapp.fullcolor.card.FcThrowAFlingActivity;
import cn.fenvinor.huiduapp.fullcolor.card.RemoteDeviceFullColorActivity;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.ProgramUtil;
import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.PermissionsHelper;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.enumeration.CPUType;
import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.fenvinor.applibs.entity.enumeration.ScreenRotate;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.galtedex.fullcolorprogram.model.Screen;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single screen for one card; every child screen it opens gets the same slide transition, and
 * finish() plays the reverse one.
 */
public class FcDetailActivity extends AppCompatActivity {
    /**
     * cardName, cardUUID and ip are copied from the launching intent and forwarded unchanged to
     * most child activities; cardUUID is also the key used to re-fetch the card.
     */
    String cardName;
    String cardUUID;
    String ip;
    private View mRippleContainer;
    private View mBottomBtn;
    private View mProgramList;
    private View mAvailProgram;
    private ListView mProgramListView;
    private ImageButton mBtnProgramList;
    /**
     * Rows of the saved programs, rebuilt by GetProgramListData; the item click reads it by
     * position, so it must stay in the same order as the adapter's copy.
     */
    private List<HashMap<String, Object>> program_list;

    private ProgramListAdapter mListAdapter;
    /**
     * May be null when the uuid is unknown; it is reassigned from CardManager on every list row
     * bind.
     */
    private FullColorCard mDevice;
    /**
     * True while the program list panel is shown; set by the list button and cleared by
     * onBackPressed.
     */
    private boolean mProgramListOn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangHelper.initLanguage(getBaseContext());

        setContentView(R.layout.activity_fc_detail);
        mRippleContainer = findViewById(R.id.ripple_container);
        mBottomBtn = findViewById(R.id.bottom_btn);
        mProgramList = findViewById(R.id.program_list);
        mAvailProgram = findViewById(R.id.avail_program);
        mProgramListView = (ListView) findViewById(R.id.program_listview);
        mBtnProgramList = (ImageButton) findViewById(R.id.btn_program_list);
        View ripple = findViewById(R.id.ripple_bg);
        // The ripple background animation starts once here and is not restarted in onResume.
        ripple.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ripple_anim));

        ButtonGroup btnCreateProgram = (ButtonGroup) findViewById(R.id.btn_create_program);
        // Every item change starts a new program; the index passed in is ignored.
        btnCreateProgram.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index) {
                createNewProgram();
            }
        });

        // This needs mProgramListView, found above; the click listener reads mDevice only when a
        // row is tapped, so loading the card after this call is fine.
        initProgramList();

        cardUUID = getIntent().getStringExtra("uuid");
        cardName = getIntent().getStringExtra("cardName");
        ip = getIntent().getStringExtra("ip");
        // The cast assumes the stored card is a FullColorCard; when no card matches, mDevice stays
        // null and the datetime, switch and brightness buttons and enterProgramEdit return early.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(cardUUID);

        // The camera is hidden only when a card was found and it lacks video support; a null card
        // takes the else branch, so the camera stays visible.
        if (mDevice != null && !mDevice.isSupportVideo()) {
            findViewById(R.id.btn_camera).setVisibility(View.GONE);
            findViewById(R.id.completion).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.completion).setVisibility(View.GONE);
        }

        if ("0.0.0.0".equals(ip)) {
            findViewById(R.id.btn_camera).setVisibility(View.GONE);
            findViewById(R.id.btn_fling).setVisibility(View.GONE);
            findViewById(R.id.btnRemote).setVisibility(View.GONE);
        }


        SystemBarHelper.integrationStatusBar(this);
        TextView title = (TextView) findViewById(R.id.txt_title);
        // The card's own non-empty name takes priority over the name passed in the intent.
        if (mDevice != null && mDevice.getName() != null && mDevice.getName().length() > 0) {
            title.setText(mDevice.getName());
        } else {
            title.setText(cardName);
        }
        mBtnProgramList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps while the panel is open are ignored, so the show animation is not
                // started twice.
                if (mProgramListOn) {
                    return;
                }
                showProgramList();
                // The rows are reloaded from storage on each open, as well as in onResume.
                refreshProgramList();
                mProgramListOn = true;
            }
        });
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_datetime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    return;
                }
                Intent intent = new Intent(FcDetailActivity.this, FcDateTimeActivity.class);
                intent.putExtra("uuid", mDevice.getCardId());
                intent.putExtra("cardName", cardName);
                intent.putExtra("ip", ip);

                startActivity(intent);
                FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    return;
                }
                Intent intent = new Intent(FcDetailActivity.this, FcSwitchActivity.class);
                intent.putExtra("uuid", mDevice.getCardId());
                intent.putExtra("cardName", cardName);
                intent.putExtra("ip", ip);

                startActivity(intent);
                FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        findViewById(R.id.btn_brightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    return;
                }
                Intent intent = new Intent(FcDetailActivity.this, FcBrightnessActivity.class);
                intent.putExtra("uuid", mDevice.getCardId());
                intent.putExtra("cardName", cardName);
                intent.putExtra("ip", ip);
                startActivity(intent);
                FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkCardStatus returns the literal string "true" when the card can be used; any
                // other value is a message shown to the user as is.
                final String result = CardUtil.checkCardStatus(FcDetailActivity.this, mDevice);
                if (!result.equals("true")) {
                    Toast.makeText(FcDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera opens only when the permission is already granted; otherwise this tap
                // only makes the permission request.
                if (!PermissionsHelper.checkPermission(FcDetailActivity.this, Manifest.permission.CAMERA)) {
                    PermissionsHelper.requestSinglePermission(FcDetailActivity.this, Manifest.permission.CAMERA);
                } else {
                    startCamera();
                }

            }
        });
        findViewById(R.id.btn_fling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String result = CardUtil.checkCardStatus(FcDetailActivity.this, mDevice);
                if (!result.equals("true")) {
                    Toast.makeText(FcDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(FcDetailActivity.this, FcThrowAFlingActivity.class);
                intent.putExtra("uuid", mDevice.getCardId());
                intent.putExtra("cardName", cardName);
                intent.putExtra("ip", ip);

                startActivity(intent);
                FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        findViewById(R.id.btnRemote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String result = CardUtil.checkCardStatus(FcDetailActivity.this, mDevice);
                if (!result.equals("true")) {
                    Toast.makeText(FcDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike the other child screens, the remote screen gets only the card id.
                Intent intent = new Intent(FcDetailActivity.this, RemoteDeviceFullColorActivity.class);
                intent.putExtra("uuid", mDevice.getCardId());
                startActivity(intent);
                FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        findViewById(R.id.btn_update_program).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides between reopening the card's current program and starting a new one: the
                // card must have a program id, that id must match a saved config, and the config's
                // size and type must fit the card.
                if (mDevice != null && mDevice.getProgramId() != null && mDevice.getProgramId().length() > 0) {
                    String programId = mDevice.getProgramId().trim();
                    ProgramListHelper helper = new ProgramListHelper(getBaseContext());
                    List<ProgramListHelper.ProgramConfig> configs = helper.getProgramList();
                    ProgramListHelper.ProgramConfig pc = null;
                    if (configs != null && configs.size() > 0) {
                        for (ProgramListHelper.ProgramConfig p : configs) {
                            // The card's id is trimmed before this compare, but the stored id is
                            // not.
                            if (p.getProgramId().equals(programId)) {
                                pc = p;
                                // For Cx0 or Dx0 programs on a card whose CPU is not ZX296702, the
                                // program file <programDir>/<id>.xml is read for its video support
                                // type; if the file is absent, videoType stays 0.
                                if ((ProgramType.Cx0 == p.getProgramType() || ProgramType.Dx0 == p.getProgramType()) && CPUType.CPU_ZX296702 != mDevice.getCpuType()) {

                                    int videoType = 0;
                                    String programFilePath = FileHelper.getProgramDirPath(getBaseContext()) + File.separator + p.getProgramId() + ".xml";
                                    File file = new File(programFilePath);
                                    if (file.exists()) {
                                        videoType = XMLResolve.getVideoSupportType(file);
                                    }

                                    // A program with a single-video or video-support type is not
                                    // reopened on such a card; a new program is started instead.
                                    if (Screen.TYPE_SINGLE_VIDEO == videoType || Screen.TYPE_SUPPORT == videoType) {
                                        createNewProgram();
                                        return;
                                    }
                                }
                                // Stops at the first config whose id matches; pc keeps that config
                                // for the checks below.
                                break;
                            }
                        }

                        // This is the type expected for this card, derived from its model name or
                        // its id.
                        ProgramType programType = getProgramType();

                        // A config with no stored type gets the expected type here, so the type
                        // check below passes for it; the change is made only on this in-memory
                        // object.
                        if (pc != null && pc.getProgramType() == null) {
                            pc.setProgramType(programType);
                        }
                        boolean isProgramMatch = true; // 节目是否符合
                        if (pc == null) {
                            isProgramMatch = false;
                        } else {
                            int screen_width = pc.getScreenWidth();
                            int screen_height = pc.getScreenHeight();
                            Size cardSize = mDevice.getSize();
                            // At 90 or 270 degrees the program must have the card's size with
                            // width and height swapped. For example, a card of 128x64 turned 90
                            // degrees needs a program that is 64 wide and 128 high, while at 0
                            // degrees it needs 128x64.
                            if (mDevice.getScreenRotate() == ScreenRotate.k90_RT || mDevice.getScreenRotate() == ScreenRotate.k270_RT) {
                                // 需要旋转
                                if (screen_width != cardSize.getHeight() || screen_height != cardSize.getWidth()) {
                                    isProgramMatch = false;
                                }
                            } else if (screen_width != cardSize.getWidth() || screen_height != cardSize.getHeight()) {
                                isProgramMatch = false;
                            }
                            if (pc.getProgramType() != programType) {   //节目类型不同
                                isProgramMatch = false;
                            }
                        }
                        // Only the program id is set here; enterProgramEdit fills in the card
                        // fields and the type.
                        if (isProgramMatch) {
                            ProgramParams params = new ProgramParams();
                            params.programId = programId;

                            enterProgramEdit(params);
                        } else {
                            createNewProgram();
                        }
                    } else {
                        createNewProgram();
                        return;
                    }
                } else {
                    createNewProgram();
                }
            }
        });
    }


    /**
     * An empty ProgramParams leaves the program id and name unset, which is what separates a new
     * program from reopening a saved one.
     */
    private void createNewProgram() {
        enterProgramEdit(new ProgramParams());
    }

    /**
     * Overwrites the card id, name and unrotated size on params, and fills the type only when the
     * caller has not set it.
     */
    private void enterProgramEdit(ProgramParams params) {
        if (mDevice == null) {
            return;
        }
        Intent intent = new Intent(FcDetailActivity.this, FcProgramActivity.class);
        params.cardId = mDevice.getCardId();
        params.cardName = mDevice.getName();
        params.width = mDevice.getSize().getWidth();
        params.height = mDevice.getSize().getHeight();
        if (params.cardModel == null || params.cardModel.length() == 0) {
            params.cardModel = getProgramType().toString();
        }

        // putExtra with a custom object needs ProgramParams to be Serializable or Parcelable.
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * Model name first, trimmed card id second; for example, a card with no model name and id "
     * AB12 " is looked up as "AB12".
     */
    private ProgramType getProgramType() {
        String name = "";
        if (mDevice != null && mDevice.getModel() != null &&
                mDevice.getModel().getName() != null) {
            name = mDevice.getModel().getName();
        }
        return CardHelper.getProgramTypeById("".equals(name) ? mDevice.getCardId().trim() : name);
    }

    /**
     * The adapter keeps its own copy of the rows, so rows change on screen only through this
     * method: rebuild program_list, copy it in, then notify.
     */
    private void refreshProgramList() {
        GetProgramListData();
        if (mListAdapter != null) {
            mListAdapter.setData(program_list);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void initProgramList() {
        mListAdapter = new ProgramListAdapter();
        mProgramListView.setAdapter(mListAdapter);
        mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes program_list directly, which works because setData copies it in
                // the same order.
                HashMap<String, Object> programInfo = program_list.get(position);
                ProgramParams params = new ProgramParams();
                params.programId = programInfo.get("program_id").toString();
                params.programName = programInfo.get("program_Name").toString();
                // When a row has no stored type, the type is derived from the card, and the config
                // is saved again with that type, the current date and the fixed value 1, so later
                // loads find it.
                Object program_type = programInfo.get ("program_Type");
                if (null != program_type) {
                    params.cardModel = program_type.toString();
                }
                else {
                    String name = "";
                    if (mDevice != null && mDevice.getModel() != null &&
                            mDevice.getModel().getName() != null) {
                        name = mDevice.getModel().getName();
                    }
                    ProgramType type = CardHelper.getProgramTypeById("".equals(name) ? mDevice.getCardId().trim() : name);
                    params.cardModel = type.toString();
                    ProgramListHelper helper = new ProgramListHelper(getBaseContext());
                    // The int casts unbox the values GetProgramListData put in the map; a value of
                    // another type would throw ClassCastException.
                    ProgramListHelper.ProgramConfig config = helper.new ProgramConfig(
                            programInfo.get("program_id").toString(),
                            programInfo.get("program_Name").toString(),
                            (int)programInfo.get("width"),
                            (int)programInfo.get("height"),
                            (int)programInfo.get("program_ColorModel"),
                            (int)programInfo.get("program_GrayModle"),
                            1,
                            new Date(),
                            type);
                    helper.createOrUpdateProgramList(config);
                }

                enterProgramEdit(params);
            }
        });
    }

    /**
     * The list is cleared before the card check, so with no card or an empty card id it ends up
     * empty instead of keeping old rows.
     */
    private void GetProgramListData() {
        if (program_list == null) {
            program_list = new ArrayList<>();
        }
        program_list.clear();
        ProgramListHelper p = new ProgramListHelper(this);
        if (mDevice == null || mDevice.getCardId() == null || mDevice.getCardId().length() <= 0) {
            return;
        }
        // Only programs saved for this card id are loaded.
        List<ProgramListHelper.ProgramConfig> programConfigs = p.getProgramList(mDevice.getCardId());
        for (int i = 0; i < programConfigs.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            ProgramListHelper.ProgramConfig modle = programConfigs.get(i);

            map.put("program_type", modle.getType());
            map.put("program_id", modle.getProgramId());
            map.put("program_Name", modle.getProgramName());
            map.put("width", modle.getScreenWidth());
            map.put("height", modle.getScreenHeight());
            // Shown size text, for example "128*64" for a 128 wide, 64 high program.
            map.put("program_Size", modle.getScreenWidth() + "*" + modle.getScreenHeight());
            map.put("program_ColorModel", modle.getColorLevel());
            map.put("program_GrayModle", modle.getGrayLevel());
            // Only month and day are kept for display, for example "03/05".
            map.put("program_time", dateToStr(modle.getUpdateTime()));
            // The "program_Type" key holds the stored type or, when none is stored, the one
            // derived from the model name or card id, the same way as getProgramType.
            ProgramType programType = modle.getProgramType();
            if (programType != null) {
                map.put("program_Type", programType);
            } else {
                String name = "";
                if (mDevice != null && mDevice.getModel() != null &&
                        mDevice.getModel().getName() != null) {
                    name = mDevice.getModel().getName();
                }
                if ("".equals(name)) {
                    name = mDevice.getCardId();
                }
                map.put("program_Type", CardHelper.getProgramTypeById(name));
            }

            program_list.add(map);

        }
    }

    /**
     * 日期转字符串
     */
    public static String dateToStr(Date dateDate) {
        // A new formatter is built on each call with the default locale; a date of 5 March gives
        // "03/05".
        String dateString = new SimpleDateFormat("MM/dd").format(dateDate);
        return dateString;
    }

    /**
     * Closes the panel in two phases of 300 ms each: the list slides down by its own height while
     * its backdrop fades from 0.8 to 0; only after that do the bottom buttons slide back up, the
     * ripple scale back from 0 to 1 and the list button fade back to 0.8.
     */
    private void hideProgramList() {
        ObjectAnimator hide = ObjectAnimator.ofFloat(mProgramList,
                "translationY", 0.0f, mProgramList.getHeight());
        ObjectAnimator fullColorOut = ObjectAnimator.ofFloat(mAvailProgram, "alpha", 0.8f, 0.0f);
        final AnimatorSet fullColorOutSet = new AnimatorSet();
        fullColorOutSet.playTogether(hide, fullColorOut);
        fullColorOutSet.setDuration(300);

        ObjectAnimator show = ObjectAnimator.ofFloat(mBottomBtn,
                "translationY", mBottomBtn.getHeight(), 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRippleContainer, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRippleContainer, "scaleY", 0.0f, 1.0f);
        ObjectAnimator programListIn = ObjectAnimator.ofFloat(mBtnProgramList, "alpha", 0.0f, 0.8f);
        final AnimatorSet normalSet = new AnimatorSet();
        normalSet.playTogether(show, scaleX, scaleY, programListIn);
        normalSet.setDuration(300);

        fullColorOutSet.start();
        // The second phase is chained through this end listener, so both phases never run at the
        // same time; the list views are left visible but moved off screen.
        fullColorOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                normalSet.start();
            }
        });
    }

    /**
     * Opens the panel as the mirror of hideProgramList: first the buttons slide away, the ripple
     * shrinks and the list button fades, then the list slides up and its backdrop fades in.
     */
    private void showProgramList() {
        ObjectAnimator hide = ObjectAnimator.ofFloat(mBottomBtn,
                "translationY", 0.0f, mBottomBtn.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRippleContainer, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRippleContainer, "scaleY", 1.0f, 0.0f);
        ObjectAnimator programListOut = ObjectAnimator.ofFloat(mBtnProgramList, "alpha", 0.8f, 0.0f);
        final AnimatorSet normalSet = new AnimatorSet();
        normalSet.playTogether(hide, scaleX, scaleY, programListOut);
        normalSet.setDuration(300);

        ObjectAnimator show = ObjectAnimator.ofFloat(mProgramList,
                "translationY", mProgramList.getHeight(), 0.0f);
        ObjectAnimator fullColorIn = ObjectAnimator.ofFloat(mAvailProgram, "alpha", 0.0f, 0.8f);
        final AnimatorSet fullColorInSet = new AnimatorSet();
        fullColorInSet.playTogether(show, fullColorIn);
        fullColorInSet.setDuration(300);

        normalSet.start();
        normalSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The list and backdrop are made visible only once the first phase has ended, just
                // before they animate in from their off-screen start.
                mProgramList.setVisibility(View.VISIBLE);
                mAvailProgram.setVisibility(View.VISIBLE);
                fullColorInSet.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, Back closes it and keeps the screen; only a second Back leaves
        // the activity.
        if (mProgramListOn) {
            hideProgramList();
            mProgramListOn = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        LangHelper.initLanguage(getBaseContext());
        MobclickAgent.onResume(this);
        // Reloading on each resume shows programs created or edited in FcProgramActivity when the
        // user returns.
        refreshProgramList();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide used when child screens open, on every exit path that
        // calls finish.
        FcDetailActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * Shows a copy of program_list made in setData; rows are drawn only from that copy.
     */
    public class ProgramListAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> mProgramList = new ArrayList<>();

        /**
         * The list passed in is copied, so later changes to it do not show until setData is called
         * again.
         */
        public void setData(List<HashMap<String, Object>> list) {
            mProgramList.clear();
            mProgramList.addAll(list);
        }

        @Override
        public int getCount() {
            return mProgramList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProgramList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Row views are inflated once and then reused; the holder stored in the tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(FcDetailActivity.this, R.layout.item_program_list, null);
                holder = new ItemViewHolder();
                holder.program_type_icon = (ImageView) convertView.findViewById(R.id.program_type_icon);
                holder.program_Name = (TextView) convertView.findViewById(R.id.program_Name);
                holder.program_Size = (TextView) convertView.findViewById(R.id.program_Size);
                holder.program_ColorModel = (TextView) convertView.findViewById(R.id.program_ColorModel);
                holder.program_GrayModle = (TextView) convertView.findViewById(R.id.program_GrayModle);
                holder.program_time = (TextView) convertView.findViewById(R.id.program_time);
                holder.list_itemProgram = (RelativeLayout) convertView.findViewById(R.id.list_itemProgram);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            Map<String, Object> item = mProgramList.get(position);
            holder.program_Name.setText(item.get("program_Name").toString());
            holder.program_Size.setText(item.get("program_Size").toString());
            holder.program_ColorModel.setText(getString(R.string.device_FullColor));
            String programType = "";
            if (item.get("program_Type") != null) {
                programType = item.get("program_Type").toString();
            }
            // The gray value is read back from its string form; a non-numeric value would throw
            // NumberFormatException.
            String grayClearLevel = ProgramUtil.getLoadGray(getBaseContext(), Integer.parseInt(item.get("program_GrayModle").toString()), 1, programType);
            holder.program_GrayModle.setText(grayClearLevel);
            holder.program_time.setText(item.get("program_time").toString());

            // The card is re-fetched for each row bound, so the highlight follows the card's
            // current program id; this also replaces the activity's shared mDevice.
            mDevice = (FullColorCard) CardManager.getInstance().getCard(cardUUID);

            if (mDevice != null) {
                String programId = mDevice.getProgramId();
                // String.valueOf turns a missing id into "null", so a row without an id never
                // matches a non-empty program id.
                if (programId != null && programId.length() > 0 && programId.equals(String.valueOf(item.get("program_id")))) {
                    holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_seledtedprogram));
                    holder.program_type_icon.setImageResource(R.drawable.small_selected);
                } else {
                    holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_unseledtedprogram));
                    holder.program_type_icon.setImageResource(R.drawable.small_unselected);
                }
            } else {
                holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_unseledtedprogram));
                holder.program_type_icon.setImageResource(R.drawable.small_unselected);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's views, stored in the row's tag.
     */
    static class ItemViewHolder {
        RelativeLayout list_itemProgram;
        ImageView program_type_icon;
        TextView program_Name;
        TextView program_Size;
        TextView program_ColorModel;
        TextView program_GrayModle;
        TextView program_time;
    }

    private void startCamera() {
        Intent cameraIntent = new Intent(FcDetailActivity.this,
                FcCameraActivity.class);
        String cardId_ = "";
        // The card's own id is used when there is one; otherwise the uuid from the intent is
        // passed on.
        if(mDevice != null && mDevice.getCardId() != null){
            cardId_ = mDevice.getCardId();
        }else {
            cardId_ = cardUUID;
        }
        cameraIntent.putExtra("uuid", cardId_);
        cameraIntent.putExtra("cardName", cardName);
        cameraIntent.putExtra("ip", ip);

        startActivity(cameraIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

}
