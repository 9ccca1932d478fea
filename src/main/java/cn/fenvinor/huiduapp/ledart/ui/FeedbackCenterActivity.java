/*
 * Collects a feedback form with a problem description capped at 200 characters and shown with a
 * live counter, card info and contact fields, and a module chosen in SelectionModuleActivity. Up
 * to four pictures can be attached. They are picked in PictureSelectionActivity and arrive back
 * through EventBus as a PictureSelectionHolder, so the activity registers on creation and
 * unregisters on destroy. The image list is owned here and shared with FeedbackImageAdapter, which
 * reports long presses and deletions back. List changes are followed by a notify, and a visibility
 * check hides the add button at four images.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.FeedbackImageAdapter;
import cn.fenvinor.huiduapp.ledart.entity.holder.PictureSelectionHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.FeedbackImageModel;
import cn.fenvinor.huiduapp.ledart.entity.model.PictureSelectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SelectionModuleModel;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.file.SoftKeyboardResizer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackCenterActivity extends BaseActivity
        implements FeedbackImageAdapter.OnImageActionListener {

    private EditText contentInput;
    private TextView contentCountView;

    private EditText cardInfoInput;

    private TextView moduleNameView;

    private TextView imageCountView;
    private TextView addImageButton;

    private EditText concatWayInput;

    /**
     * Shared by reference with the adapter, so it must exist before initViews builds the adapter.
     * addPictures never grows it past four entries.
     */
    private List<FeedbackImageModel> imageList;

    private FeedbackImageAdapter imageAdapter;
    private SelectionModuleModel selectedModule;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData comes first because initViews hands imageList to the adapter.
        initData();
        initViews();
        initListeners();
    }

    private void initData() {
        imageList = new ArrayList<>();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Default module sent to the module picker until the user chooses another. It starts
        // selected, with the localized "other" name.
        selectedModule = new SelectionModuleModel();
        selectedModule.setSelectState(true);
        selectedModule.setModuleName(getString(R.string.other));
    }

    private void initViews() {
        setContentView(R.layout.activity_feedback_center);
        SystemBarHelper.integrationStatusBar(this);

        SoftKeyboardResizer.assist(this);

        contentInput = (EditText) findViewById(R.id.et_problem_content);
        contentCountView = (TextView) findViewById(R.id.tv_problem_count);

        cardInfoInput = (EditText) findViewById(R.id.et_card_info);

        moduleNameView = (TextView) findViewById(R.id.tv_module_name);

        imageCountView = (TextView) findViewById(R.id.tv_img_count);

        concatWayInput = (EditText) findViewById(R.id.et_concat_way);

        addImageButton = (TextView) findViewById(R.id.iv_add_img);

        RecyclerView imageRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_img);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Thumbnails scroll horizontally in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);

        imageAdapter = new FeedbackImageAdapter(this, imageList);
        imageAdapter.setListener(this);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    private void initListeners() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int maxLength = 200;

                // Pasting past the limit truncates: 205 characters become the first 200 and the
                // counter shows 200/200. setText fires this watcher again with the shortened text,
                // which then only updates the counter.
                if (content.length() > maxLength) {
                    content = content.substring(0, maxLength);
                    contentInput.setText(content);
                }

                contentCountView.setText(String.valueOf(content.length()) + "/" + maxLength);
            }
        });

        addImageButton.setOnClickListener(this::openPictureSelection);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.ll_module).setOnClickListener(this::openModuleSelection);
        findViewById(R.id.btn_commit).setOnClickListener(this::onCommitClick);
    }

    private void openPictureSelection(View view) {
        Intent intent = new Intent();
        intent.setClass(this, PictureSelectionActivity.class);
        // The picker receives how many images are already attached.
        intent.putExtra("SelectedPictureCount", imageList.size());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void openModuleSelection(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SelectionModuleActivity.class);
        // Request code 1000; the result is read in onActivityResult, which does not check the
        // code.
        intent.putExtra("Module", selectedModule);
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCommitClick(View view) {

    }

    @Override
    public void onImageLongClicked(FeedbackImageModel info) {
        // A long press on any image puts every image into delete mode, not just the pressed one.
        setImagesDeleteState(true);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageDeleted(FeedbackImageModel info) {
        // Removes by equality, then lets the add button reappear once the count drops below four.
        imageList.remove(info);
        imageAdapter.notifyDataSetChanged();
        updateAddButtonVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionHolder data) {
        if (data == null) {
            return;
        }

        // Events are delivered on the main thread, so the list and views are touched directly.
        addPictures(data.pictures);
        updateAddButtonVisibility();
    }

    private void addPictures(List<PictureSelectionModel> images) {
        if (images == null || images.size() == 0) {
            return;
        }

        int currentNum = imageList.size();
        int newNum = images.size();

        int maxNum = 4;

        // Trims the batch to the free slots, keeping the first entries. With 2 attached and 3
        // chosen, only the first 2 are added; with 4 attached, newNum becomes 0 and nothing is
        // added.
        if (currentNum + newNum >= maxNum) {
            newNum = maxNum - currentNum;
        }

        for (int i = 0; i < newNum; i++) {
            PictureSelectionModel selection = images.get(i);
            FeedbackImageModel image = new FeedbackImageModel();

            // Only the file path is copied from the picker's model; deleteState keeps its default.
            image.picturePath = selection.picturePath;

            imageList.add(image);
        }

        imageAdapter.notifyDataSetChanged();
    }

    private void setImagesDeleteState(boolean state) {
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).deleteState = state;
        }
    }

    private void updateAddButtonVisibility() {
        if (imageList.size() >= 4) {
            addImageButton.setVisibility(View.GONE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying a Module extra replaces the current module, whatever request or
        // result code came back. A result with no data leaves it unchanged.
        if (data == null) {
            return;
        }

        Object module = data.getSerializableExtra("Module");
        if (module == null) {
            return;
        }

        selectedModule = (SelectionModuleModel) data.getSerializableExtra("Module");
        // An empty name keeps the old label on screen even though selectedModule has been
        // replaced.
        if (!TextUtils.isEmpty(selectedModule.getModuleName())) {
            moduleNameView.setText(selectedModule.getModuleName());
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Slides out to the right, the reverse of the right-to-left animation used when opening
        // the pickers.
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so EventBus no longer holds the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
