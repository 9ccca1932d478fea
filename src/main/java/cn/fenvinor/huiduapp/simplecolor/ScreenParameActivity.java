/*
 * Edits a controller card's screen settings (size, color mode, gray mode and hardware parameters)
 * and sends them back to the card. A background thread runs runGetScreenSetting, which reads the
 * settings from the card or from saved files, fills the fields in loadProperty and posts to
 * getHandler, so loadDataToSetUI fills the views on the UI thread. The size pickers offer values
 * from getArr, and each choice is checked against the module size, which sets isW and isH; both
 * must hold before submit. Submitting runs submitRunnable on a new thread, which sends a
 * ScreenSettingViewModel with firmware bytes through setScreenPara, saves it on success and
 * reports through setHandler. A three-digit code on the pad from initPwdView unlocks the settings
 * layout.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.EditTextValidation;
import cn.fenvinor.huiduapp.common.IndexButton;
import cn.fenvinor.huiduapp.common.SPHelper;
import cn.fenvinor.huiduapp.common.SimpleDeviceSizeColor;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.FileUtils;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.huiduapp.ledart.util.VibrateUtil;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.simpleColor.ErrorMessageHelper;
import com.fenvinor.applibs.transmit.simpleColor.Reply;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Activity that holds all screen-setting state for one card and also listens to the size pickers
 * (value changes, scrolls, two-digit formatting) and to the size dialog closing. loadProperty
 * writes most fields on a background thread, and the UI thread reads them afterwards. The handoff
 * is the message that loadProperty sends to getHandler as its last step.
 */
public class ScreenParameActivity extends SettingActivity implements NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener,
        NumberPicker.Formatter, FilterMenuDialog.OnDialogDismissListener {

    /**
     * Model id of the card, or -1 when the card or its model is missing. It is used to look up the
     * supported gray levels and size limits through SPHelper.
     */
    private int modelId = -1;
    private ICard card;
    private String cardIP;
    /**
     * Read from the card model in initData. It picks the FPGA or non-FPGA default firmware file,
     * and the fallback clock frequency in loadProperty.
     */
    private boolean mSmartSeting;

    private int pickeroldVal;
    private int pickernewVal;
    private ScreenSettingModel getScreenSettingModel;

    /**
     * Displayed values of the width and height pickers, as decimal strings of multiples of 8 built
     * by getArr. Picker indices run from 0 to length - 1.
     */
    private String[] arrWidth;
    private String[] arrHeight;

    private TextView tv_screenWidth;
    private TextView tv_screenHeight;
    private TextView tv_color;
    private TextView tv_gray;
    private TextView tv_rotate;
    private ImageView imgColor1;
    private ImageView imgColor2;
    private ImageView imgColor3;

    private ImageView hardware_grey_imgColor1;
    private ImageView hardware_grey_imgColor2;
    private ImageView hardware_grey_imgColor3;
    private ImageView hardware_grey_imgColor4;
    private ImageView hardware_grey_imgColor5;
    private ImageView hardware_grey_imgColor6;
    private ImageView hardware_grey_imgColor7;
    private ImageView hardware_grey_imgColor8;
    private NumberPicker pickerWidth;
    private NumberPicker pickerHeight;
    private TextView sceen_color_txt1;
    private TextView sceen_color_txt2;
    private TextView sceen_color_txt3;
    private EditText tv_txtWayWidth;
    private EditText tv_txtWayHeight;
    private String mUUID;
    private SimpleColorCard mDevice;
    private Card cardModle;
    private Context mContext;
    private SPHelper sphelper;

    private SimpleColorCard.GrayMode grayModel;
    private SimpleColorCard.ColorMode colorModel;
    /**
     * Per-model limits for the current color mode, gray mode and height, fetched from SPHelper.
     * Its width and height cap the picker lists for network cards, and isThreeColor decides
     * whether the RGB option is offered.
     */
    private SimpleDeviceSizeColor simpleDeviceSizeColor;
    /**
     * The selected width and height in pixels. They are also the picker maxima for cards whose IP
     * equals usbIPAddress.
     */
    private int mwidth;
    private int mheight;
    /**
     * Module width and height used by the size check after the hardware screen has returned.
     * loadProperty first fills them from the firmware file header.
     */
    private int resultModuleWidth;
    private int resultModuleHeight;
    /**
     * Count of digits entered on the code pad, and the three digits entered so far. The count is
     * cleared after every third press.
     */
    int passInputPassCount;
    int passValuePassFirst;
    int passValuePassSecond;
    int passValuePassThird;

    IndexButton button0;
    IndexButton button1;
    IndexButton button2;
    IndexButton button3;
    IndexButton button4;
    IndexButton button5;
    IndexButton button6;
    IndexButton button7;
    IndexButton button8;
    IndexButton button9;
    private Button passHintButtonLeft;
    private Button passHintButtonCenter;
    private Button passHintButtonRight;
    private View pwdView;
    private LayoutInflater inflater;
    private String strFilePath;
    private String fileId;
    private String fileIndex;
    private Activity mActivity;
    /**
     * View model loaded for this card, passed unchanged to the hardware screen.
     */
    private ScreenSettingViewModel mSettingViewModel;
    /**
     * Hardware parameters as loaded from the card or saved file, and as returned by the hardware
     * screen. isResultActivity picks which one submitRunnable and hardwareSetClick use.
     */
    private ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModelFromLoad;
    private ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModelFromResult;
    private FilterMenuDialog dialog;
    /**
     * Set once the hardware screen returns RESULT_OK. From then on the size checks divide by
     * resultModuleWidth and resultModuleHeight instead of multipleWidth and multipleHeight.
     */
    private boolean isResultActivity;
    /**
     * True while the shown width, or height, is a whole multiple of the module size. Submit is
     * refused unless both are true.
     */
    private boolean isW;
    private boolean isH;
    private String modelName;
    private int cardType = 0;
    private final String defaultFileId = "2";
    private final String defaultFileIndex = "5";
    private String strFPGAPath = "FPGA-06-05_fpga.hds";
    private String strNoFPGAPath = "FPGA-06-05_nofpga.hds";
    /**
     * Set in onActivityResult. It starts as true, so a submit without a visit to the hardware
     * screen counts as the same file.
     */
    private boolean isSameFile = true;
    private String cardName;
    /**
     * Localized name of the virtual device. A card whose resolved name matches it reads its
     * settings from saved files and cannot submit.
     */
    private String vitualDeviceName = "";
    /**
     * IP value that marks a USB connection. Such cards cannot submit, read their settings from
     * files, and take their picker maxima from the current size instead of the model limits.
     */
    private final String usbIPAddress = "0.0.0.0";
    private ResultMsg resultMsg;
    private Runnable runGetScreenSetting;
    private Runnable submitRunnable;
    /**
     * Supported gray levels from SPHelper. Only element 0 is read, as a bit mask in
     * hideGraySetttingView.
     */
    private int[] supportGrayLevel;
    private Handler getHandler;
    private Handler setHandler;
    /**
     * Thread running the latest submit. A new one is made for each submit because a Thread object
     * can be started just once.
     */
    private Thread mThread;
    /**
     * Module width and height used by the size check and the picker lists until the hardware
     * screen returns. loadProperty sets them from the single width and height of the loaded model.
     */
    private int multipleHeight;
    private int multipleWidth;
    private LinearLayout ll_screen_parame;

    /**
     * Loading starts only after the handlers and runnables exist, because runGetScreenSetting is
     * created in initRunnable and reaches getHandler through loadProperty. It runs off the UI
     * thread because it may query the card over the network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initViewEvents();
        initHandler();
        initRunnable();
        //获取硬件参数
        new Thread(runGetScreenSetting).start();
    }

    /**
     * Reads the card's uuid, name, type and IP from the starting Intent and looks the card up in
     * CardManager. A missing card or model finishes the activity. Otherwise it sets the FPGA flag,
     * default file path, model id and name, card service, and the ResultMsg used for the query.
     */
    protected void initData() {
        mActivity = this;
        mContext = getApplicationContext();
        setTitle(getString(R.string.detail_operate_screen_parme));
        mUUID = getIntent().getStringExtra("uuid");
        cardName = getIntent().getStringExtra("cardName");
        cardType = getIntent().getIntExtra("cardType", 0);
        cardIP = getIntent().getStringExtra("ip");
        vitualDeviceName = getString(R.string.vitualDevice);
        sphelper = new SPHelper();
        mDevice = (SimpleColorCard) CardManager.getInstance().getCard(mUUID);

        if (mDevice == null || mDevice.getModel() == null) {
            Log.e("Fenvinor-Err", "card or model is null, page will finish!");
            finish();
            return;
        }
        mSmartSeting = mDevice.getModel().getSmartSeting();
        strFilePath = mSmartSeting ? strFPGAPath : strNoFPGAPath;
        // After the null check above, mDevice and its model are non-null here, so both expressions
        // take their first branch.
        modelId = mDevice != null && mDevice.getModel() != null ? mDevice.getModel().getId() : -1;
        modelName = mDevice != null && mDevice.getModel() != null ? mDevice.getModel().getName() : "?";
        card = ServiceManager.getInstance().GetCard();
        // The card id in this ResultMsg is what getScreenSetingModel uses to find the card again
        // on the loading thread.
        resultMsg = new ResultMsg(mDevice.getCardId());
    }


    /**
     * Inflates the layout and places the code pad over the settings content. The settings list
     * stays hidden until data has loaded and getHandler makes it visible.
     */
    protected void initView() {
        setContentView(R.layout.screen_parame);
        initPwdView();
        //获取subview的layoutInflater
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        //刚进入都是加载之前保存的数据
        tv_screenWidth = (TextView) findViewById(R.id.screenweight);
        tv_screenHeight = (TextView) findViewById(R.id.screenHeight);
        tv_color = (TextView) findViewById(R.id.secai);
        tv_gray = (TextView) findViewById(R.id.fenvinor);
        tv_rotate = (TextView) findViewById(R.id.xuanzhuan);

        ll_screen_parame = (LinearLayout) findViewById(R.id.sc_screen_params_linear);
        ll_screen_parame.setVisibility(View.GONE);
        //过渡视图是否隐藏
        setMain_Linear_Hide();
    }


    /**
     * Registers the submit action of the base settings screen. It checks size validity first, then
     * refuses virtual and USB cards and cards whose status check fails, and only then starts the
     * upload thread.
     */
    protected void initViewEvents() {
        setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                if (isW && isH) {
                    String deviceName = mDevice.getName();
                    // checkCardStatus returns the string "true" when the card can be written to.
                    // Otherwise it returns a message, which is shown as a toast below.
                    String result = CardUtil.checkCardStatus(mActivity, mDevice);
                    //虚拟设备不能保存配置
                    if (vitualDeviceName.equals(CardUtil.getVirtualDeviceName(getBaseContext(), deviceName))) {
                        Toast.makeText(mActivity, getString(R.string.sc_ts_noCommitWithVirtualDevice), Toast.LENGTH_SHORT).show();
                        //USB的IP不能执行设置
                    } else if (usbIPAddress.equals(cardIP)) {
                        Toast.makeText(mActivity, getString(R.string.usbDevice_noCommit), Toast.LENGTH_SHORT).show();
                        //设备脱机
                    } else if (!result.equals("true")) {
                        Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
                    } else {
                        // Shows the busy state in the action bar. setHandler restores the action
                        // buttons on every failure path and leaves the screen on success.
                        setActionBarMode(ActionBarMode.BUSY);
                        if (mThread == null) {
                            mThread = new Thread(submitRunnable);
                        } else {
                            setHandler.removeCallbacks(mThread);
                            mThread = new Thread(submitRunnable);
                        }
                        mThread.start();
                    }
                } else {
                    Toast.makeText(mActivity, getString(R.string.screen_width_height_ratio_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds the two worker jobs: runGetScreenSetting for the first load and submitRunnable for
     * sending settings. Both run on plain threads and reach the UI only through getHandler and
     * setHandler.
     */
    protected void initRunnable() {
        runGetScreenSetting = new Runnable() {
            @Override
            public void run() {
                try {
                    // The message carries the model, with what set to Success. loadProperty sends
                    // it to getHandler only after the fields are filled, and sends nothing when
                    // the model is null or not a ScreenSettingViewModel.
                    getScreenSettingModel = getScreenSetingModel(resultMsg);
                    Message message = new Message();
                    message.obj = getScreenSettingModel;
                    message.what = ResultCode.Success.ordinal();
                    // Read before loadProperty so the gray dialog knows the supported levels. An
                    // exception here or during loading is only logged, which leaves the settings
                    // layout hidden.
                    supportGrayLevel = sphelper.getSupportMaxGrayLevel(mContext, modelId);
                    loadProperty(getScreenSettingModel, message);
                } catch (Exception ex) {
                    Log.d("HD-Screeen-Error-", "runGetScreenSetting--" + ex.toString());
                }
            }
        };
        submitRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Recovers a firmware path when loading resolved none, then derives the file
                    // id and index from it the same way loadProperty does.
                    if (strFilePath == null || strFilePath.length() == 0) {
                        strFilePath = mSmartSeting ? strFPGAPath : strNoFPGAPath;
                        fileId = FileUtils.getFileIdByFilePath(mContext, card, strFilePath);
                        fileIndex = FileUtils.getInstance().getFileIndexByAllFiles(strFilePath, mContext);
                    }
                    byte[] bytes;
                    // The firmware bytes are read from the app's assets through the class loader.
                    // try-with-resources closes the stream even when the conversion throws.
                    try (InputStream in = getClass().getResourceAsStream("/assets/" + strFilePath)) {
                        bytes = FileUtils.InputStreamToByte(in);
                    }
                    card = ServiceManager.getInstance().GetCard();
                    //保存硬件属性
                    ScreenSettingViewModel screenSettingViewModel = new ScreenSettingViewModel();
                    // Uses the hardware set returned by the hardware screen once one has come
                    // back, and the loaded one otherwise.
                    ScreenSettingViewModel.HardWareSettingViewModel hardWareModelValue = isResultActivity ? hardWareSettingViewModelFromResult : hardWareSettingViewModelFromLoad;
                    // Copies the chosen hardware set field by field, with the fifth polarity
                    // argument fixed to LowPolarity.
                    ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = new ScreenSettingViewModel.
                            HardWareSettingViewModel(hardWareModelValue.getDataPolarity(), hardWareModelValue.getOEPolarity(),
                            hardWareModelValue.getLockMemeryPolarity(), hardWareModelValue.getCLKPolarity(), DataProperty.LowPolarity,
                            hardWareModelValue.getisUsing138(), hardWareModelValue.getClockFrequence(), hardWareModelValue.getLineRemove(),
                            hardWareModelValue.getScanFrequence(), hardWareModelValue.getMemorySize(), hardWareModelValue.getPriorityType(),
                            hardWareModelValue.getIcType());
                    // Width and height come from the text views, which hold the last picker
                    // selection. Text that is not a number throws here and is reported through the
                    // catch as an unknown transmit state.
                    ScreenSettingViewModel m = new ScreenSettingViewModel(mDevice, strFilePath, Integer.parseInt(tv_screenWidth
                            .getText().toString()), Integer.parseInt(tv_screenHeight.getText().toString()), grayModel, colorModel);
                    m.setHardWareSettingViewModel(hardWareSettingViewModel);
                    m.setCreateFilePath(FileHelper.getSCFPGAFile(getBaseContext()));
                    m.setFileData(bytes);
                    m.setFileId(fileIndex);
                    // Type 2 when isSameFile holds and 3 when onActivityResult found the file or
                    // hardware set changed.
                    m.setFileIdType(isSameFile ? 2 : 3);
                    ResultMsg msg = card.setScreenPara(m);
                    // On success the sent values are stored twice: synced into the card's
                    // ScreenSettingParams, and written as JSON to the screen-settings config file
                    // that getFileScreen reads back.
                    if (msg.isSuccess()) {
                        //保存配置信息
                        SimpleColorCard.ScreenSettingParams params = mDevice.getScreenSettingParams();
                        JSONObject object = new JSONObject();
                        object.put("filePath", m.getFilePath());
                        object.put("fileId", fileId);
                        object.put("dataProperty", hardWareSettingViewModel.getDataPolarity().ordinal());
                        object.put("OEProperty", hardWareSettingViewModel.getOEPolarity().ordinal());
                        object.put("lockProperty", hardWareSettingViewModel.getLockMemeryPolarity().ordinal());
                        object.put("clkProperty", hardWareSettingViewModel.getCLKPolarity().ordinal());
                        object.put("isUsing138Code", hardWareSettingViewModel.getisUsing138());
                        object.put("memorySize", hardWareSettingViewModel.getMemorySize());
                        object.put("lineRemove", hardWareSettingViewModel.getLineRemove());
                        object.put("priorityType", hardWareSettingViewModel.getPriorityType());
                        object.put("clokcFrequence", hardWareSettingViewModel.getClockFrequence());
                        object.put("scanFrequence", hardWareSettingViewModel.getScanFrequence());
                        object.put("ICType", hardWareSettingViewModel.getIcType());
                        object.put("height", m.getHeight());
                        object.put("width", m.getWidth());
                        object.put("colorMode", m.getColorMode().ordinal());
                        object.put("grayMode", m.getGrayMode().ordinal());
                        object.put("singleWidth", m.getSingleWidth());
                        object.put("singleHeight", m.getSingleHeight());
                        params.sync(object);

                        //存硬件配置信息
                        StringBuilder sb = new StringBuilder();
                        // getFileScreen parses the keys written here: sid, grayMode, colorMode,
                        // filePath, mwidthMultiple, mheightMultiple and hardWareSettingViewModel.
                        // Enum values go in through string concatenation and come back through
                        // valueOf, so their text must stay equal to the constant names for the
                        // file to load again.
                        sb.append("{");
                        sb.append("\"sid\": \"" + mDevice.getCardId() + "\",");
                        sb.append("\"fileId\": \"" + fileId + "\",");
                        sb.append("\"colorMode\": \"" + colorModel + "\",");
                        sb.append("\"filePath\": \"" + strFilePath + "\",");
                        sb.append("\"grayMode\": \"" + grayModel + "\",");
                        // The stored width and height are the model limits from
                        // simpleDeviceSizeColor. The module multiples are stored beside them.
                        sb.append("\"mwidth\": " + simpleDeviceSizeColor.getWidth() + ",");
                        sb.append("\"mwidthMultiple\": " + multipleWidth + ",");
                        sb.append("\"mheight\": " + simpleDeviceSizeColor.getHeight() + ",");
                        sb.append("\"mheightMultiple\": " + multipleHeight + ",");
                        sb.append("\"hardWareSettingViewModel\": {");
                        sb.append("\"dataPolarity\": \"" + hardWareModelValue.getDataPolarity() + "\",");
                        sb.append("\"OEPolarity\": \"" + hardWareModelValue.getOEPolarity() + "\",");
                        sb.append("\"lockMemeryPolarity\": \"" + hardWareModelValue.getLockMemeryPolarity() + "\",");
                        sb.append("\"CLKPolarity\": \"" + hardWareModelValue.getCLKPolarity() + "\",");
                        sb.append("\"isUsing138\": " + hardWareModelValue.getisUsing138() + ",");
                        sb.append("\"clockFrequence\": " + hardWareModelValue.getClockFrequence() + ",");
                        sb.append("\"lineRemove\": " + hardWareModelValue.getLineRemove() + ",");
                        sb.append("\"scanFrequence\": " + hardWareModelValue.getScanFrequence() + ",");
                        sb.append("\"memorySize\": " + hardWareModelValue.getMemorySize() + ",");
                        sb.append("\"priorityType\": " + hardWareModelValue.getPriorityType() + ",");
                        sb.append("\"icType\": " + hardWareModelValue.getIcType());
                        sb.append("}");
                        sb.append("}");
                        // The config file path depends on both the device and the ScreenSettings
                        // config type.
                        String filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.ScreenSettings);
                        FileHelper.writeData(sb.toString(), filePath);
                    }

                    // When arg2 is 0, the result goes out as a transmit state (what 0). Any other
                    // value sends it as a reply state (what 1), and setHandler decodes each kind
                    // differently.
                    if (msg.getArg2() == 0) {
                        setHandler.obtainMessage(0, msg.getState().getIntValue(), msg.getArg2(), msg).sendToTarget();
                    } else {
                        setHandler.obtainMessage(1, msg.getReplyState().getIntValue(), msg.getArg2(), msg).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any failure, including a missing hardware set or bad size text, is reported
                    // as an unknown transmit state with no ResultMsg attached. setHandler then
                    // uses that state's own message.
                    Log.e("Fenvinor-Err", "screenParams onsubmit error");
                    setHandler.obtainMessage(0, TransmitState.UNKNOWN.getIntValue(), 0).sendToTarget();
                }
            }
        };
    }

    /**
     * Creates the handlers that bring worker results to the UI thread. Each is bound to the thread
     * calling this method, which is the main thread in onCreate.
     */
    protected void initHandler() {
        getHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only a Success message with a non-null model fills the views and swaps the
                // transition view for the settings list.
                if (msg.what == ResultCode.Success.ordinal()) {
                    getScreenSettingModel = (ScreenSettingModel) msg.obj;
                    if (getScreenSettingModel != null) {
                        loadDataToSetUI(getScreenSettingModel);
                        ll_screen_parame.setVisibility(View.VISIBLE);
                        //隐藏过渡视图
                        setMain_Linear_Visible();
                    }
                }
            }
        };
        // Handles submit results: what 0 carries a TransmitState in arg1, and what 1 a ReplyState.
        // Success shows a toast and leaves the screen. Every failure shows a message and restores
        // the action bar buttons.
        setHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String message;
                if (msg.what == 0) {
                    TransmitState state = TransmitState.mapIntToValue(msg.arg1);
                    if (TransmitState.SUCCESS == state) {
                        Toast.makeText(mContext, getString(R.string.error_SUCCESS), Toast.LENGTH_SHORT).show();
                        mActivity.onBackPressed();
                    } else {
                        // When a ResultMsg is attached, its arg1 is mapped to a reply state for a
                        // more specific message. A timeout still shows the fixed timeout text
                        // instead.
                        if (null != msg.obj && msg.obj instanceof ResultMsg) {
                            ResultMsg temp = (ResultMsg) msg.obj;
                            ReplyState replyState = Reply.getReplyState(temp.getArg1());
                            message = ErrorMessageHelper.getStateString(replyState, ScreenParameActivity.this);
                        } else {
                            message = state.getMessage(mActivity);
                        }

                        if (TransmitState.TIME_OUT == state) {
                            Toast.makeText(mContext, R.string.sc_ts_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }

                        setActionBarMode(ActionBarMode.ACTIONS);
                    }
                } else {
                    // Reply results always show the reply state's text, and leave the screen only
                    // on SUCCESS.
                    ReplyState state = Reply.getReplyState(msg.arg1);
                    Toast.makeText(mActivity, ErrorMessageHelper.getStateString(state, ScreenParameActivity.this), Toast.LENGTH_SHORT).show();
                    if (state == ReplyState.SUCCESS) {
                        mActivity.onBackPressed();
                    } else {
                        setActionBarMode(ActionBarMode.ACTIONS);
                    }
                }
            }
        };
    }

    /**
     * 单击事件触发
     */
    public void ScreenClickDialog(View v) {
        // Routes taps on the five setting rows to their dialogs or to the hardware screen. Unknown
        // ids do nothing.
        switch (v.getId()) {
            case R.id.Screen_default_1:
                //设置显示屏宽高
                screenSizeClick(false);
                break;
            case R.id.Screen_default_2:
                //设置显示屏颜色类型
                colorModelClick();
                break;
            case R.id.Screen_default_3:
                //设置显示屏灰度
                grayLevelClick();
                break;
            case R.id.Screen_default_4:
                //设置旋转角度
                rotatingClick();
                break;
            case R.id.Screen_default_5:
                //跳转硬件参数的设置
                hardwareSetClick();
                break;
            default:
                break;
        }
    }

    // --------------------------------设置显示屏宽高
    private void screenSizeClick(boolean ifNeedClose) {
        // With ifNeedClose false, the dialog is shown and reuses the picker lists built by
        // loadDataToSetUI or resetSize. With true, the lists are rebuilt and the new view is only
        // used to refresh the size text and check; it is not shown.
        View ScreenSizeView = inflater.inflate(R.layout.screen_screensize, null);
        FilterMenuDialog dialog = new FilterMenuDialog(this, ScreenSizeView, R.style.Bright_setting_dialog_Animation, null, ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDialogDismissListener(this);
        pickerWidth = (NumberPicker) ScreenSizeView.findViewById(R.id.picker_width);
        pickerHeight = (NumberPicker) ScreenSizeView.findViewById(R.id.picker_height);

        // Module multiples below 2 are raised to 2, so the modulo by multipleWidth and
        // multipleHeight below cannot divide by zero.
        multipleWidth = multipleWidth >= 2 ? multipleWidth : 2;
        multipleHeight = multipleHeight >= 2 ? multipleHeight : 2;
        // USB cards use the current size as the maximum. Network cards use the model limits.
        if (ifNeedClose) {
            if (usbIPAddress.equals(cardIP)) {
                arrWidth = getArr(mwidth, multipleWidth);
                arrHeight = getArr(mheight, multipleHeight);
            } else {
                arrWidth = getArr(simpleDeviceSizeColor.getWidth(), multipleWidth);
                arrHeight = getArr(simpleDeviceSizeColor.getHeight(), multipleHeight);
            }
        }
        pickerWidth.setFormatter(this);
        pickerWidth.setOnValueChangedListener(this);
        pickerWidth.setOnScrollListener(this);
        // Each width picker index maps to the arrWidth entry at that position.
        pickerWidth.setDisplayedValues(arrWidth);
        pickerWidth.setMinValue(0);
        pickerWidth.setMaxValue(arrWidth.length - 1);
        findInput(pickerWidth).setInputType(InputType.TYPE_CLASS_NUMBER);
        pickerWidth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // getArrayIndex returns 0 when the current width is not in the list, so a width missing
        // from it snaps to the first entry, "8".
        int widthIndex = getArrayIndex(arrWidth, String.valueOf(mwidth));
        pickerWidth.setValue(widthIndex);

        pickerHeight.setFormatter(this);
        pickerHeight.setOnValueChangedListener(this);
        pickerHeight.setOnScrollListener(this);
        pickerHeight.setMaxValue(arrHeight.length - 1);
        pickerHeight.setDisplayedValues(arrHeight);
        pickerHeight.setMinValue(0);
        findInput(pickerHeight).setInputType(InputType.TYPE_CLASS_NUMBER);
        pickerHeight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int heightIndex = getArrayIndex(arrHeight, String.valueOf(mheight));
        pickerHeight.setValue(heightIndex);

        //初始化TextView
        tv_screenWidth.setText(arrWidth[widthIndex]);
        tv_screenHeight.setText(arrHeight[heightIndex]);

        // Example: a width of 72 with a multiple of 8 leaves 0 and shows black. With a multiple of
        // 16 it leaves 8, turns red and blocks submit.
        int currentWdith = Integer.valueOf(arrWidth[widthIndex]);
        int currentHeight = Integer.valueOf(arrHeight[heightIndex]);
        int w = 0;
        int h = 0;
        if (isResultActivity) {//判断是否从读取文件中的信息
            w = currentWdith % resultModuleWidth;
            h = currentHeight % resultModuleHeight;
        } else {
            w = currentWdith % multipleWidth;
            h = currentHeight % multipleHeight;
        }
        setSreenSizeTextViewColor(w, h);

        if (!ifNeedClose) {
            dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Returns the first direct child of the picker that is an EditText, or null if there is none.
     */
    private EditText findInput(ViewGroup np) {
        int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = np.getChildAt(i);
            if (child instanceof ViewGroup) {
                findInput((ViewGroup) child);
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    //数值不足两位时补零
    @Override
    public String format(int value) {
        // Pads single digits with a leading zero, so 5 becomes "05". Values of 10 and above are
        // returned unchanged.
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * Keeps the text and mwidth or mheight in step with the moved picker and redoes the module
     * check. Moving the height also reloads the model limits for that height, since the maximum
     * width depends on it, and rebuilds the width list.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        pickeroldVal = oldVal;
        pickernewVal = newVal;
        int w = 0;
        if (picker.getId() == R.id.picker_width) {
            tv_screenWidth.setText(arrWidth[pickernewVal]);
            mwidth = Integer.parseInt(arrWidth[pickernewVal]);
            if (isResultActivity) {
                w = mwidth % resultModuleWidth;
            } else {
                w = mwidth % multipleWidth;
            }
            if (w != 0) {
                isW = false;
                tv_screenWidth.setTextColor(Color.parseColor("#FF0000"));
            } else {
                isW = true;
                tv_screenWidth.setTextColor(Color.parseColor("#000000"));
            }
        } else if (picker.getId() == R.id.picker_height) {
            tv_screenHeight.setText("" + arrHeight[pickernewVal]);
            mheight = Integer.parseInt(arrHeight[pickernewVal]);

            // Model limits are looked up for the new height with the current color and gray modes.
            simpleDeviceSizeColor = sphelper.getScreenParame(mContext, mDevice.getModel().getId(), colorModel, grayModel, mheight);
            if (usbIPAddress.equals(cardIP)) {
                arrWidth = getArr(mwidth, multipleWidth);
            } else {
                arrWidth = getArr(simpleDeviceSizeColor.getWidth(), multipleWidth);
            }

            // Displayed values are cleared before the maximum changes, because NumberPicker
            // rejects a displayed-values array shorter than its range. Setting them again after
            // the new maximum keeps the length and the range equal.
            pickerWidth.setDisplayedValues(null);
            pickerWidth.setMaxValue(arrWidth.length - 1);
            pickerWidth.setDisplayedValues(arrWidth);
            // If the shown width is now beyond the last entry, it drops to that entry. For
            // example, 128 becomes 96 when the list ends at "96".
            if (Integer.parseInt(tv_screenWidth.getText().toString()) > Integer.parseInt(arrWidth[arrWidth.length - 1])) {
                tv_screenWidth.setText(arrWidth[arrWidth.length - 1]);
            }
            String textHeight = (String) tv_screenHeight.getText();
            if (isResultActivity) {
                w = Integer.valueOf(textHeight) % resultModuleHeight;
            } else {
                w = Integer.valueOf(textHeight) % multipleHeight;
            }
            if (w != 0) {
                isH = false;
                tv_screenHeight.setTextColor(Color.parseColor("#FF0000"));
            } else {
                isH = true;
                tv_screenHeight.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            default:
                return;
        }
    }

    // ---------------------------------------------设置显示屏颜色类型
    private void colorModelClick() {
        // Shows the color-mode dialog with the current mode marked. The RGB row and its divider
        // are hidden when the model is not three-color.
        View ScreenSizeView = inflater.inflate(R.layout.screen_colormodle, null);
        dialog = new FilterMenuDialog(this, ScreenSizeView, R.style.Bright_setting_dialog_Animation, null,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!simpleDeviceSizeColor.isThreeColor()) {
            ScreenSizeView.findViewById(R.id.colorLayout3).setVisibility(View.GONE);
            ScreenSizeView.findViewById(R.id.three_line).setVisibility(View.GONE);
        }
        imgColor1 = (ImageView) ScreenSizeView.findViewById(R.id.imgColor1);
        imgColor2 = (ImageView) ScreenSizeView.findViewById(R.id.imgColor2);
        imgColor3 = (ImageView) ScreenSizeView.findViewById(R.id.imgColor3);
        sceen_color_txt1 = (TextView) ScreenSizeView.findViewById(R.id.sceen_color_txt1);
        sceen_color_txt2 = (TextView) ScreenSizeView.findViewById(R.id.sceen_color_txt2);
        sceen_color_txt3 = (TextView) ScreenSizeView.findViewById(R.id.sceen_color_txt3);

        switch (colorModel) {
            case SINGLE:
                imgColor1.setImageResource(R.drawable.item_inselect);
                break;
            case DOUBLE:
                imgColor2.setImageResource(R.drawable.item_inselect);
                break;
            case RGB:
                imgColor3.setImageResource(R.drawable.item_inselect);
                break;
            default:
                break;
        }
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Marks the tapped mode and stores it with its label. resetSize then reloads the limits for
     * the new mode, and the dialog opened by colorModelClick closes.
     */
    public void onColorItemClick(View v) {
        switch (v.getId()) {
            case R.id.colorLayout1:
                sceen_color_txt1.setTextColor(Color.parseColor("#0099ff"));
                imgColor1.setImageResource(R.drawable.item_inselect);
                imgColor2.setImageResource(R.drawable.item_unselect);
                imgColor3.setImageResource(R.drawable.item_unselect);
                colorModel = SimpleColorCard.ColorMode.SINGLE;
                tv_color.setText(sceen_color_txt1.getText().toString());
                resetSize();
                dialog.DialogColse();
                break;
            case R.id.colorLayout2:
                sceen_color_txt2.setTextColor(Color.parseColor("#0099ff"));
                imgColor1.setImageResource(R.drawable.item_unselect);
                imgColor2.setImageResource(R.drawable.item_inselect);
                imgColor3.setImageResource(R.drawable.item_unselect);
                colorModel = SimpleColorCard.ColorMode.DOUBLE;
                tv_color.setText(sceen_color_txt2.getText().toString());
                resetSize();
                dialog.DialogColse();
                break;
            case R.id.colorLayout3:
                sceen_color_txt3.setTextColor(Color.parseColor("#0099ff"));
                imgColor1.setImageResource(R.drawable.item_unselect);
                imgColor2.setImageResource(R.drawable.item_unselect);
                imgColor3.setImageResource(R.drawable.item_inselect);
                colorModel = SimpleColorCard.ColorMode.RGB;
                tv_color.setText(sceen_color_txt3.getText().toString());
                resetSize();
                dialog.DialogColse();
                break;
            default:
                break;
        }
    }
    // -------------------------------------不同点阵显示

    private void ScreenSizeText() {
        View ScreenSizeView = inflater.inflate(R.layout.screen_size_txt, null);
        dialog = new FilterMenuDialog(this, ScreenSizeView, R.style.Bright_setting_dialog_Animation, null,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_txtWayWidth = (EditText) ScreenSizeView.findViewById(R.id.screen_txt_width);
        tv_txtWayHeight = (EditText) ScreenSizeView.findViewById(R.id.screen_txt_height);
        sphelper.setEditTextType(tv_txtWayWidth);
        sphelper.setEditTextType(tv_txtWayHeight);
        tv_txtWayWidth.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {
            @Override
            public void setValidation(Editable s) {
                //经过校验字符串
                tv_txtWayWidth.setText(String.valueOf(sphelper.multipleInt(10, 8)));
            }
        }));
        tv_txtWayHeight.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {
            @Override
            public void setValidation(Editable s) {
            }
        }));
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // --------------------------------------设置灰度
    private void grayLevelClick() {
        // Opens the gray dialog with the current level marked and only the supported levels
        // visible. The list is 60 dp tall per item, capped at 300 dp: 4 items give 240 dp, and 8
        // items give 300.
        int maxHeight = 300;
        View ScreenGreyView = inflater.inflate(R.layout.screen_greyscale, null);
        hardware_grey_imgColor1 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor1);
        hardware_grey_imgColor2 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor2);
        hardware_grey_imgColor3 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor3);
        hardware_grey_imgColor4 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor4);
        hardware_grey_imgColor5 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor5);
        hardware_grey_imgColor6 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor6);
        hardware_grey_imgColor7 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor7);
        hardware_grey_imgColor8 = (ImageView) ScreenGreyView.findViewById(R.id.hardware_grey_imgColor8);
        switch (grayModel) {
            case OneBit:
                hardware_grey_imgColor1.setImageResource(R.drawable.item_inselect);
                break;
            case TwoBit:
                hardware_grey_imgColor2.setImageResource(R.drawable.item_inselect);
                break;
            case ThreeBit:
                hardware_grey_imgColor3.setImageResource(R.drawable.item_inselect);
                break;
            case FourBit:
                hardware_grey_imgColor4.setImageResource(R.drawable.item_inselect);
                break;
            case FiveBit:
                hardware_grey_imgColor5.setImageResource(R.drawable.item_inselect);
                break;
            case SixBit:
                hardware_grey_imgColor6.setImageResource(R.drawable.item_inselect);
                break;
            case SevenBit:
                hardware_grey_imgColor7.setImageResource(R.drawable.item_inselect);
                break;
            case EightBit:
                hardware_grey_imgColor8.setImageResource(R.drawable.item_inselect);
                break;
            default:
                break;
        }

        //根据支持的灰度等级，显示设置灰度界面
        int itemCounts = hideGraySetttingView(ScreenGreyView);

        //根据选项的个数动态设置界面高度
        int dpHeight = itemCounts * 60 <= maxHeight ? itemCounts * 60 : maxHeight;
        int height = DensityUtil.dip2px(mContext, dpHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        ScreenGreyView.findViewById(R.id.hardware_grey_scrollview).setLayoutParams(layoutParams);

        dialog = new FilterMenuDialog(this, ScreenGreyView, R.style.Bright_setting_dialog_Animation, null,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Rechecks the size text at once, since the dismiss listener is registered only on the
        // size dialog.
        updateText();
    }

    /**
     * 根据支持的灰度等级动态隐藏显示灰度选项
     *
     * @param ScreenGreyView 视图对象
     * @return 灰度选项数量
     */
    private int hideGraySetttingView(View ScreenGreyView) {
        //使用数组标记对应的GrayMode，false表示隐藏此灰度选择界面，true表示显示
        /**
         * 8Bit 0xFF
         * 7Bit 0x7F
         * 6Bit 0x3F
         * 5Bit 0x1F
         * 4Bit 0x0F
         * 3Bit 0x07
         * 2Bit 0x03
         * 1Bit 0x01
         */
        int itemCounts = 1;
        // Reads the support mask from element 0 and shows that many gray rows; for example, 0x1F
        // shows five rows and returns 5. Zero, 0x01 and any unlisted mask keep only the first row,
        // whose visibility is not touched here.
        int maxGrayLevel = supportGrayLevel[0];
        boolean show[] = {true, false, false, false, false, false, false, false};
        switch (maxGrayLevel) {
            case 0x01:
            case 0x00:
                itemCounts = 1;
                show = new boolean[]{true, false, false, false, false, false, false, false};
                break;
            case 0x03:
                itemCounts = 2;
                show = new boolean[]{true, true, false, false, false, false, false, false};
                break;
            case 0x07:
                itemCounts = 3;
                show = new boolean[]{true, true, true, false, false, false, false, false};
                break;
            case 0x0F:
                itemCounts = 4;
                show = new boolean[]{true, true, true, true, false, false, false, false};
                break;
            case 0x1F:
                itemCounts = 5;
                show = new boolean[]{true, true, true, true, true, false, false, false};
                break;
            case 0x3F:
                itemCounts = 6;
                show = new boolean[]{true, true, true, true, true, true, false, false};
                break;
            case 0x7F:
                itemCounts = 7;
                show = new boolean[]{true, true, true, true, true, true, true, false};
                break;
            case 0xFF:
                itemCounts = 8;
                show = new boolean[]{true, true, true, true, true, true, true, true};
                break;
        }

        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout2).setVisibility(show[1] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout3).setVisibility(show[2] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout4).setVisibility(show[3] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout5).setVisibility(show[4] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout6).setVisibility(show[5] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout7).setVisibility(show[6] ? View.VISIBLE : View.GONE);
        ScreenGreyView.findViewById(R.id.hardware_grey_linear_Layout8).setVisibility(show[7] ? View.VISIBLE : View.GONE);
        return itemCounts;
    }

    /**
     * Marks the tapped level and stores the gray mode and its label, then reloads the size limits
     * and closes the dialog. resetSize and the close also run for an unknown id.
     */
    public void onGrayItemClick(View v) {
        switch (v.getId()) {
            case R.id.hardware_grey_linear_Layout1:
                hardware_grey_imgColor1.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.OneBit;
                tv_gray.setText(R.string.hardware_layout_Grad0);
                break;
            case R.id.hardware_grey_linear_Layout2:
                hardware_grey_imgColor2.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.TwoBit;
                tv_gray.setText(R.string.hardware_layout_Grad1);
                break;
            case R.id.hardware_grey_linear_Layout3:
                hardware_grey_imgColor3.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.ThreeBit;
                tv_gray.setText(R.string.hardware_layout_Grad2);
                break;
            case R.id.hardware_grey_linear_Layout4:
                hardware_grey_imgColor4.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.FourBit;
                tv_gray.setText(R.string.hardware_layout_Grad3);
                break;
            case R.id.hardware_grey_linear_Layout5:
                hardware_grey_imgColor5.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.FiveBit;
                tv_gray.setText(R.string.hardware_layout_Grad4);
                break;
            case R.id.hardware_grey_linear_Layout6:
                hardware_grey_imgColor6.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.SixBit;
                tv_gray.setText(R.string.hardware_layout_Grad5);
                break;
            case R.id.hardware_grey_linear_Layout7:
                hardware_grey_imgColor7.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor8.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.SevenBit;
                tv_gray.setText(R.string.hardware_layout_Grad6);
                break;
            case R.id.hardware_grey_linear_Layout8:
                hardware_grey_imgColor8.setImageResource(R.drawable.item_inselect);
                hardware_grey_imgColor2.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor3.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor4.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor5.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor6.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor7.setImageResource(R.drawable.item_unselect);
                hardware_grey_imgColor1.setImageResource(R.drawable.item_unselect);
                grayModel = SimpleColorCard.GrayMode.EightBit;
                tv_gray.setText(R.string.hardware_layout_Grad7);
                break;

            default:
                break;

        }
        resetSize();
        dialog.DialogColse();
    }

    // --------------------------------设置旋转角度
    private void rotatingClick() {

    }

    // ---------------------------------响应改变，重新计算最大的size
    private void resetSize() {
        // Rereads the shown size, fetches the limits for the current color mode, gray mode and
        // height, and rebuilds both lists. mwidth or mheight drops to the last list entry when it
        // exceeds the new limit. screenSizeClick(true) then refreshes the text and the check
        // without opening a dialog.
        mwidth = Integer.valueOf(tv_screenWidth.getText().toString());
        mheight = Integer.valueOf(tv_screenHeight.getText().toString());
        simpleDeviceSizeColor = sphelper.getScreenParame(mContext, mDevice.getModel().getId(), colorModel, grayModel, mheight);
        if (usbIPAddress.equals(cardIP)) {
            arrWidth = getArr(mwidth, multipleWidth);
            arrHeight = getArr(mheight, multipleHeight);
        } else {
            arrWidth = getArr(simpleDeviceSizeColor.getWidth(), multipleWidth);
            arrHeight = getArr(simpleDeviceSizeColor.getHeight(), multipleHeight);
        }
        // Example: a width of 160 against a new limit of 128 becomes 128, the last entry of the
        // rebuilt list.
        if (mwidth > simpleDeviceSizeColor.getWidth()) {
            mwidth = Integer.parseInt(arrWidth[arrWidth.length - 1]);
        }
        if (mheight > simpleDeviceSizeColor.getHeight()) {
            mheight = Integer.parseInt(arrHeight[arrHeight.length - 1]);
        }
        screenSizeClick(true);
    }

    /**
     * Only the size dialog registers this listener, so closing that dialog rechecks the chosen
     * size.
     */
    @Override
    public void onDialogDismiss() {
        updateText();
    }

    /**
     * Checks the shown size against the module size, using the returned module size once the
     * hardware screen has answered.
     */
    private void updateText() {
        String textWidth = (String) tv_screenWidth.getText();
        String textHeight = (String) tv_screenHeight.getText();
        int w = 0;
        int h = 0;
        if (isResultActivity) {
            w = Integer.valueOf(textWidth) % resultModuleWidth;
            h = Integer.valueOf(textHeight) % resultModuleHeight;
        } else {
            w = Integer.valueOf(textWidth) % multipleWidth;
            h = Integer.valueOf(textHeight) % multipleHeight;
        }
        setSreenSizeTextViewColor(w, h);
    }

    // ---------------------------点击屏幕硬件设置事件
    private void hardwareSetClick() {
        // Passes the current hardware set, view model, file path, id and index to
        // ScreenSetHardwareActivity under request code 1. onActivityResult reads its answer.
        Intent intent = new Intent(this, ScreenSetHardwareActivity.class);
        intent.putExtra("uuid", mDevice.getCardId());
        intent.putExtra("hardWareSettingViewModel", isResultActivity ?
                hardWareSettingViewModelFromResult : hardWareSettingViewModelFromLoad);
        intent.putExtra("screenSettingViewModel", mSettingViewModel);
        intent.putExtra("strFilePath", strFilePath);
        intent.putExtra("fileId", fileId);
        intent.putExtra("fileIndex", fileIndex);
        intent.putExtra("modelName", modelName);
        startActivityForResult(intent, 1); // 为跳转设定一个号码
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * 获得显示屏参数
     */
    private ScreenSettingModel getScreenSetingModel(ResultMsg msg) {
        // Queries the card itself only when it is online, not on USB and not the virtual device.
        // Every other case, and any exception, including a card missing from CardManager, falls
        // back to getFileScreen.
        ScreenSettingViewModel model = null;
        try {
            cardModle = CardManager.getInstance().getCard(msg.getCardId());
            if (cardModle.isOnline()) {
                //USB设备强制使用保存参数，SC设备使用查询功能
                if (usbIPAddress.equals(cardIP)) {
                    model = getFileScreen(mUUID);
                } else if (vitualDeviceName.equals(CardUtil.getVirtualDeviceName(getBaseContext(),
                        cardModle.getName()))) {
                    model = getFileScreen(mUUID);
                } else {
                    model = (ScreenSettingViewModel) this.card.getScreenSetting(msg);
                }
            } else {
                model = getFileScreen(mUUID);
            }
        } catch (Exception e1) {
            model = getFileScreen(mUUID);
        }
        return model;
    }

    /**
     * Builds a settings model from saved data: the card list entry for uid, plus the
     * screen-settings file written on submit for non-USB cards. An empty file gives the card list
     * values with the default hardware set. A file saved for another card gives null, so
     * loadProperty does nothing and the settings list stays hidden.
     */
    private ScreenSettingViewModel getFileScreen(String uid) {
        ScreenSettingViewModel m;
        String cardFilePath = FileHelper.getCardListFilePath(this);
        String strjson = sphelper.readSDFile(cardFilePath);
        CardConfig cardConfig = sphelper.CardlistJson(strjson, uid);
        try {
            // The IP stored in the card list entry decides whether the card is treated as USB
            // here.
            if (!usbIPAddress.equals(cardConfig.getIp())) {
                String sreenText = FileHelper.ReadFile(FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.ScreenSettings));

                if ("".equals(sreenText)) {
                    m = new ScreenSettingViewModel(cardConfig.getCardName(), mUUID, cardConfig.getModelName(), cardConfig.getWidth(),
                            cardConfig.getHeight(), cardConfig.getGrayMode(), cardConfig.getColorMode(), mSmartSeting ? strFPGAPath : strNoFPGAPath);
                    // The module size comes from the card when both of its values are positive,
                    // and falls back to 2 by 2 otherwise.
                    if (mDevice.getScreenParams().getSingleWidth() > 0 && mDevice.getScreenParams().getSingleHeight() > 0) {
                        m.setSingleHeight(mDevice.getScreenSettingParams().getSingleHeight());
                        m.setSingleWidth(mDevice.getScreenParams().getSingleWidth());
                    } else {
                        m.setSingleHeight(2);
                        m.setSingleWidth(2);
                    }
                    m.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.LowPolarity, DataProperty
                            .HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, true, 1, 80, 1, 1, 1, 0));
                } else {
                    JSONObject json = new JSONObject(sreenText);
                    if (json.getString("sid").equals(mUUID)) {

                        m = new ScreenSettingViewModel(cardConfig.getCardName(), json.getString("sid"), cardConfig
                                .getModelName(), cardConfig.getWidth(), cardConfig.getHeight(), sphelper.GrayMode(json.getString
                                ("grayMode")), sphelper.ColorMode(json.getString("colorMode")), json.getString("filePath"));
                        // Module size comes first from the card's own values when both are
                        // positive, then from the multiples saved by submit, and finally falls
                        // back to 2 by 2.
                        if (mDevice.getScreenParams().getSingleWidth() > 0 && mDevice.getScreenParams().getSingleHeight() > 0) {
                            m.setSingleHeight(mDevice.getScreenParams().getSingleHeight());
                            m.setSingleWidth(mDevice.getScreenParams().getSingleWidth());
                        } else if (json.getInt("mwidthMultiple") > 0 && json.getInt("mheightMultiple") > 0) {
                            m.setSingleWidth(json.getInt("mwidthMultiple"));
                            m.setSingleHeight(json.getInt("mheightMultiple"));
                        } else {
                            m.setSingleWidth(2);
                            m.setSingleHeight(2);
                        }
                        JSONObject hard = json.getJSONObject("hardWareSettingViewModel");
                        // lineRemove, scanFrequence, memorySize, priorityType and icType may be
                        // missing from the file and then take defaults. The other hardware keys
                        // must be present, or parsing throws into the catch below.
                        m.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.valueOf(hard.getString("dataPolarity")),
                                DataProperty.valueOf(hard.getString("OEPolarity")), DataProperty.valueOf(hard.getString
                                ("lockMemeryPolarity")), DataProperty.valueOf(hard.getString("CLKPolarity")), DataProperty.LowPolarity, hard.getBoolean
                                ("isUsing138"), hard.getInt("clockFrequence"), hard.optInt("lineRemove", 80), hard.optInt
                                ("scanFrequence", 1), hard.optInt("memorySize", 1), hard.optInt("priorityType", 1), hard.optInt
                                ("icType", 0)));
                    } else {
                        m = null;
                    }
                }
            } else {
                // USB cards skip the settings file and use the card list size and color with 1-bit
                // gray.
                m = new ScreenSettingViewModel(cardConfig.getCardName(), mUUID, cardConfig.getModelName(), cardConfig.getWidth(),
                        cardConfig.getHeight(), SimpleColorCard.GrayMode.OneBit, cardConfig.getColorMode());
                m.setSingleWidth(2);
                m.setSingleHeight(2);
                m.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.LowPolarity, DataProperty.HighPolarity,
                        DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, true, 1, 80, 1, 1, 1, 0));
            }

        } catch (Exception e1) {
            // Any failure above rebuilds the model from the card list, or from the card itself when
            // the list has no entry for it, with 1-bit gray and the default hardware set.
            if (cardConfig != null) {
                m = new ScreenSettingViewModel(cardConfig.getCardName(), mUUID, cardConfig.getModelName(), cardConfig.getWidth(),
                        cardConfig.getHeight(), SimpleColorCard.GrayMode.OneBit, cardConfig.getColorMode());

            } else {

                m = new ScreenSettingViewModel(mDevice.getName(), mUUID, mDevice.getModel().getName(), mDevice.getSize().getWidth(),
                        mDevice.getSize().getHeight(), SimpleColorCard.GrayMode.OneBit, mDevice.getColorMode());
            }
            m.setSingleWidth(2);
            m.setSingleHeight(2);
            m.setHardWareSettingViewModel(new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.LowPolarity, DataProperty.HighPolarity, DataProperty
                    .LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, true, 1, 80, 1, 1, 1, 0));

        }

        return m;
    }
    //获取默认的文件信息

    private String getFilePath(Card cardModle, SimpleColorCard mDevice, Context context, ScreenSettingViewModel settingViewModel,
                               String
                                       fileId, boolean
                                       smartSeting) {
        // Resolves the firmware file name and stores it in strFilePath. For an online card it uses
        // the device's saved path, then a lookup by fileId, then the default for smartSeting. For
        // an offline card it uses the view model's path when its card and id are set, and the path
        // from getFileScreen otherwise. A null or empty result becomes the default.
        if (cardModle != null && cardModle.isOnline()) {
            String a = FileUtils.getFilePath(context, mDevice);
            if ("".equals(a)) {
                try {
                    strFilePath = FileUtils.getInstance().getFilePath(context, fileId, smartSeting);
                } catch (IOException e) {
                    strFilePath = smartSeting ? strFPGAPath : strNoFPGAPath;
                }
            } else {
                strFilePath = a;
            }
        } else {
            if (settingViewModel.getCard() != null && settingViewModel.getCardId() != null) {
                strFilePath = settingViewModel.getFilePath();
            } else {
                strFilePath = getFileScreen(mUUID).getFilePath();
            }
        }
        if (strFilePath == null || "".equals(strFilePath)) {
            strFilePath = smartSeting ? strFPGAPath : strNoFPGAPath;
        }
        return strFilePath;
    }

    /**
     * Runs on the loading thread and fills the fields the UI needs from the loaded model. Handing
     * the message to getHandler is its last step, so the UI thread reads complete values.
     */
    public void loadProperty(ScreenSettingModel model, Message message) {
        if (model != null && model instanceof ScreenSettingViewModel) {
            mSettingViewModel = (ScreenSettingViewModel) model;
            mwidth = mSettingViewModel.getWidth();
            mheight = mSettingViewModel.getHeight();
            hardWareSettingViewModelFromLoad = mSettingViewModel.getHardWareSettingViewModel();
            grayModel = mSettingViewModel.getGrayMode();
            colorModel = mSettingViewModel.getColorMode();
            int clockFrequence = hardWareSettingViewModelFromLoad.getClockFrequence();
            // A clock frequence outside 1 to 15 is replaced: 0 becomes 6 with smart setting and 1
            // without.
            if (clockFrequence < 1 || clockFrequence > 15) {
                clockFrequence = mSmartSeting ? 6 : 1;
            }
            hardWareSettingViewModelFromLoad.setClockFrequence(clockFrequence);
            fileId = mSettingViewModel.getFileId();

            // A saved file id is looked up first. A lookup failure or an empty id falls back to
            // getFilePath.
            if (fileId != null && fileId.length() > 0) {
                try {
                    strFilePath = FileUtils.getInstance().getFilePath(mContext, fileId, mSmartSeting);
                } catch (IOException e) {
                    strFilePath = getFilePath(cardModle, mDevice, this, mSettingViewModel, fileId, mSmartSeting);
                }
            } else {
                strFilePath = getFilePath(cardModle, mDevice, this, mSettingViewModel, fileId, mSmartSeting);
            }

            //同步更新
            fileId = FileUtils.getFileIdByFilePath(mContext, card, strFilePath);
            // The file id and index are recomputed from the resolved path, so submit and the
            // hardware screen use matching values.
            fileIndex = FileUtils.getInstance().getFileIndexByAllFiles(strFilePath, mContext);
            try {
                byte[] bytes;
                try (InputStream in = getClass().getResourceAsStream("/assets/" + strFilePath)) {
                    bytes = FileUtils.InputStreamToByte(in);
                }
                // Module size is read from the firmware file header: width from two bytes joined
                // by getShortResult, height from one byte. If reading fails, the module multiples
                // are used instead.
                resultModuleWidth = CardSyncModel.getShortResult(bytes[11], bytes[12]);
                resultModuleHeight = bytes[10];
            } catch (IOException e) {
                e.printStackTrace();
                resultModuleWidth = multipleWidth;
                resultModuleHeight = multipleHeight;
            }
            simpleDeviceSizeColor = sphelper.getScreenParame(mContext, modelId, colorModel, grayModel, model.getHeight());
            // A single size above 2 becomes the module multiple. 2 or less, including the 2 by 2
            // default from getFileScreen, gives 8.
            multipleWidth = mSettingViewModel.getSingleWidth() > 2 ? mSettingViewModel.getSingleWidth() : 8;
            multipleHeight = mSettingViewModel.getSingleHeight() > 2 ? mSettingViewModel.getSingleHeight() : 8;

            getHandler.sendMessage(message);
            Log.d("Fenvinor-Screen", "FenvinorLog:回读:数据极性---->"
                    + hardWareSettingViewModelFromLoad.getDataPolarity() + "\n,OE极性----> "
                    + hardWareSettingViewModelFromLoad.getOEPolarity() + "\n,锁存极性----> "
                    + hardWareSettingViewModelFromLoad.getLockMemeryPolarity() + "\n,CLK----> "
                    + hardWareSettingViewModelFromLoad.getCLKPolarity() + "\n,138译码器"
                    + hardWareSettingViewModelFromLoad.getisUsing138() + "\n,ic----> "
                    + hardWareSettingViewModelFromLoad.getIcType() + "\n,line----> "
                    + hardWareSettingViewModelFromLoad.getLineRemove() + "\n,memory----> "
                    + hardWareSettingViewModelFromLoad.getMemorySize() + "\n,priority----> "
                    + hardWareSettingViewModelFromLoad.getPriorityType() + "\n,scan----> "
                    + hardWareSettingViewModelFromLoad.getScanFrequence() + "\n,clock----> "
                    + hardWareSettingViewModelFromLoad.getClockFrequence() + "\n,fileId----> "
                    + fileId + "\n,fileIndex----> " + fileIndex + "\n,strFilePath----> " + strFilePath
                    + "\n,wdith----> " + mwidth + "\n,height----> " + mheight + "\n,colormode----> "
                    + colorModel + "\n,graymode----> " + grayModel
                    + "\n");
        }
    }

    /**
     * Called on the UI thread from getHandler. Shows the loaded size, gray mode and color mode,
     * checks the size against the module multiples, and builds the picker lists that
     * screenSizeClick shows.
     */
    public void loadDataToSetUI(ScreenSettingModel model) {
        if (model != null && model instanceof ScreenSettingViewModel) {
            ScreenSettingViewModel settingViewModel = (ScreenSettingViewModel) model;
            tv_screenWidth.setText("" + mwidth);
            tv_screenHeight.setText("" + mheight);
            tv_gray.setText(CardUtil.getLoadGray(settingViewModel.getGrayMode()));
            tv_color.setText(CardUtil.getLoadColor(settingViewModel.getColorMode()));
            int w = mwidth % multipleWidth;
            int h = mheight % multipleHeight;
            setSreenSizeTextViewColor(w, h);
            if (usbIPAddress.equals(cardIP)) {
                arrWidth = getArr(mwidth, multipleWidth);
                arrHeight = getArr(mheight, multipleHeight);
            } else {
                arrWidth = getArr(simpleDeviceSizeColor.getWidth(), multipleWidth);
                arrHeight = getArr(simpleDeviceSizeColor.getHeight(), multipleHeight);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // 点击确定按钮
            case Activity.RESULT_OK:
                // From here on, size checks use the module size returned by the hardware screen,
                // or 8 by 8 when those extras are missing.
                isResultActivity = true;
                Bundle b = data.getExtras(); // data为B中回传的Intent
                resultModuleWidth = data.getIntExtra("moduleWidth", 8);
                resultModuleHeight = data.getIntExtra("moduleHeight", 8);
                int textWidth = Integer.parseInt((String) tv_screenWidth.getText());
                int textHeight = Integer.parseInt((String) tv_screenHeight.getText());
                int w = textWidth % resultModuleWidth;
                int h = textHeight % resultModuleHeight;

                setSreenSizeTextViewColor(w, h);

                Serializable hardModel = b.getSerializable("hardWareSettingViewModel");
                if (hardModel instanceof ScreenSettingViewModel.HardWareSettingViewModel) {
                    hardWareSettingViewModelFromResult = (ScreenSettingViewModel.HardWareSettingViewModel) hardModel;
                }

                //新旧两个FileId对比，如果不相同，则下传的文件不再是原来的文件，需要将FileIdType设为3
                String filePath = b.getString("strFilePath");
                fileId = b.getString("fileId");
                fileIndex = b.getString("fileIndex");
                if (strFilePath != null && filePath != null && strFilePath.length() > 0 && filePath.length() > 0 && filePath.equals
                        (strFilePath)) {
                    // With the same non-empty path, isSameFile is true only when every hardware
                    // field is unchanged. When exactly one path is null it is false, and otherwise
                    // it follows plain string equality.
                    isSameFile = checkDataSame();
                } else if ((strFilePath != null || filePath != null) && (strFilePath == null || filePath == null)) {
                    isSameFile = false;
                } else {
                    isSameFile = strFilePath.equals(filePath);
                }
                Log.d("Fenvinor-Screen", "isSameFile--->:  " + isSameFile);
                // The returned path replaces the old one only after the comparison above, which
                // needs both.
                strFilePath = b.getString("strFilePath");

                break;

            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
        // Logged on every return, including a cancel, once a result hardware set exists.
        if (hardWareSettingViewModelFromResult != null) {
            Log.d("Fenvinor-Screen", "FenvinorLog:从文件获取-数据极性:" + hardWareSettingViewModelFromResult.getDataPolarity() + "\n,OE极性----> "
                    + hardWareSettingViewModelFromResult.getOEPolarity() + "\n,锁存极性----> "
                    + hardWareSettingViewModelFromResult.getLockMemeryPolarity() + "\n,138译码器"
                    + hardWareSettingViewModelFromResult.getisUsing138() + "\n,ic----> "
                    + hardWareSettingViewModelFromResult.getIcType() + "\n,line----> "
                    + hardWareSettingViewModelFromResult.getLineRemove() + "\n,memory----> "
                    + hardWareSettingViewModelFromResult.getMemorySize() + "\n,priority----> "
                    + hardWareSettingViewModelFromResult.getPriorityType() + "\n,scan----> "
                    + hardWareSettingViewModelFromResult.getScanFrequence() + "\n,clock----> "
                    + hardWareSettingViewModelFromResult.getClockFrequence() + "\n,moduleWidth----> " + resultModuleWidth
                    + "\n,moduleHeight----> " + resultModuleHeight + "\n,fileId----> "
                    + fileId + "\n,fileIndex----> " + fileIndex + "\n,strFilePath----> " + strFilePath);
        }
    }

    /**
     * True only when both hardware sets exist and their polarities, 138 flag, IC type, line
     * remove, memory size, priority, scan and clock frequencies all match.
     */
    private boolean checkDataSame() {
        return hardWareSettingViewModelFromResult != null && hardWareSettingViewModelFromLoad != null && hardWareSettingViewModelFromLoad.getDataPolarity() == hardWareSettingViewModelFromResult
                .getDataPolarity() && hardWareSettingViewModelFromLoad.getOEPolarity() == hardWareSettingViewModelFromResult
                .getOEPolarity() && hardWareSettingViewModelFromLoad.getLockMemeryPolarity() == hardWareSettingViewModelFromResult
                .getLockMemeryPolarity() && hardWareSettingViewModelFromLoad.getCLKPolarity() == hardWareSettingViewModelFromResult
                .getCLKPolarity() && hardWareSettingViewModelFromLoad.getisUsing138() == hardWareSettingViewModelFromResult
                .getisUsing138() && hardWareSettingViewModelFromLoad.getIcType() == hardWareSettingViewModelFromResult.getIcType()
                && hardWareSettingViewModelFromLoad.getLineRemove() == hardWareSettingViewModelFromResult.getLineRemove() &&
                hardWareSettingViewModelFromLoad.getMemorySize() == hardWareSettingViewModelFromResult.getMemorySize() &&
                hardWareSettingViewModelFromLoad.getPriorityType() == hardWareSettingViewModelFromResult.getPriorityType() &&
                hardWareSettingViewModelFromLoad.getScanFrequence() == hardWareSettingViewModelFromResult.getScanFrequence() &&
                hardWareSettingViewModelFromLoad.getClockFrequence() == hardWareSettingViewModelFromResult.getClockFrequence();
    }

    /**
     * A nonzero remainder marks that side red and invalid, and zero marks it black and valid. The
     * resulting isW and isH gate submit.
     */
    private void setSreenSizeTextViewColor(int w, int h) {
        if (w != 0) {
            isW = false;
            tv_screenWidth.setTextColor(Color.parseColor("#FF0000"));
        } else {
            isW = true;
            tv_screenWidth.setTextColor(Color.parseColor("#000000"));
        }
        if (h != 0) {
            isH = false;
            tv_screenHeight.setTextColor(Color.parseColor("#FF0000"));
        } else {
            isH = true;
            tv_screenHeight.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Lists multiples of 8 from 8 up to maxValue: 70 gives eight entries, "8" to "64". A maxValue
     * below 8 gives an empty list.
     */
    private String[] getArr(int maxValue, int step) {
        int moduleSize = 8;
        int length = maxValue / moduleSize;
        String[] valueArr = new String[length];
        for (int index = 1; index <= length; index++) {
            valueArr[index - 1] = String.valueOf(index * moduleSize);
        }
        return valueArr;
    }

    /**
     * Returns the index of the last entry equal to value, or 0 when none matches. For example,
     * "20" in {"8","16","24"} gives 0.
     */
    private int getArrayIndex(String[] array, String value) {
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                index = i;
            }
        }
        return index;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the page to the analytics agent. The onPause call below is its pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide that hardwareSetClick uses when it opens the hardware
        // screen.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * 初始化密码界面
     */
    protected void initPwdView() {
        // Hides the settings content and adds the code pad over it at full size. Each digit button
        // gets its digit as its index, and all of them share one listener.
        pwdView = getLayoutInflater().inflate(R.layout.screen_set_pwd, null);
        passHintButtonLeft = (Button) pwdView.findViewById(R.id.screen_button_pwd_left);
        passHintButtonCenter = (Button) pwdView.findViewById(R.id.screen_button_pwd_center);
        passHintButtonRight = (Button) pwdView.findViewById(R.id.screen_button_pwd_right);
        settingContentLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        pwdView.setLayoutParams(layoutParams);
        settingLayout.addView(pwdView);
        button0 = (IndexButton) pwdView.findViewById(R.id.item_button_0);
        button1 = (IndexButton) pwdView.findViewById(R.id.item_button_1);
        button2 = (IndexButton) pwdView.findViewById(R.id.item_button_2);
        button3 = (IndexButton) pwdView.findViewById(R.id.item_button_3);
        button4 = (IndexButton) pwdView.findViewById(R.id.item_button_4);
        button5 = (IndexButton) pwdView.findViewById(R.id.item_button_5);
        button6 = (IndexButton) pwdView.findViewById(R.id.item_button_6);
        button7 = (IndexButton) pwdView.findViewById(R.id.item_button_7);
        button8 = (IndexButton) pwdView.findViewById(R.id.item_button_8);
        button9 = (IndexButton) pwdView.findViewById(R.id.item_button_9);

        button0.setIndex(0);
        button1.setIndex(1);
        button2.setIndex(2);
        button3.setIndex(3);
        button4.setIndex(4);
        button5.setIndex(5);
        button6.setIndex(6);
        button7.setIndex(7);
        button8.setIndex(8);
        button9.setIndex(9);

        IndexButtonClick listener = new IndexButtonClick();
        button0.setOnClickListener(listener);
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        button4.setOnClickListener(listener);
        button5.setOnClickListener(listener);
        button6.setOnClickListener(listener);
        button7.setOnClickListener(listener);
        button8.setOnClickListener(listener);
        button9.setOnClickListener(listener);
    }

    /**
     * Collects three digit presses and lights one indicator per press. On the third press, a wrong
     * code greys the indicators and vibrates. The right code clears the stored digits, hides the
     * pad and shows the settings.
     */
    class IndexButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof IndexButton) {

                IndexButton button = (IndexButton) v;
                passInputPassCount++;

                if (passInputPassCount == 1) {
                    passValuePassFirst = button.getIndex();
                    passHintButtonLeft.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_0099ff));
                }
                if (passInputPassCount == 2) {
                    passValuePassSecond = button.getIndex();
                    passHintButtonCenter.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_0099ff));
                }
                if (passInputPassCount == 3) {
                    passValuePassThird = button.getIndex();
                    passHintButtonRight.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_0099ff));
                }
                // The count returns to 0 after every third press, so the next attempt starts again
                // at the first indicator.
                if (passInputPassCount == 3) {

                    // Any digit that differs from the fixed code fails the whole attempt.
                    if (passValuePassFirst != 8 || passValuePassSecond != 8 || passValuePassThird != 8) {
                        passHintButtonLeft.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_cccccc));
                        passHintButtonCenter.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_cccccc));
                        passHintButtonRight.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.oval_bg_cccccc));
                        //震动
                        VibrateUtil.vibrate2(mActivity, 500L);
                    }
                    if (passValuePassFirst == 8 && passValuePassSecond == 8 && passValuePassThird == 8) {
                        passInputPassCount = 0;
                        passValuePassFirst = -1;
                        passValuePassSecond = -1;
                        passValuePassThird = -1;
                        pwdView.setVisibility(View.GONE);
                        settingContentLayout.setVisibility(View.VISIBLE);
                    }
                    passInputPassCount = 0;
                }


            }

        }

    }

}
