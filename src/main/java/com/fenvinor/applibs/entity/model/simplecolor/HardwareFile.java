/*
 * Serializable description of one hardware file choice: a name, two path strings (FPGA and
 * no-FPGA), an image source string and a checked flag. Only the checked flag can change after
 * construction; the no-argument constructor leaves the strings null and the flag false.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import java.io.Serializable;

public class HardwareFile implements Serializable {

    private String fileName;
    private String fileFPGAPath;
    private String fileNoFPGAPath;
    private String strImgSrc;
    private boolean checkedFlag;

    public String getFileName() {
        return fileName;
    }

    public String getFileFPGAPath() {
        return fileFPGAPath;
    }

    public String getFileNoFPGAPath() {
        return  fileNoFPGAPath;
    }

    public String getStrImgSrc() {
        return strImgSrc;
    }

    public boolean getCheckedFlag() {
        return checkedFlag;
    }

    public void setCheckedFlag(boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
    }

    public HardwareFile() {
    }

    public HardwareFile(String fileName, String fileFPGAPath, String fileNoFPGAPath, String strImgSrc, boolean checkedFlag) {
        this.fileName = fileName;
        this.fileFPGAPath = fileFPGAPath;
        this.fileNoFPGAPath = fileNoFPGAPath;
        this.strImgSrc = strImgSrc;
        this.checkedFlag = checkedFlag;
    }
}
