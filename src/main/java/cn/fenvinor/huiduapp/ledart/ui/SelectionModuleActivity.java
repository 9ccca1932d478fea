/*
 * Shows a fixed list of module names and lets the user pick one, returning it to the caller under
 * the "Module" extra with result code 100. The module passed in under the same key marks the
 * matching entry as selected. The result is preset to that module, so leaving without a pick hands
 * it back unchanged. Picks are matched by module name, so selection follows the text of the string
 * resources, and every exit through finish adds a slide transition.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.SelectionModuleAdapter;
import cn.fenvinor.huiduapp.ledart.entity.model.SelectionModuleModel;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectionModuleActivity extends BaseActivity implements SelectionModuleAdapter.ModuleSelectListener {

    private List<SelectionModuleModel> moduleList;
    private SelectionModuleAdapter adapter;

    /**
     * Module received from the caller; null when the extra is missing.
     */
    private SelectionModuleModel selectedModule;

    /**
     * Kept for the activity's lifetime so each pick overwrites the same result.
     */
    private Intent resultIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        // getSerializableExtra returns null when the extra is absent; syncSelectState then leaves
        // the models untouched and the preset result carries null.
        selectedModule = (SelectionModuleModel) getIntent().getSerializableExtra("Module");
        moduleList = createModules();
        resultIntent = new Intent();
        resultIntent.putExtra("Module", selectedModule);
        // Setting the result now means leaving before any pick still returns code 100.
        setResult(100, resultIntent);
    }

    private void initView() {
        setContentView(R.layout.activity_selection_module);
        SystemBarHelper.integrationStatusBar(this);

        RecyclerView recycler = findViewById(R.id.recycler_view_module);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is built so the first draw already shows the caller's
        // choice.
        syncSelectState();
        adapter = new SelectionModuleAdapter(this, moduleList);
        adapter.setModuleSelectListener(this);
        recycler.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    /**
     * Marks every entry whose name equals the picked one and clears the rest. The result is
     * updated for each match, so with two equal names the later one is returned. The activity
     * stays open, and the adapter redraws all rows.
     */
    @Override
    public void onModuleSelected(SelectionModuleModel curModule) {
        for (int i = 0; i < moduleList.size(); i++) {
            SelectionModuleModel module = moduleList.get(i);

            module.setSelectState(module.getModuleName().equals(curModule.getModuleName()));
            if (module.isSelectState()) {
                resultIntent.putExtra("Module", module);
                setResult(100, resultIntent);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Sixteen entries in display order, each holding only a localized name.
     */
    private List<SelectionModuleModel> createModules() {
        List<SelectionModuleModel> modules = new ArrayList<>();
        SelectionModuleModel other = new SelectionModuleModel();
        other.setModuleName(getString(R.string.other));
        modules.add(other);
        SelectionModuleModel userCenter = new SelectionModuleModel();
        userCenter.setModuleName(getString(R.string.user_center_title));
        modules.add(userCenter);
        SelectionModuleModel modelSelectionTool=new SelectionModuleModel();
        modelSelectionTool.setModuleName(getString(R.string.model_selection_tool));
        modules.add(modelSelectionTool);
        SelectionModuleModel deviceList = new SelectionModuleModel();
        deviceList.setModuleName(getString(R.string.device_list));
        modules.add(deviceList);
        SelectionModuleModel wifiList = new SelectionModuleModel();
        wifiList.setModuleName(getString(R.string.selection_module_wifi_list));
        modules.add(wifiList);
        SelectionModuleModel programEdit = new SelectionModuleModel();
        programEdit.setModuleName(getString(R.string.selection_module_program_edit));
        modules.add(programEdit);
        SelectionModuleModel programSend = new SelectionModuleModel();
        programSend.setModuleName(getString(R.string.program_send_title));
        modules.add(programSend);
        SelectionModuleModel switchSetting = new SelectionModuleModel();
        switchSetting.setModuleName(getString(R.string.detail_operate_switch_setting));
        modules.add(switchSetting);
        SelectionModuleModel luminanceSetting = new SelectionModuleModel();
        luminanceSetting.setModuleName(getString(R.string.detail_operate_luminance_setting));
        modules.add(luminanceSetting);
        SelectionModuleModel timeCorrection = new SelectionModuleModel();
        timeCorrection.setModuleName(getString(R.string.fc_detail_operate_time_correction));
        modules.add(timeCorrection);
        SelectionModuleModel hardwareSetting = new SelectionModuleModel();
        hardwareSetting.setModuleName(getString(R.string.set_HardwareSetting));
        modules.add(hardwareSetting);
        SelectionModuleModel remoteDevice = new SelectionModuleModel();
        remoteDevice.setModuleName(getString(R.string.remote_device));
        modules.add(remoteDevice);
        SelectionModuleModel wifiSetting = new SelectionModuleModel();
        wifiSetting.setModuleName(getString(R.string.wifi_setting));
        modules.add(wifiSetting);
        SelectionModuleModel camera = new SelectionModuleModel();
        camera.setModuleName(getString(R.string.fc_detail_operate_camera));
        modules.add(camera);
        SelectionModuleModel throwAFling = new SelectionModuleModel();
        throwAFling.setModuleName(getString(R.string.fc_detail_throw_a_fling));
        modules.add(throwAFling);
        SelectionModuleModel screenParam = new SelectionModuleModel();
        screenParam.setModuleName(getString(R.string.detail_operate_screen_parme));
        modules.add(screenParam);
        return modules;
    }

    /**
     * A name that matches no entry leaves every row cleared.
     */
    private void syncSelectState() {
        if (selectedModule == null) {
            return;
        }
        for (int i = 0; i < moduleList.size(); i++) {
            SelectionModuleModel module = moduleList.get(i);
            if (module.getModuleName().equals(selectedModule.getModuleName())) {
                module.setSelectState(true);
            } else {
                module.setSelectState(false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

}
