package cn.fenvinor.huiduapp.ledart.entity.model;

import com.fenvinor.applibs.firmware.Firmware;

import java.util.List;

/**
 * 文件描述: 这个实体为升级用
 */

public class FirmwareModel {
    /**
     * 通用模式
     */
    public boolean common;
    /**
     * 升级文件的本地文件路径
     */
    public String filePath;
    /**
     * 固件版本号
     */
    public String version;
    /**
     * 升级日志
     */
    public String updateLog;
    /**
     * 升级进度
     */
    public int progress;

    /**
     * 通用模式具体文件列表储存字段
     */
    public List<Firmware> list;

}
