/*
 * Edits one program of a single-color LED screen. The screen is loaded by the id in the launching
 * intent, and the program is picked by ProgramId. Two parallel lists are kept: menu items in
 * firstMenuDatas and settings pages in pageFragments. Index 0 holds the program, and each
 * supported area follows in child order. Selection state is shared by the ScreenView, the menu
 * view group and the keyboard dialogs through selectedArea, currentFirstCheckedPosition and the
 * dialog flags. onCreate must run loadProgramData, then bindViews, then showProgram, because
 * showProgram needs bound views and a loaded screen. finish writes the edited screen back to
 * ScreenManager.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.entity.holder.FlagHolder;
import cn.fenvinor.huiduapp.ledart.entity.holder.ProgramHolder;
import cn.fenvinor.huiduapp.ledart.entity.holder.TextHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.entity.model.FirstMenuItemModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ImageDragSortingModel;
import cn.fenvinor.huiduapp.ledart.entity.option.RectPart;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.AreaPositionFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.BaseKeyboardFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ClockFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.CountFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.CreateAreaFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.DeleteAreaDialog;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ImageFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.SendProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.SlideFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TemperatureHumidityFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TextFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TextInputFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TimingFragment;
import cn.fenvinor.huiduapp.ledart.ui.view.IDragSortingContextMenuListener;
import cn.fenvinor.huiduapp.ledart.ui.view.InputViewPager;
import cn.fenvinor.huiduapp.ledart.ui.view.ScWidgetMenuViewGroup;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.ScreenView;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.ViewBlurHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from the screen preview, the two menu levels, the area-position and keyboard
 * dialogs, the create-area fragment and the send fragment, and routes them all into the same
 * selection and model state.
 */
public class ScProgramActivity extends BaseActivity implements ScProgramView, AreaPositionFragment.PositionListener, CreateAreaFragment.CreateAreaDelegate, BaseKeyboardFragment.OnKeyboardListener, SendProgramFragment.SendProgramListener, ScWidgetMenuViewGroup.FirstMenuListener, ScWidgetMenuViewGroup.SecondMenuListener, ScreenView.OnAreaClickListener, ScreenView.OnAreaDragListener, ScreenView.OnScreenScaleChangedListener {
    /**
     * Loaded in loadProgramData and mutated in place by every edit; finish saves it back, so edits
     * persist only through that call.
     */
    private Screen screenModel;
    private String programId;//操作的节目ID：单彩屏
    /**
     * screenWidth is the display width in pixels, used by showContextMenu to detect a menu that
     * would run past the right edge; screenHeight is read but not used in the shown code.
     */
    private int screenWidth, screenHeight;
    /**
     * On KitKat and newer the status bar height goes into bottomInset and topInset is 0; on older
     * versions it is the reverse. handleTouch adds bottomInset and showContextMenu subtracts
     * topInset.
     */
    private int topInset, bottomInset;
    private Program program;
    private TextView tvProgramName;
    private TextView tvSend;
    private TextView tvAreaInfo;
    private TextView tvAreaSize;
    private TextView tvAreaColorMode;
    private TextView tvAreaGrayMode;
    private TextView tvScaleRatio;
    private ScreenView screenView;
    private View llEditAttrContainer;//区域属性所在的控件容器
    private ScWidgetMenuViewGroup vgMenu;//菜单控件
    private InputViewPager viewPager;
    /**
     * Index 0 is always the program item, and each later index matches the page at the same index
     * in pageFragments; every add and remove must touch both lists so the menu and pager stay
     * aligned.
     */
    private List<FirstMenuItemModel> firstMenuDatas;
    /**
     * Index into firstMenuDatas and pageFragments of the selected item; area child i sits at
     * position i + 1 as long as every area matched a type in addAreaMenuItem.
     */
    private int currentFirstCheckedPosition;
    private View viewContextMenu;
    private View llContextMenu;
    private View flCopyNode;
    private View flDeleteNode;
    private View viewContextMenuBg;
    private int menuItemWidth;
    private int menuItemHeight;
    /**
     * Supplied through setContextMenuListener; copy and delete from the floating context menu are
     * forwarded here with the model stored in the menu view's tag.
     */
    private IDragSortingContextMenuListener imageDragCallback;
    private List<SlideFragment> pageFragments;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * Set when a keyboard dialog is added in showDialogFragment and cleared in onInputFinished.
     */
    private boolean dialogVisible = false;
    /**
     * Becomes true when the soft keyboard is shown, so that a later hide with a dialog still open
     * confirms that dialog's input exactly once.
     */
    private boolean dialogDismissed = false;
    /**
     * While true, a SendProgramFragment in the container survives back presses; addProgramFromCard
     * sets it, setSending mirrors the send state and onBackRequested clears it.
     */
    private boolean keepDialogOpen;
    /**
     * The keyboard dialog last added by showDialogFragment; cleared in onInputFinished, and
     * checked by refreshControlArea and onAreaSelected to decide what to update.
     */
    private BaseKeyboardFragment currentDialog;
    /**
     * Target of the position editor, field edits and the on-screen frame; buildMenuItems sets it
     * to the first area, selections and area creation replace it, and it is set to null when its
     * menu item is deleted.
     */
    private Area selectedArea;
    private FrameLayout fragmentContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarHelper.integrationStatusBar(this);
        setContentView(R.layout.activity_sc_program);
        // When the screen is missing or no program id was passed, the activity closes before any
        // view is bound; finish only saves a non-null screenModel, so nothing is written in that
        // case.
        if (!loadProgramData()) {
            Toast.makeText(this, getString(R.string.load_program_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bindViews();
        showProgram();
    }

    /**
     * Gathers display size, insets and menu dimensions, creates the empty lists, and resolves the
     * screen from the ScreenId extra; returns true only when that screen exists and ProgramId is
     * non-empty.
     */
    private boolean loadProgramData() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        topInset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0 : SystemBarHelper.getStatusBarHeight(this);
        bottomInset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? SystemBarHelper.getStatusBarHeight(this) : 0;
        menuItemWidth = getResources().getDimensionPixelSize(R.dimen.single_context_menu_width);
        menuItemHeight = getResources().getDimensionPixelSize(R.dimen.single_context_menu_height);
        firstMenuDatas = new ArrayList<>();
        pageFragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        String screenId = intent.getStringExtra("ScreenId");
        programId = intent.getStringExtra("ProgramId");
        // Lookup uses the application context.
        screenModel = ScreenManager.getSingleScreen(getApplicationContext(), screenId);
        return screenModel != null && !TextUtils.isEmpty(programId);
    }

    private void bindViews() {
        tvProgramName = findViewById(R.id.tv_program_name);
        tvSend = findViewById(R.id.tv_send);
        tvAreaInfo = findViewById(R.id.tv_area_info);
        tvAreaSize = findViewById(R.id.tv_area_size);
        tvAreaColorMode = findViewById(R.id.tv_area_color_mode);
        tvAreaGrayMode = findViewById(R.id.tv_area_gray_mode);
        tvScaleRatio = findViewById(R.id.tv_scale_ratio);
        screenView = findViewById(R.id.screen_view);
        llEditAttrContainer = findViewById(R.id.ll_edit_attr_container);
        vgMenu = findViewById(R.id.sc_widget_menu_vg);
        viewPager = findViewById(R.id.vp_view_pager);
        viewContextMenu = findViewById(R.id.view_context_menu);
        llContextMenu = findViewById(R.id.ll_context_menu);
        flCopyNode = findViewById(R.id.fl_copy_node);
        flDeleteNode = findViewById(R.id.fl_delete_node);
        viewContextMenuBg = findViewById(R.id.view_context_menu_bg_back);
        fragmentContainer = findViewById(R.id.fl_full_screen_container);
        // The list is still empty here; buildMenuItems fills it later and hands it over again
        // through setFragments.
        vgMenu.setupViewPager(getSupportFragmentManager(), viewPager, pageFragments);
        bindListeners();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void bindListeners() {
        findViewById(R.id.img_close_page).setOnClickListener(view -> onCloseClick(view));
        tvSend.setOnClickListener(view -> onSendClick(view));
        tvAreaInfo.setOnClickListener(view -> onAreaInfoClick(view));
        viewContextMenuBg.setOnClickListener((view) -> onContextBackgroundClick(view));
        flCopyNode.setOnClickListener((view) -> onCopyClick(view));
        flDeleteNode.setOnClickListener((view) -> onDeleteClick(view));
        vgMenu.setFirstListener(this);
        vgMenu.setSecondListener(this);
        screenView.setOnAreaClickListener(this);
        screenView.setOnAreaDragListener(this);
        screenView.setOnScreenScaleChangedListener(this);
    }

    private void onSendClick(View view) {
        openDeviceList();
    }

    private void onAreaInfoClick(View view) {
        showAreaEditor();
    }

    private void onContextBackgroundClick(View view) {
        hideContextMenu();
    }

    private void onCopyClick(View view) {
        copyContextMenuItem();
    }

    private void onDeleteClick(View view) {
        deleteContextMenuItem();
    }

    @SuppressLint("SetTextI18n")
    private void showProgram() {
        // Scans the screen's children for the program whose uuid equals programId. For example,
        // with three programs and no match, child ends on index 2 and selectProgram is never
        // called. With no programs at all, program stays null and only the screen info labels are
        // filled.
        screenView.setModel(screenModel);
        Program child = null;
        Node selectedNode = null;
        // 未找到匹配的节目时使用最后一个节目
        for (int i = 0; i < screenModel.childCount(); i++) {
            child = (Program) screenModel.getChild(i);
            selectedNode = child;
            if (programId.equals(child.uuid)) {
                screenView.selectProgram(i);
                break;
            }
        }
        if (selectedNode != null) {
            program = child;
            // Both calls dereference program, so they must stay after the assignment above; they
            // may rewrite border paths and colors in the model before the first refresh.
            applyColorLevel(screenModel.colorLevel);
            applyColorLimits(screenModel);
            showData(program);
            tvProgramName.setText(TextUtils.isEmpty(child.name) ? "" : child.name);
            // The float scale is truncated after multiplying, so a scale of 1.5 shows "150%".
            tvScaleRatio.setText(String.valueOf((int) (screenView.getScale() * 100)) + "%");
            buildMenuItems(child);
        }
        // buildMenuItems has just set selectedArea to the first area, so the label shows that
        // area's rectangle, or the full screen when the program has no areas.
        showNodeInfo(selectedArea != null ? selectedArea : selectedNode);
        updateScreenInfo();
        //保证悬浮框一直存在
        if (selectedArea != null) {
            // Clears any editable selection, then draws only the frame of the chosen area.
            screenView.clearSelection();
            screenView.showAreaFrame(selectedArea);
        }
    }

    /**
     * Rebuilds both lists from scratch for one program: a program item and ProgramFragment at
     * index 0, then one item and page per area. The first area becomes selected at position 1.
     * With no areas, the program item stays selected at position 0 and selectedArea is left
     * unchanged.
     */
    private void buildMenuItems(Program programNode) {
        if (programNode == null)
            return;
        program = programNode;            //区域列表（顶部） (第一层)
        firstMenuDatas.clear();
        pageFragments.clear();
        FirstMenuItemModel menuItem = new FirstMenuItemModel(getString(R.string.choice_program_item), false, true, programNode);
        currentFirstCheckedPosition = 0;
        firstMenuDatas.add(menuItem);
        ProgramFragment fragment = new ProgramFragment();
        fragment.setProgram(programNode);
        pageFragments.add(fragment);
        int areaCount = programNode.childCount();
        for (int i = 0; i < areaCount; i++) {
            Area area = (Area) programNode.getChild(i);
            // Runs once per area, but every run has the same effect: the program item is
            // deselected whenever at least one area exists.
            menuItem.setSelectedState(false);
            if (i == 0) {
                addAreaMenuItem(area, true);
                // Offset by one because index 0 holds the program item.
                currentFirstCheckedPosition = i + 1;
                selectedArea = area;
            } else {
                addAreaMenuItem(area, false);
            }
        }
        vgMenu.setFirstMenuDatas(firstMenuDatas);
        vgMenu.setFragments(pageFragments);
        vgMenu.setSettingsViewPagerSkipToPage(currentFirstCheckedPosition);
    }

    /**
     * Picks the menu label and settings page class by the area's runtime type and binds the area
     * to the new page. An area of none of the six listed types adds neither an item nor a page, so
     * the two lists stay equal in length.
     */
    private void addAreaMenuItem(Area area, boolean selected) {
        if (area == null)
            return;
        FirstMenuItemModel menuItem = null;
        if (area instanceof TextArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.text), true, selected, area);
            TextFragment fragment = new TextFragment();
            fragment.bindTextArea((TextArea) area);
            pageFragments.add(fragment);
        } else if (area instanceof ImageArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.image), true, selected, area);
            ImageFragment fragment = new ImageFragment();
            fragment.bindImageArea((ImageArea) area);
            pageFragments.add(fragment);
        } else if (area instanceof ClockArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.clock), true, selected, area);
            ClockFragment fragment = new ClockFragment();
            fragment.setClockArea((ClockArea) area);
            pageFragments.add(fragment);
        } else if (area instanceof TemperatureHumidityArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.temp_humidity), true, selected, area);
            TemperatureHumidityFragment fragment = new TemperatureHumidityFragment();
            fragment.bindArea((TemperatureHumidityArea) area);
            pageFragments.add(fragment);
        } else if (area instanceof TimeArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.remote_time), true, selected, area);
            TimingFragment fragment = new TimingFragment();
            fragment.bindTimeArea((TimeArea) area);
            pageFragments.add(fragment);
        } else if (area instanceof CountArea) {
            menuItem = new FirstMenuItemModel(getString(R.string.remote_count), true, selected, area);
            CountFragment fragment = new CountFragment();
            fragment.setCountArea((CountArea) area);
            pageFragments.add(fragment);
        }
        // The item is appended only after its page, which keeps the two lists at equal length.
        if (menuItem != null)
            firstMenuDatas.add(menuItem);
    }

    /**
     * Shows a rectangle as "x,y width,height". An area at x=8, y=0 sized 64x16 shows "8,0 64,16".
     * Any other node shows "0,0" with the screen size, and null leaves the label unchanged.
     */
    private void showNodeInfo(Node node) {
        if (node == null)
            return;
        String positionText = "0,0 " + screenModel.width + "," + screenModel.height;
        if (node instanceof Area) {
            Area targetArea = (Area) node;
            positionText = targetArea.x + "," + targetArea.y + " " + targetArea.width + "," + targetArea.height;
        }
        tvAreaInfo.setText(positionText);
    }

    private void updateScreenInfo() {
        // All three texts are built by ScreenHelper from the loaded screen model.
        tvAreaSize.setText(ScreenHelper.formatResolution(screenModel));
        tvAreaColorMode.setText(ScreenHelper.colorModeText(this, screenModel));
        tvAreaGrayMode.setText(ScreenHelper.grayModeText(this, screenModel));
    }

    /**
     * Opens the position dialog seeded with the selected area's rectangle, and passes the screen
     * size as maxWidth and maxHeight so the dialog can bound its values; does nothing when no area
     * is selected.
     */
    private void showAreaEditor() {
        if (selectedArea == null)
            return;
        Bundle args = new Bundle();
        args.putInt("x", selectedArea.x);
        args.putInt("y", selectedArea.y);
        args.putInt("width", selectedArea.width);
        args.putInt("height", selectedArea.height);
        args.putInt("maxWidth", screenModel.width);
        args.putInt("maxHeight", screenModel.height);
        AreaPositionFragment areaPositionFragment = new AreaPositionFragment();
        areaPositionFragment.setArguments(args);
        areaPositionFragment.setListener(this);
        showDialogFragment(areaPositionFragment);
    }

    /**
     * Called after the preview reports an area change: updates the label and, if the open dialog
     * is the position dialog, pushes the new rectangle into its fields so both stay in step.
     */
    private void refreshControlArea() {
        if (selectedArea == null)
            return;
        showNodeInfo(selectedArea);
        if (currentDialog != null && currentDialog instanceof AreaPositionFragment) {
            AreaPositionFragment areaPositionFragment = (AreaPositionFragment) currentDialog;
            areaPositionFragment.setValues(selectedArea.x, selectedArea.y, selectedArea.width, selectedArea.height);
        }
    }

    private void openDeviceList() {
        // The click gate in ScreenHelper can drop the request entirely.
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        DeviceListFilter filter = new DeviceListFilter();
        // The device list is filtered to device type 1 and to online devices, and is asked to pick
        // automatically when only one device matches.
        filter.setDeviceType(1);
        filter.setOnline(true);
        Intent intent = new Intent(this, DeviceListActivity.class);
        // The current window snapshot is passed as the "BlurImage" extra, so the device list can
        // draw it as its background.
        Bitmap bitmap = captureScreenBitmap();
        intent.putExtra("BlurImage", bitmap);
        intent.putExtra("source", "Program");
        intent.putExtra("filter", filter);
        intent.putExtra("AutoSelectIfOnlyOneDevice", true);
        // Request code 1 is matched in onActivityResult, which reads the chosen "CardId".
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the send fragment over the editor with a window snapshot, the chosen card id and the
     * screen returned by copyWithPrograms(programId). keepDialogOpen is set so a back press will
     * not remove the fragment.
     */
    private void addProgramFromCard(String screenId) {
        Bitmap bitmap = captureScreenBitmap();
        SendProgramFragment fragment = SendProgramFragment.newInstance(bitmap, screenId);
        fragment.setScreen(screenModel.copyWithPrograms(programId));
        showFragment(fragment);
        keepDialogOpen = true;
    }

    /**
     * Adjusts the program border, then each area's border, to the screen's color level.
     */
    private void applyColorLevel(int level) {
        applyBorderForLevel(level, program.border);
        for (int i = 0; i < program.childCount(); i++) {
            Area area = (Area) program.getChild(i);
            applyBorderForLevel(level, area.border);
        }
    }

    /**
     * Chooses by substring of the border path. "borders/m" paths are remapped only when colorLevel
     * is below 1, and "borders/t" paths only when it is below 2. "borders/p" paths and any other
     * path are left alone. A remap keeps the index parsed from the old path, picks the border at
     * that index from the list for the current level, reloads it and refreshes the view.
     */
    private void applyBorderForLevel(int colorLevel, Border border) {
        if (border.path.contains("borders/m")) {
            if (colorLevel >= 1)
                return;
            int index = OptionLists.parseBorderIndex(border.path);
            border.path = OptionLists.findBorderPath(OptionLists.getEffectsByType(colorLevel), index);
            border.loadBorder(getResources());
            showData(border);
        } else if (border.path.contains("borders/p")) { //保持不变
        } else if (border.path.contains("borders/t")) {
            if (colorLevel >= 2)
                return;
            int index = OptionLists.parseBorderIndex(border.path);
            border.path = OptionLists.findBorderPath(OptionLists.getEffectsByType(colorLevel), index);
            border.loadBorder(getResources());
            showData(border);
        }
    }

    /**
     * Any text or clock color absent from the palette for the screen's color and gray levels is
     * replaced by Color.RED; only TextArea and ClockArea children are touched, and other area
     * types keep their colors.
     */
    private void applyColorLimits(Screen screen) {
        if (screen == null)
            return;
        List<ColorModel> colorModels = OptionLists.getColorModels(screen.colorLevel, screen.grayLevel);
        for (int i = 0; i < program.childCount(); i++) {
            Area childArea = (Area) program.getChild(i);
            if (childArea == null)
                continue;
            if (childArea instanceof TextArea) {
                TextArea textArea = (TextArea) childArea;
                Text text = textArea.getText();
                text.fontColor = isColorSupported(colorModels, text.fontColor) ? text.fontColor : Color.RED;
                // The per-character color array is optional; each unsupported entry is replaced on
                // its own and supported entries are kept.
                if (text.fontColors != null && text.fontColors.length > 0) {
                    for (int colorIndex = 0; colorIndex < text.fontColors.length; colorIndex++) {
                        if (!isColorSupported(colorModels, text.fontColors[colorIndex]))
                            text.fontColors[colorIndex] = Color.RED;
                    }
                }
            } else if (childArea instanceof ClockArea) {
                ClockArea clockArea = (ClockArea) childArea;
                Clock clock = clockArea.getClock();
                clock.titleColor = isColorSupported(colorModels, clock.titleColor) ? clock.titleColor : Color.RED;
                clock.ampmColor = isColorSupported(colorModels, clock.ampmColor) ? clock.ampmColor : Color.RED;
                clock.dateColor = isColorSupported(colorModels, clock.dateColor) ? clock.dateColor : Color.RED;
                clock.weekColor = isColorSupported(colorModels, clock.weekColor) ? clock.weekColor : Color.RED;
                clock.timeColor = isColorSupported(colorModels, clock.timeColor) ? clock.timeColor : Color.RED;
                clock.hourColor = isColorSupported(colorModels, clock.hourColor) ? clock.hourColor : Color.RED;
                clock.minuteColor = isColorSupported(colorModels, clock.minuteColor) ? clock.minuteColor : Color.RED;
                clock.secondColor = isColorSupported(colorModels, clock.secondColor) ? clock.secondColor : Color.RED;
            }
        }
    }

    /**
     * Linear search that parses each palette string and compares it with the stored int.
     * Color.parseColor("#FF0000") yields 0xFFFF0000, which equals Color.RED, so alpha must match
     * too. An empty palette returns false for every color.
     */
    private boolean isColorSupported(List<ColorModel> colorModels, int colorValue) {
        boolean isSupport = false;
        for (int i = 0; i < colorModels.size(); i++) {
            if (Color.parseColor(colorModels.get(i).getColor()) == colorValue) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * Called when an area is tapped in the preview. It finds the menu item holding the same area
     * object, leaves edit mode if the second page is shown, selects that item and highlights the
     * area. An open text-input dialog is then handled as if the keyboard were hidden, which can
     * confirm its input.
     */
    @Override
    public void onAreaSelected(Area area) {
        selectedArea = area;
        for (int i = 0; i < pageFragments.size(); i++) {
            FirstMenuItemModel menuData = firstMenuDatas.get(i);
            if (menuData.getNode() == area) {
                if (vgMenu.isSecondPageShown()) {
                    exitEditMode();
                }
                onFirstMenuSelected(menuData, i);
                // onFirstMenuSelected returns early when the position is unchanged, so the area is
                // highlighted here again either way.
                screenView.selectArea(selectedArea);
                break;
            }
        }
        if (currentDialog != null && currentDialog instanceof TextInputFragment) {
            onKeyboardVisibilityChanged(false);
        }
    }

    @Override
    public void onAreaSettingsChanged() {
        refreshControlArea();
    }

    /**
     * Only a TextArea whose text has exactly one line can be edited this way; its Text is posted
     * on the default EventBus inside a TextHolder for subscribers to handle.
     */
    @Override
    public void onTextEditRequested() {
        if (selectedArea == null || !(selectedArea instanceof TextArea))
            return;
        TextArea textArea = (TextArea) selectedArea;
        Text text = textArea.getText();
        if (text.lineCount != 1)
            return;
        TextHolder textHolder = new TextHolder();
        textHolder.text = text;
        EventBus.getDefault().post(textHolder);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onScaleChanged(int screenScale) {
        // The integer scale is multiplied before formatting, so a scale of 2 shows "200%".
        tvScaleRatio.setText(String.valueOf(screenScale * 100) + "%");
    }

    /**
     * Ignored when no program is loaded or the item is already selected. Otherwise exactly one
     * item is marked selected, by reference comparison, and the pager jumps to the matching page.
     * A program item clears the preview selection, while an area item becomes selectedArea.
     */
    @Override
    public void onFirstMenuSelected(FirstMenuItemModel menuData, int position) {
        if (program == null) return;
        if (currentFirstCheckedPosition == position) return;
        int size = firstMenuDatas.size();
        for (int i = 0; i < size; i++) {
            FirstMenuItemModel itemModel = firstMenuDatas.get(i);
            itemModel.setSelectedState(itemModel == menuData);
        }
        vgMenu.setFirstMenuDatas(firstMenuDatas);
        currentFirstCheckedPosition = position;
        vgMenu.setSettingsViewPagerSkipToPage(currentFirstCheckedPosition);
        if (menuData.getNode() instanceof Program) {
            program = (Program) menuData.getNode();
            screenView.clearSelection();
            showNodeInfo(program);
        } else if (menuData.getNode() instanceof Area) {
            selectedArea = (Area) menuData.getNode();
            // While a keyboard dialog is open the area is selected for editing; otherwise only its
            // frame is drawn.
            if (dialogVisible) {
                screenView.selectArea(selectedArea);
            } else {
                screenView.showAreaFrame(selectedArea);
            }
            showNodeInfo(selectedArea);
        }
    }

    @Override
    public void onFirstMenuDelete(FirstMenuItemModel menuData, int position) {
        DeleteAreaDialog deleteAreaFragment = new DeleteAreaDialog();
        deleteAreaFragment.setListener(() -> deleteMenuItem(menuData, position));
        deleteAreaFragment.show(getSupportFragmentManager(), "DeleteAreaFragment");
    }

    /**
     * If the deleted item was selected, the selection falls back to index 0 (the program).
     * Otherwise the selected index is searched again, because later items shift down by one. The
     * page at the same index is removed so the lists stay parallel, and the model child is removed
     * before the selected node is shown.
     */
    private void deleteMenuItem(FirstMenuItemModel menuData, int index) {
        // Edit mode is left first so its title and paging lock do not outlive the page being
        // removed.
        if (vgMenu.isSecondPageShown()) {
            exitEditMode();
        }
        firstMenuDatas.remove(menuData);
        if (selectedArea == menuData.getNode())
            selectedArea = null;
        if (menuData.isSelectedState() && firstMenuDatas != null && firstMenuDatas.size() > 0) {
            firstMenuDatas.get(0).setSelectedState(true);
            currentFirstCheckedPosition = 0;
        } else {
            for (int position = 0; position < firstMenuDatas.size(); position++) {
                FirstMenuItemModel itemData = firstMenuDatas.get(position);
                if (itemData.isSelectedState()) {
                    currentFirstCheckedPosition = position;
                    break;
                }
            }
        }
        vgMenu.setFirstMenuDatas(firstMenuDatas);
        vgMenu.setSettingsViewPagerSkipToPage(currentFirstCheckedPosition);
        // The page is removed by the item's former index. For example, with [program, A, B, C] and
        // C selected, deleting A at index 1 leaves [program, B, C], C is found again at position
        // 2, and program.getChild(1) is then C.
        if (pageFragments.size() > index)
            pageFragments.remove(index);
        vgMenu.setFragments(pageFragments);
        if (program == null) return;
        // The model child is removed only after both lists are updated, and only when a program is
        // loaded.
        program.removeChild((Area) menuData.getNode());
        if (currentFirstCheckedPosition == 0) {
            showNodeInfo(program);
        } else {
            // Minus one because position 0 is the program item.
            showNodeInfo(program.getChild(currentFirstCheckedPosition - 1));
        }
        showData(program);
    }

    @Override
    public void onAddClick() {
        // A program holds at most five areas; the sixth request shows a toast and stops.
        if (program != null && program.childCount() >= 5) {
            ToastUtil.show(getString(R.string.only_add_up_to_5_areas), 0);
            return;
        }
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        Bitmap bitmap = captureScreenBitmap();
        // The new area is bounded by the screen size; the result comes back through onAreaCreated.
        CreateAreaFragment createAreaFragment = CreateAreaFragment.newInstance(bitmap, screenModel.width, screenModel.height);
        showFragment(createAreaFragment);
    }

    @Override
    public void onSecondMenuClick() {
        exitEditMode();
    }

    @Override
    public void onAreaCreated(Area area) {
        // The create fragment is removed first, so even a cancelled creation with a null area
        // closes it.
        showFragment((Fragment) null);
        if (area == null)
            return;
        if (program == null)
            return;
        program.addChild(area);
        int menuSize = firstMenuDatas.size();
        for (int i = 0; i < menuSize; i++) {
            firstMenuDatas.get(i).setSelectedState(false);
        }
        // The new item is appended at the old list size, which is why currentFirstCheckedPosition
        // is set to menuSize: with [program, A], the new area lands at index 2.
        addAreaMenuItem(area, true);
        vgMenu.setFirstMenuDatas(firstMenuDatas);
        vgMenu.setFragments(pageFragments);
        currentFirstCheckedPosition = menuSize;
        vgMenu.setSettingsViewPagerSkipToPage(currentFirstCheckedPosition);
        selectedArea = area;
        showData(program);
        screenView.clearSelection();
        screenView.selectArea(area);
    }

    /**
     * Clears the keep flag before removing, so a send fragment can close through this path.
     */
    @Override
    public void onBackRequested() {
        keepDialogOpen = false;
        showFragment((Fragment) null);
    }

    /**
     * keepDialogOpen follows the send state, so the send fragment survives back presses while
     * sending is true.
     */
    @Override
    public void setSending(boolean sending) {
        keepDialogOpen = sending;
    }

    /**
     * Routes touches from an overlay view. The y value is shifted by bottomInset. A touch in the
     * top band, up to the status_bar_height dimension, is always consumed, and opens the device
     * list when it also falls in a 22 dp square anchored at the send button's top-left. Any other
     * touch is moved into screenView coordinates and dispatched there.
     */
    @Override
    public boolean handleTouch(View v, MotionEvent event) {
        int pointerX = (int) event.getX();
        int pointerY = (int) (event.getY() + bottomInset);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int vX = location[0];
        int vY = location[1];
        int[] location2 = new int[2];
        tvSend.getLocationOnScreen(location2);
        int radius = DensityUtil.dip2px(this, 22.0F);
        Rect menuRect = new Rect(location2[0], location2[1], location2[0] + radius, location2[1] + radius);
        if (pointerY <= (int) getResources().getDimension(R.dimen.status_bar_height)) {
            if (menuRect.contains(pointerX, pointerY)) {
                onKeyboardVisibilityChanged(false);
                openDeviceList();
            }
            return true;
        } else {
            screenView.getLocationOnScreen(location);
            // Changes the event in place by the difference between the two views' screen origins;
            // with v at (0,0) and screenView at (0,200), y=300 becomes y=100.
            event.offsetLocation(vX - location[0], vY - location[1]);
            return screenView.dispatchAreaTouchEvent(event);
        }
    }

    //区域属性4个位置
    @Override
    public void onFieldChanged(RectPart part, int value) {
        // Applies one field from the position dialog as it changes; values are stored exactly as
        // given, then the preview and label are refreshed.
        if (selectedArea == null) return;
        Log.d("ScProgramActivity", "onControlAreaValue: " + part.name() + " ,value " + value);
        switch (part) {
            case X:
                selectedArea.x = value;
                break;
            case Y:
                selectedArea.y = value;
                break;
            case W:
                selectedArea.width = value;
                break;
            case H:
                selectedArea.height = value;
                break;
            default:
                break;
        }
        showData(selectedArea);
        showNodeInfo(selectedArea);
    }

    /**
     * Sets all four values, then closes the dialog through onInputFinished.
     */
    @Override
    public void onValuesChanged(int x, int y, int width, int height) {
        if (selectedArea == null) return;
        selectedArea.x = x;
        selectedArea.y = y;
        selectedArea.width = width;
        selectedArea.height = height;
        showData(selectedArea);
        onInputFinished();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        // A hide while a dialog is open and after a show has been seen calls confirmInput once and
        // resets the flag; if currentDialog is null the flag stays set.
        if (!keyboardVisible && dialogDismissed && dialogVisible) {
            if (currentDialog != null) {
                currentDialog.confirmInput();
                dialogDismissed = false;
            }
        }
        if (keyboardVisible) {
            dialogDismissed = true;
        }
        // INVISIBLE rather than GONE, so the attribute row keeps its layout space while the
        // keyboard is up.
        llEditAttrContainer.setVisibility(keyboardVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Ends a dialog session: the editable selection becomes a plain frame and every dialog flag is
     * reset, so the next keyboard hide no longer confirms anything.
     */
    @Override
    public void onInputFinished() {
        screenView.clearSelection();
        screenView.showAreaFrame(selectedArea);
        currentDialog = null;
        dialogVisible = false;
        dialogDismissed = false;
        llEditAttrContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps at most one full-screen fragment in the container: the previous one is removed, and
     * the new one, if any, is added in the same transaction. Passing null only removes.
     * commitAllowingStateLoss permits a commit after state is saved, where the change may be lost
     * on restore.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.remove(currentFragment);
            currentFragment = null;
        }
        if (fragment != null) {
            transaction.add(fragmentContainer.getId(), fragment, fragment.getTag());
            currentFragment = fragment;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true whenever a fragment is showing, including the kept send fragment, so the back
     * press is consumed even when nothing is removed.
     */
    private boolean dismissFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        if (currentFragment != null && currentFragment.isAdded()) {
            if (currentFragment instanceof SendProgramFragment && keepDialogOpen) {
                return true;
            }
            transaction.remove(currentFragment);
            transaction.commitAllowingStateLoss();
            currentFragment = null;
            return true;
        }
        return false;
    }

    /**
     * Locks pager swiping while the menu shows the title and optional subtitle.
     */
    public void showProgressDialog(boolean showSubtitle, String title, String subtitle) {
        viewPager.setCanScroll(false);
        vgMenu.updateTitle(true, showSubtitle, title, subtitle);
    }

    /**
     * Restores swiping, clears the title and posts FlagHolder(false) on the default EventBus so
     * subscribed pages can leave their edit state.
     */
    public void exitEditMode() {
        viewPager.setCanScroll(true);
        vgMenu.updateTitle(false, false, "", "");
        EventBus.getDefault().post(new FlagHolder(false));
    }

    //更新弹窗
    @Override
    public void showDialog(boolean show, boolean showSubtitle, String title, String subtitle) {
        // A single entry point for presenters: show maps to the progress title, and hide maps to
        // leaving edit mode.
        if (show) {
            showProgressDialog(showSubtitle, title, subtitle);
        } else {
            exitEditMode();
        }
    }

    @Override
    public int getColorLevel() {
        return screenModel.colorLevel;//颜色
    }

    @Override
    public int getGrayLevel() {
        return screenModel.grayLevel;//灰度
    }

    //节目低层的图片
    public Bitmap captureScreenBitmap() {
        // Captures the whole window, not just the preview, for use as the background of the device
        // list, create and send screens.
        View decorView = getWindow().getDecorView();
        return ViewBlurHelper.captureView(decorView);
    }

    @Override
    public void showDialogFragment(BaseKeyboardFragment fragment) {
        // Dropped entirely when the click gate refuses, leaving currentDialog and the flags
        // untouched.
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        screenView.selectArea(selectedArea);
        currentDialog = fragment; //更新当前弹窗
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment instanceof AreaPositionFragment) {
            // The position dialog reports through the PositionListener set in showAreaEditor;
            // every other dialog gets this activity as keyboard listener.
            transaction.add(fragment, "ControlAreaDialogFragment");
        } else {
            fragment.setListener(this);
            transaction.add(fragment, "InputEditDialogFragment");
        }
        transaction.commitAllowingStateLoss();
        dialogVisible = true;
        // Posted as sticky so a dialog that subscribes after this call still receives the current
        // program.
        EventBus.getDefault().postSticky(new ProgramHolder(program));
    }

    @Override
    public void showData(Object model) {
        // Accepts any model the preview can redraw, such as a screen, program, area or border;
        // null is ignored.
        if (model == null) return;
        screenView.refreshModel(model);
    }

    @Override
    public Area getArea() {
        return selectedArea;
    }

    @Override
    public void showToast(String message) {
        // Messages go to the menu's action text rather than a system Toast.
        vgMenu.setActionText(message);
    }

    /**
     * Both actions act on the model stored in the view's tag by showContextMenu. The menu is
     * hidden even when no callback is set.
     */
    private void copyContextMenuItem() {
        if (imageDragCallback != null) {
            imageDragCallback.onCopyNodeClick((ImageDragSortingModel) viewContextMenu.getTag());
        }
        hideContextMenu();
    }

    private void deleteContextMenuItem() {
        if (imageDragCallback != null) {
            imageDragCallback.onDeleteNodeClick((ImageDragSortingModel) viewContextMenu.getTag());
        }
        hideContextMenu();
    }

    @Override
    public void setContextMenuListener(IDragSortingContextMenuListener callback) {
        imageDragCallback = callback;
    }

    @Override
    public void showContextMenu(ImageDragSortingModel sortingModel, int[] endPos) {
        viewContextMenu.setTag(sortingModel);
        // The menu is centered above the end point, so a 120 px wide menu at x=200 starts at 140.
        int left = endPos[0] - menuItemWidth / 2;
        int top = endPos[1] - menuItemHeight - topInset;
        int px5 = DensityUtil.dip2px(this, 5.0F);
        // Near the left edge the menu is anchored 20 dp left of the point with a left-pointing
        // background; near the right edge it is anchored 88 dp left of it with a right-pointing
        // background.
        if (left < 0) {
            llContextMenu.setBackgroundResource(R.drawable.single_context_menu_left_bg_for_image);
            left = (int) (endPos[0] - getResources().getDisplayMetrics().density * 20);
        } else if (left + menuItemWidth >= screenWidth) {
            left = (int) (endPos[0] - getResources().getDisplayMetrics().density * 88);
            llContextMenu.setBackgroundResource(R.drawable.single_context_menu_right_bg);
        } else {
            llContextMenu.setBackgroundResource(R.drawable.single_context_menu_bg);
        }
        llContextMenu.setPadding(px5, px5, px5, px5);
        viewContextMenu.setVisibility(View.VISIBLE);
        llContextMenu.setX(left);
        llContextMenu.setY(top);
    }

    private void hideContextMenu() {
        viewContextMenu.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        if (requestCode == 1) {
            String screenId = data.getStringExtra("CardId");
            if (!TextUtils.isEmpty(screenId)) {
                addProgramFromCard(screenId);
            }
        }
    }

    /**
     * Kept empty; nothing is done when settings finish.
     */
    public void onSettingsDone() {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        if (dismissFragment())
            return;
        if (viewContextMenu.getVisibility() == View.VISIBLE) {
            viewContextMenu.setVisibility(View.GONE);
            return;
        }
        if (vgMenu.isSecondPageShown()) {
            exitEditMode();
            return;
        }
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (screenModel != null) {
            ScreenManager.saveSingleColorScreen(getApplicationContext(), screenModel);
        }
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
