/*
 * Runs a four-page wizard that recommends display cards for a screen. Page 0 picks full color or
 * single color, page 1 takes the screen size in meters or module counts plus communication or
 * feature options, page 2 picks module pitch, module pixel size and HUB, and page 3 shows the
 * results. onCreate loads the card catalogs from CardModelListManager and the option lists from
 * model_selection_file.json, then builds the pages once. StepNavigationListener checks each page
 * before moving on; leaving page 2 runs calculateRecommendations, which turns the size into module
 * and pixel counts, then either uses RecommendPlanner through showRecommendResult (full color) or
 * filters single, double and three-color cards. Choices live in shared fields (selected ids and
 * comma-joined id strings) that the render methods reset and the click listeners update. Tapping a
 * result opens RecommendCardsActivity, and a card sent back from there rebuilds the full-color
 * result.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.ui.recommend.CardModel;
import cn.fenvinor.huiduapp.ledart.ui.recommend.FullColorMatrixView;
import cn.fenvinor.huiduapp.ledart.ui.recommend.GridSizer;
import cn.fenvinor.huiduapp.ledart.ui.recommend.LabelValue;
import cn.fenvinor.huiduapp.ledart.ui.recommend.ModelComparator;
import cn.fenvinor.huiduapp.ledart.ui.recommend.PageMetrics;
import cn.fenvinor.huiduapp.ledart.ui.recommend.RecommendPlanner;
import cn.fenvinor.huiduapp.ledart.ui.recommend.SendCardMatrixView;
import cn.fenvinor.view.CustomFlowLayout;
import cn.fenvinor.view.CustomViewPager;
import cn.fenvinor.view.DimPopupWindow;
import cn.fenvinor.view.MyNumberPicker;

import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All wizard state lives in fields; currentStep mirrors the pager page and is changed only by
 * StepNavigationListener and onBackPressed, because swiping is turned off.
 */
public class ModelSelectionActivity extends BaseActivity {
    private int deviceType;
    /**
     * 推荐列表
     */
    private ListView recommendList;
    /**
     * 推荐列表数据集合
     */
    private List<Map<String, Object>> recommendItems;
    /**
     * 推荐列表适配器
     */
    private BaseAdapter recommendAdapter;
    /**
     * 最后结果部分：推荐结果提示信息
     */
    private TextView resultMessage;
    /**
     * 数据集：所有待推荐的卡型
     */
    private List<CardModel> allRecommendCards;
    /**
     * 数据集：所有待推荐的卡型中的单色卡型
     */
    private List<CardModel> simpleColorCards;
    /**
     * 数据集：所有待推荐的卡型中的多彩卡型
     */
    private List<CardModel> doubleColorCards;
    /**
     * 数据集：所有待推荐的卡型中的三彩卡型
     */
    private List<CardModel> colorfulCards;
    /**
     * 数据集：所有待推荐的卡型中的全彩卡型
     */
    private List<CardModel> fullColorCards;
    /**
     * 尺寸宽
     */
    private int screenWidth;
    /**
     * 尺寸高
     */
    private int screenHeight;
    /**
     * 屏模组宽
     */
    private int modelWidth;
    /**
     * 屏模组高
     */
    private int modelHeight;
    /**
     * 步骤二：待选通信选项FlowLayout
     */
    private CustomFlowLayout communicationLayout;
    /**
     * 步骤二：待选其它选项FlowLayout
     */
    private CustomFlowLayout otherLayout;
    /**
     * 步骤集合
     */
    private List<View> stepViews;
    /**
     * 长度像素
     */
    private int pixelWidth;
    /**
     * 高度像素
     */
    private int pixelHeight;

    /**
     * Full-color card the result page is built for: cleared before each automatic pick in
     * calculateRecommendations, set when showRecommendResult picks a card, and replaced by the
     * card returned in onActivityResult. showRecommendResult reads its syncMode, videoProcess,
     * pixels and size for the send-card layout.
     */
    private CardModel selectedCard;// 选择的待推荐的显示卡
    /**
     * Written only when showRecommendResult picks a card itself; the result list click handler
     * passes it on and falls back to the tapped row's card name only when this is null or empty.
     */
    private String selectedCardName;// 选择的待推荐的显示卡type_name
    /**
     * Pixel gap used when sizing the receive and send split lists: each row after the first adds
     * spacing * 2 to the list height.
     */
    private int spacing;// 默认为3dp
    /**
     * 步骤容器
     */
    private CustomViewPager stepPager;
    /**
     * 步骤信息1：选择显示类型
     */
    private View stepZeroView;
    /**
     * 步骤信息2：输入屏尺寸
     */
    private View stepOneView;
    /**
     * 步骤信息3：配置模组规格
     */
    private View stepTwoView;
    /**
     * 步骤信息4：配置推荐结果
     */
    private View stepThreeView;
    /**
     * 0为比例模式，1为模块数模式
     */
    private int unitMode = 0;
    /**
     * 智能选型步骤一：尺寸单位切换标记
     */
    private ImageView positionMark;
    /**
     * 智能选型步骤一：米单位切换刻度
     */
    private int meterMarkX;
    /**
     * 智能选型步骤一：件单位切换刻度
     */
    private int pieceMarkX;
    /**
     * 智能选型步骤一：米单位宽输入
     */
    private EditText meterWidthInput;
    /**
     * 智能选型步骤一：米单位高输入
     */
    private EditText meterHeightInput;
    /**
     * 智能选型步骤一：模块数模式宽输入
     */
    private EditText pieceWidthInput;
    /**
     * 智能选型步骤一：模块数模式高输入
     */
    private EditText pieceHeightInput;
    /**
     * 模组系列配置，来自assets文件“model_selection_file.json”
     */
    private List<Map<String, Object>> modelOptions;// name:模组,id:模组ID,value:值
    /**
     * 模组尺寸配置，来自assets文件“model_selection_file.json”
     */
    private List<Map<String, Object>> sizeOptions;// name:尺寸来源,id:尺寸编号,width:模组宽,height:模组高
    /**
     * HUB类型配置，来自assets文件“model_selection_file.json”
     */
    private List<Map<String, Object>> hubOptions;// id:HUB编号,value:HUB类型
    /**
     * 通讯接口配置，来自assets文件“model_selection_file.json”
     */
    private List<Map<String, Object>> communicationOptions;// 通讯接口配置,id:编号,name:接口类型,value:接口名称
    /**
     * 其它选项配置，来自assets文件“model_selection_file.json”
     */
    private List<Map<String, Object>> otherOptions;
    /**
     * 步骤二：选择模组FlowLayout
     */
    private CustomFlowLayout modelLayout;
    /**
     * 步骤二：选择尺寸FlowLayout
     */
    private CustomFlowLayout sizeLayout;
    /**
     * 步骤二：选择HUBFlowLayout
     */
    private CustomFlowLayout hubLayout;
    /**
     * 模组选择项内边距
     */
    private int itemPadding;
    /**
     * 模组选择项高度
     */
    private int itemHeight;
    /**
     * 模组选择项文字内边距
     */
    private int itemTextPadding;
    /**
     * 选择模组弹出框
     */
    private DimPopupWindow settingPopup;
    /**
     * 当前的步骤序号
     */
    private int currentStep = 0;
    /**
     * 已选择的模组ID，从0开始，与配置数据中的含义一致。-1表示未选择。
     */
    private int selectedModelId = -1;
    /**
     * 已选择的模组尺寸ID，从0开始，与配置数据中的含义一致。-1表示未选择。
     */
    private int selectedSizeId = -1;
    /**
     * 已选择的HUB ID，从0开始，与配置数据中的含义一致。-1表示未选择。
     */
    private int selectedHubId = -1;
    /**
     * 已选择的通讯接口集合，多个接口以英文逗号分开。从0开始，与配置数据中的含义一致。
     */
    private String selectedCommunications = "";
    /**
     * 已选择的其它选项集合，多个接口以英文逗号分开。从0开始，与配置数据中的含义一致。
     */
    private String selectedOthers = "";
    /**
     * 模组选择修改模式的弹框关闭时，为true则不保存数据，点击弹框按钮后为false，关闭时保存数据。
     */
    private boolean saveOnDismiss = true;
    /**
     * 色彩模式：1全彩，0单色。
     */
    private int colorMode = 1;
    /**
     * 推荐优化类型
     */
    private RecommendPlanner.OptimizeMode performanceMode = RecommendPlanner.OptimizeMode.BestPerformance;
    /**
     * 选择的模组类型的间距，单位毫米
     */
    private float selectedModelValue = 0;
    /**
     * 水平方向模组数量
     */
    private int horizontalModules = 0;
    /**
     * 垂直方向模组数量
     */
    private int verticalModules = 0;
    /**
     * 推荐优化类型是否在切换中
     */
    private boolean performanceSwitching = false;

    /**
     * Sets up the window, the dp-derived sizes, the card catalogs and the option lists, then
     * builds the pages; every click handler later reads these fields, so they are all ready before
     * any page can be touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content,
        // otherwise requestFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_model_seletion);
        this.deviceType = DensityUtil.getDeviceType(this);
        SystemBarHelper.integrationStatusBar(this);
        int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        float density = this.getResources().getDisplayMetrics().density;
        // The unit marker sits under the meter tab at a quarter of the window width and under the
        // piece tab at three quarters, each shifted left by 4dp. For a 1080px window at density 3,
        // meterMarkX = 270 - 12 = 258 and pieceMarkX = 810 - 12 = 798.
        meterMarkX = windowWidth / 4 - (int) (4.f * density + 0.5);
        pieceMarkX = windowWidth / 4 * 3 - (int) (4.f * density + 0.5);
        // dp values become pixels with rounding: at density 3, 5dp gives 15px, 24dp gives 72px,
        // 12dp gives 36px and 3dp gives 9px.
        itemPadding = (int) (5f * density + 0.5);
        itemHeight = (int) (24.f * density + 0.5);
        itemTextPadding = (int) (12.f * density + 0.5);
        spacing = (int) (3.f * density + 0.5);

        // One list holds both catalogs: full-color entries are type 0 and single-color entries
        // type 1. filterCards reads only type 0 and collectRecommendations only type 1, so the two
        // never mix in a result.
        this.allRecommendCards = new ArrayList<>();
        // 加载全彩
        List<CardModel> fcards = this.loadFullColorCards();
        // The full-color list comes back sorted by ModelComparator; filterCards keeps that order
        // and pickBestCard takes the first card that fits, so the comparator decides which
        // full-color card wins among several that fit.
        this.allRecommendCards.addAll(fcards);
        // 加载单色屏
        List<CardModel> tcards = this.loadSimpleColorCards();
        this.allRecommendCards.addAll(tcards);
        // 加载配置数据
        this.loadOptionsFromAssets();
        // 初始化视图
        this.initViews();
    }

    /**
     * 从assets文件夹读取模组配置信息。
     */
    private void loadOptionsFromAssets() {
        // The five lists are created before the read, so a missing or unreadable asset leaves
        // empty lists rather than nulls and the render methods just draw no items.
        AssetManager asm = getAssets();
        this.modelOptions = new ArrayList<>();
        this.sizeOptions = new ArrayList<>();
        this.hubOptions = new ArrayList<>();
        this.communicationOptions = new ArrayList<>();
        this.otherOptions = new ArrayList<>();
        String json;
        try {
            // 读取配置的json文件
            InputStream in = asm.open("model_selection_file.json");
            // Reads the whole asset into memory in 1 KB chunks, then decodes it with the platform
            // default charset, which on Android is UTF-8.
            byte[] buff = new byte[1024];
            int readCount;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((readCount = in.read(buff)) != -1) {
                out.write(buff, 0, readCount);
            }
            json = new String(out.toByteArray());
            in.close();
            out.close();
            // An empty file skips parsing entirely. Each array below is read the same way: every
            // element becomes a HashMap keyed by the JSON field names, with the opt* defaults used
            // when a field is absent.
            if (!"".equals(json)) {
                // 处理数据
                try {
                    JSONObject rootObj = new JSONObject(json);

                    // The pitch is stored as a double under "value"; later readers go through
                    // toString and Float.valueOf, which also accepts the formatted string the
                    // custom-pitch popup writes back into this map.
                    JSONArray objs = rootObj.optJSONArray("model");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj = objs.optJSONObject(i);
                        Map<String, Object> infoItem = new HashMap<>();
                        int id = obj.optInt("id", 0);
                        String name = obj.optString("name", "");
                        double value = obj.optDouble("value", 0);
                        infoItem.put("id", id);
                        infoItem.put("name", name);
                        infoItem.put("value", value);
                        this.modelOptions.add(infoItem);
                    }

                    // Size entries hold the module width and height in pixels; the id is reused as
                    // the item view id and compared with selectedSizeId.
                    objs = rootObj.optJSONArray("size");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj = objs.optJSONObject(i);
                        Map<String, Object> infoItem = new HashMap<>();
                        int id = obj.optInt("id", 0);
                        String name = obj.optString("name", "");
                        int width = obj.optInt("width", 0);
                        int height = obj.optInt("height", 0);
                        infoItem.put("id", id);
                        infoItem.put("name", name);
                        infoItem.put("width", width);
                        infoItem.put("height", height);
                        this.sizeOptions.add(infoItem);
                    }

                    // HUB entries keep only the id and the label string; the filtering code
                    // compares labels such as "08", "75", "12" and "other", not ids, except for
                    // the id 0 checks.
                    objs = rootObj.optJSONArray("hub");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj = objs.optJSONObject(i);
                        Map<String, Object> infoItem = new HashMap<>();
                        int id = obj.optInt("id", 0);
                        String value = obj.optString("value", "");
                        infoItem.put("id", id);
                        infoItem.put("value", value);
                        this.hubOptions.add(infoItem);
                    }

                    // The name drives the on-screen label of a communication item, while the value
                    // is what collectRecommendations matches against each card's communication
                    // list.
                    objs = rootObj.optJSONArray("communication");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj = objs.optJSONObject(i);
                        Map<String, Object> infoItem = new HashMap<>();
                        int id = obj.optInt("id", 0);
                        String name = obj.optString("name", "");
                        String value = obj.optString("value", "");
                        infoItem.put("id", id);
                        infoItem.put("name", name);
                        infoItem.put("value", value);
                        this.communicationOptions.add(infoItem);
                    }

                    // Other options are tracked by id in selectedOthers; filterCards tests ids 0,
                    // 1 and 2, and onFlowItemSelected keeps ids 0 and 2 from being chosen
                    // together.
                    objs = rootObj.optJSONArray("other");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj = objs.optJSONObject(i);
                        Map<String, Object> infoItem = new HashMap<>();
                        int id = obj.optInt("id", 0);
                        String value = obj.optString("value", "");
                        infoItem.put("id", id);
                        infoItem.put("value", value);
                        this.otherOptions.add(infoItem);
                    }
                } catch (JSONException jsonex) {
                    // A parse error stops reading but keeps the lists already filled, so arrays
                    // read before the faulty one still show.
                    jsonex.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化各个步骤中的UI组件。
     */
    private void initViews() {
        // Inflates the four pages once and keeps them in stepViews; StepPagerAdapter adds and
        // removes these same instances, so text typed into their inputs survives paging back and
        // forth.
        this.stepPager = (CustomViewPager) this.findViewById(R.id.modelSelectionViewPage);
        this.stepViews = new ArrayList<>();
        LayoutInflater inflater = this.getLayoutInflater();
        // 步骤1：选择显示类型
        this.stepZeroView = inflater.inflate(R.layout.model_selection_step_zero, null);
        this.stepViews.add(this.stepZeroView);
        // 步骤2：模组尺寸
        this.stepOneView = inflater.inflate(R.layout.model_selection_step_one, null);
        this.positionMark = this.stepOneView.findViewById(R.id.position_mark);
        this.stepViews.add(this.stepOneView);
        // 步骤3：模组规格
        this.stepTwoView = inflater.inflate(R.layout.model_selection_step_two, null);
        this.stepViews.add(this.stepTwoView);
        // 步骤4：推荐方案
        this.stepThreeView = inflater.inflate(R.layout.model_selection_step_three, null);
        this.stepViews.add(this.stepThreeView);
        // 关联步骤及其容器
        this.stepPager.setAdapter(new StepPagerAdapter());
        // Pages change only through StepNavigationListener and onBackPressed, which keep
        // currentStep and the pager in step.
        this.stepPager.setIsCanScoll(false);// 禁止左右滑动切换
        // 获取焦点
        this.positionMark.requestFocus();
        // 步骤一：输入尺寸部分
        this.meterWidthInput = this.stepOneView.findViewById(R.id.m_size_width);
        // Only the meter inputs get the decimal watcher; the piece inputs hold module counts that
        // calculateRecommendations reads with Integer.valueOf.
        this.addDecimalWatcher(this.meterWidthInput);
        this.meterHeightInput = this.stepOneView.findViewById(R.id.m_size_height);
        this.addDecimalWatcher(this.meterHeightInput);
        this.pieceWidthInput = this.stepOneView.findViewById(R.id.m_size_width2);
        this.pieceHeightInput = this.stepOneView.findViewById(R.id.m_size_height2);
        this.meterWidthInput.setSelectAllOnFocus(true);
        this.pieceWidthInput.setSelectAllOnFocus(true);
        this.meterHeightInput.setSelectAllOnFocus(true);
        this.pieceHeightInput.setSelectAllOnFocus(true);
        // The startEdit view moves focus between the width and height inputs of whichever unit
        // mode is active.
        this.stepOneView.findViewById(R.id.startEdit).setOnClickListener(new FocusSwitchListener());
        // unitMode starts at 0, so the meter inputs show first.
        this.updateInputVisibility();
        // 步骤一：根据比例模式和个数模式，切换输入框
        this.stepOneView.findViewById(R.id.proportion).setOnClickListener(new UnitSwitchListener(0));
        this.stepOneView.findViewById(R.id.pattern).setOnClickListener(new UnitSwitchListener(1));
        // 步骤1：选择显示类型
        this.stepZeroView.findViewById(R.id.selectionFullColor).setOnClickListener(new StepNavigationListener(1));
        this.stepZeroView.findViewById(R.id.selectionSimpleColor).setOnClickListener(new StepNavigationListener(1));
        // 步骤一：切换到下一步 步骤2
        this.stepOneView.findViewById(R.id.next_step_one).setOnClickListener(new StepNavigationListener(2));
        // 步骤二：切换到下一步 步骤3
        this.stepTwoView.findViewById(R.id.next_step_two).setOnClickListener(new StepNavigationListener(3));
        // 步骤三：切换到上一步 步骤1
        this.stepThreeView.findViewById(R.id.reselect).setOnClickListener(new StepNavigationListener(0));
        // 步骤二：模组选择项
        this.modelLayout = this.stepTwoView.findViewById(R.id.modelList);
        // 步骤二：尺寸选择项
        this.sizeLayout = this.stepTwoView.findViewById(R.id.sizeList);
        // 步骤二：HUB选择项
        this.hubLayout = this.stepTwoView.findViewById(R.id.hubList);
        // 步骤二：通讯接口选择项
        this.communicationLayout = this.stepOneView.findViewById(R.id.communications);
        // 步骤二：其它选择项
        this.otherLayout = this.stepOneView.findViewById(R.id.others);
        // 推荐列表
        this.recommendList = this.stepThreeView.findViewById(R.id.recommendList);
        // The adapter reads the recommendItems field on every call, so replacing the list in
        // calculateRecommendations works as long as notifyDataSetChanged follows.
        this.recommendItems = new ArrayList<>();
        this.recommendAdapter = new RecommendListAdapter();
        this.recommendList.setAdapter(this.recommendAdapter);
        // The title back button goes through onBackPressed, so it also steps back one page before
        // leaving the activity.
        this.findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelSelectionActivity.this.onBackPressed();
            }
        });
        this.resultMessage = this.stepThreeView.findViewById(R.id.resultSelectMsg);
        // Opens RecommendCardsActivity for the tapped row with the HUB label, card name, color
        // level, the candidate list of that color, the module pixel size and the screen pixel
        // size; the request code ties the reply to onActivityResult.
        this.recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toRecommendCardIntent = new Intent();
                toRecommendCardIntent.setClass(ModelSelectionActivity.this, RecommendCardsActivity.class);
                Bundle bundle = new Bundle();
                Map<String, Object> itemInfo = ModelSelectionActivity.this.recommendItems.get(position);
                // The row type is 0 for full color and 1, 2, 3 for single, double and three-color,
                // as set when the rows were built.
                int currentRecommendType = Integer.valueOf(itemInfo.get("card_recommend_type").toString());
                // 推荐的类型名称，传递到下一个页面，增加信息
                String currentRecommendTypeName = "";
                // The HUB label is looked up by selectedHubId; with no match an empty label is
                // sent.
                String hubName = "";
                for (Map<String, Object> hub : hubOptions) {
                    if (Integer.valueOf(hub.get("id").toString()) == selectedHubId) {
                        hubName = hub.get("value").toString();
                        break;
                    }
                }
                bundle.putString("hub", hubName);
                // Full-color rows send color level 256 and the full-color candidates; other rows
                // send type minus one, so single gives 0, double 1 and three-color 2, together
                // with the list built by the matching pass.
                if (currentRecommendType == 0) {
                    // 全彩推荐
                    if (ModelSelectionActivity.this.selectedCardName == null || "".equals(ModelSelectionActivity.this.selectedCardName)) {
                        // Only fills the name when none is stored, so after an automatic pick the
                        // stored name is used rather than the row's.
                        ModelSelectionActivity.this.selectedCardName = itemInfo.get("card_type_name").toString();
                    }
                    currentRecommendTypeName = ModelSelectionActivity.this.selectedCardName;
                    bundle.putString("recommend_card_name", currentRecommendTypeName);
                    // 色彩层级，全彩为256，单色为0
                    bundle.putInt("color_level", 256);// 色彩层级
                    bundle.putSerializable("more_recommends", (Serializable) ModelSelectionActivity.this.fullColorCards);// 推荐卡型
                } else {
                    // 单色、双色、三色推荐
                    currentRecommendTypeName = itemInfo.get("card_type_name").toString();
                    bundle.putString("recommend_card_name", currentRecommendTypeName);
                    // 色彩层级，单色为0、双色为1、三色为2
                    int cLevel = currentRecommendType - 1;
                    // Types outside 1..3 put no candidate list in the Bundle.
                    switch (currentRecommendType) {
                        case 1:
                            bundle.putSerializable("more_recommends", (Serializable) ModelSelectionActivity.this.simpleColorCards);// 推荐卡型
                            break;
                        case 2:
                            bundle.putSerializable("more_recommends", (Serializable) ModelSelectionActivity.this.doubleColorCards);// 推荐卡型
                            break;
                        case 3:
                            bundle.putSerializable("more_recommends", (Serializable) ModelSelectionActivity.this.colorfulCards);// 推荐卡型
                            break;
                    }
                    bundle.putInt("color_level", cLevel);// 色彩层级
                }
                // model_width and model_height are module sizes in pixels, and screen_width and
                // screen_height are screen sizes in pixels, both from the last
                // calculateRecommendations run.
                bundle.putInt("model_height", ModelSelectionActivity.this.modelHeight);
                bundle.putInt("model_width", ModelSelectionActivity.this.modelWidth);
                bundle.putInt("screen_width", ModelSelectionActivity.this.screenWidth);
                bundle.putInt("screen_height", ModelSelectionActivity.this.screenHeight);
                toRecommendCardIntent.putExtras(bundle);
                ModelSelectionActivity.this.startActivityForResult(toRecommendCardIntent, 272);
                // Slides the next page in from the right and this one out to the left.
                ModelSelectionActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    /**
     * 根据当前输入单位模式，切换输入框显示。
     */
    private void updateInputVisibility() {
        // Exactly one input pair is visible: the module-count fields when unitMode is 1, the meter
        // fields for any other value.
        if (this.unitMode == 1) {
            this.meterWidthInput.setVisibility(View.GONE);
            this.meterHeightInput.setVisibility(View.GONE);
            this.pieceWidthInput.setVisibility(View.VISIBLE);
            this.pieceHeightInput.setVisibility(View.VISIBLE);
        } else {
            this.meterWidthInput.setVisibility(View.VISIBLE);
            this.meterHeightInput.setVisibility(View.VISIBLE);
            this.pieceWidthInput.setVisibility(View.GONE);
            this.pieceHeightInput.setVisibility(View.GONE);
        }
    }

    /**
     * 选择单色时，只显示通讯接口选项。
     */
    private void renderCommunications() {
        // Picking single color clears both selection strings, resets the page 1 inputs and redraws
        // the page 2 lists before drawing communication items, so no choice from an earlier run
        // carries over.
        this.selectedOthers = "";
        this.selectedCommunications = "";
        this.resetInputs();
        this.renderOptions();
        // Only the communication list shows for single color; the other-options list is hidden.
        this.communicationLayout.setVisibility(View.VISIBLE);
        this.otherLayout.setVisibility(View.GONE);
        this.communicationLayout.removeAllViews();
        LinearLayout linearLayout;
        TextView itemText;
        for (Map<String, Object> option : this.communicationOptions) {
            linearLayout = new LinearLayout(this);
            // The option id becomes the item view id, which onFlowItemSelected compares with the
            // clicked id; ids are expected to be unique within one layout.
            int id = Integer.valueOf(option.get("id").toString());
            linearLayout.setId(id);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(this.itemPadding, this.itemPadding, this.itemPadding, this.itemPadding);
            itemText = new TextView(this);
            itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
            itemText.setGravity(Gravity.CENTER);
            // selectedCommunications was cleared just above, so on this path each item starts in
            // the plain style.
            if (this.containsValue(this.selectedCommunications, id)) {
                itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                itemText.setTextAppearance(this, R.style.model_selection_item_selected);
            } else {
                itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                itemText.setTextAppearance(this, R.style.model_selection_item);
            }
            itemText.setPadding(this.itemTextPadding, 0, this.itemTextPadding, 0);
            String commText = option.get("name").toString();
            // Three known names from the asset are swapped for localized strings; any other name
            // is shown as written.
            if ("U盘".equals(commText)) {
                commText = this.getResources().getString(R.string.usb_flash_disk);
            }
            if ("网口".equals(commText)) {
                commText = this.getResources().getString(R.string.network_interfaces);
            }
            if ("串口".equals(commText)) {
                commText = this.getResources().getString(R.string.serial_interface);
            }
            linearLayout.setOnClickListener(new FlowItemClickListener(this.communicationLayout, id));
            itemText.setText(commText);
            linearLayout.addView(itemText);
            this.communicationLayout.addView(linearLayout);
        }
    }

    /**
     * 选择全彩时，显示相应的其它选项。
     */
    private void renderOthers() {
        // Picking full color mirrors renderCommunications but shows the other-options list and
        // hides the communication list.
        this.selectedOthers = "";
        this.selectedCommunications = "";
        this.resetInputs();
        this.renderOptions();
        this.communicationLayout.setVisibility(View.GONE);
        this.otherLayout.setVisibility(View.VISIBLE);
        this.otherLayout.removeAllViews();
        LinearLayout linearLayout;
        TextView itemText;
        for (Map<String, Object> option : this.otherOptions) {
            linearLayout = new LinearLayout(this);
            int id = Integer.valueOf(option.get("id").toString());
            linearLayout.setId(id);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(this.itemPadding, this.itemPadding, this.itemPadding, this.itemPadding);
            itemText = new TextView(this);
            itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
            itemText.setGravity(Gravity.CENTER);
            if (this.containsValue(this.selectedOthers, id)) {
                itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                itemText.setTextAppearance(this, R.style.model_selection_item_selected);
            } else {
                itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                itemText.setTextAppearance(this, R.style.model_selection_item);
            }
            itemText.setPadding(this.itemTextPadding, 0, this.itemTextPadding, 0);
            // Other options show their "value" field, not "name", and three known values are
            // swapped for localized strings.
            String commText = option.get("value").toString();
            if ("同异步双模".equals(commText)) {
                commText = this.getResources().getString(R.string.dual_mode);
            }
            if ("支持声音".equals(commText)) {
                commText = this.getResources().getString(R.string.model_selection_support);
            }
            if ("同步发送卡".equals(commText)) {
                commText = getString(R.string.sync_mode_send_card);
            }
            linearLayout.setOnClickListener(new FlowItemClickListener(this.otherLayout, id));
            itemText.setText(commText);
            linearLayout.addView(itemText);
            this.otherLayout.addView(linearLayout);
        }
    }

    /**
     * 重置步骤1的输入信息，将输入的尺寸重置为默认值、单位设置为米。
     */
    private void resetInputs() {
        // Restores the defaults of 1.2 by 0.6 meters and 1 by 1 module; unitMode is set to 0
        // first, so the marker moves to meterMarkX and both unit labels show meters.
        TextView unitInput1 = this.stepOneView.findViewById(R.id.txt_unit1);
        TextView unitInput2 = this.stepOneView.findViewById(R.id.txt_unit2);
        this.positionMark.requestFocus();
        this.unitMode = 0;
        // setText runs the decimal watcher, which keeps these values: "0.6" starts with 0 but its
        // second character is a dot, so it is not trimmed.
        this.meterWidthInput.setText("1.2");
        this.meterHeightInput.setText("0.6");
        this.pieceWidthInput.setText("1");
        this.pieceHeightInput.setText("1");
        if (this.unitMode == 0) {
            this.positionMark.setX(this.meterMarkX);
            unitInput1.setText(R.string.model_selection_unit_meter);
            unitInput1.setTextAppearance(this, R.style.model_selection_edit);
            unitInput2.setText(R.string.model_selection_unit_meter);
            unitInput2.setTextAppearance(this, R.style.model_selection_edit);
        } else {
            this.positionMark.setX(this.pieceMarkX);
            unitInput1.setText(R.string.model_selection_unit_piece);
            unitInput1.setTextAppearance(this, R.style.model_selection_edit2);
            unitInput2.setText(R.string.model_selection_unit_piece);
            unitInput2.setTextAppearance(this, R.style.model_selection_edit2);
        }
        // Applies the unit mode just forced to 0, showing the meter inputs again.
        this.updateInputVisibility();
    }

    /**
     * 渲染模组选择、尺寸选择、HUB选择选项，并清空各选项的选择。
     * HUB选项根据{@link #colorMode}过滤：全彩不显示“12”，单色不显示“other”。
     */
    private void renderOptions() {
        // The three single-choice fields go back to -1, so StepNavigationListener blocks page 2
        // until each list has a new pick.
        this.selectedHubId = -1;
        this.selectedModelId = -1;
        this.selectedSizeId = -1;
        // 渲染模组选择
        this.modelLayout.removeAllViews();
        LinearLayout linearLayout;
        TextView itemText;
        for (Map<String, Object> option : this.modelOptions) {
            linearLayout = new LinearLayout(this);
            // Item view ids come from the option ids, which updateSingleSelection and the popup
            // handler use to find the item again.
            int id = Integer.valueOf(option.get("id").toString());
            linearLayout.setId(id);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(this.itemPadding, this.itemPadding, this.itemPadding, this.itemPadding);
            itemText = new TextView(this);
            itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
            itemText.setGravity(Gravity.CENTER);
            itemText.setBackgroundResource(R.drawable.model_selection_model_item);
            itemText.setTextAppearance(this, R.style.model_selection_item);
            itemText.setPadding(this.itemTextPadding, 0, this.itemTextPadding, 0);
            String modelText = option.get("name").toString();
            // Entries named "other" open the custom-value popup instead of selecting at once; the
            // label is localized for display only.
            if ("other".equals(modelText)) {
                modelText = this.getResources().getString(R.string.other);
                linearLayout.setOnClickListener(new OptionItemClickListener(this.modelLayout, id, true));
            } else {
                linearLayout.setOnClickListener(new OptionItemClickListener(this.modelLayout, id, false));
            }
            itemText.setText(modelText);
            linearLayout.addView(itemText);
            this.modelLayout.addView(linearLayout);
        }
        // 渲染尺寸选择
        this.sizeLayout.removeAllViews();
        for (Map<String, Object> option : this.sizeOptions) {
            linearLayout = new LinearLayout(this);
            int id = Integer.valueOf(option.get("id").toString());
            linearLayout.setId(id);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(this.itemPadding, this.itemPadding, this.itemPadding, this.itemPadding);
            itemText = new TextView(this);
            itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
            itemText.setGravity(Gravity.CENTER);
            itemText.setBackgroundResource(R.drawable.model_selection_model_item);
            itemText.setTextAppearance(this, R.style.model_selection_item);
            itemText.setPadding(this.itemTextPadding, 0, this.itemTextPadding, 0);
            String modelText = option.get("name").toString();
            // The size "other" entry opens the width and height picker popup.
            if ("other".equals(modelText)) {
                modelText = this.getResources().getString(R.string.other);
                linearLayout.setOnClickListener(new OptionItemClickListener(this.sizeLayout, id, true));
            } else {
                linearLayout.setOnClickListener(new OptionItemClickListener(this.sizeLayout, id, false));
            }
            itemText.setText(modelText);
            linearLayout.addView(itemText);
            this.sizeLayout.addView(linearLayout);
        }
        // 渲染HUB选择
        this.hubLayout.removeAllViews();
        for (Map<String, Object> option : this.hubOptions) {
            linearLayout = new LinearLayout(this);
            int id = Integer.valueOf(option.get("id").toString());
            linearLayout.setId(id);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(this.itemPadding, this.itemPadding, this.itemPadding, this.itemPadding);
            itemText = new TextView(this);
            itemText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight));
            itemText.setGravity(Gravity.CENTER);
            itemText.setBackgroundResource(R.drawable.model_selection_model_item);
            itemText.setTextAppearance(this, R.style.model_selection_item);
            itemText.setPadding(this.itemTextPadding, 0, this.itemTextPadding, 0);
            String modelText = option.get("value").toString();
            // HUB entries are skipped by label: "12" in full-color mode and "other" in
            // single-color mode. The LinearLayout already built for a skipped entry is not added.
            if ((this.colorMode == 1 && "12".equals(modelText)) || (this.colorMode == 0 && "other".equals(modelText))) {
                continue;
            }
            if ("other".equals(modelText)) {
                modelText = this.getResources().getString(R.string.other);
            }
            // HUB items never open the popup, even the "other" item shown in full-color mode.
            linearLayout.setOnClickListener(new OptionItemClickListener(this.hubLayout, id, false));
            itemText.setText(modelText);
            linearLayout.addView(itemText);
            this.hubLayout.addView(linearLayout);
        }
    }

    /**
     * 步骤1中的通讯接口或其它选型项的点击选择之时，更新各选型项的文字效果以及背景效果。
     */
    private void onFlowItemSelected(CustomFlowLayout parent, int selectedId) {
        // isCM is true only for the other-options layout. For that layout the selection string is
        // updated once before the loop and the loop only repaints; for the communications layout
        // the toggle happens inside the loop, at the child whose id matches.
        boolean isCM = parent.getId() == R.id.others;
        if (isCM) {
            if (this.containsValue(this.selectedOthers, selectedId)) {
                this.selectedOthers = this.removeFromList(this.selectedOthers, selectedId);
            } else {
                this.selectedOthers = this.addToList(this.selectedOthers, selectedId);
                // 同异步双模，与，同步发送卡，不能同时选择。所以这里不能同时选择。ID：0-同异步双模，2-同步发送卡
                if (selectedId == 0 && this.containsValue(this.selectedOthers, 2)) {
                    this.selectedOthers = this.removeFromList(this.selectedOthers, 2);
                }
                // Example: with selectedOthers "0,1", tapping id 2 gives "0,1,2", then id 0 is
                // removed, leaving "1,2".
                if (selectedId == 2 && this.containsValue(this.selectedOthers, 0)) {
                    this.selectedOthers = this.removeFromList(this.selectedOthers, 0);
                }
            }
        }
        LinearLayout linearLayout;
        TextView itemText;
        // The loop stops at the first child that is null or has no child view, leaving later
        // children unpainted.
        for (int i = 0; i < parent.getChildCount(); i++) {
            linearLayout = (LinearLayout) parent.getChildAt(i);
            if (null != linearLayout && linearLayout.getChildCount() > 0) {
                itemText = (TextView) linearLayout.getChildAt(0);
                if (parent.getId() == R.id.communications) {
                    // containsValue is checked for each child, but only the child whose id equals
                    // selectedId changes: a chosen id is removed and painted plain, an unchosen
                    // one is added and highlighted.
                    if (this.containsValue(this.selectedCommunications, selectedId)) {// 已选择的再次点击则取消选择
                        if (selectedId == linearLayout.getId()) {
                            this.selectedCommunications = this.removeFromList(this.selectedCommunications, selectedId);
                            itemText.setTextAppearance(this, R.style.model_selection_item);
                            itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                        }
                    } else {
                        if (selectedId == linearLayout.getId()) {
                            this.selectedCommunications = this.addToList(this.selectedCommunications, selectedId);
                            itemText.setTextAppearance(this, R.style.model_selection_item_selected);
                            itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                        }
                    }
                }
                // Others are repainted from selectedOthers for every child, which is how an item
                // dropped by the 0 and 2 rule loses its highlight.
                if (parent.getId() == R.id.others) {
                    if (this.containsValue(this.selectedOthers, linearLayout.getId())) {
                        itemText.setTextAppearance(this, R.style.model_selection_item_selected);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                    } else {
                        itemText.setTextAppearance(this, R.style.model_selection_item);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * 步骤二中，模组选择、规格选择、HUB选择更新文字效果以及背景效果。
     */
    private void updateSingleSelection(CustomFlowLayout parent, int selectedId) {
        // One choice per list: the matching child is highlighted and its id stored in that list's
        // field, every other child is painted plain. The field is written only on a match, so an
        // unknown id leaves the old value while clearing every highlight.
        LinearLayout linearLayout;
        TextView itemText;
        for (int i = 0; i < parent.getChildCount(); i++) {
            linearLayout = (LinearLayout) parent.getChildAt(i);
            if (null != linearLayout && linearLayout.getChildCount() > 0) {
                itemText = (TextView) linearLayout.getChildAt(0);
                if (parent.getId() == R.id.modelList) {
                    if (selectedId == linearLayout.getId()) {
                        this.selectedModelId = selectedId;
                        itemText.setTextAppearance(this, R.style.model_selection_item_selected);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                    } else {
                        itemText.setTextAppearance(this, R.style.model_selection_item);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                    }
                }
                if (parent.getId() == R.id.sizeList) {
                    if (selectedId == linearLayout.getId()) {
                        this.selectedSizeId = selectedId;
                        itemText.setTextAppearance(this, R.style.model_selection_item_selected);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                    } else {
                        itemText.setTextAppearance(this, R.style.model_selection_item);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                    }
                }
                if (parent.getId() == R.id.hubList) {
                    if (selectedId == linearLayout.getId()) {
                        this.selectedHubId = selectedId;
                        itemText.setTextAppearance(this, R.style.model_selection_item_selected);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item_selected);
                    } else {
                        itemText.setTextAppearance(this, R.style.model_selection_item);
                        itemText.setBackgroundResource(R.drawable.model_selection_model_item);
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * 计算推荐结果。
     */
    private void calculateRecommendations() {
        // A new list object is assigned here; the adapter reads the field on each call, so it sees
        // the new rows after notifyDataSetChanged.
        this.recommendItems = new ArrayList<>();
        // 模组类型间隔
        for (Map<String, Object> modelOption : this.modelOptions) {
            // Looks up the pitch for selectedModelId; with no match, selectedModelValue keeps its
            // previous value, which starts at 0.
            if (Integer.valueOf(modelOption.get("id").toString()) == this.selectedModelId) {
                this.selectedModelValue = Float.valueOf(modelOption.get("value").toString());
                break;
            }
        }
        // 模组单元宽高
        for (Map<String, Object> sizeOption : this.sizeOptions) {
            // modelWidth and modelHeight are the module's pixel counts; with no matching id they
            // keep their previous values.
            if (Integer.valueOf(sizeOption.get("id").toString()) == this.selectedSizeId) {
                this.modelWidth = Integer.valueOf(sizeOption.get("width").toString());
                this.modelHeight = Integer.valueOf(sizeOption.get("height").toString());
                break;
            }
        }
        // 模组宽高（间隔乘以像素数）
        double mWidth = selectedModelValue * modelWidth;
        // Module size in millimeters is pitch times pixel count: pitch 4 with a 64x32 module gives
        // 256 by 128.
        double mHeight = selectedModelValue * modelHeight;
        // In meter mode the module counts are rounded to the nearest whole module; in module mode
        // they are taken as typed.
        if (unitMode == 0) {
            // 米单位，
            // 向下取整 (int)(...)),四舍五入 (int)(...+0.5))
            double width = Double.valueOf(this.meterWidthInput.getText().toString());
            double height = Double.valueOf(this.meterHeightInput.getText().toString());

            // Truncates, then adds one when the remainder is more than half a module: 1.2 m is
            // 1200 mm, 1200 / 256 = 4.69 gives 4, the remainder 176 is above 128, so 5. A
            // remainder of exactly half does not round up.
            this.horizontalModules = (int) ((width * 1000) / mWidth);
            if ((width * 1000) % mWidth > mWidth / 2) {
                this.horizontalModules = this.horizontalModules + 1;
            }
            // Same rounding for height: 0.6 m is 600 mm, 600 / 128 gives 4 with remainder 88 above
            // 64, so 5.
            this.verticalModules = (int) ((height * 1000) / mHeight);
            if ((height * 1000) % mHeight > mHeight / 2) {
                this.verticalModules = this.verticalModules + 1;
            }
        } else {
            // 件单位，
            this.horizontalModules = Integer.valueOf(this.pieceWidthInput.getText().toString());
            this.verticalModules = Integer.valueOf(this.pieceHeightInput.getText().toString());
        }
        // With 5 by 5 modules of 64x32 pixels the screen is 320 by 160 pixels; screenWidth and
        // screenHeight hold this same pixel size for RecommendCardsActivity.
        this.pixelWidth = this.horizontalModules * this.modelWidth;
        this.pixelHeight = this.verticalModules * this.modelHeight;
        this.screenWidth = this.pixelWidth;
        this.screenHeight = this.pixelHeight;
        // The summary uses the rounded module counts, so 1.2 by 0.6 m typed is shown as 1.28 by
        // 0.64 m in the example above.
        this.showSummaryTexts(mWidth, mHeight,
                this.horizontalModules, this.verticalModules,
                this.screenWidth, this.screenHeight);
        // A count of 0 in either direction, such as a width under half a module, skips all card
        // searching and shows resultMessage with an empty list.
        if (this.horizontalModules > 0 && this.verticalModules > 0 && this.pixelWidth > 0 && this.pixelHeight > 0) {
            // 待分配的卡型
            if (this.allRecommendCards != null && this.allRecommendCards.size() > 0) {
                // 找到Hub的分配格式
                String hubName = "";
                // hubName stays empty when selectedHubId matches no HUB entry.
                for (Map<String, Object> hub : this.hubOptions) {
                    if (Integer.valueOf(hub.get("id").toString()) == selectedHubId) {
                        hubName = hub.get("value").toString();
                        break;
                    }
                }
                // Full-color results come from showRecommendResult; single-color results come from
                // up to three collectRecommendations passes below.
                if (this.colorMode == 1) {
                    // 全彩分配
                    this.selectedCard = null;
                    // Passing null makes showRecommendResult filter and pick a card itself;
                    // pickBestCard may switch performanceMode to low cost, which is why the tab
                    // styles are set after this call.
                    showRecommendResult(selectedModelValue, hubName, null);
                    if (this.performanceMode == RecommendPlanner.OptimizeMode.BestPerformance) {
                        ((TextView) this.stepThreeView.findViewById(R.id.highPerformance)).setTextAppearance(this, R.style.model_selection_tab_text);
                        ((TextView) this.stepThreeView.findViewById(R.id.lowCost)).setTextAppearance(this, R.style.model_selection_tab_text_disable);
                    } else {
                        ((TextView) this.stepThreeView.findViewById(R.id.highPerformance)).setTextAppearance(this, R.style.model_selection_tab_text_disable);
                        ((TextView) this.stepThreeView.findViewById(R.id.lowCost)).setTextAppearance(this, R.style.model_selection_tab_text);
                    }
                    // 切换tab事件监听
                    this.stepThreeView.findViewById(R.id.highPerformance).setOnClickListener(new PerformanceTabListener(
                            selectedModelValue, hubName, RecommendPlanner.OptimizeMode.BestPerformance));
                    // Both tab listeners keep this pitch and HUB label, so a tab click can rebuild
                    // the full-color result without recomputing sizes. New listeners replace the
                    // old ones on each run.
                    this.stepThreeView.findViewById(R.id.lowCost).setOnClickListener(new PerformanceTabListener(
                            selectedModelValue, hubName, RecommendPlanner.OptimizeMode.BestCost));
                } else {
                    // 非全彩分配
                    if (!"12".equals(hubName)) {
                        // 三彩
                        // 扫描三彩的卡型，找到最小的卡型
                        this.colorfulCards = this.collectRecommendations(2, this.pixelWidth, this.pixelHeight, this.verticalModules);
                        // HUB "12" skips the three-color pass. Each pass adds a row only when at
                        // least one card fits, naming the smallest fitting card; rows go
                        // three-color, then double, then single.
                        if (this.colorfulCards != null && this.colorfulCards.size() > 0) {
                            CardModel miniThreeCard = this.pickSmallestCard(this.colorfulCards);// 待分配三彩最小卡型
                            Map<String, Object> itemInfo = new HashMap<>();
                            itemInfo.put("card_recommend_type", 3);// 三彩
                            itemInfo.put("card_type_name", miniThreeCard.name);
                            this.recommendItems.add(itemInfo);
                        }
                    }
                    // HUB "75" skips both the double and single-color passes, so with that HUB
                    // only a three-color row can appear.
                    if (!"75".equals(hubName)) {
                        // 多彩分配
                        this.doubleColorCards = this.collectRecommendations(1, this.pixelWidth, this.pixelHeight, this.verticalModules);
                        if (this.doubleColorCards != null && this.doubleColorCards.size() > 0) {
                            CardModel miniDoubleCard = this.pickSmallestCard(this.doubleColorCards);// 待分配多彩最小卡型
                            Map<String, Object> itemInfo = new HashMap<>();
                            itemInfo.put("card_recommend_type", 2);// 多彩
                            itemInfo.put("card_type_name", miniDoubleCard.name);
                            this.recommendItems.add(itemInfo);
                        }
                        // 单色分配
                        this.simpleColorCards = this.collectRecommendations(0, this.pixelWidth, this.pixelHeight, this.verticalModules);
                        if (this.simpleColorCards != null && this.simpleColorCards.size() > 0) {
                            CardModel miniSimpleCard = this.pickSmallestCard(this.simpleColorCards);// 待分配单色最小卡型
                            Map<String, Object> itemInfo = new HashMap<>();
                            itemInfo.put("card_recommend_type", 1);// 单色
                            itemInfo.put("card_type_name", miniSimpleCard.name);
                            this.recommendItems.add(itemInfo);
                        }
                    }
                }
                // The result rows and resultMessage exclude each other: rows present hide the
                // message and show recommendInfo, no rows do the opposite.
                if (this.recommendItems.size() > 0) {
                    this.resultMessage.setVisibility(View.GONE);
                    this.stepThreeView.findViewById(R.id.recommendInfo).setVisibility(View.VISIBLE);
                } else {
                    this.resultMessage.setVisibility(View.VISIBLE);
                    this.stepThreeView.findViewById(R.id.recommendInfo).setVisibility(View.GONE);
                }
                // setSelection(0) scrolls back to the first row after the data changes.
                this.recommendAdapter.notifyDataSetChanged();
                this.recommendList.setSelection(0);
            } else {
                // No catalog cards loaded gives the same empty display as a zero module count.
                this.resultMessage.setVisibility(View.VISIBLE);
                this.recommendItems.clear();
                this.recommendAdapter.notifyDataSetChanged();
                this.stepThreeView.findViewById(R.id.recommendInfo).setVisibility(View.GONE);
            }
        } else {
            this.resultMessage.setVisibility(View.VISIBLE);
            this.recommendItems.clear();
            this.recommendAdapter.notifyDataSetChanged();
            this.stepThreeView.findViewById(R.id.recommendInfo).setVisibility(View.GONE);
        }
    }

    /**
     * 展示全彩推荐结果。
     *
     * @param pitchValue           模组间隔
     * @param hubType              所选HUB类型
     * @param bCard                已确定的显示卡，为null时自动寻找
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void showRecommendResult(double pitchValue, String hubType, CardModel bCard) {
        // Clearing here means a tab switch or a card returned from RecommendCardsActivity replaces
        // the single full-color row instead of adding a second one.
        this.recommendItems.clear();
        RecommendPlanner recommendPlanner = new RecommendPlanner();

        // ScreenSpec is an inner class of RecommendPlanner, so it is created through an instance
        // with the recommendPlanner.new form.
        RecommendPlanner.ScreenSpec screenSpec = recommendPlanner.new ScreenSpec(pitchValue, this.modelWidth, this.modelHeight, hubType);
        // With a non-null bCard, filtering and picking are skipped; fullColorCards and
        // selectedCardName keep their values from the last automatic run.
        CardModel cardModel = bCard;
        // 找到最适合的卡型
        if (bCard == null) {
            // 从列表中过滤适合的卡型
            this.fullColorCards = this.filterCards(screenSpec);
            // 筛选适合条件的显示卡
            if (this.fullColorCards != null && this.fullColorCards.size() > 0) {
                // Runs only when some card passed filterCards; if none did, cardModel stays null,
                // the whole block below is skipped and no row is added.
                cardModel = this.pickBestCard(this.fullColorCards, screenSpec);// 待分配全彩卡型
                this.selectedCard = cardModel;
                this.selectedCardName = cardModel != null ? cardModel.name : null;
            }
        }
        // 接收卡布局信息
        if (cardModel != null) {
            // spliceSize counts send cards and defaults to 1; receiveCardTotal and receiveCount
            // stay 0 when no receive card is part of the answer.
            int spliceSize = 1;
            int receiveCardTotal = 0;
            int receiveCount = 0;
            String receiveCardType = "";
            // 从配置中查找相应的规则信息
            RecommendPlanner.PlanOptions planOptions = recommendPlanner.selectOptions(
                    this.buildCardSpec(recommendPlanner, this.selectedCard),
                            screenSpec, this.horizontalModules, this.verticalModules,
                    this.containsValue(this.selectedOthers, 0));
            // The preferred flag of the plan for the current optimize mode decides whether receive
            // cards are shown; when false, receiveInfo is hidden and the row gets
            // need_receive_card false.
            boolean needShowReceiveCard = (this.performanceMode == RecommendPlanner.OptimizeMode.BestCost) ?
                    planOptions.cost.preferred : planOptions.performance.preferred;
            if (needShowReceiveCard) {
                String recevieTemplate2 = this.getResources().getString(R.string.model_selection_receive_info2);// 加多少张x 型号的接收卡
                this.stepThreeView.findViewById(R.id.receiveInfo).setVisibility(View.VISIBLE);
                // 是否带有50D接口
                boolean hasHub50d = false;
                // A "50d" connector on the card affects both the layout choice here and the
                // receive card count adjustments further down.
                for (LabelValue hub : cardModel.hubs) {
                    if ("50d".equals(hub.label)) {
                        hasHub50d = true;
                        break;
                    }
                }
                // chooseLayout gives a grid of columnCount by rowCount receive cards; the full
                // ones are labelled xStep * yStep and the last column and row use the xRemainder
                // and yRemainder values.
                RecommendPlanner.LayoutCandidate layoutCandidate = recommendPlanner.chooseLayout(screenSpec,
                        this.horizontalModules, this.verticalModules,
                                this.performanceMode == RecommendPlanner.OptimizeMode.BestCost,
                        hasHub50d);
                // receiveCardTotal counts every card including the remainder ones; receiveCount
                // holds yStep, used to pick the receive card model and to test the 50d rules.
                receiveCardTotal = layoutCandidate.columnCount * layoutCandidate.rowCount;
                receiveCount = layoutCandidate.yStep;
                ((TextView) this.stepThreeView.findViewById(R.id.horizontalCount)).setText(String.valueOf(layoutCandidate.columnCount));
                ((TextView) this.stepThreeView.findViewById(R.id.verticalCount)).setText(String.valueOf(layoutCandidate.rowCount));
                List<PageMetrics> pages = new ArrayList<>();
                this.stepThreeView.findViewById(R.id.receiveCard1).setVisibility(View.VISIBLE);
                int pageWidth = layoutCandidate.columnCount;
                int pageHeight = layoutCandidate.rowCount;
                ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveCard1)).setText(String.format(recevieTemplate2, layoutCandidate.xStep + " * " + layoutCandidate.yStep));
                // Example: columnCount 3 and rowCount 2 with both remainders above 0 give
                // pageWidth 2 and pageHeight 1 and make all four receive card rows visible.
                if (layoutCandidate.xRemainder > 0) {
                    pageWidth = pageWidth - 1;// 拆分出第二张，所以总数应该是少一张
                    this.stepThreeView.findViewById(R.id.receiveCard2).setVisibility(View.VISIBLE);
                    ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveCard2)).setText(String.format(recevieTemplate2, layoutCandidate.xRemainder + " * " + layoutCandidate.yStep));
                } else {
                    this.stepThreeView.findViewById(R.id.receiveCard2).setVisibility(View.GONE);
                }
                if (layoutCandidate.yRemainder > 0) {
                    pageHeight = pageHeight - 1;// 拆分出第二张，所以总数应该是少一张
                    this.stepThreeView.findViewById(R.id.receiveCard3).setVisibility(View.VISIBLE);
                    ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveCard3)).setText(String.format(recevieTemplate2, layoutCandidate.xStep + " * " + layoutCandidate.yRemainder));
                } else {
                    this.stepThreeView.findViewById(R.id.receiveCard3).setVisibility(View.GONE);
                }
                if (layoutCandidate.xRemainder > 0 && layoutCandidate.yRemainder > 0) {
                    this.stepThreeView.findViewById(R.id.receiveCard4).setVisibility(View.VISIBLE);
                    ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveCard4)).setText(String.format(recevieTemplate2, layoutCandidate.xRemainder + " * " + layoutCandidate.yRemainder));
                } else {
                    this.stepThreeView.findViewById(R.id.receiveCard4).setVisibility(View.GONE);
                }
                // pages lists the colored blocks drawn by FullColorMatrixView: the full-card
                // block, then a one-column block, a one-row block and a corner block when
                // remainders exist. With the example above that is 2x1, 1x1, 2x1 and 1x1, and
                // splitPage ends at 4.
                int splitPage = 1;
                PageMetrics originPage = new PageMetrics();
                originPage.setPageWidth(pageWidth);
                originPage.setPageHeight(pageHeight);
                originPage.setFillColor(Color.parseColor("#ffe8d9"));
                originPage.setBadgeColor(Color.parseColor("#ff6600"));
                pages.add(originPage);

                // columnCount exceeds pageWidth exactly when xRemainder was above 0 and pageWidth
                // was reduced above; the same holds for rows.
                if (layoutCandidate.columnCount > pageWidth) {
                    PageMetrics widthPage = new PageMetrics();
                    widthPage.setPageWidth(1);
                    widthPage.setPageHeight(pageHeight);
                    widthPage.setFillColor(Color.parseColor("#e1f0e1"));
                    widthPage.setBadgeColor(Color.parseColor("#339933"));
                    pages.add(widthPage);
                    splitPage = splitPage + 1;
                }
                if (layoutCandidate.rowCount > pageHeight) {
                    PageMetrics heightPage = new PageMetrics();
                    heightPage.setPageWidth(pageWidth);
                    heightPage.setPageHeight(1);
                    heightPage.setFillColor(Color.parseColor("#d9f0ff"));
                    heightPage.setBadgeColor(Color.parseColor("#0099ff"));
                    pages.add(heightPage);
                    splitPage = splitPage + 1;
                }
                if (layoutCandidate.columnCount > pageWidth && layoutCandidate.rowCount > pageHeight) {
                    PageMetrics smallPage = new PageMetrics();
                    smallPage.setPageWidth(1);
                    smallPage.setPageHeight(1);
                    smallPage.setFillColor(Color.parseColor("#e8d9e8"));
                    smallPage.setBadgeColor(Color.parseColor("#660066"));
                    pages.add(smallPage);
                    splitPage = splitPage + 1;
                }

                LinearLayout.LayoutParams receiveSplitLayoutParams = (LinearLayout.LayoutParams)
                        this.stepThreeView.findViewById(R.id.driveLayout).getLayoutParams();
                // The list height is splitPage rows of the first row's measured height plus two
                // spacings between rows: 4 rows of 40px with 9px spacing give 160 + 54 = 214.
                // getHeight returns 0 until that view has been laid out.
                receiveSplitLayoutParams.height = this.stepThreeView.findViewById(R.id.txtReceiveCard1).getHeight() * splitPage + this.spacing * 2 * (splitPage - 1);
                this.stepThreeView.findViewById(R.id.driveLayout).setLayoutParams(receiveSplitLayoutParams);
                // Any HUB other than "75" uses a fixed receive card name; for "75" the model comes
                // from receive_full_color_card.json.
                if (!"75".equals(hubType)) {
                    receiveCardType = "R500";
                } else {
                    // 选择满足数量要求且数量最小的接收卡
                    int min = 1000;
                    // Picks the entry whose interface text contains the HUB label and whose count
                    // is at least receiveCount, with the smallest such count: counts 8, 16 and 32
                    // with receiveCount 10 choose 16. Counts of 1000 or more are never chosen
                    // because min starts at 1000, and with no match receiveCardType keeps its
                    // initial value.
                    List<Map<String, Object>> receiveCards = this.loadFullColorReceiveCards();
                    if (receiveCards != null && receiveCards.size() > 0) {
                        for (Map<String, Object> receiveCard : receiveCards) {
                            if (receiveCard.get("interface").toString().contains(hubType) && (int) receiveCard.get("count") >= receiveCount) {
                                if (min > (int) receiveCard.get("count")) {
                                    min = (int) receiveCard.get("count");
                                    receiveCardType = receiveCard.get("card_type_name").toString();
                                }
                            }
                        }
                    }
                }
                ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveInfo)).setText(String.format(this.getResources().getString(R.string.model_selection_receive_info), receiveCardTotal, receiveCardType));
                ((FullColorMatrixView) this.stepThreeView.findViewById(R.id.fullColorMatrix)).setData(pages, layoutCandidate.columnCount, layoutCandidate.rowCount);

                // The send-card splice section shows only for a sync-mode card without video
                // processing; other cards hide all three splice views.
                if (!this.selectedCard.syncMode || this.selectedCard.videoProcess) {
                    this.stepThreeView.findViewById(R.id.spliceLayout).setVisibility(View.GONE);
                    this.stepThreeView.findViewById(R.id.spliceLayoutContent).setVisibility(View.GONE);
                    this.stepThreeView.findViewById(R.id.sendCardMatrixLayout).setVisibility(View.GONE);
                } else {
                    // 同步发送卡布局
                    RecommendPlanner.LayoutResult sendCardResult = recommendPlanner.plan(layoutCandidate, screenSpec,
                            this.selectedCard.pixels, this.selectedCard.width, this.selectedCard.height);
                    // cellCount from the plan is the number of send cards; a single send card
                    // hides the splice views.
                    spliceSize = sendCardResult.cellCount;
                    if (spliceSize > 1) {
                        this.stepThreeView.findViewById(R.id.spliceLayout).setVisibility(View.VISIBLE);
                        this.stepThreeView.findViewById(R.id.spliceLayoutContent).setVisibility(View.VISIBLE);
                        this.stepThreeView.findViewById(R.id.sendCardMatrixLayout).setVisibility(View.VISIBLE);
                        SendCardMatrixView sendCardMatrix = (SendCardMatrixView) this.stepThreeView.findViewById(R.id.sendCardMatrix);
                        // The four tag colors match the badge colors of the four receive blocks
                        // above, so the two diagrams use the same color per block kind.
                        sendCardMatrix.setTagColor1(Color.parseColor("#ff6600"));
                        sendCardMatrix.setTagColor2(Color.parseColor("#339933"));
                        sendCardMatrix.setTagColor3(Color.parseColor("#0099ff"));
                        sendCardMatrix.setTagColor4(Color.parseColor("#660066"));
                        sendCardMatrix.setSendCardMap(sendCardResult);
                        // 发送卡拼接信息
                        String sendTemplate = this.getString(R.string.model_selection_send_card_info);
                        this.stepThreeView.findViewById(R.id.sendCard1).setVisibility(View.VISIBLE);
                        ((TextView) this.stepThreeView.findViewById(R.id.txtSendCard1)).setText(String.format(sendTemplate, sendCardResult.firstColumnSize + " * " + sendCardResult.firstRowSize));
                        // Counts the distinct send card sizes: the first one, plus one when the
                        // last column differs from the first, one when the last row differs, and
                        // one for the corner when both differ. Both differing gives 4 and shows
                        // sendCard2 to sendCard4.
                        int cellCount = 1;
                        if (sendCardResult.lastColumnOffset != sendCardResult.firstColumnOffset) {
                            cellCount = cellCount + 1;
                            this.stepThreeView.findViewById(R.id.sendCard2).setVisibility(View.VISIBLE);
                            ((TextView) this.stepThreeView.findViewById(R.id.txtSendCard2)).setText(String.format(sendTemplate, sendCardResult.lastColumnSize + " * " + sendCardResult.firstRowSize));
                        } else {
                            this.stepThreeView.findViewById(R.id.sendCard2).setVisibility(View.GONE);
                        }
                        if (sendCardResult.lastRowOffset != sendCardResult.firstRowOffset) {
                            cellCount = cellCount + 1;
                            this.stepThreeView.findViewById(R.id.sendCard3).setVisibility(View.VISIBLE);
                            ((TextView) this.stepThreeView.findViewById(R.id.txtSendCard3)).setText(String.format(sendTemplate, sendCardResult.firstColumnSize + " * " + sendCardResult.lastRowSize));
                        } else {
                            this.stepThreeView.findViewById(R.id.sendCard3).setVisibility(View.GONE);
                        }
                        if (sendCardResult.lastColumnOffset != sendCardResult.firstColumnOffset && sendCardResult.lastRowOffset != sendCardResult.firstRowOffset) {
                            cellCount = cellCount + 1;
                            this.stepThreeView.findViewById(R.id.sendCard4).setVisibility(View.VISIBLE);
                            ((TextView) this.stepThreeView.findViewById(R.id.txtSendCard4)).setText(String.format(sendTemplate, sendCardResult.lastColumnSize + " * " + sendCardResult.lastRowSize));
                        } else {
                            this.stepThreeView.findViewById(R.id.sendCard4).setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams sendSplitLayoutParams = (LinearLayout.LayoutParams) this.stepThreeView.findViewById(R.id.spliceLayoutContent).getLayoutParams();
                        // Same sizing rule as the receive list: cellCount rows of the first row's
                        // height plus spacing * 2 between rows.
                        sendSplitLayoutParams.height = this.stepThreeView.findViewById(R.id.txtSendCard1).getHeight() * cellCount + this.spacing * 2 * (cellCount - 1);
                        this.stepThreeView.findViewById(R.id.spliceLayoutContent).setLayoutParams(sendSplitLayoutParams);
                    } else {
                        this.stepThreeView.findViewById(R.id.spliceLayout).setVisibility(View.GONE);
                        this.stepThreeView.findViewById(R.id.spliceLayoutContent).setVisibility(View.GONE);
                        this.stepThreeView.findViewById(R.id.sendCardMatrixLayout).setVisibility(View.GONE);
                    }
                }
            } else {
                // 不需要接收卡
                this.stepThreeView.findViewById(R.id.receiveInfo).setVisibility(View.GONE);
            }
            // The hint line: for a sync card without video processing it reuses the receive info
            // template with the send card count and card name, adding a video processor note when
            // more than one send card is needed; otherwise it is just the card name.
            String receiveHintInfo = "";
            // 同步发送卡型号
            if (this.selectedCard.syncMode && !this.selectedCard.videoProcess) {
                // 增加发送卡的信息
                receiveHintInfo = String.format(this.getResources().getString(R.string.model_selection_receive_info), spliceSize, cardModel.name);
                if (spliceSize > 1) {
                    receiveHintInfo = receiveHintInfo + " " + this.getString(R.string.need_video_processor);
                }
            } else {
                // 异步发送卡
                receiveHintInfo = cardModel.name;
            }
            ((TextView) this.stepThreeView.findViewById(R.id.receiveHintInfo)).setText(receiveHintInfo);

            // 增加推荐条目
            Map<String, Object> itemInfo = new HashMap<>();
            // Keys read by RecommendListAdapter; type 0 marks the full-color row, and
            // send_card_count is set only on this row.
            itemInfo.put("card_recommend_type", 0/*显示卡推荐*/);
            itemInfo.put("card_type_name", cardModel.name);
            itemInfo.put("send_card_count", spliceSize);
            if (!needShowReceiveCard) {
                itemInfo.put("need_receive_card", false);
            } else {
                // The 50d check is repeated because the earlier flag is scoped to the receive
                // layout block.
                boolean hasHub50d = false;
                for (LabelValue hub : cardModel.hubs) {
                    if ("50d".equals(hub.label)) {
                        hasHub50d = true;
                        break;
                    }
                }
                // 带有50D接口且所选HUB为other或08，或者型号为C10C、C15C且yStep不超过10时，单独添加说明，并且接收卡数量减一
                // 带有50D接口且所选HUB为75，并且yStep不超过10时，单独添加说明，并且接收卡数量减一
                if ((hasHub50d && ("other".equals(hubType) || "08".equals(hubType)))
                        ||
                        (("C10C".equals(cardModel.name) || "C15C".equals(cardModel.name)) && receiveCount <= 10)) {
                    // Either condition lowers receiveCardTotal by one and rewrites both the hint
                    // and the receive info text; a total of 1 drops to 0, and the row then reports
                    // no receive card.
                    receiveCardTotal = receiveCardTotal - 1;
                    // 需要额外加提示信息
                    String brigedCardMessageTemplate = this.getResources().getString(R.string.receive_hint_msg2);
                    ((TextView) this.stepThreeView.findViewById(R.id.receiveHintInfo)).setText(String.format(brigedCardMessageTemplate, cardModel.name));
                    ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveInfo)).setText(String.format(this.getResources().getString(R.string.model_selection_receive_info), receiveCardTotal, receiveCardType));
                } else if (hasHub50d && "75".equals(hubType) && receiveCount <= 10) {
                    this.stepThreeView.findViewById(R.id.receiveHintInfo).setVisibility(View.VISIBLE);
                    String brigedCardLabel = "HUB75E-10";
                    String brigedCardMessageTemplate = this.getResources().getString(R.string.receive_hint_msg);
                    receiveCardTotal = receiveCardTotal - 1;
                    ((TextView) this.stepThreeView.findViewById(R.id.receiveHintInfo)).setText(String.format(brigedCardMessageTemplate, cardModel.name, brigedCardLabel));
                    ((TextView) this.stepThreeView.findViewById(R.id.txtReceiveInfo)).setText(String.format(this.getResources().getString(R.string.model_selection_receive_info), receiveCardTotal, receiveCardType));
                }
                // Only a positive total puts the receive card name and count into the row.
                if (receiveCardTotal > 0) {
                    itemInfo.put("need_receive_card", true);
                    itemInfo.put("receive_card_name", receiveCardType);
                    itemInfo.put("receive_card_count", receiveCardTotal);
                } else {
                    itemInfo.put("need_receive_card", false);
                }
                // 调整解释说明文字个数，左右对应
                final TextView receiveHintInfo1 = this.stepThreeView.findViewById(R.id.receiveHintInfo);
                // Waits until the hint has its laid-out height, copies it to sendLayoutTitle so
                // the title column lines up with the text, and removes itself so it runs once.
                receiveHintInfo1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        receiveHintInfo1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = ModelSelectionActivity.this.stepThreeView.findViewById(R.id.sendLayoutTitle).getLayoutParams();
                        layoutParams.height = receiveHintInfo1.getHeight();
                        ModelSelectionActivity.this.stepThreeView.findViewById(R.id.sendLayoutTitle).setLayoutParams(layoutParams);
                    }
                });
                final TextView otherLayoutContent = this.stepThreeView.findViewById(R.id.otherLayoutContent);
                // Copies the laid-out height of otherLayoutContent to otherLayoutTitle in the same
                // way.
                receiveHintInfo1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        otherLayoutContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = ModelSelectionActivity.this.stepThreeView.findViewById(R.id.otherLayoutTitle).getLayoutParams();
                        layoutParams.height = otherLayoutContent.getHeight();
                        ModelSelectionActivity.this.stepThreeView.findViewById(R.id.otherLayoutTitle).setLayoutParams(layoutParams);
                    }
                });
                // 拼接也要调整的
                if (spliceSize > 1) {
                    // The splice title takes the height of the splice content once that content
                    // has been laid out.
                    final View spliceContent = stepThreeView.findViewById(R.id.spliceLayoutContent);
                    spliceContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            spliceContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewGroup.LayoutParams layoutParams = ModelSelectionActivity.this.stepThreeView.findViewById(R.id.spliceLayout).getLayoutParams();
                            layoutParams.height = spliceContent.getHeight();
                            ModelSelectionActivity.this.stepThreeView.findViewById(R.id.spliceLayout).setLayoutParams(layoutParams);
                        }
                    });
                }
            }
            // This is the only row added on the full-color path.
            this.recommendItems.add(itemInfo);
            // The notice is hidden first and shown again only when a rule below matches, so a
            // notice from an earlier run does not stay.
            this.stepThreeView.findViewById(R.id.rl_notice).setVisibility(View.GONE);
            if ("D30".equals(this.selectedCard.name)) {
                // The notice for this card applies with a special model, a special size, or HUB id
                // 0 with exactly 5 module rows.
                if (this.isSpecialModel() || this.isSpecialSize() || (this.selectedHubId == 0 && this.verticalModules == 5)) {
                    this.stepThreeView.findViewById(R.id.rl_notice).setVisibility(View.VISIBLE);
                    ((TextView) this.stepThreeView.findViewById(R.id.tv_notice_description)).setText(R.string.model_selection_notice_description_5);
                }
            }
            // A second notice rule covers a set of card names and the fixed receive card name;
            // when both rules match, this later text replaces the first.
            if ("C10".equals(this.selectedCard.name) || "C30".equals(this.selectedCard.name) || "A30".equals(this.selectedCard.name) || "R500".equals(receiveCardType)) {
                if (this.isSpecialModel()) {
                    this.stepThreeView.findViewById(R.id.rl_notice).setVisibility(View.VISIBLE);
                    ((TextView) this.stepThreeView.findViewById(R.id.tv_notice_description)).setText(R.string.model_selection_notice_description_10);
                }
            }
        }
    }

    /**
     * 加载接收卡信息
     */
    private List<Map<String, Object>> loadFullColorReceiveCards() {
        // Parsed fresh on each call; a read or parse error returns the entries read so far,
        // possibly none, and the caller then finds no receive card.
        List<Map<String, Object>> infos = new ArrayList<>();
        AssetManager asm = getAssets();
        String json;
        try {
            InputStream in = asm.open("receive_full_color_card.json");
            byte[] buff = new byte[1024];
            int readCount;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((readCount = in.read(buff)) != -1) {
                out.write(buff, 0, readCount);
            }
            json = new String(out.toByteArray());
            in.close();
            out.close();
            try {
                // The file is a top-level JSON array; getJSONObject throws on a non-object
                // element, which ends parsing there while keeping earlier entries.
                JSONArray objs = new JSONArray(json);
                for (int i = 0; i < objs.length(); i++) {
                    JSONObject obj = objs.getJSONObject(i);
                    Map<String, Object> infoItem = new HashMap<>();
                    infoItem.put("card_type_name", obj.optString("name", ""));
                    infoItem.put("interface", obj.optString("interface"));
                    // count defaults to 0 when absent, which only satisfies a receiveCount of 0.
                    infoItem.put("count", obj.optInt("count"));
                    infos.add(infoItem);
                }
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 在待分配的全彩卡型中，按当前推荐优化类型寻找可用的显示卡。
     * 非切换状态时，优先选择低成本方案中不需要接收卡的卡型，并切换为低成本。
     */
    private CardModel pickBestCard(List<CardModel> cards, RecommendPlanner.ScreenSpec screen) {
        // Two passes over cards in list order. The first pass, outside a tab switch, takes the
        // first card whose low-cost plan is enabled without being preferred, meaning no receive
        // card is needed, and switches mode and tab styles to low cost; during a tab switch it
        // takes the first card enabled for the chosen mode. The second pass runs only if nothing
        // matched.
        CardModel tempCard = null;
        RecommendPlanner recommendPlanner = new RecommendPlanner();
        for (CardModel card : cards) {
            boolean isOK = false;
            // 查看硬件方案可用情况
            RecommendPlanner.PlanOptions planOptions = recommendPlanner.selectOptions(
                    this.buildCardSpec(recommendPlanner, card),
                            screen, this.horizontalModules, this.verticalModules,
                    this.containsValue(this.selectedOthers, 0));
            // performanceSwitching is set only by PerformanceTabListener around its call, so a tab
            // the user picked is not overridden by the automatic switch to low cost.
            if (this.performanceSwitching) {
                // 如果是切换状态
                if (this.performanceMode == RecommendPlanner.OptimizeMode.BestCost) {
                    if (planOptions.cost.enabled) {
                        isOK = true;
                    }
                } else {
                    if (planOptions.performance.enabled) {
                        isOK = true;
                    }
                }
            } else {
                // 不是切换状态
                if (planOptions.cost.enabled && !planOptions.cost.preferred) {
                    isOK = true;
                    ((TextView) this.stepThreeView.findViewById(R.id.highPerformance)).setTextAppearance(this, R.style.model_selection_tab_text_disable);
                    ((TextView) this.stepThreeView.findViewById(R.id.lowCost)).setTextAppearance(this, R.style.model_selection_tab_text);
                    // The mode change stays in the field and is later read by showRecommendResult
                    // and by the tab styling in calculateRecommendations.
                    this.performanceMode = RecommendPlanner.OptimizeMode.BestCost;
                }
            }
            if (isOK) {
                tempCard = card;
                break;
            }
        }
        // 未找到时，按当前优化类型取第一个可用的卡型
        if (tempCard == null) {
            // Every card is checked again against the mode as it now stands; if none is enabled
            // for it, null is returned.
            for (CardModel card : cards) {
                boolean isOK = false;
                // 查看硬件方案可用情况
                RecommendPlanner.PlanOptions planOptions = recommendPlanner.selectOptions(
                        this.buildCardSpec(recommendPlanner, card),
                                screen, this.horizontalModules, this.verticalModules,
                        this.containsValue(this.selectedOthers, 0));
                if (this.performanceMode == RecommendPlanner.OptimizeMode.BestCost) {
                    if (planOptions.cost.enabled) {
                        isOK = true;
                    }
                } else {
                    if (planOptions.performance.enabled) {
                        isOK = true;
                    }
                }

                if (isOK) {
                    tempCard = card;
                    break;
                }
            }
        }
        return tempCard;
    }

    /**
     * 根据卡型构建方案输入参数。
     */
    private RecommendPlanner.PlanInput buildCardSpec(RecommendPlanner recommendPlanner, CardModel card) {
        // Maps a CardModel onto the planner input: pixel area and maximum size, bypassPlan for
        // sync cards without video processing, and the first recognised HUB connector.
        RecommendPlanner.PlanInput cardSpec = recommendPlanner.new PlanInput();
        cardSpec.maxArea = card.pixels;
        cardSpec.maxWidth = card.width;
        cardSpec.maxHeight = card.height;
        cardSpec.bypassPlan = card.syncMode && !card.videoProcess;
        cardSpec.modelCode = card.name;

        // A card whose only connector is "net" gets HubType Empty with a spare. Otherwise
        // connectors are scanned in order and the first "08", "75", "50s" or "50d" sets type and
        // count and stops the scan, while a "net" seen before it sets hasSpare. Connectors [net,
        // 75 x 8] give Hub75, count 8, spare set; [75 x 8, net] stop at 75 and leave hasSpare
        // unset.
        if (!(card.hubs.size() == 1 && "net".equals(card.hubs.get(0).label))) {
            for (LabelValue hub : card.hubs) {
                if ("net".equals(hub.label)) {
                    cardSpec.hasSpare = true;
                }
                if ("08".equals(hub.label)) {
                    cardSpec.hubType = RecommendPlanner.HubType.Hub08;
                    cardSpec.hubCount = hub.value;
                    break;
                } else if ("75".equals(hub.label)) {
                    cardSpec.hubType = RecommendPlanner.HubType.Hub75;
                    cardSpec.hubCount = hub.value;
                    break;
                } else if ("50s".equals(hub.label) || "50d".equals(hub.label)) {
                    cardSpec.hubType = RecommendPlanner.HubType.Hub50;
                    cardSpec.hubCount = hub.value;
                    break;
                }
            }
        } else {
            cardSpec.hubType = RecommendPlanner.HubType.Empty;
            cardSpec.hasSpare = true;
        }
        return cardSpec;
    }

    /**
     * 在待分配的卡型中，寻找待分配的显示卡。
     * 单色、双色、三色的寻找逻辑是：只找卡型像素最小，并且高度最小的那个
     */
    private CardModel pickSmallestCard(List<CardModel> cards) {
        // Starts from the first card, so the list must not be empty; every caller checks size > 0
        // first.
        int ref = cards.get(0).pixels;//最小的像素参考
        CardModel tempCard = cards.get(0);
        List<CardModel> list1 = new ArrayList<>();

        // With HUB id 0 the search narrows to cards with a "75" connector, but only when at least
        // one such card exists; otherwise all cards stay in play.
        if (this.selectedHubId == 0) {
            // 所选HUB的ID为0时，只保留带75接口的卡
            for (int i = 0; i < cards.size(); i++) {
                CardModel card = cards.get(i);
                boolean hasCard = false;
                for (int j = 0; j < card.hubs.size(); j++) {
                    LabelValue labelValue = card.hubs.get(j);
                    if ("75".equals(labelValue.label)) {
                        hasCard = true;
                        break;
                    }
                }
                if (hasCard) {
                    list1.add(card);
                }
            }
        }
        if (list1.size() > 0) {
            cards = list1;
        }

        // Keeps the cards with the fewest pixels, then takes the first of those with the lowest
        // height. Pixels 4096, 2048, 2048 with heights 32 and 16 for the last two choose the third
        // card.
        List<CardModel> list2 = new ArrayList<>();
        for (CardModel card : cards) {
            if (ref > card.pixels) {
                ref = card.pixels;
            }
        }
        for (CardModel card : cards) {
            if (ref == card.pixels) {
                list2.add(card);
            }
        }
        if (list2.size() > 0) {
            if (list2.size() > 1) {
                tempCard = list2.get(0);// 默认取其中一个
                int refHeight = list2.get(0).height;
                for (CardModel card : list2) {
                    if (refHeight > card.height) {
                        refHeight = card.height;
                        tempCard = card;
                    }
                }
            } else {
                tempCard = list2.get(0);
            }
        }
        return tempCard;
    }

    /**
     * 根据规格，过滤出可以用来选择分配的全彩显示卡。
     */
    private List<CardModel> filterCards(RecommendPlanner.ScreenSpec screenSpec) {
        // Keeps full-color cards (type 0 with a HUB list) that satisfy every chosen other option
        // and have at least one enabled plan. Option 0 needs dual mode, option 1 needs audio, and
        // option 2 must match sync mode both ways: chosen keeps only sync cards, not chosen keeps
        // only non-sync cards.
        RecommendPlanner recommendPlanner = new RecommendPlanner();
        List<CardModel> usefulCards = new ArrayList<>();
        for (CardModel card : this.allRecommendCards) {
            if (card.type != 0 || card.hubs == null) {
                continue;
            }
            // 是否满足同异步双模
            if (!(this.containsValue(this.selectedOthers, 0) && !card.dualMode)) {
                // 是否满足支持音频
                if (!(this.containsValue(this.selectedOthers, 1) && !card.supportAudio)) {
                    // 是否满足同步发送卡选项
                    if (!(this.containsValue(this.selectedOthers, 2) ? !card.syncMode : card.syncMode)) {
                        // 查看硬件方案可用情况
                        RecommendPlanner.PlanOptions planOptions = recommendPlanner.selectOptions(
                                this.buildCardSpec(recommendPlanner, card), screenSpec, this.horizontalModules, this.verticalModules,
                                this.containsValue(this.selectedOthers, 0));
                        // A card with no enabled plan for this screen is dropped.
                        if (!planOptions.isAnyEnabled()) {
                            continue;
                        }
                        // 所选HUB的ID不为0时，排除C15C、C10C
                        if (this.selectedHubId != 0) {
                            // Two named cards are offered only when the HUB id is 0.
                            if ("C15C".equals(card.name) || "C10C".equals(card.name)) {
                                continue;
                            }
                        }
                        // Cards are added in catalog order, which pickBestCard relies on when
                        // taking the first card that fits.
                        usefulCards.add(card);
                    }
                }
            }
        }
        return usefulCards;
    }

    /**
     * 从卡型数据中集合中筛选出可用的单色、双色、三彩卡型。
     *
     * @param colorModel   0单色，1双色，2三彩
     * @param widthPixels  屏宽（像素）
     * @param heightPixels 屏高（像素）
     * @param moduleRows   垂直方向模组数量
     * @return 可用的卡型
     */
    private List<CardModel> collectRecommendations(int colorModel, int widthPixels, int heightPixels, int moduleRows) {
        // Resolves the HUB label and the wanted communication values, then keeps single-color
        // catalog cards (type 1) that pass the size, communication, HUB and special-case checks.
        GridSizer gridSizer = new GridSizer();
        String hubType = "";
        for (Map<String, Object> option : this.hubOptions) {
            if (Integer.valueOf(option.get("id").toString()) == this.selectedHubId) {
                hubType = option.get("value").toString();
                break;
            }
        }
        List<String> reqCommunications = new ArrayList<String>();
        for (Map<String, Object> option : this.communicationOptions) {
            int id = Integer.valueOf(option.get("id").toString());
            if (this.containsValue(this.selectedCommunications, id)) {
                String temp = option.get("value").toString();
                // Selected communication values are looked up by id; "Wi-Fi" is rewritten to
                // "WIFI" before matching against card communication lists.
                if ("Wi-Fi".equals(temp)) {
                    temp = "WIFI";
                }
                reqCommunications.add(temp);
            }
        }
        List<CardModel> filteredCards = new ArrayList<>();
        for (CardModel card : this.allRecommendCards) {
            if (card.type == 1) {
                // 双色、三彩排除U6A
                if ((colorModel == 1 || colorModel == 2) && "U6A".equals(card.name)) {
                    // One named card is left out of the double and three-color passes.
                    continue;
                }
                // For three-color, maxAreas comes from the first recognised connector times a
                // per-type factor: 1 for "08", 8 for "50s", 16 for "50d" and 2 for "75". A card
                // with two "50s" connectors gets 16.
                int maxAreas = 0;
                if (colorModel == 2) {
                    for (LabelValue hub : card.hubs) {
                        if ("08".equals(hub.label)) {
                            maxAreas = 1 * hub.value;
                            break;
                        } else if ("50s".equals(hub.label)) {
                            maxAreas = 8 * hub.value;
                            break;
                        } else if ("50d".equals(hub.label)) {
                            maxAreas = 16 * hub.value;
                            break;
                        } else if ("75".equals(hub.label)) {
                            maxAreas = 2 * hub.value;
                            break;
                        }
                    }
                    // tgh is 1 for HUB "08" and 2 for "75" or "other"; any other label leaves 0.
                    int tgh = 0;
                    if ("08".equals(hubType)) {
                        tgh = 1;
                    } else if ("75".equals(hubType)) {
                        tgh = 2;
                    } else if ("other".equals(hubType)) {
                        tgh = 2;
                    }
                    GridSizer.GridDimensions gridDimensions = gridSizer.computeGrid(card.pixels, card.width, card.height, maxAreas, this.modelWidth, this.modelHeight, tgh);
                    // The screen passes when its pixel area is at most columns times rows of the
                    // grid from GridSizer, its height at most the grid rows, and its width at most
                    // the card's width.
                    if (!((widthPixels * heightPixels) > (gridDimensions.getColumns() * gridDimensions.getRows()))) {
                        if (!(heightPixels > gridDimensions.getRows())) {
                            if (!(widthPixels > card.width)) {
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    // 按像素面积和宽高约束
                    if (!((widthPixels * heightPixels * (colorModel + 1)) > card.pixels)) {
                        // Single and double color need area times color count within card.pixels,
                        // plus width and height within the card limits: a 320x160 screen needs
                        // 51200 pixels single-color and 102400 double-color.
                        if (!(widthPixels > card.width)) {
                            if (!(heightPixels > card.height)) {
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                // 判断通讯方式是否满足下列提条件
                if (this.selectedCommunications != null && !"".equals(this.selectedCommunications)) {
                    // Each selected communication must appear in the card's list; with none
                    // selected this check is skipped.
                    if (reqCommunications.size() > 0) {
                        if (!(card.communications.containsAll(reqCommunications))) {
                            continue;
                        }
                    }
                }

                // 判断HUB是否满足
                boolean isSure = true;
                // A null or empty HUB list passes the HUB check.
                if (card.hubs != null && card.hubs.size() > 0) {
                    // With no HUB label or "other", the card needs a "net", "50s" or "50d"
                    // connector.
                    if ("".equals(hubType) || "other".equals(hubType)) {
                        // 是否包含网口或者50s/50d接口
                        isSure = false;
                        for (LabelValue hub : card.hubs) {
                            if ("net".equals(hub.label) || "50s".equals(hub.label) || "50d".equals(hub.label)) {
                                isSure = true;
                                break;
                            }
                        }
                    } else {
                        // 是否包含有此种HUB类型，并且HUB数量不小于垂直模组数量
                        isSure = false;
                        // Otherwise a connector with the same label and at least moduleRows ports
                        // passes; HUB "75" also accepts an "08" connector with at least moduleRows
                        // and at least 2 ports. A connector of any other kind passes at once. With
                        // 5 module rows on HUB "08", an "08" entry needs 5 or more ports.
                        for (LabelValue hub : card.hubs) {
                            if ("75".equals(hub.label) || "08".equals(hub.label) || "12".equals(hub.label)) {
                                if (hub.label.equals(hubType)) {
                                    if (hub.value >= moduleRows) {
                                        isSure = true;
                                        break;
                                    }
                                } else {
                                    if ("75".equals(hubType) && "08".equals(hub.label)) {
                                        if (hub.value >= moduleRows && hub.value >= 2) {
                                            isSure = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                isSure = true;
                            }
                        }
                    }
                }
                if (!isSure) {
                    // 不能在找到此种HUB
                    continue;
                }
                // 特殊模组或尺寸时，三彩仅推荐U60-75、W60-75
                if (colorModel == 2 && (this.isSpecialModel() || this.isSpecialSize())) {
                    // In three-color mode with a special model or size, only two named cards are
                    // kept; the other color passes are unaffected.
                    if ("U60-75".equals(card.name) || "W60-75".equals(card.name)) {
                        filteredCards.add(card);
                    }
                } else {
                    // 普通，直接放行
                    filteredCards.add(card);
                }
            }
        }
        return filteredCards;
    }

    /**
     * 判断所选模组是否为特殊模组：模组ID为0或1，或者模组ID为12且间隔为2.5或3。
     */
    private boolean isSpecialModel() {
        // Uses ids from the asset file together with selectedModelValue, the pitch set by the last
        // calculateRecommendations run; 2.5 and 3.0 are exact in binary, so the float equality
        // holds for those inputs.
        boolean isSpecial = false;
        if (this.selectedModelId == 0 || this.selectedModelId == 1) {
            isSpecial = true;
        } else if (this.selectedModelId == 12) {
            if (this.selectedModelValue == 2.5 || this.selectedModelValue == 3.0) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

    /**
     * 判断所选尺寸是否为特殊尺寸：尺寸ID为9，或者尺寸ID为10且为64*64。
     */
    private boolean isSpecialSize() {
        // Reads the size stored for the chosen entry, which for an edited "other" entry is the
        // size set in the popup.
        boolean isSpecial = false;
        if (this.selectedSizeId == 9) {
            isSpecial = true;
        } else if (this.selectedSizeId == 10) {
            if (this.modelWidth == 64 && this.modelHeight == 64) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

    /**
     * 展示推荐结果中的摘要文字。
     *
     * @param modelWidth  模组宽（毫米）
     * @param modelHeight 模组高（毫米）
     * @param cols        列数
     * @param rows        行数
     * @param screenW     屏宽（像素）
     * @param screenH     屏高（像素）
     */
    private void showSummaryTexts(double modelWidth, double modelHeight,
                                  int cols, int rows,
                                  int screenW, int screenH) {
        // The parameters modelWidth and modelHeight are millimeter sizes and shadow the pixel-size
        // fields. "##.##" keeps at most two decimals and drops trailing zeros: 1280 mm gives
        // "1.28", 1000 mm gives "1".
        DecimalFormat df = new DecimalFormat("##.##");
        String screenWidthM = df.format(modelWidth * cols / 1000);
        String screenHeightM = df.format(modelHeight * rows / 1000);
        String proportionInfo = screenWidthM + this.getResources().getString(R.string.model_selection_unit_meter)
                + " * " + screenHeightM + this.getResources().getString(R.string.model_selection_unit_meter);
        ((TextView) this.stepThreeView.findViewById(R.id.txtProportion)).setText(proportionInfo);
        String pieceInfo = cols + this.getResources().getString(R.string.model_selection_unit_piece)
                + " * " + rows + this.getResources().getString(R.string.model_selection_unit_piece);
        ((TextView) this.stepThreeView.findViewById(R.id.txtModules)).setText(pieceInfo);
        String pixelInfo = screenW + "px * " + screenH +"px";
        ((TextView) this.stepThreeView.findViewById(R.id.txtPixel)).setText(pixelInfo);
    }

    /**
     * 切换屏尺寸的输入模式，比例或切换模块数量。然后调整标记及文字效果。
     *
     * @param unitMode 输入框每一边代表意义：单位为米的输入尺寸，或者为模块的数量。0-单位为米的输入尺寸，1-为模块的数量
     */
    private void switchUnit(int unitMode) {
        // Focus is cleared even when the mode is unchanged; a tap on the active tab then returns
        // without animating.
        this.clearInputFocus();
        if (this.unitMode == unitMode) {
            return;
        }
        this.unitMode = unitMode;
        TextView input1 = this.stepOneView.findViewById(R.id.txt_unit1);
        TextView input2 = this.stepOneView.findViewById(R.id.txt_unit2);
        float currentX = 0;
        // The marker is placed at x 0 and the TranslateAnimation moves it from the old tab
        // position to the new one; since fill-after is off, onAnimationEnd writes the final x so
        // the marker stays, e.g. 798 to 258 when going back to meters.
        this.positionMark.setX(currentX);
        if (unitMode == 0) {
            final float endX = meterMarkX;
            TranslateAnimation animation = new TranslateAnimation(pieceMarkX, endX, 0, 0);
            animation.setFillAfter(false);
            animation.setDuration(200);
            this.positionMark.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ModelSelectionActivity.this.positionMark.setX(endX);
                }
            });
            // Both unit labels and their text style follow the mode; the inputs themselves keep
            // their text across switches.
            input1.setText(R.string.model_selection_unit_meter);
            input1.setTextAppearance(this, R.style.model_selection_edit);
            input2.setText(R.string.model_selection_unit_meter);
            input2.setTextAppearance(this, R.style.model_selection_edit);
        } else {
            final float endX = pieceMarkX;
            TranslateAnimation animation = new TranslateAnimation(meterMarkX, endX, 0, 0);
            animation.setFillAfter(false);
            animation.setDuration(200);
            this.positionMark.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ModelSelectionActivity.this.positionMark.setX(endX);
                }
            });
            input1.setText(R.string.model_selection_unit_piece);
            input1.setTextAppearance(this, R.style.model_selection_edit2);
            input2.setText(R.string.model_selection_unit_piece);
            input2.setTextAppearance(this, R.style.model_selection_edit2);
        }
        this.updateInputVisibility();
    }

    /**
     * 切换模块信息收集模式，比例或切换模块数量。
     */
    private class UnitSwitchListener implements View.OnClickListener {
        private int unitIndex;

        public UnitSwitchListener(int unitIndex) {
            this.unitIndex = unitIndex;
        }

        @Override
        public void onClick(View v) {
            // Delegates to switchUnit with the index fixed at creation.
            ModelSelectionActivity.this.switchUnit(this.unitIndex);
        }
    }

    /**
     * 步骤容器中步骤之间的切换，切换之前需要对输入信息进行校验。
     */
    private class StepNavigationListener implements View.OnClickListener {
        /**
         * The page to show once the checks for the current page pass.
         */
        private int stepIndex;

        public StepNavigationListener(int stepIndex) {
            this.stepIndex = stepIndex;
        }

        @Override
        public void onClick(View v) {
            // Focus is cleared before reading the inputs and before the page changes.
            ModelSelectionActivity.this.clearInputFocus();
            // 显示类型切换
            if (v.getId() == R.id.selectionFullColor) {
                // The type buttons on page 0 set colorMode and redraw the page 1 and page 2
                // options from scratch; currentStep is 0 then, so no check runs.
                ModelSelectionActivity.this.colorMode = 1;
                ModelSelectionActivity.this.renderOthers();
            } else if (v.getId() == R.id.selectionSimpleColor) {
                ModelSelectionActivity.this.colorMode = 0;
                ModelSelectionActivity.this.renderCommunications();
            }
            // 下一步之前，检验数据
            // 将要进入步骤二，验证步骤一的数据是否完整。
            if (ModelSelectionActivity.this.currentStep == 1) {
                // Leaving page 1: the active unit's width and height must be non-empty and above
                // 0. An early return keeps both currentStep and the page unchanged.
                if (ModelSelectionActivity.this.unitMode == 0) {
                    String widthStr = ModelSelectionActivity.this.meterWidthInput.getText().toString();
                    String heightStr = ModelSelectionActivity.this.meterHeightInput.getText().toString();
                    if ("".equals(widthStr) || Float.valueOf(widthStr) <= 0 || "".equals(heightStr) || Float.valueOf(heightStr) <= 0) {
                        Toast.makeText(ModelSelectionActivity.this, ModelSelectionActivity.this.getResources().getString(R.string.error_msg_necessarily_proportion_info), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    String widthStr = ModelSelectionActivity.this.pieceWidthInput.getText().toString();
                    String heightStr = ModelSelectionActivity.this.pieceHeightInput.getText().toString();
                    if ("".equals(widthStr) || Float.valueOf(widthStr) <= 0 || "".equals(heightStr) || Float.valueOf(heightStr) <= 0) {
                        Toast.makeText(ModelSelectionActivity.this, ModelSelectionActivity.this.getResources().getString(R.string.error_msg_necessarily_pattern_info), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else if (ModelSelectionActivity.this.currentStep == 2) {
                // Leaving page 2: a toast names the first missing choice in the order model, size,
                // HUB.
                if (ModelSelectionActivity.this.selectedModelId == -1
                        || ModelSelectionActivity.this.selectedSizeId == -1
                        || ModelSelectionActivity.this.selectedHubId == -1) {
                    if (ModelSelectionActivity.this.selectedModelId == -1) {
                        Toast.makeText(ModelSelectionActivity.this, ModelSelectionActivity.this.getResources().getString(R.string.error_msg_necessarily_model_select), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (ModelSelectionActivity.this.selectedSizeId == -1) {
                        Toast.makeText(ModelSelectionActivity.this, ModelSelectionActivity.this.getResources().getString(R.string.error_msg_necessarily_size_select), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (ModelSelectionActivity.this.selectedHubId == -1) {
                        Toast.makeText(ModelSelectionActivity.this, ModelSelectionActivity.this.getResources().getString(R.string.error_msg_necessarily_hub_select), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 全彩显示接收卡搜索
                if (ModelSelectionActivity.this.colorMode == 1) {
                    // Receive info and the optimize tabs appear only in full-color mode.
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.receiveInfo).setVisibility(View.VISIBLE);
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.highPerformance).setVisibility(View.VISIBLE);
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.lowCost).setVisibility(View.VISIBLE);
                } else {
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.receiveInfo).setVisibility(View.GONE);
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.highPerformance).setVisibility(View.GONE);
                    ModelSelectionActivity.this.stepThreeView.findViewById(R.id.lowCost).setVisibility(View.GONE);
                }
                // Each new calculation starts in high-performance mode; pickBestCard may then
                // switch it to low cost.
                ModelSelectionActivity.this.performanceMode = RecommendPlanner.OptimizeMode.BestPerformance;
                ModelSelectionActivity.this.calculateRecommendations();
            }
            // The field and the pager change together after all checks; the reselect button
            // arrives here with step 0 and passes no check.
            ModelSelectionActivity.this.currentStep = this.stepIndex;
            ModelSelectionActivity.this.stepPager.setCurrentItem(this.stepIndex);
        }
    }

    /**
     * 在宽、高输入框之间切换焦点，全选内容并弹出软键盘。
     */
    private class FocusSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles focus between the width and height inputs of the active mode: if width has
            // focus, height gets it, otherwise width does. When the target has text and no
            // selection, all of it is selected so typing replaces it.
            if (ModelSelectionActivity.this.unitMode == 1) {
                if (ModelSelectionActivity.this.pieceWidthInput.isFocused()) {
                    ModelSelectionActivity.this.pieceHeightInput.requestFocus();
                    if (ModelSelectionActivity.this.pieceHeightInput.getSelectionStart() == ModelSelectionActivity.this.pieceHeightInput.getSelectionEnd() && ModelSelectionActivity.this.pieceHeightInput.getText().length() > 0) {
                        ModelSelectionActivity.this.pieceHeightInput.setSelection(0, ModelSelectionActivity.this.pieceHeightInput.getText().length());
                    }
                    // The keyboard request is delayed, see showSoftKeyboard.
                    ModelSelectionActivity.this.showSoftKeyboard(ModelSelectionActivity.this.pieceHeightInput);
                } else {
                    ModelSelectionActivity.this.pieceWidthInput.requestFocus();
                    if (ModelSelectionActivity.this.pieceWidthInput.getSelectionStart() == ModelSelectionActivity.this.pieceWidthInput.getSelectionEnd() && ModelSelectionActivity.this.pieceWidthInput.getText().length() > 0) {
                        ModelSelectionActivity.this.pieceWidthInput.setSelection(0, ModelSelectionActivity.this.pieceWidthInput.getText().length());
                    }
                    ModelSelectionActivity.this.showSoftKeyboard(ModelSelectionActivity.this.pieceWidthInput);
                }
            } else {
                if (ModelSelectionActivity.this.meterWidthInput.isFocused()) {
                    ModelSelectionActivity.this.meterHeightInput.requestFocus();
                    if (ModelSelectionActivity.this.meterHeightInput.getSelectionStart() == ModelSelectionActivity.this.meterHeightInput.getSelectionEnd() && ModelSelectionActivity.this.meterHeightInput.getText().length() > 0) {
                        ModelSelectionActivity.this.meterHeightInput.setSelection(0, ModelSelectionActivity.this.meterHeightInput.getText().length());
                    }
                    ModelSelectionActivity.this.showSoftKeyboard(ModelSelectionActivity.this.meterHeightInput);
                } else {
                    ModelSelectionActivity.this.meterWidthInput.requestFocus();
                    if (ModelSelectionActivity.this.meterWidthInput.getSelectionStart() == ModelSelectionActivity.this.meterWidthInput.getSelectionEnd() && ModelSelectionActivity.this.meterWidthInput.getText().length() > 0) {
                        ModelSelectionActivity.this.meterWidthInput.setSelection(0, ModelSelectionActivity.this.meterWidthInput.getText().length());
                    }
                    ModelSelectionActivity.this.showSoftKeyboard(ModelSelectionActivity.this.meterWidthInput);
                }
            }
        }
    }

    /**
     * 通讯接口或其它选项的点击事件监听。
     */
    private class FlowItemClickListener implements View.OnClickListener {
        private CustomFlowLayout flowLayout;
        private int itemId;

        public FlowItemClickListener(CustomFlowLayout flowLayout, int itemId) {
            this.flowLayout = flowLayout;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            // Passes the layout and the id fixed at creation to onFlowItemSelected.
            ModelSelectionActivity.this.onFlowItemSelected(this.flowLayout, this.itemId);
        }
    }

    /**
     * 推荐优化类型（高性能/低成本）tab的切换监听，切换后重新展示推荐结果。
     */
    private class PerformanceTabListener implements View.OnClickListener {
        /**
         * Pitch and HUB label are fixed when calculateRecommendations creates the listener.
         */
        private double pitchValue;
        private String hubValue;
        private RecommendPlanner.OptimizeMode performance;

        public PerformanceTabListener(double pitchValue, String hub, RecommendPlanner.OptimizeMode performance) {
            this.pitchValue = pitchValue;
            this.hubValue = hub;
            this.performance = performance;
        }

        @Override
        public void onClick(View v) {
            // A click on the tab already active does nothing.
            if (this.performance == ModelSelectionActivity.this.performanceMode) {
                return;
            }

            // 更新展示
            ModelSelectionActivity.this.performanceSwitching = true;
            // performanceSwitching is true only during the showRecommendResult call below, so
            // pickBestCard uses the mode just chosen.
            ModelSelectionActivity.this.performanceMode = this.performance;
            ((TextView) v).setTextAppearance(ModelSelectionActivity.this,
                    R.style.model_selection_tab_text);// 点击的强制使用可点击的样式
            if (v.getId() == R.id.highPerformance) {
                ((TextView) ModelSelectionActivity.this.stepThreeView.findViewById(R.id.lowCost)).setTextAppearance(ModelSelectionActivity.this,
                        R.style.model_selection_tab_text_disable);// 另外一个文字就是不可点击的
            } else {
                ((TextView) ModelSelectionActivity.this.stepThreeView.findViewById(R.id.highPerformance)).setTextAppearance(ModelSelectionActivity.this,
                        R.style.model_selection_tab_text_disable);// 另外一个文字就是不可点击的
            }

            // Passing null filters and picks a card again for the new mode, so a card chosen
            // earlier in RecommendCardsActivity is not kept.
            ModelSelectionActivity.this.showRecommendResult(this.pitchValue, this.hubValue, null);
            ModelSelectionActivity.this.recommendAdapter.notifyDataSetChanged();
            ModelSelectionActivity.this.recommendList.setSelection(0);
            ModelSelectionActivity.this.performanceSwitching = false;
        }
    }

    /**
     * 推荐结果列表的适配器
     */
    private class RecommendListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ModelSelectionActivity.this.recommendItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ModelSelectionActivity.this.recommendItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with the RecommendViewHolder stored in its tag, so recycled rows skip
         * findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendViewHolder holder;
            View container = convertView;
            if (container == null) {
                holder = new RecommendViewHolder();
                container = ModelSelectionActivity.this.getLayoutInflater().inflate(R.layout.model_selection_recommand_item, null);
                holder.typeText = ((TextView) container.findViewById(R.id.cardType));
                holder.modelText = ((TextView) container.findViewById(R.id.cardModel));
                holder.iconView = ((ImageView) container.findViewById(R.id.iconType));
                holder.receiveLayout = ((FrameLayout) container.findViewById(R.id.receiveCardLayout));
                holder.receiveModelText = ((TextView) container.findViewById(R.id.receiveCardModel));
                holder.receiveCountText = ((TextView) container.findViewById(R.id.receiveCardCount));
                holder.sendCountText = ((TextView) container.findViewById(R.id.sendCardCount));
                container.setTag(holder);
            } else {
                holder = (RecommendViewHolder) container.getTag();
            }
            Map<String, Object> itemData = (Map<String, Object>) this.getItem(position);
            // Type 0 is full color, 1 single, 2 double and 3 three-color, matching the values set
            // when the rows were built.
            int recommendType = Integer.valueOf(itemData.get("card_recommend_type").toString());
            if (recommendType == 0) {
                // 全彩显示卡
                holder.typeText.setText(ModelSelectionActivity.this.getResources().getString(R.string.device_FullColor));
                holder.iconView.setImageResource(R.drawable.model_selection_tag);
            } else if (recommendType == 1) {
                // 单色显示卡
                holder.typeText.setText(ModelSelectionActivity.this.getResources().getString(R.string.simple_color));
                holder.iconView.setImageResource(R.drawable.model_selection_simple);
            } else if (recommendType == 2) {
                // 双色显示卡
                holder.typeText.setText(ModelSelectionActivity.this.getResources().getString(R.string.double_color));
                holder.iconView.setImageResource(R.drawable.model_selection_double);
            } else if (recommendType == 3) {
                // 三彩显示卡
                holder.typeText.setText(ModelSelectionActivity.this.getResources().getString(R.string.colorful));
                holder.iconView.setImageResource(R.drawable.model_selection_three);
            }
            holder.modelText.setText(itemData.get("card_type_name").toString());
            // The receive card block shows only when need_receive_card is true; single-color rows
            // do not carry that key and hide the block.
            if (itemData.get("need_receive_card") != null && (boolean) itemData.get("need_receive_card")) {
                holder.receiveLayout.setVisibility(View.VISIBLE);
                holder.receiveModelText.setText(itemData.get("receive_card_name").toString());
                holder.receiveCountText.setText(itemData.get("receive_card_count").toString());
            } else {
                holder.receiveLayout.setVisibility(View.GONE);
            }
            // send_card_count is set only on the full-color row.
            if (itemData.get("send_card_count") != null) {
                holder.sendCountText.setText(itemData.get("send_card_count").toString());
            }
            return container;
        }
    }

    /**
     * 推荐结果列表项的视图缓存
     */
    private class RecommendViewHolder {
        /**
         * Row views looked up once when the row is inflated.
         */
        public TextView typeText;
        public TextView modelText;
        public ImageView iconView;
        public FrameLayout receiveLayout;
        public TextView receiveModelText;
        public TextView receiveCountText;
        public TextView sendCountText;
    }

    /**
     * 模组、尺寸、HUB选择项的点击事件监听。点击模组或尺寸中的“其它”选项时，弹框自定义其值。
     */
    private class OptionItemClickListener implements View.OnClickListener {
        /**
         * These views belong to the popup opened by the latest click and are read back in its
         * dismiss handler.
         */
        private EditText modelInput;// 自定义模组间隔
        private CustomFlowLayout flowLayout;
        private int itemId;
        private boolean isOther;

        public OptionItemClickListener(CustomFlowLayout flowLayout, int itemId, boolean isOther) {
            this.flowLayout = flowLayout;
            this.itemId = itemId;
            this.isOther = isOther;
        }

        private MyNumberPicker widthPicker;// 自定义宽高
        private MyNumberPicker heightPicker;

        @Override
        public void onClick(View v) {
            // Normal items select at once; "other" items open a full-screen DimPopupWindow to edit
            // the entry before selecting it.
            if (this.isOther) {
                // saveOnDismiss starts true; only the dialog button sets it false, and the dismiss
                // handler saves only when it is false, so closing the popup any other way drops
                // the edit.
                ModelSelectionActivity.this.saveOnDismiss = true;
                LayoutInflater inflater = ModelSelectionActivity.this.getLayoutInflater();
                View settingView;
                View cancelBtn = null;
                if (this.flowLayout.getId() == R.id.modelList) {
                    settingView = inflater.inflate(R.layout.model_selection_model_dialog, null);
                    cancelBtn = settingView.findViewById(R.id.dialogModelCancel);
                    this.modelInput = (EditText) settingView.findViewById(R.id.txt_model);
                    // Prefills the entry's current pitch: 4.5 shows "4.5", and 0 shows an empty
                    // field.
                    float pitchValue = 0;
                    for (Map<String, Object> option : ModelSelectionActivity.this.modelOptions) {
                        if (Integer.valueOf(option.get("id").toString()) == this.itemId) {
                            pitchValue = Float.valueOf(option.get("value").toString());
                            break;
                        }
                    }
                    // 获取原值
                    DecimalFormat df = new DecimalFormat("##.##");
                    String value = "";
                    if (pitchValue > 0) {
                        value = df.format(pitchValue);
                    }
                    this.modelInput.setText(value);
                    this.modelInput.setSelection(this.modelInput.getText().length());
                    // The decimal watcher limits the custom pitch to two decimals.
                    ModelSelectionActivity.this.addDecimalWatcher(this.modelInput);
                } else if (this.flowLayout.getId() == R.id.sizeList) {
                    settingView = inflater.inflate(R.layout.model_selection_size_dialog, null);
                    cancelBtn = settingView.findViewById(R.id.dialogSizeCancel);
                    this.widthPicker = (MyNumberPicker) settingView.findViewById(R.id.modelSizeWidth);
                    // Descendant focus is blocked so the picker's inner text field cannot take
                    // focus; width ranges 8 to 128 and height 8 to 64.
                    this.widthPicker.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    this.widthPicker.setMinValue(8);
                    this.widthPicker.setMaxValue(128);
                    this.heightPicker = (MyNumberPicker) settingView.findViewById(R.id.modelSizeHeight);
                    this.heightPicker.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    this.heightPicker.setMinValue(8);
                    this.heightPicker.setMaxValue(64);

                    int width = 8;
                    int height = 8;
                    for (Map<String, Object> option : ModelSelectionActivity.this.sizeOptions) {
                        if (Integer.valueOf(option.get("id").toString()) == this.itemId) {
                            width = Integer.valueOf(option.get("width").toString());
                            height = Integer.valueOf(option.get("height").toString());
                            break;
                        }
                    }
                    // Stored sizes outside the picker ranges fall back to 8 so setValue gets a
                    // legal value: a width of 0 from the asset shows 8.
                    if (width <= 0 || width > 128) {
                        width = 8;
                    }
                    if (height <= 0 || height > 64) {
                        height = 8;
                    }
                    this.widthPicker.setValue(width);
                    this.heightPicker.setValue(height);
                } else {
                    settingView = null;
                }

                ModelSelectionActivity.this.settingPopup = new DimPopupWindow(ModelSelectionActivity.this,
                        settingView, R.style.Bright_setting_dialog_Animation, null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Shown at the bottom center of the decor view, filling the window.
                ModelSelectionActivity.this.settingPopup.showAtLocation(ModelSelectionActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The one button in the popup sets saveOnDismiss to false before closing, which
                // lets the dismiss handler save.
                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ModelSelectionActivity.this.saveOnDismiss = false;
                        if (ModelSelectionActivity.this.settingPopup != null) {
                            ModelSelectionActivity.this.settingPopup.dismiss();
                        }
                    }
                });
                ModelSelectionActivity.this.settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (ModelSelectionActivity.this.saveOnDismiss) {// 未点击弹框按钮关闭时，不保存数据
                            return;
                        }
                        // 保存到内存中
                        if (OptionItemClickListener.this.flowLayout.getId() == R.id.modelList) {
                            // An empty pitch or one that parses to 0 or below leaves the entry and
                            // the selection unchanged.
                            String inputValue1 = OptionItemClickListener.this.modelInput.getText().toString();// 获取间隔
                            if (null == inputValue1 || "".equals(inputValue1)) {
                                return;
                            }
                            float fvalue = 0;
                            try {
                                // A parse failure leaves fvalue at 0, which the next check
                                // rejects.
                                fvalue = Float.valueOf(inputValue1);// 当前屏体类型间隔
                            } catch (NumberFormatException nfe) {

                            }
                            DecimalFormat df = new DecimalFormat("##.##");
                            if (fvalue <= 0) {// 输入间隔不合法，不做间隔选中处理
                                return;
                            }
                            for (Map<String, Object> option : ModelSelectionActivity.this.modelOptions) {
                                if (Integer.valueOf(option.get("id").toString()) == OptionItemClickListener.this.itemId) {
                                    // The pitch is stored back as a formatted string; later reads
                                    // go through toString and Float.valueOf, so "4.56" reads back
                                    // as 4.56.
                                    option.put("value", df.format(fvalue));
                                    break;
                                }
                            }
                            // The label becomes the localized word for other followed by "(P" and
                            // the pitch, e.g. "(P4.5)", and the item is then selected as if
                            // tapped.
                            View item = OptionItemClickListener.this.flowLayout.findViewById(OptionItemClickListener.this.itemId);
                            ((TextView) ((LinearLayout) item).getChildAt(0)).setText(
                                    ModelSelectionActivity.this.getResources().getString(R.string.other) + "(P" + df.format(fvalue) + ")");
                            // 将该选项设置为选中状态
                            ModelSelectionActivity.this.updateSingleSelection(OptionItemClickListener.this.flowLayout, OptionItemClickListener.this.itemId);
                        } else if (OptionItemClickListener.this.flowLayout.getId() == R.id.sizeList) {
                            // 保存到内存中
                            int width = OptionItemClickListener.this.widthPicker.getValue();
                            // Width and height are stored as Integers; the label shows them as
                            // width×height, e.g. "(64×32)".
                            int height = OptionItemClickListener.this.heightPicker.getValue();
                            for (Map<String, Object> option : ModelSelectionActivity.this.sizeOptions) {
                                if (Integer.valueOf(option.get("id").toString()) == OptionItemClickListener.this.itemId) {
                                    option.put("width", width);
                                    option.put("height", height);
                                    break;
                                }
                            }
                            View item = OptionItemClickListener.this.flowLayout.findViewById(OptionItemClickListener.this.itemId);
                            ((TextView) ((LinearLayout) item).getChildAt(0)).setText(
                                    ModelSelectionActivity.this.getResources().getString(R.string.other) + "(" + width + "\u00D7" + height + ")");
                            // 将该选项设置为选中状态
                            ModelSelectionActivity.this.updateSingleSelection(OptionItemClickListener.this.flowLayout, OptionItemClickListener.this.itemId);
                        }
                    }
                });
            } else {
                // Non-popup items go straight to the single-choice update.
                ModelSelectionActivity.this.updateSingleSelection(this.flowLayout, this.itemId);
            }
        }
    }

    /**
     * 尺寸输入时，对小数点及开头的0做特殊处理，最多保留两位小数。
     */
    private void addDecimalWatcher(EditText mEdit) {
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Cuts to two decimals: "1.234" has three digits after the dot, so it becomes
                // "1.23" with the cursor at the end. Each setText runs this watcher again with
                // text that passes these checks.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s
                                .toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        mEdit.setText(s);
                        mEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEdit.setText(s);
                    mEdit.setSelection(2);
                }
                // A leading zero not followed by a dot is cut to just "0": typing "05" yields "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEdit.setText(s.subSequence(0, 1));
                        mEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 步骤容器的适配器
     */
    private class StepPagerAdapter extends PagerAdapter {

        /**
         * Uses the View-based PagerAdapter overloads; each position maps to the same pre-inflated
         * page, added on instantiate and removed on destroy, and isViewFromObject matches by
         * identity because instantiateItem returns that view.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            pager.addView(ModelSelectionActivity.this.stepViews.get(position));
            return ModelSelectionActivity.this.stepViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(ModelSelectionActivity.this.stepViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return ModelSelectionActivity.this.stepViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for the focused view, then steps back one page; only on page 0 does
        // back leave the activity.
        this.clearInputFocus();
        View view = ModelSelectionActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(ModelSelectionActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//强制隐藏键盘
        }
        if (this.currentStep > 0) {
            this.currentStep = this.currentStep - 1;
            this.stepPager.setCurrentItem(this.currentStep);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 从字符串中根据分隔符，删除一个指定的元素。
     *
     * @param list     字符串列表
     * @param removeId 从字符串中删除的元素内容。
     * @return 删除元素后的字符串列表
     */
    private String removeFromList(String list, int removeId) {
        // Rebuilds the list without any token equal to removeId: "0,2,1" minus 2 gives "0,1", and
        // removing the only token gives an empty list.
        if (this.containsValue(list, removeId)) {
            String[] numbers = list.split(",");
            String _list = "";
            boolean isFirst = true;
            for (String number : numbers) {
                if (!number.equals(String.valueOf(removeId))) {
                    if (isFirst) {
                        _list = number;
                        isFirst = false;
                    } else {
                        _list = _list + "," + number;
                    }
                }
            }
            list = _list;
        }
        return list;
    }

    /**
     * 将一个元素加入到字符串中，元素之间通过逗号分开。
     *
     * @param list  字符串列表
     * @param addId 待加入字符串的元素内容。
     * @return 加入元素后的字符串列表
     */
    private String addToList(String list, int addId) {
        // Duplicates are ignored; adding 3 to an empty list gives "3", and adding 2 to "0" gives
        // "0,2".
        if (!this.containsValue(list, addId)) {
            if ("".equals(list)) {
                list = String.valueOf(addId);
            } else {
                list = list + "," + addId;
            }
        }
        return list;
    }

    /**
     * 判断指定的元素是否包含在元素列表中。
     *
     * @param list     字符串列表
     * @param searchId 待查找的元素内容。
     * @return 是否包含
     */
    private boolean containsValue(String list, int searchId) {
        // Matches whole tokens, so "12" does not contain 1; a null or empty list contains nothing.
        boolean contains = false;
        if (list == null || "".equals(list)) {
            contains = false;
        } else {
            String[] numbers = list.split(",");
            for (String number : numbers) {
                if (number.equals(String.valueOf(searchId))) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Turns the library's full-color models into type 0 entries, skipping three names listed
     * below, copying pixels, maximum size, sizes, communications, HUB connectors and feature
     * flags, then sorts them with ModelComparator.
     */
    private List<CardModel> loadFullColorCards() {
        List<CardModel> infos = new ArrayList<>();
        List<FullColorCardModel> cards = CardModelListManager.getFullColorModels();
        for (int i = 0; i < cards.size(); i++) {
            FullColorCardModel fcModel = cards.get(i);
            CardModel info = new CardModel();
            String model_type = fcModel.getName();
            if ("D1".equals(model_type)
                    || "D3".equals(model_type)
                    || "D20".equals(model_type)) {
                continue;
            }
            info.type = 0;
            info.name = model_type;
            info.pixels = fcModel.getPixels();
            Size size = fcModel.getMax();
            info.width = size.getWidth();
            info.height = size.getHeight();
            info.sWidth = fcModel.getSWidth();
            info.sHeight = fcModel.getSHeight();
            info.communications = fcModel.getCommunication();
            List<com.fenvinor.applibs.entity.CardModel.Hub> hubs = fcModel.getHubList();
            // HUB connectors become LabelValue pairs of type label and count, the form every HUB
            // check in this class reads.
            List infoHubs = new ArrayList<>();
            for (int j = 0; j < hubs.size(); j++) {
                LabelValue infoHub = new LabelValue();
                com.fenvinor.applibs.entity.CardModel.Hub hub = hubs.get(j);
                infoHub.label = hub.type;
                infoHub.value = hub.count;
                infoHubs.add(infoHub);
            }
            info.hubs = infoHubs;
            info.cascade = fcModel.isCascade();
            info.dualMode = fcModel.isDualMode();
            info.supportAudio = fcModel.supportAudio();
            info.syncMode = fcModel.isSyncMode();
            info.videoProcess = fcModel.hasVideoProcess();
            infos.add(info);
        }
        Collections.sort(infos, new ModelComparator());
        return infos;
    }

    /**
     * Builds type 1 entries from the single-color models, skipping the names listed and any model
     * whose support flag has bit 3 set; dual mode, audio and cascade are set false for all of
     * them.
     */
    private List<CardModel> loadSimpleColorCards() {
        List<CardModel> infos = new ArrayList<>();
        List<SimpleColorCardModel> tcards = CardModelListManager.getSimpleColorModels();
        for (int i = 0; i < tcards.size(); i++) {
            SimpleColorCardModel tcModel = tcards.get(i);
            CardModel info = new CardModel();
            String model_type = tcModel.getName();
            if ("?".equals(model_type)
                    || "S61".equals(model_type) || "S62".equals(model_type) || "S64".equals(model_type) || "S65".equals(model_type) || "S66".equals(model_type)
                    || "S66A".equals(model_type) || "E61".equals(model_type) || "E65".equals(model_type) || "E66A".equals(model_type) || "W61".equals(model_type)
                    // 排除支持标记第3位为1的卡型
                    || ((tcModel.getSupportFlag() & (0x01 << 3)/*8  1000*/) >> 3) == 1) {
                // Bit test example: a flag of 10 (binary 1010) gives 10 & 8 = 8, shifted right by
                // 3 gives 1, so that card is skipped.
                continue;
            }
            info.type = 1;
            info.name = model_type;
            // Single-color cards use the getS* pixel and size values as the capacity limits
            // collectRecommendations checks.
            info.pixels = tcModel.getSPixels();
            info.width = tcModel.getSWidth();
            info.height = tcModel.getSHeight();
            info.communications = tcModel.getCommunication();
            List<com.fenvinor.applibs.entity.CardModel.Hub> hubs = tcModel.getHubList();
            List infoHubs = new ArrayList<>();
            for (int j = 0; j < hubs.size(); j++) {
                LabelValue infoHub = new LabelValue();
                com.fenvinor.applibs.entity.CardModel.Hub hub = hubs.get(j);
                infoHub.label = hub.type;
                infoHub.value = hub.count;
                infoHubs.add(infoHub);
            }
            info.hubs = infoHubs;
            info.cascade = false;
            info.dualMode = false;
            info.supportAudio = false;
            infos.add(info);
        }
        return infos;
    }

    /**
     * 清除输入焦点。
     */
    private void clearInputFocus() {
        // Clears all four inputs, then gives focus to the marker so it does not land on another
        // input.
        this.meterWidthInput.clearFocus();
        this.meterHeightInput.clearFocus();
        this.pieceWidthInput.clearFocus();
        this.pieceHeightInput.clearFocus();
        this.positionMark.requestFocus();
    }

    /**
     * 延时弹出软键盘
     */
    private void showSoftKeyboard(final View view) {
        // Shows the keyboard 50 ms after the caller's requestFocus, on a daemon Timer thread; the
        // task cancels its Timer after its single run.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(ModelSelectionActivity.this.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 50);
    }

    @Override
    public void finish() {
        // Every finish, including back on page 0, uses the slide-out-to-right transition.
        super.finish();
        // 设置出入动画
        this.overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the request code used by the result list click together with result code
        // 281; the returned "recommend" extra becomes selectedCard and the full-color result is
        // rebuilt for it with the current pitch and HUB label.
        if (requestCode == 272 && resultCode == 281) {
            String hub = "";
            for (Map<String, Object> hubItem : ModelSelectionActivity.this.hubOptions) {
                if (Integer.valueOf(hubItem.get("id").toString()) == this.selectedHubId) {
                    hub = hubItem.get("value").toString();
                    break;
                }
            }
            this.selectedCard = (CardModel) data.getExtras().get("recommend");
            this.showRecommendResult(this.selectedModelValue, hub, this.selectedCard);
            this.recommendAdapter.notifyDataSetChanged();
            this.recommendList.setSelection(0);
        }
    }
}
