/*
 * Runs a guided, page-by-page hardware setup for a single-color controller card: unit board width,
 * data polarity, OE polarity, an optional color channel page, row height, scan type and a traced
 * point layout. Each page's Next button hands the stored choice to a SmartSettingService through a
 * set/apply pair and then puts the card into the next setting mode, while Previous puts it back
 * into the earlier mode. Pages sit in a ViewPager that cannot be swiped and change only through
 * goToStep, which also refreshes the "total-step" indicator. On completion the service builds a
 * data packet, sends it to the card and opens a save dialog, and onSave stores both packet forms
 * as a user file and returns its id.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.NumberAdapter;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberModel;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemColorChannel;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemRadioGroup;
import cn.fenvinor.huiduapp.ledart.ui.view.HardwareItemSelect;
import cn.fenvinor.huiduapp.ledart.util.HardwareSetFileUtils;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.view.CustomViewPager;
import cn.fenvinor.view.TracePointView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.file.KeyboardUtils;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.SmartSettingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is the listener for all page widgets, the number grids, the color channel rows and
 * the save dialog, so all user input meets in the callbacks below and in the fields they write.
 */
public class HardwareSmartActivity extends BaseSettingActivity implements
        TextWatcher,
        NumberAdapter.OnNumberClickListener,
        HardwareSmartSaveDialog.OnSaveListener,
        HardwareItemColorChannel.OnColorChannelListener,
        HardwareItemRadioGroup.OnCheckedChangedListener,
        HardwareItemSelect.OnSelectListener {
    private TextView tvBrightA;
    private Button btnBack;
    private Button btnInsertEmptyPoint;
    private Button btnReset;
    private TracePointView plotView;
    private TextView tvBrightB;
    private TextView tvNoChangeA;
    private TextView tvNoChangeB;
    /**
     * Set only when the card found by uuid is a SimpleColorCard; onCreate finishes the activity
     * otherwise, so later code can use it without a null check.
     */
    private SimpleColorCard card;
    private HardwareSetFileUtils fileUtil;
    /**
     * Created in initVariables and the only path to the card; its results come back through
     * ResultHandler.
     */
    private SmartSettingService controller;
    /**
     * File id from generateUniqueId, used to build the packet, stored in the saved file record and
     * returned as the "fileId" result.
     */
    private int address;
    private HardwareSmartSaveDialog fragment;
    /**
     * Derived from fpgaData by convertReceivedData; which of the two is sent depends on support,
     * but both are written to disk in onSave.
     */
    private byte[] noFpgaData;
    private byte[] fpgaData;

    private CustomViewPager viewPager;
    private ViewPagerAdapter adapter;
    private View stepView0;
    private View stepView1;
    private View stepView2;
    private View stepView3;
    private View stepView4;
    private View stepView5;
    private View stepView6;
    private HardwareItemRadioGroup rg;
    private EditText editText;
    private List<String> items;
    private HardwareItemSelect bright1;
    private HardwareItemSelect bright2;
    private HardwareItemSelect bright1Second;
    private HardwareItemSelect bright2Second;
    private HardwareItemSelect noChange;
    private HardwareItemColorChannel channelA;
    private HardwareItemColorChannel channelB;
    private HardwareItemColorChannel channelC;
    private HardwareItemColorChannel channelD;
    private RecyclerView gridView1;
    private RecyclerView gridView2;
    private List<NumberModel> firstItems;
    private List<NumberModel> secondItems;
    /**
     * Total page count shown in the step indicator; the pager adapter lowers it to 6 when the
     * color channel page is left out.
     */
    private int order = 7;
    /**
     * Page indexes used by the Next and Previous buttons; steps 4 to 6 are each lowered by one
     * when there is no color channel page, so for colorMode 0 they become 3, 4 and 5.
     */
    private int orderStep0 = 0;
    private int orderStep1 = 1;
    private int orderStep2 = 2;
    private int orderStep3 = 3;
    private int orderStep4 = 4;
    private int orderStep5 = 5;
    private int orderStep6 = 6;
    private NumberAdapter firstAdapter;
    private NumberAdapter secondAdapter;
    private FragmentManager frgm;
    private LayoutInflater inflater;
    /**
     * Tags given to the two NumberAdapters so onNumberClick can tell the row-height grid from the
     * scan-type grid.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * Read from the "supportSmartSetting" extra; it selects which file set fileUtil works with and
     * whether fpgaData or noFpgaData is sent to the card.
     */
    private boolean support;
    private int colorMode;
    /**
     * Index of the page on screen; the indicator shows it plus one.
     */
    private int selected = 0;
    /**
     * Unit board width sent in step 0; 16 matches the radio button preselected at index 0, and 0
     * means no valid width has been picked or typed.
     */
    private int width = 16;
    /**
     * Both stay -1 until a polarity option on their page reaches onSelected.
     */
    private int oePolarityIndex = -1;
    private int dataPolarityIndex = -1;
    /**
     * Start at 1, 2, 1, 2 to match the channels preselected in initStep3, so Next without any
     * change still sends the values shown.
     */
    private int colorChannelIndex1 = 1;
    private int colorChannelIndex2 = 2;
    private int colorChannelIndex3 = 1;
    private int colorChannelIndex4 = 2;
    /**
     * 0 means no number has been picked yet; the matching submit method refuses to move on while
     * it is 0.
     */
    private int height = 0;
    private int secondHeight = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card is looked up by the "uuid" extra; a missing card, or one that is not single
        // color, ends the activity before any service or view exists.
        device = CardManager.getInstance().findCard(getIntent().getStringExtra("uuid"));
        if (device == null) {
            finish();
            return;
        }
        if (device instanceof SimpleColorCard) {
            card = (SimpleColorCard) device;
        }
        if (card == null) {
            finish();
            return;
        }
        initVariables();
        initViews();
    }

    private void initVariables() {
        Log.d("HardwareSmart", "initVariables::" + card);
        String ip = card.getNetParams().getIpAddress();
        String cardId = card.getCardId();
        support = getIntent().getBooleanExtra("supportSmartSetting", false);
        fileUtil = HardwareSetFileUtils.getInstance();
        // Loads the stored setting files for the chosen file set before any name check, id or save
        // in onSave and completeSmartSetting uses them.
        fileUtil.ensureLoaded(this, support);
        colorMode = card.getColorMode().getIntValue();
        controller = new SmartSettingService(ip, cardId, colorMode);
        // The handler holds the activity only weakly, so replies that arrive after the activity is
        // gone are dropped.
        controller.setHandler(new ResultHandler(this));


        controller.exitSetting();//退出设置模式

        // The card has to be in unit width mode to match page 0, which is what the pager shows
        // first.
        controller.enterUnitWidthSetting();//进入机箱宽度设置模式
        // Preset widths; the radio button index is the list index, and onItemChecked parses the
        // text at that index.
        items = new ArrayList<>();
        items.add("16");
        items.add("32");
        items.add("64");

        // Numbers 1 to 32 in order, so a picked number n sits at index n - 1, which onNumberClick
        // relies on.
        firstItems = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            NumberModel model = new NumberModel();
            model.setNum(i + 1);
            // Only a display flag for the adapter: numbers 4, 8, 10, 16, 20 and 32 are shown
            // highlighted.
            if (i == 3 || i == 7 || i == 9 || i == 15 || i == 19 || i == 31) {
                model.setHighlight(true);
            } else {
                model.setHighlight(false);
            }
            firstItems.add(model);
        }

        secondItems = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            NumberModel model = new NumberModel();
            model.setNum(i + 1);
            // In the scan-type grid only numbers 1, 2 and 4 are highlighted.
            if (i == 0 || i == 1 || i == 3) {
                model.setHighlight(true);
            } else {
                model.setHighlight(false);
            }
            secondItems.add(model);
        }

        inflater = LayoutInflater.from(this);
    }

    /**
     * Content must be inflated before findViewById, and the step views must exist before
     * setupViewPager because the adapter constructor reads them.
     */
    private void initViews() {
        inflateContent(R.layout.activity_sc_hardware_smart);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager_smart);
        initStepViews();
        setupViewPager();
    }

    private void initStepViews() {
        stepView0 = inflater.inflate(R.layout.view_hardware_smart_step_0, null);
        stepView1 = inflater.inflate(R.layout.view_hardware_smart_step_1, null);
        stepView2 = inflater.inflate(R.layout.view_hardware_smart_step_2, null);
        stepView3 = inflater.inflate(R.layout.view_hardware_smart_step_3, null);
        stepView4 = inflater.inflate(R.layout.view_hardware_smart_step_4, null);
        stepView5 = inflater.inflate(R.layout.view_hardware_smart_step_5, null);
        stepView6 = inflater.inflate(R.layout.view_hardware_smart_step_6, null);
        initStep0();
        initStep1();
        initStep2();
        initStep3();
        initStep4();
        initStep5();
        initStep6();
    }

    /**
     * Page 0 starts with the first preset checked, which agrees with the default width of 16.
     */
    private void initStep0() {
        rg = (HardwareItemRadioGroup) stepView0.findViewById(R.id.hardware_item_radio_group);
        editText = (EditText) stepView0.findViewById(R.id.edit_unit_board);
        rg.setItems(items, 0);
        rg.setOnCheckedChanged(this);
        // Touching the field clears the radio choice and sets width from the typed text (0 when
        // empty), so typed text takes over from the preset buttons.
        editText.setOnTouchListener((view, event) -> handleBoardTouch(view, event));
        editText.addTextChangedListener(this);
        // Next is the only way past page 0; submitBoardWidth checks the width before moving on.
        stepView0.findViewById(R.id.btn_next).setOnClickListener(view -> submitBoardWidth());
    }

    private void initStep1() {
        tvBrightA = (TextView) stepView1.findViewById(R.id.tv_a);
        tvBrightB = (TextView) stepView1.findViewById(R.id.tv_b);
        bright1 = (HardwareItemSelect) stepView1.findViewById(R.id.hardware_item_a_bright);
        bright2 = (HardwareItemSelect) stepView1.findViewById(R.id.hardware_item_b_bright);
        // The A/B tabs send switchDataPolarityAB right away, while the option rows below only
        // store a choice until Next.
        tvBrightA.setOnClickListener(view -> setBrightSelection(true));
        tvBrightB.setOnClickListener(view -> setBrightSelection(false));
        bright1.setOnHardwareItemSelectListener(this);
        bright2.setOnHardwareItemSelectListener(this);
        stepView1.findViewById(R.id.btn_previous).setOnClickListener(view -> backToStep0());
        stepView1.findViewById(R.id.btn_next).setOnClickListener(view -> submitBrightSettings());
        // Starts step 1 with the first polarity option chosen, if the click reaches onSelected;
        // until then dataPolarityIndex stays -1.
        bright1.performClick();
    }

    private void initStep2() {
        tvNoChangeA = (TextView) stepView2.findViewById(R.id.tv_a);
        tvNoChangeB = (TextView) stepView2.findViewById(R.id.tv_b);
        bright1Second = (HardwareItemSelect) stepView2.findViewById(R.id.hardware_item_a_bright);
        bright2Second = (HardwareItemSelect) stepView2.findViewById(R.id.hardware_item_b_bright);
        noChange = (HardwareItemSelect) stepView2.findViewById(R.id.hardware_item_no_change);
        tvNoChangeA.setOnClickListener(view -> setNoChangeSelection(true));
        tvNoChangeB.setOnClickListener(view -> setNoChangeSelection(false));
        bright1Second.setOnHardwareItemSelectListener(this);
        bright2Second.setOnHardwareItemSelectListener(this);
        noChange.setOnHardwareItemSelectListener(this);
        stepView2.findViewById(R.id.btn_previous).setOnClickListener(view -> backToStep1());
        stepView2.findViewById(R.id.btn_next).setOnClickListener(view -> submitNoChangeSettings());
        // Same preselection for step 2; oePolarityIndex stays -1 until onSelected runs.
        bright1Second.performClick();
    }

    private void initStep3() {
        channelA = (HardwareItemColorChannel) stepView3.findViewById(R.id.color_channel_a);
        channelB = (HardwareItemColorChannel) stepView3.findViewById(R.id.color_channel_b);
        channelC = (HardwareItemColorChannel) stepView3.findViewById(R.id.color_channel_c);
        channelD = (HardwareItemColorChannel) stepView3.findViewById(R.id.color_channel_d);
        stepView3.findViewById(R.id.btn_previous).setOnClickListener(view -> backToStep2());
        stepView3.findViewById(R.id.btn_next).setOnClickListener(view -> submitColorChannels());
        Log.d("HardwareSmart", "initViewStep3: " + card.getColorModeValue());
        // All four rows are given the card's color mode so each offers the channel choices for
        // that mode.
        channelA.setColorMode(card.getColorModeValue());
        channelB.setColorMode(card.getColorModeValue());
        channelC.setColorMode(card.getColorModeValue());
        channelD.setColorMode(card.getColorModeValue());
        channelA.setOnHardwareItemColorChannelListener(this);
        channelB.setOnHardwareItemColorChannelListener(this);
        channelC.setOnHardwareItemColorChannelListener(this);
        channelD.setOnHardwareItemColorChannelListener(this);
        // These preselected values must stay equal to the colorChannelIndex field defaults.
        channelA.setSelectedColorChannel(1);
        channelB.setSelectedColorChannel(2);
        channelC.setSelectedColorChannel(1);
        channelD.setSelectedColorChannel(2);
    }

    private void initStep4() {
        gridView1 = (RecyclerView) stepView4.findViewById(R.id.view_pager);
        // Eight columns lay the 32 numbers out in four rows.
        gridView1.setLayoutManager(new GridLayoutManager(this, 8));
        firstAdapter = new NumberAdapter(this, firstItems);
        firstAdapter.setOnNumberClickListener(this, 1);
        gridView1.setAdapter(firstAdapter);
        stepView4.findViewById(R.id.btn_previous).setOnClickListener(view -> backToStep3());
        stepView4.findViewById(R.id.btn_next).setOnClickListener(view -> submitHeight());
    }

    private void initStep5() {
        gridView2 = (RecyclerView) stepView5.findViewById(R.id.view_pager);
        gridView2.setLayoutManager(new GridLayoutManager(this, 8));
        secondAdapter = new NumberAdapter(this, secondItems);
        secondAdapter.setOnNumberClickListener(this, 2);
        gridView2.setAdapter(secondAdapter);
        stepView5.findViewById(R.id.btn_previous).setOnClickListener(view -> backToStep4());
        stepView5.findViewById(R.id.btn_next).setOnClickListener(view -> submitSecondHeight());
    }

    private void initStep6() {
        plotView = (TracePointView) stepView6.findViewById(R.id.excel_view);
        btnBack = (Button) stepView6.findViewById(R.id.btn_back);
        btnInsertEmptyPoint = (Button) stepView6.findViewById(R.id.btn_insert_empty_point);
        btnReset = (Button) stepView6.findViewById(R.id.btn_reset);
        plotView.setCellSize(35, 20);
        btnBack.setOnClickListener(view -> goBackPoint());
        btnInsertEmptyPoint.setOnClickListener(view -> insertEmptyPoint());
        btnReset.setOnClickListener(view -> resetPlot());
        // The callback gives the plot its grid size from the controller and reports each point
        // change back, so the drawing and the controller's point list change together.
        plotView.setCallback(new TracePointCallback());
        // Step 6 has Previous and Complete instead of Next; Complete only proceeds once the trace
        // is finished.
        stepView6.findViewById(R.id.btn_previous).setOnClickListener(view -> onStep6PreviousClick(view));
        stepView6.findViewById(R.id.btn_complete).setOnClickListener(view -> onCompleteClick(view));
    }

    private void onStep6PreviousClick(View v) {
        backToStep5();
    }

    private void onCompleteClick(View v) {
        completeSmartSetting();
    }

    private void setupViewPager() {
        // The adapter constructor may lower order and the orderStep fields, so it has to run
        // before the first indicator update below.
        adapter = new ViewPagerAdapter(colorMode);
        viewPager.setAdapter(adapter);
        // With swiping off, pages change only through goToStep, which keeps the page, the card's
        // setting mode and the indicator together.
        viewPager.setIsCanScoll(false);
        viewPager.setCurrentItem(selected);
        // For example, with all seven pages the first page shows "7-1".
        updateStepIndicator(true, order, selected + 1);
    }

    /**
     * The dialog is added as a fragment without a container and is kept in fragment so onSave can
     * remove it once saving succeeds.
     */
    private void showSaveDialog() {
        if (frgm == null) {
            frgm = getSupportFragmentManager();
        }
        Bundle args = new Bundle();
        // Suggested name is today's date as yyyyMMdd followed by an underscore, for the user to
        // complete.
        args.putString("SmartName", DateUtils.formatDate(new Date(), "yyyyMMdd") + "_");
        FragmentTransaction trans = frgm.beginTransaction();
        // Each call makes a new dialog and replaces the stored reference.
        this.fragment = new HardwareSmartSaveDialog();
        fragment.setArguments(args);
        fragment.setOnSaveListener(this);
        trans.add(fragment, "save");
        trans.commit();
    }

    @Override
    public void onItemChecked(TextView tv, int index) {
        try {
            rg.selectItem(index);
            width = Integer.parseInt(items.get(index));
        } catch (NumberFormatException e) {
            width = 16;
            rg.selectItem(0);
        }
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Touching the field re-reads its current text through afterTextChanged, so existing text such
     * as "32" sets width 32 again, while an empty field leaves width at 0. Returning false lets
     * the field still handle the touch itself.
     */
    private boolean handleBoardTouch(View v, MotionEvent event) {
        if (v == editText) {
            rg.selectItem(-1);
            width = 0;
            afterTextChanged(editText.getText());
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        rg.selectItem(-1);
        width = 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            return;
        }
        try {
            // Values outside 1..64 are replaced with 16: typing "70" or "0" turns the text into
            // "16" and width into 16. The setText call runs the watcher again, and that second
            // pass accepts 16.
            int num = Integer.parseInt(editText.getText().toString());
            if (num <= 0 || num > 64) {
                num = 16;
                editText.setText(String.valueOf(num));
                // Moves the cursor to the end of the replaced text so typing continues after it.
                editText.setSelection(editText.getText().length());
            }
            width = num;
        } catch (NumberFormatException e) {
            editText.setText("16");
            width = 16;
        }
    }

    /**
     * Choosing an option row only stores the index and updates which row looks selected; nothing
     * goes to the card until the page's Next button.
     */
    @Override
    public void onSelected(HardwareItemSelect hardwareItemSelect) {
        // Step 1 options write dataPolarityIndex and step 2 options write oePolarityIndex; the step 2 "no
        // change" option is index 2 after the two brightness indexes.
        if (hardwareItemSelect == bright1) {
            dataPolarityIndex = 0;
            bright1.setSelectedState(true);
            bright2.setSelectedState(false);
        } else if (hardwareItemSelect == bright2) {
            dataPolarityIndex = 1;
            bright1.setSelectedState(false);
            bright2.setSelectedState(true);
        } else if (hardwareItemSelect == noChange) {
            oePolarityIndex = 2;
            noChange.setSelectedState(true);
            bright1Second.setSelectedState(false);
            bright2Second.setSelectedState(false);
        } else if (hardwareItemSelect == bright1Second) {
            oePolarityIndex = 0;
            noChange.setSelectedState(false);
            bright1Second.setSelectedState(true);
            bright2Second.setSelectedState(false);
        } else if (hardwareItemSelect == bright2Second) {
            oePolarityIndex = 1;
            noChange.setSelectedState(false);
            bright1Second.setSelectedState(false);
            bright2Second.setSelectedState(true);
        }
    }

    /**
     * true picks tab A; the highlight changes and the card is switched at once.
     */
    private void setBrightSelection(boolean isBright1) {
        updateBrightTabs(isBright1);
        controller.switchDataPolarityAB(isBright1);
    }

    /**
     * Same as setBrightSelection for the step 2 tabs, switching OE polarity on the card.
     */
    private void setNoChangeSelection(boolean isNoChange1) {
        updateNoChangeTabs(isNoChange1);
        controller.switchOEPolarityAB(isNoChange1);
    }

    @Override
    public void onHardwareItemColorChannelClick(View view) {
        if (view == channelA) {
            updateChannelSelection(0);
            controller.switchColorChannelABCD(0);
        } else if (view == channelB) {
            updateChannelSelection(1);
            controller.switchColorChannelABCD(1);
        } else if (view == channelC) {
            updateChannelSelection(2);
            controller.switchColorChannelABCD(2);
        } else if (view == channelD) {
            updateChannelSelection(3);
            controller.switchColorChannelABCD(3);
        }
    }

    /**
     * true highlights A with the blue ring and white text and dims B; false does the opposite.
     */
    private void updateBrightTabs(boolean a) {
        tvBrightA.setBackgroundResource(a ? R.drawable.bg_ring_3399ff : R.drawable.bg_ring_d7);
        tvBrightA.setTextColor(Color.parseColor(a ? "#FFFFFF" : "#666666"));
        tvBrightB.setBackgroundResource(a ? R.drawable.bg_ring_d7 : R.drawable.bg_ring_3399ff);
        tvBrightB.setTextColor(Color.parseColor(a ? "#666666" : "#FFFFFF"));
    }

    private void updateNoChangeTabs(boolean a) {
        tvNoChangeA.setBackgroundResource(a ? R.drawable.bg_ring_3399ff : R.drawable.bg_ring_d7);
        tvNoChangeA.setTextColor(Color.parseColor(a ? "#FFFFFF" : "#666666"));
        tvNoChangeB.setBackgroundResource(a ? R.drawable.bg_ring_d7 : R.drawable.bg_ring_3399ff);
        tvNoChangeB.setTextColor(Color.parseColor(a ? "#666666" : "#FFFFFF"));
    }

    /**
     * Exactly one row is marked for tags 0 to 3; any other value unmarks all four.
     */
    private void updateChannelSelection(int tag) {
        channelA.setSelectedState(tag == 0);
        channelB.setSelectedState(tag == 1);
        channelC.setSelectedState(tag == 2);
        channelD.setSelectedState(tag == 3);
    }

    @Override
    public void onColorChannelSelected(View colorChannelsView, int selectedColorChannel) {
        if (colorChannelsView == channelA) {
            channelA.setSelectedColorChannel(selectedColorChannel);
            colorChannelIndex1 = selectedColorChannel;
        } else if (colorChannelsView == channelB) {
            channelB.setSelectedColorChannel(selectedColorChannel);
            colorChannelIndex2 = selectedColorChannel;
        } else if (colorChannelsView == channelC) {
            channelC.setSelectedColorChannel(selectedColorChannel);
            colorChannelIndex3 = selectedColorChannel;
        } else if (colorChannelsView == channelD) {
            channelD.setSelectedColorChannel(selectedColorChannel);
            colorChannelIndex4 = selectedColorChannel;
        }
    }

    @Override
    public void onNumberClick(NumberModel model, int from) {
        if (from == typeOne) {
            height = model.getNum();
            Log.d("HardwareSmart", "onNumberItemClick: " + height);
            for (int i = 0; i < firstItems.size(); i++) {
                NumberModel n = firstItems.get(i);
                n.setSelectState(i == height - 1);
            }
            firstAdapter.notifyDataSetChanged();
        } else if (from == typeTwo) {
            secondHeight = model.getNum();
            Log.d("HardwareSmart", "onNumberItemClick: " + secondHeight);
            for (int i = 0; i < secondItems.size(); i++) {
                NumberModel n = secondItems.get(i);
                n.setSelectState(i == secondHeight - 1);
            }
            secondAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSave(String name) {
        // A name already in use shows a message and leaves the dialog open so another name can be
        // entered.
        if (fileUtil.containsTag(name, this, support)) {
            ToastUtil.showIfEnabled(getString(R.string.the_file_name_already_exists), 0);
            return;
        }
        try {
            // Each save writes two files from one name, e.g. "abc" gives "abc_fpga.hds" and
            // "abc_nofpga.hds".
            String fpgaName = name + "_fpga.hds";
            String noFpgaName = name + "_nofpga.hds";
            fileUtil.saveFileBytes(this, fpgaName, fpgaData);
            fileUtil.saveFileBytes(this, noFpgaName, noFpgaData);
            int user = fileUtil.getUserFileCount(this, support);
            // The address and the user file count are stored as strings, and the file info is
            // parsed from the noFpgaData form.
            HardwareSetFile hard = new HardwareSetFile(name, fpgaName, noFpgaName, "", "", String.valueOf(address), String.valueOf(user),
                    fileUtil.parseFileInfo(noFpgaData, support), HardwareSetFile.Type.USER);
            fileUtil.addUserFile(hard, this, support);
            fileUtil.saveUserFiles(this, support);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ToastUtil.showIfEnabled(getString(R.string.smart_settings_completed), 0);
        // The dialog is removed only if it is still attached; the reference is cleared either way.
        if (fragment != null) {
            FragmentTransaction trans = frgm.beginTransaction();
            if (fragment.isAdded()) {
                trans.remove(fragment);
                trans.commit();
            }
            fragment = null;
        }
        // Result code 2 with the new file id in "fileId" reports the saved setting to the caller
        // before the page closes.
        Intent i = new Intent();
        i.putExtra("fileId", address);
        setResult(2, i);
        closePage();
    }

    /**
     * Indexes outside the pages the adapter holds are ignored and leave page and indicator
     * unchanged; with six pages index 6 is rejected.
     */
    private void goToStep(int index) {
        if (index >= 0 && index <= adapter.getCount() - 1) {
            viewPager.setCurrentItem(index);
            selected = index;
            updateStepIndicator(true, order, selected + 1);
        }
    }

    /**
     * Null counts leave the indicator as it was; otherwise it shows "order-step", e.g. "6-4" on
     * the fourth of six pages.
     */
    private void updateStepIndicator(boolean show, Integer order, Integer step) {
        if (show) {
            if (order == null || step == null) {
                return;
            }
            String text = order + "-" + step;
            stepText.setVisibility(View.VISIBLE);
            stepText.setText(text);
        } else {
            stepText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The plot's columns follow the unit width, its rows the scan lines and its point limit the
     * controller's point count, and each add, batch, removal or overwrite is mirrored in the
     * controller's trace list.
     */
    class TracePointCallback implements TracePointView.PointListener {

        @Override
        public int getColumnCount() {
            return controller.getUnitWidth();
        }

        @Override
        public int getRowCount() {
            return controller.getScanLines();
        }

        @Override
        public int getMaxPoints() {
            return controller.getPointCount();
        }

        @Override
        public void onPointAdded(Point changedPoint) {
            controller.pushTracePoint(changedPoint);
        }

        @Override
        public void onPointsClosed(List<Point> points) {
            controller.pushTracePoints(points);
        }

        @Override
        public void onPointRemoved() {
            controller.popTracePoint();
        }

        @Override
        public void onPointOverwritten() {
            controller.trimTracePoints();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.saveAndReboot();
        }
        super.onDestroy();
    }

    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }

    /**
     * Clears both the drawing and the controller's point list so the two stay in step.
     */
    private void resetPlot() {
        plotView.reset();
        controller.clearTracePoints();
    }

    private void insertEmptyPoint() {
        plotView.addBlankPoint();
    }

    private void goBackPoint() {
        plotView.undo();
    }

    /**
     * Rejects only when width is 0 and the field is empty, that is when no preset is checked and
     * nothing is typed.
     */
    private void submitBoardWidth() {
        if (width == 0 && TextUtils.isEmpty(editText.getText().toString())) {
            ToastUtil.showIfEnabled(getString(R.string.please_enter_the_correct_cell_plate_width), 0);
            return;
        }
        // Page 1 opens with tab A highlighted.
        updateBrightTabs(true);
        goToStep(orderStep1);
        // The width is set and applied before the card enters data polarity mode for the next
        // page.
        controller.setUnitWidth(width);
        controller.applyUnitWidth();
        controller.enterDataPolaritySetting();
    }

    /**
     * Returning to page 0 puts the card back in unit width mode; width keeps its last value.
     */
    private void backToStep0() {
        goToStep(orderStep0);
        controller.enterUnitWidthSetting();
    }

    private void submitBrightSettings() {
        // Page 2 opens with tab A highlighted.
        updateNoChangeTabs(true);
        goToStep(orderStep2);
        // The data polarity index comes from the step 1 choice in dataPolarityIndex.
        controller.setDataPolarityIndex(dataPolarityIndex);
        controller.applyDataPolarity();
        controller.enterOEPolaritySetting();
    }

    /**
     * Page 1 opens again with tab A highlighted and the card back in data polarity mode.
     */
    private void backToStep1() {
        updateBrightTabs(true);
        goToStep(orderStep1);
        controller.enterDataPolaritySetting();
    }

    private void submitNoChangeSettings() {
        // The OE polarity is applied first; the controller then decides whether the color channel
        // page is shown or the row height page comes next.
        controller.setOEPolarityIndex(oePolarityIndex);
        controller.applyOEPolarity();
        if (controller.isNeedSetColorChannel()) {
            // The color channel page opens with row A marked.
            updateChannelSelection(0);
            goToStep(orderStep3);
            controller.enterColorChannelSetting();
        } else {
            goToStep(orderStep4);
        }
    }

    /**
     * Going back from the channel page cancels the channel setting before the card returns to OE
     * polarity mode.
     */
    private void backToStep2() {
        updateNoChangeTabs(true);
        goToStep(orderStep2);
        controller.cancelChannelColor();
        controller.enterOEPolaritySetting();
    }

    private void submitColorChannels() {
        // Moves on to the row height page and sends all four stored channel values together.
        goToStep(orderStep4);
        controller.setColorChannelIndex(colorChannelIndex1, colorChannelIndex2, colorChannelIndex3, colorChannelIndex4);
        controller.applyChannelColor();
    }

    /**
     * Mirrors submitNoChangeSettings: the row height page goes back to the color channel page when
     * the controller needs one, otherwise straight to the OE polarity page.
     */
    private void backToStep3() {
        if (controller.isNeedSetColorChannel()) {
            updateChannelSelection(0);
            goToStep(orderStep3);
            controller.enterColorChannelSetting();
        } else {
            updateNoChangeTabs(true);
            goToStep(orderStep2);
            controller.enterOEPolaritySetting();
        }
    }

    /**
     * A height must have been picked on this page before it is applied.
     */
    private void submitHeight() {
        if (height == 0) {
            ToastUtil.showIfEnabled(getString(R.string.please_choose_a_height), 0);
            return;
        }
        goToStep(orderStep5);
        controller.setLineHeightLightLine(height);
        controller.applyRGBLineHeight();
    }

    /**
     * Going back from the scan-type page cancels the scan type setting; the row height stays as
     * applied.
     */
    private void backToStep4() {
        goToStep(orderStep4);
        controller.cancelScanType();
    }

    /**
     * A scan type number must have been picked; it is then applied before the plot page is reset.
     */
    private void submitSecondHeight() {
        if (secondHeight == 0) {
            ToastUtil.showIfEnabled(getString(R.string.please_choose_a_height), 0);
            return;
        }
        goToStep(orderStep6);
        // The insert-empty-point button shows only when the controller reports padding lines.
        btnInsertEmptyPoint.setVisibility(controller.getPaddingLines() == 0 ? View.GONE : View.VISIBLE);
        controller.setScanTypeLightLine(secondHeight);
        controller.applyScanType();
        // The plot is reset after the scan type is applied, so it starts empty and reads its grid
        // size from the controller again.
        plotView.reset();
    }

    /**
     * Going back from the plot page restarts the controller's trace points.
     */
    private void backToStep5() {
        goToStep(orderStep5);
        controller.restartTracePoints();
    }

    /**
     * Order matters: the trace must be complete, the card enters trace mode, a new id is made, the
     * packet is built with that id and converted, one form is sent, and only then does the save
     * dialog open; saving to disk happens later in onSave.
     */
    private void completeSmartSetting() {
        if (!controller.isTraceComplete()) {
            Toast.makeText(getApplicationContext(), getString(R.string.plot_point_is_not_completed), Toast.LENGTH_SHORT).show();
            return;
        }
        controller.enterTraceMode();
        address = fileUtil.generateUniqueId(this, support);
        fpgaData = controller.buildDataPacket(address);
        Log.d("HardwareSmart", "smartSettingComplete::fpgaData: " + fpgaData.length);
        noFpgaData = controller.convertReceivedData(fpgaData);
        Log.d("HardwareSmart", "smartSettingComplete::noFpgaData: " + noFpgaData.length);
        controller.sendSettingData(support ? fpgaData : noFpgaData);
        showSaveDialog();
    }

    /**
     * Holds the step views made once in initStepViews and reuses the same view objects, so each
     * page keeps its input when it leaves and re-enters the pager.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> list = new ArrayList<>();

        public ViewPagerAdapter(int colorMode) {
            list.add(stepView0);
            list.add(stepView1);
            list.add(stepView2);
            // A color mode of 0 leaves out the color channel page; the constructor then changes
            // the outer step fields, so only one adapter may be built.
            if (colorMode != 0) {
                list.add(stepView3);
            } else {
                // Without the color channel page the later steps move up by one
                order -= 1;
                orderStep4 -= 1;
                orderStep5 -= 1;
                orderStep6 -= 1;
            }
            //判断以下模式
            if (colorMode == 1) {
                // Color mode 1 hides channel rows C and D, leaving A and B.
                stepView3.findViewById(R.id.color_channel_c).setVisibility(View.GONE);
                stepView3.findViewById(R.id.color_channel_d).setVisibility(View.GONE);
            }
            //2.行高
            list.add(stepView4);
            //3.扫描类型
            list.add(stepView5);
            //4.图形绘制
            list.add(stepView6);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which isViewFromObject compares by identity.
            View view = list.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; the list keeps it for when the page comes back.
            container.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity in memory.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<HardwareSmartActivity> activityRef;

        public ResultHandler(HardwareSmartActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HardwareSmartActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only failed ResultMsg replies are shown as a message; successes and other messages
            // are ignored.
            if (msg.obj != null && msg.obj instanceof ResultMsg) {
                ResultMsg result = (ResultMsg) msg.obj;
                if (!result.isSuccess()) {
                    Toast.makeText(activity,
                            result.getErrorMessage(activity),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
