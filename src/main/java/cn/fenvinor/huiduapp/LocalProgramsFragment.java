/*
 * Shows the programs stored on the device as a pull-to-refresh list, and lets the user create,
 * open and delete them. GetProgramListData turns each ProgramListHelper record into a HashMap row
 * in program_list, and refreshProgramList hands a copy of those rows to ProgramListAdapters. A
 * two-page dialog collects a name, size and colour mode or card type, then starts the matching
 * editor activity. Deletes run in AsyncTasks and report back through publishProgress. Checked rows
 * are tracked in isSelected and the static selectCount. A "deleteStart" value in the
 * "deleteShared" preferences blocks a new single delete until a refresh clears it. onAttach must
 * run before onCreateView, because onCreateView uses programsActivity.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.common.EditTextValidation;
import cn.fenvinor.huiduapp.common.SPHelper;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.ProgramParams;
import cn.fenvinor.huiduapp.util.ProgramUtil;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.RoundDialog;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.fenvinor.applibs.entity.model.CreateProgramWH;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the dismiss listener of the batch-delete confirmation dialog, so closing that
 * dialog in any way leaves edit mode.
 */
public class LocalProgramsFragment extends Fragment implements RefreshListView.RefreshListViewListener,
		RoundDialog.RoundDialogDismissListener {
	private int start = 0;
	private RefreshTask mRefreshTask;
	private FilterMenuDialog filerMenuDialog = null;
	private SPHelper sphelper;

	private ArrayList<String> mTypes;
	/**
	 * Pixel side of each square cell in the type grid, set in initProgramTypeGrid as 80% of the
	 * screen width split over five cells.
	 */
	private int mGirdItemSize;
	private ProgramTypeAdapter mProgramGridAdapter;
	private CreateProgramWH createProgramWH;
	/**
	 * The next five fields hold the size limits of the currently chosen full-colour card type.
	 * They are filled from CreateProgramWH when a grid cell is tapped and read by the width and
	 * height text watchers.
	 */
	private int fullWidth;
	private int fullHeight;
	private int fullSwidth;
	private int fullSheight;
	/**
	 * Area cap equal to the suggested width times the suggested height. For example, 128 and 64
	 * give 8192, so a width of 256 allows a height of at most 32.
	 */
	private int fullS;

	// add program dialog
	private View mDialogView;
	private View layout0;
	private View layout1;
	private View mColorModeLayout;
	private GridView mProgramTypeGrid;
	private TextView mSelectLayoutTitle;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;

	private TextView type_txt1;
	private TextView type_txt2;
	private TextView type_txt3;

	private TextView mSingeColor;
	private TextView mFullColor;

	private TextView mModeOrTypeName;

	private TextView mModeOrTypeText;
	private EditText mProgramName;
	private EditText mProgramWidth;
	private EditText mProgramHeight;

	private InputMethodManager imm;
	private ProgramsActivity programsActivity;
	private View mAddProgram;
	private RoundDialog mAddProgramDialog;
	private Handler mHandler;

	/**
	 * True while the single-colour tab is active. It decides which create method the submit button
	 * calls, and it turns off the full-colour clamping in the text watchers.
	 */
	private boolean singleColor;

	/**
	 * 0, 1 or 2 for single, dual or three colour. It is sent to the single-colour editor as
	 * "color_level".
	 */
	private int mSelectedColorMode = 0;
	/**
	 * Index into mTypes, or -1 when no type is chosen. It is reset on dialog dismiss and whenever
	 * the full-colour tab is tapped.
	 */
	private int mSelectedProgramType = -1;

	private Context _context;

	private LinearLayout listlayout;
	private LinearLayout nodeprogram;

	// program item
	private ImageView program_type_icon, program_delete;
	private CheckBox program_checkbox;
	/**
	 * Static, so it keeps counting RefreshTask runs across fragment instances; each run copies it
	 * into start.
	 */
	private static int refreshCnt = 0;
	private TextView program_Name, program_Size, program_ColorModel, program_GrayModle, program_time;

	// program list
	private List<HashMap<String, Object>> program_list;
	private ProgramListAdapters mProgramListAdapter;
	private RefreshListView mListView;
	public boolean isEditMode;
	/**
	 * Static count of checked rows. The checkbox listener raises or lowers it, and exitEditMode
	 * sets it back to 0. The activity's counter, the confirm hint and the progress total all show
	 * it.
	 */
	static int selectCount = 0;
	/**
	 * Maps a list position to its checked state. GetProgramListData fills it with false for each
	 * row, and the batch delete walks it by index 0..size-1 against program_list.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private AnimationDrawable animationDrawable;
	private AllChoiceDeleteAsyncTask delete_synctask;
	private ClickDeleteAsyncTask click_delete_synctask;
	private TextView program_delete_dialog_current_textview;
	private TextView program_delete_dialog_total_textview;
	private ImageView program_delete_dialog_progress_img;
	private RoundDialog roundDialog;
	private LinearLayout program_delete_dialog_linear_1, program_delete_dialog_linear_2;
	/**
	 * Number of rows the batch delete has handled so far; onPostExecute sets it back to 0.
	 */
	private int current_progress = 0;

	/**
	 * Marker sent through publishProgress so that onProgressUpdate can tell a failure apart from a
	 * progress value.
	 */
	private static final int DELETE_FAILED = 10000;
	private TextView txt_program_delete;

	private ALLDeleteHandler allDeleteHandler;
	private ButtonGroup Program_delete_submit;
	private ButtonGroup deleteSingleProgramIng;
	/**
	 * Holds the int "deleteStart" and the boolean "isClickDelete". A "deleteStart" above 0 stops a
	 * new single delete from opening. A missing key reads as 1, which also blocks.
	 */
	private SharedPreferences deleteShared;

	protected int deleteStart = 0;
	private boolean isClickDelete = false;
	private SharedPreferences.Editor editor;
	/**
	 * Row map of the program being deleted; both delete tasks overwrite it.
	 */
	private HashMap<String, Object> mod2;

	/**
	 * Inflates the layout, wires the list and the add button, and stores deleteStart 0 so single
	 * deletes are open when the view is first shown.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_local_programs, container, false);
		sphelper = new SPHelper();
		mAddProgram = v.findViewById(R.id.add_program);

		mListView = (RefreshListView) v.findViewById(R.id.xListView);

		nodeprogram = (LinearLayout) v.findViewById(R.id.nodeprogram);
		listlayout = (LinearLayout) v.findViewById(R.id.listlayout);

		isSelected = new HashMap<Integer, Boolean>();
		mHandler = new Handler();
		allDeleteHandler = new ALLDeleteHandler(LocalProgramsFragment.this);

		initProgramListview();
		mAddProgram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button turns 90 degrees about its centre over 400 ms. The dialog view is
				// inflated again on every tap, so each dialog opens on the single-colour tab with
				// empty fields.
				RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(400);
				mAddProgram.startAnimation(rotateAnimation);
				initDialogView();
				showDialog();
				Animation addAnim = AnimationUtils.loadAnimation(_context, R.anim.view_alpha_menu);
				mDialogView.startAnimation(addAnim);
			}
		});

		// programsActivity comes from onAttach. apply() writes in the background, while the later
		// writes in this class use commit() and write at once.
		deleteShared = programsActivity.getSharedPreferences("deleteShared", Context.MODE_PRIVATE);
		editor = deleteShared.edit();
		editor.putInt("deleteStart", deleteStart);
		editor.apply();
		return v;
	}

	/**
	 * Both pages come from the same inflated view. initLayout1 creates mProgramGridAdapter, which
	 * the full-colour tab listener from initLayout0 uses only when it is clicked.
	 */
	private void initDialogView() {
		imm = (InputMethodManager) programsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		mDialogView = View.inflate(programsActivity, R.layout.dialog_add_program, null);

		initLayout0();
		initLayout1();
	}

	/**
	 * Form page: tabs for the two colour kinds, a field that opens the picker page, and name,
	 * width and height inputs. It starts in single-colour mode.
	 */
	private void initLayout0() {
		layout0 = mDialogView.findViewById(R.id.layout0);
		mSingeColor = (TextView) mDialogView.findViewById(R.id.single_color);
		mFullColor = (TextView) mDialogView.findViewById(R.id.full_color);
		mModeOrTypeName = (TextView) mDialogView.findViewById(R.id.mode_or_type_name);
		mModeOrTypeText = (TextView) mDialogView.findViewById(R.id.mode_or_type_text);
		mProgramName = (EditText) mDialogView.findViewById(R.id.program_name);
		mProgramWidth = (EditText) mDialogView.findViewById(R.id.program_width);
		mProgramHeight = (EditText) mDialogView.findViewById(R.id.program_height);
		mModeOrTypeText.setText(getResources().getString(R.string.single_color));
		singleColor = true;

		// Hides the keyboard, then sends the form to the create method for the active tab.
		mDialogView.findViewById(R.id.add_program_sumit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				if (singleColor) {
					createSingleColorProgram();
				} else {

					createFullColorProgram();
				}
			}
		});

		// Width and height are cleared because the two modes accept different size ranges.
		mSingeColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSingeColor.setTextColor(Color.parseColor("#0094ff"));
				mFullColor.setTextColor(Color.parseColor("#cccccc"));
				mModeOrTypeName.setText(getString(R.string.set_ColorMode));
				mModeOrTypeText.setText(getResources().getString(R.string.single_color));
				mSelectedColorMode = 0;
				singleColor = true;

				mProgramWidth.setText("");
				mProgramHeight.setText("");

			}
		});

		// Clearing the type text also turns off the width and height clamping until a type is
		// chosen, since both watchers need that text to be non-empty. notifyDataSetChanged redraws
		// the grid so no cell stays highlighted.
		mFullColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSingeColor.setTextColor(Color.parseColor("#cccccc"));
				mFullColor.setTextColor(Color.parseColor("#0094ff"));
				mModeOrTypeName.setText(getString(R.string.program_type));
				mModeOrTypeText.setText("");
				mSelectedProgramType = -1;
				mProgramGridAdapter.notifyDataSetChanged();

				singleColor = false;
				mProgramWidth.setText("");
				mProgramHeight.setText("");
			}
		});
		// Opens the picker page, showing either the colour-mode rows or the type grid depending on
		// the active tab.
		mModeOrTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout(1);
				if (singleColor) {
					setColorModel(mSelectedColorMode);
					mSelectLayoutTitle.setText(getString(R.string.device_ColorModel));
					mProgramTypeGrid.setVisibility(View.INVISIBLE);
					mColorModeLayout.setVisibility(View.VISIBLE);
				} else {
					mSelectLayoutTitle.setText(getString(R.string.program_type));
					mProgramTypeGrid.setVisibility(View.VISIBLE);
					mColorModeLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// A lone "0" is erased. In full-colour mode with a type chosen, the width is first capped
		// at fullWidth, and the height limit is then fullS / width. The height is lowered only
		// when that limit is within fullHeight. Example: fullS 8192 with width 256 gives 32, so a
		// height of 64 becomes 32. Calling setText here fires this watcher again with the capped
		// value.
		mProgramWidth.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {
			@Override
			public void setValidation(Editable s) {
				if (s.toString().trim().length() == 1 && s.toString().equals("0")) {
					mProgramWidth.setText("");
				}
				if (!singleColor && (mModeOrTypeText.getText().toString().length() > 0)
						&& (s.length() > 0 && !s.toString().equals("0"))) {

					int ew = Integer.parseInt(mProgramWidth.getText().toString());
					if (ew > fullWidth) {
						mProgramWidth.setText(fullWidth + "");
						ew = fullWidth;
					}
					int eh = 0;
					if (!"".equals(mProgramHeight.getText().toString())) {
						eh = Integer.parseInt(mProgramHeight.getText().toString());
					}
					// Integer division rounds the height limit down. For example, 8192 / 300 gives
					// 27.
					if (ew != 0) {
						int h = fullS / ew;
						if (h <= fullHeight) {
							if (eh > h) {
								mProgramHeight.setText(h + "");
							}
						}
					}

				}
			}
		}));

		// With a width entered, the height is capped at fullS / width. Without one, it is capped
		// at fullHeight. For example, with no width and a fullHeight of 512, typing 600 gives 512.
		// Unlike the width watcher, the width-based cap here does not check fullHeight.
		mProgramHeight.addTextChangedListener(new EditTextValidation(new EditTextValidation.Validation() {
			@Override
			public void setValidation(Editable s) {
				if (s.toString().trim().length() == 1 && s.toString().equals("0")) {
					mProgramHeight.setText("");
				}

				if (!singleColor && (mModeOrTypeText.getText().toString().length() > 0)
						&& (s.length() > 0 && !s.toString().equals("0"))) {

					int eh = Integer.parseInt(mProgramHeight.getText().toString());
					if (eh != 0) {
						int ew = 0;
						if (!"".equals(mProgramWidth.getText().toString())) {
							ew = Integer.parseInt(mProgramWidth.getText().toString());
						}
						if (ew != 0) {
							int h = fullS / ew;
							if (eh > h) {
								mProgramHeight.setText(h + "");
							}
						} else {
							if (eh > fullHeight) {
								mProgramHeight.setText(fullHeight + "");
							}
						}
					}

				}
			}
		}));
	}

	/**
	 * Picker page. A choice takes effect as soon as it is tapped, so Cancel and Confirm both just
	 * return to the form.
	 */
	private void initLayout1() {
		layout1 = mDialogView.findViewById(R.id.layout1);
		img1 = (ImageView) mDialogView.findViewById(R.id.img1);
		img2 = (ImageView) mDialogView.findViewById(R.id.img2);
		img3 = (ImageView) mDialogView.findViewById(R.id.img3);
		type_txt1 = (TextView) mDialogView.findViewById(R.id.type_txt1);
		type_txt2 = (TextView) mDialogView.findViewById(R.id.type_txt2);
		type_txt3 = (TextView) mDialogView.findViewById(R.id.type_txt3);
		mSelectLayoutTitle = (TextView) mDialogView.findViewById(R.id.minor_title);

		mColorModeLayout = mDialogView.findViewById(R.id.color_mode_layout);

		mProgramTypeGrid = (GridView) mDialogView.findViewById(R.id.program_type_grid);
		initProgramTypeGrid();

		mDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout(0);
			}
		});
		mDialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout(0);
			}
		});

		// Each colour-mode row selects its mode, writes its label into the form and goes back to
		// the form page.
		mDialogView.findViewById(R.id.colorModle1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColorModel(0);
				mModeOrTypeText.setText(getResources().getString(R.string.single_color));
				showLayout(0);
			}
		});
		mDialogView.findViewById(R.id.colorModle2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColorModel(1);
				mModeOrTypeText.setText(getResources().getString(R.string.dual_color));
				showLayout(0);
			}
		});
		mDialogView.findViewById(R.id.colorModle3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColorModel(2);
				mModeOrTypeText.setText(getResources().getString(R.string.three_color));
				showLayout(0);
			}
		});
	}

	/**
	 * Every ProgramType constant except the last, in declaration order, becomes a grid entry. The
	 * entry's position is the value kept in mSelectedProgramType.
	 */
	private void initProgramTypeGrid() {
		mTypes = new ArrayList<String>();
		ProgramType[] values = ProgramType.values();
		for (int i = 0; i < values.length - 1; i++)
			mTypes.add(values[i].toString());

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, a 1080-pixel-wide screen gives 1080 * 0.8 / 5 = 172.8, cut to 172.
		mGirdItemSize = (int) (metrics.widthPixels * 0.8 / 5);

		mProgramGridAdapter = new ProgramTypeAdapter(mTypes);
		mProgramTypeGrid.setAdapter(mProgramGridAdapter);
		mProgramTypeGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * The dismiss listener resets the mode and type, so the next dialog starts with no stale
	 * selection. This covers dismissals from the create methods too.
	 */
	private void showDialog() {
		mAddProgramDialog = new RoundDialog(getActivity(), mDialogView, R.style.round_dialog);
		mAddProgramDialog.setOffSize(0, 0);
		mAddProgramDialog.setPositionToDispaly_Width(Gravity.CENTER, 100, false);
		mAddProgramDialog.show();
		mAddProgramDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSelectedColorMode = 0;
				mSelectedProgramType = -1;
			}
		});
	}

	/**
	 * Needs both width and height. The name falls back to a default string when left empty.
	 */
	private void createSingleColorProgram() {
		String name = mProgramName.getText().toString();
		String width = mProgramWidth.getText().toString();
		String height = mProgramHeight.getText().toString();
		if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			Toast.makeText(_context, getResources().getString(R.string.program_information_incomplete), Toast.LENGTH_SHORT).show();
			return;
		}
		long w, h;
		// Example against the rule below: 96 by 40 passes, while 100 by 40 fails because 100 % 16
		// is 4.
		w = Long.parseLong(width);
		h = Long.parseLong(height);

		// w%16 h%8 w,h(0,8192] (0,512]
		if ((w % 16 != 0 || h % 8 != 0) || (w == 0 || h == 0) || (w > 8192 || h > 512)) {
			Toast.makeText(_context, getResources().getString(R.string.width_height_unsupport), Toast.LENGTH_SHORT).show();
			return;
		}
		// Width and height are checked to fit in int before the casts. The colour mode goes along
		// as "color_level", and "gray_level" is fixed at 1.
		Intent intent = new Intent(programsActivity, SimplifyColorProgramActivity.class);
		if (TextUtils.isEmpty(name)) {
			name = getString(R.string.default_program_name);
		}
		intent.putExtra("program_name", name);
		intent.putExtra("width", (int) w);
		intent.putExtra("height", (int) h);
		intent.putExtra("color_level", mSelectedColorMode);
		intent.putExtra("gray_level", 1);
		startActivity(intent);
		mAddProgramDialog.dismiss();
	}

	/**
	 * Needs a width, a height and a chosen card type. Each side must lie within 8..9999, so 7 or
	 * 10000 is rejected.
	 */
	private void createFullColorProgram() {
		String name = mProgramName.getText().toString();
		String width = mProgramWidth.getText().toString();
		String height = mProgramHeight.getText().toString();

		if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height) || mSelectedProgramType == -1) {
			Toast.makeText(_context, getResources().getString(R.string.program_information_incomplete), Toast.LENGTH_SHORT).show();
			return;
		}
		long w, h;
		w = Long.parseLong(width);
		h = Long.parseLong(height);
		if (w > 9999 || w < 8 || h > 9999 || h < 8) {
			Toast.makeText(_context, getResources().getString(R.string.width_height_unsupport), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(programsActivity, FcProgramActivity.class);
		ProgramParams programParams = new ProgramParams();
		if (TextUtils.isEmpty(name)) {
			name = getString(R.string.default_program_name);
		}
		programParams.programName = name;
		// The card model sent to the editor is the ProgramType text shown in the grid cell.
		programParams.cardModel = mTypes.get(mSelectedProgramType);
		programParams.width = (int) w;
		programParams.height = (int) h;
		intent.putExtra("params", programParams);

		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.full_panel_open, R.anim.full_panel_close);

		mAddProgramDialog.dismiss();
	}

	/**
	 * Greys out all three rows, then highlights the one given. Any value outside 0..2 leaves every
	 * row unselected and mSelectedColorMode unchanged.
	 */
	private void setColorModel(int i) {
		type_txt1.setTextColor(Color.parseColor("#666666"));
		type_txt2.setTextColor(Color.parseColor("#666666"));
		type_txt3.setTextColor(Color.parseColor("#666666"));
		img1.setImageResource(R.drawable.item_unselect);
		img2.setImageResource(R.drawable.item_unselect);
		img3.setImageResource(R.drawable.item_unselect);
		switch (i) {
		case 0:
			type_txt1.setTextColor(Color.parseColor("#0099ff"));
			img1.setImageResource(R.drawable.item_inselect);
			mSelectedColorMode = 0;
			break;
		case 1:
			type_txt2.setTextColor(Color.parseColor("#0099ff"));
			img2.setImageResource(R.drawable.item_inselect);
			mSelectedColorMode = 1;
			break;
		case 2:
			type_txt3.setTextColor(Color.parseColor("#0099ff"));
			img3.setImageResource(R.drawable.item_inselect);
			mSelectedColorMode = 2;
			break;
		}
	}

	/**
	 * Both fields sit in the dialog window, so either token closes the keyboard that the dialog
	 * opened.
	 */
	private void hideSoftInput() {
		imm.hideSoftInputFromWindow(mProgramHeight.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mProgramWidth.getWindowToken(), 0);
	}

	/**
	 * 0 shows the form page and 1 shows the picker page, each with a slide animation. Any other
	 * value only hides the keyboard.
	 */
	public void showLayout(int i) {
		switch (i) {
		case 0:
			layout0.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.device_add_base_show));
			layout1.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.device_add_child_hidden));
			layout1.setVisibility(View.INVISIBLE);
			layout0.setVisibility(View.VISIBLE);
			break;
		case 1:
			layout0.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.device_add_base_hidden));
			layout1.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.device_add_child_show));
			layout0.setVisibility(View.INVISIBLE);
			layout1.setVisibility(View.VISIBLE);
			break;
		}
		// The keyboard is hidden 250 ms later, on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSoftInput();
			}
		}, 250);
	}

	/**
	 * Runs on the main thread through mHandler. It reloads the rows and clears the stored delete
	 * lock and isClickDelete. commit() writes them at once, so the next delete tap sees the
	 * unlocked value. onLoad then ends the refresh.
	 */
	private class RefreshTask implements Runnable {
		public void run() {
			start = ++refreshCnt;
			refreshProgramList();

			deleteStart = 0;
			editor.putInt("deleteStart", deleteStart);
			isClickDelete = false;
			editor.putBoolean("isClickDelete", isClickDelete);
			editor.commit();
			onLoad();
		}
	}

	/**
	 * Stops the list's refresh and load-more indicators and stamps the refresh time. A
	 * single-delete menu still showing at this point is how a successful single delete ends: its
	 * buttons are restored for the next use, the menu is closed and a success toast appears.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
		if(filerMenuDialog!=null){
			if ((filerMenuDialog.isShowing())) {
				filerMenuDialog.setOutsideTouchable(false);
				Program_delete_submit.setVisibility(View.VISIBLE);
				deleteSingleProgramIng.setVisibility(View.GONE);
				filerMenuDialog.dismiss();
				Toast.makeText(_context, getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One RefreshTask is reused and posted 1 s later. Pull-to-refresh, the batch delete and a
	 * successful single delete all start it.
	 */
	@Override
	public void onRefresh() {
		if (mRefreshTask == null) {
			mRefreshTask = new RefreshTask();
		}
		mHandler.postDelayed(mRefreshTask, 1000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * The checkbox listener passes the same map back, so this only matters for callers that supply
	 * a different map.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Rebuilds program_list in place, one map per stored program. Keys include "program_id",
	 * "program_Name", "width", "height", "program_Size" (for example "64*32"), the colour and grey
	 * levels, the shortened "program_time" and "isOrdinaryProgram". An empty or null store leaves
	 * the list empty and isSelected untouched.
	 */
	private void GetProgramListData(Context _context) {
		if (program_list == null) {
			program_list = new ArrayList<HashMap<String, Object>>();
		}
		program_list.clear();
		ProgramListHelper p = new ProgramListHelper(_context);
		List<ProgramListHelper.ProgramConfig> getProgramList = p.getProgramList();
		if ((getProgramList != null) && (getProgramList.size() > 0)) {
			for (int i = 0; i < getProgramList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				ProgramListHelper.ProgramConfig modle = getProgramList.get(i);
				int type = modle.getType();
				map.put("program_type", type);
				map.put("program_id", modle.getProgramId());
				map.put("program_Name", modle.getProgramName());
				map.put("width", modle.getScreenWidth());
				map.put("height", modle.getScreenHeight());
				map.put("program_Size", modle.getScreenWidth() + "*" + modle.getScreenHeight());
				map.put("program_ColorModel", modle.getColorLevel());
				map.put("program_GrayModle", modle.getGrayLevel());
				// The delete tasks later append " 00:00:00" to this value and parse it with
				// strToDateLong.
				map.put("program_time", dateToStr(modle.getUpdateTime()));
				map.put("isOrdinaryProgram", modle.getIsOrdinaryProgram());

				// "program_Type" is added only when a type is known. Without it, the row has no
				// card model.
				ProgramType programType = modle.getProgramType();
				if (programType != null) {
					map.put("program_Type", programType);
				}
				else if (1 == type) {
					// Full-color program without a stored type: take it from the matching card file.
					String filePath = FileHelper.getCardDirPath(getActivity());
					// Each file in the card directory is read as JSON into a FullCardFile. The
					// first one whose programId matches supplies the type.
					File file = new File(filePath);
					if (file.exists() && file.isDirectory()) {
						File[] cardFiles = file.listFiles();
						for (File f : cardFiles) {
							Gson g = new Gson();
							String getCardInfo = FileHelper.ReadFile(f.getPath());
							CardFileHelper.FullCardFile card = g.fromJson(getCardInfo, new TypeToken<CardFileHelper.FullCardFile>() {
							}.getType());
							if (card != null) {
								if (card.programId != null && card.programId.length() > 0) {
									if (modle.getProgramId().equals(card.programId)) {
										// A blank or missing card model name falls back to the
										// card id. CardHelper then turns it into a ProgramType.
										String cardModelName = card.mCardModelName == null ? null : card.mCardModelName.trim();
										if (cardModelName == null || cardModelName.length() == 0) {
											cardModelName = card.mCardId;
										}
										programType = CardHelper.getProgramTypeById(cardModelName);
										map.put("program_Type", programType);
										break;
									}
								}
							}
						}
					}
				}
				program_list.add(map);
			}
			// One false entry per row keeps the indexes of isSelected in line with program_list
			// positions.
			isSelected.clear();
			for (int i = 0; i < program_list.size(); i++) {
				isSelected.put(i, false);
			}
		}
	}

	/**
	 * For type 0, colours 0, 1 and 2 map to the single, dual and three-colour labels, and any
	 * other value shows "--". Every non-zero type is labelled full colour.
	 */
	public String getLoadColor(int color, int type) {
		String colorlevel = "--";
		if (type == 0) {
			switch (color) {
			case 0:
				colorlevel = getString(R.string.single_color);
				break;
			case 1:
				colorlevel = getString(R.string.dual_color);
				break;
			case 2:
				colorlevel = getString(R.string.three_color);
				break;
			}
		} else {
			colorlevel = getString(R.string.device_FullColor);
		}
		return colorlevel;
	}

	/**
	 * Returns characters 5 to 9, which is "MM-dd" for text that starts "yyyy-MM-dd". Shorter text
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String dateToStr(String strDate) {
		return strDate.substring(5, 10);
	}

	/**
	 * Parsing with a ParsePosition returns null on a mismatch instead of throwing ParseException.
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * Formats the date as "yyyy-MM-dd".
	 */
	public static String dateToStr(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(dateDate);
	}

	/**
	 * The host must be a ProgramsActivity, or the cast fails. The application context is used for
	 * toasts and helpers.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		programsActivity = (ProgramsActivity) activity;
		_context = activity.getApplicationContext();
	}

	/**
	 * Drops any RefreshTask still queued so that it does not run against a destroyed view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mRefreshTask);
	}

	/**
	 * While checkboxes are showing, the list is not reloaded, so checked positions keep pointing
	 * at the same rows.
	 */
	@Override
	public void onResume() {
		if (!isEditMode) {
		refreshProgramList();
		}
		super.onResume();

	}

	/**
	 * Switches between the list and the empty-state view. The adapter gets a copy of the rows, so
	 * it only changes on this call.
	 */
	public void refreshProgramList() {
		GetProgramListData(_context);
		if (program_list.size() > 0) {
			listlayout.setVisibility(View.VISIBLE);
			nodeprogram.setVisibility(View.GONE);
		} else {
			listlayout.setVisibility(View.GONE);
			nodeprogram.setVisibility(View.VISIBLE);
		}

		if (mProgramListAdapter != null) {
			mProgramListAdapter.setData(program_list);
			mProgramListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Load-more ends up disabled; only pull-to-refresh stays active.
	 */
	protected void initProgramListview() {
		mListView.setPullLoadEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setRefreshListViewListener(this);
		mProgramListAdapter = new ProgramListAdapters();
		mListView.setAdapter(mProgramListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view's header takes position 0
				HashMap<String, Object> map = program_list.get(position - 1);
				String ids = map.get("program_id").toString();

				Intent intent;
				// Rows that are not ordinary open by program type. Type 0 uses an implicit intent
				// with an action string. Other types open FcProgramActivity with the stored size,
				// name and card model. Ordinary rows open SimplifyColorProgramActivity by UUID.
				boolean isOrdinaryProgram = Boolean.parseBoolean(map.get("isOrdinaryProgram").toString());
				if (!isOrdinaryProgram) {
					int type = Integer.parseInt(map.get("program_type").toString());
					if (type == 0) {
						intent = new Intent("cn.fenvinor.simplecolorprogram.ProgramActivity");
						intent.putExtra("programUUID", ids);
					} else {
						intent = new Intent(programsActivity, FcProgramActivity.class);
						ProgramParams programParams = new ProgramParams();
						programParams.programId = ids;
						programParams.programName = map.get("program_Name").toString();
						programParams.width = (Integer) map.get("width");
						programParams.height = (Integer) map.get("height");
						// A full-colour row with no stored type and no matching card file leaves
						// cardModel unset.
						Object program_type = map.get("program_Type");
						if (program_type != null) {
							programParams.cardModel = program_type.toString();
						}
						intent.putExtra("params", programParams);
					}
				} else {
					intent = new Intent(programsActivity, SimplifyColorProgramActivity.class);
					intent.putExtra("programUUID", ids);
				}
				startActivity(intent);
				programsActivity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

			}
		});

		// Returning true consumes the long press, so no item click follows it.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				enterEditMode();
				return true;
			}
		});
	}

	/**
	 * Static and holding the fragment only weakly, so a queued message does not keep the fragment
	 * alive. Message 0 either asks the user to check rows or opens the batch-delete confirmation.
	 */
	public static class ALLDeleteHandler extends Handler {

		WeakReference<LocalProgramsFragment> mProgramFragment;

		public ALLDeleteHandler(LocalProgramsFragment programFragment) {
			mProgramFragment = new WeakReference<LocalProgramsFragment>(programFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalProgramsFragment programFragment = mProgramFragment.get();

			if (msg.what == 0) {
				if (selectCount == 0) {// 未选择任何条目，提示手机
					Toast.makeText(programFragment.getActivity(), programFragment.getString(R.string.choice_program_choice_hint) + "!", Toast.LENGTH_SHORT).show();
				} else {// 删除确认框
					// The confirmation layout has two panels. linear_1 holds the question and its
					// buttons; linear_2 holds the progress count and the spinner that the delete
					// task switches to.
					View sureDeleteDialog = LayoutInflater.from(programFragment.getActivity()).inflate(R.layout.program_center_dialog, null);

					programFragment.program_delete_dialog_linear_1 = (LinearLayout) sureDeleteDialog.findViewById(R.id.program_delete_dialog_linear_1);
					programFragment.program_delete_dialog_linear_2 = (LinearLayout) sureDeleteDialog.findViewById(R.id.program_delete_dialog_linear_2);
					TextView program_delete_dialog_textsure = (TextView) sureDeleteDialog.findViewById(R.id.program_delete_dialog_textsure);
					programFragment.program_delete_dialog_current_textview = (TextView) sureDeleteDialog
							.findViewById(R.id.program_delete_dialog_current_textview);
					programFragment.program_delete_dialog_total_textview = (TextView) sureDeleteDialog
							.findViewById(R.id.program_delete_dialog_total_textview);
					programFragment.program_delete_dialog_progress_img = (ImageView) sureDeleteDialog
							.findViewById(R.id.program_delete_dialog_progress_img);
					TextView program_delete_dialog_cancel = (TextView) sureDeleteDialog.findViewById(R.id.program_delete_dialog_cancel);
					TextView program_delete_dialog_textview = (TextView) sureDeleteDialog.findViewById(R.id.program_delete_dialog_textview);
					program_delete_dialog_textview.setText(programFragment.getString(R.string.delete_program_dialog_hint) + "  " + selectCount + "  "
							+ programFragment.getString(R.string.choice_program_choice_ge) + programFragment.getString(R.string.choice_program_item));
					// The loading_frame background is cast to AnimationDrawable so that the task's
					// onPreExecute can start it.
					programFragment.program_delete_dialog_progress_img.setBackgroundResource(R.drawable.loading_frame);
					programFragment.animationDrawable = (AnimationDrawable) programFragment.program_delete_dialog_progress_img.getBackground();

					// Registering the fragment as dismiss listener means any close of this dialog
					// calls exitEditMode.
					programFragment.roundDialog = new RoundDialog(programFragment.getActivity(), sureDeleteDialog, R.style.round_dialog);
					programFragment.roundDialog.setRoundDialogDismissListener(programFragment);
					programFragment.roundDialog.setOffSize(0, 0);
					programFragment.roundDialog.setPositionToDispaly_Width(Gravity.CENTER, 150, false);

					programFragment.roundDialog.show();
					// A new task is made per tap because an AsyncTask instance can execute only
					// once.
					program_delete_dialog_textsure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocalProgramsFragment programFragment = mProgramFragment.get();
							// 执行删除操作
							programFragment.delete_synctask = programFragment.new AllChoiceDeleteAsyncTask();
							programFragment.delete_synctask.execute();

						}
					});

					program_delete_dialog_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LocalProgramsFragment programFragment = mProgramFragment.get();
							programFragment.roundDialog.dismiss();
							programFragment.exitEditMode();
						}
					});
				}
			}
		}
	}

	/**
	 * Posts message 0 so the confirmation is built on the handler's thread.
	 */
	public void startAllDelete() {
		allDeleteHandler.sendEmptyMessage(0);
	}

	/**
	 * 进入编辑状态
	 */
	public void enterEditMode() {
		// Pull-to-refresh is turned off so that reloading cannot shift rows under the checked
		// positions. notifyDataSetChanged redraws the rows with checkboxes.
		programsActivity.enterEditStatus();
		isEditMode = true;
		mAddProgram.setVisibility(View.GONE);
		mProgramListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(false);
	}

	/**
	 * Clears the checks but keeps one entry per row, and shows a count of 0 in the activity.
	 */
	public void exitEditMode() {
		programsActivity.exitEditStatus();
		isEditMode = false;
		mListView.setPullRefreshEnable(true);
		mAddProgram.setVisibility(View.VISIBLE);
		mProgramListAdapter.notifyDataSetChanged();
		selectCount = 0;
		for (int i = 0; i < program_list.size(); i++) {
			isSelected.put(i, false);
		}
		programsActivity.setChoiceCountTxt(selectCount);
	}

	/**
	 * Keeps its own row list, filled only by setData. Its click handlers still index program_list,
	 * and the two match after each refresh.
	 */
	public class ProgramListAdapters extends BaseAdapter {
		private List<HashMap<String, Object>> mProgramList = new ArrayList<HashMap<String, Object>>();

		/**
		 * Copies the rows, so later changes to program_list do not alter what is shown until the
		 * next setData.
		 */
		public void setData(List<HashMap<String, Object>> programList) {
			mProgramList.clear();
			mProgramList.addAll(programList);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row instead of reusing convertView, so no old
			// listener carries over. The shared program_* fields end up pointing at the last row
			// built.
			View view = View.inflate(programsActivity, R.layout.program_listview_item, null);
			program_type_icon = (ImageView) view.findViewById(R.id.program_type_icon);
			program_delete = (ImageView) view.findViewById(R.id.program_delete);
			program_Name = (TextView) view.findViewById(R.id.program_Name);
			program_Size = (TextView) view.findViewById(R.id.program_Size);
			program_ColorModel = (TextView) view.findViewById(R.id.program_ColorModel);
			program_GrayModle = (TextView) view.findViewById(R.id.program_GrayModle);
			program_time = (TextView) view.findViewById(R.id.program_time);
			View program_status = view.findViewById(R.id.program_status);
			program_status.setVisibility(View.GONE);
			program_checkbox = (CheckBox) view.findViewById(R.id.program_checkbox);// 条目选择后的事件
			if (isEditMode) {
				program_delete.setVisibility(View.GONE);
				program_checkbox.setVisibility(View.VISIBLE);
				// The saved state is restored before the listener is attached, so restoring does
				// not change selectCount.
				program_checkbox.setChecked(isSelected.get(position));
				// Each check or uncheck moves selectCount by one and records the row's state, then
				// updates the activity's counter.
				program_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selectCount++;
							isSelected.put(position, true);
							setIsSelected(isSelected);
						} else {// 条目取消选择后的事件
							selectCount--;
							isSelected.put(position, false);
							setIsSelected(isSelected);
						}
						programsActivity.setChoiceCountTxt(selectCount);
					}
				});

			} else {
				program_delete.setVisibility(View.VISIBLE);
				program_checkbox.setVisibility(View.GONE);
			}

			// Opens the bottom menu that confirms deleting this row, unless the stored lock is
			// above 0.
			program_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean deleteLocked;
					if (deleteShared.getInt("deleteStart", 1) > 0) {
						deleteLocked = true;
					} else {
						deleteLocked = false;
					}
					if (deleteLocked) {
						Toast.makeText(_context, getString(R.string.txt_no_delete_program), Toast.LENGTH_SHORT).show();
					} else {
					// The menu is built once and then reused. Only this first build sets the lock
					// to 1 before the menu shows.
					if (filerMenuDialog == null) {

						deleteStart = 1;
						editor.putInt("deleteStart", deleteStart);
						editor.commit();

						View MsgView = View.inflate(programsActivity, R.layout.program_delete, null);
						filerMenuDialog = new FilterMenuDialog(programsActivity, MsgView, R.style.Bright_setting_dialog_Animation, null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						txt_program_delete = (TextView) MsgView.findViewById(R.id.txt_program_delete);
						Program_delete_submit = (ButtonGroup) MsgView.findViewById(R.id.device_delete_submit);
						deleteSingleProgramIng = (ButtonGroup) MsgView.findViewById(R.id.deleting);
					}

					// The row's name replaces "@E" in the prompt text.
					String program_name = program_list.get(position).get("program_Name").toString();
					txt_program_delete.setText(getString(R.string.txt_program).replace("@E", program_name));

					// The listener is replaced each time the menu opens, so it captures this row's
					// position. The selected index is passed on to ClickDeleteAsyncTask.
					Program_delete_submit.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
						@Override
						public void onItemChanged(int index) {
							click_delete_synctask = new ClickDeleteAsyncTask();
							click_delete_synctask.execute(index, position);
						}
					});

					filerMenuDialog.showAtLocation(programsActivity.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}}
			});

			// Labels come from the adapter's copy of the rows.
			Map<String, Object> item = mProgramList.get(position);
			int type = Integer.parseInt(item.get("program_type").toString());
			program_Name.setText(item.get("program_Name").toString());
			program_Size.setText(item.get("program_Size").toString());
			String programType = "";
			if (item.get("program_Type") != null) {
				programType = item.get("program_Type").toString();
			}
			// The grey label depends on the type and on the card-type text, which is empty when
			// the row has none.
			program_ColorModel.setText(getLoadColor(Integer.parseInt(item.get("program_ColorModel").toString()), type));
			String grayClearLevel = ProgramUtil.getLoadGray(getActivity().getApplication(), Integer.parseInt(item.get("program_GrayModle").toString()),
					type, programType);
			program_GrayModle.setText(grayClearLevel);
			// The stored time string is shortened again by the String form of dateToStr.
			program_time.setText(dateToStr(item.get("program_time").toString()));
			if (type == 0) {
				program_type_icon.setImageResource(R.drawable.program_item_simple_color);
				program_GrayModle.setTextColor(Color.parseColor("#33ccff"));
				program_ColorModel.setTextColor(Color.parseColor("#ff9900"));
			} else {
				program_GrayModle.setTextColor(Color.parseColor("#ff66cc"));

				program_type_icon.setImageResource(R.drawable.program_item_full_color);
				program_ColorModel.setTextColor(Color.parseColor("#0099ff"));
			}
			return view;
		}
	}

	/**
	 * Fills the full-colour type grid, highlighting the cell at mSelectedProgramType.
	 */
	private class ProgramTypeAdapter extends BaseAdapter {
		List<String> mItems;

		public ProgramTypeAdapter(List<String> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View item = View.inflate(getActivity(), R.layout.program_type_view, null);
			View container = item.findViewById(R.id.container);
			TextView text = (TextView) item.findViewById(R.id.textview);
			text.setText(mItems.get(position));
			if (mSelectedProgramType == position) {
				text.setBackgroundResource(R.drawable.shape_program_type_bg_selected);
			} else {
				text.setBackgroundResource(R.drawable.shape_program_type_bg_normal);
			}
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type label is set before the limits and the prefilled size. This way the
					// text watchers, which fire on the setText calls below, already apply the new
					// limits.
					mSelectedProgramType = position;
					notifyDataSetChanged();
					mModeOrTypeText.setText(mProgramGridAdapter.getItem(mSelectedProgramType).toString());
					showLayout(0);
					// SPHelper maps the type name to a model name and loads its size limits.
					String type = sphelper.getModelNameByProgramType(mTypes.get(mSelectedProgramType));
					createProgramWH = sphelper.getCreateProgramWH(_context, type);
					fullWidth = createProgramWH.getWidth();
					fullHeight = createProgramWH.getHeight();

					fullSwidth = createProgramWH.getsWidth();
					fullSheight = createProgramWH.getsHeight();

					// For example, a suggested 128 by 64 gives fullS 8192.
					fullS = fullSwidth * fullSheight;

					// Prefills the suggested size. Setting the width first lets its watcher cap
					// any height already entered before the height is replaced.
					mProgramWidth.setText(fullSwidth + "");
					mProgramHeight.setText(fullSheight + "");
				}
			});

			// Each cell is made a square of mGirdItemSize pixels.
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = mGirdItemSize;
			params.height = mGirdItemSize;
			container.setLayoutParams(params);

			return item;
		}
	}

	/**
	 * Called when the batch-delete dialog closes, whether through cancel or after the task
	 * finishes.
	 */
	@Override
	public void roundDialogDismiss() {
		exitEditMode();
	}

	/**
	 * Deletes every checked row. Each one publishes a running count, with an extra failure update
	 * when its delete throws. When done, the dialog closes, a refresh is queued and edit mode
	 * ends.
	 */
	class AllChoiceDeleteAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the question panel for the progress panel and shows the total to delete.
			program_delete_dialog_linear_1.setVisibility(View.GONE);
			program_delete_dialog_linear_2.setVisibility(View.VISIBLE);

			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}

			program_delete_dialog_total_textview.setText("" + selectCount);
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Walks isSelected by index, so program_list must still hold the rows that were
			// checked.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					current_progress++;
					mod2 = program_list.get(i);

					ProgramListHelper m = new ProgramListHelper(_context);

					// Rebuilds the record from the row map. The time gets " 00:00:00" appended so
					// that strToDateLong can parse it.
					ProgramListHelper.ProgramConfig modle = m.new ProgramConfig(mod2.get("program_id").toString(), mod2.get("program_Name").toString(),
							Integer.parseInt(mod2.get("width").toString()), Integer.parseInt(mod2.get("height").toString()),
							Integer.parseInt(mod2.get("program_ColorModel").toString()), Integer.parseInt(mod2.get("program_GrayModle").toString()),
							Integer.parseInt(mod2.get("program_type").toString()), strToDateLong(mod2.get("program_time").toString() + " 00:00:00"));
					try {
						m.deleteProgramList(modle);
					} catch (Exception e) {
						// A failed row still publishes its count afterwards, so the progress keeps
						// advancing.
						delete_synctask.publishProgress(modle.getProgramName(), DELETE_FAILED);
					}
					delete_synctask.publishProgress(current_progress);
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);

			// A two-value update carrying DELETE_FAILED shows a failure toast with the program
			// name. A one-value update is the running count. Both set only the field deleteStart
			// back to 0, not the stored preference.
			if (values.length == 2 && (Integer) values[1] == DELETE_FAILED) {
				Toast.makeText(_context, (String) values[0] + getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
				deleteStart = 0;
			} else {
				program_delete_dialog_current_textview.setText("" + (Integer) values[0]);
				deleteStart = 0;
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			// The count is reset so the next batch starts from 0. onRefresh then reloads the list
			// a second later.
			current_progress = 0;
			roundDialog.dismiss();

			program_delete_dialog_linear_1.setVisibility(View.VISIBLE);
			program_delete_dialog_linear_2.setVisibility(View.GONE);

			onRefresh();

			exitEditMode();
		}
	}

	/**
	 * Takes the menu's button index and the row position. Progress code 0 means cancel, 2 means
	 * deletion started and 1 means success. DELETE_FAILED together with the position means
	 * failure.
	 */
	private class ClickDeleteAsyncTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int index = params[0];
			int position = params[1];
			// Index 0 closes the menu without deleting; any other index deletes the row.
			if (index == 0) {
				click_delete_synctask.publishProgress(0);

			} else {
				click_delete_synctask.publishProgress(2);

				// The lock is written and committed here before the delete runs, so another delete
				// tap made meanwhile is blocked.
				deleteStart = 1;
				editor.putInt("deleteStart", deleteStart);
				isClickDelete = true;
				editor.putBoolean("isClickDelete", isClickDelete);
				editor.commit();

				// The row is read from program_list by the position captured when the menu opened.
				mod2 = program_list.get(position);
				ProgramListHelper m = new ProgramListHelper(_context);
				ProgramListHelper.ProgramConfig modle = m.new ProgramConfig(mod2.get("program_id").toString(), mod2.get("program_Name").toString(),
						Integer.parseInt(mod2.get("width").toString()), Integer.parseInt(mod2.get("height").toString()),
						Integer.parseInt(mod2.get("program_ColorModel").toString()), Integer.parseInt(mod2.get("program_GrayModle").toString()),
						Integer.parseInt(mod2.get("program_type").toString()), strToDateLong(mod2.get("program_time").toString()+" 00:00:00"));
				try {
					m.deleteProgramList(modle);
					click_delete_synctask.publishProgress(1);
				} catch (Exception e) {
					click_delete_synctask.publishProgress(DELETE_FAILED, position);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Cancel reopens single deletes and closes the menu. Success only queues a refresh;
			// RefreshTask then clears the lock, and onLoad closes the menu. Code 2 shows the
			// deleting buttons and stops outside touches from closing the menu.
			if (values[0] != null && values[0] == 0) {
				deleteStart = 0;
				editor.putInt("deleteStart", deleteStart);
				editor.commit();
				filerMenuDialog.dismiss();
			} else if (values[0] != null && 1 == values[0]) {
				onRefresh();
			} else if (values[0] != null && 2 == values[0]) {
				filerMenuDialog.setOutsideTouchable(false);
				Program_delete_submit.setVisibility(View.GONE);
				deleteSingleProgramIng.setVisibility(View.VISIBLE);

			} else if (values[1] != null) {
                values[1].intValue();
                // Reached for DELETE_FAILED, since it matches none of 0, 1 or 2 and carries a
                // second value. The lock is cleared, a failure toast is shown and the menu is
                // closed.
                deleteStart = 0;
                editor.putInt("deleteStart", deleteStart);
                isClickDelete = false;
                editor.putBoolean("isClickDelete", isClickDelete);
                editor.commit();
                Toast.makeText(_context, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                filerMenuDialog.dismiss();
			    }


		}
	}
	}
