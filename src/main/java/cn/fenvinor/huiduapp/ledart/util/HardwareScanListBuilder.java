/*
 * Turns the cached hardware setting files into the flat row list a RecyclerView adapter shows. The
 * list has an optional section of user-created files, a section of bundled local files, and a
 * trailing smart-button row. It first asks HardwareSetFileUtils to load both lists, then copies
 * each HardwareSetFile into a HardwareScanMoreModel and marks the one whose id matches the
 * selection. Row kinds are told apart only by their ItemType.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.HardwareScanMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Util for building list data.
 */
public class HardwareScanListBuilder {

    /**
     * selectId must not be null, since each row calls selectId.equals. With 2 user files and 3
     * local files the result has 8 rows: user header, 2 user rows, local header, 3 local rows and
     * the smart button.
     */
    public static List<RecyclerViewDataModel> buildScanItems(Context context, String selectId, boolean isLoadFPGA) {
        List<RecyclerViewDataModel> viewModelList = new ArrayList<>();
        HardwareSetFileUtils hardwareSetFileUtils = HardwareSetFileUtils.getInstance();
        // Loading both lists here means the getFiles calls below return the cached lists. The FPGA
        // flag only counts on the load that fills an empty list.
        hardwareSetFileUtils.ensureLoaded(context, isLoadFPGA);
        //用户
        List<HardwareSetFile> userFiles = hardwareSetFileUtils.getFiles(context, false, isLoadFPGA);
        // The user header and its rows are left out entirely when there are no user files, so the
        // list then starts with the local header.
        if (!EmptyUtils.isEmpty(userFiles)) {
            //用户历史创建
            SectionModel userSection = new SectionModel();
            userSection.setSectionName(FenvinorApplication.getAppContext().getString(R.string.i_create_it));
            userSection.setItemType(ItemType.SECTION);
            viewModelList.add(userSection);

            for (int i = 0; i < userFiles.size(); i++) {
                HardwareSetFile hardWareFile = userFiles.get(i);
                HardwareScanMoreModel userViewModel = new HardwareScanMoreModel();
                // Group size and index give each row its position within its own section; the
                // second of two user rows gets index 1 and size 2.
                userViewModel.setGroupSize(userFiles.size());
                userViewModel.setIndexOfGroup(i);
                userViewModel.setFileName(hardWareFile.getTag());
                userViewModel.setExtraInfo(hardWareFile.getExtra());
                userViewModel.setFileFPGAPath(hardWareFile.getFileFPGAPath());
                userViewModel.setFileNoFPGAPath(hardWareFile.getFileNoFPGAPath());
                userViewModel.setFileId(hardWareFile.getFileId());
                userViewModel.setFileIndex(hardWareFile.getFileIndex());
                userViewModel.setSelectedState(selectId.equals(hardWareFile.getFileId()));
                userViewModel.setType(HardwareScanMoreModel.Type.USER);
                userViewModel.setItemType(ItemType.HARDWARE_SCAN_USER);
                viewModelList.add(userViewModel);
            }
        }

        // The local header is always added, even when no bundled files were parsed.
        SectionModel localSection = new SectionModel();
        localSection.setSectionName(FenvinorApplication.getAppContext().getString(R.string.default_default));
        localSection.setItemType(ItemType.SECTION);
        viewModelList.add(localSection);

        List<HardwareSetFile> localFiles = hardwareSetFileUtils.getFiles(context, true, isLoadFPGA);
        for (int i = 0; i < localFiles.size(); i++) {
            HardwareSetFile hardWareFile = localFiles.get(i);
            HardwareScanMoreModel userViewModel = new HardwareScanMoreModel();
            userViewModel.setGroupSize(localFiles.size());
            userViewModel.setIndexOfGroup(i);
            userViewModel.setFileName(hardWareFile.getTag());
            userViewModel.setExtraInfo(hardWareFile.getExtra());
            userViewModel.setFileFPGAPath(hardWareFile.getFileFPGAPath());
            userViewModel.setFileNoFPGAPath(hardWareFile.getFileNoFPGAPath());
            userViewModel.setFileId(hardWareFile.getFileId());
            userViewModel.setFileIndex(hardWareFile.getFileIndex());
            userViewModel.setSelectedState(selectId.equals(hardWareFile.getFileId()));
            userViewModel.setType(HardwareScanMoreModel.Type.LOCAL);
            userViewModel.setItemType(ItemType.HARDWARE_SCAN_LOCAL);
            viewModelList.add(userViewModel);
        }

        // A bare RecyclerViewDataModel is enough here because the smart-button row carries no file
        // data, only its item type.
        RecyclerViewDataModel smartBtnViewModel = new RecyclerViewDataModel();
        smartBtnViewModel.setItemType(ItemType.HARDWARE_SCAN_SMART_BUTTON);
        viewModelList.add(smartBtnViewModel);

        return viewModelList;
    }
}
