/*
 * Streams the phone camera over RTSP to a full-colour card and tracks the session in a small state
 * machine held in mRTSPStatus. A local RTSP server service is started and bound, then the card is
 * sent a start command carrying the stream URL through the IRtsp service. Server events from the
 * callback listener, TCP replies from the card, and ticks from the three timer helpers are all
 * turned into Messages for one Handler, so state changes happen in handleMessage. setCurrentStatus
 * is the single place a state is applied, and it relies on the helpers and fragments that init
 * creates, so init must run first. Resolutions at which the server repeatedly failed to start are
 * saved in the default SharedPreferences and handed to the settings page.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.CameraErrorCallback;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.CameraPreview;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.RtspPlayUIFragment;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.RtspSettingFragment;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.VerticalViewPager;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.ViewListPagerAdapter;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.ViewListPagerAdapter2;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;

import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.galtedex.rtspserver.streaming.SessionBuilder;
import com.galtedex.rtspserver.streaming.rtsp.RtspServer;
import com.galtedex.rtspserver.streaming.video.VideoQuality;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.IRtsp;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FcCameraActivity extends FragmentActivity {
    public static final String TAG = "FcCameraActivity";


    /*
     * Rtsp自定义消息
     */
    private static final int MSG_INDICATOR_BLINK = -305422334;
    /**
     * These values must stay distinct and must not overlap the HTcpClient server types, which
     * arrive in the default branch as msg.what. Server types are never negative, so negative
     * values here cannot collide with them.
     */
    private static final int MSG_INDICATOR_OFF = -305422333;
    private static final int MSG_STREAMING_ERROR = -305422330;
    private static final int MSG_STREAMING_STOPPED = -305422331;
    private static final int MSG_STREAMING_STARTED = -305422332;
    private static final int MSG_MESSAGE_SHOW = -305422329;
    private static final int MSG_MESSAGE_GONE = -305422328;
    private static final int MSG_WAIT_TIME_OUT = -305422335;

    public static final String mTCPHostIP = "192.168.3.106";
    public static final int mTCPHostPort = 9010;

    /**
     * Client-side session state. The usual path is NORMAL, then SEND_START_CMD from startRTSP,
     * then WAIT_FOR_CONNECT or RUNNING on the card's reply, then RUNNING once streaming starts,
     * then WAIT_FOR_DISCONNECT from stopRTSP, and back to NORMAL.
     */
    public enum RTSPStatus {
        RTSP_NORMAL,
        RTSP_SEND_START_CMD,
        RTSP_WAIT_FOR_CONNECT,
        RTSP_RUNNING,
        RTSP_WAIT_FOR_DISCONNECT
    }

    /**
     * State of the local server as last reported through the callback listener; it starts as
     * STOPPED. stopRTSP and the start-command reply both branch on whether it is PLAYING.
     */
    private enum RTSPServerStatus {
        RTSP_SERVER_PLAYING,
        RTSP_SERVER_STOPPED,
        RTSP_SERVER_ERROR
    }

    /**
     * Base quality passed to VideoQuality.merge in startRTSPServer together with the values read
     * from preferences, where this field is then replaced by the merged result.
     */
    public VideoQuality videoQuality = new VideoQuality(640, 480, 15, 500000);

    /**
     * Overwritten in startRTSPServer: first set from the SDK level, then taken from the
     * "audio_encoder" preference if present.
     */
    public int audioEncoder = 5;

    public int videoEncoder = 1;

    private CameraPreview mPreViewCamera = null;

    /**
     * Guards startRTSPServer and stopRTSPServer so the service is started once and stopped once
     * for each pair of calls.
     */
    private boolean mRTSPServerIsRunning = false;

    private final WaitHelper mWaitHelper = new WaitHelper();

    /**
     * Fetched from the ServiceManager singleton when the activity object is constructed; startRTSP
     * sends the start command through it.
     */
    private IRtsp mRtspControl = ServiceManager.getInstance().getRtspService();

    private RTSPStatus mRTSPStatus = RTSPStatus.RTSP_NORMAL;

    private RTSPServerStatus mRTSPServerStatus = RTSPServerStatus.RTSP_SERVER_STOPPED;

    private HAppExtern mAppExtern = null;

    /**
     * Set by the camera preview error callback. Once true, startRTSP refuses to start, and nothing
     * in this class clears it.
     */
    private boolean mStartCameraPreviewFail = false;
    private RtspPlayUIFragment mRtspPlayUIFragment;
    private RtspSettingFragment mRtspSettingFragment;

    /**
     * Cancels any pending timeout and stops the indicator before applying the new state, so a
     * timer armed for the old state is not left running. The second argument of showMessage is
     * seconds until hiding (0 keeps the text), and updateStatus gets 0 when idle, 1 when running
     * and 2 in the in-between states. The connect timeout is 15 s and the disconnect timeout is 5
     * s.
     */
    public void setCurrentStatus(RTSPStatus state) {
        Log.i(TAG, ">>>>> " + state.toString());

        mWaitHelper.cancel();
        mIndicator.stop();

        mRTSPStatus = state;

        switch (mRTSPStatus) {
            case  RTSP_SEND_START_CMD:
                mMessageTool.showMessage(R.string.rtsp_status_sending_request, 0);
                mRtspPlayUIFragment.updateStatus(2);
                break;
            case RTSP_WAIT_FOR_CONNECT:
                mMessageTool.showMessage(R.string.rtsp_status_waiting_for_connect, 0);
                mWaitHelper.waitForTimeout(15);
                mRtspPlayUIFragment.updateStatus(2);
                break;
            case  RTSP_RUNNING:
                mMessageTool.showMessage(R.string.rtsp_status_connected, 3);
                mRtspPlayUIFragment.updateStatus(1);
                mIndicator.play();
                break;
            case  RTSP_WAIT_FOR_DISCONNECT:
                mMessageTool.showMessage(R.string.rtsp_status_waiting_for_disconnect, 0);
                mWaitHelper.waitForTimeout(5);
                mRtspPlayUIFragment.updateStatus(2);
                break;
            case  RTSP_NORMAL:
                mRtspPlayUIFragment.updateStatus(0);
                break;
        }
    }

    /**
     * Created when the activity object is built, so it runs on the thread that built it. Every
     * timer and listener in this file posts here rather than touching views or state itself.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INDICATOR_BLINK:
                    // Each tick flips visibility, so the 500 ms Indicator timer gives a one-second
                    // on/off blink.
                    if (mIndicatorView.getVisibility() == View.VISIBLE) {
                        mIndicatorView.setVisibility(View.GONE);
                    } else {
                        mIndicatorView.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_INDICATOR_OFF:
                    mIndicatorView.setVisibility(View.GONE);
                    break;

                case MSG_MESSAGE_SHOW:
                    // msg.obj carries the text built by MessageTool.showMessage. The GONE case
                    // below hides the panel as INVISIBLE, so it keeps its layout space.
                    mMsgText.setText(String.valueOf(msg.obj));
                    mMsgPanel.setVisibility(View.VISIBLE);
                    break;

                case MSG_MESSAGE_GONE:
                    mMsgPanel.setVisibility(View.INVISIBLE);
                    break;

                // What a timeout means depends on the state when it is delivered. In
                // WAIT_FOR_CONNECT the card did not connect within 15 s, so the session returns to
                // NORMAL and stopRTSP disconnects. If the server is not playing, stopRTSP then
                // applies NORMAL again and shows its own disconnected text after the timeout text.
                // In RUNNING the timeout comes from the 5 s grace armed in MSG_STREAMING_STOPPED.
                case MSG_WAIT_TIME_OUT:
                    Log.i(TAG, ">>>>> tick MSG_WAIT_TIME_OUT :" + mRTSPStatus.toString());
                    switch (mRTSPStatus) {
                        case RTSP_WAIT_FOR_CONNECT:
                            setCurrentStatus(RTSPStatus.RTSP_NORMAL);
                            mMessageTool.showMessage(R.string.rtsp_status_wait_for_connect_timeout, 3);
                            stopRTSP();
                            break;
                        case  RTSP_RUNNING:
                            stopRTSP();
                            break;
                        case  RTSP_WAIT_FOR_DISCONNECT:
                            setCurrentStatus(RTSPStatus.RTSP_NORMAL);
                            mMessageTool.showMessage(R.string.rtsp_status_disconnected, 3);
                            break;
                    }
                    break;

                case MSG_STREAMING_STARTED:
                    mRTSPServerStatus = RTSPServerStatus.RTSP_SERVER_PLAYING;
                    // A successful start clears the count of consecutive start failures used in
                    // MSG_STREAMING_ERROR.
                    mErrorStartCount = 0;

                    // Only these two states are promoted. A start seen in NORMAL or SEND_START_CMD
                    // just records PLAYING, so a later success reply at 292 goes straight to
                    // RUNNING.
                    if (mRTSPStatus == RTSPStatus.RTSP_WAIT_FOR_CONNECT ||
                            mRTSPStatus == RTSPStatus.RTSP_RUNNING) {
                        // 连接成功
                        setCurrentStatus(RTSPStatus.RTSP_RUNNING);
                    }

                    Log.i(TAG, ">>>>> MSG_STREAMING_STARTED");
                    break;

                case MSG_STREAMING_STOPPED:
                    mRTSPServerStatus = RTSPServerStatus.RTSP_SERVER_STOPPED;
                    // Restarts the local preview, which the listener stopped when the server
                    // reported MESSAGE_CAMERA_OPENING.
                    mPreViewCamera.startPreview();
                    if (mRTSPStatus == RTSPStatus.RTSP_WAIT_FOR_DISCONNECT) {
                        // 断开成功
                        setCurrentStatus(RTSPStatus.RTSP_NORMAL);
                        mMessageTool.showMessage(R.string.rtsp_status_disconnected, 3);
                    }
                    // While RUNNING, a stop gives the stream 5 s to come back. A
                    // MSG_STREAMING_STARTED in that window re-enters RUNNING through
                    // setCurrentStatus, which cancels the wait; otherwise the timeout calls
                    // stopRTSP.
                    if (mRTSPStatus == RTSPStatus.RTSP_RUNNING) {
                        // RTSP服务停止，出现异常
                        mWaitHelper.waitForTimeout(5);
                    }

                    Log.i(TAG, ">>>>> MSG_STREAMING_STOPPED");
                    break;

                case MSG_STREAMING_ERROR:
                    mRTSPServerStatus = RTSPServerStatus.RTSP_SERVER_ERROR;

                    int arg = msg.arg1;
                    // Only every fourth consecutive start failure acts. Three failures leave the
                    // count at 3; the fourth makes it 4, which is over 3, so the toast is shown,
                    // the current size is recorded, and the count is reset to 0.
                    if (arg == RtspServer.ERROR_START_FAILED) {
                        mErrorStartCount++;
                        if (mErrorStartCount > 3) {
                            Toast toast = Toast.makeText(FcCameraActivity.this,
                                    getResources().getString(R.string.camera_open_error),
                                    Toast.LENGTH_SHORT);
                            toast.show();

                            /*
                             * RTSP启动失败的视频质量
                             */
                            if (!mStartFailResWHList.contains(mRtspSettingFragment.getCurrentSize())) {
                                mStartFailResWHList.add(mRtspSettingFragment.getCurrentSize());
                                Log.d(TAG, "mStartFailResWHList: " + mStartFailResWHList);
                                mRtspSettingFragment.setFailedSizes(mStartFailResWHList);
                                SharedPreferences.Editor editor = mSettings.edit();
                                String putStr = "";
                                for (int i = 0; i < mStartFailResWHList.size(); i++) {
                                    if (i > 0)
                                        putStr += ",";
                                    putStr += mStartFailResWHList.get(i).getWidth();
                                    putStr += "-";
                                    putStr += mStartFailResWHList.get(i).getHeight();
                                }
                                editor.putString("rtspfailreslist", putStr);
                                // commit writes synchronously on this thread, so the list is
                                // stored before the handler returns.
                                editor.commit();
                            }
                            mErrorStartCount = 0;
                        }
                    } else if (arg == RtspServer.ERROR_BIND_FAILED) {
                        // RTSP无法连接上
                        mRtspPlayUIFragment.updateStatus(0);
                        new AlertDialog.Builder(FcCameraActivity.this)
                                .setTitle(getResources().getString(R.string.prompt))
                                .setMessage(getResources().getString(R.string.rtsp_start_error))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                    Log.i(TAG, ">>>>> MSG_STREAMING_ERROR");
                    break;
                default:
                    // Replies from the TCP client passed to rtspControl land here. msg.what is the
                    // server type, and msg.arg1 is an HErrorCode ordinal.
                    Log.i(TAG, String.format(">>>>> default msg.what is %d, msg.arg1 is %d", msg.what, msg.arg1));

                    // Only replies to the RTSPSendProgram request are acted on; replies of other
                    // types are just logged.
                    if (msg.what == HTcpClient.getServerTypeValue(HTcpClient.ServerType.RTSPSendProgram)) {
                        // Reply to the start command. On success the session waits up to 15 s for
                        // the card to connect, unless the server is already playing. On any other
                        // code it disconnects, returns to NORMAL, and shows the text mapped from
                        // the error code.
                        if (mRTSPStatus == RTSPStatus.RTSP_SEND_START_CMD) {
                            if (msg.arg1 == HTcpClient.HErrorCode.appExternSendSuccess.ordinal()) {
                                if (mRTSPServerStatus != RTSPServerStatus.RTSP_SERVER_PLAYING) {
                                    setCurrentStatus(RTSPStatus.RTSP_WAIT_FOR_CONNECT);
                                } else {
                                    setCurrentStatus(RTSPStatus.RTSP_RUNNING);
                                }
                            } else {
                                stopRTSP();
                                setCurrentStatus(RTSPStatus.RTSP_NORMAL);
                                mMessageTool.showMessage(GetShowResult.getFCShowResult(FcCameraActivity.this,
                                        GetShowResult.getErrorCode(msg.arg1)), 3);
                            }
                        } else if (mRTSPStatus != RTSPStatus.RTSP_NORMAL) {
                            // Outside the start step, only a disconnect or heartbeat timeout from
                            // the card ends an active session; other codes are ignored here.
                            if (GetShowResult.getErrorCode(msg.arg1) == HTcpClient.HErrorCode.disconnectError
                                    || GetShowResult.getErrorCode(msg.arg1) == HTcpClient.HErrorCode.heartbeatTimeOut) {
                                setCurrentStatus(RTSPStatus.RTSP_NORMAL);
                                mMessageTool.showMessage(GetShowResult.getFCShowResult(FcCameraActivity.this,
                                        GetShowResult.getErrorCode(msg.arg1)), 3);
                            }
                        }
                    }
                    break;
            }

            // Returning false lets Handler fall through to its own handleMessage after this
            // callback.
            return false;
        }
    });

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LangHelper.initLanguage(getBaseContext());

        String uuid = getIntent().getStringExtra("uuid");
        // Without a uuid, init and the initial status are skipped, no views are set up and the
        // activity finishes.
        if (uuid == null || "".equals(uuid)) {
            finish();
            return;
        }
        // The card looked up by uuid supplies the card id for the stream path and is passed to
        // rtspControl in startRTSP.
        mCard = (FullColorCard) CardManager.getInstance().getCard(uuid);
        init();
        // The initial NORMAL status puts the play UI into its idle state without showing a
        // message.
        setCurrentStatus(RTSPStatus.RTSP_NORMAL);
    }

    public void onStart() {
        super.onStart();

        Log.d(TAG, ">>>>> CameraActivity onStart");

        // The wake lock is created in startRTSPServer during init. Binding leads to
        // onServiceConnected, which registers the listener and starts the server.
        mWakeLock.acquire();

        bindService(new Intent(this, CustomRtspServer.class), mRtspServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void onStop() {
        super.onStop();

        Log.d(TAG, ">>>>> CameraActivity onStop");

        if (mWakeLock.isHeld()) mWakeLock.release();

        // mRtspServer stays null if the service never connected. Removing the listener keeps
        // server events from reaching the handler while the activity is stopped.
        if (mRtspServer != null) {
            mRtspServer.removeCallbackListener(mRtspCallbackListener);
        }

        unbindService(mRtspServiceConnection);

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        Log.d(TAG, ">>>>> CameraActivity onResume");
    }

    /**
     * Ends any session and stops the server service before the pause completes, so streaming does
     * not continue in the background.
     */
    public void onPause() {
        Log.d(TAG, ">>>>> CameraActivity onPause");
        stopRTSP();
        stopRTSPServer();

        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onDestroy() {
        Log.d(TAG, ">>>>> CameraActivity destroyed");
        // mMessageTool is null only when onCreate finished early without a uuid. In that case
        // stopRTSPServer does nothing, because the running flag was never set.
        if (mMessageTool != null) {
            mMessageTool.timerCancel();
            stopRTSP();
        }
        stopRTSPServer();

        super.onDestroy();
    }


    public void onBackPressed() {
        // A first back press during a session only stops the session. A press in NORMAL stops the
        // server and leaves the screen.
        if (mRTSPStatus != RTSPStatus.RTSP_NORMAL) {
            stopRTSP();
        } else {
            stopRTSPServer();
            super.onBackPressed();
        }

        Log.d(TAG, ">>>>> CameraActivity onBackPressed");
    }

    public void finish() {
        super.finish();
        // The slide animation is applied on every finish, including the early finish in onCreate.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /*
     * 联屏用到的数据结构
     */
    private FullColorCard mCard;

    /*
     * RTSP Server
     */
    private RtspServer mRtspServer;

    /*
     * Rtsp录制指示定时闪烁
     */
    private Indicator mIndicator;
    private View mIndicatorView;

    /*
     * 提示消息区域的显示
     */
    private MessageTool mMessageTool;
    private View mMsgPanel;
    private TextView mMsgText;

    // surface相关
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private PowerManager.WakeLock mWakeLock;

    /*
     * 保存RTSP启动失败的列表(视频分辨率),将以设置中
     */
    private List<Size> mStartFailResWHList;
    /**
     * Consecutive ERROR_START_FAILED reports. It is reset on a successful start and after each
     * fourth failure.
     */
    private int mErrorStartCount;
    private SharedPreferences mSettings;
    private VerticalViewPager verticalPager;
    private ViewPager mViewPager;
    private List<View> pageViews;
    private List<View> verticalViews;
    private ViewListPagerAdapter baseAdapter;
    private ViewListPagerAdapter2 vAdapter;


    /**
     * Sets up the layout, the server, the helpers and the two-level pager. The layout must be set
     * before startRTSPServer, which looks up the camera surface view.
     */
    private void init() {
        setContentView(R.layout.activity_fc_camera);

        startRTSPServer();

        mIndicator = new Indicator(mHandler);
        mIndicatorView = findViewById(R.id.shapeRed);
        mMsgPanel = findViewById(R.id.msgPanel);
        mMsgText = (TextView) findViewById(R.id.msgText);
        mMessageTool = new MessageTool(mHandler);

        /*
         * 手势滑动的提示点
         */
        View v = findViewById(R.id.viewPageIndex1);
        // Page dots: the bright one (alpha 200 of 255) marks the current vertical page.
        // OnVPageChangeListener swaps the values on each page change.
        v.getBackground().setAlpha(200);
        v = findViewById(R.id.viewPageIndex2);
        v.getBackground().setAlpha(100);

        LayoutInflater inflater = getLayoutInflater();

        pageViews = new ArrayList<View>();
        verticalViews = new ArrayList<View>();

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mStartFailResWHList = new ArrayList<>();
        if (mSettings.contains("rtspfailreslist")) {
            if (mStartFailResWHList != null) {
                mStartFailResWHList.clear();
            }

            String resList = mSettings.getString("rtspfailreslist", "");
            Log.d(TAG, "init rtspfailreslist: "+resList);
            // Each entry must be two integers joined by '-', or parseInt throws. The key is only
            // written by the start-error handler, which always writes at least one such entry.
            String [] s = mSettings.getString("rtspfailreslist", "").split(",");
            if (s.length > 0) {
                String res[];
                int resW;
                int resH;

                for (int i = 0; i < s.length; i++){
                    res = s[i].split("-");
                    resW = Integer.parseInt(res[0]);
                    resH = Integer.parseInt(res[1]);
                    Log.d(TAG, "init get FailResList size: " + resW + " - " + resH);
                    mStartFailResWHList.add(new Size(resW, resH));
                }
            }
        }

        // A single horizontal page hosts the vertical pager. Its index 0 is the play UI and index
        // 1 is the settings, matching the cases in OnVPageChangeListener.
        View view = inflater.inflate(R.layout.vertical_pager, null);
        pageViews.add(view);


        mRtspPlayUIFragment = new RtspPlayUIFragment();
        mRtspPlayUIFragment.setCameraActivity(this);

        mRtspSettingFragment = new RtspSettingFragment();
        mRtspSettingFragment.setCameraActivity(this);
        mRtspSettingFragment.setFailedSizes(mStartFailResWHList);

        verticalPager = (VerticalViewPager) view.findViewById(R.id.VerticalPager);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        View mUIv = mRtspPlayUIFragment.getInflateView();
        View mSettingv = mRtspSettingFragment.inflateView();

        verticalViews.add(mUIv);
        verticalViews.add(mSettingv);
        vAdapter = new ViewListPagerAdapter2(verticalViews);
        verticalPager.setAdapter(vAdapter);

        baseAdapter = new ViewListPagerAdapter(pageViews);
        mViewPager.setAdapter(baseAdapter);

        verticalPager.setOnPageChangeListener(new OnVPageChangeListener());

        // Returning true consumes touches, so the user cannot swipe to settings while a session is
        // in any state other than NORMAL.
        verticalPager.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return mRTSPStatus != RTSPStatus.RTSP_NORMAL;
            }
        });
    }

    private ServiceConnection mRtspServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "CameraActivity onServiceConnected name = " + name);
            // The binder is the server's LocalBinder. The listener is added before start so that
            // the first server events reach the handler.
            mRtspServer = (CustomRtspServer) ((RtspServer.LocalBinder) service).getService();
            mRtspServer.addCallbackListener(mRtspCallbackListener);
            mRtspServer.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "CameraActivity onServiceDisconnected name = " + name);
        }
    };

    /**
     * Forwards server events to the handler as this activity's own message codes, with the error
     * code carried in arg1. Camera opening is the one exception: it stops the preview directly,
     * and the preview is restarted when MSG_STREAMING_STOPPED is handled.
     */
    private RtspServer.CallbackListener mRtspCallbackListener = new RtspServer.CallbackListener() {
        @Override
        public void onError(RtspServer server, Exception e, int error) {
            Log.e(TAG, e.toString());
            // 发消息
            Message msg = Message.obtain();
            msg.what = MSG_STREAMING_ERROR;
            msg.arg1 = error;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onMessage(RtspServer server, int message) {
            Message msg = Message.obtain();
            switch (message) {
                case RtspServer.MESSAGE_STREAMING_STARTED:
                    msg.what = MSG_STREAMING_STARTED;
                    mHandler.sendMessage(msg);
                    break;
                case RtspServer.MESSAGE_STREAMING_STOPPED:
                    msg.what = MSG_STREAMING_STOPPED;
                    mHandler.sendMessage(msg);
                    break;
                case RtspServer.MESSAGE_CAMERA_OPENING:
                    mPreViewCamera.stopPreview();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the stream URL from the Wi-Fi address and the server port, then sends the play
     * request to the card. It needs an open camera preview, a Wi-Fi connection and a bound server,
     * because mRtspServer supplies the port. If a check fails, a 3 s message is shown and the
     * state is left unchanged.
     */
    public void startRTSP() {
        if (mStartCameraPreviewFail) {
            mMessageTool.showMessage(R.string.camera_open_error, 3);
            return;
        }

        // Check wifi state
        NetworkInfo networkInfo = NetworkUtils.findConnectedNetwork(this);
        if (!NetworkUtils.isWifi(networkInfo)) {
            mMessageTool.showMessage(R.string.wifi_NotConnected,3);
            return;
        }

        // Get Device IP
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // WifiInfo packs the IPv4 address with the first octet in the lowest byte. For example, ip
        // 0x0A01A8C0 gives 0xC0, 0xA8, 0x01, 0x0A, which is 192.168.1.10.
        String ipAddr = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                (ip >> 16 & 0xff), (ip >> 24 & 0xff));

        // Compose the stream URL
        String url = String.format("rtsp://%s:%d?%s", ipAddr, mRtspServer.getPort(), RtspSettingFragment.getFormatFocusUrl());

        JSONObject json;
        try {
            json = new JSONObject();
            json.put("state", "play");

            String osModel = Build.MODEL;
            Log.i(TAG, osModel);
            // Only on the two listed device models, the URL also asks for the mediacodec encoder
            // mode.
            if (osModel.contains("HUAWEI NXT-AL10") || osModel.contains("HUAWEI TAG-AL00")) {
                url += "&encodermode=mediacodec";
            }
            json.put("url", url);

            Log.i(TAG, "start : " + json.toString());

            // The returned HAppExtern is the link that stopRTSP disconnects. The card's replies
            // come back to mHandler and are handled in its default branch.
            mAppExtern = mRtspControl.rtspControl(json.toString(), FileHelper.getRTSPPath(this, mCard.getCardId()), mCard, mHandler);

            setCurrentStatus(RTSPStatus.RTSP_SEND_START_CMD);
        } catch (JSONException e) {
        }
    }

    /**
     * Drops the link to the card if one exists. If the server is still streaming, it waits up to 5
     * s for MSG_STREAMING_STOPPED; otherwise it goes straight to NORMAL and shows the disconnected
     * text for 3 s.
     */
    public void stopRTSP() {
        if (mAppExtern != null) {
            mAppExtern.Disconnect();
        }

        if (mRTSPServerStatus == RTSPServerStatus.RTSP_SERVER_PLAYING) {
            setCurrentStatus(RTSPStatus.RTSP_WAIT_FOR_DISCONNECT);
        } else {
            setCurrentStatus(RTSPStatus.RTSP_NORMAL);
            mMessageTool.showMessage(R.string.rtsp_status_disconnected, 3);
        }
    }

    /**
     * Configures the shared SessionBuilder (surface, context, encoders, quality) before starting
     * the service, then creates the camera preview on the same surface. Everything inside the
     * guard runs only once until stopRTSPServer clears the flag.
     */
    private void startRTSPServer() {
        if (!mRTSPServerIsRunning) {
            mRTSPServerIsRunning = true;

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            mSurfaceView = (SurfaceView) findViewById(R.id.handset_camera_view);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            SessionBuilder.getInstance().setSurfaceHolder(mSurfaceHolder);

            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "cn.fenvinor.huiduapp.rtspserver.application.wakelock");

            // Reads overridden settings
            audioEncoder = Integer.parseInt(Build.VERSION.SDK) < 14 ? 3 : 5;
            audioEncoder = Integer.parseInt(settings.getString("audio_encoder", String.valueOf(audioEncoder)));
            videoEncoder = Integer.parseInt(settings.getString("video_encoder", String.valueOf(videoEncoder)));

            // Missing keys give 0, and the bitrate preference is in kbit/s; for example, "500"
            // becomes 500000. These values are merged with the current videoQuality.
            videoQuality = VideoQuality.merge(
                    new VideoQuality(settings.getInt("video_resX", 0), settings.getInt("video_resY", 0),
                            Integer.parseInt(settings.getString("video_framerate", "0")),
                            Integer.parseInt(settings.getString("video_bitrate", "0")) * 1000),
                    videoQuality);

            // Configures the Rtsp Server for the APK
            SessionBuilder.getInstance().setContext(getApplicationContext())
                    .setAudioEncoder(settings.getBoolean("stream_audio", true) ? audioEncoder : 0)
                    .setVideoEncoder(settings.getBoolean("stream_video", true) ? videoEncoder : 0)
                    .setVideoQuality(videoQuality);

            Log.d(TAG, "CameraActivity RTSP startService class=" + CustomRtspServer.class);
            startService(new Intent(this, CustomRtspServer.class));

            mPreViewCamera = new CameraPreview(mSurfaceHolder);
            mPreViewCamera.setErrorCallback(new CameraErrorCallback() {
                @Override
                public void onError(int error) {
                    // 1: the camera preview could not be started
                    if (error == 1) {
                        mStartCameraPreviewFail = true;
                    }
                }
            });
        }
    }

    private void stopRTSPServer() {
        if (mRTSPServerIsRunning) {
            mRTSPServerIsRunning = false;

            Log.d(TAG, "CameraActivity stopRTSPServer");
            // The preview object exists whenever the flag is set, because startRTSPServer creates
            // it in the same guarded block.
            mPreViewCamera.stopPreview();
            stopService(new Intent(this, CustomRtspServer.class));
        }
    }


    /**
     * Moves the bright dot to the selected vertical page: 0 is the play UI and 1 is the settings.
     * Any other index leaves the dots unchanged.
     */
    class OnVPageChangeListener implements VerticalViewPager.OnPageChangeListener {
        public static final String TAG = "OnVPageChangeListener";

        @Override
        public void onPageSelected(int arg0) {
            Log.d(TAG, "onPageSelected arg0:" + arg0);
            View v;
            switch (arg0) {
                case 0:
                    v = findViewById(R.id.viewPageIndex1);
                    v.getBackground().setAlpha(200);
                    v = findViewById(R.id.viewPageIndex2);
                    v.getBackground().setAlpha(100);
                    break;
                case 1:
                    v = findViewById(R.id.viewPageIndex1);
                    v.getBackground().setAlpha(100);
                    v = findViewById(R.id.viewPageIndex2);
                    v.getBackground().setAlpha(200);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Blinks the recording dot through handler ticks every 500 ms, with the first tick sent at
     * once. play does nothing if it is already blinking. stop sends a final OFF so the dot ends
     * hidden. Its daemon timer does not keep the process alive.
     */
    private class Indicator {
        private final Handler mHandler;
        private Timer mTimer;

        public Indicator(Handler handler) {
            this.mHandler = handler;
        }

        public void play() {
            if (mTimer == null) {
                mTimer = new Timer(true);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = MSG_INDICATOR_BLINK;
                        mHandler.sendMessage(msg);
                    }
                }, 0, 500);
            }
        }

        public void stop() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                Message msg = Message.obtain();
                msg.what = MSG_INDICATOR_OFF;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows status text in the message panel. Each call replaces the previous auto-hide timer, so
     * only the latest message's time applies. A time of 0 leaves the text up until the next
     * message; otherwise the panel is hidden after that many seconds.
     */
    private class MessageTool {
        private final Handler mHandler;
        private Timer mTimer;

        public MessageTool(Handler handler) {
            mHandler = handler;
        }

        public void showMessage(String message, int time) {
            Message msg = Message.obtain();
            msg.what = MSG_MESSAGE_SHOW;
            msg.obj = message;
            mHandler.sendMessage(msg);
            timerCancel();
            if (time > 0) {
                mTimer = new Timer(true);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = MSG_MESSAGE_GONE;
                        mHandler.sendMessage(msg);
                    }
                }, time * 1000);
            }
        }

        /**
         * Resolves the string resource and delegates to the text overload.
         */
        public void showMessage(@StringRes int stringId, int time) {
            showMessage(getResources().getString(stringId), time);
        }

        private void timerCancel() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }


    /**
     * Holds at most one pending timeout. Arming it again cancels the previous one, and when it
     * expires it posts MSG_WAIT_TIME_OUT, which the handler interprets according to the state at
     * that moment.
     */
    private class WaitHelper {
        private Timer mTimer;

        public void waitForTimeout(int time) {
            Log.i(TAG, ">>>>> waitForTimeout " + String.valueOf(time));

            cancel();

            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = MSG_WAIT_TIME_OUT;
                    mHandler.sendMessage(msg);
                }
            }, time * 1000);
        }

        public void cancel() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }
}
