/*
 * Builds the single-color screen's settings grid. Each card change rebuilds a fixed list of seven
 * setting tiles, which initViews shows in a three-column grid. onItemClick turns a tapped tile
 * into an Intent for the matching settings activity. The hardware and remote tiles call
 * openDeviceList instead when the Intent has no usable IP. onActivityResult, for request code 11,
 * then opens the remembered tile's page for the picked card. The tapped tile survives recreation
 * because its category name is saved in the instance state bundle.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.HomeDetailAdapter;
import cn.fenvinor.huiduapp.ledart.listener.ItemClickListener;
import cn.fenvinor.huiduapp.ledart.entity.model.HomeDetailItemModel;
import cn.fenvinor.huiduapp.ledart.entity.option.HintMode;
import cn.fenvinor.huiduapp.ledart.entity.option.SettingCategory;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseDetailFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.hardware.HardwareMainActivity;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.fenvinor.applibs.common.CardManager;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScreenHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.List;

public class SingleDetailFragment extends BaseDetailFragment implements ItemClickListener {
    /**
     * Tile last accepted by onItemClick. onActivityResult reads it to choose the page to open, and
     * onSaveInstanceState stores its category.
     */
    private HomeDetailItemModel selectedItem;
    /**
     * Null until onCardChanged first runs; each card change swaps in a newly built list.
     */
    private List<HomeDetailItemModel> itemList;

    @Override
    protected void onCardChanged() {
        super.onCardChanged();
        // The whole tile list is rebuilt from scratch on every card change.
        resolveCardManager();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        super.initViews(savedInstanceState, rootView);
        // Restore works only if onCardChanged already built itemList; otherwise selectedItem stays
        // unset. The saved string is compared with each tile's enum name, and when nothing
        // matches, the previous selectedItem is kept.
        if (savedInstanceState != null && itemList != null) {
            String category = savedInstanceState.getString("selectedCategory");
            for (HomeDetailItemModel item : itemList) {
                if (item.getItemType().name().equals(category)) {
                    selectedItem = item;
                }
            }
        }
        setupRecycler();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no tile was tapped, so the restore step later reads a null
        // category and matches no tile.
        if (selectedItem != null) {
            outState.putString("selectedCategory", selectedItem.getItemType().name());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps within the debounce interval are ignored without any message.
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        // Drops taps whose position falls outside itemList, including when the list was never
        // built.
        if (itemList == null || itemList.size() <= position) {
            return;
        }
        // selectedItem changes only after this check passes, so a rejected tap leaves the earlier
        // selection for onActivityResult.
        if (!ensureCardProvider()) {
            return;
        }
        selectedItem = itemList.get(position);
        Intent intent = buildSkipIntent();
        intent.putExtra("title", getString(selectedItem.getStringId()));
        // pageType differs per page: brightness and switch use NORMAL, time uses HIDE_HINT, wifi,
        // hardware and remote use HIDE_GROUP, and firmware gets none.
        switch (selectedItem.getItemType()) {
            case WIFI:
                openWifi(intent);
                break;
            case BRIGHTNESS:
                intent.putExtra("pageType", HintMode.NORMAL.name());
                intent.setClass(getContext(), BrightnessActivity.class);
                startActivity(intent);
                break;
            case TIME:
                intent.putExtra("pageType", HintMode.HIDE_HINT.name());
                intent.setClass(getContext(), DateTimeActivity.class);
                startActivity(intent);
                break;
            case SWITCH:
                intent.putExtra("pageType", HintMode.NORMAL.name());
                intent.setClass(getContext(), SwitchActivity.class);
                startActivity(intent);
                break;
            case FIRMWARE:
                openFirmware(intent);
                break;
            case HARDWARE:
                openHardware(intent);
                break;
            case REMOTE:
                openRemote(intent);
                break;
        }
    }

    private void resolveCardManager() {
        // Insertion order is grid order. With three columns, row one is switch, brightness, time;
        // row two is hardware, remote, wifi; firmware sits alone on row three.
        itemList = new ArrayList<>();
        HomeDetailItemModel itemModel;
        itemModel = new HomeDetailItemModel(SettingCategory.SWITCH, R.drawable.oval_bg_7,
                R.drawable.shutdown, R.string.detail_operate_switch_setting, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.BRIGHTNESS, R.drawable.oval_bg_8,
                R.drawable.luminance, R.string.detail_operate_luminance_setting, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.TIME, R.drawable.oval_bg_9, R.drawable.date,
                R.string.fc_detail_operate_time_correction, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.HARDWARE, R.drawable.oval_bg_6,
                R.drawable.hardware_setting, R.string.set_HardwareSetting, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.REMOTE, R.drawable.oval_bg_5,
                R.drawable.operate_remote_control, R.string.remote_device, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.WIFI, R.drawable.oval_bg_5,
                R.drawable.wifi_setting, R.string.wifi_setting, 1);
        itemList.add(itemModel);
        itemModel = new HomeDetailItemModel(SettingCategory.FIRMWARE, R.drawable.oval_bg_10, R.drawable.firmware,
                R.string.upgrade_firmware, 1);
        itemList.add(itemModel);
    }

    private void setupRecycler() {
        // The adapter is made once. Later calls only re-attach a new three-column layout manager
        // and the existing adapter to recyclerView.
        if (adapter == null) {
            adapter = new HomeDetailAdapter(hostActivity, itemList);
            adapter.setItems(itemList);
            adapter.setOnItemClickListener(this);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 3));
        recyclerView.setAdapter(adapter);
    }

    private void openHardware(Intent intent) {
        String ip = intent.getStringExtra("ip");
        if (TextUtils.isEmpty(ip)) {
            openDeviceList(1, SettingCategory.HARDWARE.ordinal());
            return;
        } else if ("0.0.0.0".equals(ip)) {
            openDeviceList(1, SettingCategory.HARDWARE.ordinal());
            return;
        }
        intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
        intent.setClass(getContext(), HardwareMainActivity.class);
        startActivity(intent);
    }

    private void openRemote(Intent intent) {
        String ip = intent.getStringExtra("ip");
        // Same address rule as openHardware, but with the REMOTE ordinal.
        if (TextUtils.isEmpty(ip)) {
            openDeviceList(1, SettingCategory.REMOTE.ordinal());
            return;
        }
        if ("0.0.0.0".equals(ip)) {
            openDeviceList(1, SettingCategory.REMOTE.ordinal());
            return;
        }
        intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
        intent.setClass(getContext(), RemoteActivity.class);
        startActivity(intent);
    }

    private void openWifi(Intent intent) {
        String ip = intent.getStringExtra("ip");
        if (TextUtils.isEmpty(ip)) {
            ToastUtil.showIfEnabled(getString(R.string.not_support_operate), 1);
            return;
        }
        if ("0.0.0.0".equals(ip)) {
            ToastUtil.showIfEnabled(getString(R.string.not_support_operate), 1);
            return;
        }
        String uuid = intent.getStringExtra("uuid");
        // An empty uuid ends here with no message. Otherwise the card found for it is cast to
        // SimpleColorCard, and WifiSettingActivity opens only when its model reports WiFi support.
        if (!TextUtils.isEmpty(uuid)) {
            SimpleColorCard dataModel = (SimpleColorCard) CardManager.getInstance().findCard(uuid);
            if (dataModel.getModel().isSupportWiFi()) {
                intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
                intent.setClass(getContext(), WifiSettingActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.showIfEnabled(getString(R.string.not_support_operate), 1);
            }
        }
    }

    private void openFirmware(Intent intent) {
        // Firmware opens without any IP check and without a pageType extra.
        intent.setClass(getContext(), FirmwareActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SingleDetailFragment", "onActivityResult: ");
        // Only request code 11 is handled; missing data, an empty CardId or an unknown card all
        // return without opening anything.
        if (requestCode == 11) {
            if (data == null) {
                return;
            }
            String uuid = data.getStringExtra("CardId");
            if (TextUtils.isEmpty(uuid)) {
                return;
            }
            Card dataModel = CardManager.getInstance().findCard(uuid);
            if (dataModel == null) {
                return;
            }
            // Open the page of the selected item for the card picked from the device list
            Intent intent = new Intent();
            // Depends on selectedItem from the earlier tap or from restored state. Wifi here uses
            // NORMAL, whereas the tap path uses HIDE_GROUP.
            intent.putExtra("title", getString(selectedItem.getStringId()));
            if (selectedItem.getItemType() == SettingCategory.WIFI) {
                intent.putExtra("pageType", HintMode.NORMAL.name());
                intent.setClass(getContext(), WifiSettingActivity.class);
            } else if (selectedItem.getItemType() == SettingCategory.REMOTE) {
                intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
                intent.setClass(getContext(), RemoteActivity.class);
            } else if (selectedItem.getItemType() == SettingCategory.HARDWARE) {
                intent.putExtra("pageType", HintMode.HIDE_GROUP.name());
                intent.setClass(getContext(), HardwareMainActivity.class);
            }
            intent.putExtra("uuid", dataModel.getCardId());
            // A null or empty card name is sent as "HD-?". The uuid and ip keys match those that
            // openWifi, openHardware and openRemote read.
            intent.putExtra("cardName", (dataModel.getName() == null || dataModel.getName().length() == 0) ? "HD-?" : dataModel.getName());
            intent.putExtra("ip", dataModel.getNetParams().getIpAddress());
            startActivity(intent);
        }
    }
}
