/*
 * Edits one text area of a program: the panel shows the text's font, size, colour, style,
 * alignment, rotation, spacing, effect, border and background, and writes each choice back into
 * the Text, Border and Background objects taken from the TextArea. setTextArea must supply that
 * area before the view is used, because almost every handler first calls checkVarIllegal and does
 * nothing while the delegate or any part of the area is null. Simple choices open an
 * ItemSelectMenu popup; effect, border and background switch to a second page whose single
 * RecyclerView swaps between adapters and layout managers that are built on first use. After each
 * change the edited node goes to the delegate's updateNode, with text edits held back and sent
 * later through TextUpdateHandler. EventBus events report font download progress, auto font size
 * changes and which page to show.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundSettingAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.FontColorAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.FontTypeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.TextEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.TextFontSizeAdapter;
import cn.fenvinor.huiduapp.ledart.entity.event.ScProgramTextFontSizeEvent;
import cn.fenvinor.huiduapp.ledart.entity.event.ScProgramWidgetMenuToggleEvent;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontAutoModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.dialog.HintDialog;
import cn.fenvinor.huiduapp.ledart.ui.component.ItemSelectMenu;
import cn.fenvinor.huiduapp.ledart.util.FontDownloadManager;
import cn.fenvinor.huiduapp.ledart.util.NetworkUtils;
import cn.fenvinor.huiduapp.ledart.util.ScEditResHelper;
import cn.fenvinor.huiduapp.ledart.util.ScEditorModelHelper;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.view.CustomHorizontalScrollView;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements every adapter and dialog callback itself, so each adapter built in the lazyInit
 * methods calls straight back into this fragment; the three onEffectItemClick overloads differ
 * only by parameter type (EffectModel for text effects, BorderEffectModel for border effects,
 * BackgroundModel for background effects).
 */
public class TextFragment extends PlugFragment implements FontTypeAdapter.OnTypefaceItemClickListener, FontColorAdapter.OnColorItemClickListener, TextFontSizeAdapter.OnFontSizeItemClickListener, InputEditDialogFragment.IInputEditDialogCallback, TextEffectAdapter.OnEffectClickListener, BorderTypeAdapter.OnBorderTypeItemClickListener, BorderEffectAdapter.OnBorderEffectItemClickListener, BackgroundEffectAdapter.OnBackgroundEffectClickListener {
    private static final String TAG = "TextFragment";
    /**
     * Delay in milliseconds before a text edit reaches the delegate; an edit made within this
     * window replaces the pending one, see onInputEditChange.
     */
    private final int UPDATE_EDIT_INTERVAL = 500;
    /**
     * Message.what for the next posted text update; each edit posts with the current value and
     * then increments it, so the pending message, if any, always has what equal to msgCount - 1.
     */
    private int msgCount = 0;
    private View mFirstView;
    private View mSecondView;
    private TextView mTvPreview;
    private FrameLayout mFontTypeView;
    private FrameLayout mFontSizeView;
    private LinearLayout mFontColorView;
    private LinearLayout mFontBoldView;
    private LinearLayout mFontItalicView;
    private LinearLayout mFontUnderLineView;
    private LinearLayout mFontAlignLeftView;
    private LinearLayout mFontAlignCenterView;
    private LinearLayout mFontAlignRightView;
    private LinearLayout mFontAlignTopView;
    private LinearLayout mFontAlignMiddleView;
    private LinearLayout mFontAlignBottomView;
    private FrameLayout mFontRichMoreView;
    private TextView mTvFontTypeName;
    private TextView mTvFontSize;
    private ImageView mIvFontRichMore;
    private View mVFontRotation;
    private View mVFontLetterSpace;
    private View mVFontLineSpace;
    private View mVEffect;
    private View mVEffectSpeed;
    private View mVHoldTime;
    private View mVHeadTail;
    private View mVClearImmediately;
    private TextView mTvFontRotation;
    private TextView mTvFontLetterSpace;
    private TextView mTvFontLineSpace;
    private TextView mTvEffect;
    private TextView mTvEffectSpeed;
    private TextView mTvHoldTime;
    private View mVBorder;
    private TextView mTvBorder;
    private ImageView mImgBorder;
    private View mVBackground;
    private TextView mTvBackground;
    private CustomSwitch mHeadTailSwitch;
    private CustomSwitch mClearImmediatelySwitch;
    private CustomHorizontalScrollView mFontRichContainer;

    /**
     * Text node being edited, taken from mTextArea in setTextArea; handlers change its fields in
     * place and then hand the same object to updateNode.
     */
    private Text mText;
    /**
     * Rotation labels; onViewCreated reads indexes 0 to 3 as 0, 90, 180 and 270 degrees, and the
     * rotation popup maps labels back to degrees by comparing them with string resources.
     */
    private List<String> mFontRotationList;
    /**
     * Spacing options are integer strings: the current value is matched with String.valueOf and
     * the chosen entry is read back with Integer.parseInt, and the line spacing list below works
     * the same way.
     */
    private List<String> mLetterSpaceList;
    private List<String> mLineSpaceList;
    //条目
    private List<FontTypefaceModel> mTypefaceDatas;//字体类型
    private List<ColorModel> mColorDatas;
    private List<RecyclerViewDataModel> mFontSizeDatas;

    private FontTypeAdapter mFontTypeAdapter;
    private FontColorAdapter mFontColorAdapter;
    private TextFontSizeAdapter mTextFontSizeAdapter;

    //Effect
    private List<Map<String, Object>> mTextEffectList;
    private TextEffectAdapter mTextEffectAdapter;
    private List<RecyclerViewDataModel> mTextEffectDatas;

    private View mSecondLeftMenuContainer;
    private ImageView mSecondFirstImg;
    private ImageView mSecondSecondImg;
    //特效
    private enum SecondViewMenu {
        /**
         * Names the list the second page is showing; controlSecondMenuShowState uses it to
         * highlight the matching tab, and EFFECT_EFFECT hides the tab column because effects have
         * no second tab.
         */
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }

    /**
     * Tab pair for the second page, set by onBorderItemClick or onBackgroundItemClick before the
     * first tab is opened and read by the two tab click handlers to choose an adapter; while both
     * are null a tab click does nothing.
     */
    private SecondViewMenu mSecondFirstType;
    private SecondViewMenu mSecondSecondType;
    private View mSecondFirstView;
    private View mSecondSecondView;
    private RecyclerView mSecondRecyclerView;
    /**
     * The linear manager serves effects, border types, border settings and background settings,
     * and the three-column grid is used only for background effects; every tab switch sets the
     * manager before the adapter.
     */
    private LinearLayoutManager mSecondLayoutManager;//第二级--特效
    private GridLayoutManager mSecondGridLayoutManager;

    //数据
    private TextArea mTextArea;
    //边框
    private Border mBorder;
    /**
     * Built by whichever of loadCurrentBorderBitmap and lazyInitBorderTypeAdapter runs first and
     * then shared; onChooseBorderItemCLick casts index 0 to CancelBorderTypeModel, so that entry
     * must stay first.
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas;
    private BorderTypeAdapter mBorderTypeAdapter;
    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    private BorderEffectAdapter mBorderSettingsAdapter;
    /**
     * Full-size bitmap of the current border for the summary row, or null to show the no-border
     * text instead.
     */
    private Bitmap mCurrentBorderBitmap;


    //背景
    private List<String> mBgEffectList;//效果title
    /**
     * Background node of mTextArea; while enable is true its effects field is used as an index
     * into mBgEffectList.
     */
    private Background mBackground;
    private List<RecyclerViewDataModel> mBackgroundEffectDatas;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;


    /**
     * Holds back text edits; created in initVariables without a looper argument, so its messages
     * run on the thread that ran onCreateView.
     */
    private TextUpdateHandler mHandler;


    /**
     * Registers for events and loads the option lists before inflating the layout; onDestroyView
     * unregisters, so event delivery follows the view's lifetime.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initVariables();
        return inflater.inflate(R.layout.fragment_sc_text, container, false);
    }

    private void initVariables() {
        // The isRegistered check keeps a repeated onCreateView on the same instance from
        // registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must exist before any input callback, since onInputEditChange posts to it.
        mHandler = new TextUpdateHandler(this);
        //第一级数据初始化
        //字体旋转list
        mFontRotationList = ScEditResHelper.getTextRotationList();
        //字体间距、水平间距
        mLetterSpaceList = ScEditResHelper.getTextLetterSpaceList();
        //字体行距、垂直间距
        mLineSpaceList = ScEditResHelper.getTextLineSpaceList();
        //文本特效
        mTextEffectList = ScEditResHelper.getTextEffects();
        //背景特效
        mBgEffectList = ScEditResHelper.getBackgroundEffectList();
    }

    /**
     * Binds every view, attaches all click and switch listeners, then fills the first page from
     * mText, mBorder and mBackground; with an incomplete area the early return leaves labels at
     * their layout defaults while the listeners, which guard themselves, stay attached.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFirstView = (View) view.findViewById(R.id.scroll_view_first);
        mSecondView = (View) view.findViewById(R.id.fl_second);
        mTvPreview = (TextView) view.findViewById(R.id.tv_txt_preview);
        mFontRichContainer = (CustomHorizontalScrollView) view.findViewById(R.id.scroll_view_font_rich);
        mFontTypeView = (FrameLayout) view.findViewById(R.id.fl_font_type);
        mFontSizeView = (FrameLayout) view.findViewById(R.id.fl_font_size);
        mFontColorView = (LinearLayout) view.findViewById(R.id.ll_font_color);
        mFontBoldView = (LinearLayout) view.findViewById(R.id.ll_font_bold);
        mFontItalicView = (LinearLayout) view.findViewById(R.id.ll_font_italic);
        mFontUnderLineView = (LinearLayout) view.findViewById(R.id.ll_font_under_line);
        mFontAlignLeftView = (LinearLayout) view.findViewById(R.id.ll_font_align_left);
        mFontAlignCenterView = (LinearLayout) view.findViewById(R.id.ll_font_align_center);
        mFontAlignRightView = (LinearLayout) view.findViewById(R.id.ll_font_align_right);
        mFontAlignTopView = (LinearLayout) view.findViewById(R.id.ll_font_align_top);
        mFontAlignMiddleView = (LinearLayout) view.findViewById(R.id.ll_font_align_middle);
        mFontAlignBottomView = (LinearLayout) view.findViewById(R.id.ll_font_align_bottom);
        mFontRichMoreView = (FrameLayout) view.findViewById(R.id.fl_font_more_settings);
        mTvFontTypeName = (TextView) view.findViewById(R.id.tv_font_name);
        mTvFontSize = (TextView) view.findViewById(R.id.tv_font_size);
        mIvFontRichMore = (ImageView) view.findViewById(R.id.iv_font_rich_more);
        mVFontRotation = view.findViewById(R.id.ll_font_rotation);
        mVFontLetterSpace = view.findViewById(R.id.ll_font_letter_space);
        mVFontLineSpace = view.findViewById(R.id.ll_font_line_space);
        mVEffect = view.findViewById(R.id.ll_effect_name);
        mVEffectSpeed = view.findViewById(R.id.ll_effect_speed);
        mVHoldTime = view.findViewById(R.id.ll_effect_hold_time);
        mVHeadTail = view.findViewById(R.id.ll_head_tail);
        mVClearImmediately = view.findViewById(R.id.ll_clear_immediately);
        mTvFontRotation = (TextView) view.findViewById(R.id.tv_font_rotation);
        mTvFontLetterSpace = (TextView) view.findViewById(R.id.tv_font_letter_space);
        mTvFontLineSpace = (TextView) view.findViewById(R.id.tv_font_line_space);
        mTvEffect = (TextView) view.findViewById(R.id.tv_effect_name);
        mTvEffectSpeed = (TextView) view.findViewById(R.id.tv_effect_speed);
        mTvHoldTime = (TextView) view.findViewById(R.id.tv_effect_hold_time);
        mVBorder = view.findViewById(R.id.ll_border);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = (ImageView) view.findViewById(R.id.img_border_info_right);
        mVBackground = view.findViewById(R.id.ll_background);
        mTvBackground = (TextView) view.findViewById(R.id.tv_background_info_right);
        mHeadTailSwitch = (CustomSwitch) view.findViewById(R.id.switch_head_tail);
        mClearImmediatelySwitch = (CustomSwitch) view.findViewById(R.id.switch_clear_immediately);


        //事件处理
        //字体水平滚动事件
        mFontRichContainer.setListener((l, t, oldl, oldt) -> onRichScrollChanged(l, t, oldl, oldt));
        //展开里面的更多图标
        mFontRichMoreView.setOnClickListener((v) -> onFontRichMoreItemClick());
        //文本预览输入编辑
        mTvPreview.setOnClickListener((v) -> onTextPreviewItemClick());
        //字体类型
        mFontTypeView.setOnClickListener((v) -> onFontTypeItemClick());
        //字体大小
        mFontSizeView.setOnClickListener((v) -> onFontSizeItemClick());
        //字体颜色
        mFontColorView.setOnClickListener((v) -> onFontColorItemClick());
        //字体加粗
        mFontBoldView.setOnClickListener((v) -> onFontBoldItemClick());
        //字体斜体
        mFontItalicView.setOnClickListener((v) -> onFontItalicItemClick());
        //字体下划线
        mFontUnderLineView.setOnClickListener((v) -> onFontUnderLineClick());
        //水平左对齐
        mFontAlignLeftView.setOnClickListener((v) -> onFontAlignLeftClick());
        //水平居中
        mFontAlignCenterView.setOnClickListener((v) -> onFontAlignCenterClick());
        //水平右对齐
        mFontAlignRightView.setOnClickListener((v) -> onFontAlignRightClick());
        //垂直顶部
        mFontAlignTopView.setOnClickListener((v) -> onFontAlignTopClick());
        //垂直居中
        mFontAlignMiddleView.setOnClickListener((v) -> onFontAlignMiddleClick());
        //垂直底部
        mFontAlignBottomView.setOnClickListener((v) -> onFontAlignBottomClick());
        //字体旋转
        mVFontRotation.setOnClickListener((v) -> onFontRotationItemClick());
        //字间距
        mVFontLetterSpace.setOnClickListener((v) -> onFontLetterSpaceItemClick());
        //行距
        mVFontLineSpace.setOnClickListener((v) -> onFontLineSpaceItemClick());
        //特效
        mVEffect.setOnClickListener((v) -> onEffectItemClick());
        //特效速度
        mVEffectSpeed.setOnClickListener((v) -> onEffectSpeedItemClick());
        //停留时长
        mVHoldTime.setOnClickListener((v) -> onEffectHoldTimeItemClick());
        //移走才出现
        mHeadTailSwitch.setOnCheckedChangeListener((obj, isChecked) -> onHeadTailSwitch(isChecked));
        //立刻清除画面
        mClearImmediatelySwitch.setOnCheckedChangeListener((obj, isChecked) -> onClearImmediatelySwitch(isChecked));
        //边框
        mVBorder.setOnClickListener((v) -> onBorderItemClick());
        //背景
        mVBackground.setOnClickListener((v) -> onBackgroundItemClick());

        //第二级
        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        // The second page has one RecyclerView shared by all its lists; the tab handlers replace
        // its adapter and layout manager.
        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);
        mSecondFirstView = (View) mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = (View) mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);
        mSecondFirstView.setOnClickListener((v) -> secondFirstViewClick());
        mSecondSecondView.setOnClickListener((v) -> secondSecondViewClick());

        // Two managers are kept so switching between list and grid content reuses them instead of
        // creating one per click.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // From here on mText, mBorder and mBackground are read, so this guard must stay ahead of
        // them.
        if (checkVarIllegal()) return;
        mTvPreview.setText(mText.content);
        // Either of the two placeholder contents is shown as an empty preview rather than as text.
        if (mText.content.equals("请输入")||mText.content.equals("Please enter")){
            mTvPreview.setText("");
        }
        // Any rotation other than 90, 180 or 270 shows the first label, the same default index the
        // rotation popup falls back to.
        if (mText.rotate == 90) {
            mTvFontRotation.setText(mFontRotationList.get(1));
        } else if (mText.rotate == 180) {
            mTvFontRotation.setText(mFontRotationList.get(2));
        } else if (mText.rotate == 270) {
            mTvFontRotation.setText(mFontRotationList.get(3));
        } else {
            mTvFontRotation.setText(mFontRotationList.get(0));
        }
        mTvFontLetterSpace.setText(String.valueOf(mText.letterSpacing));
        mTvFontLineSpace.setText(String.valueOf(mText.lineSpacing));
        mTvFontTypeName.setText(TextUtils.isEmpty(mText.fontName) ? "" : mText.fontName);
        // Colour swatch: a rounded rectangle, 3 dp radius, filled with the text colour and set on
        // the colour button's first child; onColorItemClick repeats this after a change.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3));
        drawable.setColor(mText.fontColor);
        mFontColorView.getChildAt(0).setBackground(drawable);
        mTvFontSize.setText(String.valueOf(mText.fontSize));
        updateOperateBarBarShowState(mText.bold, mFontBoldView);
        updateOperateBarBarShowState(mText.italic, mFontItalicView);
        updateOperateBarBarShowState(mText.underline, mFontUnderLineView);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        String effectName = "";
        // Looks up the display name whose "value" entry equals the current effect id; the (int)
        // cast needs every "value" to be an Integer, and with no match the label stays empty.
        for (int i = 0; i < mTextEffectList.size(); i++) {
            Map<String, Object> item = mTextEffectList.get(i);
            if (mText.effects.effect == (int) item.get("value")) {
                effectName = item.get("name").toString();
                break;
            }
        }
        mTvEffect.setText(effectName);
        mTvEffectSpeed.setText(String.valueOf(mText.effects.speed));
        mTvHoldTime.setText("" + mText.effects.holdTime + getString(R.string.second));
        mHeadTailSwitch.setChecked(mText.effects.headtail);
        mClearImmediatelySwitch.setChecked(mText.effects.clearImmediately);
        // Type 0, set for continuous effects in onEffectItemClick, shows the head-tail switch and
        // hides hold time and clear-immediately, while type 1 does the reverse; MOVE_UP also
        // clears headtail on the model and hides its switch, and any other type leaves visibility
        // as it is.
        if (mText.effects.type == 0) {
            mVHoldTime.setVisibility(View.GONE);
            mVClearImmediately.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.VISIBLE);
            if (mText.effects.effect == ContinuousEffectType.MOVE_UP) {
                mText.effects.headtail = false;
                mVHeadTail.setVisibility(View.GONE);
            }
        } else if (mText.effects.type == 1) {
            mVHeadTail.setVisibility(View.GONE);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVClearImmediately.setVisibility(View.VISIBLE);
        }
        // Fills the border summary; this call also builds mBorderTypeDatas if no adapter has done
        // so yet.
        loadCurrentBorderBitmap();
        controlBackgroundInfoShowState();
    }


    /**
     * Builds the effect adapter once; mTextEffectList is reloaded just before the models so
     * onEffectItemClick resolves names from a fresh list.
     */
    private void lazyInitTextEffectAdapter() {
        if (checkVarIllegal()) return;
        if (mTextEffectAdapter != null) return;
        mTextEffectList = ScEditResHelper.getTextEffects();
        mTextEffectDatas = ScEditorModelHelper.getTextEffectModels(mTextArea);
        mTextEffectAdapter = new TextEffectAdapter(getActivity(), mTextEffectDatas);
        mTextEffectAdapter.setListener(this);
    }

    /**
     * Font list and adapter are created on first use and then reused, so select, progress and
     * download flags kept in each FontTypefaceModel persist between popup openings and download
     * events.
     */
    private void lazyInitFontTypeAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mFontTypeAdapter == null) {
            mTypefaceDatas = ScEditResHelper.getFontType();
            mFontTypeAdapter = new FontTypeAdapter(getActivity(), mTypefaceDatas);
            mFontTypeAdapter.setListener(this);
        }


    }

    /**
     * Size models are built from mText once; onFontSizeItemClick re-marks the selection on every
     * opening instead of rebuilding the list.
     */
    private void lazyInitFontSizeAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mTextFontSizeAdapter == null) {
            mFontSizeDatas = ScEditorModelHelper.getTextSizeModels(mText);
            mTextFontSizeAdapter = new TextFontSizeAdapter(getActivity(), mFontSizeDatas);
            mTextFontSizeAdapter.setListener(this);
        }

    }

    /**
     * Colour choices come from the delegate's colour and gray levels, read only when the adapter
     * is first created.
     */
    private void lazyInitFontColorAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mFontColorAdapter == null) {
            mColorDatas = ScEditResHelper.getFilterColorList(mScProgramDelegate.getColorLevel(), mScProgramDelegate.getGrayLevel());
            mFontColorAdapter = new FontColorAdapter(getActivity(), mColorDatas);
            mFontColorAdapter.setListener(this);
        }
    }

    /**
     * The list may already exist from loadCurrentBorderBitmap, so list and adapter are created
     * under separate null checks and share the same models.
     */
    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBorderTypeDatas == null) {
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mBorder, mScProgramDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(TextFragment.this);
        }
    }

    /**
     * Border settings models come from mBorder once; onNumberChooseItemPosition and
     * onEffectItemClick(BorderEffectModel) later edit entries of this same list.
     */
    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBorderSettingsAdapter == null) {
            mBorderSettingsDatas = ScEditorModelHelper.getBorderSettingModels(mBorder);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(TextFragment.this);
        }
    }

    /**
     * Background effect models are built once from mBackground; onEffectItemClick(BackgroundModel)
     * re-marks their selection in place.
     */
    private void lazyInitBackgroundEffectAdapter() {
        if (checkVarIllegal()) {
            return;
        }
        if (mBackgroundEffectAdapter == null) {
            mBackgroundEffectDatas = ScEditorModelHelper.getBackgroundEffectModels(mBackground);
            mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), mBackgroundEffectDatas);
            mBackgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * The listener is created only once, but unlike the other initialisers the data is rebuilt on
     * every call; each callback writes one background field and pushes the node, and none
     * refreshes the summary row, which shows only enable and effects.
     */
    private void lazyInitBackgroundSettingAdapter() {
        if (checkVarIllegal()) return;
        if (mBackgroundSettingAdapter == null) {
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            mBackgroundSettingAdapter.setListener(new BackgroundSettingAdapter.OnBackgroundSettingClickListener() {
                @Override
                public void onBackgroundSpeedChose(int speed) {
                    if (checkVarIllegal()) return;
                    mBackground.speed = speed;
                    mScProgramDelegate.updateNode(mBackground);
                }

                @Override
                public void onBackgroundImageChose(int image) {
                    if (checkVarIllegal()) return;
                    mBackground.image = image;
                    mScProgramDelegate.updateNode(mBackground);
                }

                @Override
                public void onBackgroundColorChose(int color) {
                    if (checkVarIllegal()) return;
                    mBackground.imageColor = color;
                    mScProgramDelegate.updateNode(mBackground);
                }
            });
        }
        // Rebuilt on each tab switch so the settings shown match the current mBackground and the
        // delegate's present colour and gray levels.
        List<RecyclerViewDataModel> datas = ScEditorModelHelper.getBackgroundSettingModels(mBackground, mScProgramDelegate.getColorLevel(), mScProgramDelegate.getGrayLevel());
        mBackgroundSettingAdapter.setData(datas);
        mBackgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the full-size preview of the saved border by comparing each BorderTypeModel's
     * "fullPath" with mBorder.path; a disabled border clears the preview, and an enabled one that
     * matches no entry leaves mCurrentBorderBitmap as it was. The summary row is refreshed in
     * every case.
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()) {
            return;
        }
        if (!mBorder.enable) {
            mCurrentBorderBitmap = null;
        } else {
            // Builds the border list once and keeps it in the field. lazyInitBorderTypeAdapter then
            // reuses this list, so the adapter and this lookup share the same models.
            if (mBorderTypeDatas == null) {
                mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mBorder, mScProgramDelegate.getColorLevel());
            }
            int size = mBorderTypeDatas.size();
            for (int i = 0; i < size; i++) {
                // Entries that are not BorderTypeModel, such as the cancel entry, have no border
                // info and are skipped.
                if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
                if (item.getBorderInfo().get("fullPath").toString().equals(mBorder.path)) {
                    mCurrentBorderBitmap = (Bitmap) item.getBorderInfo().get("value");
                    break;
                }
            }
        }
        controlBorderInfoShowState();
    }

    /**
     * Exactly one of the text and the image is visible: the no-border text while no bitmap is
     * held, otherwise the border image.
     */
    private void controlBorderInfoShowState() {
        if (mCurrentBorderBitmap == null) {
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    /**
     * mBackground.effects is used directly as an index into mBgEffectList, so it must lie within
     * that list whenever enable is true; the darker text colour marks an enabled background and
     * the lighter one a disabled one.
     */
    private void controlBackgroundInfoShowState() {
        if (checkVarIllegal()) return;
        String backgroundExtra;
        if (mBackground.enable) {
            backgroundExtra = mBgEffectList.get(mBackground.effects);
        } else {
            backgroundExtra = getString(R.string.no_background);
        }
        if (mBackground.enable) {
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        } else {
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        }
        mTvBackground.setText(backgroundExtra);
    }

    /**
     * Opens the input dialog seeded with the current preview text and shown through the delegate;
     * edits come back through onInputEditChange and onInputEditDialogSure.
     */
    private void onTextPreviewItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        String s = TextUtils.isEmpty(mTvPreview.getText()) ? "" : (String) mTvPreview.getText();
        InputEditDialogFragment inputEditDialogFragment = new InputEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("textContent", s);
        inputEditDialogFragment.setArguments(bundle);
        inputEditDialogFragment.setInputEditDialogCallback(this);
        mScProgramDelegate.showDialogFragment(inputEditDialogFragment);
    }

    /**
     * Flips the arrow once the row has scrolled past half its scroll range; for example content
     * 800 px wide in a 500 px container gives a range of 300, so offsets above 150 count as
     * scrolled right. When the content fits, nothing changes.
     */
    private void onRichScrollChanged(int l, int t, int oldl, int oldt) {
        int contentWidth = mFontRichContainer.getChildAt(0).getWidth();
        int containerWidth = mFontRichContainer.getWidth();
        if (contentWidth - containerWidth > 0) {
            toggleFontRichMoreSettingsIconShowState(l > (contentWidth - containerWidth) / 2);
        }
    }

    /**
     * The arrow's tag holds the direction of the next click: true or no tag scrolls to the end and
     * stores false, false scrolls back to the start and stores true.
     */
    private void onFontRichMoreItemClick() {
        Object object = mIvFontRichMore.getTag(R.id.sc_text_fragment_scroll_tag);
        if (object == null) {
            mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            toggleFontRichMoreSettingsIconShowState(true);
        }
        if (object instanceof Boolean) {
            boolean value = (Boolean) object;
            toggleFontRichMoreSettingsIconShowState(value);
            if (value) {
                mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            } else {
                mFontRichContainer.scrollTo(0, 0);
            }
        } else {
            mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            toggleFontRichMoreSettingsIconShowState(true);
        }
    }

    /**
     * Passing true means the row now shows its end: the arrow turns 180 degrees and the tag
     * becomes false so the next click scrolls back; false resets the arrow and sets the tag to
     * true.
     */
    private void toggleFontRichMoreSettingsIconShowState(boolean left) {
        if (left) {
            mIvFontRichMore.setTag(R.id.sc_text_fragment_scroll_tag, false);
            mIvFontRichMore.setRotation(180);
        } else {
            mIvFontRichMore.setTag(R.id.sc_text_fragment_scroll_tag, true);
            mIvFontRichMore.setRotation(0);
        }
    }

    /**
     * The lazy initialiser runs before the guard but checks it itself, so with an incomplete area
     * neither builds anything; the popup then opens with the current font marked and scrolled to.
     */
    private void onFontTypeItemClick() {
        lazyInitFontTypeAdapter();
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 175));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 175));
        ((SimpleItemAnimator) itemSelectMenu.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);//禁用动画
        itemSelectMenu.setCustomAdapter(mFontTypeAdapter);
        int selectionPosition = 0;
        for (int i = 0; i < mTypefaceDatas.size(); i++) {
            FontTypefaceModel model = mTypefaceDatas.get(i);
            // Matching is by font name; if none matches, position 0 is scrolled to but no entry is
            // marked.
            if (model.getFontName().equals(mText.fontName)) {
                selectionPosition = i;
                model.setSelectState(true);
            } else {
                model.setSelectState(false);
            }
        }
        mFontTypeAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectionPosition);
        int margin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 20);
        itemSelectMenu.showAboveViewArrowLeft(mFontTypeView, margin);
    }

    /**
     * lineCount doubles as the size mode: 1 marks the auto entry, while 0 marks the size entry
     * equal to fontSize. With any other lineCount nothing is marked and position 0 is used.
     */
    private void onFontSizeItemClick() {
        lazyInitFontSizeAdapter();
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 100));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        itemSelectMenu.setCustomAdapter(mTextFontSizeAdapter);
        int selectionPosition = 0;

        for (int i = 0; i < mFontSizeDatas.size(); i++) {
            RecyclerViewDataModel item = mFontSizeDatas.get(i);
            if (item.getItemType() == ItemType.FONT_AUTO) {
                FontAutoModel fontAutoModel = (FontAutoModel) item;
                if (mText.lineCount == 1) {
                    fontAutoModel.setSelectState(true);
                    selectionPosition = i;
                } else {
                    fontAutoModel.setSelectState(false);
                }
            } else if (item.getItemType() == ItemType.FONT_SIZE) {
                FontSizeModel fontSizeModel = (FontSizeModel) item;
                if (mText.lineCount == 0 && mText.fontSize == fontSizeModel.getSize()) {
                    fontSizeModel.setSelectState(true);
                    selectionPosition = i;
                } else {
                    fontSizeModel.setSelectState(false);
                }
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectionPosition);
        // The arrow sits at half the size button's width, measured when the button is clicked.
        itemSelectMenu.showAboveViewArrowLeft(mFontSizeView, mFontSizeView.getWidth() / 2);
    }

    /**
     * Marks the palette entry whose parsed colour string equals fontColor exactly, alpha included;
     * with no match position 0 is used and nothing is marked.
     */
    private void onFontColorItemClick() {
        lazyInitFontColorAdapter();
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 100));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        itemSelectMenu.setCustomAdapter(mFontColorAdapter);
        int color = mText.fontColor;
        int selectionPosition = 0;
        for (int i = 0; i < mColorDatas.size(); i++) {
            ColorModel colorModel = mColorDatas.get(i);
            if (Color.parseColor(colorModel.getColor()) == color) {
                colorModel.setSelectState(true);
                selectionPosition = i;
            } else {
                colorModel.setSelectState(false);
            }
        }
        mFontColorAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectionPosition);
        // Arrow offset is the centre of the colour button measured from its parent's left edge.
        itemSelectMenu.showAboveViewArrowLeft(mFontColorView, (int) (mFontColorView.getX() + mFontColorView.getWidth() / 2));
    }

    /**
     * Style toggles flip one flag, repaint its button and push the node; italic and underline
     * below follow the same pattern.
     */
    private void onFontBoldItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.bold = !mText.bold;
        updateOperateBarBarShowState(mText.bold, mFontBoldView);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontItalicItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.italic = !mText.italic;
        updateOperateBarBarShowState(mText.italic, mFontItalicView);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontUnderLineClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.underline = !mText.underline;
        updateOperateBarBarShowState(mText.underline, mFontUnderLineView);
        mScProgramDelegate.updateNode(mText);
    }

    /**
     * Horizontal codes are left 1, centre 3 and right 2;
     * updateOperateBarFontHorizontalAlignBarShowState tests the same codes, so the two places must
     * change together.
     */
    private void onFontAlignLeftClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setHorizontalAlign(1);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontAlignCenterClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setHorizontalAlign(3);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontAlignRightClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setHorizontalAlign(2);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    /**
     * Vertical codes are top 0x100, middle 0x300 and bottom 0x200, tested again in
     * updateOperateBarFontVerticalAlignBarShowState.
     */
    private void onFontAlignTopClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setVerticalAlign(0x100);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontAlignMiddleClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setVerticalAlign(0x300);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    private void onFontAlignBottomClick() {
        if (checkVarIllegal()) {
            return;
        }
        mText.setVerticalAlign(0x200);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mScProgramDelegate.updateNode(mText);
    }

    /**
     * Marks a toggle button by painting its first child with a fixed highlight colour;
     * setBackgroundResource(0) removes that background again.
     */
    private void updateOperateBarBarShowState(boolean selected, LinearLayout linearLayout) {
        if (selected) {
            linearLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            linearLayout.getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * One button is highlighted when the value is 1, 2 or 3; any other value leaves all three
     * plain.
     */
    private void updateOperateBarFontHorizontalAlignBarShowState(Text text) {
        int value = text.getHorizontalAlign();
        updateOperateBarBarShowState(value == 1, mFontAlignLeftView);
        updateOperateBarBarShowState(value == 3, mFontAlignCenterView);
        updateOperateBarBarShowState(value == 2, mFontAlignRightView);
    }

    private void updateOperateBarFontVerticalAlignBarShowState(Text text) {
        int value = text.getVerticalAlign();
        updateOperateBarBarShowState(value == 0x100, mFontAlignTopView);
        updateOperateBarBarShowState(value == 0x300, mFontAlignMiddleView);
        updateOperateBarBarShowState(value == 0x200, mFontAlignBottomView);
    }

    /**
     * Preselects the entry for 0, 90, 180 or 270 degrees, otherwise index 0; the chosen label is
     * mapped back to degrees by comparing it with string resources.
     */
    private void onFontRotationItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        int selectedIndex = 0;
        if (mText.rotate == 0) {
            selectedIndex = 0;
        } else if (mText.rotate == 90) {
            selectedIndex = 1;
        } else if (mText.rotate == 180) {
            selectedIndex = 2;
        } else if (mText.rotate == 270) {
            selectedIndex = 3;
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mFontRotationList, selectedIndex, position -> {
            if (checkVarIllegal()) return;
            String value = mFontRotationList.get(position);
            // A label matching none of the four resources leaves rotate unchanged, yet the node is
            // still pushed and the label shown.
            if (value.equals(getString(R.string.text_no_rotation))) {
                mText.rotate = 0;
            } else if (value.equals(getString(R.string.text_90_degree))) {
                mText.rotate = 90;
            } else if (value.equals(getString(R.string.text_180_degree))) {
                mText.rotate = 180;
            } else if (value.equals(getString(R.string.text_270_degree))) {
                mText.rotate = 270;
            }
            mScProgramDelegate.updateNode(mText);
            mTvFontRotation.setText(value);
                }, type);
        itemSelectMenu.showAboveViewArrowRight(mTvFontRotation);
    }

    /**
     * Preselects the entry whose text equals the current spacing, else index 0; the choice is
     * parsed back to int, so each entry must be an integer string or parseInt throws.
     */
    private void onFontLetterSpaceItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < mLetterSpaceList.size(); i++) {
            if (String.valueOf(mText.letterSpacing).equals(mLetterSpaceList.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mLetterSpaceList, selectedIndex, position -> {
            if (checkVarIllegal()) return;
            int value = Integer.parseInt(mLetterSpaceList.get(position));
            mText.letterSpacing = value;
            mScProgramDelegate.updateNode(mText);
            mTvFontLetterSpace.setText(mLetterSpaceList.get(position));
                }, type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvFontLetterSpace);
    }

    /**
     * Same flow as letter spacing, applied to lineSpacing and its label.
     */
    private void onFontLineSpaceItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < mLineSpaceList.size(); i++) {
            if (String.valueOf(mText.lineSpacing).equals(mLineSpaceList.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mLineSpaceList, selectedIndex, position -> {
            if (checkVarIllegal()) return;
            int value = Integer.parseInt(mLineSpaceList.get(position));
            mText.lineSpacing = value;
            mScProgramDelegate.updateNode(mText);
            mTvFontLineSpace.setText(mLineSpaceList.get(position));
                }, type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvFontLineSpace);
    }

    /**
     * Effects use the second page without tabs: EFFECT_EFFECT hides the tab column, and the
     * delegate is asked to show the second attribute menu with the effects title.
     */
    private void onEffectItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        lazyInitTextEffectAdapter();
        mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
        mSecondRecyclerView.setAdapter(mTextEffectAdapter);
        controlSecondMenuShowState(SecondViewMenu.EFFECT_EFFECT);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.effects_title), "");
    }

    /**
     * Speed options are fetched on every opening; matching and parsing work as for letter spacing,
     * and the popup uses the SPEED item type.
     */
    private void onEffectSpeedItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        final java.util.List<String> speeds = ScEditResHelper.getEffectSpeedValueLists();
        int selectedIndex = 0;
        for (int i = 0; i < speeds.size(); i++) {
            if (String.valueOf(mText.effects.speed).equals(speeds.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.SPEED;
        itemSelectMenu.setDefaultAdapter(speeds, selectedIndex, position -> {
            if (checkVarIllegal()) return;
            int value = Integer.parseInt(speeds.get(position));
            mText.effects.speed = value;
            mScProgramDelegate.updateNode(mText);
            mTvEffectSpeed.setText(speeds.get(position));
                }, type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvEffectSpeed);
    }

    /**
     * Hold times work like speeds; for example choosing "5" stores holdTime 5 and shows "5"
     * followed by the R.string.second suffix.
     */
    private void onEffectHoldTimeItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(), 162));
        final java.util.List<String> times = ScEditResHelper.getEffectStopTimeValueLists();
        int selectedIndex = 0;
        for (int i = 0; i < times.size(); i++) {
            if (String.valueOf(mText.effects.holdTime).equals(times.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.HOLD_TIME;
        itemSelectMenu.setDefaultAdapter(times, selectedIndex, position -> {
            if (checkVarIllegal()) return;
            int value = Integer.parseInt(times.get(position));
            mText.effects.holdTime = value;
            mScProgramDelegate.updateNode(mText);
            mTvHoldTime.setText(times.get(position)+ getString(R.string.second));
                }, type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvHoldTime);
    }

    /**
     * Both switch handlers copy the new state into mText.effects and push the node.
     */
    private void onHeadTailSwitch(boolean isChecked) {
        if (checkVarIllegal()) {
            return;
        }
        mText.effects.headtail = isChecked;
        mScProgramDelegate.updateNode(mText);
    }

    private void onClearImmediatelySwitch(boolean isChecked) {
        if (checkVarIllegal()) {
            return;
        }
        mText.effects.clearImmediately = isChecked;
        mScProgramDelegate.updateNode(mText);
    }

    /**
     * Sets the tab pair before secondFirstViewClick, which reads mSecondFirstType to load the
     * border type list; the border settings list becomes the second tab.
     */
    private void onBorderItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        mSecondFirstType = SecondViewMenu.BORDER_TYPE;
        mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * Same flow as borders: background effects on the first tab, background settings on the
     * second, then the page switch and the titled menu.
     */
    private void onBackgroundItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
        mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mScProgramDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.background_setting_title), "");
    }

    // ------------ 菜单切换 ------------
    private void secondFirstViewClick() {
        // Shows the first tab of the pair set last: border types in the linear list or background
        // effects in the three-column grid, each time setting the layout manager before the
        // adapter.
        if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) {
            lazyInitBorderTypeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_TYPE);
        } else if (mSecondFirstType == SecondViewMenu.BACKGROUND_EFFECT) {
            lazyInitBackgroundEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
        }
    }

    /**
     * Second tab: border settings or background settings, both in the linear list; the background
     * settings initialiser also refreshes its data on every switch.
     */
    private void secondSecondViewClick() {
        if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) {
            lazyInitBorderEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_SETTINGS);
        } else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS) {
            lazyInitBackgroundSettingAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
        }
    }

    /**
     * Resets both tabs to the unselected background and shows the tab column, then marks the one
     * tab named by type and sets both icons; EFFECT_EFFECT instead hides the column.
     */
    private void controlSecondMenuShowState(SecondViewMenu type) {
        mSecondLeftMenuContainer.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (type) {
            case EFFECT_EFFECT:
                mSecondLeftMenuContainer.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    /**
     * Preview and mText.content change at once, but updateNode runs from TextUpdateHandler 500 ms
     * after the last edit. Trace: the first edit posts what 0; an edit 200 ms later removes 0 and
     * posts 1; with no further edit message 1 fires and pushes once. Content equal to the preview
     * does nothing.
     */
    @Override
    public void onInputEditChange(String content) {
        if (checkVarIllegal()) {
            return;
        }
        if (!content.equals(mTvPreview.getText())) {
            mTvPreview.setText(content);
            mText.content = content;
            // Removing only the directly previous message is enough, because each earlier message
            // was already removed by the edit that followed it.
            if (msgCount != 0) {
                mHandler.removeMessages(msgCount - 1);
            }
            mHandler.sendEmptyMessageDelayed(msgCount, UPDATE_EDIT_INTERVAL);
            msgCount++;
        }
    }

    /**
     * Confirming takes the same delayed path, so the final push also waits out the interval.
     */
    @Override
    public void onInputEditDialogSure(String content) {
        onInputEditChange(content);
    }

    /**
     * Marks the clicked colour, stores its parsed value in fontColor, pushes the node and repaints
     * the swatch the same way onViewCreated does.
     */
    @Override
    public void onColorItemClick(ColorModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mColorDatas.size(); i++) {
            mColorDatas.get(i).setSelectState(mColorDatas.get(i).getColor() == model.getColor());
        }
        mFontColorAdapter.notifyDataSetChanged();
        mText.fontColor = Color.parseColor(model.getColor());
        mScProgramDelegate.updateNode(mText);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3));
        drawable.setColor(mText.fontColor);
        mFontColorView.getChildAt(0).setBackground(drawable);
    }

    /**
     * A local font is applied at once. Otherwise a download is started: on a mobile network only
     * after the user confirms in HintDialog, on Wi-Fi straight away, and with no connected network
     * a toast is shown; progress and results come back through handleMessage(FontDownloadEvent).
     */
    @Override
    public void onTypefaceItemClick(FontTypefaceModel model) {
        if (checkVarIllegal()) {
            return;
        }
        if (model.isLocalFont()) {
            for (int i = 0; i < mTypefaceDatas.size(); i++) {
                mTypefaceDatas.get(i).setSelectState(model.getFontName().equals(mTypefaceDatas.get(i).getFontName()));
            }
            mFontTypeAdapter.notifyDataSetChanged();
            mText.fontName = model.getFontName();
            mScProgramDelegate.updateNode(mText);
            mTvFontSize.setText(String.valueOf(mText.fontSize));
            mTvFontTypeName.setText(TextUtils.isEmpty(mText.fontName) ? "" : mText.fontName);
        } else {//本地没有，需要下载，
            // A font already downloading is ignored, so repeated taps do not queue another task.
            if (model.isDownloading()) {
                return;
            }
            NetworkInfo networkInfo = NetworkUtils.findConnectedNetwork(getContext());
            if (networkInfo != null && NetworkUtils.isMobile(networkInfo)) {
                HintDialog hintDialog = new HintDialog();
                hintDialog.setListener((sure) -> {
                    if (sure) {
                        // The downloading flag is set before the task is configured so the row
                        // redraws in its downloading state and further taps return early.
                        model.setDownloading(true);
                        mFontTypeAdapter.notifyItemChanged(model);
                        FontDownloadManager.getInstance().configDownloadTask(model);
                    }
                });
                hintDialog.show(getActivity().getSupportFragmentManager(), "FontDownloadHintDialog");
            } else if (networkInfo != null && NetworkUtils.isWifi(networkInfo)) {
                model.setDownloading(true);
                mFontTypeAdapter.notifyItemChanged(model);
                FontDownloadManager.getInstance().configDownloadTask(model);
            } else {
                ToastUtil.show(getString(R.string.check_network_settings), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Marks the auto entry, clears every fixed size and sets lineCount to 1, the auto marker also
     * read by onFontSizeItemClick and the font size event; fontSize itself is not changed here.
     */
    @Override
    public void onFontAutoItemClick(FontAutoModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mFontSizeDatas.size(); i++) {
            RecyclerViewDataModel item = mFontSizeDatas.get(i);
            if (item instanceof FontSizeModel) {
                ((FontSizeModel) item).setSelectState(false);
            } else if (item instanceof FontAutoModel) {
                FontAutoModel fontAutoModel = (FontAutoModel) item;
                fontAutoModel.setSelectState(true);
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();
        // The label keeps the current fontSize until an ScProgramTextFontSizeEvent for this text
        // refreshes it.
        mText.lineCount = 1;
        mScProgramDelegate.updateNode(mText);
        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    /**
     * Marks every entry with the chosen size, clears the auto entry, then stores fontSize and sets
     * lineCount to 0 for fixed size mode.
     */
    @Override
    public void onFontSizeItemClick(FontSizeModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mFontSizeDatas.size(); i++) {
            RecyclerViewDataModel item = mFontSizeDatas.get(i);
            if (item instanceof FontSizeModel) {
                FontSizeModel fontSizeModel = (FontSizeModel) item;
                fontSizeModel.setSelectState(fontSizeModel.getSize() == model.getSize());
            } else if (item instanceof FontAutoModel) {
                FontAutoModel fontAutoModel = (FontAutoModel) item;
                fontAutoModel.setSelectState(false);
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();
        mText.fontSize = model.getSize();
        mText.lineCount = 0;
        mScProgramDelegate.updateNode(mText);
        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    /**
     * Continuous effects, as judged by ScEditResHelper, get type 0 and the rest type 1; random is
     * set only for value 200, displayStatic only for 0, and clearImmediately for every value
     * except 0. Speed and hold time are reset to defaults, then visibility, labels and switches
     * are refreshed and the node is pushed.
     */
    @Override
    public void onEffectItemClick(EffectModel effectModel) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mTextEffectDatas.size(); i++) {
            // Every entry of mTextEffectDatas is cast to EffectModel, so that list must hold only
            // those models.
            EffectModel item = (EffectModel) mTextEffectDatas.get(i);
            item.setSelectedState(item.getValue() == effectModel.getValue());
            if (item.getValue() == effectModel.getValue()) {
                boolean continueEffect = ScEditResHelper.checkInstanceOfContinueEffect(effectModel.getValue());
                mText.effects.type = continueEffect ? 0 : 1;
                mText.effects.effect = effectModel.getValue();
                mText.effects.random = effectModel.getValue() == 200 ? true : false;
                mText.effects.displayStatic = effectModel.getValue() == 0 ? true : false;
                mText.effects.clearImmediately = effectModel.getValue() != 0 ? true : false;
                //特效34、35使用单独的速度与停留时长
                if (effectModel.getValue() == 34 || effectModel.getValue() == 35) {
                    // Values 34 and 35 take speed 1000 and hold 0; every other value takes speed
                    // 10 and hold 3, and both labels are set to match.
                    mText.effects.speed = 1000;
                    mText.effects.holdTime = 0;
                    mTvHoldTime.setText("0" + getString(R.string.second));
                    mTvEffectSpeed.setText(Integer.toString(1000));
                } else {
                    mText.effects.speed = 10;
                    mText.effects.holdTime = 3;
                    mTvHoldTime.setText("3" + getString(R.string.second));
                    mTvEffectSpeed.setText(Integer.toString(10));
                }

            }
        }
        mTextEffectAdapter.notifyDataSetChanged();
        // Same visibility rule as in onViewCreated, including the MOVE_UP case that turns headtail
        // off before the switch is updated.
        if (mText.effects.type == 0) {
            mVHoldTime.setVisibility(View.GONE);
            mVClearImmediately.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.VISIBLE);
            if (mText.effects.effect == ContinuousEffectType.MOVE_UP) {
                mText.effects.headtail = false;
                mVHeadTail.setVisibility(View.GONE);
            }
        } else if (mText.effects.type == 1) {
            mVHeadTail.setVisibility(View.GONE);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVClearImmediately.setVisibility(View.VISIBLE);
        }

        String effectName = "";
        for (int i = 0; i < mTextEffectList.size(); i++) {
            Map<String, Object> item = mTextEffectList.get(i);
            if (mText.effects.effect == (int) item.get("value")) {
                effectName = item.get("name").toString();
                break;
            }
        }

        mTvEffect.setText(effectName);
        mHeadTailSwitch.setChecked(mText.effects.headtail);
        mClearImmediatelySwitch.setChecked(mText.effects.clearImmediately);
        mScProgramDelegate.updateNode(mText);
    }

    /**
     * Marks the cancel entry, clears every border entry, drops the preview and disables the border
     * before pushing it; mBorder.path and image are left as they were.
     */
    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        if (checkVarIllegal()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
            item.setSelectedState(false);

        }
        mBorderTypeAdapter.notifyDataSetChanged();
        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();
        mBorder.enable = false;
        mScProgramDelegate.updateNode(mBorder);
    }

    /**
     * The border is stored at one sixth of the source bitmap, so size is the bitmap height divided
     * by 6, and it is accepted only if the area keeps at least 8 px in each direction after a
     * border on both sides. Example: a 60 px high bitmap gives size 10, so width and height must
     * each be at least 28.
     */
    @Override
    public void onChooseBorderItemCLick(BorderTypeModel model) {
        if (checkVarIllegal()) {
            return;
        }
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        int size = bitmap.getHeight() / 6;
        if (mTextArea.width - size * 2 >= 8 && mTextArea.height - size * 2 >= 8) {
            // Index 0 is cast to the cancel model, so that entry must always come first in the
            // border list.
            CancelBorderTypeModel cacheCancelModel = (CancelBorderTypeModel) mBorderTypeDatas.get(0);
            cacheCancelModel.setSelectedState(false);
            for (int i = 0; i < mBorderTypeDatas.size(); i++) {
                if (!(mBorderTypeDatas.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
                if (item.getGroupId() == model.getGroupId() && item.getIndexOfGroup() == model.getIndexOfGroup()) {
                    item.setSelectedState(true);
                    mBorder.enable = true;
                    mBorder.path = item.getBorderInfo().get("fullPath").toString();
                    // Integer division; for example a 125 x 60 source becomes 20 x 10, giving
                    // length 20 and size 10.
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    mBorder.image = scaleBitmap;
                    mBorder.length = scaleBitmap.getWidth();
                    mBorder.size = scaleBitmap.getHeight();
                } else {
                    item.setSelectedState(false);
                }
            }
            mBorderTypeAdapter.notifyDataSetChanged();
            mCurrentBorderBitmap = bitmap;
            controlBorderInfoShowState();
            mScProgramDelegate.updateNode(mBorder);
        } else {
            ToastUtil.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    /**
     * One position indexes both the picker model at index 1 of the settings list and the border
     * speed value list, so the two must line up entry for entry.
     */
    @Override
    public void onNumberChooseItemPosition(NumberChooseModel model, int position) {
        if (checkVarIllegal()) {
            return;
        }
        ((NumberChooseModel) mBorderSettingsDatas.get(1)).setMiddleIndex(position);
        mBorder.speed = (int) ScEditResHelper.getBorderEffectSpeedValueList().get(position);
        mScProgramDelegate.updateNode(mBorder);
    }

    /**
     * Marks the entry with the clicked value, clears the others and stores that value as the
     * border effect.
     */
    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel item = mBorderSettingsDatas.get(i);
            if (!(item instanceof BorderEffectModel)) {
                continue;
            }
            BorderEffectModel borderEffectModel = (BorderEffectModel) item;
            borderEffectModel.setSelectedState(borderEffectModel.getValue() == model.getValue());

        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        mBorder.effects = model.getValue();
        mScProgramDelegate.updateNode(mBorder);
    }

    /**
     * Marks the entry with the same group index, then maps it to the model: index 0 disables the
     * background, and index n above 0 enables it with effects n - 1, so index 3 gives effects 2
     * and the summary shows mBgEffectList.get(2).
     */
    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()) {
            return;
        }
        for (int i = 0; i < mBackgroundEffectDatas.size(); i++) {
            RecyclerViewDataModel item = mBackgroundEffectDatas.get(i);
            if (!(item instanceof BackgroundModel)) {
                continue;
            }
            ((BackgroundModel) item).setSelectedState(((BackgroundModel) item).getIndexOfGroup() == model.getIndexOfGroup());
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();
        // The summary text depends on this order: enable and effects are set before
        // controlBackgroundInfoShowState reads them.
        if (model.getIndexOfGroup() == 0) {
            mBackground.enable = false;
        } else {
            mBackground.enable = true;
            mBackground.effects = model.getIndexOfGroup() - 1;
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }
        controlBackgroundInfoShowState();
        mScProgramDelegate.updateNode(mBackground);
    }

    /**
     * True while the delegate or any part of the text area is null; callers return at once on
     * true, so nothing is edited or pushed for an incomplete area.
     */
    private boolean checkVarIllegal() {
        return mScProgramDelegate == null || mTextArea == null || mTextArea.getText() == null || mTextArea.border == null || mTextArea.background == null;
    }

    /**
     * Delivered on the main thread for each download report; progress is stored, success marks the
     * font local, an error resets it and shows a toast, and the row is redrawn only if the font
     * adapter already exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }
        FontTypefaceModel fontTypefaceModel = event.model;
        fontTypefaceModel.setProgress(event.progress);
        if (event.success) {
            fontTypefaceModel.setDownloading(false);
            fontTypefaceModel.setLocalFont(true);
        }
        if (event.error) {
            fontTypefaceModel.setDownloading(false);
            fontTypefaceModel.setLocalFont(false);
            ToastUtil.show(getString(R.string.input_fragment_download_font) + fontTypefaceModel.getFontName() + getString(R.string.failed_word), Toast.LENGTH_SHORT);
        }
        if (mFontTypeAdapter != null) {
            mFontTypeAdapter.notifyItemChanged(fontTypefaceModel);
        }
    }

    /**
     * Refreshes the size label only in auto mode (lineCount 1) and only for this fragment's own
     * Text, compared by reference, so events for other texts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ScProgramTextFontSizeEvent event) {
        if (checkVarIllegal()) return;
        if (mText.lineCount != 1 || event == null || event.text == null || event.text != mText) {
            return;
        }
        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    /**
     * Keeps the visible page in step with the sub-attribute menu: true shows the second page,
     * false the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ScProgramWidgetMenuToggleEvent event) {
        if (event.isSubAttrsMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    /**
     * Pairs with the registration in initVariables, so no events arrive once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before the view is used; caches the area's text, border and background, which all
     * handlers edit in place, and a null area throws here.
     */
    public void setTextArea(TextArea textArea) {
        mTextArea = textArea;
        mText = mTextArea.getText();
        mBorder = mTextArea.border;
        mBackground = mTextArea.background;
    }

    /**
     * Holds the fragment weakly so a pending delayed message does not keep it reachable; once it
     * has been collected the message is dropped, and every message, whatever its what, pushes the
     * current mText.
     */
    static class TextUpdateHandler extends Handler {
        WeakReference<TextFragment> textFragmentWeakReference;

        TextUpdateHandler(TextFragment textFragment) {
            textFragmentWeakReference = new WeakReference<>(textFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextFragment textFragment = textFragmentWeakReference.get();
            if (textFragment != null) {
                // mText is read at delivery time, so the push carries the latest content rather
                // than the content when the message was posted.
                textFragment.mScProgramDelegate.updateNode(textFragment.mText);
            }
        }
    }
}
