package cn.fenvinor.huiduapp.simplecolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import android.text.TextUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Device detail screen for one simple-color card. It reads the extras "uuid", "cardName", "ip" and
 * "cardType", links to the settings screens, and opens or creates programs. Programs open in the
 * simplified editor or the full ProgramActivity editor.
 */
public class DetailActivity extends Activity {
	private String mUUID;
	private String cardName;
	private String ip;
	private int cardType;
	private SimpleColorCard mDevice;
	private ImageView mImgUseCustom;
	private boolean useCustomFlag = false;
	private ArrayList<HashMap<String, Object>> program_list = new ArrayList<HashMap<String, Object>>();
	private ProgramListAdapter mAdapter;

	private View mRippleContainer;
	private View mBottomBtn;

	private View mProgramList;
	private View mAvailProgram;
	private ListView mProgramListView;
	private ImageButton mBtnProgramList;
	private boolean mProgramListOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangHelper.initLanguage(getBaseContext());
		setContentView(R.layout.activity_sc_detail);
		SystemBarHelper.integrationStatusBar(this);

		mRippleContainer = findViewById(R.id.ripple_container);
		mBottomBtn = findViewById(R.id.bottom_btn);
		mProgramList = findViewById(R.id.program_list);
		mAvailProgram = findViewById(R.id.avail_program);
		mProgramListView = (ListView) findViewById(R.id.program_listview);
		mBtnProgramList = (ImageButton) findViewById(R.id.btn_program_list);
		mImgUseCustom = (ImageView) findViewById(R.id.img_use_custom);

		View ripple_bg = findViewById(R.id.ripple_bg);
		ripple_bg.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.ripple_anim));

		initProgramList();

		mUUID = getIntent().getStringExtra("uuid");
		cardName = getIntent().getStringExtra("cardName");
		ip = getIntent().getStringExtra("ip");
		cardType = getIntent().getIntExtra("cardType", 0);

		TextView title = (TextView) findViewById(R.id.txt_title);
		// The card may not be known to CardManager. In that case mDevice stays null and the title
		// falls back to the cardName extra.
		mDevice = (SimpleColorCard) CardManager.getInstance().getCard(mUUID);
		if (mDevice != null && !TextUtils.isEmpty(mDevice.getName())) {
			title.setText(mDevice.getName());
		} else {
			title.setText(cardName);
		}
		initListener();

		// Placeholders take the slots of the buttons that stay hidden
		int placeHolder = 2;
		boolean showRemoteCtrl = false;
		boolean showWifiSetting = false;
		if (null != mDevice
				&& !"0.0.0.0".equals(mDevice.getNetParams().getIpAddress())) {
			showRemoteCtrl = true;
			placeHolder--;
		}
		if (null != mDevice && null != mDevice.getModel()
				&& mDevice.getModel().isSupportWiFi()) {
			showWifiSetting = true;
			placeHolder--;
		}
		findViewById(R.id.btnRemote).setVisibility(
				showRemoteCtrl ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnWiFiSetting).setVisibility(
				showWifiSetting ? View.VISIBLE : View.GONE);
		// With both buttons hidden, both placeholders show. With one hidden, only placeHolder1
		// shows. With none hidden, neither shows. Example: remote shown and WiFi hidden gives
		// placeHolder 1, so placeHolder1 is visible and placeHolder2 is gone.
		findViewById(R.id.placeHolder1).setVisibility(
				placeHolder > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.placeHolder2).setVisibility(
				placeHolder > 1 ? View.VISIBLE : View.GONE);
	}

	private void initListener() {
		findViewById(R.id.btn_go_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		findViewById(R.id.btn_update_program).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startProgramEditAcitity(true);
					}
				});
		ButtonGroup btnGroup = (ButtonGroup) findViewById(R.id.btn_create_program);
		btnGroup.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
			@Override
			public void onItemChanged(int index) {
				// The selected index is not used. Only the "use custom" toggle decides: checked
				// opens the full editor, unchecked the simplified one.
				if (useCustomFlag) {
					createNewProgram(false);
				} else {
					createNewProgram(true);
				}
			}
		});
		mBtnProgramList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard stops repeated taps from restarting the show animation. Each time the
				// list opens it is rebuilt from storage.
				if (!mProgramListOn) {
					showProgramList();
					refreshProgramList();
					mProgramListOn = true;
				}
			}
		});
		findViewById(R.id.linear_use_custom).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (useCustomFlag) {
							mImgUseCustom
									.setImageResource(R.drawable.small_unselected);
							useCustomFlag = false;
						} else {
							mImgUseCustom
									.setImageResource(R.drawable.selected);
							useCustomFlag = true;
						}
					}
				});

		findViewById(R.id.btn_datetime).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								".simplecolor.DateTimeActivity");
						// Sub-screens get the card id when the device has one, otherwise the uuid
						// this screen was started with.
						intent.putExtra(
								"uuid",
								mDevice != null && mDevice.getCardId() != null ? mDevice
										.getCardId() : mUUID);
						intent.putExtra("cardName", cardName);
						intent.putExtra("cardType", cardType);
						intent.putExtra("ip", ip);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right,
								R.anim.exit_to_left);
					}
				});

		findViewById(R.id.screenParame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								".simplecolor.ScreenParameActivity");
						intent.putExtra(
								"uuid",
								mDevice != null && mDevice.getCardId() != null ? mDevice
										.getCardId() : mUUID);
						intent.putExtra("cardName", cardName);
						intent.putExtra("cardType", cardType);
						intent.putExtra("ip", ip);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right,
								R.anim.exit_to_left);
					}
				});

		findViewById(R.id.btn_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(".simplecolor.SwitchActivity");
						intent.putExtra(
								"uuid",
								mDevice != null && mDevice.getCardId() != null ? mDevice
										.getCardId() : mUUID);
						intent.putExtra("cardName", cardName);
						intent.putExtra("cardType", cardType);
						intent.putExtra("ip", ip);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right,
								R.anim.exit_to_left);
					}
				});

		findViewById(R.id.btn_brightness).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								".simplecolor.BrightnessActivity");
						intent.putExtra(
								"uuid",
								mDevice != null && mDevice.getCardId() != null ? mDevice
										.getCardId() : mUUID);
						intent.putExtra("cardName", cardName);
						intent.putExtra("cardType", cardType);
						intent.putExtra("ip", ip);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right,
								R.anim.exit_to_left);
					}
				});

		findViewById(R.id.btnRemote).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remote control needs the device online. Otherwise the user only sees a
						// toast.
						if (mDevice != null && mDevice.isOnline()) {
							Intent intent = new Intent(
									".RemoteDeviceActivity");
							intent.putExtra(
									"uuid",
									mDevice != null
											&& mDevice.getCardId() != null ? mDevice
											.getCardId() : mUUID);
							startActivity(intent);
							overridePendingTransition(
									R.anim.enter_from_right,
									R.anim.exit_to_left);
						} else {
							Toast.makeText(DetailActivity.this,
									getResources().getString(
											R.string.device_isNotOnline),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		findViewById(R.id.btnWiFiSetting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDevice != null && mDevice.isOnline()) {
							Intent intent = new Intent(
									DetailActivity.this,
									WifiSettingActivity.class);
							// Unlike the other sub-screens, WiFi settings always gets the original
							// uuid rather than the card id.
							intent.putExtra("uuid", mUUID);
							intent.putExtra("ip", ip);
							startActivity(intent);
							overridePendingTransition(
									R.anim.enter_from_right,
									R.anim.exit_to_left);
						} else {
							Toast.makeText(DetailActivity.this,
									getResources().getString(
											R.string.device_isNotOnline),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Reopens the device's current program only if a saved program with that id exists and matches
	 * the device's screen size, color mode and gray mode. In every other case it falls through to
	 * a new simplified program.
	 */
	private void startProgramEditAcitity(boolean simplify) {
		if (mDevice != null && mDevice.getProgramId() != null
				&& mDevice.getProgramId().length() > 0) {
			String programId = mDevice.getProgramId().trim();
			ProgramListHelper p = new ProgramListHelper(this.getBaseContext());
			List<ProgramListHelper.ProgramConfig> l = p.getProgramList();
			ProgramListHelper.ProgramConfig pc = null;
			for (ProgramListHelper.ProgramConfig pitem : l) {
				if (pitem.getProgramId().equals(programId)) {
					pc = pitem;
					break;
				}
			}
			if (pc != null) {
				boolean isOrdinaryProgram = pc.getIsOrdinaryProgram();
				// Stored levels are converted through the device's own mode mapping and compared
				// as modes. GetProgramListData compares the raw values instead.
				SimpleColorCard.GrayMode grayMode = mDevice.getGrayModebyValue(pc
						.getGrayLevel());
				SimpleColorCard.ColorMode colorMode = mDevice.getColorModeByValue(pc
						.getColorLevel());
				if (pc.getScreenHeight() == mDevice.getSize().getHeight()
						&& pc.getScreenWidth() == mDevice.getSize().getWidth()
						&& mDevice.getColorMode() == colorMode
						&& mDevice.getGrayMode() == grayMode) {
					Intent intent;
					if (isOrdinaryProgram) {
						intent = new Intent(DetailActivity.this,
								SimplifyColorProgramActivity.class);
					} else {
						intent = new Intent(
								"cn.fenvinor.simplecolorprogram.ProgramActivity");
					}
					intent.putExtra("uuid", mUUID);
					intent.putExtra("programUUID", programId);
					startActivity(intent);
					// Returning here keeps the new-program fallback below from also starting.
					return;
				}
			}
		}
		createNewProgram(true);
	}

	/**
	 * Closes the program list first if it is open. Every new program gets a fresh random
	 * programUUID.
	 */
	private void createNewProgram(boolean simplify) {
		if (mProgramListOn) {
			hideProgramList();
			mProgramListOn = false;
		}
		Intent intent;
		if (simplify) {
			intent = new Intent(DetailActivity.this,
					SimplifyColorProgramActivity.class);
		} else {
			intent = new Intent(
					"cn.fenvinor.simplecolorprogram.ProgramActivity");
		}
		intent.putExtra("uuid", mUUID);
		intent.putExtra("programUUID", UUID.randomUUID().toString());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		LangHelper.initLanguage(getBaseContext());
		MobclickAgent.onResume(this);
		// The card is fetched again on every resume, so changes made in sub-screens show up in the
		// filtered list and the highlighted row.
		mDevice = (SimpleColorCard) CardManager.getInstance().getCard(mUUID);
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
		// Runs on every exit, including back and the go-back button, so leaving always slides out
		// to the right.
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	private void refreshProgramList() {
		GetProgramListData();
		if (mAdapter != null) {
			// The adapter copies the rows into its own list. The ListView changes only when it is
			// notified after that.
			mAdapter.setData(program_list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initProgramList() {
		mAdapter = new ProgramListAdapter();
		mProgramListView.setAdapter(mAdapter);
		mProgramListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions match program_list because refreshProgramList hands the same
						// rows to the adapter right after rebuilding them.
						Map<String, Object> item = program_list
								.get(position);
						// Ordinary programs open in the simplified editor and others in the full
						// editor, the same choice startProgramEditAcitity makes.
						boolean isOrdinaryProgram = Boolean.parseBoolean(item
								.get("isOrdinaryProgram").toString());
						Intent intent;
						if (isOrdinaryProgram) {
							intent = new Intent(DetailActivity.this,
									SimplifyColorProgramActivity.class);
						} else {
							intent = new Intent(
									"cn.fenvinor.simplecolorprogram.ProgramActivity");
						}
						intent.putExtra("uuid", mUUID);
						String programId = item.get("program_id").toString();
						intent.putExtra("programUUID", programId);
						startActivity(intent);
					};
				});
	}

	/**
	 * Rebuilds program_list with only the saved programs of type 0 whose width, height, color
	 * level and gray level all equal the device's. If there is no device or its card id is empty,
	 * the list keeps its previous contents. If the helper returns null or nothing, the list is
	 * emptied.
	 */
	private void GetProgramListData() {
		if (mDevice != null && mDevice.getCardId() != null
				&& mDevice.getCardId().length() > 0) {
			ProgramListHelper p = new ProgramListHelper(this);
			List<ProgramListHelper.ProgramConfig> programList = p.getProgramList(mDevice
					.getCardId());
			if (programList != null && programList.size() > 0) {
				program_list.clear();
				// Holds the returned list's monitor while iterating. This only keeps out code that
				// locks the same list object.
				synchronized (programList) {
					for (int i = 0; i < programList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						ProgramListHelper.ProgramConfig modle = programList.get(i);
						// Only type 0 entries are kept, so rows built here always take the type ==
						// 0 branches of getLoadColor and getLoadGray.
						int type = modle.getType();
						if (type == 0
								&& mDevice.getSize().getWidth() == modle
										.getScreenWidth()
								&& mDevice.getSize().getHeight() == modle
										.getScreenHeight()
								&& mDevice.getColorModeValue() == modle
										.getColorLevel()
								&& mDevice.getGrayModeValue() == modle
										.getGrayLevel()) {
							map.put("program_type", type);
							map.put("program_id", modle.getProgramId());
							map.put("program_Name", modle.getProgramName());
							map.put("width", modle.getScreenWidth());
							map.put("height", modle.getScreenHeight());
							// Display text joins width and height, e.g. 128 and 32 give "128*32".
							map.put("program_Size", modle.getScreenWidth()
									+ "*" + modle.getScreenHeight());
							map.put("program_ColorModel",
									modle.getColorLevel());
							map.put("program_GrayModle",
									modle.getGrayLevel());
							map.put("program_time",
									dateToStr(modle.getUpdateTime()));
							map.put("isOrdinaryProgram",
									modle.getIsOrdinaryProgram());
							program_list.add(map);
						}
					}
				}
			} else {
				program_list.clear();
			}
		}
	}

	/**
	 * For type 0, gray values 1 to 8 map to Grad0 to Grad7, one lower (e.g. 3 gives Grad2). For
	 * other types, -1 is SD and 0 is HD. Any other value shows "--".
	 */
	public String getLoadGray(int gray, int type) {
		String result = null;
		if (type == 0) {
			switch (gray) {
			case 1:
				result = this.getString(R.string.hardware_layout_Grad0);
				break;
			case 2:
				result = this.getString(R.string.hardware_layout_Grad1);
				break;
			case 3:
				result = this.getString(R.string.hardware_layout_Grad2);
				break;
			case 4:
				result = this.getString(R.string.hardware_layout_Grad3);
				break;
			case 5:
				result = this.getString(R.string.hardware_layout_Grad4);
				break;
			case 6:
				result = this.getString(R.string.hardware_layout_Grad5);
				break;
			case 7:
				result = this.getString(R.string.hardware_layout_Grad6);
				break;
			case 8:
				result = this.getString(R.string.hardware_layout_Grad7);
				break;
			default:
				result = "--";
				break;
			}
		} else {
			switch (gray) {
			case -1:
				result = this.getString(R.string.hardware_layout_SD);
				break;
			case 0:
				result = this.getString(R.string.hardware_layout_HD);
				break;
			default:
				result = "--";
				break;
			}
		}
		return result;
	}

	/**
	 * For type 0, values 0, 1 and 2 are single, dual and three color, and others show "--". Any
	 * other type always shows full color, whatever the value.
	 */
	public String getLoadColor(int color, int type) {
		String result = null;
		if (type == 0) {
			switch (color) {
			case 0:
				result = this.getString(R.string.single_color);
				break;
			case 1:
				result = this.getString(R.string.dual_color);
				break;
			case 2:
				result = this.getString(R.string.three_color);
				break;
			default:
				result = "--";
				break;
			}
		} else {
			result = this.getString(R.string.device_FullColor);
		}
		return result;
	}

	public static String dateToStr(Date dateDate) {
		// Month and day only, two digits each, no year. A new formatter is made per call, so no
		// instance is shared.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
		return simpleDateFormat.format(dateDate);
	}

	/**
	 * Two stages of 300 ms each. First the list slides down by its current height and fades. Then
	 * the bottom buttons slide back up, the ripple scales back to full size, and the list button
	 * fades in.
	 */
	private void hideProgramList() {
		ObjectAnimator down = ObjectAnimator.ofFloat(mProgramList,
				"translationY", 0f, mProgramList.getHeight());
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mAvailProgram, "alpha",
				0.8f, 0f);
		AnimatorSet downSet = new AnimatorSet();
		downSet.playTogether(down, alpha);
		downSet.setDuration(300);

		ObjectAnimator up = ObjectAnimator.ofFloat(mBottomBtn, "translationY",
				mBottomBtn.getHeight(), 0f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRippleContainer,
				"scaleX", 0f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRippleContainer,
				"scaleY", 0f, 1f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mBtnProgramList,
				"alpha", 0f, 0.8f);
		final AnimatorSet upSet = new AnimatorSet();
		upSet.playTogether(up, scaleX, scaleY, alpha2);
		upSet.setDuration(300);

		downSet.start();
		// The listener is added after start but still gets the end callback, since the set runs
		// over later frames.
		downSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				upSet.start();
			}
		});
	}

	private void showProgramList() {
		mProgramList.setBackgroundColor(0xFFFFFFFF);
		mProgramListView.setBackgroundColor(0xFFFFFFFF);

		ObjectAnimator down = ObjectAnimator.ofFloat(mBottomBtn,
				"translationY", 0f, mBottomBtn.getHeight());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRippleContainer,
				"scaleX", 1f, 0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRippleContainer,
				"scaleY", 1f, 0f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mBtnProgramList,
				"alpha", 0.8f, 0f);
		AnimatorSet downSet = new AnimatorSet();
		downSet.playTogether(down, scaleX, scaleY, alpha2);
		downSet.setDuration(300);

		ObjectAnimator up = ObjectAnimator.ofFloat(mProgramList,
				"translationY", mProgramList.getHeight(), 0f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mAvailProgram, "alpha",
				0f, 0.8f);
		final AnimatorSet upSet = new AnimatorSet();
		upSet.playTogether(up, alpha);
		upSet.setDuration(300);

		downSet.start();
		downSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The list becomes visible only after the bottom buttons have left. Its slide-up
				// starts from its own height below.
				mProgramList.setVisibility(View.VISIBLE);
				mAvailProgram.setVisibility(View.VISIBLE);
				upSet.start();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the list is open, back closes it instead of leaving the screen.
		if (mProgramListOn) {
			hideProgramList();
			mProgramListOn = false;
		} else {
			super.onBackPressed();
		}
	}

    /**
     * Keeps its own copy of the rows. The row whose program_id equals the device's current program
     * id is highlighted.
     */
    public class ProgramListAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> mProgramList = new ArrayList<HashMap<String, Object>>();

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
            ItemViewHolder holder;
            // Rows are inflated once, and reused views get their children from the holder in the
            // tag.
            if (convertView == null) {
                convertView = View.inflate(DetailActivity.this,
                        R.layout.item_program_list, null);
                holder = new ItemViewHolder();
                holder.program_type_icon = (ImageView) convertView
                        .findViewById(R.id.program_type_icon);
                holder.program_Name = (TextView) convertView
                        .findViewById(R.id.program_Name);
                holder.program_Size = (TextView) convertView
                        .findViewById(R.id.program_Size);
                holder.program_ColorModel = (TextView) convertView
                        .findViewById(R.id.program_ColorModel);
                holder.program_GrayModle = (TextView) convertView
                        .findViewById(R.id.program_GrayModle);
                holder.program_time = (TextView) convertView
                        .findViewById(R.id.program_time);
                holder.list_itemProgram = (RelativeLayout) convertView
                        .findViewById(R.id.list_itemProgram);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            Map<String, Object> item = mProgramList.get(position);
            // Every row is built in GetProgramListData with all these keys. A row missing one
            // would throw here.
            int type = Integer.parseInt(item.get("program_type").toString());
            holder.program_Name.setText(item.get("program_Name").toString());
            holder.program_Size.setText(item.get("program_Size").toString());
            holder.program_ColorModel.setText(getLoadColor(Integer
                    .parseInt(item.get("program_ColorModel").toString()), type));
            holder.program_GrayModle.setText(getLoadGray(Integer.parseInt(item
                    .get("program_GrayModle").toString()), type));
            holder.program_time.setText(item.get("program_time").toString());
            if (mDevice != null) {
                String programid = mDevice.getProgramId();
                if (programid != null && programid.length() > 0
                        && programid.equals(String.valueOf(item.get("program_id")))) {
                    holder.list_itemProgram.setBackgroundColor(DetailActivity.this
                                    .getResources().getColor(
                                            R.color.item_bg_seledtedprogram));
                    holder.program_type_icon
                            .setImageResource(R.drawable.small_selected);
                } else {
                    holder.list_itemProgram.setBackgroundColor(DetailActivity.this
                            .getResources().getColor(
                                    R.color.item_bg_unseledtedprogram));
                    holder.program_type_icon
                            .setImageResource(R.drawable.small_unselected);
                }
            } else {
                holder.list_itemProgram.setBackgroundColor(DetailActivity.this
                        .getResources().getColor(
                                R.color.item_bg_unseledtedprogram));
                holder.program_type_icon
                        .setImageResource(R.drawable.small_unselected);
            }
            return convertView;
        }
    }

    static class ItemViewHolder {
        ImageView program_type_icon;
        TextView program_Name;
        TextView program_Size;
        TextView program_ColorModel;
        TextView program_GrayModle;
        TextView program_time;
        RelativeLayout list_itemProgram;
    }
}
