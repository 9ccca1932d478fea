/*
 * Runs a two-tab dialog for registering a display card: one tab for single-color cards
 * (currentPage 1) and one for full-color cards (currentPage 2). Each tab has a base form (layout0)
 * and three child pages: model (layout1), size (layout2) and color mode (layout3). Clicks on rows
 * swap pages through isShowLayout, which hides everything first, so each caller shows the active
 * tab's panel again afterwards. Picking a model fills the size limits that later size checks use:
 * SingleWidth/SingleHeight come from a color entry, and FullWidth/FullHeight and fullS come from
 * the model map. Submitting validates the active tab's form, saves a CardConfig through
 * CardListHelper.addCard, dismisses the dialog and notifies the OnSubmitListener.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;
import cn.fenvinor.view.RoundDialog;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard.ColorMode;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard.GrayMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AddDeviceDialog {

	/**
	 * Row that LoadDeviceTypelist is currently filling while it builds the model grid; a new row
	 * starts every five items.
	 */
	private LinearLayout lt;
	/**
	 * List last loaded for whichever tab called LoadDeviceTypelist; its maps carry keys such as
	 * ItemText, Sid, Width, Height, sweight, sheight and color.
	 */
	private ArrayList<HashMap<String, Object>> listguolv;
	/**
	 * The list last loaded for the single-color page; index1 refers to it.
	 */
	private ArrayList<HashMap<String, Object>> singleList;
	/**
	 * Position of the chosen single-color model in singleList; -1 means none chosen.
	 */
	private int index1 = -1;
	/**
	 * Pager page that LoadDeviceTypelist is currently filling; a new page is inflated every ten
	 * items.
	 */
	private View deviceTypeView;

	/**
	 * Largest allowed area for the full-color card, sweight * sheight of the chosen model. Once a
	 * full-color model is chosen, the size watchers shrink a dimension whenever width * height
	 * exceeds it.
	 */
	private int fullS;
	/**
	 * Area of the single-color size limit for the chosen color mode, recomputed in
	 * setSingleColorModel.
	 */
	private int singS;

	/**
	 * Size watchers of the full-color page on the shared width and height fields.
	 */
	private EditTextValidation widthWatcher, heightWatcher;

	/**
	 * Targets for isShowLayout: LEFT and RIGHT show one tab's panel, LAYOUT0 shows the base form,
	 * and LAYOUT1 to LAYOUT3 show the model, size and color-mode pages.
	 */
	public enum LayoutShow {
		LEFT, RIGHT, LAYOUT0, LAYOUT1, LAYOUT2, LAYOUT3
	}

	/**
	 * Optional; when it is null, a successful submit only saves the card and dismisses the dialog.
	 */
	private OnSubmitListener mOnSubmitListener;

	/**
	 * Receives the saved configuration after CardListHelper.addCard succeeds: onSubmitDan for the
	 * single-color tab, onSubmitQuan for the full-color tab.
	 */
	public interface OnSubmitListener {
		public void onSubmitDan(CardConfig cardConfig);

		public void onSubmitQuan(CardConfig cardConfig);
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		mOnSubmitListener = listener;
	}

	private TextView device_title_left, device_title_right;
	private TextView txt_device_type, txt_device_fanwei, txt_device_moshi,
			txt_device_sumit, txt_xinghao, img_fanwei, txt_device_quan_type,
			txt_device_quan__fanwei, txt_device_quan_moshi, img_secai,
			secaimoshi, dansid, qunasid;
	private LinearLayout linearLayoutleft, linearLayoutright, layout1, layout2,
			layout3;
	private LinearLayout layout0;
	private EditText device_add_name, device_add_width, device_add_height,
			device_quan_add_name;

	private View colorModle1, colorModle2, colorModle3;

	/**
	 * Color mode shown on the base form and passed to the single-color CardConfig; set by
	 * setColorModel and setLoadColorModel.
	 */
	private SimpleColorCard.ColorMode deviceColor;
	/**
	 * Size limits of the chosen model: the single pair comes from the selected color entry, the
	 * full pair from the model map's Width and Height.
	 */
	private int SingleWidth, SingleHeight, FullWidth, FullHeight;

	private ImageView img1, img2, img3;
	private TextView type_txt1, type_txt2, type_txt3;
	private TextView xinghao_ok;
	private SPHelper sphelper;
	/**
	 * Page listener of the current model pager; deviceAddTypeEvent asks it which page is showing,
	 * so the pager can reopen on that page.
	 */
	private GuidePageChangeListener change;

	private View mDeviceView;
	private RoundDialog roundDialog;
	private Context _context;
	private InputMethodManager imm;
	private List<DeviceTypeView> deviceTypeDataList;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private RadioGroup page;
	private int currentPage = -1;// 1:单胆; 2:全彩

	/**
	 * Inflates the dialog, wraps it in a centered RoundDialog, looks up the views and wires all
	 * handlers; the dialog only appears after show().
	 */
	public AddDeviceDialog(Context context) {
		this._context = context;
		sphelper = new SPHelper();
		mDeviceView = View.inflate(context, R.layout.dialog_add_device, null);
		roundDialog = new RoundDialog(context, mDeviceView,
				R.style.round_dialog);
		roundDialog.setOffSize(0, 0);
		roundDialog.setPositionToDispaly_Width(Gravity.CENTER, 100, false);
		imm = (InputMethodManager) _context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initListener();

		// The full-color tab is the starting tab, so submit and the size page act on full-color
		// data until the left title is tapped.
		currentPage = 2;
		// The back buttons of the model, size and color pages each return to the base form and
		// animate their own page out.
		setback(txt_xinghao, layout1);
		setback(img_fanwei, layout2);
		setback(img_secai, layout3);
	}

	/**
	 * Handlers are attached once here; most of them read currentPage to decide which tab's fields
	 * and limits they touch.
	 */
	private void initListener() {
		device_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单胆时
				currentPage = 1;
				// Switching tabs only changes visibility and title colors; each tab keeps its own
				// field values.
				linearLayoutleft.setVisibility(View.VISIBLE);
				device_title_left.setTextColor(Color.parseColor("#0094ff"));
				device_title_right.setTextColor(Color.parseColor("#cccccc"));
				linearLayoutright.setVisibility(View.GONE);
				// Hides the keyboard for both name fields, whichever one had focus.
				imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);
			}
		});
		device_title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = 2;
				linearLayoutleft.setVisibility(View.GONE);
				device_title_right.setTextColor(Color.parseColor("#0094ff"));
				device_title_left.setTextColor(Color.parseColor("#cccccc"));
				linearLayoutright.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);
			}
		});

		// 单胆卡
		mDeviceView.findViewById(R.id.txt_row1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isShowLayout(LayoutShow.LAYOUT1);
						// A new single-color model can offer different color entries, so the
						// stored mode is cleared; the empty mode text then blocks submitdan until
						// a mode is picked again.
						colorIndex1 = -1;
						txt_device_moshi.setText("");
						deviceTypeDataList = MyCardFragmentHelper.DataList(
								_context, CardType.SIMPLE_COLOR);
						// Tapping an item writes the model's Sid into dansid and its name into
						// txt_device_type.
						LoadDeviceTypelist(deviceTypeDataList, dansid,
								txt_device_type);

					}
				});

		// 单胆卡方位
		mDeviceView.findViewById(R.id.txt_row2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String str = txt_device_fanwei.getText().toString();
						// The full-color clamping watchers are detached here, so single-color
						// sizes are only checked when the OK button is pressed.
						device_add_width.removeTextChangedListener(widthWatcher);
						device_add_height.removeTextChangedListener(heightWatcher);
						isShowLayout(LayoutShow.LAYOUT2);
						sphelper.setEditTextType(device_add_width);
						sphelper.setEditTextType(device_add_height);
						// Prefills the inputs from the stored W*H text; for example, 512*256
						// splits into width 512 and height 256.
						String a = txt_device_fanwei.getText().toString();
						if (!"".equals(a)) {
							String[] arr = a.split("\\*");
							device_add_width.setText(arr[0].toString());
							device_add_height.setText(arr[1].toString());
						}

					}
				});

		// 方位确定按钮
		mDeviceView.findViewById(R.id.fangwei_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both fields must be filled; otherwise only the required_width_height
						// toast shows and the size page stays open.
						if (!"".equals(device_add_width.getText().toString())
								&& !"".equals(device_add_height.getText()
										.toString())) {
							// Single-color checks run in a fixed order: width above SingleWidth,
							// width below 16, height above SingleHeight, height below 8. The first
							// failure shows a toast and puts the cursor at the end of that field;
							// with SingleWidth 512, a width of 600 stops at the first check even
							// if the height is also out of range.
							if (currentPage == 1) {
								if (Integer.valueOf(device_add_width.getText()
										.toString()) > SingleWidth) {
									Toast.makeText(
											_context,
											String.format(_context.getString(R.string.width_more_than_x),
													String.valueOf(SingleWidth)), 0).show();
									device_add_width.requestFocus();
									device_add_width
											.setSelection(device_add_width
													.getText().toString()
													.length());
								} else if (Integer.valueOf(device_add_width
										.getText().toString()) < 16) {
									Toast.makeText(
											_context,
											String.format(_context.getString(R.string.width_less_than_x),
													String.valueOf(16)), 0).show();
									device_add_width.requestFocus();
									device_add_width
											.setSelection(device_add_width
													.getText().toString()
													.length());
								} else if (Integer.valueOf(device_add_height
										.getText().toString()) > SingleHeight) {
									Toast.makeText(
											_context,
											String.format(_context.getString(R.string.height_more_than_x),
													String.valueOf(SingleHeight)), 0).show();
									device_add_height.requestFocus();
									device_add_height
											.setSelection(device_add_height
													.getText().toString()
													.length());
								} else if (Integer.valueOf(device_add_height
										.getText().toString()) < 8) {
									Toast.makeText(
											_context,
											String.format(_context.getString(R.string.height_less_than_x),
													String.valueOf(8)), 0).show();
									device_add_height.requestFocus();
									device_add_height
											.setSelection(device_add_height
													.getText().toString()
													.length());
								} else {
									// All four checks passed, so the size is stored in the same
									// W*H form that submitdan later splits.
									txt_device_fanwei
											.setText(device_add_width.getText()
													+ "*"
													+ device_add_height
															.getText());
									isShowLayout(LayoutShow.LAYOUT0);
									linearLayoutleft.setVisibility(View.VISIBLE);
									linearLayoutright.setVisibility(View.GONE);
								}
							} else {
								// The full-color tab has no range checks here: once a model is
								// chosen, the watchers attached by the full-color size row have
								// already capped both fields while typing.
								txt_device_quan__fanwei.setText(device_add_width
										.getText()+ "*"+ device_add_height.getText());
								isShowLayout(LayoutShow.LAYOUT0);
								layout1.startAnimation(AnimationUtils
										.loadAnimation(_context,R.anim.device_add_child_hidden));
								linearLayoutleft.setVisibility(View.GONE);
								linearLayoutright.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(_context,_context.getString(R.string.required_width_height), 0).show();
						}
					}
				});

		// 色彩模式
		mDeviceView.findViewById(R.id.txt_row3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The color page needs a model first, because setSingleColorModel reads
						// that model's color entries through index1.
						if ("".equals(txt_device_type.getText().toString())) {
							Toast.makeText(_context,_context.getString(R.string.required_card_model), 0).show();
						} else {
							// For model U6A the third option is hidden and the second gets a
							// background rounded at the bottom so it ends the list; any other
							// model shows all three options.
							if ("U6A".equals(txt_device_type.getText().toString())) {
								colorModle2.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
								colorModle3.setVisibility(View.INVISIBLE);
							} else {
								colorModle2.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
								colorModle3.setVisibility(View.VISIBLE);
							}
							isShowLayout(LayoutShow.LAYOUT3);
							// Marks again the mode stored for this tab; with none stored (-1), the
							// single-color tab marks SINGLE.
							setLoadColorModel(colorIndex1);
						}

					}
				});

		// 色彩模式1
		colorModle1.findViewById(R.id.colorModle1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each option marks itself, records its 1-based number for the current tab
						// and closes the page at once, so no separate confirmation is needed.
						setColorModel(v);
						setColorIndex(1);
						setSingleColorModel();

					}
				});
		// 色彩模式2
		colorModle2.findViewById(R.id.colorModle2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorModel(v);
						setColorIndex(2);
						setSingleColorModel();
					}
				});
		// 色彩模式3
		colorModle3.findViewById(R.id.colorModle3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorModel(v);
						setColorIndex(3);
						setSingleColorModel();
					}
				});
		// 色彩模式确定按钮
		mDeviceView.findViewById(R.id.color_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Applies the mode that setLoadColorModel marked when the page opened, so
						// confirming without tapping an option keeps the default that is shown.
						setSingleColorModel();
					}
				});

		// 全彩卡
		mDeviceView.findViewById(R.id.txt_quan_row1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the single-color row, this row does not clear the stored
						// full-color mode when the model list opens.
						isShowLayout(LayoutShow.LAYOUT1);
						List<DeviceTypeView> Datalist2 = MyCardFragmentHelper
								.DataList(_context, CardType.FULL_COLOR);
						LoadDeviceTypelist(Datalist2, qunasid,txt_device_quan_type);
					}
				});

		// 全彩卡方位
		mDeviceView.findViewById(R.id.txt_quan_row2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isShowLayout(LayoutShow.LAYOUT2);
						sphelper.setEditTextType(device_add_width);
						sphelper.setEditTextType(device_add_height);

						device_add_width.removeTextChangedListener(widthWatcher);
						device_add_height.removeTextChangedListener(heightWatcher);
						// The width watcher first caps the width at FullWidth, then shrinks it
						// when width * height exceeds fullS. For example, with fullS 32768 and
						// height 128, typing 300 gives 300 * 128 = 38400, so the width becomes
						// ceil(32768 / 128) = 256. An empty height counts as 0, so only the
						// FullWidth cap applies then.
						device_add_width.addTextChangedListener(widthWatcher = new EditTextValidation(
												new EditTextValidation.Validation() {
													@Override
													public void setValidation(Editable s) {
														String b = s.toString();
														int mw = 0;
														if (!"".equals(device_add_height.getText().toString())) {
															mw = Integer.parseInt(device_add_height.getText().toString());
														}
														if (b.length() > 0) {
															int a = Integer.parseInt(b);
															// With FullWidth 0, as before any full-color model
															// is chosen, the watcher only moves the cursor.
															if (FullWidth > 0) {
																if (a > FullWidth) {
																	device_add_width.setText(FullWidth + "");
																	return;
																} else if ((a * mw) > fullS) {
																	device_add_width.setText((int) Math.ceil((fullS / mw * 1.0)) + "");
																}
															}
														}
														device_add_width.setSelection(device_add_width.getText().length());
													}
												}));

						// The height watcher mirrors the width one, using FullHeight and the
						// current width.
						device_add_height.addTextChangedListener(heightWatcher = new EditTextValidation(
												new EditTextValidation.Validation() {
													@Override
													public void setValidation(Editable s) {
														String b = s.toString();
														int mh = 0;
														if (!"".equals(device_add_width.getText().toString())) {
															mh = Integer.parseInt(device_add_width.getText().toString());
														}
														if (b.length() > 0) {
															int a = Integer.parseInt(b);
															if (FullHeight > 0) {
																if (a > FullHeight) {
																	device_add_height.setText(FullHeight + "");
																	return;
																} else if ((a * mh) > fullS) {
																	device_add_height.setText((int) Math.ceil((fullS / mh * 1.0)) + "");
																}
															}
														}
														device_add_height.setSelection(device_add_height.getText().length());
													}
												}));

						// The prefill happens after the watchers are attached, so a stored size
						// beyond the current limits is capped as it is written.
						String a = txt_device_quan__fanwei.getText().toString();
						if (!"".equals(a)) {
							String[] arr = a.split("\\*");
							device_add_width.setText(arr[0].toString());
							device_add_height.setText(arr[1].toString());
						}
					}
				});

		// 型号确定按钮
		xinghao_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button needs a model already chosen on the current tab; index1 or
				// index2 of -1 means none, for example right after the dialog was dismissed.
				if (currentPage == 1) {
					if (index1 <= -1) {
						Toast.makeText(_context,
								_context.getString(R.string.select_device_model), 0).show();
					} else {
						device_title_left
								.setTextColor(Color.parseColor("#0094ff"));
						device_title_right
								.setTextColor(Color.parseColor("#cccccc"));
						isShowLayout(LayoutShow.LAYOUT0);
						layout1.startAnimation(AnimationUtils.loadAnimation(
								_context, R.anim.device_add_child_hidden));
						// isShowLayout hid every panel, so the active tab's panel is shown again
						// here.
						linearLayoutleft.setVisibility(View.VISIBLE);
						linearLayoutright.setVisibility(View.GONE);
					}
				} else {
					if (index2 <= -1) {
						Toast.makeText(_context,
								_context.getString(R.string.select_device_model), 0).show();
					} else {
						device_title_right
								.setTextColor(Color.parseColor("#0094ff"));
						device_title_left
								.setTextColor(Color.parseColor("#cccccc"));
						isShowLayout(LayoutShow.LAYOUT0);
						layout1.startAnimation(AnimationUtils.loadAnimation(
								_context, R.anim.device_add_child_hidden));
						linearLayoutleft.setVisibility(View.GONE);
						linearLayoutright.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 全彩卡色彩模式
		mDeviceView.findViewById(R.id.txt_quan_row3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks txt_device_type, the single-color model name: when it is U6A, the
						// single-color row may have hidden the third option, so this restores the
						// three-option look.
						if ("U6A".equals(txt_device_type.getText().toString())) {
							colorModle2.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
							colorModle3.setVisibility(View.VISIBLE);
						}
						isShowLayout(LayoutShow.LAYOUT3);
						// With no stored full-color mode (-1), setLoadColorModel marks RGB.
						setLoadColorModel(colorIndex2);

					}
				});

		// 提交按钮
		txt_device_sumit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits whichever tab is active; currentPage starts at 2, so the full-color form
				// is used until the left title is tapped.
				if (currentPage == 1) {
					submitdan();
				} else {
					submitquan();
				}
			}
		});

		roundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the model positions are cleared on dismiss; entered text, sizes, color
				// choices and pager pages stay for the next show().
				index1 = -1;
				index2 = -1;
			}
		});

	}

	/**
	 * Must run before initListener, which attaches handlers to the views found here.
	 */
	private void initView() {
		device_title_left = (TextView) mDeviceView.findViewById(R.id.device_title_left);
		device_title_right = (TextView) mDeviceView.findViewById(R.id.device_title_right);
		txt_device_type = (TextView) mDeviceView.findViewById(R.id.txt_device_type);
		txt_device_fanwei = (TextView) mDeviceView.findViewById(R.id.txt_device_fanwei);
		txt_device_moshi = (TextView) mDeviceView.findViewById(R.id.txt_device_moshi);
		txt_device_sumit = (TextView) mDeviceView.findViewById(R.id.txt_device_sumit);

		linearLayoutleft = (LinearLayout) mDeviceView.findViewById(R.id.linearLayoutleft);
		linearLayoutright = (LinearLayout) mDeviceView.findViewById(R.id.linearLayoutright);
		txt_device_quan_type = (TextView) mDeviceView.findViewById(R.id.txt_device_quan_type);
		txt_device_quan__fanwei = (TextView) mDeviceView.findViewById(R.id.txt_device_quan__fanwei);
		txt_device_quan_moshi = (TextView) mDeviceView.findViewById(R.id.txt_device_quan_moshi);

		layout0 = (LinearLayout) mDeviceView.findViewById(R.id.layout0);
		layout1 = (LinearLayout) mDeviceView.findViewById(R.id.layout1);
		layout2 = (LinearLayout) mDeviceView.findViewById(R.id.layout2);
		layout3 = (LinearLayout) mDeviceView.findViewById(R.id.layout3);

		txt_xinghao = (TextView) mDeviceView.findViewById(R.id.xinghao_quxiao);
		img_fanwei = (TextView) mDeviceView.findViewById(R.id.fanwei_left);
		img_secai = (TextView) mDeviceView.findViewById(R.id.color_close);
		secaimoshi = (TextView) mDeviceView.findViewById(R.id.secaimoshi);
		dansid = (TextView) mDeviceView.findViewById(R.id.dansid);
		qunasid = (TextView) mDeviceView.findViewById(R.id.quanid);

		device_add_name = (EditText) mDeviceView.findViewById(R.id.device_add_name);
		// Places the cursor after any preset name text.
		device_add_name.setSelection(device_add_name.getText().length());
		device_quan_add_name = (EditText) mDeviceView.findViewById(R.id.device_quan_add_name);
		device_quan_add_name.setSelection(device_quan_add_name.getText().length());
		device_add_width = (EditText) mDeviceView.findViewById(R.id.txt_device_width);
		device_add_height = (EditText) mDeviceView.findViewById(R.id.txt_device_height);

		colorModle1 = mDeviceView.findViewById(R.id.colorModle1);
		colorModle2 = mDeviceView.findViewById(R.id.colorModle2);
		colorModle3 = mDeviceView.findViewById(R.id.colorModle3);

		img1 = (ImageView) mDeviceView.findViewById(R.id.img1);

		img2 = (ImageView) mDeviceView.findViewById(R.id.img2);
		img3 = (ImageView) mDeviceView.findViewById(R.id.img3);

		type_txt1 = (TextView) mDeviceView.findViewById(R.id.type_txt1);
		type_txt2 = (TextView) mDeviceView.findViewById(R.id.type_txt2);
		type_txt3 = (TextView) mDeviceView.findViewById(R.id.type_txt3);

		xinghao_ok = (TextView) mDeviceView.findViewById(R.id.xinghao_ok);

		viewPager = (ViewPager) mDeviceView.findViewById(R.id.viewpage);
		page = (RadioGroup) mDeviceView.findViewById(R.id.page);
	}

	/**
	 * Can be called again after a dismiss; the same views are reused with their last contents.
	 */
	public void show() {
		roundDialog.show();

	}

	private void setSingleColorModel() {
		isShowLayout(LayoutShow.LAYOUT0);
		if (currentPage == 1) {
			// Requires a model selected on the single page (index1 >= 0). The "color" entry lists
			// one size limit per color mode, indexed 0 SINGLE, 1 DOUBLE, 2 RGB. The mode stored
			// for the single page picks the entry; none chosen falls back to the first entry.
			List<DeviceSizeColor> mod = (List<DeviceSizeColor>) singleList.get(index1).get("color");
			colorIndex = colorIndex1 - 1;
			if (colorIndex < 0) {
				colorIndex = 0;
			}
			// Choosing a mode sets the single-color limits from that mode's entry; for example,
			// colorIndex1 2 (DOUBLE) gives entry 1, so SingleWidth and SingleHeight become that
			// entry's mwidth and mheight.
			SingleWidth = Integer.parseInt(mod.get(colorIndex).getMwidth() + "");
			SingleHeight = Integer.parseInt(mod.get(colorIndex).getMheight() + "");
			singS = SingleWidth * SingleHeight;
			// Resets the size text to the new maximum, so a size entered earlier is replaced
			// whenever a mode is applied.
			fangweiText(colorIndex);
			txt_device_moshi.setText(CardUtil.getLoadColor(deviceColor));
			linearLayoutleft.setVisibility(View.VISIBLE);
			linearLayoutright.setVisibility(View.GONE);
		} else {
			// The full-color tab only shows the mode name; deviceColor is not passed to the
			// CardConfig that submitquan builds.
			txt_device_quan_moshi.setText(CardUtil.getLoadColor(deviceColor));
			linearLayoutleft.setVisibility(View.GONE);
			linearLayoutright.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the size of color entry i of the chosen single-color model as W*H. i must be a valid
	 * entry index and index1 a chosen position, because the list is read before the tab check.
	 */
	public void fangweiText(int i) {
		List<DeviceSizeColor> colr = (List<DeviceSizeColor>) singleList.get(index1).get("color");
		if (currentPage == 1) {
			txt_device_fanwei.setText(colr.get(i).getMwidth()+ "*"+ colr.get(i).getMheight());
		}
	}

	/**
	 * Position of the chosen full-color model in the list last loaded for the full-color tab; -1
	 * means none chosen.
	 */
	private int index2 = -1;
	/**
	 * Pager page that each tab's model grid reopens on; set from the page listener when a model is
	 * picked.
	 */
	private int pageIndex1 = 0;
	private int pageIndex2 = 0;

	/**
	 * 1-based color option (1 SINGLE, 2 DOUBLE, 3 RGB) stored for each tab; -1 means none, and
	 * setLoadColorModel then shows the tab's default.
	 */
	private int colorIndex1 = -1;
	private int colorIndex2 = -1;
	/**
	 * 0-based index into the color entries, set from the tapped option or from colorIndex1.
	 */
	private int colorIndex = -1;

	/**
	 * Maps the tapped option view to a mode: unmarks all three options, then the view id selects
	 * SINGLE, DOUBLE or RGB and marks that option. An unknown id leaves every option unmarked and
	 * deviceColor unchanged.
	 */
	public void setColorModel(View v) {
		type_txt1.setTextColor(Color.parseColor("#666666"));
		type_txt2.setTextColor(Color.parseColor("#666666"));
		type_txt3.setTextColor(Color.parseColor("#666666"));
		img1.setImageResource(R.drawable.item_unselect);
		img2.setImageResource(R.drawable.item_unselect);
		img3.setImageResource(R.drawable.item_unselect);
		switch (v.getId()) {
		case R.id.colorModle1:
			deviceColor = ColorMode.SINGLE;
			type_txt1.setTextColor(Color.parseColor("#0099ff"));
			img1.setImageResource(R.drawable.item_inselect);
			colorIndex = 0;
			break;
		case R.id.colorModle2:
			deviceColor = ColorMode.DOUBLE;
			type_txt2.setTextColor(Color.parseColor("#0099ff"));
			img2.setImageResource(R.drawable.item_inselect);
			colorIndex = 1;
			break;
		case R.id.colorModle3:
			deviceColor = ColorMode.RGB;
			type_txt3.setTextColor(Color.parseColor("#0099ff"));
			img3.setImageResource(R.drawable.item_inselect);
			colorIndex = 2;
			break;
		}
	}

	/**
	 * Stores a 1-based option number for the active tab only.
	 */
	public void setColorIndex(int index) {
		if (currentPage == 1) {
			colorIndex1 = index;
		} else {
			colorIndex2 = index;
		}
	}

	/**
	 * Does the same marking as setColorModel but is driven by a 1-based number; any other value,
	 * such as -1, falls back to SINGLE on the single-color tab and RGB on the full-color tab.
	 */
	public void setLoadColorModel(int colorMode) {
		type_txt1.setTextColor(Color.parseColor("#666666"));
		type_txt2.setTextColor(Color.parseColor("#666666"));
		type_txt3.setTextColor(Color.parseColor("#666666"));
		img1.setImageResource(R.drawable.item_unselect);
		img2.setImageResource(R.drawable.item_unselect);
		img3.setImageResource(R.drawable.item_unselect);
		switch (colorMode) {
		case 1:
			deviceColor = ColorMode.SINGLE;
			type_txt1.setTextColor(Color.parseColor("#0099ff"));
			img1.setImageResource(R.drawable.item_inselect);
			break;
		case 2:
			deviceColor = ColorMode.DOUBLE;
			type_txt2.setTextColor(Color.parseColor("#0099ff"));
			img2.setImageResource(R.drawable.item_inselect);
			break;
		case 3:
			deviceColor = ColorMode.RGB;
			type_txt3.setTextColor(Color.parseColor("#0099ff"));
			img3.setImageResource(R.drawable.item_inselect);
			break;
		default:
			if (currentPage == 1) {
				deviceColor = ColorMode.SINGLE;
				type_txt1.setTextColor(Color.parseColor("#0099ff"));
				img1.setImageResource(R.drawable.item_inselect);
			} else {
				deviceColor = ColorMode.RGB;
				type_txt3.setTextColor(Color.parseColor("#0099ff"));
				img3.setImageResource(R.drawable.item_inselect);
			}
			break;
		}
	}

	/*
	 * 加载设备型号
	 */
	public void LoadDeviceTypelist(List<DeviceTypeView> lists, TextView txtid,TextView device_type1) {

		// Loads the tab's list through sphelper for currentPage; only the single-color list is
		// kept in singleList, because setSingleColorModel and fangweiText resolve index1 against
		// it.
		listguolv = sphelper.GetDeviceDate(this.currentPage, lists);
		if (currentPage == 1) {
			singleList = listguolv;
		}

		ArrayList<View> listView = new ArrayList<View>();
		ArrayList<RadioButton> listRadio = new ArrayList<RadioButton>();
		deviceTypeView = null;
		// The page dots and the pager are rebuilt from scratch on each load.
		page.removeAllViews();
		int count = listguolv.size();
		// Ten items fill one pager page and five fill one row, so 23 items give three pages (items
		// 0-9, 10-19, 20-22) and five rows; one radio dot is added per page.
		for (int i = 0; i < count; i++) {
			if (i % 10 == 0) {
				deviceTypeView = inflater.inflate(R.layout.device_type_view,
						null);
				LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						deviceTypeView.getHeight());
				deviceTypeView.setLayoutParams(lp0);
				RadioButton rb = new RadioButton(_context);
				rb.setButtonDrawable(R.drawable.radio_btn);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						A(20), A(20));
				lp.setMargins(A(5), A(0), A(5), A(0));
				rb.setLayoutParams(lp);
				listRadio.add(rb);
				page.addView(rb);
				listView.add(deviceTypeView);
			}

			if (i % 5 == 0) {
				LinearLayout L1 = (LinearLayout) deviceTypeView.findViewById(R.id.L1);
				lt = new LinearLayout(_context);
				lt.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, A(70));
				lt.setLayoutParams(lp);
				L1.addView(lt);
			}
			TextView txt = new TextView(_context);
			if (currentPage == 1) {
				// The model chosen earlier on the active tab is drawn with the green background.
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

			txt.setText(listguolv.get(i).get("ItemText").toString());
			txt.setTextColor(Color.WHITE);
			txt.setTextSize(12);
			txt.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(A(50),A(50));
			lp2.setMargins(A(10), A(6), A(6), A(6));
			txt.setLayoutParams(lp2);
			// Each item gets its own handler, which holds this load's list and the tab's Sid and
			// name views.
			txt.setOnClickListener(new deviceAddTypeEvent(listguolv, txtid,device_type1));
			lt.addView(txt);
		}

		// 设置默认
		listRadio.get(0).setChecked(true);

		// A new adapter and page listener replace the previous ones, and the listener is kept in
		// change so a tapped model can report the current page. The first page dot is checked
		// above without a size check, so the list needs at least one entry.
		viewPager.setAdapter(new GuidePageAdapter(listView));
		change = new GuidePageChangeListener(viewPager, listRadio,this.currentPage);
		viewPager.setOnPageChangeListener(change);

		// Reopens on the page where this tab's last model was picked.
		if (currentPage == 1) {
			viewPager.setCurrentItem(pageIndex1);
		} else {
			viewPager.setCurrentItem(pageIndex2);
		}

	}

	/**
	 * Converts a size to pixels with density minus 0.3, except on one device model where plain
	 * density is used; the result is truncated. For example, at density 2.0, A(20) = (int)(20 *
	 * 1.7) = 34.
	 */
	public int A(int value) {
		float scale = this._context.getResources().getDisplayMetrics().density;
		String dd = Build.MODEL;
		if ("Letv X500".equals(dd)) {
			return (int) (value * scale);
		} else {
			return (int) (value * (scale - 0.3f));
		}
	}

	/**
	 * Attaches an Onclickback only when the object's runtime simple class name is exactly
	 * ImageView or TextView; any other class, subclasses included, gets no listener.
	 */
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

	/*
	 * 显示或隐藏控件
	 */
	public void isShowLayout(LayoutShow layoutShow) {
		// Every call hides the keyboard and all pages and tab panels first, then shows only the
		// target. A caller that wants a tab panel next to layout0 must make it visible again
		// afterwards, as most handlers do.
		imm.hideSoftInputFromWindow(device_add_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(device_quan_add_name.getWindowToken(), 0);
		// layout0 always plays its hide animation, even when it is about to be shown again below.
		layout0.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_base_hidden));
		layout0.setVisibility(View.GONE);

		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		linearLayoutleft.setVisibility(View.GONE);
		linearLayoutright.setVisibility(View.GONE);

		switch (layoutShow) {
		case LEFT:
			linearLayoutleft.setVisibility(View.VISIBLE);
			break;
		case RIGHT:
			linearLayoutright.setVisibility(View.VISIBLE);
			break;
		case LAYOUT0:
			layout0.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_base_show));
			layout0.setVisibility(View.VISIBLE);
			break;
		case LAYOUT1:
			layout1.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_show));
			layout1.setVisibility(View.VISIBLE);
			break;
		case LAYOUT2:
			layout2.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_show));
			layout2.setVisibility(View.VISIBLE);
			break;
		case LAYOUT3:
			layout3.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_show));
			layout3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Back handler for a child page: returns to the active tab's base form, restores its title
	 * colors and plays the hide animation on the page it was given.
	 */
	class Onclickback implements OnClickListener {
		private LinearLayout ly;

		Onclickback(LinearLayout _ly) {
			this.ly = _ly;
		}

		@Override
		public void onClick(View v) {
			if (currentPage == 1) {
				device_title_left.setTextColor(Color.parseColor("#0094ff"));
				device_title_right.setTextColor(Color.parseColor("#cccccc"));
				isShowLayout(LayoutShow.LAYOUT0);
				ly.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.VISIBLE);
				linearLayoutright.setVisibility(View.GONE);
			} else {
				device_title_right.setTextColor(Color.parseColor("#0094ff"));
				device_title_left.setTextColor(Color.parseColor("#cccccc"));
				isShowLayout(LayoutShow.LAYOUT0);
				ly.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.GONE);
				linearLayoutright.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Handles a tap on a model item: finds the first list entry whose ItemText equals the tapped
	 * label, records its position for the active tab and fills that tab's Sid and model fields.
	 * With duplicate labels, the first match wins.
	 */
	public class deviceAddTypeEvent implements OnClickListener {
		TextView txt;TextView device_type1;
		private ArrayList<HashMap<String, Object>> _list;

		deviceAddTypeEvent(ArrayList<HashMap<String, Object>> list, TextView txtid,TextView type) {
			this.txt = txtid;this.device_type1=type;
			this._list = list;
		}

		@Override
		public void onClick(View v) {
			String type = ((TextView) v).getText().toString();
			int a = 0;

			HashMap<String, Object> map = null;
			for (HashMap<String, Object> itme : this._list) {
				if (itme.get("ItemText").toString().equals(type)) {
					if (currentPage == 1) {
						index1 = a;
					} else {
						index2 = a;
					}
					map = itme;
					break;
				}
				a++;
			}
			v.setBackgroundResource(R.drawable.device_type_green_bg);
			txt.setText(map.get("Sid").toString());
			device_type1.setText(map.get("ItemText").toString());

			// A single-color pick clears the size, so a size must come from a color mode or the
			// size page before submitdan can split it.
			if (currentPage == 1) {
				pageIndex1 = change.pageindexSim();
				txt_device_fanwei.setText("");
				isShowLayout(LayoutShow.LAYOUT0);
				layout1.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.VISIBLE);
				linearLayoutright.setVisibility(View.GONE);
			} else {
				pageIndex2 = change.pageindexfull();
				// For the full-color tab, the map supplies the caps and the default size: sweight
				// 256 and sheight 128 would set the size text to 256*128 and fullS to 32768.
				FullWidth = Integer.parseInt(map.get("Width").toString());
				FullHeight = Integer.parseInt(map.get("Height").toString());
				fullS = Integer.parseInt(map.get("sweight").toString())* Integer.parseInt(map.get("sheight").toString());
				txt_device_quan__fanwei.setText(map.get("sweight").toString()
						+ "*" + map.get("sheight").toString());
				isShowLayout(LayoutShow.LAYOUT0);
				layout1.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.device_add_child_hidden));
				linearLayoutleft.setVisibility(View.GONE);
				linearLayoutright.setVisibility(View.VISIBLE);
			}

		}
	}

	/*
	 * 提交单胆卡操作
	 */
	private void submitdan() {
		// Checks name, model and mode in that order, then the size against the limits of the
		// chosen mode; only the upper bounds are checked here, because the size page applies the
		// lower ones.
		String txt_xinghao = txt_device_type.getText().toString();//型号

		SimpleColorCard.ColorMode colorMode = deviceColor;//色彩模式
		String fanwei = txt_device_fanwei.getText().toString();
		String deviceName = device_add_name.getText().toString();

		if ("".equals(deviceName)) {
			Toast.makeText(_context, _context.getString(R.string.required_card_name), Toast.LENGTH_SHORT).show();
		} else if ("".equals(txt_xinghao)) {
			Toast.makeText(_context, _context.getString(R.string.required_card_model), Toast.LENGTH_SHORT).show();
		} else if ("".equals(txt_device_moshi.getText().toString())) {
			Toast.makeText(_context, _context.getString(R.string.required_color_mode), Toast.LENGTH_SHORT).show();
		} else {

			// The size text is in W*H form, so part 0 is the width and part 1 the height.
			int mwidth = Integer.parseInt(fanwei.split("\\*")[0]);
			int mheight = Integer.parseInt(fanwei.split("\\*")[1]);

			if (mwidth > SingleWidth) {
				Toast.makeText(_context, _context.getString(R.string.invaid_max_width), Toast.LENGTH_SHORT).show();
				return;
			} else if (mheight > SingleHeight) {
				Toast.makeText(_context, _context.getString(R.string.invaid_max_height), Toast.LENGTH_SHORT).show();
				return;
			}

			ColorMode ColorsMod = colorMode;

			// Built with a fresh random UUID, height before width in the argument list, the
			// current date, and the chosen color mode with GrayMode.OneBit.
			CardConfig cardconfig = new CardConfig(UUID.randomUUID().toString(),
					deviceName, "0.0.0.0", mheight,
					mwidth, txt_xinghao, new Date(), 0, ColorsMod,
					GrayMode.OneBit, "false", 0);
			// The model id is the Sid written into dansid when the model was picked.
			cardconfig.setModelId(Integer.parseInt(dansid.getText().toString()));
			try {
				// Any exception from saving shows the failure toast and leaves the dialog open
				// with its input, so the user can try again.
				CardListHelper.addCard(_context, cardconfig);
				roundDialog.dismiss();
				Toast.makeText(_context,
						_context.getString(R.string.device_add_success),
						Toast.LENGTH_SHORT).show();
				// 提交了之后
				pageIndex1 = -1;
				// Clears this tab's selections after a save, so the next open marks no model or
				// mode.
				index1 = -1;
				colorIndex1 = -1;
				if (mOnSubmitListener != null) {
					mOnSubmitListener.onSubmitDan(cardconfig);
				}
			} catch (Exception e) {
				Toast.makeText(_context,
						_context.getString(R.string.device_add_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/*
	 * 提交全彩卡操作
	 */
	private void submitquan() {
		// Checks the model before the name, then the size against the chosen model's caps and
		// against zero.
		String txt_xinghao = txt_device_quan_type.getText().toString();
		String fanwei = txt_device_quan__fanwei.getText().toString();
		String deviceName = device_quan_add_name.getText().toString();
		if ("".equals(txt_xinghao)) {
			Toast.makeText(_context, _context.getString(R.string.required_card_model), Toast.LENGTH_SHORT).show();
		} else if ("".equals(deviceName)) {
			Toast.makeText(_context, _context.getString(R.string.required_card_name), Toast.LENGTH_SHORT).show();
		} else {

			int mwidth = Integer.parseInt(fanwei.split("\\*")[0]);
			int mheight = Integer.parseInt(fanwei.split("\\*")[1]);
			if (mwidth > FullWidth) {
				Toast.makeText(_context, _context.getString(R.string.invaid_max_width), Toast.LENGTH_SHORT).show();
				return;
			} else if (mheight > FullHeight) {
				Toast.makeText(_context, _context.getString(R.string.invaid_max_height), Toast.LENGTH_SHORT).show();
				return;
			} else if (mwidth == 0 || mheight == 0) {
				Toast.makeText(_context, _context.getString(R.string.device_width_or_height_cannot_be_zero),Toast.LENGTH_SHORT).show();
				return;
			}

			CardConfig cardconfig = new CardConfig(UUID.randomUUID().toString(),
					deviceName, "0.0.0.0", mheight,
					mwidth, txt_xinghao, new Date(), 1, "false", 0);
			// The model id is the Sid that deviceAddTypeEvent wrote into qunasid.
			cardconfig.setModelId(Integer.parseInt(qunasid.getText().toString()));
			try {
				// Uses the same save path as submitdan: a failure keeps the dialog open, while a
				// success dismisses it, clears the full-color selections and calls onSubmitQuan.
				CardListHelper.addCard(_context, cardconfig);
				roundDialog.dismiss();
				Toast.makeText(_context,
						_context.getString(R.string.device_add_success),
						Toast.LENGTH_SHORT).show();
				// 提交了之后
				pageIndex2 = -1;
				index2 = -1;
				colorIndex2 = -1;
				if (mOnSubmitListener != null) {
					mOnSubmitListener.onSubmitQuan(cardconfig);
				}
			} catch (Exception e) {
				Toast.makeText(_context, _context.getString(R.string.device_add_fail),Toast.LENGTH_SHORT).show();
			}

		}
	}

}
