/*
 * Edits the list of images in one image area on a two-page sliding panel. Page 0 shows the area's
 * images in a horizontal strip that can be sorted by dragging, along with the animation settings
 * of the current image. Page 1 reuses one recycler to show the effect, border or background option
 * lists. bindImageArea has to supply the area, and the host delegate has to exist, before nearly
 * any handler does something, because each one first checks isNotReady. The fragment keeps
 * imageModels in step with the area's children, tracks the current image and its index, and sends
 * every edit to the host through delegate.showData. Pictures the user picks come back over
 * EventBus, matched to this fragment by its hash code.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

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
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.entity.holder.PictureSelectionHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.ui.PictureSelectionActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.ItemSelectPopup;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BackgroundAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.BorderTypeAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.DetailSettingAdapter2;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.EffectAdapter;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter.ImageDragAdapter;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingContextMenuListener;
import cn.fenvinor.huiduapp.ledart.ui.view.DragSortingItemTouchHelperCallback;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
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
 * Acts as the listener for every option adapter it creates and for the drag strip. Each selection
 * callback therefore lands here and writes into border, background or the current image before
 * pushing that object to the host.
 */
public class ImageFragment extends SlideFragment implements
        BackgroundAdapter.OnBackgroundClickListener,
        DetailSettingAdapter2.DetailSettingListener,
        BorderTypeAdapter.BorderTypeListener,
        EffectAdapter.OnEffectSelectedListener,
        ImageDragAdapter.ImageActionListener,
        IDragSortingContextMenuListener {

    /**
     * Names the list that fills secondRecycler. firstTab and secondTab hold the pair that the two
     * left-menu buttons switch between. EFFECT_EFFECT has no pair and hides that menu.
     */
    private enum PanelTab {
        // First menu
        EFFECT_EFFECT,
        BORDER_TYPE,
        BACKGROUND_EFFECT,
        // Second menu
        BORDER_SETTINGS,
        BACKGROUND_SETTINGS
    }

    /**
     * Set by updateMediaType from the current image's isGif flag. It decides which rows of page 0
     * refreshInfoPanel shows.
     */
    private enum MediaType {
        COMMON,
        GIF
    }

    /**
     * Maps that carry "value" and "name" keys. refreshInfoPanel uses them to turn the current
     * image's effect code into a display name.
     */
    private List<Map<String,Object>> effectMaps;
    /**
     * Indexed by background.effects in updateBackgroundInfo.
     */
    private List<String> backgroundNames;
    /**
     * Set when the page becomes visible before a delegate exists. onAttach consumes it and clears
     * it.
     */
    private boolean pendingShow;
    private PanelTab firstTab;
    private PanelTab secondTab;
    /**
     * Effect code of the current image, copied in refreshInfoPanel and onEffectSelected. It seeds
     * the effect list when that list is first built, and it marks the selected entry each time the
     * list is shown.
     */
    private int effectValue = 0;
    /**
     * -1 means no image is selected. Otherwise it indexes the current image among the area's
     * children.
     */
    private int selectedIndex = -1;

    /**
     * Supplied by bindImageArea. border and background are the area's own objects, so edits to
     * them change the area directly.
     */
    private ImageArea imageArea;
    private Border border;
    /**
     * Preview shown in the border row of page 0. Null makes updateBorderInfo show the "no border"
     * text instead.
     */
    private Bitmap borderBitmap;
    private Background background;
    /**
     * The current image. It is the same object as one of imageArea's children, so effect fields
     * set on it land in the area.
     */
    private Image image;
    private ImageDragAdapter imageAdapter;
    /**
     * Backs the drag strip adapter. Every change to it is followed by a notifyDataSetChanged call
     * on imageAdapter.
     */
    private List<ImageDragSortingModel> imageModels;
    private MediaType mediaType;

    /**
     * A single scroller instance that scrollToPosition retargets for every smooth scroll of the
     * strip.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    // Page 1
    private View secondPanel;
    private View scrollViewFirst;
    private View secondLeftMenu;
    private RecyclerView secondRecycler;
    private View menu0Layout;
    private View menu1Layout;
    private ImageView menu0Image;  // Border/background icon
    private ImageView menu1Image;  // Setting icon

    private EffectAdapter effectAdapter;
    private List<RecyclerViewDataModel> effectModels;

    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeModels;

    /**
     * Its models are built once, and later clicks change their selection in place.
     */
    private DetailSettingAdapter2 borderSettingsAdapter;
    private List<RecyclerViewDataModel> borderSettingsModels;

    private BackgroundAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectModels;

    /**
     * Created once, but loadBackgroundSettingsList rebuilds its items every time the tab is
     * opened.
     */
    private DetailSettingAdapter backgroundSettingsAdapter;

    /**
     * Both managers are shared and swapped into secondRecycler according to the list shown. The
     * three-column grid is used only for background effects.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    // Page 0 views
    private RecyclerView imageRecycler;
    private View animEffectLayout;
    private View animSpeedLayout;
    private View holdTimeLayout;
    private View immediatelyClearLayout;
    private View headTailLayout;
    private View gifPlayCountLayout;
    private TextView animInfoText;
    private TextView speedInfoText;
    private TextView holdTimeInfoText;
    private TextView gifInfoText;
    private TextView borderInfoText;
    private ImageView borderInfoImage;
    private TextView backgroundInfoText;
    private CustomSwitch clearImmediatelySwitch;
    private CustomSwitch headTailSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so the EventBus registration and a fresh, empty imageModels list
        // are in place before onViewCreated fills the strip.
        initState();
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    private void initState() {
        // The guard keeps a recreated view from registering the same subscriber twice.
        // onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imageModels = new ArrayList<>();
        effectMaps = OptionLists.getEffects();
        backgroundNames = OptionLists.getEffectNames();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page 0
        scrollViewFirst = view.findViewById(R.id.scroll_view_first);
        // Page 1
        secondPanel = view.findViewById(R.id.fl_second);

        imageRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_img);
        animEffectLayout = view.findViewById(R.id.ll_anim_effect);
        animSpeedLayout = view.findViewById(R.id.ll_anim_effect_speed);
        holdTimeLayout = view.findViewById(R.id.ll_hold_time);
        immediatelyClearLayout = view.findViewById(R.id.rl_immediately_clear);
        headTailLayout = view.findViewById(R.id.rl_head_tail);
        gifPlayCountLayout = view.findViewById(R.id.ll_gif_play_count);

        animInfoText = (TextView) view.findViewById(R.id.tv_anim_info_right);
        speedInfoText = (TextView) view.findViewById(R.id.tv_speed_info_right);
        holdTimeInfoText = (TextView) view.findViewById(R.id.tv_hold_time_info_right);
        gifInfoText = (TextView) view.findViewById(R.id.tv_gif_info_right);
        borderInfoText = (TextView) view.findViewById(R.id.tv_border_info_right);
        borderInfoImage = (ImageView) view.findViewById(R.id.img_border_info_right);
        backgroundInfoText = (TextView) view.findViewById(R.id.tv_background_info_right);

        headTailSwitch = (CustomSwitch) view.findViewById(R.id.switch_head_tail);
        clearImmediatelySwitch = (CustomSwitch) view.findViewById(R.id.switch_immediately_clear);

        // Image area
        LinearLayoutManager manager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new ImageDragAdapter(getActivity(), this, imageModels);
        imageAdapter.setListener(this);
        imageRecycler.setAdapter(imageAdapter);

        // Dragging is driven by an ItemTouchHelper whose callback talks to imageAdapter. The
        // adapter in turn reports moves back through onItemMoved and onDragFinished.
        ItemTouchHelper.Callback callback = new DragSortingItemTouchHelperCallback(imageAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(imageRecycler);

        smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // Page 0
        animEffectLayout.setOnClickListener( v -> onEffectsClick(v));
        animSpeedLayout.setOnClickListener( v -> onSpeedClick(v));
        holdTimeLayout.setOnClickListener( v -> onHoldTimeClick(v));
        gifPlayCountLayout.setOnClickListener( v -> onGifPlayCountClick(v));
        view.findViewById(R.id.rl_border).setOnClickListener( v -> onBorderClick(v));
        view.findViewById(R.id.rl_background).setOnClickListener( v -> onBackgroundLayoutClick(v));
        clearImmediatelySwitch.setOnCheckedChangeListener( (cs, check) -> onClearImmediatelyChanged(cs, check));
        headTailSwitch.setOnCheckedChangeListener( (cs, check) -> onHeadTailChanged(cs, check));

        // Page 1
        secondLeftMenu = secondPanel.findViewById(R.id.second_left_menu);
        menu0Layout = secondPanel.findViewById(R.id.fl_menu_0);
        menu1Layout = secondPanel.findViewById(R.id.fl_menu_1);
        menu0Image = (ImageView) secondPanel.findViewById(R.id.img_menu_0);
        menu1Image = (ImageView) secondPanel.findViewById(R.id.img_menu_1);
        secondRecycler = (RecyclerView) secondPanel.findViewById(R.id.recycler_view);

        menu0Layout.setOnClickListener( v -> onBorderMenuClick(v));
        menu1Layout.setOnClickListener( v -> onSettingsMenuClick(v));

        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Fills the strip from the bound area. It also sends the first child to the host, and only
        // then are the border and background summaries drawn.
        loadImageModels();

        refreshBorderBitmap();
        updateBackgroundInfo();
    }

    /**
     * Thin click and switch handlers that forward the page 0 and page 1 views to the matching
     * panel methods.
     */
    private void onEffectsClick(View v) {
        showEffectPanel();
    }
    private void onSpeedClick(View v) {
        showSpeedPanel();
    }
    private void onHoldTimeClick(View v) {
        showHoldTimePanel();
    }
    private void onGifPlayCountClick(View v) {
        showPlayCountPanel();
    }
    private void onBorderClick(View v) {
        showBorderPanel();
    }
    private void onBackgroundLayoutClick(View v) {
        showBackgroundPanel();
    }
    private void onClearImmediatelyChanged(CustomSwitch cs, boolean check) {
        setClearImmediately(check);
    }
    private void onHeadTailChanged(CustomSwitch cs, boolean check) {
        setHeadTail(check);
    }
    private void onBorderMenuClick(View v) {
        showFirstMenuContent();
    }
    private void onSettingsMenuClick(View v) {
        showSecondMenuContent();
    }

    /**
     * Finishes a hookup that setUserVisibleHint deferred. delegate is dereferenced only after
     * super.onAttach has run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ( pendingShow ) {
            pendingShow = false;
            delegate.setContextMenuListener(ImageFragment.this);
        }
    }

    // Tells the host that this page became visible; deferred until attached if there is no host yet.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (delegate != null) {
                delegate.setContextMenuListener(ImageFragment.this);
            } else {
                pendingShow = true;
            }
        }
    }

    /**
     * The effect list and its adapter are built once, using the effectValue current at that
     * moment. Later visits re-mark the selection in showEffectPanel instead of rebuilding.
     */
    private void loadEffectList() {
        if (isNotReady()) {
            return;
        }
        if ( effectAdapter == null ) {
            effectModels = ItemModelBuilder.buildImageEffectItems(effectValue);
            effectAdapter = new EffectAdapter(getActivity(), effectModels);
            effectAdapter.setOnEffectSelectedListener(this);
        }
    }

    /**
     * Models and adapter are each built only when missing. refreshBorderBitmap replaces the models
     * and clears the adapter, so the next call here wraps a new adapter around the new list.
     */
    private void loadBorderTypeList() {
        if (isNotReady()) {
            return;
        }
        if (borderTypeModels == null) {
            int colorType = delegate.getColorLevel();
            borderTypeModels = ItemModelBuilder.buildBorderItems(border, colorType);
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * Built once from border. onBorderEffectClick and onNumberChosen update these models in place
     * after that.
     */
    private void loadBorderSettingsList() {
        if (isNotReady()) {
            return;
        }
        if (borderSettingsAdapter == null) {
            borderSettingsModels = ItemModelBuilder.buildBorderEffectItems(border);
            borderSettingsAdapter = new DetailSettingAdapter2(getActivity(), borderSettingsModels);
            borderSettingsAdapter.setListener(this);
        }
    }

    /**
     * Built once from background. onBackgroundClick then moves the selection within these models.
     */
    private void loadBackgroundEffectList() {
        if (isNotReady()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectModels = ItemModelBuilder.buildBackgroundItems(background);
            backgroundEffectAdapter = new BackgroundAdapter(getActivity(), backgroundEffectModels);
            backgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * The adapter and its listener are created once. The items are rebuilt on every call from
     * background, the colour level and the gray level, so reopening the tab reflects the current
     * values.
     */
    private void loadBackgroundSettingsList() {
        if (isNotReady()) {
            return;
        }
        if (backgroundSettingsAdapter == null) {
            backgroundSettingsAdapter = new DetailSettingAdapter(getActivity());
            // Each callback writes one field of background and sends the whole object to the host
            // again.
            backgroundSettingsAdapter.setListener(new DetailSettingAdapter.OnDetailValueChangedListener() {
                @Override public void onSpeedChanged(int speed) {
                    if (isNotReady()) {
                        return;
                    }
                    background.speed = speed;
                    delegate.showData(background);
                }
                @Override public void onImageChanged(int image) {
                    if (isNotReady()) {
                        return;
                    }
                    background.image = image;
                    delegate.showData(background);
                }
                @Override public void onColorChanged(int imageColor) {
                    if (isNotReady()) {
                        return;
                    }
                    background.imageColor = imageColor;
                    delegate.showData(background);
                }
            });
        }
        int colorType = delegate.getColorLevel();
        int grayLevel = delegate.getGrayLevel();
        List<RecyclerViewDataModel> models = ItemModelBuilder.buildBackgroundOptionItems(background, colorType, grayLevel);
        backgroundSettingsAdapter.setItems(models);
        backgroundSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the area's child order matching the strip after one drag step. The host is updated
     * later, in onDragFinished.
     */
    @Override
    public void onItemMoved(ImageDragSortingModel model, int fromPosition, int toPosition) {
        Log.d("ImageFragment", "onDragSortingItemMoved: " + model.getPosition());
        if (isNotReady()) {
            return;
        }
        // The area's child order must follow the list order, so the child moves from fromPosition
        // to toPosition as the list entry did. The model now at the target position becomes the
        // current image.
        int step = fromPosition < toPosition ? 1 : -1;
        for (int i = fromPosition; i != toPosition; i += step) {
            imageArea.swapChild(i, i + step);
        }

        // selectedIndex is read from the model's stored position field, not taken from toPosition.
        ImageDragSortingModel model1 = imageModels.get(toPosition);
        this.image = model1.getImage();
        this.selectedIndex = model1.getPosition();
    }

    /**
     * Sends the current image to the host once, when the drag ends, rather than on every move
     * step. It checks only that an image exists.
     */
    @Override
    public void onDragFinished(ImageDragSortingModel model) {
        if ( this.image == null ) {
            return;
        }
        delegate.showData(this.image);
    }

    /**
     * Marks exactly the model whose position matches the clicked one. It then finds the clicked
     * image among the area's children by identity.
     */
    @Override
    public void onItemClicked(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0; i < imageModels.size(); i++) {
            ImageDragSortingModel m = imageModels.get(i);
            m.setSelectState(i == model.getPosition());
        }
        imageAdapter.notifyDataSetChanged();

        Image modelImage = model.getImage();
        int count = imageArea.childCount();
        for ( int i = 0; i < count; ++i ) {
            Image child = imageArea.getChild(i);
            // Matching is by reference. If no child matches, image and selectedIndex keep their
            // previous values.
            if ( child == modelImage ) {
                this.image = child;
                this.selectedIndex = i;
            }
        }
        if ( this.image == null ) {
            return;
        }
        delegate.showData(this.image);
        refreshInfoPanel();
    }

    @Override
    public void onAddClicked() {
        if (isNotReady()) {
            return;
        }
        // The area is capped at ten children. The message template's "#count#" placeholder is
        // replaced with that limit.
        int picSelectedCount = imageArea.childCount();
        final int AREA_PICTURE_MAX_COUNT = 10;
        if (picSelectedCount >= AREA_PICTURE_MAX_COUNT) {
            ToastUtil.showIfEnabled(getString(R.string.only_add_up_to_99_images).replace("#count#", String.valueOf(AREA_PICTURE_MAX_COUNT)),Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PictureSelectionActivity.class);
            // The selection result comes back with this tag, so it reaches this fragment only
            intent.putExtra("tag",hashCode());
            intent.putExtra("SelectedPictureCount",picSelectedCount);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    /**
     * The host draws the menu at the given location, and then the strip scrolls the item into
     * view.
     */
    @Override
    public void onShowContextMenu(ImageDragSortingModel model, int[] location) {
        if (isNotReady()) {
            return;
        }
        delegate.showContextMenu(model, location);
        scrollToPosition(model.getPosition());
    }

    /**
     * Retargets the shared scroller. The scroll starts only when the strip's layout manager is a
     * LinearLayoutManager, which onViewCreated installs.
     */
    public void scrollToPosition(int postion) {
        smoothScroller.setTargetPosition(postion);
        if (imageRecycler.getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager)(imageRecycler.getLayoutManager())).startSmoothScroll(smoothScroller);
    }

    /**
     * Appends a copy of the chosen image to the end of the area and of the strip, under the same
     * ten-image cap as onAddClicked.
     */
    @Override
    public void onCopyNodeClick(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }
        if (imageArea.childCount() >= 10) {
            ToastUtil.showIfEnabled(getString(R.string.only_add_up_to_99_images).replace("#count#", String.valueOf(10)),Toast.LENGTH_SHORT);
            return;
        }
        // copy() gives a separate Image, so later edits to the copy leave the source untouched.
        // The source model's bitmap is reused for the new strip entry.
        Image currentImage = model.getImage().copy();
        imageArea.addChild(currentImage);
        this.image = currentImage;
        for ( int i = 0; i < imageModels.size(); ++i ) {
            ImageDragSortingModel im = imageModels.get(i);
            im.setSelectState(false);
        }
        // The new model's position is the old list size, so it equals its index once added. For
        // example, with four entries the copy gets position 4.
        ImageDragSortingModel sortingModel = new ImageDragSortingModel(
                imageModels.size(),
                true,
                true,
                true,
                currentImage,
                model.getBitmap(),
                model.isGif());
        sortingModel.setType(ImageDragSortingModel.Type.COMMON);
        imageModels.add(sortingModel);
        this.selectedIndex = sortingModel.getPosition();
        imageAdapter.notifyDataSetChanged();
        scrollToPosition(selectedIndex);
        refreshInfoPanel();
    }

    /**
     * Removes the chosen image from the area and the strip, then selects a neighbour. With a
     * single child, the area's only child and the first model are removed, and the area itself is
     * sent to the host because no image remains.
     */
    @Override
    public void onDeleteNodeClick(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }
        Image currentImage = model.getImage();
        int childCount = imageArea.childCount();
        if ( childCount == 1 ) {
            Image child = imageArea.getChild(0);
            imageArea.removeChild(child);
            delegate.showData(imageArea);
            this.image = null;
            imageModels.remove(0);
            this.selectedIndex = -1;
        } else {
            for (int i = 0; i < imageModels.size(); ++i) {
                imageModels.get(i).setSelectState(false);
            }
            // Looks up the deleted image by identity. The neighbour is chosen before removal,
            // while the indices still match. Example: with three children, deleting index 2
            // selects index 1; deleting index 0 selects index 1, which becomes index 0 afterwards.
            for (int i = 0; i < childCount; ++i) {
                Image child = imageArea.getChild(i);
                if (child == currentImage) {
                    // select the neighbour of the removed image
                    int next = i + 1;
                    if (next >= childCount) {
                        imageModels.get(i-1).setSelectState(true);
                        this.image = imageArea.getChild(i - 1);
                    } else {
                        imageModels.get(next).setSelectState(true);
                        this.image = imageArea.getChild(next);
                    }
                    imageArea.removeChild(child);
                    break;
                }
            }
            delegate.showData(this.image);
            // The model is removed by its stored position, and only if that position is still
            // inside the list.
            if ( model.getPosition() < imageModels.size() ) {
                imageModels.remove(model.getPosition());
            }
        }
        imageAdapter.notifyDataSetChanged();
        // Renumbers the positions so each equals its list index again. selectedIndex is found by
        // matching the current image by identity.
        for ( int i = 0; i < imageModels.size(); i++ ) {
            ImageDragSortingModel m = imageModels.get(i);
            m.setPosition(i);
            Image img = m.getImage();
            if ( img == this.image ) {
                scrollToPosition(model.getPosition());
                selectedIndex = i;
            }
        }
        refreshInfoPanel();
    }

    /**
     * When the border is enabled, rebuilds the border type models for the current colour level and
     * drops the adapter so it will be recreated. It then takes the bitmap of the entry whose
     * "fullPath" equals border.path. If no entry matches, borderBitmap keeps whatever it held
     * before.
     */
    private void refreshBorderBitmap() {
        if (isNotReady() ) {
            return;
        }
        if (!border.enable) {
            borderBitmap = null;
        } else {
            int colorType = delegate.getColorLevel();
            borderTypeModels = ItemModelBuilder.buildBorderItems(border, colorType);
            borderTypeAdapter = null;
            int size = borderTypeModels.size();
            for ( int i = 0; i < size; ++i ) {
                RecyclerViewDataModel rvm = borderTypeModels.get(i);
                if ( rvm instanceof BorderTypeModel ) {
                    BorderTypeModel btm = (BorderTypeModel) rvm;
                    Map<String, Object> info = btm.getBorderInfo();
                    String path = info.get("fullPath").toString();
                    if ( path.equals(border.path) ) {
                        borderBitmap = (Bitmap) info.get("value");
                        break;
                    }
                }
            }
        }
        updateBorderInfo();
    }

    /**
     * Shows the "no border" text when there is no bitmap, and the bitmap preview otherwise.
     * Exactly one of the two views is visible.
     */
    private void updateBorderInfo() {
        if ( borderBitmap == null ) {
            borderInfoText.setVisibility(View.VISIBLE);
            borderInfoImage.setVisibility(View.GONE);
            borderInfoText.setText(getString(R.string.no_border));
        } else {
            borderInfoText.setVisibility(View.GONE);
            borderInfoImage.setVisibility(View.VISIBLE);
            borderInfoImage.setImageBitmap(borderBitmap);
        }
    }

    /**
     * The name comes from backgroundNames at index background.effects, which onBackgroundClick
     * sets to the clicked item index minus one. Enabled backgrounds use dark text and disabled
     * ones use light gray.
     */
    private void updateBackgroundInfo() {
        if (isNotReady() ) {
            return;
        }
        String effectName = "";
        if ( background.enable ) {
            effectName = backgroundNames.get(background.effects);
        } else {
            effectName = getString(R.string.no_background);
        }
        if ( background.enable ) {
            backgroundInfoText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundInfoText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundInfoText.setText(effectName);
    }

    /**
     * Slides to page 1 and shows the effect list. Because that list is built only once, every
     * entry is re-marked here against effectValue. updateMenuState hides the left menu for this
     * tab.
     */
    private void showEffectPanel() {
        if (isNotReady()) {
            return;
        }
        slideViews(1, scrollViewFirst, secondPanel);
        loadEffectList();
        secondRecycler.setLayoutManager(linearLayoutManager);
        secondRecycler.setAdapter(effectAdapter);
        for (int i = 0; i < effectModels.size(); i++) {
            EffectModel model = (EffectModel) effectModels.get(i);
            model.setSelectedState(model.getValue() == effectValue);
        }
        effectAdapter.notifyDataSetChanged();
        updateMenuState(PanelTab.EFFECT_EFFECT);
        delegate.showDialog(true, false,
                getString(R.string.effects_title), "");
    }

    /**
     * Opens a popup of speeds only when there is a current image. The preselected entry is the one
     * whose text equals the speed written as a decimal string, or index 0 when none matches. The
     * 154 by 162 dp size is converted to pixels.
     */
    private void showSpeedPanel() {
        if (isNotReady()) {
            return;
        }
        if ( this.image == null ) {
            return;
        }

        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 154.0F));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        List<String> speeds = OptionLists.getEffectSpeeds();
        int selected = 0;
        for (int i = 0; i < speeds.size(); i++) {
            if (String.valueOf(this.image.effects.speed).equals(speeds.get(i))) {
                selected = i;
                break;
            }
        }
        popup.showItems(speeds, selected, pos -> applySpeed(speeds, pos),
                MenuSelectAdapter.SelectType.SPEED);
        popup.scrollToItem(selected);
        popup.showAboveLeft(speedInfoText);
    }

    /**
     * Parses the chosen text back into the image's speed, so each entry must be a decimal integer
     * string or parseInt throws. The text is then shown in the speed row.
     */
    private void applySpeed(List<String> speeds, int pos) {
        if (isNotReady()) {
            return;
        }
        this.image.effects.speed = Integer.parseInt(speeds.get(pos));
        delegate.showData(this.image);
        speedInfoText.setText(speeds.get(pos));
    }

    /**
     * Works like the speed popup but reads and writes effects.holdTime. Hold times are shown with
     * the "second" string appended.
     */
    @SuppressLint("SetTextI18n")
    private void showHoldTimePanel() {
        if (isNotReady()) {
            return;
        }
        if ( this.image == null ) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 154.0F));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        List<String> holdTimes = OptionLists.getHoldTimes();
        int selected = 0;
        for (int i = 0; i < holdTimes.size(); i++) {
            if (String.valueOf(this.image.effects.holdTime).equals(holdTimes.get(i))) {
                selected = i;
                break;
            }
        }
        popup.showItems(holdTimes, selected, pos -> applyHoldTime(holdTimes, pos),
                MenuSelectAdapter.SelectType.HOLD_TIME);
        popup.scrollToItem(selected);
        popup.showAboveLeft(holdTimeInfoText);
    }

    /**
     * Parses the chosen hold time, pushes the image to the host and shows the value with its
     * seconds suffix.
     */
    private void applyHoldTime(List<String> holdTimes, int pos) {
        if (isNotReady()) {
            return;
        }
        this.image.effects.holdTime = Integer.parseInt(holdTimes.get(pos));
        delegate.showData(this.image);
        holdTimeInfoText.setText(holdTimes.get(pos)
                + getString(R.string.second));
    }

    /**
     * Play-count popup for images, using the one-to-ten option strings. Selection falls back to
     * index 0 when the current count is not in the list.
     */
    private void showPlayCountPanel() {
        if (isNotReady()) {
            return;
        }
        if ( this.image == null ) {
            return;
        }
        ItemSelectPopup popup = new ItemSelectPopup(getActivity());
        popup.setWidth(DensityUtil.dip2px(getActivity(), 154.0F));
        popup.setHeight(DensityUtil.dip2px(getActivity(), 162.0F));
        List<String> counts = OptionLists.getOneToTenStrings();
        int selected = 0;
        for (int i = 0; i < counts.size(); i++) {
            if (String.valueOf(this.image.effects.playCount).equals(counts.get(i))) {
                selected = i;
                break;
            }
        }
        popup.showItems(counts, selected, pos -> applyPlayCount(counts, pos),
                MenuSelectAdapter.SelectType.GIF_PLAY_COUNT);
        popup.scrollToItem(selected);
        popup.showAboveLeft(gifInfoText);
    }

    private void applyPlayCount(List<String> counts, int pos) {
        if (isNotReady()) {
            return;
        }
        this.image.effects.playCount = Integer.parseInt(counts.get(pos));
        delegate.showData(this.image);
        gifInfoText.setText(counts.get(pos));
    }

    /**
     * Writes the head-tail flag straight into the current image's effects. It does nothing without
     * a current image.
     */
    private void setHeadTail(boolean headtail) {
        if (isNotReady()) {
            return;
        }
        if ( this.image == null ) {
            return;
        }
        this.image.effects.headtail = headtail;
        delegate.showData(this.image);
    }

    /**
     * Same as setHeadTail, but for the clear-immediately flag.
     */
    private void setClearImmediately(boolean clearly) {
        if (isNotReady()) {
            return;
        }
        if ( this.image == null ) {
            return;
        }
        this.image.effects.clearImmediately = clearly;
        delegate.showData(this.image);
    }

    /**
     * Sets the border tab pair before showFirstMenuContent so that method picks the border type
     * list. It then slides to page 1.
     */
    private void showBorderPanel() {
        if (isNotReady()) {
            return;
        }
        firstTab = PanelTab.BORDER_TYPE;
        secondTab = PanelTab.BORDER_SETTINGS;
        showFirstMenuContent();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false,
                getString(R.string.border_setting_title), "");
    }

    /**
     * Background counterpart of showBorderPanel. It selects the background effect grid and
     * background settings as the tab pair.
     */
    private void showBackgroundPanel() {
        if (isNotReady()) {
            return;
        }
        firstTab = PanelTab.BACKGROUND_EFFECT;
        secondTab = PanelTab.BACKGROUND_SETTINGS;
        showFirstMenuContent();
        slideViews(1, scrollViewFirst, secondPanel);
        delegate.showDialog(true, false,
                getString(R.string.background_setting_title), "");
    }

    /**
     * Shows whichever list firstTab names. If firstTab is still null, neither branch runs and the
     * recycler keeps its current list.
     */
    private void showFirstMenuContent() {
        if ( firstTab == PanelTab.BORDER_TYPE ) {
            loadBorderTypeList();
            secondRecycler.setLayoutManager(linearLayoutManager);
            secondRecycler.setAdapter(borderTypeAdapter);
            updateMenuState(PanelTab.BORDER_TYPE);
        } else if ( firstTab == PanelTab.BACKGROUND_EFFECT ) {
            loadBackgroundEffectList();
            secondRecycler.setLayoutManager(gridLayoutManager);
            secondRecycler.setAdapter(backgroundEffectAdapter);
            updateMenuState(PanelTab.BACKGROUND_EFFECT);
        }
    }

    /**
     * Same as showFirstMenuContent for secondTab. Both settings lists use the linear manager.
     */
    private void showSecondMenuContent() {
        if ( secondTab == PanelTab.BORDER_SETTINGS ) {
            loadBorderSettingsList();
            secondRecycler.setLayoutManager(linearLayoutManager);
            secondRecycler.setAdapter(borderSettingsAdapter);
            updateMenuState(PanelTab.BORDER_SETTINGS);
        } else if ( secondTab == PanelTab.BACKGROUND_SETTINGS ) {
            loadBackgroundSettingsList();
            secondRecycler.setLayoutManager(linearLayoutManager);
            secondRecycler.setAdapter(backgroundSettingsAdapter);
            updateMenuState(PanelTab.BACKGROUND_SETTINGS);
        }
    }

    /**
     * Makes the menu visible and resets both buttons first. Then only the active button gets the
     * highlighted background, and both icons are set to match the tab. EFFECT_EFFECT instead hides
     * the menu.
     */
    private void updateMenuState(PanelTab panelTab) {
        secondLeftMenu.setVisibility(View.VISIBLE);
        menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (panelTab) {
            case EFFECT_EFFECT:
                secondLeftMenu.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Image.setImageResource(R.drawable.menu_border_selected);
                menu1Image.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Image.setImageResource(R.drawable.menu_border_unselected);
                menu1Image.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                menu0Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Image.setImageResource(R.drawable.menu_background_selected);
                menu1Image.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                menu1Layout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                menu0Image.setImageResource(R.drawable.menu_background_unselected);
                menu1Image.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            default:
                break;
        }
    }

    /**
     * With no current image the type falls back to COMMON.
     */
    private void updateMediaType() {
        if (this.image == null) {
            mediaType = MediaType.COMMON;
        } else {
            mediaType = image.isGif ? MediaType.GIF : MediaType.COMMON;
        }
    }

    /**
     * COMMON shows the effect, hold-time and clear rows; GIF shows only speed and play count. The
     * head-tail row is hidden in both. With no current image, COMMON blanks its texts and GIF
     * leaves them unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void refreshInfoPanel() {
        updateMediaType();
        if ( mediaType == MediaType.COMMON ) {
            animEffectLayout.setVisibility(View.VISIBLE);
            animSpeedLayout.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            holdTimeLayout.setVisibility(View.VISIBLE);
            immediatelyClearLayout.setVisibility(View.VISIBLE);
            headTailLayout.setVisibility(View.GONE);
            gifPlayCountLayout.setVisibility(View.GONE);
            if ( this.image == null ) {
                animInfoText.setText("");
                speedInfoText.setText("");
                holdTimeInfoText.setText("");
                return;
            }
            // Looks up the effect name by comparing against each map's "value", which the int cast
            // requires to be an Integer. If nothing matches, the name stays empty.
            effectValue = this.image.effects.effect;
            String effectName = "";
            for ( int i = 0; i < effectMaps.size(); ++i ) {
                Map<String, Object> informationMap = effectMaps.get(i);
                if ( effectValue == (int) informationMap.get("value") ) {
                    effectName = informationMap.get("name").toString();
                    break;
                }
            }
            animInfoText.setText(effectName);
            speedInfoText.setText("" + this.image.effects.speed);
            holdTimeInfoText.setText(this.image.effects.holdTime
                    + getString(R.string.second));
            clearImmediatelySwitch.setChecked(this.image.effects.clearImmediately);
            headTailSwitch.setChecked(this.image.effects.headtail);
        } else if ( mediaType == MediaType.GIF ) {
            animEffectLayout.setVisibility(View.GONE);
            animSpeedLayout.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            holdTimeLayout.setVisibility(View.GONE);
            immediatelyClearLayout.setVisibility(View.GONE);
            headTailLayout.setVisibility(View.GONE);
            gifPlayCountLayout.setVisibility(View.VISIBLE);
            if ( this.image == null ) {
                return;
            }
            speedInfoText.setText("" + this.image.effects.speed);
            gifInfoText.setText("" + this.image.effects.playCount);
        }
    }

    /**
     * Marks the chosen entry and copies effect-dependent flags into the current image. type
     * becomes 0 for continuous effects and 1 otherwise. random is set only for value 200,
     * displayStatic only for value 0, and clearImmediately for every value except 0.
     */
    @Override public void onEffectSelected(EffectModel model) {
        if (isNotReady()) {
            return;
        }

        effectValue = model.getValue();
        for (int i = 0; i < effectModels.size(); i++) {
            EffectModel effectModel = (EffectModel) effectModels.get(i);
            effectModel.setSelectedState(effectModel.getValue() == model.getValue());
            if ( effectModel.getValue() == model.getValue() ) {
                boolean special = OptionLists.isContinuousEffect(model.getValue());
                if ( this.image != null ) {
                    this.image.effects.type = special ? 0 : 1;
                    this.image.effects.effect = model.getValue();
                    this.image.effects.random = model.getValue() == 200;
                    this.image.effects.displayStatic = model.getValue() == 0;
                    this.image.effects.clearImmediately = model.getValue() != 0;
                    refreshInfoPanel();
                    delegate.showData(this.image);
                }
            }
        }
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the "cancel" entry, clears every border type selection and the preview, then
     * disables the border and pushes it.
     */
    @Override public void onCancelBorderClick(CancelBorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel)borderTypeModels.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        updateBorderInfo();
        border.enable = false;
        delegate.showData(border);
    }

    /**
     * Accepts a border only if the area keeps at least 8 on each axis after one border thickness,
     * taken as the bitmap height / 6, is removed from both sides. Example: a height-48 bitmap
     * gives 8. A 32x16 area leaves 16 and 0, so it is refused with a toast.
     */
    @Override
    public void onBorderTypeClick(BorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        Map<String, Object> map = model.getBorderInfo();
        Bitmap borderBitmap = (Bitmap) map.get("value");
        int maxBorderSize = borderBitmap.getHeight()/6;
        if ( imageArea.width - maxBorderSize * 2 >= 8 &&
                imageArea.height - maxBorderSize * 2 >= 8 ) {
            ((CancelBorderTypeModel)borderTypeModels.get(0)).setSelectedState(false);
            for (int i = 0; i < borderTypeModels.size(); i++) {
                if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel btm = (BorderTypeModel) borderTypeModels.get(i);
                // An entry is identified by its group id together with its index in the group, so
                // same-named items in different groups stay distinct.
                if (btm.getGroupId() == model.getGroupId()
                        && btm.getIndexOfGroup() == model.getIndexOfGroup()) {
                    btm.setSelectedState(true);
                    border.enable = true;
                    border.path = btm.getBorderInfo().get("fullPath").toString();
                    // The stored border image is scaled to one sixth in each dimension. Example:
                    // 288x48 becomes 48x8, giving a length of 48 and a size of 8.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(borderBitmap,
                            borderBitmap.getWidth()/6, borderBitmap.getHeight()/6, true);
                    border.image = scaledBitmap;
                    border.length = scaledBitmap.getWidth();
                    border.size = scaledBitmap.getHeight();
                } else {
                    btm.setSelectedState(false);
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            // The preview keeps the full-size bitmap, while border.image holds the scaled one.
            this.borderBitmap = borderBitmap;
            updateBorderInfo();
            delegate.showData(border);
        } else {
            ToastUtil.showIfEnabled(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Marks the clicked border effect by value and stores that value as border.effects.
     */
    @Override public void onBorderEffectClick(BorderEffectModel model) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < borderSettingsModels.size(); i++) {
            RecyclerViewDataModel rvm = borderSettingsModels.get(i);
            if (rvm instanceof BorderEffectModel) {
                BorderEffectModel bem = (BorderEffectModel) rvm;
                bem.setSelectedState(bem.getValue() == model.getValue());
            }
        }
        borderSettingsAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        delegate.showData(border);
    }

    /**
     * Entry 1 of borderSettingsModels must be the NumberChooseModel. The speed is read at the same
     * index from the one-to-nine list, so the index has to fall inside that list.
     */
    @Override
    public void onNumberChosen(NumberChooseModel model, int index) {
        if (isNotReady()) {
            return;
        }
        NumberChooseModel ncm = (NumberChooseModel) borderSettingsModels.get(1);
        ncm.setMiddleIndex(index);
        border.speed = (int) OptionLists.getOneToNine().get(index);
        delegate.showData(border);
    }

    /**
     * Item index 0 disables the background. Any other index enables it with effect index minus
     * one; for example, index 3 gives effects 2, which updateBackgroundInfo shows as
     * backgroundNames.get(2).
     */
    @Override
    public void onBackgroundClick(BackgroundModel model) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < backgroundEffectModels.size(); i++) {
            RecyclerViewDataModel rvm = backgroundEffectModels.get(i);
            if (rvm instanceof BackgroundModel) {
                BackgroundModel bm = (BackgroundModel) rvm;
                bm.setSelectedState(bm.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();

        int index = model.getIndexOfGroup();
        if ( index == 0 ) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = model.getIndexOfGroup() - 1;
            Log.d("ImageFragment", "onEffectItemClick: " + background.effects );
        }
        delegate.showData(background);
        updateBackgroundInfo();
    }

    /**
     * Builds one strip entry per child that exists and has a non-empty path, and selects child 0.
     */
    private void loadImageModels() {
        if ( isNotReady() ) {
            return;
        }
        int childCount = 0;
        selectedIndex = 0;
        childCount = imageArea.childCount();
        for ( int i = 0; i < childCount; ++i ) {
            Image child = imageArea.getChild(i);
            if ( child == null || TextUtils.isEmpty(child.path) ) {
                continue;
            }
            // The model position is the child index i, not the list index, so skipped children
            // leave gaps in the positions.
            ImageDragSortingModel sortingModel = new ImageDragSortingModel(
                    i,
                    i == selectedIndex,
                    true,
                    true,
                    child,
                    null,
                    child.isGif);
            sortingModel.setType(ImageDragSortingModel.Type.COMMON);
            imageModels.add(sortingModel);
            // Runs only when at least one child is kept. If the area is empty, image keeps its
            // previous value and is still sent to the host.
            this.image = imageArea.getChild(selectedIndex);
        }
        imageAdapter.notifyDataSetChanged();
        refreshInfoPanel();
        delegate.showData(this.image);
    }

    /**
     * Appends the picked pictures as new images, each with fresh Effects, and selects the last one
     * added.
     */
    private void addPictures( List<PictureSelectionModel> list ) {
        if ( isNotReady() ) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        int imageModelsSize = imageModels.size();
        int listSize = list.size();
        // Caps the total at ten. Example: 7 existing entries plus 5 picks trims the picks to 3 and
        // sets selectedIndex to 9.
        if (imageModelsSize + listSize >= 10) {
            listSize = 10 - imageModelsSize;
        }
        selectedIndex = imageModelsSize + listSize - 1;
        for (int i = 0; i < imageModelsSize; i++) {
            ImageDragSortingModel idsm = imageModels.get(i);
            idsm.setSelectState(false);
        }
        for (int i = 0; i < listSize; i++) {
            PictureSelectionModel psm = list.get(i);
            Image child = new Image();
            child.effects = new Effects();
            child.path = psm.picturePath;
            child.isGif = psm.isGif;
            int position = imageModelsSize + i;
            imageArea.addChild(child);

            boolean selected = i == listSize - 1;
            ImageDragSortingModel sortingModel = new ImageDragSortingModel(
                    position,
                    selected,
                    true,
                    true,
                    child,
                    null,
                    child.isGif);
            imageModels.add(sortingModel);
        }
        // The current image is taken from the area by index, which matches the last added child
        // when the area and the strip hold the same number of entries.
        this.image = imageArea.getChild(this.selectedIndex);
        imageAdapter.notifyDataSetChanged();
        refreshInfoPanel();
        scrollToPosition(selectedIndex+1);
        delegate.showData(this.image);
    }

    /**
     * The single guard used by nearly every handler. It requires a host delegate and a bound area
     * whose border and background are both set.
     */
    private boolean isNotReady() {
        return delegate == null || imageArea == null
                || imageArea.border == null || imageArea.background == null;
    }

    /**
     * A true flag slides to page 1 (the options) and false slides back to page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FlagHolder flagHolder) {
        if ( flagHolder.getFlag() ) {
            slideViews(1, scrollViewFirst, secondPanel);
        } else {
            slideViews(0, scrollViewFirst, secondPanel);
        }
    }

    /**
     * Only results tagged with this fragment's hash code, the tag sent in onAddClicked, are added.
     * Results for other fragments are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionHolder holder) {
        if ( holder == null ) {
            return;
        }
        if (hashCode() == holder.requestTag ) {
            addPictures(holder.pictures);
        }
    }

    /**
     * Unregisters here because initState registers on every onCreateView, which ties the
     * subscription to the view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Caches the area's border and background objects as they are at bind time. It must run before
     * onViewCreated for the strip and the summaries to be filled.
     */
    public void bindImageArea( ImageArea imageArea ) {
        this.imageArea = imageArea;
        this.border = imageArea.border;
        this.background = imageArea.background;
    }
}
