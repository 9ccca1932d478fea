/*
 * Shows the saved screens and their programs, and turns list and button actions into dialogs and
 * editor activities. On every resume, loadPrograms reloads all screens through ScreenManager and
 * checks the first screen together with its programs. It then hands the list to the adapter and
 * switches the empty-state views. The adapter calls back into this fragment for settings, edit and
 * delete requests, and delete confirmations call back into the adapter. Sending collects the
 * checked program ids of the adapter's checked screen for a progress dialog. Editing picks the
 * single-color or full-color editor by screen type.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.ledart.adapter.ScreenListAdapter;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseFragment;
import cn.fenvinor.huiduapp.ledart.cache.ProgramInfo;
import cn.fenvinor.huiduapp.ledart.cache.ProgramItem;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CommonHintDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceSelectDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.SendProgressDialog;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramActivity;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScreenHelper;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目管理
 */

public class ProgramFragment extends BaseFragment implements ScreenListAdapter.ScreenActionCallback {

    private static final String TAG = "ProgramFragment";
    /**
     * Fragment-manager tags for the dialogs shown from this page.
     */
    private static final String SEND_PROGRAM_DIALOG = "SendProgramDialog";
    private static final String DELETE_PROGRAM_DIALOG = "deleteProgramDialog";
    private static final String DELETE_SCREEN_DIALOG = "deleteScreenDialog";
    /**
     * Used for the device selection dialog opened by both the new-screen button and the
     * add-program image.
     */
    private static final String ADD_SCREEN_DIALOG = "SelectDeviceDialog";

    private RecyclerView recyclerView;
    private ScreenListAdapter programAdapter;
    private Button sendButton;
    private View emptyView;
    private ImageView deleteImage;
    /**
     * Holds whichever confirmation was shown last, for program or screen deletion, so
     * dismissDialog can close it; each new request replaces the reference.
     */
    private CommonHintDialog confirmDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到此页面重新获取数据
        loadPrograms();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.fragment_program;
    }

    @Override
    protected void initData() {
        programAdapter = new ScreenListAdapter();
        // Registering this fragment as the callback is what routes list actions to
        // onScreenSettings, onProgramEdit and onDeleteRequested.
        programAdapter.setActionCallback(this);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        recyclerView = (RecyclerView) findView(R.id.screenList);
        sendButton = (Button) findView(R.id.btn_send_program);
        emptyView = findView(R.id.no_screen);
        deleteImage = (ImageView) findView(R.id.img_delete_program);

        sendButton.setOnClickListener(this::onSendProgramClick);
        findView(R.id.btn_new_screen).setOnClickListener(this::onNewScreenClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(programAdapter);
        // Replaces the DefaultItemAnimator set just above, so item changes appear without
        // animation.
        recyclerView.setItemAnimator(null);

        findView(R.id.img_add_program).setOnClickListener(this::onAddProgramClick);
        deleteImage.setOnClickListener(this::onDeleteClick);
    }

    private void onSendProgramClick(View view) {
        showSendDialog();
    }

    private void onNewScreenClick(View view) {
        showAddScreenDialog();
    }

    private void onAddProgramClick(View view) {
        // Adding a program goes through the same device selection flow as creating a new screen.
        showAddScreenDialog();
    }

    private void onDeleteClick(View view) {
        showDeleteScreenDialog();
    }

    private void updateEmptyState() {
        // 节目列表为空时显示/隐藏相关组件
        if (programAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
        }
    }

    private void loadPrograms() {
        List<ProgramInfo> allScreens = ScreenManager.loadAllScreens(getContext());
        for (int i = 0; i < allScreens.size(); i++) {
            // 默认显示第一个屏幕的节目及操作组件
            ProgramInfo screen = allScreens.get(i);
            // Only index 0 is checked, and each program copies its screen's flag. For example,
            // with three screens, all programs of the first are selected and those of the other
            // two are cleared, so sending right after a reload sends the first screen's programs.
            screen.setChecked(i == 0);
            for (ProgramItem item : screen.getChildren()) {
                item.setChecked(screen.isChecked());
            }
        }
        programAdapter.setScreens(allScreens);
        recyclerView.scrollToPosition(0);

        // Runs after setScreens because it decides visibility from the adapter's item count.
        updateEmptyState();
    }

    /**
     * 关闭当前弹窗
     */
    public void dismissDialog() {
        // Closes only the most recent confirmation; if none was ever shown the call does nothing.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * 屏幕设置
     */
    @Override
    public void onScreenSettings(ProgramInfo screen) {
        ScreenHelper.startScreenParam(getActivity(), screen, 1);
    }

    /**
     * 点击节目跳转到编辑节目页面
     *
     * @param screen  所属屏幕
     * @param program 被选节目
     */
    @Override
    public void onProgramEdit(ProgramInfo screen, ProgramItem program) {
        openProgramEditor(screen, program);
    }

    /**
     * 删除节目,在ListAdapter中调用弹框提示删除
     */
    @Override
    public void onDeleteRequested() {
        if (programAdapter != null) {
            confirmDialog = CommonHintDialog.newInstance(R.string.delete_program_dialog_delete, R.string.txt_delete_program);
            confirmDialog.setButtonText(getString(R.string.cancel), getString(R.string.confirm));
            confirmDialog.show(getChildFragmentManager(), DELETE_PROGRAM_DIALOG);
            // The sure listener only asks the adapter to remove its selected programs; the choice
            // of which programs is kept by the adapter.
            confirmDialog.setOnSureListener(this::deleteProgram);
        }
    }

    private void deleteProgram() {
        programAdapter.deleteSelectedPrograms();
    }

    private void showDeleteScreenDialog() {
        if (programAdapter != null) {
            confirmDialog = CommonHintDialog.newInstance(R.string.delete_program_dialog_delete, R.string.txt_delete_screen);
            confirmDialog.setButtonText(getString(R.string.cancel), getString(R.string.confirm));
            confirmDialog.show(getChildFragmentManager(), DELETE_SCREEN_DIALOG);
            confirmDialog.setOnSureListener(this::deleteScreen);
        }
    }

    private void deleteScreen() {
        programAdapter.deleteSelectedScreen();
        // Removing a screen can leave the list empty, so the empty-state views are refreshed right
        // after.
        updateEmptyState();
    }

    private void showAddScreenDialog() {
        FragmentManager manager = getFragmentManager();
        // getFragmentManager returns null while the fragment is not attached, so the dialog is
        // skipped with a warning.
        if (manager == null) {
            Log.w(TAG, "onAddScreenClick:: fragmentManager is null!");
            return;
        }

        // 显示添加设备弹窗
        DeviceSelectDialog dialog = DeviceSelectDialog.newInstance(false);
        dialog.setOnSelectListener(new DeviceSelectDialog.OnSelectListener() {
            @Override
            public void onCardChosen(CardConfig card) {
                // A chosen card passes only its card id to CreateScreenActivity; a null card is
                // logged and ignored.
                if (card == null) {
                    Log.w(TAG, "onSelectDevice:: card is null!");
                    return;
                }
                Intent intent = new Intent(getContext(), CreateScreenActivity.class);
                intent.putExtra("cardId", card.getCardId());
                startActivity(intent);
            }

            @Override
            public void onSeriesChosen(int seriesId, String ledArt) {
                // Choosing a series instead passes the series id and model string, with no card
                // id.
                Intent intent = new Intent(getContext(), CreateScreenActivity.class);
                intent.putExtra("cardType", seriesId);
                intent.putExtra("cardModel", ledArt);
                startActivity(intent);
            }
        });
        dialog.show(manager, ADD_SCREEN_DIALOG);
    }

    /**
     * 显示发送节目弹窗
     */
    private void showSendDialog() {
        FragmentManager manager = getFragmentManager();
        if (programAdapter == null || manager == null) {
            return;
        }

        // 获取当前屏幕Id及被选中的节目ID
        ProgramInfo selectedScreen = programAdapter.getCheckedScreen();
        // With no checked screen there is nothing to send, so a hint toast is shown.
        if (selectedScreen == null) {
            ToastUtil.showResource(R.string.unselect_program);
            return;
        }
        ArrayList<String> programIdList = new ArrayList<>();
        for (ProgramItem child : selectedScreen.getChildren()) {
            if (child.checked) {
                programIdList.add(child.id);
            }
        }
        // The same hint appears when the checked screen has no checked programs. For example, a
        // screen with programs A and B where only B is checked yields a list holding B's id.
        if (programIdList.isEmpty()) {
            ToastUtil.showResource(R.string.unselect_program);
            return;
        }

        // 显示发送节目弹窗
        SendProgressDialog dialog = SendProgressDialog.newInstance(selectedScreen.getScreenId(), selectedScreen.getScreenType(), programIdList);
        dialog.show(manager, SEND_PROGRAM_DIALOG);
    }

    /**
     * 根据屏幕类型打开对应编辑器: 为0时打开单色屏编辑器, 否则打开全彩屏编辑器
     */
    private void openProgramEditor(ProgramInfo screen, ProgramItem program) {
        // Screen type 0 selects the single-color editor; any other type, including negatives,
        // selects full color.
        if (screen.getScreenType() == 0) {
            openSingleColorProgram(screen.getScreenId(), program.id);
        } else {
            openFullColorProgram(screen.getScreenId(), program.id);
        }
    }

    private void openFullColorProgram(String screenName, String programId) {
        FragmentActivity activity = getActivity();
        // Returns without starting the editor when the fragment is detached, since the transition
        // call needs the activity.
        if (activity == null) return;

        Intent i = new Intent(getContext(), FcProgramActivity.class);
        i.putExtra("ScreenId", screenName);
        i.putExtra("ProgramId", programId);
        startActivity(i);
        // Zero for both animations opens the full-color editor with no transition, while the
        // single-color editor below slides in from the right.
        activity.overridePendingTransition(0, 0);
    }

    private void openSingleColorProgram(String screenName, String programId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Intent i = new Intent(getContext(), ScProgramActivity.class);
        // The screenName parameter carries the screen id, sent under the "ScreenId" extra.
        i.putExtra("ScreenId", screenName);
        i.putExtra("ProgramId", programId);
        startActivity(i);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

}
