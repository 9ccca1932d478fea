/*
 * Edits the first text area of the program held by the hosting activity. It covers content,
 * typeface, font size, color, effect, speed, hold time, clear-screen and end-to-end, and writes
 * every change straight into the shared Text and TextArea objects. Most changes end in
 * refreshAreaView, which saves the program JSON and re-renders: CharSequenceToBitmap turns the
 * text into bitmaps, GetLatticeBitmapTask scales them by the activity's scale in the background,
 * and a TextEffectView in the current area container plays them. onCreateView runs initData before
 * initView, and onResume draws the first preview once layout has finished. All four choice lists
 * share one ListView page, which is shown in the activity's two-stage container.
 */
package cn.fenvinor.simplifycolorprogram.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.imagelattice.HScale;
import cn.fenvinor.richeditor.CharSequenceToBitmap;
import cn.fenvinor.richeditor.ColorPickerDialog;
import cn.fenvinor.richeditor.RichEditHelper;
import cn.fenvinor.richeditor.TextContent;
import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.ProgramFileHelper;
import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.Text;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.simplifycolorprogram.IOnRefreshAreaListener;
import cn.fenvinor.simplifycolorprogram.IProgramBorderChange;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.simplifycolorprogram.adapter.EffectListViewAdapter;
import cn.fenvinor.simplifycolorprogram.adapter.EffectValueViewAdapter;
import cn.fenvinor.simplifycolorprogram.entity.CurrentAreaType;
import cn.fenvinor.simplifycolorprogram.view.TextEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.CustomAreaLinearLayout;
import cn.fenvinor.view.CustomCircular;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.MemoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TextSetFragment extends BaseFragment implements IOnRefreshAreaListener, IProgramBorderChange {

    /**
     * Root of the inflated layout. It is kept so that later onCreateView calls return the same
     * instance instead of inflating again.
     */
    View view;
    private SeekBar mEffectsSpeed;
    private TextView mEffectsSpeedValue;
    private List<Map<String, Object>> mEffectsList;
    private CustomSwitch mEffectsContinuous;
    private List<Map<String, Object>> mTypeFaceList;

    private TextView mEffectsValue;

    private TextView mFontSize;

    private SeekBar mFontSizeSeekBar;
    private TextView mTypeFace;
    /**
     * Speed choices for both the speed seek bar and the speed picker list. A seek position is an
     * index into this list, not a speed.
     */
    private List<Integer> mEffectsSpeedList = Utils.getEffecSpeedValueList();
    private RelativeLayout mHoldTimeLayout;
    /**
     * Hold-time choices, indexed the same way by the hold-time seek bar and picker.
     */
    private List<Integer> mEffectsStopTimeList = Utils.getEffectStopTimeValueList();
    private RelativeLayout mClearLayout;
    private RelativeLayout mEndToEndLayout;
    private SeekBar mEffectsHoldTime;
    private TextView mEffectsHoldTimeValue;
    private CustomSwitch mEffectsClear;
    private CustomSwitch mEffectsEndToEnd;
    private ListView mListView;
    /**
     * Set once onCreateView has inflated and bound the layout, so inflation and listener wiring
     * happen only on the first call.
     */
    private boolean initialized_0 = false;
    /**
     * Set once onResume has applied the memory-based length limit and asked for the first preview
     * draw.
     */
    private boolean initialized_1 = false;

    private SingleColorScreen mScreen;
    private Program mProgram;
    private ColorPickerDialog mForegroundColorPickerDialog;
    private EditText mEditText;
    /**
     * Renderer reused for every preview. display() configures it again before each render, and
     * addEffectViewToContainer reads its last image width afterwards.
     */
    private CharSequenceToBitmap helper = new CharSequenceToBitmap();

    private Text mText;
    private TextArea mTextArea;
    private Handler handler;
    /**
     * Text from the last debounced message that triggered a refresh. It starts null, so the first
     * message after typing always refreshes.
     */
    private String lastString;
    /**
     * Counter used as the Message 'what' for the typing debounce. Each edit posts its own value
     * and cancels the one before it.
     */
    private int msgCount = 0;
    private View mHoldTimeLine;
    private CustomCircular mFontColor;
    private View mClearLine;
    /**
     * Font sizes offered by the size seek bar, filled by getFontSizes. The seek progress is an
     * index into this list.
     */
    private List<Integer> mFontSizeList;
    String mTitle;
    /**
     * Size and color applied to the whole text whenever the spannable is rebuilt. initView
     * overwrites both from the stored text styles.
     */
    private int mFontSizeValue = 16;
    private int mColor = Color.RED;
    LinearLayout mListPage;
    /**
     * Set by GetLatticeBitmapTask when scaling stops for lack of memory. onPostExecute reads it to
     * decide whether to show the toast.
     */
    private boolean noBitmapFlag;
    private TextEffectView textEffectView;
    RelativeLayout item_show_effect;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //加载布局
        if (!initialized_0) {
            // Inflated with a null parent, so the root's own layout params from the XML are not
            // applied against the container.
            view = inflater.inflate(R.layout.fragment_simplify_text_set, null);
            // initData must run first: it finds mTextArea and mText, builds the effect, typeface
            // and size lists, and creates the handler, and initView reads all of them.
            initData();
            initView();
            initialized_0 = true;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //根据内存大小限制输入的文字长度
        if (!initialized_1) {
            // Level 1 limits input to 400 characters and level 2 to 700. Level 3 adds no length
            // filter.
            int level = totalMemoryLevel();
            if (level == 1) {
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
            } else if (level == 2) {
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(700)});
            }
            // Waits for layout so that the area container exists and has a size before the first
            // render.
            drawTextAreaCompleting();
            initialized_1 = true;
        }

    }

    /**
     * Takes the first area of type AREA_TYPE_TEXT. After this, every setting on the page reads and
     * writes that area's single Text object.
     */
    private void initData() {
        mScreen = mContext.screen;
        mProgram = mContext.program;
        if (mProgram.programAreas.size() > 0) {
            for (ProgramArea area : mProgram.programAreas) {
                if (area.type == ProgramArea.AREA_TYPE_TEXT) {
                    mTextArea = (TextArea) area;
                    break;
                }
            }
        }
        mText = mTextArea.text;
        loadData();
        // Registers this fragment for area refreshes from the activity and for border changes from
        // the program-settings fragment.
        mContext.setOnRefreshAreaListener(this);
        mContext.mProgramSetFragment.setProgramBorderChange(this);
    }

    /**
     * Splits the memory text on whitespace and uses it only when there are exactly two tokens. The
     * first token is parsed as a number: up to 1 gives level 1, above 1 up to 2 gives level 2, and
     * anything larger gives 3. For example, a first token of "1.5" gives 2 and "3" gives 3. A
     * token that cannot be parsed, or a different token count, leaves the default 1.
     */
    private int totalMemoryLevel() {
        int level = 1;
        String memoryStr = MemoryUtils.getTotalMemoryByFile(mContext);
        String[] memoryInfos = memoryStr.split("\\s+");
        if (memoryInfos != null && memoryInfos.length == 2) {
            memoryStr = memoryInfos[0];
            try {
                double m = Double.parseDouble(memoryStr.trim());
                if (!(m <= 1)) {
                    level = m <= 2 ? 2 : 3;
                }
            } catch (NumberFormatException e) {
            }
        }
        return level;
    }

    private void loadData() {

        //加载所有数据
        loadEffectsData();
        loadTypeFaceData();
        getFontSizes();

        // Debounce target for typing. Each message rebuilds the content from the EditText with one
        // color span and one size span over the full length, and keeps the Text model current even
        // when nothing changed. Saving and re-rendering happen only when the string differs from
        // lastString.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = mEditText.getText().toString();
                Spannable spannable = new SpannableStringBuilder(str);
                // Both spans cover the whole string, from 0 to its length. For an empty string
                // they collapse to zero-length spans at 0.
                spannable.setSpan(new ForegroundColorSpan(mColor), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The true flag makes the size count in density-independent pixels rather than raw
                // pixels.
                spannable.setSpan(new AbsoluteSizeSpan(mFontSizeValue, true), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mText.content = spannable;
                mText.textContent = RichEditHelper.convertToTextContent(spannable);
                if (!str.equals(lastString)) {
                    lastString = str;
                    refreshAreaView();
                }
            }
        };

    }

    /**
     * Builds the typeface picker items. Only the first key of each font map is stored, under
     * "name", and the Typeface itself is not kept. A map with no keys still adds an item, but
     * without a name.
     */
    private void loadTypeFaceData() {
        mTypeFaceList = new ArrayList<>();
        // The getInstance call comes before the read of the static allFonts list. Its return value
        // is not used here.
        TypefaceManager.getInstance(mContext);
        List<Map<String, Typeface>> list = TypefaceManager.allFonts;
        for (Map<String, Typeface> stringTypefaceMap : list) {
            Map<String, Object> item = new HashMap<>();
            Iterator<String> keys = stringTypefaceMap.keySet().iterator();
            if (keys.hasNext()) {
                item.put("name", keys.next());
            }
            mTypeFaceList.add(item);
        }
    }

    private void initView() {
        // Shared popup page for all four pickers. Each picker click sets its own adapter and item
        // listener on mListView before showing the page.
        mListPage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_simplify_two_stage, null);
        mListView = (ListView) mListPage.findViewById(R.id.listview_select);
        mEditText = (EditText) view.findViewById(R.id.text_content);
        // The initial text is set before the TextWatcher is attached, so it does not post a
        // debounce message.
        mEditText.setText(mText.content.toString());
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancels the message from the previous keystroke and posts a new one after 1000
                // ms. Only the last edit in a burst reaches the handler. For example, three keys
                // within a second post 0, 1 and 2, and only 2 is still pending when the delay
                // ends.
                if (msgCount != 0) {
                    handler.removeMessages(msgCount - 1);
                }
                handler.sendEmptyMessageDelayed(msgCount, 1000);
                msgCount++;
            }
        });

        mTypeFace = (TextView) view.findViewById(R.id.type_face_value);
        mTypeFace.setText(mText.fontFamily);
        //字体设置的点击事件
        view.findViewById(R.id.type_face_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves through the String overload, which matches on "name". An unknown family
                // gives the list size as the selected position.
                int selePosition = getItemIndex(mTypeFaceList, mText.fontFamily);
                listViewAdapter = new EffectListViewAdapter(mContext, mTypeFaceList, null, selePosition);
                mListView.setAdapter(listViewAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String typfaceName = mTypeFaceList.get(position).get("name").toString();
                        // The picked name is stored as fontFamily, and the resolved Typeface is
                        // passed to the renderer in display().
                        Typeface typeface = TypefaceManager.getInstance(mContext).getTypefaceByFamilyName(typfaceName, mContext);
                        mText.fontFamily = typfaceName;
                        mText.typeface = typeface;
                        refreshAreaView();
                        mTypeFace.setText(typfaceName);
                        mContext.hide_twoStage();
                    }
                });
                mContext.container.removeAllViews();
                mContext.container.addView(mListPage);
                mContext.show_twoStage();
            }
        });

        //字体大小的滚动条设置
        mFontSize = (TextView) view.findViewById(R.id.font_size_value);
        // Starts from the size stored in the text styles, or 16 if there is none. The seek
        // position is that size's index in mFontSizeList.
        int oldFontSize = parseFontSize(mText);
        mFontSizeValue = oldFontSize;
        mFontSize.setText(String.valueOf(oldFontSize));
        mFontSizeSeekBar = (SeekBar) view.findViewById(R.id.font_size_seekBar);
        mFontSizeSeekBar.setMax(mFontSizeList.size() - 1);
        mFontSizeSeekBar.setProgress(mFontSizeList.indexOf(oldFontSize));
        // While dragging, the model is rebuilt at every step but not rendered. refreshAreaView
        // runs only when the thumb is released.
        mFontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //改变字体的大小
                int fontSize = mFontSizeList.get(progress);
                mFontSizeValue = fontSize;
                mFontSize.setText(String.valueOf(fontSize));
                int color = mColor;
                String str = mEditText.getText().toString();
                Spannable spannable = new SpannableStringBuilder(str);
                spannable.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mText.content = spannable;
                mText.textContent = RichEditHelper.convertToTextContent(spannable);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshAreaView();
            }
        });

        //字体颜色设置
        int color = paresColor(mText);
        mColor = color;
        mFontColor = (CustomCircular) view.findViewById(R.id.font_color_value);
        mFontColor.setBackgroundColor(color);
        view.findViewById(R.id.text_color_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldColor = mColor;
                // The dialog receives the screen's color and gray levels along with the current
                // color.
                mForegroundColorPickerDialog = new ColorPickerDialog(mContext, oldColor, mScreen.colorLevel, mScreen.grayLevel);
                mForegroundColorPickerDialog.setDialogTitle(mContext.getResources().getString(cn.fenvinor.richeditor.R.string.font_fg_color));
                mForegroundColorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Reads the size back from the stored text styles instead of
                        // mFontSizeValue, then rebuilds both spans with the new color and
                        // refreshes at once.
                        int fontSize = parseFontSize(mText);
                        mFontColor.setBackgroundColor(color);
                        mColor = color;
                        String str = mEditText.getText().toString();
                        Spannable spannable = new SpannableStringBuilder(str);
                        spannable.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mText.content = spannable;
                        mText.textContent = RichEditHelper.convertToTextContent(spannable);
                        refreshAreaView();
                    }
                });
            }
        });
        //特技设置
        mEffectsValue = (TextView) view.findViewById(R.id.effects_value);
        // Uses the Object overload of getItemIndex, which compares against each item's "value",
        // and shows that item's name.
        String textEffect = mEffectsList.get(getItemIndex(mEffectsList, mText.effects.singleEffects)).get("name").toString();
        mEffectsValue.setText(textEffect);

        //特技切换
        item_show_effect = (RelativeLayout) view.findViewById(R.id.item_show_effect);
        mEffectsContinuous = (CustomSwitch) view.findViewById(R.id.effects_switch_continuous);
        // The continuous switch mirrors TextArea.singleLine. That flag chooses between the two
        // effect arrays and decides which timing rows are visible.
        mEffectsContinuous.setChecked(mTextArea.singleLine);
        mEffectsContinuous.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
                mTextArea.singleLine = isChecked;
                // The list must match the new mode before the lookups below, because single-line
                // and multi-line modes use different effect arrays.
                loadEffectsData();
                if (isChecked) {
                    // Switching on resets the effect to 202 and makes the end-to-end row usable
                    // again. Switching off resets it to 0. Both values are looked up in the list
                    // that was just reloaded.
                    mText.effects.singleEffects = 202;
                    String name = mEffectsList.get(getItemIndex(mEffectsList, mText.effects.singleEffects)).get("name").toString();
                    mEffectsValue.setText(name);
                    if (mEndToEndLayout.getAlpha() != 1.0f) {
                        mEndToEndLayout.setAlpha(1.0f);
                        mEffectsEndToEnd.setEnabled(true);
                        mEffectsEndToEnd.setOnCheckedChangeListener(new OnEndToEndChangedListener());
                    }
                } else {
                    mText.effects.singleEffects = 0;
                    String name = mEffectsList.get(getItemIndex(mEffectsList, mText.effects.singleEffects)).get("name").toString();
                    mEffectsValue.setText(name);
                }
                loadEffectsData();
                setItemShowOrHidden(mTextArea);
                refreshAreaView();
            }
        });
        //设置点击特技事件
        item_show_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_show_effect) {
                    int position = getItemIndex(mEffectsList, mText.effects.singleEffects);
                    // The selected position is also scrolled into view so that long effect lists
                    // open at the current choice.
                    listViewAdapter = new EffectListViewAdapter(mContext, mEffectsList, new int[]{0, 1}, position);
                    mListView.setAdapter(listViewAdapter);
                    mListView.setSelection(position);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                            int effets = Integer.valueOf(mEffectsList.get(itemPosition).get("value").toString());
                            // Effect 204 greys out and disables the end-to-end switch and removes
                            // its listener. Any other effect restores it with a fresh listener.
                            // display() also passes a flag for 204 to the renderer.
                            if (effets == 204) {
                                mEndToEndLayout.setAlpha(0.5f);
                                mEffectsEndToEnd.setOnCheckedChangeListener(null);
                                mEffectsEndToEnd.setEnabled(false);
                            } else {
                                mEndToEndLayout.setAlpha(1.0f);
                                mEffectsEndToEnd.setEnabled(true);
                                mEffectsEndToEnd.setOnCheckedChangeListener(new OnEndToEndChangedListener());
                            }
                            String name = mEffectsList.get(itemPosition).get("name").toString();
                            mText.effects.singleEffects = effets;
                            mEffectsValue.setText(name);
                            mContext.hide_twoStage();
                            refreshAreaView();
                        }
                    });
                    mContext.container.removeAllViews();
                    mContext.container.addView(mListPage);
                    mContext.show_twoStage();
                }

            }
        });

        //设置效果滚动的速度
        mEffectsSpeedValue = (TextView) view.findViewById(R.id.text_effect_speed_value);
        // The speed label can be tapped to open a list picker. The seek bar below edits the same
        // value.
        mEffectsSpeedValue.setText(String.valueOf(mText.effects.speed));
        mEffectsSpeedValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selePosition = getItemIndex(mEffectsSpeedList, mText.effects.speed);
                listViewAdapter = new EffectValueViewAdapter(mContext, mEffectsSpeedList, null, selePosition);
                mListView.setAdapter(listViewAdapter);
                mListView.setSelection(selePosition);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        int value = mEffectsSpeedList.get(position);
                        mEffectsSpeedValue.setText(String.valueOf(value));
                        mText.effects.speed = value;
                        // Moves the seek bar to match the picked value. This fires only
                        // onProgressChanged, which updates the label, so the picker's own refresh
                        // is the only one.
                        int progrees = getProgress(mEffectsSpeedList, value);
                        mEffectsSpeed.setProgress(progrees);
                        mContext.hide_twoStage();
                        refreshAreaView();
                    }
                });
                mContext.container.removeAllViews();
                mContext.container.addView(mListPage);
                mContext.show_twoStage();
            }
        });
        mEffectsSpeed = (SeekBar) view.findViewById(R.id.effects_speed_seekBar);
        mEffectsSpeed.setMax(mEffectsSpeedList.size() - 1);
        // getProgress returns 0 when the stored speed is not in the list.
        mEffectsSpeed.setProgress(getProgress(mEffectsSpeedList, mText.effects.speed));
        mEffectsSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the speed value mapped from the seek index. onStopTrackingTouch
                // stores that value.
                mEffectsSpeedValue.setText(String.valueOf(mEffectsSpeedList.get(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int value = mEffectsSpeedList.get(progress);
                mText.effects.speed = value;
                mEffectsSpeedValue.setText(String.valueOf(value));
                refreshAreaView();
            }
        });

        //设置持续显示时间
        mHoldTimeLayout = (RelativeLayout) view.findViewById(R.id.effects_hold_time);
        mHoldTimeLine = view.findViewById(R.id.text_effect_hold_time_line);
        mClearLayout = (RelativeLayout) view.findViewById(R.id.effects_clear);
        mClearLine = view.findViewById(R.id.text_effect_clear_line);
        // The clear-screen divider is always hidden, whatever the mode.
        mClearLine.setVisibility(View.GONE);
        mEndToEndLayout = (RelativeLayout) view.findViewById(R.id.effects_end_to_end);
        // Needs all three row views and mEndToEndLayout to be found first. It shows hold time and
        // clear-screen for multi-line areas and end-to-end for single-line areas.
        setItemShowOrHidden(mTextArea);

        mEffectsHoldTime = (SeekBar) view.findViewById(R.id.effects_hold_time_seekBar);
        mEffectsHoldTime.setMax(mEffectsStopTimeList.size() - 1);
        mEffectsHoldTime.setProgress(getProgress(mEffectsStopTimeList, mText.effects.stopSecond));
        mEffectsHoldTimeValue = (TextView) view.findViewById(R.id.text_stop_time_valune);
        mEffectsHoldTimeValue.setText(String.valueOf(mText.effects.stopSecond));
        mEffectsHoldTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selePosition = getItemIndex(mEffectsStopTimeList, mText.effects.stopSecond);
                listViewAdapter = new EffectValueViewAdapter(mContext, mEffectsStopTimeList, null, selePosition);
                mListView.setAdapter(listViewAdapter);
                mListView.setSelection(selePosition);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        int value = mEffectsStopTimeList.get(position);
                        mEffectsHoldTimeValue.setText(String.valueOf(value));
                        mText.effects.stopSecond = value;
                        int progress = getProgress(mEffectsStopTimeList, value);
                        mEffectsHoldTime.setProgress(progress);
                        mContext.hide_twoStage();
                        refreshAreaView();
                    }
                });
                mContext.container.removeAllViews();
                mContext.container.addView(mListPage);
                mContext.show_twoStage();
            }
        });
        // Nothing is shown during the drag here. The label and the stored stopSecond change
        // together when the thumb is released.
        mEffectsHoldTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int value = mEffectsStopTimeList.get(progress);
                mText.effects.stopSecond = value;
                mEffectsHoldTimeValue.setText(String.valueOf(value));
                refreshAreaView();
            }
        });

        //设置是否清屏
        mEffectsClear = (CustomSwitch) view.findViewById(R.id.effects_switch_clean);
        mEffectsClear.setChecked(mText.effects.isClear);
        mEffectsClear.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
                mText.effects.isClear = isChecked;
                refreshAreaView();
            }
        });

        //设置首尾相连
        mEffectsEndToEnd = (CustomSwitch) view.findViewById(R.id.effects_switch_end_to_end);
        mEffectsEndToEnd.setChecked(mText.effects.isStartEnd);
        // Attached before the 204 check so that an effect of 204 can strip the listener and
        // disable the switch.
        mEffectsEndToEnd.setOnCheckedChangeListener(new OnEndToEndChangedListener());
        if (mText.effects.singleEffects == 204) {
            mEndToEndLayout.setAlpha(0.5f);
            mEffectsEndToEnd.setOnCheckedChangeListener(null);
            mEffectsEndToEnd.setEnabled(false);
        }

    }

    /**
     * Adapter most recently put on the shared picker ListView. Each picker replaces it.
     */
    BaseAdapter listViewAdapter;

    @Override
    public void borderChange(boolean isSelected, int borderSize) {

    }

    /**
     * Writes the end-to-end flag and re-renders. New instances are attached whenever the switch is
     * re-enabled after effect 204.
     */
    private class OnEndToEndChangedListener implements CustomSwitch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
            mText.effects.isStartEnd = isChecked;
            refreshAreaView();

        }
    }

    //加载字体特技的数据
    private void loadEffectsData() {
        if (mEffectsList == null) {
            mEffectsList = new ArrayList<>();

        }
        mEffectsList.clear();
        String[] effects_name;
        int[] effects_value;
        if (mTextArea.singleLine) {
            effects_name = getResources().getStringArray(R.array.effects_name2);
            effects_value = getResources().getIntArray(R.array.effects_value2);
        } else {
            effects_name = getResources().getStringArray(R.array.effects_name);
            effects_value = getResources().getIntArray(R.array.effects_value);
        }
        for (int i = 0; i < effects_name.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("value", effects_value[i]);
            item.put("name", effects_name[i]);
            mEffectsList.add(item);
        }

    }

    //解析字体大小
    private int parseFontSize(Text text) {
        int fontSize = 16;
        if (text != null && text.textContent != null) {
            if (text.textContent.textStyleList != null && text.textContent.textStyleList.size() > 0) {
                for (TextContent.TextStyle textStyle : text.textContent.textStyleList) {
                    if (textStyle.style.equals("AbsoluteSizeSpan")) {
                        fontSize = textStyle.fontSize;
                        break;
                    }
                }
            }
        }
        return fontSize;
    }

    //解析字体颜色
    private int paresColor(Text text) {
        int color = Color.RED;
        if (text != null && text.textContent != null) {
            if (text.textContent.textStyleList != null && text.textContent.textStyleList.size() > 0) {
                for (TextContent.TextStyle textStyle : text.textContent.textStyleList) {
                    if (textStyle.style.equals("ForegroundColorSpan")) {
                        color = textStyle.color;
                        break;
                    }
                }
            }
        }
        return color;
    }

    //获取字体大小的list集合
    private void getFontSizes() {
        mFontSizeList = new ArrayList<>();
        int size = 0;
        while (size < 400) {
            if (size < 100) {
                size = size + 1;
                if (size >= 5) {
                    mFontSizeList.add(size);
                }
            } else {
                size = size + 10;
                mFontSizeList.add(size);
            }
        }
    }

    /**
     * Shows or hides the mode-specific rows. The end-to-end row is always the opposite of the
     * hold-time and clear-screen rows.
     */
    private void setItemShowOrHidden(TextArea textArea) {
        if (textArea.singleLine) {
            mHoldTimeLayout.setVisibility(View.GONE);
            mHoldTimeLine.setVisibility(View.GONE);
            mClearLayout.setVisibility(View.GONE);
            mEndToEndLayout.setVisibility(View.VISIBLE);
        } else {
            mHoldTimeLayout.setVisibility(View.VISIBLE);
            mHoldTimeLine.setVisibility(View.VISIBLE);
            mClearLayout.setVisibility(View.VISIBLE);
            mEndToEndLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        // This can be called before the fragment has its context, so it takes the activity from
        // getActivity first.
        if (mContext == null) {
            mContext = (SimplifyColorProgramActivity) getActivity();
            mTitle = mContext.getString(R.string.text_setting);
        } else {
            mTitle = mContext.getString(R.string.text_setting);
        }
        return mTitle;
    }

    @Override
    public void refresh() {

    }

    /**
     * Saves the whole screen's program file on every change, then re-renders the preview.
     */
    public void refreshAreaView() {
        ProgramFileHelper.saveOrdinaryProgramJsonFile(mContext, mScreen, mContext.filePath, mContext.programUUID);
        display();
    }

    private void display() {
        // Renders the content with the area's size, line mode, the flag for effect 204, and fixed
        // extra arguments into one or more single-color bitmaps.
        helper.setBackgroundColor(0);
        helper.setSimplyProgramFlag(true);
        List<Bitmap> listBitmaps = helper.getSingleColorBitmaps(mText.content, mText.typeface,
                mTextArea.width, mTextArea.height,
                mTextArea.singleLine, mText.effects.singleEffects == 204, 1, false, -1, false);
        // An empty result with the renderer's no-bitmap flag means rendering failed for lack of
        // memory. A 100x100 black placeholder stands in, and the previous lattice bitmaps are
        // recycled to free memory.
        if (listBitmaps.size() == 0 && helper.isNoBitmapFlag()) {
            Toast.makeText(mContext.getApplication(), getString(R.string.no_enough_memory), Toast.LENGTH_SHORT).show();
            Bitmap bitmap = createBitmapByColor(100, 100, "#000000");
            listBitmaps.add(bitmap);
            if (mText.latticeBitmaps != null && mText.latticeBitmaps.size() > 0) {
                for (Bitmap bitmapTemp : mText.latticeBitmaps) {
                    bitmapTemp.recycle();
                }
                System.gc();

            }
        }
        // The raw rendered list becomes the text's lattice bitmaps before scaling, and the task
        // receives that same list.
        mText.latticeBitmaps = listBitmaps;

        if (mText.latticeBitmaps != null && mText.latticeBitmaps.size() > 0) {
            new GetLatticeBitmapTask().execute(mText.latticeBitmaps);
        }
    }

    /**
     * Matches each item's "value" by its string form against key.toString(), so an Integer 202
     * matches a stored 202. Returns the list size when nothing matches.
     */
    private int getItemIndex(List<Map<String, Object>> list, Object key) {
        int position = 0;
        for (Map<String, Object> item : list) {

            if (item.get("value").toString().equals(key.toString())) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Matches on "name". Java picks this overload over the Object one for String keys such as font
     * family names.
     */
    private int getItemIndex(List<Map<String, Object>> list, String key) {
        int position = 0;
        for (Map<String, Object> item : list) {

            if (item.get("name").toString().equals(key)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Compares the unboxed value with an int key. Returns the list size when there is no match,
     * whereas getProgress returns 0.
     */
    private int getItemIndex(List<Integer> list, int key) {
        int position = 0;
        for (Integer value : list) {

            if (value == key) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Index of the first element equal to key, or 0 when it is absent, which puts the seek bar at
     * its first position.
     */
    private int getProgress(List<Integer> list, int key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == key) {
                return i;
            }
        }
        return 0;
    }



    /**
     * Writes the bitmap as a PNG into a programs folder under the external cache directory. The
     * file name is a yyyyMMddHHmmss timestamp plus a random int, and any existing file with that
     * name is deleted first.
     */
    private void saveBitmap(Bitmap bitmap) {

        Random random = new Random();
        String fileName = Utils.getFormatDate("yyyyMMddHHmmss", new Date()) + String.valueOf(random.nextInt()) + ".png";

        String imageDir = FileHelper.getExternalCacheDir(mContext) + "/programs";
        Utils.checkFileExist(imageDir);
        File f = new File(imageDir, fileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a solid RGB_565 bitmap of the given size and color. Here it is always the 100x100
     * black placeholder.
     */
    private Bitmap createBitmapByColor(int width, int height, String colorStr) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.parseColor(colorStr));
        return bitmap;
    }

    //处理拉伸和源图片
    class GetLatticeBitmapTask extends AsyncTask<List<Bitmap>, Void, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noBitmapFlag = false;
        }

        @Override
        protected List<Bitmap> doInBackground(List<Bitmap>... lists) {
            List<Bitmap> oldBitmaps = lists[0];
            List<Bitmap> bitmaps = new ArrayList<>();
            Bitmap tempBitmap = null;
            for (int i = 0; i < oldBitmaps.size(); i++) {
                // Target rectangle is the area size times the activity scale. For example, a 64x16
                // area at scale 3.0 gives 192x48.
                Rect rect = new Rect(0, 0, (int) (mTextArea.width * mContext.mScale), (int) (mTextArea.height * mContext.mScale));
                if (MemoryUtils.isMemoryEnough()) {
                    try {
                        // Passes the scale truncated to an int. If scaling throws an IOException,
                        // the unscaled frame is used instead.
                        tempBitmap = HScale.ScalePicture(oldBitmaps.get(i), (int) mContext.mScale, rect, Color.BLACK);
                    } catch (IOException e) {
                        tempBitmap = oldBitmaps.get(i);
                    }
                    bitmaps.add(tempBitmap);
                } else {
                    Log.d("TextSetFragment", "out of memory!");
                    bitmaps.clear();
                    bitmaps.add(createBitmapByColor(100, 100, "#000000"));
                    noBitmapFlag = true;
                    System.gc();
                    return bitmaps;
                }
            }
            // Runs only when every frame was processed. It recycles each source frame that was
            // replaced by a different scaled bitmap, and leaves unscaled fallbacks alone because
            // they are the same object.
            if (oldBitmaps.size() == bitmaps.size()) {
                for (int i = 0; i < oldBitmaps.size(); i++) {
                    Bitmap bitmap = oldBitmaps.get(i);
                    Bitmap newbitmap = bitmaps.get(i);
                    if (bitmap != null && bitmap != newbitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            // One bitmap plus the flag identifies the low-memory placeholder from doInBackground.
            if (bitmaps.size() == 1 && noBitmapFlag) {
                Toast.makeText(mContext.getApplication(), getString(R.string.no_enough_memory), Toast.LENGTH_SHORT).show();
            }
            addEffectViewToContainer(bitmaps);
        }
    }

    /**
     * Reuses one TextEffectView and creates it only when none exists. When there is no area
     * container, the view is not attached, but it still gets the new frames and starts its effect.
     */
    private void addEffectViewToContainer(List<Bitmap> bitmapList) {
        if (bitmapList == null || bitmapList.size() <= 0) {
            return;
        }

        LinearLayout linearLayout = getLinearLayoutArea();

        if (null == textEffectView) {
            textEffectView = new TextEffectView(mContext);
            textEffectView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        textEffectView.setText(mText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (linearLayout != null) {
            linearLayout.removeAllViews();

            linearLayout.addView(textEffectView, params);
        }
        // Recycles the frames the view held before the new list is handed over. Doing this after
        // setBitmapList would recycle the frames about to be shown.
        recyleTextEffectViewBitmap();
        textEffectView.setBitmapList(bitmapList);
        textEffectView.setImageBitmap(bitmapList.get(0));
        textEffectView.setAreaWidth(mTextArea.width);
        textEffectView.setCurrentScale((int) mContext.mScale);
        // The last image width is the renderer's last image width plus the area width, times the
        // truncated scale. For example, 200 plus 64 at scale 3 gives 792.
        textEffectView.setLastImgWidth((helper.getLastImgWidth() + mTextArea.width)
                * (int) mContext.mScale);
        textEffectView.startEffect();

    }

    /**
     * Renders once after the next global layout pass. The listener removes itself first, so later
     * layout passes do not save and re-render again.
     */
    private void drawTextAreaCompleting() {
        // 绘制当前编辑区节目完成，然后开启动画
        final LinearLayout linearLayout = getLinearLayoutArea();
        if (linearLayout != null) {

            ViewTreeObserver viewTreeObserver = linearLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    refreshAreaView();
                }
            });

        }
    }


    /**
     * Returns the first container for text, text-picture and text-clock areas. For any other area
     * type, or when there are no containers, it returns null.
     */
    private LinearLayout getLinearLayoutArea() {
        LinearLayout linearLayout = null;
        if (mContext.getCurrentAreaContainerList() != null && mContext.getCurrentAreaContainerList().size() > 0) {

            if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_AREA) {
                linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(0);
            } else if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_PICTURE_AREA) {
                linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(0);
            } else if (mContext.getCurrentAreaType() == CurrentAreaType.TEXT_CLOCK_AREA) {
                linearLayout = (LinearLayout) mContext.getCurrentAreaContainerList().get(0);
            }
        }
        return linearLayout;
    }

    /**
     * Stops the animation and frees its bitmaps. Clearing the reference makes the next preview
     * create a new TextEffectView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (textEffectView != null) {
            textEffectView.stopAnimation();
            recyleTextEffectViewBitmap();
            textEffectView = null;
        }
    }

    /**
     * Recycles every bitmap in the view's mutable list and in its frame list that is not already
     * recycled. textEffectView must not be null when this is called.
     */
    public void recyleTextEffectViewBitmap() {
        if (textEffectView.getMutableBitmapList() != null) {
            for (int i = 0; i < textEffectView.getMutableBitmapList().size(); i++) {
                if (!textEffectView.getMutableBitmapList().get(i).isRecycled()) {
                    textEffectView.getMutableBitmapList().get(i).recycle();
                }
            }
        }
        if (textEffectView.getBitmapList() != null) {
            for (int i = 0; i < textEffectView.getBitmapList().size(); i++) {
                if (!textEffectView.getBitmapList().get(i).isRecycled()) {
                    textEffectView.getBitmapList().get(i).recycle();
                }
            }
        }
    }

    /**
     * Resizes the first text-type container to the area size times the float scale, gives it the
     * new scale, and re-renders once before leaving the loop.
     */
    @Override
    public void stop() {

        for (CustomAreaLinearLayout layout : mContext.getCurrentAreaContainerList()) {
            if (layout.getProgramType() == ProgramArea.AREA_TYPE_TEXT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.width = (int) (mTextArea.width * mContext.mScale);
                layoutParams.height = (int) (mTextArea.height * mContext.mScale);
                layout.setLayoutParams(layoutParams);
                layout.setCurrentScale(mContext.mScale);
                refreshAreaView();
                break;
            }
        }
    }
}
