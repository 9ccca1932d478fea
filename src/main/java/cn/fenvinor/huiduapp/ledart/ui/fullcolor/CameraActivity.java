/*
 * Runs a screen that streams the phone camera over RTSP to a full-color LED card and asks the card
 * to play that stream. onCreate finds the card by the "uuid" extra, builds the pager UI and starts
 * a local RTSP service, which onStart then binds to. startRtsp sends a play request carrying the
 * stream URL to the card. The card's reply, the server's streaming events and the timer ticks all
 * arrive as Messages at uiHandler, which moves rtspState through setState. rtspState tracks the
 * session with the card, while serverState tracks whether the local server is streaming.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.CameraErrorCallback;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.CameraPreview;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.RtspPlayFragment;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.ViewListPagerAdapter;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.RtspSettingFragment;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.ViewListPagerAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera.VerticalViewPager;

import com.galtedex.rtspserver.application.api.CustomRtspServer;
import com.galtedex.rtspserver.streaming.StreamSessionBuilder;
import com.galtedex.rtspserver.streaming.rtsp.RtspServer;
import com.galtedex.rtspserver.streaming.video.VideoQuality;
import com.fenvinor.applibs.appextern.AppExternSender;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.ActivityHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.ProgramSender;
import com.fenvinor.applibs.service.ProgramSenderManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the camera preview, the server binding and the session state; the two fragments receive
 * this activity through setActivity and setCameraActivity.
 */
public class CameraActivity extends FragmentActivity {
	private final String TAG= "FcCameraActivity";
	/**
	 * Message codes for uiHandler. They must differ from each other and from the device command
	 * code checked in the default branch, or an event would be handled as the wrong one.
	 */
	private final int MSG_WAIT_TIME_OUT = 0xEDCBA001;
	private final int MSG_BLINK = 0xEDCBA002;
	private final int MSG_BLINK_STOP = 0xEDCBA003;
	private final int MSG_STREAMING_STARTED = 0xEDCBA004;
	private final int MSG_STREAMING_STOPPED = 0XEDCBA005;
	private final int MSG_STREAMING_ERROR = 0xEDCBA006;
	private final int  MSG_SHOW_MESSAGE = 0xEDCBA007;
	private final int  MSG_HIDE_MESSAGE = 0xEDCBA008;

	/**
	 * NORMAL is idle, SEND_START_CMD waits for the card's reply to the play request,
	 * WAIT_FOR_CONNECT waits for the stream to start, RUNNING is streaming, and
	 * WAIT_FOR_DISCONNECT waits after a stop until the server reports stopped.
	 */
	public enum RtspState {
		RTSP_NORMAL,
		RTSP_SEND_START_CMD,
		RTSP_WAIT_FOR_CONNECT,
		RTSP_RUNNING,
		RTSP_WAIT_FOR_DISCONNECT,
	}

	/**
	 * Defaults of 640x480 at 15 fps and 500000 bit/s; initServer combines the stored preferences
	 * with these.
	 */
	public VideoQuality streamConfig = new VideoQuality(640, 480, 15, 500000);
	/**
	 * Overwritten in initServer from the SDK level and the "audio_encoder" preference.
	 */
	public int audioEncoder = 5;
	public int videoEncoder = 1;

	private CameraPreview streamer = null;
	private SurfaceView cameraView;
	private SurfaceHolder cameraHolder;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Pairs initServer with stopServer. onPause and onDestroy both call stopServer, and the flag
	 * turns the second call into a no-op.
	 */
	private boolean serverStarted = false;
	private View blinkView;
	private BlinkTimer blinkTimer;
	private View msgPanel;
	private TextView msgText;
	private MessagePanel messagePanel;
	/**
	 * One-shot timer that fires MSG_WAIT_TIME_OUT; setState cancels it on every transition.
	 */
	private final TimeoutTimer waitTimeout = new TimeoutTimer();
	private FullColorCard card;
	private ProgramSender cardService = ProgramSenderManager.getInstance().getSender();
	private RtspState rtspState = RtspState.RTSP_NORMAL;
	private RtspServer rtspServer;
	/**
	 * Streaming status of the local server, kept apart from rtspState; only uiHandler changes it,
	 * from server callbacks.
	 */
	private ServerState serverState = ServerState.RTSP_SERVER_STOPPED;
	/**
	 * Pending play request to the card, closed by stopRtsp.
	 */
	private AppExternSender startRequest = null;
	/**
	 * Set by the camera error callback; once true, startRtsp shows an error instead of starting.
	 */
	private boolean cameraError = false;
	/**
	 * Counts ERROR_START_FAILED reports and is reset to zero on every fourth one.
	 */
	private int openFailCount;
	private SharedPreferences prefs;
	/**
	 * Resolutions that failed to open, loaded from the "rtspfailreslist" preference and shared
	 * with resolutionPage.
	 */
	private List<Size> failResList;

	// ui start
	private ViewPager pager;                               //对应的viewPager
	private ViewListPagerAdapter pageAdapter;//ViewPager的数据配器
	private List<View> pageViews;// 用来存放界面控件的list
	private RtspPlayFragment controlPage;
	private RtspSettingFragment resolutionPage;
	private VerticalViewPager verticalPager;                               //对应的viewPager
	private ViewListPagerAdapter2 verticalPageAdapter;//ViewPager的数据配器
	private List<View> verticalPageViews;// 用来存放界面控件的list

	// ui end

	// control page states: 0 = off, 1 = on, 2 = waiting
	public void setState(RtspState state) {
		waitTimeout.cancelTimeout();
		blinkTimer.stopBlink();
		rtspState = state;
		switch (rtspState) {
			case RTSP_NORMAL:
				controlPage.setState(0);
				break;
			case RTSP_WAIT_FOR_CONNECT:
				messagePanel.showMessage(R.string.rtsp_status_waiting_for_connect, 0);
				waitTimeout.startTimeout(15);
				controlPage.setState(2);
				break;
			case RTSP_SEND_START_CMD:
				messagePanel.showMessage(R.string.rtsp_status_sending_request, 0);
				controlPage.setState(2);
				break;
			case RTSP_RUNNING:
				messagePanel.showMessage(R.string.rtsp_status_connected, 3);
				controlPage.setState(1);
				blinkTimer.startBlink();
				break;
			case RTSP_WAIT_FOR_DISCONNECT:
				messagePanel.showMessage(R.string.rtsp_status_waiting_for_disconnect, 0);
				waitTimeout.startTimeout(5);
				controlPage.setState(2);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		Intent intent = getIntent();
		String cardUuid = intent.getStringExtra("uuid");
		// card stays null when no card matches the uuid or the match is another type; startRtsp
		// then returns early.
		Card fullColorCard = CardManager.getInstance().findCard(cardUuid);
		if (fullColorCard != null && fullColorCard instanceof FullColorCard) {
			card = (FullColorCard) fullColorCard;
		}
		initViews();
		setState(RtspState.RTSP_NORMAL);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start holds the wake lock for at most 300000 ms (five minutes); onStop releases it
		// early.
		if (wakeLock != null) wakeLock.acquire(300000L);
		// onServiceConnected registers serverListener and starts the server. onStop removes the
		// listener and unbinds, so every start registers it again.
		bindService(new Intent(this, CustomRtspServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		if (rtspServer != null) rtspServer.removeCallbackListener(serverListener);
		unbindService(serviceConnection);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Leaving the screen ends the session and the service. onDestroy repeats both calls.
		stopRtsp();
		stopServer();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		stopRtsp();
		stopServer();
		// Cancels a pending hide timer so it posts nothing after destruction.
		if (messagePanel != null) messagePanel.cancelTimer();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While a session is active, back only stops it and keeps the screen open. From
		// WAIT_FOR_DISCONNECT, another press calls stopRtsp again; leaving needs NORMAL.
		if (rtspState != RtspState.RTSP_NORMAL) {
			stopRtsp();
		} else {
			stopServer();
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-out animation after every finish, including the one done by back
		// navigation.
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	private void initViews() {
		setContentView(R.layout.activity_fc_camera);
		// initServer looks up the camera SurfaceView, so it must run after setContentView.
		initServer();
		blinkTimer = new BlinkTimer(uiHandler);
		blinkView = findViewById(R.id.shapeRed);
		msgPanel = findViewById(R.id.msgPanel);
		msgText = (TextView) findViewById(R.id.msgText);
		// uiHandler is a field initializer, so it already exists when these helpers are built.
		messagePanel = new MessagePanel(uiHandler);

		// Alpha 200 marks the current page and 100 the other; PageChangeListener swaps them.
		findViewById(R.id.viewPageIndex1).getBackground().setAlpha(200);
		findViewById(R.id.viewPageIndex2).getBackground().setAlpha(100);

		LayoutInflater inflater = getLayoutInflater();

		pageViews = new ArrayList<>();
		verticalPageViews = new ArrayList<>();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		failResList = new ArrayList<>();
		// A stored value of "640-480,320-240" yields two Sizes, 640x480 and 320x240.
		if (prefs.contains("rtspfailreslist")) {
			//first clear list
			if (failResList != null) {
				failResList.clear();
			}
			Log.d(TAG,"init rtspfailreslist: " + prefs.getString("rtspfailreslist",""));
			String strFailRes = prefs.getString("rtspfailreslist","");

			// stored as "width-height" pairs separated by commas
			String[] strFailResArray = strFailRes.split(",");
			if (strFailResArray.length > 0) {
				for (int i=0; i<strFailResArray.length; i++) {
					String[] strArrayWH   = strFailResArray[i].split("-");
					String failWidth     = strArrayWH[0];
					String failHeight    = strArrayWH[1];
					int nFailWidth        = Integer.parseInt(failWidth);
					int nFailHeight       = Integer.parseInt(failHeight);
					Log.d(TAG,"init get FailResList size: " + nFailWidth +" - " + nFailHeight);
					failResList.add(new Size(nFailWidth, nFailHeight));
				}
			}
		}

		// The horizontal pager holds a single page, the vertical pager. Its two pages are the
		// control view and the resolution settings view.
		View verticalView = null;
		verticalView = inflater.inflate(R.layout.vertical_pager, null);
		pageViews.add(verticalView);

		controlPage = new RtspPlayFragment();
		controlPage.setActivity(this);

		resolutionPage = new RtspSettingFragment();
		resolutionPage.setCameraActivity(this);
		// The same list instance is shared with the settings page; uiHandler adds to it and passes
		// it in again after a failure.
		resolutionPage.setFailedSizes(failResList);

		verticalPager = (VerticalViewPager) verticalView.findViewById(R.id.VerticalPager);
		pager = (ViewPager) findViewById(R.id.viewPager);

		View page0;
		View page1;

		page0 = controlPage.createContentView();
		page1 = resolutionPage.inflateView();

		verticalPageViews.add(page0);
		verticalPageViews.add(page1);
		verticalPageAdapter = new ViewListPagerAdapter2(verticalPageViews);
		verticalPager.setAdapter(verticalPageAdapter);

		pageAdapter = new ViewListPagerAdapter(pageViews);
		pager.setAdapter(pageAdapter);
		verticalPager.setOnPageChangeListener(new PageChangeListener());
		// paging is locked while streaming is active
		verticalPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (rtspState == RtspState.RTSP_NORMAL) {
					result = false;
				}
				return result;
			}
		});
	}

	/**
	 * Checks in order that the camera opened, Wi-Fi is connected and the card is known. The URL is
	 * built from the Wi-Fi address, the bound server's port and the focus query from
	 * RtspSettingFragment. rtspServer is set only in onServiceConnected.
	 */
	public void startRtsp() {
		if (cameraError) {
			messagePanel.showMessage(R.string.camera_open_error, 3);
			return;
		}
		if (!NetworkUtils.isWifi(NetworkUtils.findConnectedNetwork(this))) {
			messagePanel.showMessage(R.string.wifi_NotConnected, 3);
			return;
		}
		if (card == null) {
			Log.w(TAG,"startRTSP::Card is null!");
			return;
		}

		WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wm.getConnectionInfo().getIpAddress();
		// WifiManager returns the address as an int with the first octet in the low byte;
		// 0x0101A8C0 formats as 192.168.1.1.
		String ipStr = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
		String url = String.format("rtsp://%s:%d?%s", ipStr, rtspServer.getPort(), RtspSettingFragment.getFormatFocusUrl());

		try {
			JSONObject json = new JSONObject();
			json.put("state", "play");
			String modle = Build.MODEL;
			Log.i(TAG,modle);
			// For two specific device models, an extra query parameter asks for the mediacodec
			// encoder mode.
			if (modle.contains("HUAWEI NXT-AL10") ||modle.contains("HUAWEI TAG-AL00") ){
				url+="&encodermode=mediacodec";
			}
			json.put("url", url);
			Log.i(TAG,"start : " + json.toString());
			// The sender reports to uiHandler, where the default branch handles the
			// RTSPSendProgram result and moves the state on from SEND_START_CMD.
			startRequest = cardService.createSender(json.toString(), FileHelper.getRTSPPath(this, card.getCardId()), card, uiHandler);
			setState(RtspState.RTSP_SEND_START_CMD);
		} catch (JSONException e) {
		}
	}

	/**
	 * Closes any pending request. If the local server is streaming, it waits up to 5 s for the
	 * stop report; otherwise it returns to NORMAL at once.
	 */
	public void stopRtsp() {
		if (startRequest != null) {
			startRequest.close();
		}
		if (serverState == ServerState.RTSP_SERVER_PLAYING) {
			setState(RtspState.RTSP_WAIT_FOR_DISCONNECT);
		} else {
			setState(RtspState.RTSP_NORMAL);
			messagePanel.showMessage(R.string.rtsp_status_disconnected, 3);
		}
	}

	/**
	 * Runs only while serverStarted is false.
	 */
	private void initServer() {
		if (serverStarted == false) {
			serverStarted = true;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
					CameraActivity.this);
			cameraView = (SurfaceView) this.findViewById(R.id.handset_camera_view);
			cameraHolder = cameraView.getHolder();
			cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// The shared StreamSessionBuilder gets the preview surface before the service starts.
			StreamSessionBuilder.getInstance().setSurfaceHolder(cameraHolder);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// wakeLock stays null without a PowerManager; onStart and onStop check for that.
			if (pm != null) wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "cn.fenvinor.huiduapp.rtspserver.application.wakelock");

			// The default audio encoder is 5 on API 14 and above and 3 below. A stored
			// "audio_encoder" preference replaces it.
			audioEncoder = Integer.parseInt(android.os.Build.VERSION.SDK) >= 14 ? 5 : 3;
			audioEncoder = Integer.parseInt(settings.getString("audio_encoder", String.valueOf(audioEncoder)));
			videoEncoder = Integer.parseInt(settings.getString("video_encoder", String.valueOf(videoEncoder)));
			int resX = settings.getInt("video_resX", 0);
			int resY = settings.getInt("video_resY", 0);
			int framerate = Integer.parseInt(settings.getString("video_framerate", "0"));
			// The bitrate preference is in kbit/s, so "500" becomes 500000.
			int bitrate = Integer.parseInt(settings.getString("video_bitrate", "0")) * 1000;
			// Missing preferences give zeros. These are passed with the current defaults to
			// VideoQuality.merge.
			streamConfig = VideoQuality.merge(new VideoQuality(resX, resY, framerate, bitrate), streamConfig);

			// Encoder 0 is set when "stream_audio" or "stream_video" is false.
			StreamSessionBuilder.getInstance().setContext(getApplicationContext())
					.setAudioEncoder(settings.getBoolean("stream_audio", true) ? audioEncoder : 0)
					.setVideoEncoder(settings.getBoolean("stream_video", true) ? videoEncoder : 0)
					.setVideoQuality(streamConfig);

			Log.d(TAG, "CameraActivity RTSP startService class=" + String.valueOf(CustomRtspServer.class));
			// Started here, not only bound, so the service runs apart from binding; stopServer
			// stops it.
			startService(new Intent(this, CustomRtspServer.class));
			// The preview shares the holder with the server. It is stopped on
			// MESSAGE_CAMERA_OPENING and restarted on MSG_STREAMING_STOPPED.
			streamer = new CameraPreview(cameraHolder);
			streamer.setErrorCallback(new CameraErrorCallback() {
				@Override
				public void onError(int error) {
					// 1: the camera could not be opened
					if (error == 1) cameraError = true;
				}
			});
		}
	}

	/**
	 * Stops the preview and the service; calls made while serverStarted is false do nothing.
	 */
	private void stopServer() {
		if (serverStarted == true) {
			serverStarted = false;
			Log.d(TAG, "CameraActivity stopRTSPServer");
			streamer.stopPreview();
			stopService(new Intent(this, CustomRtspServer.class));
		}
	}

	/**
	 * Shows status text by posting to the handler, so its timer threads never touch views.
	 */
	private class MessagePanel {
		private final Handler handler;
		private Timer timer;

		public MessagePanel(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Posts the text first, then cancels the old hide timer so an earlier message can't hide
		 * this one. durTime is in seconds, so 3 hides after 3000 ms; 0 or less keeps the text
		 * shown.
		 */
		public void showMessage(String msg, int durTime) {
			Message msgObj = Message.obtain();
			msgObj.what = MSG_SHOW_MESSAGE;
			msgObj.obj = msg;
			handler.sendMessage(msgObj);
			cancelTimer();
			if (durTime > 0){
				// A daemon timer, so its thread doesn't keep the process alive.
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message hideMsg = Message.obtain();
						hideMsg.what = MSG_HIDE_MESSAGE;
						handler.sendMessage(hideMsg);
					}
				}, durTime * 1000);
			}
		}

		public void showMessage(@StringRes int msgId, int durTime) {
			showMessage(getResources().getString(msgId), durTime);
		}

		private void cancelTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}


	/**
	 * Flashes blinkView while the session is RUNNING.
	 */
	private class BlinkTimer {
		private final Handler handler;
		private Timer timer;

		public BlinkTimer(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Calls made while the timer runs do nothing. The first tick fires at once and then every
		 * 500 ms, so a full on-off cycle takes 1 s.
		 */
		public void startBlink() {
			if (timer == null){
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msgTmp = Message.obtain();
						msgTmp.what = MSG_BLINK;
						handler.sendMessage(msgTmp);
					}
				}, 0L,500L);
			}
		}

		/**
		 * MSG_BLINK_STOP is posted only if a timer was running, and its handler leaves blinkView
		 * hidden.
		 */
		public void stopBlink() {
			if (timer != null){
				timer.cancel();
				timer = null;
				Message msgTmp = Message.obtain();
				msgTmp.what = MSG_BLINK_STOP;
				handler.sendMessage(msgTmp);
			}
		}
	}

	private class TimeoutTimer {
		private Timer timer;

		/**
		 * Timeout is in seconds, so 15 gives 15000 ms. Restarting cancels the pending timeout, so
		 * only the latest one fires.
		 */
		public void startTimeout(int timeout) {
			Log.i(TAG,">>>>> waitForTimeout " + String.valueOf(timeout));
			cancelTimeout();
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msgTmp = Message.obtain();
					msgTmp.what = MSG_WAIT_TIME_OUT;
					uiHandler.sendMessage(msgTmp);
				}
			}, timeout * 1000);
		}

		public void cancelTimeout() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * The one place where state and views change; timer threads and server callbacks post here
	 * instead of acting directly.
	 */
	Handler uiHandler = new Handler(new Handler.Callback() {

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// RUNNING falls out of the inner switch into stopRtsp(); WAIT_FOR_CONNECT calls
				// stopRtsp() before its message and WAIT_FOR_DISCONNECT returns, so neither runs it
				// a second time.
				case MSG_WAIT_TIME_OUT: {
					Log.i(TAG, ">>>>> tick MSG_WAIT_TIME_OUT :" + rtspState.toString());
					switch (rtspState) {
						case RTSP_WAIT_FOR_CONNECT:
							stopRtsp();
							messagePanel.showMessage(R.string.rtsp_status_wait_for_connect_timeout, 3);
							return false;
						case RTSP_RUNNING:
							break;
						case RTSP_WAIT_FOR_DISCONNECT:
							setState(RtspState.RTSP_NORMAL);
							messagePanel.showMessage(R.string.rtsp_status_disconnected, 3);
							return false;
						default:
							return false;
					}
					stopRtsp();
				}
				break;
				case MSG_BLINK:
					if (blinkView.getVisibility() == View.VISIBLE){
						blinkView.setVisibility(View.GONE);
					} else {
						blinkView.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_BLINK_STOP:
					blinkView.setVisibility(View.GONE);
					break;
				case MSG_STREAMING_STARTED:
					// A waiting session moves to RUNNING. In RUNNING, setState also cancels the 5
					// s timeout armed by a stop; in other states only serverState changes.
					serverState = ServerState.RTSP_SERVER_PLAYING;
					if (rtspState == RtspState.RTSP_WAIT_FOR_CONNECT || rtspState == RtspState.RTSP_RUNNING) {
						setState(RtspState.RTSP_RUNNING);
					}
					Log.i(TAG,">>>>> MSG_STREAMING_STARTED");
					break;
				case MSG_STREAMING_STOPPED:
					serverState = ServerState.RTSP_SERVER_STOPPED;
					// The preview restarts because the camera is free again.
					streamer.startPreview();
					if (rtspState == RtspState.RTSP_WAIT_FOR_DISCONNECT) {
						setState(RtspState.RTSP_NORMAL);
						messagePanel.showMessage(R.string.rtsp_status_disconnected, 3);
					}
					if (rtspState == RtspState.RTSP_RUNNING) {
						// If the stream stops while RUNNING, it gets 5 s to restart. Otherwise
						// MSG_WAIT_TIME_OUT in RUNNING calls stopRtsp.
						waitTimeout.startTimeout(5);
					}
					Log.i(TAG,">>>>> MSG_STREAMING_STOPPED");
					break;
				case MSG_STREAMING_ERROR: {
					serverState = ServerState.RTSP_SERVER_ERROR;
					// On every fourth ERROR_START_FAILED, a toast is shown, the current size of
					// resolutionPage is recorded if it is new, and the count is reset.
					if (msg.arg1 == RtspServer.ERROR_START_FAILED) {
						openFailCount++;
						if (openFailCount > 3) {
							Toast.makeText(CameraActivity.this, getResources().getString(R.string.camera_open_error), Toast.LENGTH_SHORT).show();
							// remember the resolution that failed to open
							if (!failResList.contains(resolutionPage.getCurrentSize())) {
								failResList.add(resolutionPage.getCurrentSize());
								Log.d(TAG, "mStartFailResWHList: " + String.valueOf(failResList));
								resolutionPage.setFailedSizes(failResList);
								SharedPreferences.Editor editor = prefs.edit();
								// Writes the whole list in the format read in initViews: [640x480,
								// 320x240] becomes "640-480,320-240".
								String failResSize = "";
								for (int i = 0; i < failResList.size(); i++) {
									if (i > 0) {
										failResSize += ",";
									}
									failResSize += failResList.get(i).getWidth() + "-" + failResList.get(i).getHeight();
								}
								editor.putString("rtspfailreslist", failResSize);
								editor.apply();
							}
							openFailCount = 0;
						}
					} else if (msg.arg1 == RtspServer.ERROR_BIND_FAILED) {
						// A bind failure resets the control page to off without changing
						// rtspState.
						controlPage.setState(0);
						new AlertDialog.Builder(CameraActivity.this)
								.setTitle(getResources().getString(R.string.prompt))
								.setMessage(getResources().getString(R.string.rtsp_start_error))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
					Log.i(TAG,">>>>> MSG_STREAMING_ERROR");
				}
				break;
				case MSG_SHOW_MESSAGE:
					msgText.setText(String.valueOf(msg.obj));
					msgPanel.setVisibility(View.VISIBLE);
					break;
				case MSG_HIDE_MESSAGE:
					msgPanel.setVisibility(View.INVISIBLE);
					break;
				default:
					Log.i(TAG, String.format(">>>>> default msg.what is %d, msg.arg1 is %d", msg.what, msg.arg1));
					// The card's reply to the play request; arg1 is mapped to a connection status.
					if (msg.what == DeviceConnection.codeOf(DeviceConnection.DeviceCommand.RTSPSendProgram)) {
						DeviceConnection.ConnectionStatus connectionStatus = ErrorMessages.toConnectionStatus(msg.arg1);
						if (rtspState == RtspState.RTSP_SEND_START_CMD) {
							// On success the session moves to WAIT_FOR_CONNECT, or straight to
							// RUNNING if the server is already streaming.
							if (connectionStatus == DeviceConnection.ConnectionStatus.appExternSendSuccess) {
								if (serverState != ServerState.RTSP_SERVER_PLAYING) {
									setState(RtspState.RTSP_WAIT_FOR_CONNECT);
								} else {
									setState(RtspState.RTSP_RUNNING);
								}
							} else {
								stopRtsp();
								setState(RtspState.RTSP_NORMAL);
								messagePanel.showMessage(ErrorMessages.getMessage(CameraActivity.this, connectionStatus), 3);
							}
						} else if (rtspState != RtspState.RTSP_NORMAL) {
							// After the request stage, only a disconnect or a heartbeat timeout
							// ends the session; other statuses are ignored.
							if (connectionStatus == DeviceConnection.ConnectionStatus.disconnectError
									|| connectionStatus == DeviceConnection.ConnectionStatus.heartbeatTimeOut) {
								setState(RtspState.RTSP_NORMAL);
								messagePanel.showMessage(ErrorMessages.getMessage(CameraActivity.this, connectionStatus), 3);
							}
						}
					}
					break;
			}
			return false;
		}
	});

	private enum ServerState {
		RTSP_SERVER_PLAYING, RTSP_SERVER_STOPPED, RTSP_SERVER_ERROR
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			Log.d(TAG, "CameraActivity onServiceConnected name = " + componentName);
			// The cast needs the bound service to return an RtspServer.LocalBinder.
			rtspServer = ((RtspServer.LocalBinder) binder).getService();
			rtspServer.addCallbackListener(serverListener);
			rtspServer.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "CameraActivity onServiceDisconnected name = " + componentName);
		}
	};
	/**
	 * Forwards server events to uiHandler as Messages. Only MESSAGE_CAMERA_OPENING acts directly,
	 * by stopping the preview.
	 */
	private RtspServer.CallbackListener serverListener = new RtspServer.CallbackListener() {
		@Override
		public void onError(RtspServer server, Exception e, int error) {
			Log.e(TAG, e.toString());
			Message msgTmp = Message.obtain();
			msgTmp.what = MSG_STREAMING_ERROR;
			msgTmp.arg1 = error;
			uiHandler.sendMessage(msgTmp);
		}

		@Override
		public void onMessage(RtspServer server, int message) {
			Message msgTmp = Message.obtain();
			switch (message) {
				case RtspServer.MESSAGE_STREAMING_STARTED: // streaming started
					msgTmp.what = MSG_STREAMING_STARTED;
					uiHandler.sendMessage(msgTmp);
					break;
				case RtspServer.MESSAGE_STREAMING_STOPPED: // streaming stopped
					msgTmp.what = MSG_STREAMING_STOPPED;
					uiHandler.sendMessage(msgTmp);
					break;
				case RtspServer.MESSAGE_CAMERA_OPENING: // streaming about to start, release the preview
					streamer.stopPreview();
					break;
			}
		}
	};


	/**
	 * Swaps the two indicator alphas; positions other than 0 and 1 change nothing.
	 */
	class PageChangeListener implements  VerticalViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			Log.d("OnVPageChangeListener", "onPageSelected arg0:" + position);
			switch (position) {
				case 0:
					findViewById(R.id.viewPageIndex1).getBackground().setAlpha(200);
					findViewById(R.id.viewPageIndex2).getBackground().setAlpha(100);
					break;
				case 1:
					findViewById(R.id.viewPageIndex1).getBackground().setAlpha(100);
					findViewById(R.id.viewPageIndex2).getBackground().setAlpha(200);
					break;
				}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
