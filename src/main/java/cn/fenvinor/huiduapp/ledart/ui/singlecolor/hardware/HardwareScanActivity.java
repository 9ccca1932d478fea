/*
 * Lets the user pick a hardware scan setting file for one single-color card and returns the choice
 * to the caller as an activity result. The card is found by the "uuid" extra. The current file
 * name, path, id and index arrive as extras and fall back to fixed defaults when the id is empty.
 * HardwareScanListBuilder turns the current file id into list models, the adapter shows them, and
 * the selected flag of each HardwareScanMoreModel is kept matching fileName. Tapping an item,
 * deleting the selected user file, or returning from HardwareSmartActivity rewrites the four file
 * fields and hands them to setResult through saveResult.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.HardwareScanAdapter;
import cn.fenvinor.huiduapp.ledart.entity.model.HardwareScanMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.util.HardwareScanListBuilder;
import cn.fenvinor.huiduapp.ledart.util.HardwareSetFileUtils;
import cn.fenvinor.view.recycleview.SnapLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.List;

/**
 * Serves as its own listener for list item taps and the smart button, and as the click listener
 * for swipe menu items.
 */
public class HardwareScanActivity
        extends BaseSettingActivity
        implements
        HardwareScanAdapter.OnHardwareScanListener,
        SwipeMenuItemClickListener {

    private SwipeMenuRecyclerView recyclerView;

    private HardwareScanAdapter adapter;

    private SwipeMenuCreator swipeMenuCreator;

    /**
     * Models the recycler view shows. reloadFileList replaces the whole list, and positions from
     * the adapter and the swipe bridge index into it.
     */
    private List<RecyclerViewDataModel> dataModels;

    private HardwareSetFileUtils fileLoader;

    private SimpleColorCard card;


    /**
     * The current selection, which saveResult copies into the result intent. updateSelectedState
     * compares fileName against each model's file name.
     */
    private String fileName;
    private String filePath;
    private String fileId;
    private String fileIndex;
    /**
     * Chooses between the FPGA and no-FPGA path of a file, and is passed to both the list builder
     * and the file loader.
     */
    private boolean supportSmartSetting;

    /**
     * Fallback selection, used when no file id is passed in and when the selected user file is
     * deleted.
     */
    private final String defaultFileName = "[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)";
    private final String defaultFileId = "2";
    private final String defaultFileIndex = "5";


    /**
     * Default paths; supportSmartSetting decides which one applies.
     */
    private final String fpgaFileName = "FPGA-06-05_fpga.hds";
    private final String defaultNoFpgaFileName = "FPGA-06-05_nofpga.hds";

    /**
     * Created once and reused, so each saveResult call overwrites the same four extras and the
     * last call wins.
     */
    private Intent resultIntent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initViews, because it creates the adapter that initViews attaches
        // to the recycler view. When it finished the activity there is no list to show.
        initVariables();
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    private void initVariables() {
        try {
            // If findCard gives null, getNetParams throws and the catch finishes the activity. A
            // card of another type fails the cast the same way. ip and uuid are not declared in
            // this class, so they come from BaseSettingActivity.
            card = (SimpleColorCard) CardManager.getInstance().findCard(getIntent().getStringExtra("uuid"));
            ip = card.getNetParams().getIpAddress();
            uuid = card.getCardId();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        if (card == null) {
            finish();
            return;
        }

        Intent intent = getIntent();

        fileName = intent.getStringExtra("fileName");
        filePath = intent.getStringExtra("filePath");
        fileId = intent.getStringExtra("fileId");
        fileIndex = intent.getStringExtra("fileIndex");

        supportSmartSetting = intent.getBooleanExtra("supportSmartSetting", false);


        // Only the id is tested. An empty id replaces all four values, while a present id keeps
        // whatever name, path and index were passed.
        if (TextUtils.isEmpty(fileId)) {
            fileId = defaultFileId;
            fileIndex = defaultFileIndex;
            filePath = supportSmartSetting ? fpgaFileName : defaultNoFpgaFileName;
            fileName = defaultFileName;
        }

        Log.d("Example-Screen",
                ",mTxtFileName----> " + fileName +
                        "\n,mTxtFilePath----> " + filePath +
                        "\n,mFileId----> " + fileId +
                        "\n,mFileIndex" + fileIndex +
                        "\n,mSupportSmartSetting----> " + supportSmartSetting +
                        "\n");


        // On first creation the list and adapter are built here; if dataModels already exists, the
        // adapter is only refilled.
        if (dataModels == null) {
            dataModels = HardwareScanListBuilder.buildScanItems(this, fileId, supportSmartSetting);
            adapter = new HardwareScanAdapter(this, dataModels);
        } else {
            adapter.setItems(dataModels);
        }
        adapter.setOnHardwareScanListener(this);


        fileLoader = HardwareSetFileUtils.getInstance();
        // The same loader instance and the same supportSmartSetting flag are used later by
        // findById and removeUserFile.
        fileLoader.ensureLoaded(this, supportSmartSetting);
    }

    private void initViews() {
        inflateContent(R.layout.activity_sc_hardware_scan);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view_scan);

        initRecyclerView();
    }

    private void initRecyclerView() {

        // The library asks this creator per view type, so menus can differ by row type.
        swipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> HardwareScanActivity.this.createSwipeMenu(swipeLeftMenu, swipeRightMenu, viewType);

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(this);

        SnapLinearLayoutManager layoutManager = new SnapLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Marks the row whose name equals fileName and scrolls to it when the list is first shown.
        updateSelectedState(false);
    }

    /**
     * Only HARDWARE_SCAN_USER rows get a red delete button, 60dp wide, on the right. Other view
     * types get no menu items.
     */
    private void createSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal()) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(HardwareScanActivity.this);
            deleteItem.setText(getString(R.string.delete_program_dialog_delete));
            deleteItem.setBackgroundColor(Color.parseColor("#FF0000"));
            deleteItem.setTextColor(Color.parseColor("#FFFFFF"));
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setWidth(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 60f));
            rightMenu.addMenuItem(deleteItem);
        }
    }


    /**
     * Scrolls to the first selected model only; if none is selected, nothing moves.
     */
    private void scrollToSelected() {
        for (int i = 0; i < dataModels.size(); i++) {
            RecyclerViewDataModel model = dataModels.get(i);
            if (model instanceof HardwareScanMoreModel) {
                if (((HardwareScanMoreModel) model).isSelectedState()) {
                    recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }


    /**
     * Rebuilds the models from fileId instead of patching the old list, then reapplies the
     * selection. isGetApp true skips the scroll.
     */
    private void reloadFileList(boolean isGetApp) {
        dataModels = HardwareScanListBuilder.buildScanItems(this, fileId, supportSmartSetting);
        adapter.setItems(dataModels);
        updateSelectedState(isGetApp);
        adapter.notifyDataSetChanged();
    }


    /**
     * Selection is by file name, not id, so every model whose name equals fileName is marked.
     * fileName must be non-null here.
     */
    private void updateSelectedState(boolean isGetApp) {
        for (int i = 0; i < dataModels.size(); i++) {
            RecyclerViewDataModel model = dataModels.get(i);
            if (model instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel scanMoreModel = (HardwareScanMoreModel) model;
                scanMoreModel.setSelectedState(fileName.equals(scanMoreModel.getFileName()));
            }
        }

        adapter.notifyDataSetChanged();
        // After a delete (isGetApp true), the current scroll position is kept.
        if (!isGetApp) {
            scrollToSelected();
        }
    }


    /**
     * Handles the swipe menu's delete button. If the row being deleted is the current selection,
     * the selection first falls back to the defaults and the result is saved, so the caller is not
     * left with a deleted file. The file is then looked up by the model's id and removed, and the
     * list is rebuilt without scrolling.
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();
        Log.d("HardwareScanActivity", "onItemClick: " + menuBridge.getAdapterPosition());


        final int position = menuBridge.getAdapterPosition();

        // A position past the end of the list skips deletion but still rebuilds the list. A row
        // that is not a more model returns without rebuilding.
        if (position < dataModels.size()) {
            RecyclerViewDataModel model = dataModels.get(position);
            if (model instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel moreModel = (HardwareScanMoreModel) model;

                if(moreModel.isSelectedState()){
                    fileId = defaultFileId;
                    fileIndex = defaultFileIndex;
                    filePath = supportSmartSetting ? fpgaFileName : defaultNoFpgaFileName;
                    fileName = defaultFileName;

                    saveResult();
                }



                HardwareSetFile file = fileLoader.findById(this, moreModel.getFileId(), supportSmartSetting);

                fileLoader.removeUserFile(this, supportSmartSetting, file );
            } else {
                return;
            }
        }
        reloadFileList(true);

    }

    /**
     * A tap chooses a file. Rows are reselected by file id here, unlike updateSelectedState, which
     * matches by name. The four fields are taken from the tapped model, with the path chosen by
     * supportSmartSetting. The result is saved and the activity closes.
     */
    @Override
    public void onMoreItemClick(HardwareScanMoreModel scanMoreModel) {
        Log.d("HardwareScanActivity", "onSmartFileItemClick: " + scanMoreModel.toString());
        for (int i = 0; i < dataModels.size(); i++) {
            RecyclerViewDataModel model = dataModels.get(i);
            if (model instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel moreModel = (HardwareScanMoreModel) model;
                moreModel.setSelectedState(scanMoreModel.getFileId().equals(moreModel.getFileId()));
            }
        }
        adapter.notifyDataSetChanged();

        fileName = scanMoreModel.getFileName();
        filePath = supportSmartSetting ? scanMoreModel.getFileFPGAPath() : scanMoreModel.getFileNoFPGAPath();
        fileId = scanMoreModel.getFileId();
        fileIndex = scanMoreModel.getFileIndex();

        saveResult();

        finish();
    }


    /**
     * The result is sent with RESULT_FIRST_USER rather than RESULT_OK, and it is set again on each
     * call before the activity ends.
     */
    private void saveResult() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }

        resultIntent.putExtra("fileName", fileName);

        resultIntent.putExtra("filePath", filePath);
        resultIntent.putExtra("fileId", fileId);
        resultIntent.putExtra("fileIndex", fileIndex);


        Log.d("Example-Screen",
                ",mTxtFileName----> " + fileName +
                        "\n,mTxtFilePath----> " + filePath +
                        "\n,mFileId----> " + fileId +
                        "\n,mFileIndex" + fileIndex +
                        "\n,mSupportSmartSetting----> " + supportSmartSetting +
                        "\n");

        setResult(Activity.RESULT_FIRST_USER, resultIntent);
    }


    /**
     * Opens HardwareSmartActivity for the same card and FPGA flag. Its answer returns to
     * onActivityResult under this same request code.
     */
    @Override
    public void onSmartButtonClick() {
        Intent intent = new Intent();
        intent.setClass(this, HardwareSmartActivity.class);
        intent.putExtra("title", getString(R.string.smart_settings));
        intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
        intent.putExtra("uuid", uuid);
        intent.putExtra("supportSmartSetting", supportSmartSetting);

        startActivityForResult(intent, 65283);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }


    /**
     * Only result code 2 for the smart request is handled. The returned id is an int extra, unlike
     * the string ids used elsewhere, and -1 leaves everything unchanged. Otherwise the fields are
     * filled from the loader's file for that id, and the list is rebuilt and scrolled to it before
     * the result is saved. With null data, the list is still rebuilt and the current values are
     * saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65283 && resultCode == 2) {
            if(data != null){
                int fileType = data.getIntExtra("fileId", -1);
                if (fileType == -1) return;

                fileId = String.valueOf(fileType);
                HardwareSetFile file = fileLoader.findById(this, fileId, supportSmartSetting);
                fileIndex = file.getFileIndex();
                fileName = file.getTag();
                filePath = supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
            }


            Log.d("HardwareScanActivity", "onActivityResult: ");
            reloadFileList(false);
            saveResult();
        }

    }


    /**
     * Tells the base activity that this screen serves single-color cards.
     */
    @Override
    protected CardType getCardType() {
        return CardType.SIMPLE_COLOR;
    }


}
