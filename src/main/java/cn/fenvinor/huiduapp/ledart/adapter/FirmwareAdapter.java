/*
 * Shows firmware entries in a RecyclerView, followed by one extra status row at the end. The item
 * count is the list size plus one, and getItemViewType returns 1 only for that last position. Each
 * firmware row reads its progress field to choose its look and click action: at 100 it shows a
 * radio mark and can become the selected entry, at 0 it shows a download icon and reports the
 * click to the listener, and any other value shows a progress bar. selectedIndex is shared by
 * setFirmwareList, the row click handler and getSelectedFirmware. The status row text comes from
 * updateStatus, which the caller sets.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.FirmwareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件列表适配器
 */
public class FirmwareAdapter extends RecyclerView.Adapter {
    // 选中项索引
    private int selectedIndex;
    // 固件列表
    private List<FirmwareModel> firmwareList = new ArrayList<>();
    // 固件选择监听
    private OnFirmwareSelectListener listener;
    // 是否处于可选模式
    private boolean selectable = true;
    // 固件版本升级状态
    private int updateStatus;


    /**
     * Copies the incoming list before clearing the field, so passing in this adapter's own list
     * from getFirmwareList does not empty it before the copy is taken. A null argument leaves the
     * list empty. No change notification is sent here, so the view redraws only when the adapter
     * is notified afterwards.
     */
    public void setFirmwareList(List<FirmwareModel> firmwareList) {
        List<FirmwareModel> source = firmwareList == null ? null : new ArrayList<>(firmwareList);
        this.firmwareList.clear();
        if (source != null) {
            this.firmwareList.addAll(source);
        }

        // Selects the first entry whose progress is exactly 100; for progress values 0, 100, 100
        // the index becomes 1. If no entry is at 100, selectedIndex keeps its previous value.
        for (int i = 0; i < this.firmwareList.size(); i++) {
            FirmwareModel firmware = this.firmwareList.get(i);
            if (firmware.progress == 100) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Returns the live backing list rather than a copy, so changes made by the caller alter what
     * the adapter shows.
     */
    public List<FirmwareModel> getFirmwareList() {
        return firmwareList;
    }

    /**
     * The new status only reaches the screen when the trailing row is next bound.
     */
    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 is the trailing status row from getItemViewType; every other type uses the
        // firmware row layout.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.list_item_firmware_update, parent, false);
            return new UpdateViewHolder(view);
        }

        View view = inflater.inflate(R.layout.list_item_firmware, parent, false);
        return new FirmwareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class rather than position, so firmwareList is indexed only for
        // firmware rows; the status row sits at position size, which is outside the list.
        if (holder instanceof FirmwareViewHolder) {
            FirmwareModel model = firmwareList.get(position);
            ((FirmwareViewHolder) holder).bind(model);
        } else if (holder instanceof UpdateViewHolder) {
            ((UpdateViewHolder) holder).bindStatus();
        }
    }

    @Override
    public int getItemCount() {
        // 多一项，固件列表后面显示更新
        return firmwareList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three firmware entries, positions 0 to 2 are type 0 and position 3 is type 1.
        if (position < firmwareList.size()) {
            return 0;
        }

        return 1;
    }

    /**
     * Returns null when the list is empty or the stored index falls outside the current list, for
     * example after a shorter list replaces a longer one.
     */
    public FirmwareModel getSelectedFirmware() {
        if (selectedIndex >= 0 && selectedIndex < firmwareList.size()) {
            return firmwareList.get(selectedIndex);
        }
        return null;
    }

    class FirmwareViewHolder extends RecyclerView.ViewHolder {
        // 版本号
        private TextView versionName;
        // 版本类型，标准，专属
        private TextView versionType;
        // 升级说明
        private TextView updateLog;
        // 下载进度
        private ProgressBar progressBar;
        // 下载图标
        private ImageView downloadIcon;
        // 选中图标
        private ImageView checkStateIcon;


        FirmwareViewHolder(View view) {
            super(view);

            versionName = view.findViewById(R.id.txt_version_name);
            versionType = view.findViewById(R.id.txt_version_type);
            updateLog = view.findViewById(R.id.txt_update_log);
            progressBar = view.findViewById(R.id.item_process_bar);
            downloadIcon = view.findViewById(R.id.download_img);
            checkStateIcon = view.findViewById(R.id.img_check_state);
            view.setOnClickListener(this::onItemClick);
        }

        /**
         * getAdapterPosition is negative while the holder is detached or the data is being
         * recalculated, so the click is dropped then. Selecting a progress-100 row rebinds every
         * row so the previously checked radio is redrawn unchecked. Progress-0 rows go to the
         * listener with their position, and rows with any other progress ignore the click.
         */
        private void onItemClick(View view) {
            int position = this.getAdapterPosition();
            if (position < 0) {
                return;
            }
            FirmwareModel firmware = firmwareList.get(position);
            if (firmware.progress == 100) {
                if (selectable) {
                    selectedIndex = this.getAdapterPosition();
                    FirmwareAdapter.this.notifyDataSetChanged();
                }
            } else if (firmware.progress == 0) {
                if (listener != null) {
                    listener.onFirmwareSelect(firmware, position);
                }
            }
        }

        /**
         * Sets all three state views to GONE first because holders are recycled, then shows only
         * the one that matches progress. The version text has each "HDV" replaced by "V", and a
         * null version shows as empty text. When selectable is false, progress-100 rows show no
         * indicator at all.
         */
        void bind(FirmwareModel firmwareModel) {
            Context context = FenvinorApplication.getAppContext();

            String ver = "";
            if (firmwareModel.version != null) {
                ver = firmwareModel.version.replace("HDV", "V");
            }

            versionName.setText(ver);
            versionType.setText(context.getString(firmwareModel.common
                    ? R.string.common_version : R.string.special_version));

            updateLog.setText(firmwareModel.updateLog);

            checkStateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            if (firmwareModel.progress == 100) {
                if (selectable) {
                    checkStateIcon.setVisibility(View.VISIBLE);
                    if (selectedIndex == this.getAdapterPosition()) {
                        checkStateIcon.setImageResource(R.drawable.circle_radio_checked);
                    } else {
                        checkStateIcon.setImageResource(R.drawable.circle_radio_unchecked);
                    }
                }
            } else if (firmwareModel.progress == 0) {
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class UpdateViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        UpdateViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            itemView.setOnClickListener(this::onClick);
        }

        /**
         * Maps updateStatus to the title: a negative value gives the connect-to-internet prompt, 1
         * gives the check-updates text, 200 gives the up-to-date text, and 100 or any other value
         * gives the update-success text.
         */
        void bindStatus() {
            Context context = FenvinorApplication.getAppContext();

            String title;
            if (updateStatus < 0) {
                title = context.getString(R.string.connect_internet_to_update_firmware_list);
            } else if (updateStatus == 1) {
                title = context.getString(R.string.check_updates);
            } else if (updateStatus == 100) {
                title = context.getString(R.string.firmware_list_update_success);
            } else if (updateStatus == 200) {
                title = context.getString(R.string.firmware_list_is_up_to_data);
            } else {
                title = context.getString(R.string.firmware_list_update_success);
            }

            titleView.setText(title);
        }

        /**
         * Clicking the status row has no effect.
         */
        private void onClick(View view) {
            // 空处理
        }
    }

    /**
     * 设置固件项目选择监听
     *
     * @param listener 监听
     */
    public void setOnFirmwareSelectListener(OnFirmwareSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 固件选择监听
     */
    public interface OnFirmwareSelectListener {
        /**
         * 选中固件
         *
         * @param firmware 固件
         * @param position 位置
         */
        void onFirmwareSelect(FirmwareModel firmware, int position);
    }
}
