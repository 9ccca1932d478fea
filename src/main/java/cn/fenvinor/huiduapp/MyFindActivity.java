/*
 * Scans nearby Wi-Fi networks and shows them as a radar animation, floating SSID labels and a
 * list. It can show every network or only those whose SSID starts with a prefix loaded from two
 * JSON asset files. An AsyncTask runs the first scan. When it finishes, it starts a timer that
 * rescans every few seconds. Each timer run posts a message to a main-thread handler, which sorts
 * and deduplicates the shared lists, updates the header, footer and counter, and pushes the data
 * to the adapter. Tapping a floating label or a list row opens a connection dialog, and the type
 * passed to the dialog depends on which asset file matched the SSID.
 */
package cn.fenvinor.huiduapp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.common.WiFiConnectDialog;
import cn.fenvinor.view.RandomDots;
import cn.fenvinor.view.floattextview.FloatTextView;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFindActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Type codes returned by wifiType; the click handlers turn them into the literal 1, 2 or 3
	 * passed to WiFiConnectDialog.
	 */
	private final int FULLCOLOR_WIFI = 1;
	private final int SIMPLECOLOR_WIFI = 2;
	private final int OTHER_WIFI = 3;

	/**
	 * Values are in milliseconds and are passed as Timer.schedule delay and period.
	 */
	private static final int REFRESH_START = 3000; // 扫描WIFI起始时间
	private static final int REFRESH_INTERVAL = 3000; // 扫描WIFI间隔时间

	private WiFiConnectDialog wiFiConnectDialog;

	private WifiManager mWifiManager;
	private NetworkInfo mWifi;
	/**
	 * Both lists are wrapped as synchronized because the AsyncTask and timer threads fill them
	 * while the main thread sorts and displays them.
	 */
	private List<ScanResult> wifiList;
	private List<ScanResult> wifiList_card;
	/**
	 * Order matters: full-colour prefixes, then the marker entry, then simple-colour prefixes;
	 * wifiType and wifi_type_icon rely on this order.
	 */
	private List<String> ssid_list;

	private ConnectivityManager connManager;

	private TextView txt_wifi_counts;
	private ImageView find_img_left; // 返回按钮
	private RandomDots wifi_randomdots; // 白点控件
	private ImageView wifi_radar_scan; // 雷达扫射图
	private FloatTextView wifi_float_text_view;
	private LinearLayout nodeprogram;
	private LinearLayout linear_wifi_counts;

	private ListView find_wifi_listview;
	private View view_header;
	private View view_footer;
	private TextView txt_find_more_wifi;
	private TextView txt_find_filter_wifi;
	private LinearLayout activity_find_linear_progress;

	/**
	 * True shows only wifiList_card in the list; false shows every scanned network.
	 */
	private boolean isMayMatchCard = true; // 是否只显示匹配的wifi;
	/**
	 * Shared by the floating-label click and the list click, so a tap on either blocks both for
	 * 1000 ms.
	 */
	private long lastClickTime = 0;

	private FindWifiListViewAdapter mFindWifiListViewAdapter;

	private MyFindActivity _activity;

	private WifiHandler mWifiHandler;
	private ArrayList<String> mTexts;
	private ScanWifiTimerTask timertask;
	private WifiTimer timer;

	/**
	 * Created on the main thread, like mWifiHandler, so both run their work on the UI thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_find);
		SystemBarHelper.integrationStatusBar(this);
		LangHelper.initLanguage(this);

		mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a first snapshot; sortWifi and getView fetch it again before using it.
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		wifiList = Collections.synchronizedList(new ArrayList<ScanResult>());

		wifiList_card = Collections.synchronizedList(new ArrayList<ScanResult>());
		ssid_list = new ArrayList<String>();
		mTexts = new ArrayList<String>();
		mWifiHandler = new WifiHandler();
		mHandler = new Handler();
		// A daemon timer thread does not by itself keep the process alive.
		timer = new WifiTimer(true);
		timertask = new ScanWifiTimerTask();
		_activity = this;

		txt_wifi_counts = (TextView) findViewById(R.id.txt_wifi_counts);
		wifi_randomdots = (RandomDots) findViewById(R.id.wifi_randomdots);
		wifi_radar_scan = (ImageView) findViewById(R.id.wifi_radar_scan);
		wifi_float_text_view = (FloatTextView) findViewById(R.id.wifi_float_text_view);
		find_wifi_listview = (ListView) findViewById(R.id.find_wifi_listview);
		find_img_left = (ImageView) findViewById(R.id.find_img_left);
		nodeprogram = (LinearLayout) findViewById(R.id.nodeprogram);
		linear_wifi_counts = (LinearLayout) findViewById(R.id.linear_wifi_counts);

		view_header = LayoutInflater.from(this).inflate(
				R.layout.activity_my_find_listview_header, null);
		view_footer = LayoutInflater.from(this).inflate(
				R.layout.activity_my_find_listview_footerview, null);
		txt_find_more_wifi = (TextView) view_footer
				.findViewById(R.id.txt_find_more_wifi);
		txt_find_filter_wifi = (TextView) view_footer
				.findViewById(R.id.txt_find_filter_wifi);
		activity_find_linear_progress = (LinearLayout) _activity
				.findViewById(R.id.activity_find_linear_progress);

		find_img_left.setOnClickListener(this);
		txt_find_more_wifi.setOnClickListener(this);
		txt_find_filter_wifi.setOnClickListener(this);

		wifi_float_text_view
				.setOnTextClickListener(new FloatTextView.OnTextClickListener() {

					@Override
					public void onTextClick(String text) {
						// getConnectionInfo may return the SSID wrapped in quotes, so both forms
						// are compared. When connected to Room1, "\"Room1\"" equals the quoted
						// text and no dialog opens.
						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							String tempStr1 = wifiInfo.getSSID();
							if (tempStr1.startsWith("\"")
									&& tempStr1.endsWith("\"")) {
								if (tempStr1.equals("\"" + text + "\"")) {
									return;
								}
							} else {
								if (tempStr1.equals(text)) {
									return;
								}
							}
						}
						long currentTime = Calendar.getInstance()
								.getTimeInMillis();
						// Debounce: a tap 1500 ms after the last accepted one passes, a tap 800 ms
						// after it is ignored.
						if ((currentTime - lastClickTime) > 1000) {
							lastClickTime = currentTime;
							// Unlike the list click, every SSID that is not full-colour is passed
							// as type 2 here, including ones that match no prefix.
							int tempInt = wifiType(text);
							if (tempInt == FULLCOLOR_WIFI) {
								showConnectDialog(text, 1);
							} else {
								showConnectDialog(text, 2);
							}

						}

					}
				});
		// The radar view's bounds are known only after layout. The listener removes itself first,
		// so the scan area is set and the animations start once.
		wifi_radar_scan.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						wifi_radar_scan.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						int shapeLeft = wifi_radar_scan.getLeft();
						int shapeTop = wifi_radar_scan.getTop();
						int shapeRight = wifi_radar_scan.getRight();
						int shapBottom = wifi_radar_scan.getBottom();
						Rect rect = new Rect(shapeLeft, shapeTop, shapeRight,
								shapBottom);
						wifi_randomdots.setScanArea(rect);
						wifi_randomdots.startAnimation();
						radar_scan_anim(wifi_radar_scan);
						wifi_float_text_view.setScanArea(rect);
					}

				});

		// If the first asset fails to open, the IOException skips both the marker and the second
		// file, so wifiType never returns SIMPLECOLOR_WIFI.
		try {
			findModelFromFile(getAssets().open("full_color_models.json"));

			ssid_list.add("#fenvinor#");
			findModelFromFile(getAssets().open("simple_color_models.json"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		find_wifi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows carry no ScanResult. A visible connection status marks
				// the network already joined, so no dialog opens for it.
				if (view != view_header && view != view_footer) {
					if (view.findViewById(R.id.txt_wifi_connent_status)
							.getVisibility() != View.VISIBLE) {
						long currentTime = Calendar.getInstance()
								.getTimeInMillis();
						if ((currentTime - lastClickTime) > 1000) {
							lastClickTime = currentTime;
							// The ListView hands back its header-aware wrapper adapter, so
							// position already counts the header and footer rows.
							ScanResult scanResult = (ScanResult) parent
									.getAdapter().getItem(position);
							int tempInt = wifiType(scanResult.SSID.toString());
							if (tempInt == FULLCOLOR_WIFI) {
								showConnectDialog(scanResult.SSID.toString(), 1);
							} else if (tempInt == SIMPLECOLOR_WIFI) {
								showConnectDialog(scanResult.SSID.toString(), 2);
							} else {
								showConnectDialog(scanResult.SSID.toString(), 3);
							}

						}
					}

				}
			}
		});
		mFindWifiListViewAdapter = new FindWifiListViewAdapter();
		// The footer is added before setAdapter so that the list wraps the adapter with header and
		// footer support from the start.
		find_wifi_listview.addFooterView(view_footer);
		find_wifi_listview.setAdapter(mFindWifiListViewAdapter);

		// The first scan runs here; the periodic timer starts only from this task's onPostExecute.
		new GetWifiAsyncTask().execute();
	}

	/**
	 * Stops the floating-label animation while the dialog is shown and restarts it on dismiss. It
	 * keeps the newest dialog in the field so onDestroy can close it.
	 */
	private void showConnectDialog(String ssid, int wifiType) {
		WiFiConnectDialog wiFiConnectDialog = new WiFiConnectDialog(this, ssid,
				wifiType);
		wiFiConnectDialog.show();
		if (wifi_float_text_view != null) {
			wifi_float_text_view.stopAnimation();
		}
		wiFiConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (wifi_float_text_view != null) {
					wifi_float_text_view.startAnimation();
				}
			}
		});
		this.wiFiConnectDialog = wiFiConnectDialog;
	}

	private class WifiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 means new scan results are ready. 1 means Wi-Fi is not enabled, so both lists are
			// emptied and the empty state is shown.
			if (msg.what == 0) {
				notifyListView();
			} else if (msg.what == 1) {
				wifiList.clear();
				wifiList_card.clear();
				notifyListView();
			}

		}
	}

	private void refreshWifiList() {
		// Timer.schedule throws if the timer is cancelled or the task has already been scheduled,
		// so this must run only once per timer.
		if (timer != null && !timer.getIsCancel()) {
			timer.schedule(timertask, REFRESH_START, REFRESH_INTERVAL);
		}

	}

	/**
	 * Runs on the timer thread. startScan is asynchronous, so getScanResults read right after it
	 * may still return results from an earlier scan.
	 */
	class ScanWifiTimerTask extends TimerTask {

		@Override
		public void run() {
			if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				mWifiManager.startScan();
				addScanWifi(wifiList);
				Message msg = Message.obtain();
				msg.what = 0;
				mWifiHandler.sendEmptyMessage(msg.what);
			} else {
				Message msg = Message.obtain();
				msg.what = 1;
				mWifiHandler.sendEmptyMessage(msg.what);
			}
		}
	}

	/**
	 * Timer has no public way to ask whether it was cancelled, so cancel records the state for
	 * refreshWifiList.
	 */
	class WifiTimer extends Timer {
		private boolean isCancel = false;

		public WifiTimer(boolean isDaemon) {
			super(isDaemon);
		}

		@Override
		public void cancel() {
			super.cancel();
			isCancel = true;
		}

		public boolean getIsCancel() {
			return isCancel;
		}
	}

	/**
	 * Copies at most the first three SSIDs of the matching list into mTexts. With five matches,
	 * only entries 0 to 2 are taken; the loop holds the list's lock meanwhile.
	 */
	private void refreshFloatTextView() {
		mTexts.clear();

		if (wifiList_card != null) {
			List<ScanResult> cardList = wifiList_card;
			synchronized (cardList) {
				for (int i = 0; i < cardList.size(); i++) {
					if (i == 3) {
						break;
					}
					ScanResult scanResult = cardList.get(i);
					mTexts.add(scanResult.SSID);
				}
			}
		}
	}

	/**
	 * Posted through mHandler, so it runs after the current notifyListView returns, once the
	 * sorted matching list is in place.
	 */
	Runnable getWifiTask = new Runnable() {

		@Override
		public void run() {
			refreshFloatTextView();
		}
	};

	/**
	 * Touches views, so it must run on the main thread: it is called from WifiHandler, onClick and
	 * onPostExecute. checkWifiList runs first because it sorts and may replace both list fields.
	 */
	private void notifyListView() {
		checkWifiList();
		wifi_float_text_view.setTexts(mTexts);

		if (mFindWifiListViewAdapter != null) {
			if (isMayMatchCard) {
				// setData copies the entries, so later clearing by a scan does not change the rows
				// until the next call.
				mFindWifiListViewAdapter.setData(wifiList_card);
			} else {
				mFindWifiListViewAdapter.setData(wifiList);
			}
			mFindWifiListViewAdapter.notifyDataSetChanged();

		}
	}

	private void checkWifiList() {
		// Three states: no networks shows the empty panel; networks but no matches shows the
		// header or footer toggle; matches hides the header and shows their count.
		if (wifiList != null && wifiList.size() > 0) {
			nodeprogram.setVisibility(View.GONE);
			linear_wifi_counts.setVisibility(View.VISIBLE);
			find_wifi_listview.setVisibility(View.VISIBLE);

			if (wifiList_card != null && wifiList_card.size() > 0) {
				find_wifi_listview.removeHeaderView(view_header);
				// sortWifi returns a new list, so the field is reassigned; later scans fill this
				// new list.
				wifiList_card = sortWifi(wifiList_card);
				txt_wifi_counts.setText(String.valueOf(wifiList_card.size()));
				wifiList = sortWifi(wifiList);
				mHandler.post(getWifiTask);

			} else {
				txt_wifi_counts.setText("0");
				mTexts.clear();
				if (isMayMatchCard) {
					// The check keeps the header from being added twice across refreshes.
					if (find_wifi_listview.getHeaderViewsCount() == 0) {
						find_wifi_listview.addHeaderView(view_header);
					}
					txt_find_more_wifi.setVisibility(View.VISIBLE);
					txt_find_filter_wifi.setVisibility(View.GONE);

				} else {
					find_wifi_listview.removeHeaderView(view_header);
					txt_find_more_wifi.setVisibility(View.GONE);
					txt_find_filter_wifi.setVisibility(View.VISIBLE);

				}
				wifiList = sortWifi(wifiList);

			}
		} else {
			nodeprogram.setVisibility(View.VISIBLE);
			linear_wifi_counts.setVisibility(View.GONE);
			find_wifi_listview.setVisibility(View.GONE);
			txt_wifi_counts.setText("0");
			mTexts.clear();
			mHandler.post(getWifiTask);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and expects a JSON array of objects with a "name" string,
	 * appending each name to ssid_list. On an I/O or JSON error it stops quietly, but names read
	 * before the bad entry stay. The stream is always closed.
	 */
	private void findModelFromFile(InputStream is) {
		try {
			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String inputStr;
			while ((inputStr = bufReader.readLine()) != null) {
				builder.append(inputStr);
			}

			JSONArray fullModels = new JSONArray(builder.toString());
			for (int i = 0; i < fullModels.length(); i++) {
				ssid_list.add(fullModels.getJSONObject(i).getString("name"));
			}
		} catch (IOException | JSONException e) {

		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 添加扫描初来的ScanResult
	 * 
	 * @param wifiList
	 */
	private void addScanWifi(List<ScanResult> wifiList) {
		// Replaces the list's contents with the latest scan results and drops entries with an
		// empty SSID. It then rebuilds wifiList_card, locking wifiList first and wifiList_card
		// second.
		if (wifiList != null) {
			List<ScanResult> sList = mWifiManager.getScanResults();
			if (sList != null) {
				synchronized (wifiList) {
					wifiList.clear();
					wifiList.addAll(sList);
					Iterator<ScanResult> iterator = wifiList.iterator();
					while (iterator.hasNext()) {
						ScanResult scanResult = iterator.next();
						if (scanResult.SSID.length() <= 0) {
							iterator.remove();
						}
					}

					// 从wifiList中获取符合条件的wifi组合成新的wifiList_card
					List<ScanResult> cardList = wifiList_card;
					synchronized (cardList) {
						cardList.clear();
						for (ScanResult scanResult : wifiList) {
							for (String ssid_name : ssid_list) {
								// An SSID matching two prefixes is added twice; sortWifi later
								// keeps only one copy. Leading spaces are trimmed, so " HD1" still
								// matches "HD".
								if (scanResult.SSID.trim().startsWith(ssid_name)) {
									cardList.add(scanResult);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sorts the list in place by signal strength, keeps the strongest entry per SSID and returns a
	 * new list with the connected network moved to the front. Example: [A -70, B -45, A -50] sorts
	 * to [B -45, A -50, A -70], deduplicates to [B -45, A -50], and becomes [A -50, B -45] when A
	 * is connected.
	 */
	private List<ScanResult> sortWifi(List<ScanResult> list) {
		List<ScanResult> list1;
		if (list != null) {
			synchronized (list) {

				mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				Comparator<ScanResult> comparator = new Comparator<ScanResult>() {

					@Override
					public int compare(ScanResult lhs, ScanResult rhs) {
						// Levels are negative dBm, so the larger value is the stronger signal and
						// sorts first.
						return (lhs.level > rhs.level) ? -1
								: (lhs.level == rhs.level) ? 0 : 1;
					}

				};
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(list, comparator);

				Set<String> set = Collections
						.synchronizedSet(new HashSet<String>());

				List<ScanResult> tempList_1 = Collections
						.synchronizedList(new ArrayList<ScanResult>());
				Iterator<ScanResult> iter = list.iterator();
				while (iter.hasNext()) {
					ScanResult scanResult = iter.next();
					// set.add returns false for an SSID already seen, so only its first and
					// strongest entry is kept.
					if (set.add(scanResult.SSID)) {
						tempList_1.add(scanResult);
					}
				}
				list.clear();
				list.addAll(tempList_1);

				list1 = Collections
						.synchronizedList(new ArrayList<ScanResult>());
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				for (ScanResult scanResult : list) {
					// The connected SSID may or may not be quoted, so both forms are compared, and
					// only while the Wi-Fi network reports connected.
					if ((wifiInfo != null
							&& mWifi != null
							&& mWifi.isConnected() && wifiInfo.getSSID().equals(
								"\"" + scanResult.SSID.toString() + "\""))
							|| (wifiInfo != null
									&& mWifi != null
									&& mWifi.isConnected() && wifiInfo
										.getSSID().equals(
												scanResult.SSID.toString()))) {
						list1.add(0, scanResult);
					} else {
						list1.add(scanResult);
					}
				}

			}
		} else {
			// A null input gives an empty list instead of null.
			list1 = new ArrayList<ScanResult>();
		}
		return list1;
	}

	/**
	 * 判断该wifi是哪种灰度彩卡 1:全彩卡 2:单双基色卡 3:其它
	 */
	private int wifiType(String ssid) {
		// ssid_list is scanned in order, and the flag flips at the marker. A prefix before the
		// marker gives FULLCOLOR_WIFI and one after it gives SIMPLECOLOR_WIFI. An SSID that itself
		// starts with "#fenvinor#" counts as full-colour, because the marker is tested before the
		// flag flips.
		boolean isFullColor = true;
		for (String str : ssid_list) {
			if (isFullColor) {
				if (ssid.trim().startsWith(str)) {
					return FULLCOLOR_WIFI;
				} else {
					if (str.equals("#fenvinor#")) {
						isFullColor = false;
					}
				}
			} else {
				if (ssid.trim().startsWith(str)) {
					return SIMPLECOLOR_WIFI;
				}
			}

		}
		return OTHER_WIFI;
	}

	/**
	 * Same prefix scan as wifiType, mapped to the row icon: blue before the marker, red after it,
	 * and the other icon when nothing matches.
	 */
	private int wifi_type_icon(String ssid) {
		boolean isFullColor = true;
		for (String str : ssid_list) {
			if (isFullColor) {
				if (ssid.trim().startsWith(str)) {
					return R.drawable.oval_bg_find_wifi_blue;
				} else {
					if (str.equals("#fenvinor#")) {
						isFullColor = false;
					}
				}
			} else {
				if (ssid.trim().startsWith(str)) {
					return R.drawable.oval_bg_find_wifi_red;
				}
			}

		}
		return R.drawable.oval_bg_find_wifi_other;
	}

	/**
	 * 判断WIFI信号的强度
	 * 
	 * @param level
	 */
	private int wifiLevel_Img(int level) {
		int wifiLevelImg = R.drawable.signal_wifi_statusbar_bar_1;
		// Bands: 0 to -30 gives bar_5, -31 to -50 bar_4, -51 to -70 bar_3, -71 to -80 bar_2.
		// Anything else falls back to bar_1, for example -65 gives bar_3 and -90 gives bar_1.
		if (level <= 0 && level >= -30) {
			wifiLevelImg = R.drawable.signal_wifi_statusbar_bar_5;
		} else if (level < -30 && level >= -50) {
			wifiLevelImg = R.drawable.signal_wifi_statusbar_bar_4;
		} else if (level < -50 && level >= -70) {
			wifiLevelImg = R.drawable.signal_wifi_statusbar_bar_3;
		} else if (level < -70 && level >= -80) {
			wifiLevelImg = R.drawable.signal_wifi_statusbar_bar_2;
		}
		return wifiLevelImg;
	}

	private void radar_scan_anim(ImageView img) {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.radar_scan_anim);
		img.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_find_more_wifi:
			// Switching the filter swaps which footer link is shown, and notifyListView then feeds
			// the other list to the adapter.
			isMayMatchCard = false;
			txt_find_more_wifi.setVisibility(View.GONE);
			txt_find_filter_wifi.setVisibility(View.VISIBLE);
			notifyListView();
			break;
		case R.id.txt_find_filter_wifi:
			isMayMatchCard = true;
			txt_find_more_wifi.setVisibility(View.VISIBLE);
			txt_find_filter_wifi.setVisibility(View.GONE);
			notifyListView();
			break;
		case R.id.find_img_left:
			_activity.finish();
			break;
		}

	}

	class FindWifiListViewAdapter extends BaseAdapter {

		private List<ScanResult> list;

		public FindWifiListViewAdapter() {
			list = new ArrayList<ScanResult>();
		}

		public void setData(List<ScanResult> list) {
			this.list.clear();
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View
						.inflate(_activity,
								R.layout.activity_my_find_listview_item, null);
				holder.img_wifi_type_icon = (ImageView) convertView
						.findViewById(R.id.img_wifi_type_icon);
				holder.img_wifi_signal_strength = (ImageView) convertView
						.findViewById(R.id.img_wifi_signal_strength);
				holder.txt_wifi_ssid = (TextView) convertView
						.findViewById(R.id.txt_wifi_ssid);
				holder.txt_wifi_connent_status = (TextView) convertView
						.findViewById(R.id.txt_wifi_connent_status);
				convertView.setTag(holder);
			}

			holder.img_wifi_type_icon.setImageResource(wifi_type_icon(list
					.get(position).SSID));
			holder.txt_wifi_ssid.setText(list.get(position).SSID);

			// Refreshed per row, so the status badge follows the current connection even between
			// scans.
			mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mWifi != null && mWifi.isConnected()) {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					String tempStr1 = wifiInfo.getSSID();
					// Same quoted-or-bare SSID comparison as in the click handlers; only the
					// matching row shows the connected badge.
					if (tempStr1.startsWith("\"") && tempStr1.endsWith("\"")) {
						if (tempStr1.equals("\"" + list.get(position).SSID
								+ "\"")) {
							holder.txt_wifi_connent_status
									.setVisibility(View.VISIBLE);
						} else {
							holder.txt_wifi_connent_status
									.setVisibility(View.GONE);
						}
					} else {
						if (tempStr1.equals(list.get(position).SSID)) {
							holder.txt_wifi_connent_status
									.setVisibility(View.VISIBLE);
						} else {
							holder.txt_wifi_connent_status
									.setVisibility(View.GONE);
						}
					}

				}
			} else {
				holder.txt_wifi_connent_status.setVisibility(View.GONE);
			}

			// The icon comes from wifiLevel_Img, so -45 dBm shows bar_4.
			holder.img_wifi_signal_strength.setImageResource(wifiLevel_Img(list
					.get(position).level));
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView img_wifi_type_icon, img_wifi_signal_strength;
		TextView txt_wifi_ssid, txt_wifi_connent_status;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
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
			// Drops a pending getWifiTask so it does not run while the activity is stopped.
			mHandler.removeCallbacks(getWifiTask);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the last dialog opened. Cancelling the timer stops further scans, and after that
		// refreshWifiList will not schedule again.
		if (wiFiConnectDialog != null) {
			wiFiConnectDialog.dismissDialog();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * onPreExecute shows the progress view and hides the list. doInBackground fills the lists off
	 * the main thread. onPostExecute restores the views, refreshes them, then starts the periodic
	 * rescan.
	 */
	class GetWifiAsyncTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity_find_linear_progress.setVisibility(View.VISIBLE);
			find_wifi_listview.setVisibility(View.GONE);
			linear_wifi_counts.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			addScanWifi(wifiList);
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			activity_find_linear_progress.setVisibility(View.GONE);
			find_wifi_listview.setVisibility(View.VISIBLE);
			linear_wifi_counts.setVisibility(View.VISIBLE);

			notifyListView();
			refreshWifiList();
		}
	}

}
