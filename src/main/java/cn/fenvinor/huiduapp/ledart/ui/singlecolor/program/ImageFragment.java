/*
 * Edits the image list of one single-color program area, along with that area's border and
 * background, and pushes each change to the inherited delegate through updateNode. setImageArea
 * must supply the ImageArea first. Until that area, its border, its background and the delegate
 * all exist, checkVarIllegal makes nearly every handler return early. The first page shows a
 * horizontal, drag-sortable row of thumbnails and the selected image's effect rows. The second
 * page is swapped in by pageSwitchingByPageIndex and reuses one RecyclerView, changing its adapter
 * and layout manager with the chosen submenu. Newly picked pictures arrive as an EventBus event,
 * matched to this instance by hashCode.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BackgroundSettingAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ImageEffectAdapter;
import cn.fenvinor.huiduapp.ledart.adapter.edit.ImageListAdapter;
import cn.fenvinor.huiduapp.ledart.entity.event.PictureSelectionEvent;
import cn.fenvinor.huiduapp.ledart.entity.event.ScProgramWidgetMenuToggleEvent;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.ui.PictureSelectionActivity;
import cn.fenvinor.huiduapp.ledart.ui.component.ItemSelectMenu;
import cn.fenvinor.huiduapp.ledart.ui.view.DragSortingItemTouchHelperCallback;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingContextMenuListener;
import cn.fenvinor.huiduapp.ledart.util.ScEditResHelper;
import cn.fenvinor.huiduapp.ledart.util.ScEditorModelHelper;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单色屏节目编辑器,图片类型界面
 */
public class ImageFragment extends PlugFragment implements ImageListAdapter.ImageDragSortingListener,ImageEffectAdapter.OnEffectClickListener,IDragSortingContextMenuListener,BorderTypeAdapter.OnBorderTypeItemClickListener,BorderEffectAdapter.OnBorderEffectItemClickListener,BackgroundEffectAdapter.OnBackgroundEffectClickListener {
    private static final String TAG = "ImageFragment";
    private View mFirstView;
    private View mSecondView;
    private TextView mTvAnimHoldTime;
    private TextView mTvAnimEffect;
    private TextView mTvAnimSpeed;
    private TextView mTvBorder;
    private TextView mTvBackground;
    private RecyclerView mImgRecyclerView;
    private RecyclerView mSecondRecyclerView;
    private View mVAnimEffect;
    private View mVSpeed;
    private View mVHoldTime;
    private View mVImmediatelyClear;
    private View mVHeadTail;
    private View mVPlayCount;
    private TextView mTvGifPlayCount;
    private ImageView mImgBorder;
    private CustomSwitch mImmediatelyClearSwitch;
    private CustomSwitch mHeadTailSwitch;
    /**
     * Backs the thumbnail adapter. Models are appended in area order, and a model's position
     * serves as an index into both this list and the area, so positions are renumbered after a
     * deletion.
     */
    private List<ImageDragSortingModel> mImgDatas;
    private ImageListAdapter mImgListAdapter;
    private ImageEffectAdapter mImgEffectAdapter;
    private LinearLayoutManager mSecondLayoutManager;
    private GridLayoutManager mSecondGridLayoutManager;
    /**
     * Effect descriptors stored as maps with "value" and "name" entries; they turn the selected
     * image's effect value into the label shown on the first page.
     */
    private List<Map<String,Object>> mImgEffectList;
    /**
     * Background effect labels, indexed directly by mBackground.effects when the background label
     * is drawn.
     */
    private List<String> mBgEffectList;
    /**
     * Rows of the effect adapter. They are built once, and their selection is resynced from
     * mCurrentEffectValue each time the effect submenu opens.
     */
    private List<RecyclerViewDataModel> mImgEffectDatas;
    private ImageArea mImageArea;
    /**
     * 二级菜单左侧菜单
     */
    private View mSecondLeftMenuContainer;
    private View mSecondFirstView;
    private View mSecondSecondView;
    private ImageView mSecondFirstImg;
    private ImageView mSecondSecondImg;
    /**
     * Effect value of the selected image. It is copied from the image in controlFirstMenuShowState
     * and overwritten when an effect row is tapped.
     */
    private int mCurrentEffectValue = 0;
    /**
     * 当前编辑的图片，默认没有图片
     */
    private Image mCurrentImage;
    /**
     * Border choices. Entry 0 is cast to the cancel entry when a border is chosen, and each
     * BorderTypeModel entry carries a "fullPath" string and a Bitmap under "value".
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas;
    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;
    private List<RecyclerViewDataModel> mBackgroundEffectDatas;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;
    /**
     * Both objects are the area's own border and background, captured in setImageArea, so the
     * handlers below change the area directly before calling updateNode.
     */
    private Border mBorder;
    private Background mBackground;
    /**
     * 当前边框bitmap
     */
    private Bitmap mCurrentBorderBitmap;
    /**
     * One scroller is reused for every thumbnail scroll; smoothMoveToPosition resets its target
     * before each use.
     */
    private RecyclerView.SmoothScroller mSoothScroller;
    /**
     * Index of the selected image among the area's children, or -1 when the area holds none.
     */
    private int mCurrentImageIndex = -1;
    /**
     * Set when the fragment becomes visible before the delegate is available; onAttach reads it
     * and clears it.
     */
    private boolean mNeedSetContextMenuListener;
    /**
     * Chosen by resetImageType; decides which effect rows controlFirstMenuShowState shows.
     */
    private ImageType mImageType;

    /**
     * Identifies what the second page shows. EFFECT_EFFECT hides the left tab column. The other
     * four pair up as the two tabs of the border submenu or of the background submenu.
     */
    private enum SecondViewMenu {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }

    /**
     * Contents of the two left tabs, set by onBorderItemClick or onBackgroundItemClick. While they
     * are still null, tapping a tab does nothing.
     */
    private SecondViewMenu mSecondFirstType;
    private SecondViewMenu mSecondSecondType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registration happens before the view is inflated, so menu-toggle and picture-selection
        // events are received while the view lives; onDestroyView unregisters. The isRegistered
        // check prevents a second registration when the view is recreated.
        initVariables();
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    private void initVariables() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh list is created on every view creation, and loadAlreadyImage refills it from the
        // area.
        mImgDatas = new ArrayList<>();
        mImgEffectList = ScEditResHelper.getSingleEffects();
        mBgEffectList = ScEditResHelper.getBackgroundEffectList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);
        mImgRecyclerView = view.findViewById(R.id.recycler_view_img);
        mVAnimEffect = view.findViewById(R.id.ll_anim_effect);
        mVSpeed = view.findViewById(R.id.ll_anim_effect_speed);
        mVHoldTime = view.findViewById(R.id.ll_hold_time);
        mVImmediatelyClear = view.findViewById(R.id.rl_immediately_clear);
        mVHeadTail = view.findViewById(R.id.rl_head_tail);
        mVPlayCount = view.findViewById(R.id.ll_gif_play_count);

        mTvAnimEffect = view.findViewById(R.id.tv_anim_info_right);
        mTvAnimSpeed = view.findViewById(R.id.tv_speed_info_right);
        mTvAnimHoldTime = view.findViewById(R.id.tv_hold_time_info_right);
        mTvGifPlayCount = view.findViewById(R.id.tv_gif_info_right);
        mTvBorder = view.findViewById(R.id.tv_border_info_right);
        mImgBorder = view.findViewById(R.id.img_border_info_right);
        mTvBackground =  view.findViewById(R.id.tv_background_info_right);

        mHeadTailSwitch = view.findViewById(R.id.switch_head_tail);
        mImmediatelyClearSwitch = view.findViewById(R.id.switch_immediately_clear);


        // The thumbnail row scrolls horizontally. Its adapter reports taps, additions, moves and
        // context-menu requests back to this fragment, and the ItemTouchHelper callback drives
        // drag reordering.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mImgRecyclerView.setLayoutManager(linearLayoutManager);
        mImgListAdapter = new ImageListAdapter(getActivity(), this,mImgDatas);
        mImgListAdapter.setDragSortingListener(this);
        mImgRecyclerView.setAdapter(mImgListAdapter);
        ItemTouchHelper.Callback callback = new DragSortingItemTouchHelperCallback(mImgListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mImgRecyclerView);
        // Overrides the vertical snap preference to SNAP_TO_START for the scroller that
        // smoothMoveToPosition starts.
        mSoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // Each first-page row opens a popup or a submenu that edits the selected image.
        mVAnimEffect.setOnClickListener(v -> {
            onAnimEffectItemClick();
        });
        mVSpeed.setOnClickListener(v -> {
            onAnimEffectSpeedItemClick();
        });
        mVHoldTime.setOnClickListener(v -> {
            onAnimEffectHoldTimeItemClick();
        });
        mVPlayCount.setOnClickListener(v -> {
            onAnimGifPlayCountItemClick();
        });

        view.findViewById(R.id.rl_border).setOnClickListener(v -> {
            onBorderItemClick();
        });

        view.findViewById(R.id.rl_background).setOnClickListener(v -> {
            onBackgroundItemClick();
        });

        // Switch changes go straight into the selected image's effects, and the image is then
        // pushed to the delegate.
        mImmediatelyClearSwitch.setOnCheckedChangeListener((obj, isChecked) -> {
            onImmediatelyClearSwitch(isChecked);
        });
        mHeadTailSwitch.setOnCheckedChangeListener((obj, isChecked) -> {
            onHeadTailSwitch(isChecked);
        });

        // Binds the second page: the left tab column, its two tabs with their icons, and the
        // shared RecyclerView.
        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = mSecondView.findViewById(R.id.img_menu_1);
        mSecondRecyclerView = mSecondView.findViewById(R.id.recycler_view);

        mSecondFirstView.setOnClickListener(v -> {
            secondFirstViewClick();
        });
        mSecondSecondView.setOnClickListener(v -> {
            secondSecondViewClick();
        });

        // Both managers are kept for reuse. Border lists and background settings use the linear
        // one; background effects use the three-column grid.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager = new GridLayoutManager(getActivity(),3);

        // This runs after mImgListAdapter is created, because loadAlreadyImage notifies it. It
        // fills the thumbnails, the border preview and the background label from the area's
        // current state.
        loadAlreadyImage();
        loadCurrentBorderBitmap();
        controlBackgroundInfoShowState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Completes a registration that setUserVisibleHint deferred, clearing the flag so it runs
        // only once.
        if (mNeedSetContextMenuListener) {
            mNeedSetContextMenuListener = false;
            mScProgramDelegate.setContextMenuListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, this fragment becomes the delegate's context-menu listener. If the
        // delegate is still null, the request is deferred to onAttach through
        // mNeedSetContextMenuListener.
        if (isVisibleToUser) {
            if (mScProgramDelegate != null) {
                mScProgramDelegate.setContextMenuListener(this);
            } else {
                mNeedSetContextMenuListener = true;
            }
        }
    }

    /**
     * 延迟初始化图片特效切换
     */
    private void lazyInitImgEffectAdapter() {
        // The adapter is built once; later calls only reuse it.
        if (checkVarIllegal() || mImgEffectAdapter != null) {
            return;
        }

        // The initial selection comes from the effect value current at creation time.
        mImgEffectDatas = ScEditorModelHelper.getImageEffectModels(mCurrentEffectValue);

        mImgEffectAdapter = new ImageEffectAdapter(getActivity(), mImgEffectDatas);
        mImgEffectAdapter.setListener(this);
    }

    /**
     * 延迟初始化边框类型适配器
     */
   private void lazyInitBorderTypeAdapter(){
       if (checkVarIllegal()){
           return;
       }
        // Reuses the list that loadCurrentBorderBitmap may already have built, so the adapter and
        // the selection handlers share the same model objects.
        if (mBorderTypeDatas == null){
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mBorder,mScProgramDelegate.getColorLevel());
        }

        if (mBorderTypeAdapter == null){
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    /**
     * 延迟初始化边框设置适配器
     */
    private void lazyInitBorderEffectAdapter(){
        if (checkVarIllegal()){
            return;
        }
        // Data and adapter are created together, once, from the border's state at that moment.
        if (mBorderSettingsAdapter == null){
            mBorderSettingsDatas = ScEditorModelHelper.getBorderSettingModels(mBorder);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(),mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);
        }
    }

    /**
     * 延迟初始化背景特效适配器
     */
    private void lazyInitBackgroundEffectAdapter(){
        if (checkVarIllegal()){
            return;
        }
        if (mBackgroundEffectAdapter == null){
            mBackgroundEffectDatas =  ScEditorModelHelper.getBackgroundEffectModels(mBackground);
            mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(),mBackgroundEffectDatas);
            mBackgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * 延迟初始化背景设置适配器
     */
    private void lazyInitBackgroundSettingAdapter(){
        if (checkVarIllegal()){
            return;
        }
        // The listener is attached once. Each callback writes one field of mBackground and pushes
        // the background to the delegate.
        if (mBackgroundSettingAdapter == null){
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            mBackgroundSettingAdapter.setListener(new BackgroundSettingAdapter.OnBackgroundSettingClickListener() {
                @Override
                public void onBackgroundSpeedChose(int speed) {
                    if (checkVarIllegal()){
                        return;
                    }
                    mBackground.speed = speed;
                    mScProgramDelegate.updateNode(mBackground);
                }

                @Override
                public void onBackgroundImageChose(int image) {
                    if (checkVarIllegal()){
                        return;
                    }
                    mBackground.image = image;
                    mScProgramDelegate.updateNode(mBackground);
                }

                @Override
                public void onBackgroundColorChose(int color) {
                    if (checkVarIllegal()){
                        return;
                    }
                    mBackground.imageColor = color;
                    mScProgramDelegate.updateNode(mBackground);
                }
            });
        }
        // Data is rebuilt on every opening from the current background and the delegate's color
        // and gray levels, so the settings list reflects changes made since it last opened.
        List<RecyclerViewDataModel> datas = ScEditorModelHelper.getBackgroundSettingModels(mBackground,mScProgramDelegate.getColorLevel(),mScProgramDelegate.getGrayLevel());
        mBackgroundSettingAdapter.setData(datas);
        mBackgroundSettingAdapter.notifyDataSetChanged();
    }

    private void loadCurrentBorderBitmap(){
        if (checkVarIllegal()){
            return;
        }
        // A disabled border shows no preview. For an enabled border, the border list is rebuilt
        // and scanned for the entry whose "fullPath" equals mBorder.path, and that entry's bitmap
        // becomes the preview. If no entry matches, the preview keeps its previous value.
        if (!mBorder.enable) {
            mCurrentBorderBitmap = null;
        } else {
            mBorderTypeDatas = ScEditorModelHelper.getBorderModels(mBorder,mScProgramDelegate.getColorLevel());
            for (int i = 0, size = mBorderTypeDatas.size(); i < size; i++){
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel){
                    BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
                    if (item.getBorderInfo().get("fullPath").toString().equals(mBorder.path)){
                        mCurrentBorderBitmap = (Bitmap) item.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        controlBorderInfoShowState();
    }

    /**
     * Shows either the "no border" text or the preview image, never both.
     */
    private void controlBorderInfoShowState(){
        if (mCurrentBorderBitmap == null){
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    private void controlBackgroundInfoShowState(){
        if (checkVarIllegal()){
            return;
        }
        String value;
        // The label comes from mBgEffectList at mBackground.effects; for example, effects 2 shows
        // the third label. A disabled background shows the no_background string.
        if (mBackground.enable){
            value = mBgEffectList.get(mBackground.effects);
        } else {
            value = getString(R.string.no_background);
        }

        // Uses one text color when the background is enabled and another when it is disabled.
        if (mBackground.enable) {
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        } else {
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        }

        mTvBackground.setText(value);
    }

    /**
     * 点击动画特效切换的Item
     */
    private void onAnimEffectItemClick() {
        if (checkVarIllegal()) {
            return;
        }
        // Switches to the second page, then attaches the effect adapter with the linear layout
        // manager.
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        lazyInitImgEffectAdapter();
        mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
        mSecondRecyclerView.setAdapter(mImgEffectAdapter);

        // The adapter is reused, so selection is resynced with mCurrentEffectValue, which may have
        // changed with the selected image. The cast expects every row to be an EffectModel.
        for (int i = 0; i < mImgEffectDatas.size(); i++) {
            EffectModel effectModel = (EffectModel) mImgEffectDatas.get(i);
            effectModel.setSelectedState(effectModel.getValue() == mCurrentEffectValue);
        }
        mImgEffectAdapter.notifyDataSetChanged();

        // The effect submenu has no tabs, so this hides the left column.
        controlSecondMenuShowState(SecondViewMenu.EFFECT_EFFECT);

        // Asks the delegate to show the second-level attribute menu under the effects title.
        mScProgramDelegate.toggleSecondAttrsMenu(true,false, getString(R.string.effects_title),"");
    }

    /**
     * 特效速度
     */
    private void onAnimEffectSpeedItemClick() {
        if (checkVarIllegal() || mCurrentImage == null) {
            return;
        }
        // The popup size is given in dp and converted to pixels.
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(),154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(),162));
        List<String> speeds = ScEditResHelper.getEffectSpeedValueLists();
        // Speeds are strings, so the current int speed is compared through String.valueOf; for
        // example, speed 3 matches "3". If no entry matches, index 0 is preselected.
        int selectedIndex = 0;
        for (int i = 0; i < speeds.size(); i++) {
            if (String.valueOf(mCurrentImage.effects.speed).equals(speeds.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.SPEED;
        itemSelectMenu.setDefaultAdapter(speeds, selectedIndex, position -> {
            if (checkVarIllegal()) {
                return;
            }
            // Parses the chosen string back to an int, stores it on the image, pushes the image
            // and updates the label.
            int value = Integer.parseInt(speeds.get(position));
            mCurrentImage.effects.speed = value;
            mScProgramDelegate.updateNode(mCurrentImage);
            mTvAnimSpeed.setText(speeds.get(position));
        },type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvAnimSpeed);
    }

    /**
     * 停留时间
     */
    @SuppressLint("SetTextI18n")
    private void onAnimEffectHoldTimeItemClick() {
        if (checkVarIllegal() || mCurrentImage == null) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(),154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(),162));
        // Follows the same pattern as the speed popup, using hold-time values. The label appends
        // the seconds suffix.
        List<String> times = ScEditResHelper.getEffectStopTimeValueLists();
        int selectedIndex = 0;
        for (int i = 0; i < times.size(); i++) {
            if (String.valueOf(mCurrentImage.effects.holdTime).equals(times.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.HOLD_TIME;
        itemSelectMenu.setDefaultAdapter(times, selectedIndex, position -> {
            if (checkVarIllegal()) {
                return;
            }

            int value = Integer.parseInt(times.get(position));
            mCurrentImage.effects.holdTime = value;
            mScProgramDelegate.updateNode(mCurrentImage);
            mTvAnimHoldTime.setText(times.get(position)+getString(R.string.second));
        },type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvAnimHoldTime);
    }

    /**
     * 点击Gif播放次数
     */
    private void onAnimGifPlayCountItemClick() {
        if (checkVarIllegal() || mCurrentImage == null) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(DensityUtil.dip2px(getActivity(),154));
        itemSelectMenu.setHeight(DensityUtil.dip2px(getActivity(),162));
        // Follows the same pattern, using GIF play counts. This row is visible only in GIF mode.
        List<String> playCounts = ScEditResHelper.getGifPlayCountValueLists();
        int selectedIndex = 0;
        for (int i = 0; i < playCounts.size(); i++) {
            if (String.valueOf(mCurrentImage.effects.playCount).equals(playCounts.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.GIF_PLAY_COUNT;
        itemSelectMenu.setDefaultAdapter(playCounts, selectedIndex, position -> {
            if (checkVarIllegal()) {
                return;
            }

            int value = Integer.parseInt(playCounts.get(position));
            mCurrentImage.effects.playCount = value;
            mScProgramDelegate.updateNode(mCurrentImage);
            mTvGifPlayCount.setText(playCounts.get(position));
        },type);
        itemSelectMenu.setSelectPosition(selectedIndex);
        itemSelectMenu.showAboveViewArrowRight(mTvGifPlayCount);
    }

    /**
     * 头尾接尾切换
     *
     * @param isChecked
     */
    private void onHeadTailSwitch(boolean isChecked) {
        // Requires a selected image; otherwise the switch change is not stored.
        if (checkVarIllegal() || mCurrentImage == null) {
            return;
        }
        mCurrentImage.effects.headtail = isChecked;
        mScProgramDelegate.updateNode(mCurrentImage);
    }

    /**
     * 立即清除切换
     *
     * @param isChecked
     */
    private void onImmediatelyClearSwitch(boolean isChecked) {
        // Requires a selected image; otherwise the switch change is not stored.
        if (checkVarIllegal() || mCurrentImage == null) {
            return;
        }
        mCurrentImage.effects.clearImmediately = isChecked;
        mScProgramDelegate.updateNode(mCurrentImage);
    }

    /**
     * 边框item点击
     */
    private void onBorderItemClick(){
       if (checkVarIllegal()){
           return;
       }
       // Sets the tab types first, because secondFirstViewClick reads them to open the border-type
       // list.
       mSecondFirstType = SecondViewMenu.BORDER_TYPE;
       mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;
       secondFirstViewClick();
       pageSwitchingByPageIndex(1, mFirstView, mSecondView);
       mScProgramDelegate.toggleSecondAttrsMenu(true,false, getString(R.string.border_setting_title),"");
    }

    /**
     * 背景item点击
     */
    private void onBackgroundItemClick(){
       if (checkVarIllegal()){
           return;
       }
       // Sets the tab types first, because secondFirstViewClick reads them to open the
       // background-effect grid.
       mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
       mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;
       secondFirstViewClick();
       pageSwitchingByPageIndex(1, mFirstView, mSecondView);
       mScProgramDelegate.toggleSecondAttrsMenu(true,false, getString(R.string.background_setting_title),"");
    }

    /**
     * 二级菜单第一个item点击
     */
    private void secondFirstViewClick(){
       // Does nothing unless mSecondFirstType is BORDER_TYPE or BACKGROUND_EFFECT.
       if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) {
           lazyInitBorderTypeAdapter();
           mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
           mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
           controlSecondMenuShowState(SecondViewMenu.BORDER_TYPE);
       }else if (mSecondFirstType== SecondViewMenu.BACKGROUND_EFFECT){
           lazyInitBackgroundEffectAdapter();
           mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager);
           mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
           controlSecondMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
       }
    }

    /**
     * 二级菜单第二个item点击
     */
    private void secondSecondViewClick(){
       // Does nothing unless mSecondSecondType is BORDER_SETTINGS or BACKGROUND_SETTINGS.
       if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) {
           lazyInitBorderEffectAdapter();
           mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
           mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
           controlSecondMenuShowState(SecondViewMenu.BORDER_SETTINGS);
       }else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS){
           lazyInitBackgroundSettingAdapter();
           mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
           mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
           controlSecondMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
       }
    }

    /**
     * 二级菜单
     * @param type
     */
    private void controlSecondMenuShowState(SecondViewMenu type) {
        // Resets both tabs to the default background and shows the column, then the switch
        // highlights the active tab and sets both icons.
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
     * 判断选中类型
     */
    private void resetImageType(){
        // With no image selected, the type falls back to COMMON.
        if (mCurrentImage == null){
            mImageType = ImageType.COMMON;
        }else {
            mImageType = mCurrentImage.isGif? ImageType.GIF:ImageType.COMMON;
        }
    }

    /**
     * 第一个菜单状态
     */
    @SuppressLint("SetTextI18n")
    private void controlFirstMenuShowState(){
        resetImageType();
        // COMMON mode shows the effect, hold-time and clear-immediately rows and hides play count.
        // The head-tail row is hidden in both modes.
        if (mImageType == ImageType.COMMON) {
            mVAnimEffect.setVisibility(View.VISIBLE);
            mVSpeed.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVImmediatelyClear.setVisibility(View.VISIBLE);
            mVHeadTail.setVisibility(View.GONE);
            mVPlayCount.setVisibility(View.GONE);

            if (mCurrentImage != null) {

                // Looks up the effect name by value; if no descriptor matches, the label is empty.
                mCurrentEffectValue = mCurrentImage.effects.effect;
                String effectName = "";
                for (int i = 0; i < mImgEffectList.size(); i++) {
                    Map<String, Object> item = mImgEffectList.get(i);
                    if (mCurrentEffectValue == (int) item.get("value")) {
                        effectName = item.get("name").toString();
                        break;
                    }
                }
                mTvAnimEffect.setText(effectName);
                // Concatenating with an empty string turns the int into label text.
                mTvAnimSpeed.setText("" + mCurrentImage.effects.speed);
                mTvAnimHoldTime.setText(mCurrentImage.effects.holdTime+getString(R.string.second));
                mImmediatelyClearSwitch.setChecked(mCurrentImage.effects.clearImmediately);
                mHeadTailSwitch.setChecked(mCurrentImage.effects.headtail);
            }
        } else if (mImageType == ImageType.GIF) {
            mVAnimEffect.setVisibility(View.GONE);
            mVSpeed.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            mVHoldTime.setVisibility(View.GONE);
            mVImmediatelyClear.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.GONE);
            mVPlayCount.setVisibility(View.VISIBLE);

            if (mCurrentImage != null) {
                mTvAnimSpeed.setText("" + mCurrentImage.effects.speed);
                mTvGifPlayCount.setText("" + mCurrentImage.effects.playCount);
            }
        }
    }

    @Override
    public void onDragSortingItemMoved(ImageDragSortingModel model,int fromPosition,int toPosition) {
        Log.d(TAG, "onDragSortingItemMoved: " + model.getPosition());
        if (checkVarIllegal()) {
            return;
        }

        // Swaps the area's children so the program order follows the drag. The model now at
        // toPosition becomes the current image.
        mImageArea.swapChild(fromPosition,toPosition);

        final ImageDragSortingModel imageDragSortingModel = mImgDatas.get(toPosition);
        mCurrentImage = imageDragSortingModel.getImage();
        mCurrentImageIndex = imageDragSortingModel.getPosition();
    }

    @Override
    public void onDragSortingItemMovedEnd(ImageDragSortingModel model) {
        // Pushes the current image once the drag finishes.
        if (mCurrentImage!=null){
            mScProgramDelegate.updateNode(mCurrentImage);
        }
    }


    @Override
    public void onDragSortingItemClick(ImageDragSortingModel model) {
        if (checkVarIllegal()) {
            return;
        }
        // Marks only the model whose position equals the tapped model's position as selected.
        for (int i = 0; i < mImgDatas.size(); i++) {
            final ImageDragSortingModel item = mImgDatas.get(i);
            item.setSelectState((i == model.getPosition()));
        }
        mImgListAdapter.notifyDataSetChanged();

        // Matches the area child by identity, so a copied image is found separately from its
        // source. If nothing matches, mCurrentImage keeps its previous value.
        Image clickImage = model.getImage();
        int size = mImageArea.childCount();
        for (int i = 0; i < size; i++) {
            Image image = mImageArea.getChild(i);
            if (image ==clickImage){
                mCurrentImage = image;
                mCurrentImageIndex = i;
            }
        }
        if (mCurrentImage!=null){
            mScProgramDelegate.updateNode(mCurrentImage);
            controlFirstMenuShowState();
        }
    }

    @Override
    public void onAddDragSortingItem() {
        if (checkVarIllegal()) {
            return;
        }

        // The area is capped at 10 children. At the cap, a toast replaces the "#count#"
        // placeholder with 10 and no picker opens.
        final int currentPictureCount = mImageArea.childCount();
        if (currentPictureCount >= 10) {
            ToastUtil.show(getString(R.string.only_add_up_to_99_images).replace("#count#", "10"), Toast.LENGTH_SHORT);
            return;
        }

        // Opens the picture picker with this instance's hashCode as "tag", so
        // handleMessage(PictureSelectionEvent) accepts only the result meant for it, along with
        // the current count.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PictureSelectionActivity.class);
        intent.putExtra("tag",hashCode());
        intent.putExtra("SelectedPictureCount",currentPictureCount);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
    }

    @Override
    public void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] locations) {
        if (checkVarIllegal()) {
            return;
        }

        // The delegate shows the menu, and the thumbnail row scrolls to the item.
        mScProgramDelegate.onShowDragSortingItemContextMenu(model, locations);
        smoothMoveToPosition(model.getPosition());
    }

    public void smoothMoveToPosition(int position) {
        // The target must be set before startSmoothScroll. Scrolling only happens when the list
        // uses a LinearLayoutManager.
        mSoothScroller.setTargetPosition(position);
        if (mImgRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mImgRecyclerView.getLayoutManager();
            layoutManager.startSmoothScroll(mSoothScroller);
        }
    }

    @Override
    public void onCopyNodeClick(ImageDragSortingModel dragSortingModel) {
        if (checkVarIllegal()) {
            return;
        }

        // Uses the same cap of 10 as adding pictures.
        if (mImageArea.childCount() >= 10) {
            ToastUtil.show(getString(R.string.only_add_up_to_99_images).replace("#count#", "10"), Toast.LENGTH_SHORT);
            return;
        }

        // The copy is appended to both the area and the thumbnail list. Its model takes the old
        // list size as position, starts selected, and reuses the source's thumbnail bitmap and GIF
        // flag, while every other model is deselected.
        final Image image = dragSortingModel.getImage();
        final Image result = image.copy();
        mImageArea.addChild(result);

        mCurrentImage = result;

        for (int i = 0; i < mImgDatas.size(); i++) {
            ImageDragSortingModel item = mImgDatas.get(i);
            item.setSelectState(false);
        }
        final ImageDragSortingModel resultModel = new ImageDragSortingModel(
                mImgDatas.size(), true, true, true, result,dragSortingModel.getBitmap(),dragSortingModel.isGif());
        resultModel.setType(ImageDragSortingModel.Type.COMMON);
        mImgDatas.add(resultModel);
        mCurrentImageIndex = resultModel.getPosition();
        mImgListAdapter.notifyDataSetChanged();

        // Scrolls to the copy, refreshes the rows for it, then pushes it.
        smoothMoveToPosition(mCurrentImageIndex);
        controlFirstMenuShowState();
        mScProgramDelegate.updateNode(mCurrentImage);
    }

    @Override
    public void onDeleteNodeClick(ImageDragSortingModel dragSortingModel) {
        if (checkVarIllegal()) {
            return;
        }

        Image deleteImage = dragSortingModel.getImage();
        int size = mImageArea.childCount();
        // Deleting the only image empties the area, pushes the area itself, clears the list, and
        // sets the index to -1 with no current image.
        if (size == 1) {
            Image image = mImageArea.getChild(0);
            mImageArea.removeChild(image);
            mScProgramDelegate.updateNode(mImageArea);

            mCurrentImage = null;

            mImgDatas.remove(0);

            mCurrentImageIndex = -1;
        } else {
            // Finds the deleted image by identity. Its next neighbour becomes selected, or the
            // previous one when it is last: with 3 images, deleting index 2 selects index 1, and
            // deleting index 0 selects index 1, which then shifts to 0.
            for (int i = 0; i < size; i++) {
                Image image = mImageArea.getChild(i);
                if (image ==deleteImage){
                    if ((i+1)>=size){
                        mImgDatas.get(i-1).setSelectState(true);
                        mCurrentImage = mImageArea.getChild(i - 1);
                    }else {
                        mImgDatas.get(i + 1).setSelectState(true);
                        mCurrentImage = mImageArea.getChild(i + 1);
                    }
                    mImageArea.removeChild(image);
                    break;
                }
            }
            mScProgramDelegate.updateNode(mCurrentImage);
            // Removes the model at its stored position, guarded so an out-of-range position
            // removes nothing.
            if (dragSortingModel.getPosition()<mImgDatas.size()) {
                mImgDatas.remove(dragSortingModel.getPosition());
            }
        }
        mImgListAdapter.notifyDataSetChanged();

        // Renumbers positions to match list indices again. The model holding the current image
        // sets mCurrentImageIndex and triggers the scroll.
        for (int i = 0; i < mImgDatas.size(); i++) {
            ImageDragSortingModel model = mImgDatas.get(i);
            model.setPosition(i);
            if (model.getImage()==mCurrentImage){
                smoothMoveToPosition(dragSortingModel.getPosition());
                mCurrentImageIndex = i;
            }
        }

        controlFirstMenuShowState();
    }

    @Override
    public void onEffectItemClick(EffectModel effectModel) {
        if (checkVarIllegal()){
            return;
        }
        // Records the value, marks only matching rows selected, and on the match rewrites the
        // selected image's effect fields.
        mCurrentEffectValue = effectModel.getValue();
        for (int i = 0; i < mImgEffectDatas.size(); i++) {
            EffectModel item = (EffectModel) mImgEffectDatas.get(i);
            item.setSelectedState(item.getValue() == effectModel.getValue());
            if (item.getValue() == effectModel.getValue()) {
               // Derives the fields from the value: type is 0 when checkInstanceOfContinueEffect
               // accepts it and 1 otherwise, random is set for 200, displayStatic for 0, and
               // clearImmediately for any nonzero value. For example, value 0 gives displayStatic
               // true and clearImmediately false.
               boolean continueEffect = ScEditResHelper.checkInstanceOfContinueEffect(effectModel.getValue());
                if (mCurrentImage!=null) {
                    mCurrentImage.effects.type = continueEffect?0:1;
                    mCurrentImage.effects.effect = effectModel.getValue();
                    mCurrentImage.effects.random = effectModel.getValue()==200;
                    mCurrentImage.effects.displayStatic = effectModel.getValue() == 0;
                    mCurrentImage.effects.clearImmediately = effectModel.getValue() != 0;
                    // Refreshes the first-page rows before pushing the image.
                    controlFirstMenuShowState();
                    mScProgramDelegate.updateNode(mCurrentImage);
                }
            }
        }
        mImgEffectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        if (checkVarIllegal()){
            return;
        }
        // Selects the cancel entry, deselects every border entry, clears the preview, then
        // disables the border and pushes it.
        model.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++){
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel){
                BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
                item.setSelectedState(false);
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();

        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();

        mBorder.enable = false;
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel model) {
        if (checkVarIllegal()){
            return;
        }
        // Fit check: size is a sixth of the bitmap height, and at least 8 px must remain after
        // removing size from each side. For example, height 48 gives size 8, and a width of 20
        // leaves 4, so the toast shows and nothing changes.
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        int size = bitmap.getHeight()/6;
        if (mImageArea.width - size * 2 < 8 || mImageArea.height - size * 2 <8){
            ToastUtil.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }

        // Entry 0 is read as the cancel entry and deselected.
        CancelBorderTypeModel cancelBorderTypeModel = (CancelBorderTypeModel) mBorderTypeDatas.get(0);
        cancelBorderTypeModel.setSelectedState(false);

        for (int i = 0; i < mBorderTypeDatas.size(); i++){
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel){
                BorderTypeModel item = (BorderTypeModel) mBorderTypeDatas.get(i);
                // Matches the chosen entry by group id and index within the group; every other
                // entry is deselected.
                if (item.getGroupId() == model.getGroupId() && item.getIndexOfGroup() == model.getIndexOfGroup()){
                    item.setSelectedState(true);

                    mBorder.enable = true;
                    mBorder.path = item.getBorderInfo().get("fullPath").toString();

                    // Stores a copy scaled to a sixth in each dimension, with length set to its
                    // width and size to its height. For example, 60x48 becomes 10x8.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/6,bitmap.getHeight()/6, true);

                    mBorder.image = scaledBitmap;
                    mBorder.length = scaledBitmap.getWidth();
                    mBorder.size = scaledBitmap.getHeight();
                }else {
                    item.setSelectedState(false);
                }
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        // The preview shows the unscaled bitmap; the border itself keeps the scaled one.
        mCurrentBorderBitmap = bitmap;
        controlBorderInfoShowState();
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()){
            return;
        }

        // Selects the settings rows by effect value, then stores the value on the border.
        for (int i = 0; i < mBorderSettingsDatas.size(); i++){
            RecyclerViewDataModel item = mBorderSettingsDatas.get(i);
            if (item instanceof BorderEffectModel){
                BorderEffectModel borderEffectModel = (BorderEffectModel) item;
                borderEffectModel.setSelectedState(borderEffectModel.getValue()==model.getValue());
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();

        mBorder.effects = model.getValue();
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onNumberChooseItemPosition(NumberChooseModel model, int position) {
        if (checkVarIllegal()){
            return;
        }
        // Expects entry 1 of the settings list to be the speed chooser. The position is mapped
        // through the border speed list to the stored speed.
        NumberChooseModel borderSpeedModel = (NumberChooseModel) mBorderSettingsDatas.get(1);
        borderSpeedModel.setMiddleIndex(position);

        mBorder.speed = (Integer) ScEditResHelper.getBorderEffectSpeedValueList().get(position);
        mScProgramDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()){
            return;
        }

        // Selects the effect cell by its index within the group.
        for (int i = 0; i < mBackgroundEffectDatas.size(); i++){
            RecyclerViewDataModel item = mBackgroundEffectDatas.get(i);
            if (item instanceof BackgroundModel){
                BackgroundModel backgroundModel = (BackgroundModel) item;
                backgroundModel.setSelectedState(backgroundModel.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();

        // Index 0 means no background. Any other index is shifted down by one into mBgEffectList,
        // so index 3 stores effects 2 and shows mBgEffectList.get(2).
        if (model.getIndexOfGroup() == 0){
            //无背景
            mBackground.enable = false;
        }else {
            mBackground.enable = true;
            mBackground.effects = model.getIndexOfGroup()-1;
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }

        mScProgramDelegate.updateNode(mBackground);
        controlBackgroundInfoShowState();
    }

    private void loadAlreadyImage(){
        if (checkVarIllegal()){
            return;
        }
        // Rebuilds the thumbnails from the area. Only children with a non-empty path get a model,
        // it carries no bitmap, and the model at index 0 starts selected.
        mCurrentImageIndex = 0;
        int size = mImageArea.childCount();
        for (int i = 0; i<size;i++){
            Image item = mImageArea.getChild(i);
            if (item!=null
                    && !TextUtils.isEmpty(item.path)){
                ImageDragSortingModel model = new ImageDragSortingModel(
                        i, i == mCurrentImageIndex ,true,true, item, null, item.isGif);
                model.setType(ImageDragSortingModel.Type.COMMON);
                mImgDatas.add(model);

                mCurrentImage = mImageArea.getChild(mCurrentImageIndex);
            }
        }
        // Refreshes the thumbnails and rows, then pushes the current image.
        mImgListAdapter.notifyDataSetChanged();
        controlFirstMenuShowState();
        mScProgramDelegate.updateNode(mCurrentImage);
    }

    private void loadNewImage(List<PictureSelectionModel> pictureSelectionModels){
        if (checkVarIllegal() || pictureSelectionModels == null || pictureSelectionModels.size() ==0){
            return;
        }

        // Caps the total at 10. With 8 existing and 5 picked, 13 reaches the cap, so 2 are added
        // and the index becomes 9; with 3 existing and 2 picked, the index becomes 4.
        int oldSize = mImgDatas.size();
        int newSize = pictureSelectionModels.size();
        if (oldSize+newSize>= 10){
            newSize = 10 - oldSize;
        }
        mCurrentImageIndex = oldSize+newSize-1;

        // Deselects the existing models; only the last added model starts selected.
        for (int i = 0; i < oldSize; i++) {
            mImgDatas.get(i).setSelectState(false);
        }

        for (int i = 0; i< newSize; i++){
            PictureSelectionModel item = pictureSelectionModels.get(i);
            // Each new image gets fresh Effects, with its path and GIF flag taken from the
            // selection.
            Image image = new Image();
            image.effects = new Effects();
            image.path = item.picturePath;
            image.isGif = item.isGif;

            mImageArea.addChild(image);

            ImageDragSortingModel model = new ImageDragSortingModel(oldSize+i,i==newSize-1,true,true,image,null,image.isGif);
            mImgDatas.add(model);
        }

            // The last added image becomes current; the list then refreshes, the rows update and
            // the image is pushed.
            mCurrentImage = mImageArea.getChild(mCurrentImageIndex);
        mImgListAdapter.notifyDataSetChanged();
        controlFirstMenuShowState();
        smoothMoveToPosition(mCurrentImageIndex+1);
        mScProgramDelegate.updateNode(mCurrentImage);
    }

    /**
     * Returns true when the delegate, the area, or the area's border or background is null.
     */
    private boolean checkVarIllegal() {
        if (mScProgramDelegate == null
                || mImageArea ==null
                || mImageArea.border == null
                || mImageArea.background == null) {
            return true;
        }
        return false;

    }

    /**
     * GIF when the selected image's isGif flag is set, otherwise COMMON.
     */
    private enum ImageType {
        COMMON,
        GIF
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ScProgramWidgetMenuToggleEvent event) {
        // A true flag shows the second page; false returns to the first.
        if (event.isSubAttrsMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        // Ignores events whose tag differs from this instance's hashCode, which
        // onAddDragSortingItem sent to the picker.
        if (event == null || hashCode() != event.tag) {
            return;
        }
        loadNewImage(event.selectedModels);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initVariables.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before the view is created, since the loaders in onViewCreated read the area. It
     * captures the area's border and background for the handlers.
     */
    public void setImageArea(ImageArea imageArea) {
        mImageArea = imageArea;
        mBorder = imageArea.border;
        mBackground = imageArea.background;
    }
}
