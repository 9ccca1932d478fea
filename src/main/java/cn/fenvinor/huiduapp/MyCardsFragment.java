/*
 * Shows the saved card configurations in a pull-to-refresh list and opens a detail activity for
 * the card a row stands for. Each row pairs a CardConfig from CardListHelper with a live Card of
 * the same id from the CardManager singleton. A Handler timer re-reads both lists every TIME ms
 * and redraws the rows. A pull refresh, an add or a delete rebuilds the adapter. The add button
 * opens a dialog with a simple-colour tab and a full-colour tab, each with model, range and
 * colour-mode layers; a save builds a CardConfig and stores it through CardListHelper.addCard.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.common.DeviceSizeColor;
import cn.fenvinor.huiduapp.common.DeviceTypeView;
import cn.fenvinor.huiduapp.common.EditTextValidation;
import cn.fenvinor.huiduapp.common.GuidePageAdapter;
import cn.fenvinor.huiduapp.common.GuidePageChangeListener;
import cn.fenvinor.huiduapp.common.SPHelper;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.RoundDialog;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCardsFragment extends Fragment implements
		RefreshListView.RefreshListViewListener {
	/**
	 * Singleton whose card list GetdeviceListData copies into cards on every refresh and timer
	 * tick.
	 */
	private final CardManager mCardManager = CardManager.getInstance();
	/**
	 * Static, so the count is shared by every instance of the fragment; onRefresh raises it once
	 * per pull and copies the result into start.
	 */
	private static int refreshCnt = 0;
	Context _context;
	BaseAdapter mCardAdapter;
	View DeviceView;
	ImageView img1, img2, img3;
	TextView Txt_type, model, name, brief, logintime;
	TextView dansid, qunasid;
	TextView secai;// 颜色
	TextView mwidth;
	TextView mheight;
	TextView switchState;
	ImageView runState;
	private RoundDialog deleteDialog;
	ButtonGroup device_delete_submit;
	/**
	 * Follows the delete dialog's checkbox, set true when it is checked and false when it is
	 * cleared.
	 */
	boolean device_ischck = false;
	String deviceName;

	LinearLayout nodevice;

	ImageView adddevice;

	/**
	 * Model list built most recently by LoadDeviceTypelist, for whichever tab was active; item
	 * clicks, fangweiText and color_ok read models from it by position.
	 */
	ArrayList<HashMap<String, Object>> listguolv;
	/**
	 * Keeps the simple-colour model list even after the full-colour tab loads its own, so color_ok
	 * can still look up the simple model at index1.
	 */
	ArrayList<HashMap<String, Object>> listdancai;

	/**
	 * False until the timer's first tick; from then on the adapter reads device_list, the field
	 * each tick refreshes, instead of the list it was built with.
	 */
	boolean shuaxin;

	FilterMenuDialog filerMenuDialog;

	// dialog
	private RoundDialog roundDialog;
	TextView device_title_right, device_title_left;
	LayoutInflater inflatermsg;
	TextView txt_xinghao;// 型号
	TextView img_fanwei; // 范围
	TextView secaimoshi; // 颜色模式
	TextView img_secai; // 选择颜色
	EditText device_add_name; // 单彩设备名称
	EditText device_quan_add_name; // 全彩设备名称

	EditText device_add_width, device_add_height; // 宽高
	/**
	 * The watchers attached most recently to the width and height fields, kept so the range rows
	 * can detach them before adding new ones.
	 */
	EditTextValidation widthWatcher, heightWatcher;

	TextView txt_device_type, txt_device_fanwei, txt_device_moshi,
			txt_device_sumit;

	TextView txt_device_quan_type, txt_device_quan__fanwei,
			txt_device_quan_moshi;
	TextView xinghao_ok;
	/**
	 * Snapshot of the stored card configurations, replaced by GetdeviceListData; it is the
	 * adapter's row source once shuaxin is set.
	 */
	public List<CardConfig> device_list = null;
	LinearLayout lt;

	LinearLayout linearLayoutleft, linearLayoutright;
	InputMethodManager imm;
	LayoutInflater inflater;
	private ViewPager viewPager = null; // 动态加载设备型号

	private ArrayList<View> listView;
	private int start = 0;

	RadioGroup page;

	GuidePageChangeListener change;

	ArrayList<RadioButton> listRadio;
	LinearLayout layout0;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layoutscro;
	TableRow colorModle1;
	TableRow colorModle2;
	TableRow colorModle3;
	SimpleColorCard.ColorMode deviceColor = null;

	TextView type_txt1;
	TextView type_txt2;
	TextView type_txt3;

	// 功能函数
	SPHelper sphelper;

	/**
	 * Active tab of the add dialog: -1 before any dialog, 1 for simple colour, 2 for full colour.
	 * Every branch in this class tests for 1 and treats any other value as the full-colour tab.
	 */
	int isxianshi = -1;

	/**
	 * Asset names that DataList passes to getFromAssets for the simple-colour and full-colour
	 * model tables.
	 */
	final String dancai = "simple_color_models.json";
	final String quancai = "full_color_models.json";

	/**
	 * The same literal marks a configuration with no network address: rows with this ip and no
	 * online card show the USB label, and new configs are saved with it.
	 */
	private final String usbIPAddress = "0.0.0.0";

	/**
	 * Picks which asset table DataList parses.
	 */
	public enum DeviceType {
		DANCAI, QUANCAI
	}

	/**
	 * Which single panel or layer isShowLayout leaves visible after hiding all the others.
	 */
	public enum LayoutShow {
		LEFT, RIGHT, LAYOUT0, LAYOUT1, LAYOUT2, LAYOUT3
	}

	/**
	 * fullS is the area cap for the full-colour range, the chosen model's sweight times sheight;
	 * singS is set in color_ok to SingleWidth times SingleHeight.
	 */
	private int fullS, singS; // 数据的区域

	/**
	 * Size caps for the range fields: the Single pair comes from color_ok, the Full pair from a
	 * full-colour model pick. Both stay 0 until set, and the simple width and height watchers skip
	 * their cap while the value is 0.
	 */
	private int SingleWidth, SingleHeight, FullWidth, FullHeight;

	/**
	 * Live cards that rows are matched against by id; the click handlers append cards they build
	 * or load from file.
	 */
	List<Card> cards = null;

	private Handler mHandler;
	private RefreshListView mListView;

	/**
	 * Timer period in milliseconds, also the delay before the first tick.
	 */
	private int TIME = 2000; // 刷新时间

	/**
	 * Loaded from a string resource in onCreateView; a long press on a row whose CardUtil virtual
	 * name equals it shows a toast instead of the delete dialog.
	 */
	private String vitualDeviceName = "";

	String device_type = "";

	/**
	 * Model list built by DataList for the last simple-colour model row tap.
	 */
	List<DeviceTypeView> deviceTypeDatalist = null;

	Activity _activity;

	public MyCardsFragment() {

	}

	/**
	 * Builds the list screen, starts the refresh timer and wires the long-press, tap and
	 * add-button handlers. Data is read before the adapter is built so the first draw has rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_cards, container, false);
		nodevice = (LinearLayout) v.findViewById(R.id.nodevices);
		_context = this.getActivity();
		_activity = this.getActivity();

		// The timer starts here and is stopped in onDestroyView; its first tick comes TIME ms
		// later.
		GetdeviceListData();
		handler.postDelayed(runnable, TIME);

		adddevice = (ImageView) v.findViewById(R.id.adddevice);
		mListView = (RefreshListView) v.findViewById(R.id.pull_list_device);
		mListView.setPullLoadEnable(true);
		mHandler = new Handler();
		sphelper = new SPHelper();
		// The adapter holds this first snapshot until the timer sets shuaxin or onRefresh builds a
		// new adapter.
		mCardAdapter = new CardListAdapter(v.getContext(), device_list);
		mListView.setAdapter(mCardAdapter);
		inflatermsg = (LayoutInflater) this.getActivity().getSystemService(
				android.content.Context.LAYOUT_INFLATER_SERVICE);
		vitualDeviceName = this.getString(R.string.vitualDevice);
		mListView.setRefreshListViewListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The application context is used to read the config list; _context, captured at
				// creation, stands in if it is null.
				Context context = MyCardsFragment.this.getActivity()
						.getApplicationContext();

				if (context == null) {
					context = _context;
				}

				// The list is read fresh and the position is shifted down by one before indexing,
				// so position 1 maps to the first stored config.
				CardConfig cardConfigModle = CardListHelper.getCardConfigList(
						context).get(position - 1);
				// A virtual device gets a toast and no dialog.
				if (vitualDeviceName.equals(CardUtil.getVirtualDeviceName(
						_context, cardConfigModle.getCardName()))) {
					Toast.makeText(_context,
							getString(R.string.nocommit_vitualDevice),
							Toast.LENGTH_SHORT).show();
				} else {
					// The delete dialog appears only when selectCard finds no online card with
					// this id. For an online card nothing is shown, but the long press is still
					// consumed.
					if (cardConfigModle != null) {
						Card online = selectCard(mCardManager.getCardList(),
								cardConfigModle);
						if (online == null) {
							View MsgView = inflatermsg.inflate(
									R.layout.msg_delete, null);
							// The dialog is built per long press with its own view, so nothing
							// from an earlier dialog is reused.
							deleteDialog = new RoundDialog(_context, MsgView,
									R.style.round_dialog,
									R.style.round_dialog_BottomToTop); // 加载自定义样式

							deleteDialog.setOffSize(0, 0);
							deleteDialog
									.setPositionToLayoutParams(
											Gravity.BOTTOM, true, false);
							TextView txt_device_delete_name = (TextView) MsgView
									.findViewById(R.id.txt_device_delete_name);
							CheckBox device_checkBox = (CheckBox) MsgView
									.findViewById(R.id.device_checkBox);
							device_delete_submit = (ButtonGroup) MsgView
									.findViewById(R.id.device_delete_submit);
							device_checkBox
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												device_ischck = true;
											} else {
												device_ischck = false;
											}
										}
									});

							deviceName = cardConfigModle.getCardName();

							// The "@E" token in the resource text is replaced by the card name.
							txt_device_delete_name.setText(getString(
									R.string.delete_device_program).replace(
									"@E", deviceName));
							// setDeviceDelete dismisses on button 0 and removes the config on any
							// other button.
							device_delete_submit
									.setOnItemChangedListener(new setDeviceDelete(
											cardConfigModle, deleteDialog));
							deleteDialog.show();
						}
					}
				}

				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same gesture.
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the parent's adapter, so the position needs no shift here,
				// unlike the long-press path.
				CardConfig cardConfig = (CardConfig) parent.getAdapter()
						.getItem(position);

				String ipAddress = cardConfig.getIp();
				boolean exist = false;
				String CardConfigKey;
				// A card already in memory with the same id opens at once, with its own name and
				// type ordinal; the first match wins.
				for (int i = 0; i < cards.size(); i++) {
					Card c = cards.get(i);
					CardConfigKey = cardConfig.getCardId();
					if (c.getCardId().equals(CardConfigKey)) {
						exist = true;

						startActivity(c, c.getName(), c.getType().ordinal(),
								ipAddress);
						break;
					}
				}

				// With no card in memory, a card saved as a JSON file is resolved, added to cards
				// and opened. Otherwise the config goes to startUSBOrVituralCard.
				if (!exist) {
					CardType cardType;
					String jsonFilePath = FileHelper.getCardPath(_context,
							cardConfig.getCardId());
					if (FileHelper.fileIsExist(jsonFilePath)) {
						cardType = EnumHelper.valueOf(CardType.class,
								cardConfig.getCardType());
						Card c = CardFileHelper.resolveCard(cardType,
								jsonFilePath);
						if (c != null) {
							cards.add(c);
							startActivity(c, cardConfig.getCardName(),
									cardConfig.getCardType(), ipAddress);
						} else {
							startUSBOrVituralCard(cardConfig);
						}
					} else {
						// Both branches call the same method, so without a saved file the ip makes
						// no difference to what happens.
						if (ipAddress.equals("0.0.0.0")) {
							startUSBOrVituralCard(cardConfig);
						} else {
							startUSBOrVituralCard(cardConfig);
						}
					}
				}

			}
		});

		// Empty-state visibility is first decided here, from the list read at creation. Each
		// refresh sets it again.
		if (device_list != null && device_list.size() != 0) {
			nodevice.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			nodevice.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		// Each tap rotates the icon from 0 to 90 degrees about its centre for 400 ms and inflates
		// a fresh dialog view. showDialog then rebinds every dialog field to the new view.
		adddevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(400);
				adddevice.startAnimation(rotateAnimation);
				DeviceView = inflatermsg.inflate(R.layout.dialog_add_device,
						null);
				showDialog(DeviceView);

				Animation addAnim = AnimationUtils.loadAnimation(_context,
						R.anim.view_alpha_menu);
				DeviceView.startAnimation(addAnim);

			}
		});
		return v;
	}

	@Override
	public void onDestroyView() {
		// The callbacks are removed before the view goes away, so a pending tick cannot touch this
		// fragment's views or adapter afterwards.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	/**
	 * Opens the detail screen through an implicit intent: a simple-colour card gets the simple
	 * action and any other type the full-colour action. The card's own non-empty name is preferred
	 * over cardName. The extras are uuid, cardName, cardType as an int, and ip.
	 * this.startActivity(intent) calls the framework method, not this overload.
	 */
	private void startActivity(Card card, String cardName, int cardType,
			String ip) {
		// Redraws the rows first, so a card just added to cards shows as matched.
		mCardAdapter.notifyDataSetChanged();

		Intent intent;
		if (card.getType() == CardType.SIMPLE_COLOR) {
			intent = new Intent(".simplecolor.DetailActivity");
		} else {
			intent = new Intent(".fullcolor.FcDetailActivity");
		}

		intent.putExtra("uuid", card.getCardId());
		if (card.getName() == null || card.getName().length() == 0) {
			intent.putExtra("cardName", cardName);
		} else {
			intent.putExtra("cardName", card.getName());
		}

		intent.putExtra("cardType", cardType);
		intent.putExtra("ip", ip);

		// The config list is re-read before the launch, so the list is current when the screen is
		// shown again.
		device_list = CardListHelper.getCardConfigList(_context);
		this.startActivity(intent);
	}

	/**
	 * Looks up the config's id in cards. When it is absent, a new card of the config's type is
	 * built, filled from the config by syncUSBCard, appended to cards and opened.
	 */
	private void startUSBOrVituralCard(CardConfig cardConfig) {
		Card c = null;
		String CardConfigKey;
		boolean exist = false;

		for (Card card : cards) {
			CardConfigKey = cardConfig.getCardId();
			if (card.getCardId().equals(CardConfigKey)) {
				exist = true;
				break;
			}
		}

		if (!exist) {
			c = getCard(cardConfig);
			c.syncUSBCard(cardConfig);

			cards.add(c);
		}
		startActivity(c, cardConfig.getCardName(), cardConfig.getCardType(),
				cardConfig.getIp());
	}

	/**
	 * Only the SIMPLE_COLOR ordinal gives a simple-colour card; any other stored type value gives
	 * a full-colour card.
	 */
	private Card getCard(CardConfig config) {
		Card card;
		if (config.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
			card = new SimpleColorCard(config.getCardId());
		} else {
			card = new FullColorCard(config.getCardId());
		}

		return card;
	}

	// 得到数据
	public void GetdeviceListData() {
		device_list = CardListHelper.getCardConfigList(_context);
		cards = mCardManager.getCardList();
	}

	// 加载完后隐藏和取消下拉刷新加载
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getString(R.string.recently));
	}

	// 下拉刷新，重新读取设备列表
	@Override
	public void onRefresh() {
		// Runs 500 ms later. It builds a new adapter, rather than only notifying, so the adapter's
		// own list is the new snapshot. Visibility is decided by the same empty rule as at
		// creation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				device_list = null;
				GetdeviceListData();
				mCardAdapter = new CardListAdapter(_activity, device_list);
				mListView.setAdapter(mCardAdapter);
				boolean empty = device_list == null || device_list.size() == 0;
				nodevice.setVisibility(empty ? View.VISIBLE : View.GONE);
				mListView.setVisibility(empty ? View.GONE : View.VISIBLE);

				onLoad();
			}
		}, 500);
	}

	/**
	 * The list is loaded whole, so loading more does nothing.
	 */
	@Override
	public void onLoadMore() {

	}

	// 添加设备
	private void showDialog(View v) {
		roundDialog = new RoundDialog(_context, v, R.style.round_dialog); // 加载自定义样式

		roundDialog.setOffSize(0, 0);
		roundDialog.setPositionToDispaly_Width(Gravity.CENTER, 100,
				false);
		imm = (InputMethodManager) _activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		isxianshi = 1;
		device_title_left = (TextView) v.findViewById(R.id.device_title_left);
		device_title_right = (TextView) v.findViewById(R.id.device_title_right);
		txt_device_type = (TextView) v.findViewById(R.id.txt_device_type);
		txt_device_fanwei = (TextView) v.findViewById(R.id.txt_device_fanwei);
		txt_device_moshi = (TextView) v.findViewById(R.id.txt_device_moshi);
		txt_device_sumit = (TextView) v.findViewById(R.id.txt_device_sumit);
		linearLayoutleft = (LinearLayout) v.findViewById(R.id.linearLayoutleft);
		linearLayoutright = (LinearLayout) v
				.findViewById(R.id.linearLayoutright);

		txt_device_quan_type = (TextView) v
				.findViewById(R.id.txt_device_quan_type);
		txt_device_quan__fanwei = (TextView) v
				.findViewById(R.id.txt_device_quan__fanwei);
		txt_device_quan_moshi = (TextView) v
				.findViewById(R.id.txt_device_quan_moshi);

		layout0 = (LinearLayout) v.findViewById(R.id.layout0);
		layout1 = (LinearLayout) v.findViewById(R.id.layout1);
		layout2 = (LinearLayout) v.findViewById(R.id.layout2);
		layout3 = (LinearLayout) v.findViewById(R.id.layout3);

		txt_xinghao = (TextView) v.findViewById(R.id.xinghao_quxiao);
		img_fanwei = (TextView) v.findViewById(R.id.fanwei_left);
		img_secai = (TextView) v.findViewById(R.id.color_close);
		secaimoshi = (TextView) v.findViewById(R.id.secaimoshi);

		dansid = (TextView) v.findViewById(R.id.dansid);
		qunasid = (TextView) v.findViewById(R.id.quanid);

		device_add_name = (EditText) v.findViewById(R.id.device_add_name);
		device_quan_add_name = (EditText) v
				.findViewById(R.id.device_quan_add_name);

		device_add_width = (EditText) v.findViewById(R.id.txt_device_width);
		device_add_height = (EditText) v.findViewById(R.id.txt_device_height);
		// 模式
		colorModle1 = (TableRow) v.findViewById(R.id.colorModle1);
		colorModle2 = (TableRow) v.findViewById(R.id.colorModle2);
		colorModle3 = (TableRow) v.findViewById(R.id.colorModle3);
		layoutscro = (LinearLayout) v.findViewById(R.id.loyt);

		// 选择颜色 img 和 txt
		img1 = (ImageView) v.findViewById(R.id.img1);
		img2 = (ImageView) v.findViewById(R.id.img2);
		img3 = (ImageView) v.findViewById(R.id.img3);
		type_txt1 = (TextView) v.findViewById(R.id.type_txt1);
		type_txt2 = (TextView) v.findViewById(R.id.type_txt2);
		type_txt3 = (TextView) v.findViewById(R.id.type_txt3);

		xinghao_ok = (TextView) v.findViewById(R.id.xinghao_ok);

		viewPager = (ViewPager) v.findViewById(R.id.viewpage);
		page = (RadioGroup) v.findViewById(R.id.page);

		inflater = (LayoutInflater) this.getActivity().getSystemService(
				android.content.Context.LAYOUT_INFLATER_SERVICE);

		// The cancel controls of the model, range and colour layers each return to the base layer
		// on the active tab.
		setback(txt_xinghao, layout1);
		setback(img_fanwei, layout2);
		setback(img_secai, layout3);
		// 单多彩
		device_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isxianshi = 1;
				linearLayoutleft.setVisibility(View.VISIBLE);
				device_title_left.setTextColor(Color.parseColor("#0094ff"));
				device_title_right.setTextColor(Color.parseColor("#cccccc"));
				linearLayoutright.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);

			}
		});
		device_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isxianshi = 2;
				linearLayoutleft.setVisibility(View.GONE);
				device_title_right.setTextColor(Color.parseColor("#0094ff"));
				device_title_left.setTextColor(Color.parseColor("#cccccc"));
				linearLayoutright.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);
			}
		});

		// 单彩型号
		v.findViewById(R.id.txt_row1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isShowLayout(LayoutShow.LAYOUT1); // 层型号
						deviceTypeDatalist = DataList(DeviceType.DANCAI);
						LoadDeviceTypelist(deviceTypeDatalist, dansid,
								txt_device_type);

					}
				});

		// 单彩范围
		v.findViewById(R.id.txt_row2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String txtFanweis = txt_device_fanwei.getText()
								.toString();

						isShowLayout(LayoutShow.LAYOUT2);

						sphelper.setEditTextType(device_add_width);
						sphelper.setEditTextType(device_add_height);

						// Watchers added by earlier taps of this row or of the full-colour range
						// row are removed before new ones are attached to the same two fields.
						device_add_width.removeTextChangedListener(widthWatcher);
						device_add_height.removeTextChangedListener(heightWatcher);
						device_add_width
								.addTextChangedListener(widthWatcher = new EditTextValidation(
										new EditTextValidation.Validation() {

											@Override
											public void setValidation(
													Editable s) {
												// Width above the cap is cut to the cap; for example
												// SingleWidth 512 and input 600 give "512". An empty
												// field becomes "2". Each setText fires this watcher
												// again, and the second pass sees an in-range value
												// and changes nothing.
												String sValue = s.toString();
												if (sValue.length() > 0) {
													int FanweiWidth = Integer
															.parseInt(sValue);
													if (SingleWidth > 0
															&& FanweiWidth > SingleWidth) {
														device_add_width
																.setText(""
																		+ SingleWidth);
													}
												} else {
													device_add_width
															.setText("2");
												}
												// setText moves the cursor to the start, so it is
												// put back at the end after every pass.
												device_add_width
														.setSelection(device_add_width
																.getText()
																.length());
											}
										}));

						device_add_height
								.addTextChangedListener(heightWatcher = new EditTextValidation(
										new EditTextValidation.Validation() {

											@Override
											public void setValidation(
													Editable s) {
												// Same rules as width, using SingleHeight and a
												// minimum of "2" for an empty field.
												String scValue = s.toString();
												if (scValue.length() > 0) {

													int FanweiHeight = Integer
															.parseInt(scValue);
													if (SingleHeight > 0
															&& FanweiHeight > SingleHeight) {
														device_add_height
																.setText(""
																		+ SingleHeight);
													}
												} else {
													device_add_height
															.setText("2");
												}
												device_add_height
														.setSelection(device_add_height
																.getText()
																.length());
											}
										}));
						// The label holds "W*H". The asterisk is escaped because split takes a
						// regex, and filling the fields runs the new watchers on the old values.
						if (!"".equals(txtFanweis)) {
							String[] arr = txtFanweis.split("\\*");
							device_add_width.setText(arr[0].toString());
							device_add_height.setText(arr[1].toString());
						}

					}
				});

		// 范围确认
		v.findViewById(R.id.fangwei_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("".equals(device_add_width.getText().toString())
								|| "".equals(device_add_height.getText()
										.toString())) {
							Toast.makeText(_context,
									getString(R.string.required_width_height),
									Toast.LENGTH_SHORT).show();
						} else {
							if (isxianshi == 1) {
								txt_device_fanwei.setText(device_add_width
										.getText()
										+ "*"
										+ device_add_height.getText());
								isShowLayout(LayoutShow.LAYOUT0);
								linearLayoutleft.setVisibility(View.VISIBLE);
								linearLayoutright.setVisibility(View.GONE);
							} else {
								txt_device_quan__fanwei
										.setText(device_add_width.getText()
												+ "*"
												+ device_add_height.getText());
								isShowLayout(LayoutShow.LAYOUT0);

								layout1.startAnimation(AnimationUtils
										.loadAnimation(_context,
												R.anim.device_add_child_hidden));
								linearLayoutleft.setVisibility(View.GONE);
								linearLayoutright.setVisibility(View.VISIBLE);
							}

						}
					}
				});

		// 单彩模式
		v.findViewById(R.id.txt_row3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A model must be picked first. For model "U6A" the third mode row is
						// hidden and the second row gets bottom-corner styling; the full-colour
						// mode row shows the third row again.
						if ("".equals(txt_device_type.getText().toString())) {
							Toast.makeText(_context,
									getString(R.string.required_card_model),
									Toast.LENGTH_SHORT).show();
						} else {
							if ("U6A".equals(txt_device_type.getText()
									.toString())) {
								colorModle2
										.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
								colorModle3.setVisibility(View.GONE);
							}
							isShowLayout(LayoutShow.LAYOUT3);
							// Highlights the simple tab's stored mode; -1, meaning none stored,
							// falls to setLoadColorModel's default of single colour.
							setLoadColorModel(colorIndex1);
						}

					}

				});

		// 选择颜色
		colorModle1.findViewById(R.id.colorModle1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorModel(v);
						setColorIndex(1);
					}
				});

		colorModle2.findViewById(R.id.colorModle2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorModel(v);
						setColorIndex(2);
					}
				});

		colorModle3.findViewById(R.id.colorModle3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorModel(v);
						setColorIndex(3);
					}
				});
		// 选择颜色 ok
		v.findViewById(R.id.color_ok).setOnClickListener(
				new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						// On the simple tab the chosen model's size list supplies SingleWidth and
						// SingleHeight, and fangweiText fills the range label with that maximum.
						// For example colorIndex1 2 gives colorIndex 1, the second size entry. The
						// full tab only sets its mode label.
						isShowLayout(LayoutShow.LAYOUT0);
						if (isxianshi == 1) {
							listguolv = listdancai;
							List<DeviceSizeColor> mod = (List<DeviceSizeColor>) listguolv
									.get(index1).get("color");
							colorIndex = colorIndex1 - 1;
							if (colorIndex < 0) {
								colorIndex = 0;
							}
							// colorIndex is 0-based (0 single, 1 double, 2 RGB) and selects the
							// same position in the chosen model's "color" size list. It follows the
							// mode stored for the single page; with none stored it is 0.
							SingleWidth = Integer.parseInt(""
									+ mod.get(colorIndex).getMwidth());
							SingleHeight = Integer.parseInt(""
									+ mod.get(colorIndex).getMheight());

							singS = SingleWidth * SingleHeight;
							fangweiText(colorIndex);
							// setText receives the string resource id from getLoadColor, so the
							// label shows the localised mode name.
							txt_device_moshi
									.setText(getLoadColor(deviceColor));
							linearLayoutleft.setVisibility(View.VISIBLE);
							linearLayoutright.setVisibility(View.GONE);

						} else {
							txt_device_quan_moshi
									.setText(getLoadColor(deviceColor));
							linearLayoutleft.setVisibility(View.GONE);
							linearLayoutright.setVisibility(View.VISIBLE);
						}
					}
				});

		// 全彩型号
		v.findViewById(R.id.txt_quan_row1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isShowLayout(LayoutShow.LAYOUT1); // 层型号
						List<DeviceTypeView> Datalist2 = DataList(DeviceType.QUANCAI);
						LoadDeviceTypelist(Datalist2, qunasid,
								txt_device_quan_type);
					}
				});

		// 全彩范围
		v.findViewById(R.id.txt_quan_row2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-attaches width and height watchers to the shared range fields, now
						// capped per side by FullWidth and FullHeight and by area through fullS.
						isShowLayout(LayoutShow.LAYOUT2);

						sphelper.setEditTextType(device_add_width);
						sphelper.setEditTextType(device_add_height);

						device_add_width.removeTextChangedListener(widthWatcher);
						device_add_height.removeTextChangedListener(heightWatcher);
						device_add_width
								.addTextChangedListener(widthWatcher = new EditTextValidation(
										new EditTextValidation.Validation() {

											@Override
											public void setValidation(
													Editable s) {
												String sValue = s.toString();
												// The other field's current value is needed for the
												// area test; an empty field counts as 0, which makes
												// the product 0 and skips the area cut.
												int sint1 = 0;
												if (!""
														.equals(device_add_height
																.getText()
																.toString())) {
													sint1 = Integer
															.parseInt(device_add_height
																	.getText()
																	.toString());
												}
												if (sValue.length() > 0) {
													int FanweiWidth = Integer
															.parseInt(sValue);
													if (FullWidth > 0) {
														if (FanweiWidth > FullWidth) {

															device_add_width
																	.setText(""
																			+ FullWidth);
															// Returning skips setSelection here; the pass fired
															// by setText runs again with the capped value and
															// moves the cursor.
															return;
														} else {
															// The full-colour range is limited by area as well
															// as by each side. Width times height may not exceed
															// fullS, the model's default sweight*sheight. When
															// it does, the width is lowered to fit.
															if ((FanweiWidth * sint1) > fullS) {
																// fullS and sint1 are ints, so the quotient is
																// rounded down before the conversion to double; with
																// fullS 65536 and height 128, a width of 600 (76800
																// in area) becomes 512.
																double dddoo = fullS
																		/ sint1;
																int ints = (int) Math
																		.ceil(dddoo * 1.0);

																device_add_width
																		.setText(""
																				+ ints);
															}
														}
													}
												}
												device_add_width
														.setSelection(device_add_width
																.getText()
																.length());
											}
										}));

						device_add_height
								.addTextChangedListener(heightWatcher = new EditTextValidation(
										new EditTextValidation.Validation() {
											@Override
											public void setValidation(
													Editable s) {
												String scValue = s.toString();
												// Mirror of the width watcher: height is cut to
												// FullHeight, then lowered so height times width
												// stays within fullS.
												int fint = 0;
												if (!""
														.equals(device_add_width
																.getText()
																.toString())) {
													fint = Integer
															.parseInt(device_add_width
																	.getText()
																	.toString());
												}
												if (scValue.length() > 0) {
													int FanweiHeight = Integer
															.parseInt(scValue);
													if (FullHeight > 0) {
														if (FanweiHeight > FullHeight) {
															device_add_height
																	.setText(""
																			+ FullHeight);
															return;
														} else {
															if ((FanweiHeight * fint) > fullS) {
																double dddoo = fullS
																		/ fint;
																int ints = (int) Math
																		.ceil(dddoo * 1.0);
																device_add_height
																		.setText(""
																				+ ints);
															}
														}
													}
												}
												device_add_height
														.setSelection(device_add_height
																.getText()
																.length());
											}
										}));

						// A full-colour model pick fills this label with the model's default size,
						// so the fields usually open with that pair.
						String txtFanweis = txt_device_quan__fanwei.getText()
								.toString();
						if (!"".equals(txtFanweis)) {
							String[] arr = txtFanweis.split("\\*");
							device_add_width.setText(arr[0].toString());
							device_add_height.setText(arr[1].toString());
						}

					}
				});

		// 型号确认
		xinghao_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isxianshi == 1) {
					if (index1 <= -1) {
						Toast.makeText(_context,
								getString(R.string.select_device_model),
								Toast.LENGTH_SHORT).show();
					} else {
						device_title_left.setTextColor(Color
								.parseColor("#0094ff"));
						device_title_right.setTextColor(Color
								.parseColor("#cccccc"));
						isShowLayout(LayoutShow.LAYOUT0);
						layout1.startAnimation(AnimationUtils.loadAnimation(
								_context, R.anim.device_add_child_hidden));
						linearLayoutleft.setVisibility(View.VISIBLE);
						linearLayoutright.setVisibility(View.GONE);
					}
				} else {
					if (index2 <= -1) {
						Toast.makeText(_context,
								getString(R.string.select_device_model),
								Toast.LENGTH_SHORT).show();
					} else {
						device_title_right.setTextColor(Color
								.parseColor("#0094ff"));
						device_title_left.setTextColor(Color
								.parseColor("#cccccc"));
						isShowLayout(LayoutShow.LAYOUT0);
						layout1.startAnimation(AnimationUtils.loadAnimation(
								_context, R.anim.device_add_child_hidden));
						linearLayoutleft.setVisibility(View.GONE);
						linearLayoutright.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 全彩模式
		v.findViewById(R.id.txt_quan_row3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tests the simple tab's model label, not the full one, and undoes the
						// "U6A" styling applied on the simple tab.
						if ("U6A".equals(txt_device_type.getText().toString())) {
							colorModle2
									.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
							colorModle3.setVisibility(View.VISIBLE);
						}
						isShowLayout(LayoutShow.LAYOUT3);
						// With no stored full-colour mode the default is RGB.
						setLoadColorModel(colorIndex2);

					}
				});

		// 提交添加设备
		txt_device_sumit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isxianshi 1 saves from the simple tab; any other value saves from the full tab.
				if (isxianshi == 1)
					submitdan();
				else
					submitquan();
			}
		});
		// Shown only after every listener is attached, so no control is live before it is wired.
		roundDialog.show();
	}

	/**
	 * Writes the size entry at index of model index1's list as "W*H" into the simple range label.
	 * It reads listguolv, so the list must be the simple one, as color_ok arranges, and nothing is
	 * written unless the simple tab is active.
	 */
	@SuppressWarnings("unchecked")
	public void fangweiText(int index) {
		List<DeviceSizeColor> colr = (List<DeviceSizeColor>) listguolv.get(
				index1).get("color");
		if (isxianshi == 1) {
			txt_device_fanwei.setText(colr.get(index).getMwidth() + "*"
					+ colr.get(index).getMheight());
		}
	}

	/**
	 * Position of the picked model in each tab's list, -1 for none; deviceAddTypeEvent sets them
	 * and a successful save resets them.
	 */
	int index1 = -1;
	int index2 = -1;
	/**
	 * Pager page per tab, restored when the model layer is rebuilt.
	 */
	int pageindex1 = 0;
	/**
	 * Colour mode per tab, numbered 1 to 3 as setLoadColorModel expects, -1 for none.
	 */
	int colorIndex1 = -1;
	int colorIndex2 = -1;

	int pageindex2 = 0;
	/**
	 * 0-based mode index (0 single, 1 double, 2 RGB) set by setColorModel and recomputed in
	 * color_ok.
	 */
	int colorIndex = -1;

	// 选择颜色模式
	public void setColorModel(View v) {

		type_txt1.setTextColor(Color.parseColor("#666666"));
		type_txt2.setTextColor(Color.parseColor("#666666"));
		type_txt3.setTextColor(Color.parseColor("#666666"));

		img1.setImageResource(R.drawable.item_unselect);
		img2.setImageResource(R.drawable.item_unselect);
		img3.setImageResource(R.drawable.item_unselect);

		switch (v.getId()) {
		case R.id.colorModle1:
			deviceColor = SimpleColorCard.ColorMode.SINGLE;
			type_txt1.setTextColor(Color.parseColor("#0099ff"));
			img1.setImageResource(R.drawable.item_inselect);
			colorIndex = 0;
			break;
		case R.id.colorModle2:
			deviceColor = SimpleColorCard.ColorMode.DOUBLE;
			type_txt2.setTextColor(Color.parseColor("#0099ff"));
			img2.setImageResource(R.drawable.item_inselect);
			colorIndex = 1;
			break;
		case R.id.colorModle3:
			deviceColor = SimpleColorCard.ColorMode.RGB;
			type_txt3.setTextColor(Color.parseColor("#0099ff"));
			img3.setImageResource(R.drawable.item_inselect);
			colorIndex = 2;
			break;

		default:
			break;
		}

	}

	/**
	 * Stores the mode number for whichever tab is active.
	 */
	public void setColorIndex(int index) {
		if (isxianshi == 1) {
			this.colorIndex1 = index;
		} else {
			this.colorIndex2 = index;
		}
	}

	/**
	 * Restores the highlight for a stored mode 1 to 3 and sets deviceColor to match; any other
	 * value selects single colour on the simple tab and RGB on the full tab. colorIndex is left
	 * unchanged.
	 */
	public void setLoadColorModel(int index) {

		type_txt1.setTextColor(Color.parseColor("#666666"));
		type_txt2.setTextColor(Color.parseColor("#666666"));
		type_txt3.setTextColor(Color.parseColor("#666666"));

		img1.setImageResource(R.drawable.item_unselect);
		img2.setImageResource(R.drawable.item_unselect);
		img3.setImageResource(R.drawable.item_unselect);

		switch (index) {
		case 1:
			deviceColor = SimpleColorCard.ColorMode.SINGLE;
			type_txt1.setTextColor(Color.parseColor("#0099ff"));
			img1.setImageResource(R.drawable.item_inselect);
			break;
		case 2:
			deviceColor = SimpleColorCard.ColorMode.DOUBLE;
			type_txt2.setTextColor(Color.parseColor("#0099ff"));
			img2.setImageResource(R.drawable.item_inselect);
			break;
		case 3:
			deviceColor = SimpleColorCard.ColorMode.RGB;
			type_txt3.setTextColor(Color.parseColor("#0099ff"));
			img3.setImageResource(R.drawable.item_inselect);
			break;

		default:
			if (isxianshi == 1) {
				deviceColor = SimpleColorCard.ColorMode.SINGLE;
				type_txt1.setTextColor(Color.parseColor("#0099ff"));
				img1.setImageResource(R.drawable.item_inselect);
			} else {
				deviceColor = SimpleColorCard.ColorMode.RGB;
				type_txt3.setTextColor(Color.parseColor("#0099ff"));
				img3.setImageResource(R.drawable.item_inselect);
			}
			break;
		}
	}

	// 动态加载设备型号
	View view;

	/**
	 * Lays out one tile per model in pages of 15, each split into rows of 5, with one radio button
	 * per page. For example 17 models give two pages and two radio buttons: three full rows, then
	 * one row of 2 tiles. The tile at the tab's saved index is drawn green, and the pager reopens
	 * at the saved page.
	 */
	public void LoadDeviceTypelist(List<DeviceTypeView> lists,
			TextView txtid, TextView device_type) {
		// 读取本地型号
		listguolv = sphelper.GetDeviceDate(isxianshi, lists);
		if (isxianshi == 1) {
			listdancai = listguolv;
		}

		listView = new ArrayList<View>();
		listRadio = new ArrayList<RadioButton>();

		if (view != null) {
			view = null;
		}

		// The old page radio buttons are removed so the new ones are not added after them.
		page.removeAllViews();
		final int count = listguolv.size();

		for (int i = 0; i < count; i++) {
			// Every 15th model starts a new page view and its radio button.
			if (i % 15 == 0) {
				view = inflater.inflate(R.layout.device_type_view, null);
				LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, view.getHeight());
				view.setLayoutParams(lp0);

				RadioButton rb = new RadioButton(_activity);
				rb.setButtonDrawable(R.drawable.radio_btn);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						dpToPx(20), dpToPx(20));
				lp.setMargins(dpToPx(5), dpToPx(0), dpToPx(5), dpToPx(0));
				rb.setLayoutParams(lp);
				listRadio.add(rb);
				page.addView(rb);
				listView.add(view);
			}
			// Every 5th model starts a new horizontal row, 70 dp high, in the current page's L1
			// container; tiles go into lt.
			if (i % 5 == 0) {
				LinearLayout L1 = (LinearLayout) view.findViewById(R.id.L1);

				lt = new LinearLayout(_activity);

				lt.setOrientation(0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(70));
				lt.setLayoutParams(lp);

				L1.addView(lt);

			}

			TextView txt = new TextView(_activity);

			if (isxianshi == 1) {
				if (index1 == i) {
					txt.setBackgroundResource(R.drawable.device_type_green_bg);
				} else {
					txt.setBackgroundResource(R.drawable.device_type_bg);
				}

			} else {
				if (index2 == i) {
					txt.setBackgroundResource(R.drawable.device_type_green_bg);
				} else {
					txt.setBackgroundResource(R.drawable.device_type_bg);
				}
			}

			txt.setText((listguolv.get(i).get("ItemText")).toString());
			txt.setTextColor(Color.WHITE);
			txt.setTextSize(12);

			txt.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					dpToPx(50), dpToPx(50));
			lp2.setMargins(dpToPx(10), dpToPx(6), dpToPx(6), dpToPx(6));
			txt.setLayoutParams(lp2);

			// Every tile shares this list and the two target labels, and finds its model by text
			// on click.
			txt.setOnClickListener(new deviceAddTypeEvent(listguolv, txtid,
					device_type));
			lt.addView(txt);
		}

		// The first radio is checked before the pager is set up; the page-change listener then
		// follows pager movement.
		listRadio.get(0).setChecked(true);
		viewPager.setAdapter(new GuidePageAdapter(listView));
		change = new GuidePageChangeListener(viewPager, listRadio, isxianshi);
		viewPager.setOnPageChangeListener(change);
		if (isxianshi == 1) {
			viewPager.setCurrentItem(pageindex1);
		} else {
			viewPager.setCurrentItem(pageindex2);
		}
	}

	/**
	 * Converts dp to pixels with the display's density reduced by 0.3, except on one device model
	 * that gets the plain density. For example density 3.0 and 20 dp give 54 px, or 60 px on that
	 * model.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics metric = new DisplayMetrics();
		int widthPixels = metric.widthPixels;
		int heightPixels = metric.heightPixels;

		float density = metric.density;
		int densityDpi = metric.densityDpi;

		float scale = this.getResources().getDisplayMetrics().density;

		String dd = Build.MODEL;

		if ("Letv X500".equals(dd)) {
			return (int) (dp * scale);
		}

		return (int) (dp * (scale - 0.3f));
	}

	// 绑定返回事件
	public void setback(Object obj, LinearLayout ly) {
		if (obj.getClass().getSimpleName().equals(ImageView.class.getSimpleName())) {
			ImageView img = (ImageView) obj;

			img.setOnClickListener(new Onclickback(ly));
		}
		if (obj.getClass().getSimpleName().equals(TextView.class.getSimpleName())) {
			TextView txt = (TextView) obj;

			txt.setOnClickListener(new Onclickback(ly));
		}

	}

	// 隐藏全部层，只显示指定的层
	public void isShowLayout(LayoutShow show) {
		imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);
		layout0.startAnimation(AnimationUtils.loadAnimation(_context,
				R.anim.device_add_base_hidden));

		layout0.setVisibility(View.GONE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		linearLayoutleft.setVisibility(View.GONE);
		linearLayoutright.setVisibility(View.GONE);

		switch (show) {
		case LEFT:
			linearLayoutleft.setVisibility(View.VISIBLE);
			break;
		case RIGHT:
			linearLayoutright.setVisibility(View.VISIBLE);
			break;
		case LAYOUT0:
			layout0.startAnimation(AnimationUtils.loadAnimation(_context,
					R.anim.device_add_base_show));
			layout0.setVisibility(View.VISIBLE);
			break;
		case LAYOUT1:
			layout1.startAnimation(AnimationUtils.loadAnimation(_context,
					R.anim.device_add_child_show));
			layout1.setVisibility(View.VISIBLE);
			break;
		case LAYOUT2:
			layout2.startAnimation(AnimationUtils.loadAnimation(_context,
					R.anim.device_add_child_show));
			layout2.setVisibility(View.VISIBLE);
			break;
		case LAYOUT3:
			layout3.startAnimation(AnimationUtils.loadAnimation(_context,
					R.anim.device_add_child_show));
			layout3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	// 加载数据
	public List<DeviceTypeView> DataList(DeviceType type) {
		List<DeviceTypeView> listItem = new ArrayList<DeviceTypeView>();
		// 单彩
		if (type == DeviceType.DANCAI) {
			try {
				JSONArray json = new JSONArray(getFromAssets(dancai));
				for (int i = 0; i < json.length(); i++) {
					JSONArray color = ((JSONObject) json.get(i))
							.getJSONArray("sizeRange");
					List<DeviceSizeColor> colorlist = new ArrayList<DeviceSizeColor>();
					for (int j = 0; j < color.length(); j++) {
						JSONObject maxs = ((JSONObject) color.get(j))
								.getJSONObject("max");
						DeviceSizeColor colr = new DeviceSizeColor(
								((JSONObject) color.get(j)).getInt("colorModle"),
								maxs.getInt("width"), maxs.getInt("height"));
						colorlist.add(colr);
					}

					DeviceTypeView modle = new DeviceTypeView(
							((JSONObject) json.get(i)).getInt("id"),
							((JSONObject) json.get(i)).getString("name"),
							colorlist);
					listItem.add(modle);
				}
			} catch (Exception e) {
				listItem = null;
			}
		} else {
			try {
				JSONArray json = new JSONArray(getFromAssets(quancai));
				for (int i = 0; i < json.length(); i++) {
					JSONObject maxs = ((JSONObject) json.get(i))
							.getJSONObject("max");

					DeviceTypeView modle = new DeviceTypeView(
							((JSONObject) json.get(i)).getInt("id"),
							((JSONObject) json.get(i)).getString("name"),
							maxs.getInt("width"), maxs.getInt("height"),
							((JSONObject) json.get(i)).getInt("Swidth"),
							((JSONObject) json.get(i)).getInt("Sheight"));
					listItem.add(modle);
				}
			} catch (Exception e) {
				listItem = null;
			}
		}
		return listItem;
	}

	// 读取本地json数据
	public String getFromAssets(String fileName) {
		String Result = "";
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources()
					.getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";

			while ((line = bufReader.readLine()) != null)
				Result += line;

		} catch (Exception e) {
			e.printStackTrace();
			Result = "";
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return Result;
	}

	/**
	 * Maps a colour mode to the string resource of its name; a mode with no case returns -1.
	 */
	public int getLoadColor(SimpleColorCard.ColorMode color) {
		int colorType = -1;
		switch (color) {
		case SINGLE:
			colorType = R.string.single_color;
			break;
		case DOUBLE:
			colorType = R.string.dual_color;
			break;
		case RGB:
			colorType = R.string.three_color;
			break;
		default:
			break;
		}
		return colorType;
	}

	/**
	 * Validates name, model, colour mode and range, in that order, showing one toast for the first
	 * empty field. It then checks the range against SingleWidth and SingleHeight and saves a new
	 * simple-colour config.
	 */
	private void submitdan() {
		String txt_xinghao = txt_device_type.getText().toString();
		SimpleColorCard.ColorMode deviceColor = this.deviceColor;
		String fanwei = txt_device_fanwei.getText().toString();
		String deviceName = device_add_name.getText().toString();

		if ("".equals(deviceName)) {
			Toast.makeText(_context, getString(R.string.required_card_name),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(txt_xinghao)) {
			Toast.makeText(_context, getString(R.string.required_card_model),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(txt_device_moshi.getText().toString())) {
			Toast.makeText(_context, getString(R.string.required_color_mode),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(fanwei)) {
			Toast.makeText(_context, getString(R.string.required_width_height),
					Toast.LENGTH_SHORT).show();
		} else {
			// fanwei must hold "W*H". It is tested for emptiness above, and a malformed value
			// makes parseInt throw NumberFormatException outside the try.
			int mwidth = Integer.parseInt(fanwei.split("\\*")[0]);
			int mheight = Integer.parseInt(fanwei.split("\\*")[1]);

			if (mwidth > SingleWidth) {

				Toast.makeText(_context, getString(R.string.invaid_max_width),
						Toast.LENGTH_SHORT).show();
			} else if (mheight > SingleHeight) {

				Toast.makeText(_context,
						getString(R.string.invaid_max_height),
						Toast.LENGTH_SHORT).show();
			} else {

				SimpleColorCard.ColorMode ColorsMod = this.deviceColor;
				// A fresh random UUID is the card id, the ip is the no-network literal, height
				// comes before width in the arguments, and type 0 marks simple colour.
				CardConfig cardconfig = new CardConfig(UUID.randomUUID()
						.toString(), deviceName, "0.0.0.0", mheight, mwidth,
						txt_xinghao, new Date(), 0, ColorsMod, false);
				// dansid holds the Sid text written on model pick; it must parse as an int.
				cardconfig.setModelId(Integer.parseInt(dansid.getText()
						.toString()));

				try {
					CardListHelper.addCard(_context, cardconfig);
					roundDialog.dismiss();
					// The adapter is rebuilt 500 ms later, after this method returns, so the new
					// card appears after the dialog closes.
					onRefresh();

					Toast.makeText(_context,
							 getString(R.string.device_add_success),
							Toast.LENGTH_SHORT).show();
					
					// Clears the simple tab's picks so the next dialog starts with nothing
					// selected.
					pageindex1 = -1;
					index1 = -1;
					colorIndex1 = -1;
					
				} catch (Exception e) {
					Toast.makeText(_context,
							getString(R.string.device_add_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Validates the model and then the name. The range label is filled with the model's default
	 * size when the model is picked. Saves with type 1 and the shared deviceColor, which holds the
	 * mode selected last on either tab.
	 */
	private void submitquan() {
		String txt_xinghao = txt_device_quan_type.getText().toString();

		String fanwei = txt_device_quan__fanwei.getText().toString();
		String deviceName = device_quan_add_name.getText().toString();

		if ("".equals(txt_xinghao)) {

			Toast.makeText(_context, getString(R.string.required_card_model),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(deviceName)) {
			Toast.makeText(_context, getString(R.string.required_card_name),
					Toast.LENGTH_SHORT).show();
		} else {
			int mwidth = Integer.parseInt(fanwei.split("\\*")[0]);
			int mheight = Integer.parseInt(fanwei.split("\\*")[1]);

			// Only the per-side caps are checked here; the area cap applies only while typing in
			// the range fields.
			if (mwidth > FullWidth) {
				Toast.makeText(_context, getString(R.string.invaid_max_width),
						Toast.LENGTH_SHORT).show();
			} else if (mheight > FullHeight) {
				Toast.makeText(_context,
						getString(R.string.invaid_max_height),
						Toast.LENGTH_SHORT).show();
			} else {

				CardConfig cardconfig = new CardConfig(UUID.randomUUID()
						.toString(), deviceName, "0.0.0.0", mheight, mwidth,
						txt_xinghao, new Date(), 1, deviceColor, false);
				cardconfig.setModelId(Integer.parseInt(qunasid.getText()
						.toString()));
				try {
					CardListHelper.addCard(_context, cardconfig);
					roundDialog.dismiss();
					onRefresh();
					Toast.makeText(_context,
							getString(R.string.device_add_success),
							Toast.LENGTH_SHORT).show();
					
					// Clears the full tab's picks, as submitdan does for the simple tab.
					pageindex2 = -1;
					index2 = -1;
					colorIndex2 = -1;
					
				} catch (Exception e) {
					Toast.makeText(_context,
							getString(R.string.device_add_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Click handler for a model tile. It finds the tile's model in the list by display text (first
	 * match), records its position for the active tab, writes the Sid and name into the given
	 * labels, then returns to the base layer.
	 */
	public class deviceAddTypeEvent implements View.OnClickListener {
		TextView txt;
		TextView device_type1;
		private ArrayList<HashMap<String, Object>> _list;

		deviceAddTypeEvent(ArrayList<HashMap<String, Object>> list,
				TextView txtid, TextView device_type1) {
			txt = txtid;
			this.device_type1 = device_type1;
			_list = list;
		}

		@Override
		public void onClick(View v) {
			String type = ((TextView) v).getText().toString();
			HashMap<String, Object> map = null;
			int index = 0;
			for (HashMap<String, Object> itme : _list) {
				if (itme.get("ItemText").toString().equals(type)) {

					if (isxianshi == 1) {
						index1 = index;
					} else {
						index2 = index;
					}

					map = itme;
					break;
				}
				index++;
			}

			// Stores the picked model name in the fragment field device_type.
			MyCardsFragment.this.device_type = map.get("ItemText").toString();

			((TextView) v).setBackgroundResource(R.drawable.device_type_green_bg);

			txt.setText(map.get("Sid").toString());
			device_type1.setText(map.get("ItemText").toString());
			if (isxianshi == 1) {
				// The simple range label is cleared so it is filled again from the chosen size
				// when a mode is confirmed.
				pageindex1 = change.pageindexSim();

				txt_device_fanwei.setText("");
				isShowLayout(LayoutShow.LAYOUT0);
				layout1.startAnimation(AnimationUtils.loadAnimation(_context,
						R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.VISIBLE);
				linearLayoutright.setVisibility(View.GONE);
			} else {
				pageindex2 = change.pageindexfull();

				// A full-colour pick sets the caps at once. For example sweight 128 and sheight 64
				// give fullS 8192 and the label "128*64".
				FullWidth = Integer.parseInt(map.get("Width").toString());
				FullHeight = Integer.parseInt(map.get("Height").toString());
				fullS = Integer.parseInt(map.get("sweight").toString())
						* Integer.parseInt(map.get("sheight").toString());

				txt_device_quan__fanwei.setText(map.get("sweight").toString()
						+ "*" + map.get("sheight").toString());

				isShowLayout(LayoutShow.LAYOUT0);

				layout1.startAnimation(AnimationUtils.loadAnimation(_context,
						R.anim.device_add_child_hidden));

				linearLayoutleft.setVisibility(View.GONE);
				linearLayoutright.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Back handler for a dialog layer: returns to the base layer on the active tab and plays the
	 * hide animation on the layer it was built with.
	 */
	class Onclickback implements View.OnClickListener {
		private LinearLayout ly;
		Onclickback(LinearLayout _ly) {
			ly = _ly;
		}

		@Override
		public void onClick(View v) {
			if (isxianshi == 1) {
				device_title_left.setTextColor(Color.parseColor("#0094ff"));
				device_title_right.setTextColor(Color.parseColor("#cccccc"));
				isShowLayout(LayoutShow.LAYOUT0);

				ly.startAnimation(AnimationUtils.loadAnimation(_context,
						R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.VISIBLE);
				linearLayoutright.setVisibility(View.GONE);
			} else {
				device_title_right.setTextColor(Color.parseColor("#0094ff"));
				device_title_left.setTextColor(Color.parseColor("#cccccc"));
				isShowLayout(LayoutShow.LAYOUT0);

				ly.startAnimation(AnimationUtils.loadAnimation(_context,
						R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.GONE);
				linearLayoutright.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Row adapter over the configurations. It matches each row with selectCard against cards and
	 * shows its connection state, size, colour mode and a relative time.
	 */
	private class CardListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private final List<CardConfig> mCardList;

		public CardListAdapter(Context context, List<CardConfig> cardList) {
			mInflater = LayoutInflater.from(context);
			mCardList = cardList;
		}

		@Override
		public int getCount() {
			return shuaxin == true ? device_list.size() : mCardList.size();
		}

		@Override
		public Object getItem(int position) {
			// Once the timer has set shuaxin, rows are read from device_list, which the timer
			// re-reads every tick. getCount takes its size from the same list, so the two stay in
			// step.
			return shuaxin == true ? device_list.get(position) : mCardList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * ViewHolder variant of getView that reuses convertView and its tag; it shows the link
		 * icon for any matched card without checking isOnline.
		 */
		public View _getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.device_list_item, null);
				convertView.setTag(holder);

				holder.Txt_type = (TextView) convertView
						.findViewById(R.id.txt_type);
				holder.model = (TextView) convertView.findViewById(R.id.txt_type);
				holder.name = (TextView) convertView.findViewById(R.id.txt_name);

				holder.brief = (TextView) convertView
						.findViewById(R.id.txt_brief);
				holder.runState = (ImageView) convertView
						.findViewById(R.id.img_state);
				holder.switchState = (TextView) convertView
						.findViewById(R.id.switchState);

				holder.secai = (TextView) convertView.findViewById(R.id.secai);
				holder.mwidth = (TextView) convertView
						.findViewById(R.id.txt_width);
				holder.mheight = (TextView) convertView
						.findViewById(R.id.txt_height);
				holder.logintime = (TextView) convertView
						.findViewById(R.id.SatarTxtTime);
			}

			CardConfig dev = (CardConfig) getItem(position);

			// A config with no model name shows the placeholder "HD-?".
			if (dev != null && dev.getModelName() != null) {
				holder.model.setText(dev.getModelName());
			} else {
				holder.model.setText("HD-?");

			}

			holder.name.setText(dev.getCardName());

			holder.switchState.setVisibility(View.GONE);

			Card cardModle = selectCard(cards, dev);
			CardType cardType = EnumHelper.valueOf(CardType.class,
					dev.getCardType());

			if (cardModle == null) {
				if ("0.0.0.0".equals(dev.getIp())) {
					holder.switchState.setVisibility(View.VISIBLE);
					holder.switchState.setText("USB");
					holder.switchState.setTextColor(Color.parseColor("#009900"));

					holder.runState.setVisibility(View.GONE);
					holder.brief.setText(getString(R.string.loadingusb));

					holder.logintime
							.setText(DateTimeShow(dev.getUpdateTime()));
				} else {
					holder.brief.setText(dev.getIp().toString());
					holder.switchState.setText(R.string.offDevice);

					holder.runState.setImageResource(R.drawable.unlink);

					holder.logintime
							.setText(DateTimeShow(dev.getUpdateTime()));
				}
			} else {

				holder.switchState.setTextColor(Color.parseColor("#ff0000"));
				holder.brief
						.setText(cardModle.getIsNetWorkCardDevice() ? cardModle
								.getNetParams().getIpAddress() : getString(R.string.loadingusb));

				if (CardType.SIMPLE_COLOR == cardType) {
					holder.switchState.setText(getScreenStatus(
							cardModle.getScreenStatus(), holder.switchState));
					holder.switchState.setVisibility(View.VISIBLE);
				} else {
					holder.switchState.setText("");
					holder.switchState.setVisibility(View.GONE);
				}

				holder.runState.setImageResource(R.drawable.link);
				holder.logintime.setText(getRecentString(cardModle));
				holder.logintime.setText(DateTimeShow(cardModle
						.getLastUpdateTime()));
			}

			holder.mwidth.setText(dev.getWidth() + "");
			holder.mheight.setText(dev.getHeight() + "");

			if (CardType.SIMPLE_COLOR == cardType) {
				holder.secai.setText(getLoadColor(dev.getColorMode()));
				holder.model.setBackgroundResource(R.drawable.device_type_green_bg);
			} else {
				holder.secai.setText(R.string.device_FullColor);
				holder.model.setBackgroundResource(R.drawable.device_type_bg);
			}

			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.device_list_item, null);

			Txt_type = (TextView) view.findViewById(R.id.txt_type);
			model = (TextView) view.findViewById(R.id.txt_type);
			name = (TextView) view.findViewById(R.id.txt_name);

			brief = (TextView) view.findViewById(R.id.txt_brief);
			runState = (ImageView) view.findViewById(R.id.img_state);
			switchState = (TextView) view.findViewById(R.id.switchState);

			secai = (TextView) view.findViewById(R.id.secai);
			mwidth = (TextView) view.findViewById(R.id.txt_width);
			mheight = (TextView) view.findViewById(R.id.txt_height);
			logintime = (TextView) view.findViewById(R.id.SatarTxtTime);

			CardConfig dev = (CardConfig) getItem(position);

			if (dev != null && dev.getModelName() != null) {
				model.setText(dev.getModelName());
			} else {
				model.setText("HD-?");

			}

			name.setText(dev.getCardName());

			switchState.setVisibility(View.GONE);

			Card cardModle = selectCard(cards, dev);
			CardType cardType = EnumHelper.valueOf(CardType.class,
					dev.getCardType());

			if (cardModle == null) {
				if ("0.0.0.0".equals(dev.getIp())) {
					switchState.setVisibility(View.VISIBLE);
					switchState.setText("USB");
					switchState.setTextColor(Color.parseColor("#009900"));

					runState.setVisibility(View.GONE);
					brief.setText(getString(R.string.loadingusb));

					logintime.setText(DateTimeShow(dev.getUpdateTime()));
				} else {
					brief.setText(dev.getIp().toString());
					switchState.setText(R.string.offDevice);

					runState.setImageResource(R.drawable.unlink);

					logintime.setText(DateTimeShow(dev.getUpdateTime()));
				}
			} else {

				switchState.setTextColor(Color.parseColor("#ff0000"));
				brief.setText(cardModle.getIsNetWorkCardDevice() ? cardModle
						.getNetParams().getIpAddress() : getString(R.string.loadingusb));

				// Only simple-colour cards show a screen-status label; full-colour rows hide it.
				if (CardType.SIMPLE_COLOR == cardType) {
					switchState.setText(getScreenStatus(
							cardModle.getScreenStatus(), switchState));
					switchState.setVisibility(View.VISIBLE);
				} else {
					switchState.setText("");
					switchState.setVisibility(View.GONE);
				}

				if (cardModle.isOnline()) {
					runState.setImageResource(R.drawable.link);
				} else {
					runState.setImageResource(R.drawable.unlink);
				}

				// The second setText replaces the first, so the time label shows DateTimeShow's
				// text.
				logintime.setText(getRecentString(cardModle));
				logintime.setText(DateTimeShow(cardModle.getLastUpdateTime()));
			}

			mwidth.setText(dev.getWidth() + "");
			mheight.setText(dev.getHeight() + "");

			if (CardType.SIMPLE_COLOR == cardType) {
				secai.setText(getLoadColor(dev.getColorMode()));
				model.setBackgroundResource(R.drawable.device_type_green_bg);
			} else {
				secai.setText(R.string.device_FullColor);
				model.setBackgroundResource(R.drawable.device_type_bg);
			}

			return view;

		}

		/**
		 * Maps screen status 0, 1 and 2 to USB, no-device and off texts with their colours. Any
		 * other value returns the off text and leaves the colour as it was.
		 */
		@SuppressWarnings("deprecation")
		public int getScreenStatus(int status, TextView txt) {
			int statusText = R.string.offDevice;
			switch (status) {
			case 0: // usb
				txt.setTextColor(Color.parseColor("#0094FF"));
				statusText = R.string.isUSB;
				break;
			case 1: // noDevice
				txt.setTextColor(Color.parseColor("#008889"));
				statusText = R.string.noDevice;
				break;
			case 2: // offDevice
				txt.setTextColor(Color.RED);
				statusText = R.string.offDevice;
				break;
			}

			return statusText;

		}

		
		private String getRecentString(Card dev) {
			boolean isRecently = dev.isRecently();
			return isRecently == true ? getString(R.string.recently) : "";
		}
		
		/**
		 * Same mapping as the fragment's getLoadColor, but an unmatched mode falls back to the
		 * full-colour text instead of -1.
		 */
		public int getLoadColor(SimpleColorCard.ColorMode color) {
			int colorType = R.string.device_FullColor;
			switch (color) {
			case SINGLE:
				colorType = R.string.single_color;
				break;
			case DOUBLE:
				colorType = R.string.dual_color;
				break;
			case RGB:
				colorType = R.string.three_color;
				break;
			default:
				break;
			}
			return colorType;
		}
	}

	/**
	 * View cache for _getView, stored as each reused row's tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView model;
		TextView brief;
		TextView Txt_type, logintime;
		TextView mwidth, mheight;
		ImageView runState;
		TextView switchState;
		TextView secai;
	}

	/**
	 * Timer handler, bound to the looper of the thread that creates the fragment.
	 */
	Handler handler = new Handler();

	/**
	 * Returns the first card with the config's id that is online; a matching card that is offline
	 * is passed over, and null means no online match.
	 */
	private Card selectCard(List<Card> cards, CardConfig cardConfig) {
		Card online = null;
 
		for (Card card : cards) {
			if (card.getCardId().equals(cardConfig.getCardId())) {
				if (card.isOnline()) {
					online = card;
					break;
				}
			}
		}

		return online;
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			try {
				// Reposting first keeps the timer running even if the data read or redraw that
				// follows throws.
				handler.postDelayed(this, TIME);
				GetdeviceListData();
				// From this tick on the adapter reads device_list, which was just refreshed, so
				// the notify shows current data without a new adapter.
				shuaxin = true;
				mCardAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * Button handler for the delete dialog: index 0 only closes it; any other index removes the
	 * config, closes the dialog, shows a toast and rebuilds the list through onRefresh.
	 */
	public class setDeviceDelete implements ButtonGroup.OnItemChangedListener {
		CardConfig cardConfig;
		RoundDialog dialog;

		setDeviceDelete(CardConfig cardconfig, RoundDialog dialog) {
			cardConfig = cardconfig;
			this.dialog = dialog;
		}

		@Override
		public void onItemChanged(int index) {
			if (index == 0) {
				dialog.dismiss();
			} else {
				CardListHelper.remove(_context, cardConfig);
				
				dialog.dismiss();
				Toast.makeText(_context, getString(R.string.delete_succcess),
						Toast.LENGTH_SHORT).show();

				onRefresh();
			}

		}

	}

	/**
	 * Formats a time relative to now. Up to 5 minutes ago, or any time in the future, shows the
	 * "recently" string; otherwise today shows HH:mm, yesterday shows the yesterday string, and
	 * older shows MM/dd. For example at 10:00, 09:50 is 2 intervals of 5 minutes away, so it shows
	 * "09:50".
	 */
	private String DateTimeShow(Date time) {

		Date curdate = new Date();
		long PleatloginTime = ((curdate.getTime() - time.getTime()));

		String txtlogintime = "";
		int itime = 5 * 60 * 1000;

		double Pleatlogin = (PleatloginTime * 1.0) / itime;
		if (Pleatlogin <= 1) { // 5分钟以内
			txtlogintime = getString(R.string.recently);
		} else {

			// Midnight today and yesterday in local time; day 0 on the 1st of a month rolls back
			// to the last day of the month before.
			Date todaystart = new Date(curdate.getYear(), curdate.getMonth(),
					curdate.getDate());
			Date yesterdaystart = new Date(curdate.getYear(),
					curdate.getMonth(), curdate.getDate() - 1);

			long today = (time.getTime() - todaystart.getTime());

			if (today >= 0) { // 今天
				txtlogintime = DateHelper.dateToString(time, "HH:mm");
			} else {
				long yesterday = (time.getTime() - yesterdaystart.getTime());

				// The test is strict, so a time exactly at midnight yesterday shows as a date.
				if (yesterday > 0) {
					txtlogintime = getString(R.string.yesterday);
				} else {
					txtlogintime = DateHelper.dateToString(time, "MM/dd");
				}
			}
		}

		return txtlogintime;
	}
}
