/*
 * Main device screen: lists the saved LED cards, shows the nearby Wi-Fi names over a radar
 * animation, and opens a slide-in user centre. onCreate builds the views, then starts TickService
 * and fills the list. Each onStart submits getDeviceTask on a single-thread executor. That task
 * loads the card configs and cards off the UI thread, hands them to the main thread through
 * mHandler, and schedules refreshListTask and refreshWifiListTask. refreshListTask resubmits
 * getDeviceTask, so the list refreshes in a loop until onStop removes the pending callbacks.
 */
package cn.fenvinor.huiduapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.common.AddDeviceDialog;
import cn.fenvinor.huiduapp.common.CardListAdapter;
import cn.fenvinor.huiduapp.common.WiFiConnectDialog;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;
import cn.fenvinor.huiduapp.ledart.util.AppVersions;
import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.RandomDots;
import cn.fenvinor.view.RoundDialog;
import cn.fenvinor.view.floattextview.FloatTextView;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.SortClass;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.service.imp.TickService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zxing.WifiHelper;
import zxing.activity.CaptureActivity;

/**
 * Registered as the click listener for the header buttons, as the scroll listener of the device
 * list, and as the touch listener of the user-centre panel while that panel is open.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Used as the IP when a device is opened straight from the add-device dialog; filterDeviceList
	 * also keeps devices with this IP however old their update time is.
	 */
	public static final String usbIPAddress = "0.0.0.0";
	private RefreshListView listView;
	private View viewHeader, viewLocalFooter;
	private FrameLayout userCenterContain;
	private FrameLayout viewUserCenter;
	private View userCenterViewBgLeft, userCenterViewBgRight;
	private TextView localTitle, userNameText;// 设备列表标题
	private Context _context;
	private ImageView addDevice;
	private MainActivity activity;

	/**
	 * Horizontal touch positions on the user-centre panel at ACTION_DOWN and ACTION_UP;
	 * closeUserCenterOnTouch compares them to detect a leftward swipe.
	 */
	private float x_On, x_Off;
	private long exitTime;// touch exit
	private long lastClickTime;// 连接WiFi，按钮点击间隔"<1000ms return"
	private long lastClickTimeForUserCenter;// 用户中心"<1000ms return"

	private ImageButton img_device_filter, img_device_flush, img_device_unfilter;
	/** 显示可连接设备 */
	private boolean isDeviceListFiltered = false;

	/**
	 * Scroll distance in pixels over which the title bar fades from transparent to opaque blue;
	 * set once in getHeadSkyBlueBgHeight.
	 */
	private float headSkyBlueBgHeight;
	private View titleHeadView;
	private View titleLayout;
	private CardListAdapter mCardAdapter;
	private final CardManager mCardManager = CardManager.getInstance();

	private ImageView radar_scan;
	private FloatTextView mFloatTextView;
	private List<ScanResult> wifiList;
	private List<String> ssidList;
	private RoundDialog deleteDialog;
	private ButtonGroup deviceDeleteSubmit;
	private String localDeviceName;
	/**
	 * Full list of saved device configs. It is reassigned on each refresh, both by getLocalDevices
	 * and by getDeviceTask on the main thread.
	 */
	private List<CardConfig> localDevicesList = null;
	private Date currentTime;
	private RandomDots randomDots;

	private Handler mHandler;
	private Intent mHeartbeatService;
	private ArrayList<String> mTexts;

	private ExecutorService mExecutor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The saved language is applied before the layout is inflated.
		LangHelper.initLanguage(this);
		setContentView(R.layout.activity_main);
		_context = this.getApplicationContext();
		activity = this;

		SystemBarHelper.integrationStatusBar(this);

		// initView must run first, because initData reads titleHeadView and the header views it
		// looks up. onCreate also has to create mHandler before onStart posts getDeviceTask.
		initView();
		initData();
	}

	private void initView() {
		titleLayout = findViewById(R.id.top_layout);
		titleHeadView = findViewById(R.id.head_view);
		listView = (RefreshListView) findViewById(R.id.main_devices_listview);
		addDevice = (ImageView) findViewById(R.id.adddevice);

		// The header and footer are inflated separately, so the click handlers can tell them apart
		// from device rows by comparing view identity.
		viewHeader = LayoutInflater.from(this).inflate(R.layout.activity_main_listview_header, null);
		viewLocalFooter = LayoutInflater.from(this).inflate(R.layout.activity_main_listview_footer, null);

		radar_scan = (ImageView) viewHeader.findViewById(R.id.radar_scan);
		randomDots = (RandomDots) viewHeader.findViewById(R.id.randomdots);
		localTitle = (TextView) viewHeader.findViewById(R.id.devices_txt_local);
		mFloatTextView = (FloatTextView) viewHeader.findViewById(R.id.float_text_view);
		img_device_flush = (ImageButton) viewHeader.findViewById(R.id.img_device_flush);
		img_device_filter = (ImageButton) viewHeader.findViewById(R.id.img_device_filter);
		img_device_unfilter = (ImageButton) viewHeader.findViewById(R.id.img_device_unfilter);

		// A null listener on the title bar, so taps on it do nothing.
		findViewById(R.id.top_layout).setOnClickListener(null);
		findViewById(R.id.img_useinfo).setOnClickListener(this);

		viewHeader.findViewById(R.id.my_program).setOnClickListener(this);
		viewHeader.findViewById(R.id.select_type_tool).setOnClickListener(this);
		viewHeader.findViewById(R.id.qr_scan).setOnClickListener(this);
		viewHeader.findViewById(R.id.find_wifi).setOnClickListener(this);

		localTitle.setOnClickListener(this);
		img_device_flush.setOnClickListener(this);
		img_device_filter.setOnClickListener(this);
		img_device_unfilter.setOnClickListener(this);
		addDevice.setOnClickListener(this);
		initHeadView();
		initUserCenterView();
	}

	private void initData() {
		// This reads titleHeadView, so it depends on initView having run.
		getHeadSkyBlueBgHeight();

		// Later compared with the name CardUtil.getVirtualDeviceName derives from a card, to block
		// sending to the virtual device.
		virtualDeviceName = this.getString(R.string.vitualDevice);
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ssidList = WifiHelper.initSsidList(this);

		mHandler = new Handler();
		mHeartbeatService = new Intent(this, TickService.class);
		// TickService runs from here until onDestroy stops it with the same Intent.
		startService(mHeartbeatService);

		initDeviceListView();
	}

	private void initHeadView() {
		listView.addHeaderView(viewHeader);
		mFloatTextView.setOnTextClickListener(new FloatTextView.OnTextClickListener() {
			@Override
			public void onTextClick(String ssidText) {
				long nowTime;
				WifiInfo now = wifiManager.getConnectionInfo();
				if (now != null) {

					String nowssid = now.getSSID();
					// WifiInfo may report the SSID wrapped in double quotes, so both forms are
					// compared. For example, "\"LED_01\"" matches a tap on LED_01.
					if (nowssid.startsWith("\"") && nowssid.endsWith("\"")) {
						if (nowssid.equals("\"" + ssidText + "\"")) {
							return;
						}
					} // 如果当前连接的wifi和点击的相同，则直接返回
					else if (nowssid.equals(ssidText)) {
						return;
					}
				}
				nowTime = Calendar.getInstance().getTimeInMillis();
				// Debounce: a tap 800 ms after the previous accepted tap is ignored; one 1200 ms
				// after is accepted and resets the timestamp.
				if ((nowTime - lastClickTime) > 1000) {
					lastClickTime = nowTime;

					int wifiType = WifiHelper.getWifiType(ssidText, ssidList);
					if (wifiType == 1) { // Dan
						showConnectDialog(ssidText, 1);

					} else {
						showConnectDialog(ssidText, 2);

					}
				}
			}
		});

		// The radar bounds exist only after layout. The listener removes itself so that the dots,
		// the sweep animation and the text area are set up just once, after the first layout pass.
		radar_scan.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				radar_scan.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int l = radar_scan.getLeft();
				int t = radar_scan.getTop();
				int r = radar_scan.getRight();
				int b = radar_scan.getBottom();
				Rect scanRect = new Rect(l, t, r, b);

				// RandomDots and FloatTextView share the same rectangle, so both draw inside the
				// radar image.
				randomDots.setScanArea(scanRect);
				randomDots.startAnimation();

				radarScanAnim(radar_scan);

				mFloatTextView.setScanArea(scanRect);
			}
		});

	}

	private void initDeviceListView() {
		// Pull-to-refresh and load-more are disabled; refreshing is driven by refreshListTask
		// instead.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		listView.setOnScrollListener(this);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows also fire item events. They are consumed here without
				// action.
				if (view == viewLocalFooter || view == viewHeader) {
					return true;
				}
				CardConfig info = (CardConfig) parent.getAdapter().getItem(position);
				
				// 当为模拟设备时，禁止发送
				if ((virtualDeviceName).equals(CardUtil.getVirtualDeviceName(_context, info.getCardName()))) {
					Toast.makeText(_context, MainActivity.this.getString(R.string.nocommit_vitualDevice), Toast.LENGTH_SHORT).show();
				} else {// 非虚拟设备 >>>>>
					// Only the exact string "true" counts as online, so a null or any other value
					// lets the delete dialog open.
					boolean isOnline = ("true".equals(info.getIsOnline()));
					if (!isOnline) { // 只处理不在线的设备
						View MsgView = View.inflate(MainActivity.this, R.layout.msg_delete, null);
						deleteDialog = new RoundDialog(MainActivity.this, MsgView, R.style.round_dialog, R.style.round_dialog_BottomToTop);
						deleteDialog.setOffSize(0, 0);
						deleteDialog.setPositionToLayoutParams(Gravity.BOTTOM, true, false);
						TextView txt_device_delete_name = (TextView) MsgView.findViewById(R.id.txt_device_delete_name);
						deviceDeleteSubmit = (ButtonGroup) MsgView.findViewById(R.id.device_delete_submit);
						localDeviceName = info.getCardName();
						// The "@E" placeholder in the message resource is replaced with the card
						// name.
						String tips = MainActivity.this.getString(R.string.delete_device_program).replace("@E", localDeviceName);
						txt_device_delete_name.setText(tips);
						deviceDeleteSubmit.setOnItemChangedListener(new setDeviceDelete(info, deleteDialog));
						deleteDialog.show();
					}
				} // 非虚拟设备 <<< <<<

				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking a row opens the card activity. The card is looked up first in the
				// cached localCards by cardId; if it is absent there, it is parsed from its JSON
				// file; when there is no file or parsing fails, the row is opened as a USB or
				// virtual card.
				if (view == viewLocalFooter || view == viewHeader) {
					return;
				}
				CardConfig info = (CardConfig) parent.getAdapter().getItem(position);
				String ip = info.getIp();

				boolean flag = false;
				for (int i = 0; i < localCards.size(); i++) {
					Card c = localCards.get(i);
					if (c.getCardId().equals(info.getCardId())) {
						// 运行状态为4时，单击无效
						if (info.getRunState() == 4) {
							return;
						}
						flag = true;
						MyCardFragmentHelper.startActivity(activity, c, c.getName(), c.getType().ordinal(), ip);
						overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
						break;
					}
				}

				if (!flag) {
					String jsonFilePath = FileHelper.getCardPath(_context, info.getCardId());
					if (FileHelper.fileIsExist(jsonFilePath)) {
						CardType type = EnumHelper.valueOf(CardType.class, info.getCardType());
						Card c = CardFileHelper.resolveCard(type, jsonFilePath);
						// 当Card文件解析成功时
						if (c != null) {
							// The parsed card is cached, so the next click finds it in the loop
							// above. It is cached even when its screen status of 4 then blocks
							// opening it.
							localCards.add(c);
							// 屏幕状态为4时，单击无效
							if (c.getScreenStatus() == 4) {
								return;
							}
							MyCardFragmentHelper.startActivity(activity, c, info.getCardName(), info.getCardType(), ip);
						}
						// 当Card文件解析失败时，按USB或模拟设备打开
						else {
							MyCardFragmentHelper.startUSBOrVituralCard(info, localCards, activity);
						}
					} else {
						// 当Card文件不存在时，按USB或模拟设备打开
						MyCardFragmentHelper.startUSBOrVituralCard(info, localCards, activity);
					}
					overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
				}
			}
		});
		viewLocalFooter.setOnClickListener(null);
		mCardAdapter = new CardListAdapter(this);
		// 适配器
		listView.setAdapter(mCardAdapter);

		refreshDeviceList();
	}

	/**
	 * The field is reassigned to the passed view, which is the same radar_scan instance when
	 * called from onGlobalLayout, and the sweep animation is started on it.
	 */
	private void radarScanAnim(ImageView radar_scan) {

		this.radar_scan = radar_scan;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.radar_scan_anim);
		radar_scan.startAnimation(anim);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_useinfo:// use
			startUse();
			break;
		case R.id.adddevice:// add device
			 addDevice();
			break;
		case R.id.my_program:// program单击
			startMyProgram();
			break;
		case R.id.qr_scan:
			// QR scan and Wi-Fi search only open if CardUtil.checkNet passes for the current Wi-Fi
			// state.
			if (CardUtil.checkNet(wifiManager, _context)) {
				startCapture();
			}
			break;
		case R.id.find_wifi:
			if (CardUtil.checkNet(wifiManager, _context)) {
				startFind();
			}
			break;
		case R.id.select_type_tool:
			startLectotypeToll();
			break;
		case R.id.img_device_filter:
			// Tapping the filter icon turns filtering off and shows the unfilter icon; tapping the
			// unfilter icon does the reverse. Each tap rebuilds the list.
			isDeviceListFiltered = false;
			img_device_unfilter.setVisibility(View.VISIBLE);
			img_device_filter.setVisibility(View.GONE);
			refreshDeviceList();
			break;
		case R.id.img_device_unfilter:
			isDeviceListFiltered = true;
			img_device_filter.setVisibility(View.VISIBLE);
			img_device_unfilter.setVisibility(View.GONE);
			refreshDeviceList();
			break;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int scrollY = getScrollY();
		if (scrollY == 0) {
			titleLayout.setBackgroundColor(Color.TRANSPARENT);
		} else if (scrollY > 0 && scrollY < headSkyBlueBgHeight) {
			int alpha = Math.round((float) scrollY / headSkyBlueBgHeight * 255);
			int intColor = (alpha << 24) + (0x1495F6);
			titleLayout.setBackgroundColor(intColor);
		} else {
			titleLayout.setBackgroundColor(0xFF1495F6);
		}
	}

	/**
	 * Estimates the scroll offset from the first visible child. When the first visible position is
	 * 1 or more, the list height is added as the header term. Examples: position 0 with child top
	 * -120 gives 120; position 2 with child top -30, child height 100 and list height 1600 gives
	 * 30 + 200 + 1600 = 1830.
	 */
	public int getScrollY() {
		View c = listView.getChildAt(0);
		int scrollY = 0;
		if (c != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int top = c.getTop();
			int headerHeight = 0;
			if (firstVisiblePosition >= 1) {
				headerHeight = listView.getHeight();
			}
			scrollY = -top + firstVisiblePosition * c.getHeight() + headerHeight;
		}
		return scrollY;
	}

	private void showConnectDialog(String ssidText, int wifiType) {

		WiFiConnectDialog wiFiConnectDialog = new WiFiConnectDialog(this, ssidText, wifiType);
		wiFiConnectDialog.show();
	}

	private void startUse() {
		viewUserCenter.setVisibility(View.VISIBLE);
		startUserCenter();
	}

	/**
	 * Called by the user centre (InternetVersion.UserCenterFragment) after a logout: the cloud
	 * device list, UserService's listener, drops the devices of the user who left.
	 */
	public void updateWebDevicesStatusByLogout() {
		UserService userService = UserService.getmInstance();
		userService.networkStautusChangedNotification(UserService.UserServiceNetworkType.NONE, userService.isNetwork());
	}

	/**
	 * Plays the slide-out animation, then hides the container 300 ms later, so the animation shows
	 * before the view goes GONE.
	 */
	public void closeUse() {
		closeUserCenter();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewUserCenter.setVisibility(View.GONE);
			}
		}, 300);
	}

	private void startMyProgram() {
		Intent intent = new Intent();
		intent.setClass(this, ProgramsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	private void startCapture() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	private void startFind() {
		Intent intent = new Intent();
		intent.setClass(this, MyFindActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	private void startLectotypeToll() {
		Intent intent = new Intent();
		// Implicit intent: the target is whichever activity declares this action in its intent
		// filter.
		intent.setAction(".ModelSelectionActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	private void addDevice() {
		// 大屏转动效果并show
		RotateAnimation rotateAnimation = new RotateAnimation(0, +90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(400);
		addDevice.startAnimation(rotateAnimation);
		showAddDeviceDialog();
	}
	private void showAddDeviceDialog() {
		AddDeviceDialog addDeviceDialog = new AddDeviceDialog(this);
		addDeviceDialog.setOnSubmitListener(new AddDeviceDialog.OnSubmitListener() {
			@Override
			public void onSubmitDan(CardConfig info) {
				refreshDeviceList();// 刷新
				MyCardFragmentHelper.startDetailActivity(MainActivity.this, CardType.SIMPLE_COLOR, info.getCardId(), usbIPAddress);
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

			}

			@Override
			public void onSubmitQuan(CardConfig info) {
				refreshDeviceList();// 刷新
				MyCardFragmentHelper.startDetailActivity(MainActivity.this, CardType.FULL_COLOR, info.getCardId(), usbIPAddress);
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

			}
		});

		addDeviceDialog.show();
	}

	private List<CardConfig> localDevicesFilterList = null;
	private WifiManager wifiManager;
	private String virtualDeviceName = "";

	/**
	 * Delay in ms between a background load of the device lists and the next list refresh.
	 */
	private final int TIME = 2000;

	/**
	 * Fills mTexts with at most the first three SSIDs from the sorted list. For example, five
	 * matches yield the first three. Nothing is pushed to the floating view unless Wi-Fi is
	 * enabled.
	 */
	private void getWifiList() {

		if (mTexts == null) {
			mTexts = new ArrayList<String>();
		}
		mTexts.clear();

		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

			List<ScanResult> scanResults = wifiManager.getScanResults();

			// The previous wifiList and the ssidList read in initData are passed back in, so each
			// call works from the last match result.
			wifiList = WifiHelper.matchAndSortSsid(scanResults, wifiList, ssidList);
			if (wifiList != null && wifiList.size() > 0) {
				for (int i = 0; i < wifiList.size(); i++) {
					if (i == 3) {
						break;
					}
					ScanResult scanResult = wifiList.get(i);
					mTexts.add(scanResult.SSID);
				}
			}
			mFloatTextView.setTexts(mTexts);
		}

	}

	private void refreshDeviceList() {
		getLocalDevices();
		notifyListView();
	}

	/**
	 * Shows either the full list or the filtered, sorted copy. It runs only when the adapter
	 * exists, which is set up in initDeviceListView.
	 */
	private void notifyListView() {
		checkDevicesList();
		if (mCardAdapter != null) {
			if (isDeviceListFiltered) {
				filterDeviceList();
				mCardAdapter.setData(localDevicesFilterList);
			} else {
				mCardAdapter.setData(localDevicesList);

			}
			mCardAdapter.notifyDataSetChanged();
		}
	}

	private void checkDevicesList() {
		// With no devices, both filter buttons become unclickable, and the "add device" footer is
		// added when exactly one footer is already present. Once there are devices, the footer is
		// removed when the count is two, so repeated refreshes never add or remove it twice.
		if (localDevicesList == null || localDevicesList.size() <= 0) {
			img_device_filter.setClickable(false);
			img_device_unfilter.setClickable(false);
			if (listView.getFooterViewsCount() == 1) {// 显示添加设备
				listView.addFooterView(viewLocalFooter);
			}
		} else {
			img_device_unfilter.setClickable(true);
			img_device_filter.setClickable(true);
			if (listView.getFooterViewsCount() == 2) {// 移除添加设备
				listView.removeFooterView(viewLocalFooter);
			}
		}
	}

	private void filterDeviceList() {
		if (localDevicesFilterList == null) {
			localDevicesFilterList = new ArrayList<CardConfig>();
		}

		currentTime = new Date();
		if (localDevicesList != null) {
			synchronized (localDevicesList) {
				localDevicesFilterList.clear();
				for (CardConfig info : localDevicesList) {
					if (currentTime.getTime() - info.getUpdateTime().getTime() > 1000 * 60 * 30 && !usbIPAddress.equals(info.getIp() == null ? " " : info.getIp())) {
						continue;
					} // 满足条件，则"跳过"，不加入LocalDevicesFilterList
					localDevicesFilterList.add(info);
				}
			}
		}

		if (localDevicesFilterList != null) {
			synchronized (localDevicesFilterList) {
				SortClass sort = new SortClass();
				Collections.sort(localDevicesFilterList, sort);
			}
		}
	}

	private List<Card> localCards = null;

	/**
	 * Reloads both lists synchronously on the calling thread, unlike getDeviceTask, which loads
	 * them in the background.
	 */
	public void getLocalDevices() {
		localDevicesList = CardListHelper.getCardConfigList(_context);
		localCards = mCardManager.getCardList();
	}

	/**
	 * On API 19 and above, the head view is pushed below the status bar by its height. The fade
	 * range is 200 dp minus that status bar height, converted by Utils.dipToPx.
	 */
	private void getHeadSkyBlueBgHeight() {
		int statusBarHeight = SystemBarHelper.getStatusBarHeight(this);

		if (Build.VERSION.SDK_INT >= 19) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleHeadView.getLayoutParams();
			lp.topMargin = statusBarHeight;
			titleHeadView.setLayoutParams(lp);
		}

		headSkyBlueBgHeight = Utils.dipToPx(this, 200.0F) - statusBarHeight;
	}

	private void initUserCenterView() {
		viewUserCenter = (FrameLayout) findViewById(R.id.main_user_center_cantain);
		userCenterViewBgLeft = findViewById(R.id.user_center_view_bg_left);
		userCenterViewBgRight = findViewById(R.id.user_center_view_bg_right);
		userCenterContain = (FrameLayout) findViewById(R.id.user_center_frame_contain);
		setUserCenterSize();
		// Software layers for these divider views.
		findViewById(R.id.user_center_line_lang).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		findViewById(R.id.user_center_line_cache).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		findViewById(R.id.user_center_line_version).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TextView lang = (TextView) findViewById(R.id.user_center_txt_language);
		lang.setText(LangHelper.getCurrentAppLanguage(activity));
		userNameText = (TextView) findViewById(R.id.user_center_txt_name);
		initUserCenterEvent();
	}

	private void initUserCenterEvent() {
		userCenterContain.setOnClickListener(null);
		// Tapping the uncovered right strip closes the user centre, with a 1-second debounce that
		// is shared with the swipe-to-close in onTouch.
		userCenterViewBgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long nowTime = Calendar.getInstance().getTimeInMillis();
				if ((nowTime - lastClickTimeForUserCenter) > 1000) {
					lastClickTimeForUserCenter = nowTime;
					closeUse();
				}
			}
		});

		((TextView) userCenterContain.findViewById(R.id.user_center_txt_version)).setText(AppVersions.getVersionName(activity.getBaseContext()));
		userCenterContain.findViewById(R.id.user_center_linear_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(".simplecolor.LanguageSelect");
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_bottom, R.anim.null_anim);
			}
		});

		userCenterContain.findViewById(R.id.user_center_linear_clearcache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, CacheClearActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_bottom, R.anim.null_anim);
			}
		});
	}

	private void startUserCenter() {
		// The touch listener is attached only while the panel is open; closeUserCenter detaches it
		// again.
		userCenterContain.setOnTouchListener(this);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popup_window_in_lefttoright);
		userCenterContain.startAnimation(anim);
	}

	private void closeUserCenter() {
		userCenterContain.setOnTouchListener(null);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popup_window_out_righttoleft);
		userCenterContain.startAnimation(anim);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int id = v.getId();
		switch (id) {
		case R.id.user_center_frame_contain:

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				x_On = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				x_Off = event.getX();
				long nowTime = Calendar.getInstance().getTimeInMillis();
				if ((nowTime - lastClickTimeForUserCenter) > 1000) {
					lastClickTimeForUserCenter = nowTime;
					closeUserCenterOnTouch();
				}
				break;

			}

			break;
		}

		return true;
	}

	/**
	 * Splits the screen width 75/25 between the panel and the right strip. For example, 1080 px
	 * gives 810 and 270.
	 */
	private void setUserCenterSize() {
		ViewGroup.LayoutParams contain = userCenterContain.getLayoutParams();
		ViewGroup.LayoutParams left = userCenterViewBgLeft.getLayoutParams();
		ViewGroup.LayoutParams riht = userCenterViewBgRight.getLayoutParams();
		int[] size = DensityUtil.getScreenSize(activity);
		int width = size[0];
		contain.width = (int) (width * 0.75);
		left.width = (int) (width * 0.75);
		riht.width = (int) (width * 0.25);

		userCenterViewBgLeft.setLayoutParams(left);
		userCenterViewBgRight.setLayoutParams(riht);
		userCenterContain.setLayoutParams(contain);
	}

	private void closeUserCenterOnTouch() {
		// Closes only on a leftward swipe of more than 20 px. For example, down at 300 and up at
		// 250 closes, while down at 300 and up at 290 does not.
		if (x_On - x_Off > 20) {
			closeUse();
			x_On = 0;
			x_Off = 0;
		}
	}

	@Override
	public void onBackPressed() {
		// With the user centre open, Back closes it. Otherwise the first press shows a toast, and
		// a second press within 2000 ms exits. For example, presses at t and t+1500 exit, but a
		// press at t+2500 shows the toast again and restarts the window.
		int state = viewUserCenter.getVisibility();
		if (state == View.VISIBLE) {
			closeUse();
		} else {
			long currentTime = System.currentTimeMillis();
			if (currentTime - exitTime > 2000) {
				Toast.makeText(activity, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
				exitTime = currentTime;
			} else {
				// Above API 16, finishAffinity also finishes the activities below this one in the
				// same task; otherwise only this activity finishes.
				if (Build.VERSION.SDK_INT > 16) {
					Log.d("Ling", "onBackPressed::finishAffinity");
					finishAffinity();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LangHelper.initLanguage(getApplicationContext());
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new executor is created only on the first start or after onDestroy shut it down, then
		// one load cycle is started.
		if (mExecutor == null || mExecutor.isShutdown()) {
			mExecutor = Executors.newSingleThreadExecutor();
		}

		mExecutor.execute(getDeviceTask);

	}

	Runnable getDeviceTask = new Runnable() {
		@Override
		public void run() {
			// Loaded on the executor thread. The fields are assigned only inside the posted
			// Runnable, so the main thread never sees them change mid-refresh.
			final List<CardConfig> configs = CardListHelper.getCardConfigList(_context);
			final List<Card> cards = mCardManager.getCardList();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					localDevicesList = configs;
					localCards = cards;
				}
			});

			// Each load schedules one list refresh after TIME and one Wi-Fi refresh after 6000 ms.
			mHandler.postDelayed(refreshListTask, TIME);
			mHandler.postDelayed(refreshWifiListTask, 6000);

		}

	};

	Runnable refreshListTask = new Runnable() {
		@Override
		public void run() {
			// refreshDeviceList reloads the lists on the main thread. Resubmitting getDeviceTask
			// keeps the cycle going while the executor is alive.
			refreshDeviceList();
			if (mExecutor != null && !mExecutor.isShutdown()) {
				mExecutor.execute(getDeviceTask);
			}
		}
	};

	Runnable refreshWifiListTask = new Runnable() {
		@Override
		public void run() {
			// startScan only requests a new scan; getWifiList reads the results currently
			// available. When Wi-Fi is off, the floating names are cleared.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifiManager.startScan();
				getWifiList();
			} else {
				if (mTexts != null) {
					mTexts.clear();
				} else if (mTexts == null) {
					mTexts = new ArrayList<String>();
				}
				mFloatTextView.setTexts(mTexts);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Reapplies the saved language, for example after returning from the language screen.
			// Any exception is logged so resuming goes on.
			LangHelper.initLanguage(getApplicationContext());
		} catch (Exception e) {
			LogUtils.e("error", e.getMessage());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mHandler != null) {
			// Removing the pending refreshes stops the posted cycle while the activity is not
			// visible; onStart starts it again.
			mHandler.removeCallbacks(refreshListTask);
			mHandler.removeCallbacks(refreshWifiListTask);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Override
	protected void onDestroy() {
		// The executor is shut down before the activity goes, so refreshListTask's isShutdown
		// check stops resubmitting.
		if (mExecutor != null && !mExecutor.isShutdown()) {
			mExecutor.shutdown();
		}
		stopService(mHeartbeatService);

		// Card files are saved from a freshly read config list, not from the cached fields.
		List<CardConfig> datalist = CardListHelper.getCardConfigList(_context);
		MyCardFragmentHelper.saveCardFiles(activity, datalist);

		super.onDestroy();
	}

	/**
	 * Listener for the two-button delete dialog: 0 cancels, and any other value removes the
	 * config, shows a toast and rebuilds the list.
	 */
	public class setDeviceDelete implements ButtonGroup.OnItemChangedListener {
		CardConfig info;
		RoundDialog dialog;

		setDeviceDelete(CardConfig info, RoundDialog dialog) {
			this.info = info;
			this.dialog = dialog;
		}

		@Override
		public void onItemChanged(int value) {
			if (value == 0) {// 取消
				dialog.dismiss();
			} else {// 删除
				// CardListHelper.remove is called with true, and the list is rebuilt afterwards so
				// the removed row disappears.
				CardListHelper.remove(_context, info, true);
				dialog.dismiss();// 关闭dialog
				Toast.makeText(_context, MainActivity.this.getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
				refreshDeviceList();
			}
		}
	}
}
