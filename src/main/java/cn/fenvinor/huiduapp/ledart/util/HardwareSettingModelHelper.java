/*
 * Builds the flat row list for the hardware scan settings screen. The list holds an optional
 * section of user-created files, then a section of built-in default files, then one trailing
 * smart-button row. Both file lists come from the HardwareSetFileUtils singleton after
 * ensureLoaded, fetched with false and then true as the second argument to getFiles. Each file
 * becomes a HardwareScanMoreModel carrying its paths, id, index and position in its group. The row
 * is marked selected when its id equals the given fileId. For example, two user files and three
 * default files give 1+2+1+3+1 = 8 rows.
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
 * 描述：硬件图集扫描界面
 */

public class HardwareSettingModelHelper {
    /**
     * 获取硬件设置页面显示
     *
     * @param context    上下文
     * @param fileId     当前选中的文件ID
     * @param isSmartLed 是否支持智能设置
     * @return 模型
     */
    public static List<RecyclerViewDataModel> getHardwareScanPageListDatas(Context context, String fileId, boolean isSmartLed) {
        List<RecyclerViewDataModel> listDatas = new ArrayList<>();
        HardwareSetFileUtils hardwareSetFileUtils = HardwareSetFileUtils.getInstance();
        // Runs before both getFiles calls, with the same isSmartLed flag they use.
        hardwareSetFileUtils.ensureLoaded(context, isSmartLed);
        List<HardwareSetFile> userFilesList = hardwareSetFileUtils.getFiles(context, false, isSmartLed);//用户自定义
        // The user section and its header appear only when there is at least one user file; the
        // default header below is always added.
        if (!EmptyUtils.isEmpty(userFilesList)) {
            SectionModel mySection = new SectionModel();
            mySection.setSectionName(FenvinorApplication.getApp().getString(R.string.i_create_it));
            mySection.setItemType(ItemType.SECTION);
            listDatas.add(mySection);
            for (int i = 0; i < userFilesList.size(); i++) {
                HardwareSetFile hardwareSetFile = userFilesList.get(i);
                HardwareScanMoreModel defaultModel = new HardwareScanMoreModel();
                // Every row in a group gets the same group size and its own position. With three
                // user files the rows carry size 3 and indexes 0, 1 and 2.
                defaultModel.setGroupSize(userFilesList.size());
                defaultModel.setIndexOfGroup(i);
                defaultModel.setFileName(hardwareSetFile.getTag());
                defaultModel.setExtraInfo(hardwareSetFile.getExtra());
                defaultModel.setFileFPGAPath(hardwareSetFile.getFileFPGAPath());
                defaultModel.setFileNoFPGAPath(hardwareSetFile.getFileNoFPGAPath());
                defaultModel.setFileId(hardwareSetFile.getFileId());
                defaultModel.setFileIndex(hardwareSetFile.getFileIndex());
                // fileId must be non-null whenever either list has a file, since equals is called
                // on it. A fileId matching no file leaves every row unselected.
                defaultModel.setSelectedState(fileId.equals(hardwareSetFile.getFileId()));
                defaultModel.setType(HardwareScanMoreModel.Type.USER);
                defaultModel.setItemType(ItemType.HARDWARE_SCAN_USER);
                listDatas.add(defaultModel);
            }
        }

        // Added unconditionally, so the default header shows even when the built-in list is empty.
        SectionModel moreSection = new SectionModel();
        moreSection.setSectionName(FenvinorApplication.getApp().getString(R.string.default_default));
        moreSection.setItemType(ItemType.SECTION);
        listDatas.add(moreSection);
        //软件提供的默认方案
        List<HardwareSetFile> localFilesList = hardwareSetFileUtils.getFiles(context, true, isSmartLed);
        for (int i = 0; i < localFilesList.size(); i++) {
            HardwareSetFile hardwareSetFile = localFilesList.get(i);
            HardwareScanMoreModel moreModel = new HardwareScanMoreModel();
            moreModel.setGroupSize(localFilesList.size());
            moreModel.setIndexOfGroup(i);
            moreModel.setFileName(hardwareSetFile.getTag());
            moreModel.setExtraInfo(hardwareSetFile.getExtra());
            moreModel.setFileFPGAPath(hardwareSetFile.getFileFPGAPath());
            moreModel.setFileNoFPGAPath(hardwareSetFile.getFileNoFPGAPath());
            moreModel.setFileId(hardwareSetFile.getFileId());
            moreModel.setFileIndex(hardwareSetFile.getFileIndex());
            moreModel.setSelectedState(fileId.equals(hardwareSetFile.getFileId()));
            moreModel.setType(HardwareScanMoreModel.Type.LOCAL);
            moreModel.setItemType(ItemType.HARDWARE_SCAN_LOCAL);
            listDatas.add(moreModel);
        }

        // A bare model with only an item type, always appended last, after both sections.
        RecyclerViewDataModel hardwareScanFooterModel = new RecyclerViewDataModel();
        hardwareScanFooterModel.setItemType(ItemType.HARDWARE_SCAN_SMART_BUTTON);
        listDatas.add(hardwareScanFooterModel);

        return listDatas;
    }
}
