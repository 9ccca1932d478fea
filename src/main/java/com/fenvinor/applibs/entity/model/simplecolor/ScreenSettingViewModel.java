/*
 * Holds the settings for one screen: the width and height handed to ScreenSettingModel, gray and
 * color modes, a card, file paths, a file id and type, raw file bytes, a list of hardware files,
 * single module size and a nested hardware setting record. It is a plain mutable holder that
 * validates nothing; each constructor fixes a different subset of values and setters fill in the
 * rest afterwards. The static nested HardWareSettingViewModel keeps polarity flags and timing
 * integers and is attached only through setHardWareSettingViewModel. getDataProperty is the one
 * method that turns a number into a value rather than returning a stored field.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;

import java.io.Serializable;
import java.util.List;

/**
 * Width and height go to ScreenSettingModel through super; every other value is kept in this
 * class's own private fields, declared throughout the body and read back by the plain getters.
 */
public class ScreenSettingViewModel extends ScreenSettingModel implements Serializable {
    /**
     * Null until setFiles is called, since no constructor fills it; getHardWareFiles returns this
     * same list reference, so a caller's later changes to the list show through here.
     */
    private List<HardwareFile> files;

    public SimpleColorCard.ColorMode getColorMode() {
        return colorMode;
    }

    public SimpleColorCard.GrayMode getGrayMode() {
        return grayMode;
    }

    public String getFilePath() {
        return filePath;
    }

    public Card getCard() {
        return card;
    }

    public List<HardwareFile> getHardWareFiles() {
        return files;
    }

    public void setFiles(List<HardwareFile> files) {
        this.files = files;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Null until setFileId, because no constructor assigns it.
     */
    private String fileId;

    public void setHardWareSettingViewModel(HardWareSettingViewModel hardWareSettingViewModel) {
        this.hardWareSettingViewModel = hardWareSettingViewModel;
    }

    /**
     * Static, so it holds no link to an outer instance and can be created and serialized on its
     * own.
     */
    public static class HardWareSettingViewModel implements Serializable {
        private DataProperty dataPolarity;
        private DataProperty OEPolarity;
        private DataProperty lockMemeryPolarity;
        private DataProperty CLKPolarity;
        private DataProperty dataMirrorPolarity;
        private boolean isUsing138;
        private int clockFrequence;
        private int lineRemove;
        private int scanFrequence;
        private int memorySize;
        private int icType;

        /**
         * The initializer runs before any constructor body, so the no-argument and nine-argument
         * constructors leave priorityType at 1 while memorySize and icType stay 0; memorySize 0
         * differs from DEFAULT_MEMORYSIZE.
         */
        private int priorityType = DEFAULT_PRIORITYTYPE;

        public HardWareSettingViewModel() {
        }

        /**
         * Leaves memorySize and icType at 0 and priorityType at its initializer value of 1.
         */
        public HardWareSettingViewModel(DataProperty dataPolarity, DataProperty OEPolarity, DataProperty lockMemeryPolarity, DataProperty CLKPolarity, DataProperty dataMirrorPolarity, boolean isUsing138, int clockFrequence, int lineRemove, int scanFrequence) {
            this.dataPolarity = dataPolarity;
            this.OEPolarity = OEPolarity;
            this.lockMemeryPolarity = lockMemeryPolarity;
            this.CLKPolarity = CLKPolarity;
            this.dataMirrorPolarity = dataMirrorPolarity;
            this.isUsing138 = isUsing138;
            this.clockFrequence = clockFrequence;
            this.lineRemove = lineRemove;
            this.scanFrequence = scanFrequence;
        }

        /**
         * The last three ints come in the order memorySize, priorityType, icType, which is not the
         * declaration order of the fields; all are int, so swapped arguments still compile.
         */
        public HardWareSettingViewModel(DataProperty dataPolarity, DataProperty OEPolarity, DataProperty lockMemeryPolarity, DataProperty CLKPolarity, DataProperty dataMirrorPolarity, boolean isUsing138, int clockFrequence, int lineRemove, int scanFrequence, int memorySize, int priorityType, int icType) {
            this.dataPolarity = dataPolarity;
            this.OEPolarity = OEPolarity;
            this.lockMemeryPolarity = lockMemeryPolarity;
            this.CLKPolarity = CLKPolarity;
            this.dataMirrorPolarity = dataMirrorPolarity;
            this.isUsing138 = isUsing138;
            this.clockFrequence = clockFrequence;
            this.lineRemove = lineRemove;
            this.scanFrequence = scanFrequence;
            this.memorySize = memorySize;
            this.priorityType = priorityType;
            this.icType = icType;
        }

        public DataProperty getDataPolarity() {
            return dataPolarity;
        }

        public DataProperty getOEPolarity() {
            return OEPolarity;
        }

        public DataProperty getLockMemeryPolarity() {
            return lockMemeryPolarity;
        }

        public DataProperty getCLKPolarity() {
            return CLKPolarity;
        }

        public DataProperty getDataMirrorPolarity() {
            return dataMirrorPolarity;
        }

        /**
         * Reads the same isUsing138 field that setUsing138 writes, although the two names do not
         * match.
         */
        public boolean getisUsing138() {
            return isUsing138;
        }

        public int getClockFrequence() {
            return clockFrequence;
        }

        public int getMemorySize() {
            return memorySize;
        }

        public int getLineRemove() {
            return lineRemove;
        }

        public int getPriorityType() {
            return priorityType;
        }

        public int getScanFrequence() {
            return scanFrequence;
        }

        public int getIcType() {
            return icType;
        }


        public void setDataPolarity(DataProperty dataPolarity) {
            this.dataPolarity = dataPolarity;
        }

        public void setOEPolarity(DataProperty OEPolarity) {
            this.OEPolarity = OEPolarity;
        }

        public void setLockMemeryPolarity(DataProperty lockMemeryPolarity) {
            this.lockMemeryPolarity = lockMemeryPolarity;
        }

        public void setCLKPolarity(DataProperty CLKPolarity) {
            this.CLKPolarity = CLKPolarity;
        }

        public void setDataMirrorPolarity(DataProperty dataMirrorPolarity) {
            this.dataMirrorPolarity = dataMirrorPolarity;
        }

        public void setLineRemove(int lineRemove) {
            this.lineRemove = lineRemove;
        }

        public void setScanFrequence(int scanFrequence) {
            this.scanFrequence = scanFrequence;
        }

        public void setUsing138(boolean using138) {
            isUsing138 = using138;
        }

        public void setClockFrequence(int clockFrequence) {
            this.clockFrequence = clockFrequence;
        }

        public void setMemorySize(int memorySize) {
            this.memorySize = memorySize;
        }

        public void setPriorityType(int priorityType) {
            this.priorityType = priorityType;
        }

        public void setIcType(int icType) {
            this.icType = icType;
        }


        /**
         * Only DEFAULT_PRIORITYTYPE is applied here, through the field initializer; the other
         * defaults take effect only when a caller passes them in.
         */
        public final static int DEFAULT_MEMORYSIZE = 1;
        public final static int DEFAULT_SCANFREQUENCE = 1;
        public final static int DEFAULT_LINEREMOVE = 80;
        public final static int DEFAULT_CLOCKFREQUENCE = 1;
        public final static int DEFAULT_PRIORITYTYPE = 1;
        public final static int DEFAULT_ICTYPE = 0;

    }

    /**
     * Stays 0 under every constructor except the no-argument one, which sets it to 8.
     */
    private int singleWidth; //单模组宽度

    private int singleHeight;//单模组高度

    public HardWareSettingViewModel getHardWareSettingViewModel() {
        return hardWareSettingViewModel;
    }

    /**
     * Null until setHardWareSettingViewModel is called; no constructor creates one, so callers
     * must check for null before reading the polarity or timing values.
     */
    private HardWareSettingViewModel hardWareSettingViewModel;

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    /**
     * Holds the array reference passed to setFileData, so writes into that array stay visible
     * here.
     */
    private byte[] fileData;


    public void setSingleHeight(int singleHeight) {
        this.singleHeight = singleHeight;
    }

    public void setSingleWidth(int singleWidth) {
        this.singleWidth = singleWidth;
    }

    public void setCreateFilePath(String createFilePath) {
        this.createFilePath = createFilePath;
    }

    public void setFileIdType(int fileIdType) {
        this.fileIdType = fileIdType;
    }

    /**
     * Set only through setCreateFilePath and kept apart from filePath, which the constructors
     * assign.
     */
    private String createFilePath;

    public String getCreateFilePath() {
        return createFilePath;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public String getFileId() {
        return fileId;
    }

    public int getFileIdType() {
        return fileIdType;
    }

    /**
     * Set only through setFileIdType, so it reads 0 until a caller assigns it.
     */
    private int fileIdType;

    /**
     * Default screen of 256 by 32 with one-bit gray, single color and 8 by 8 modules; card,
     * filePath and the hardware record stay null.
     */
    public ScreenSettingViewModel() {
        super(256, 32);
        grayMode = SimpleColorCard.GrayMode.OneBit;
        colorMode = SimpleColorCard.ColorMode.SINGLE;
        singleHeight = 8;
        singleWidth = 8;
    }

    /**
     * Single module width and height stay 0 here, unlike in the no-argument constructor.
     */
    public ScreenSettingViewModel(int width, int height, SimpleColorCard.GrayMode graymode, SimpleColorCard.ColorMode colorMode) {
        super(width, height);
        this.grayMode = graymode;
        this.colorMode = colorMode;
    }

    private Card card;

    /**
     * filePath is stored as given, and getFilePath returns it.
     */
    public ScreenSettingViewModel(Card card, String filePath, int width, int height, SimpleColorCard.GrayMode graymode, SimpleColorCard.ColorMode colorMode) {
        super(width, height);
        this.grayMode = graymode;
        this.colorMode = colorMode;
        this.card = card;
        this.filePath = filePath;
    }

    /**
     * Passes id, sourceId and sourceName to the five-argument superclass constructor; filePath and
     * card stay null.
     */
    public ScreenSettingViewModel(String id, String sourceId, String sourceName, int width, int height, SimpleColorCard.GrayMode graymode, SimpleColorCard.ColorMode colorMode) {
        super(id, sourceId, sourceName, width, height);
        this.grayMode = graymode;
        this.colorMode = colorMode;
    }

    /**
     * Same as the constructor above, with filePath also stored.
     */
    public ScreenSettingViewModel(String id, String sourceId, String sourceName, int width, int height, SimpleColorCard.GrayMode graymode, SimpleColorCard.ColorMode colorMode, String filePath) {
        super(id, sourceId, sourceName, width, height);
        this.grayMode = graymode;
        this.colorMode = colorMode;
        this.filePath = filePath;
    }

    /**
     * Compares the number with the ordinal of HighPolarity and returns HighPolarity on a match;
     * every other value, including negative or out-of-range numbers, falls through to LowPolarity.
     * So if HighPolarity's ordinal is 0, input 0 gives HighPolarity and 1, 5 or -1 give
     * LowPolarity. It reads no instance state.
     */
    public DataProperty getDataProperty(int dataProperty){
        if(dataProperty == DataProperty.HighPolarity.ordinal())
            return DataProperty.HighPolarity;
        return DataProperty.LowPolarity;
    }

    /**
     * These two fields are declared in this class and are what getGrayMode and getColorMode
     * return; every constructor assigns them, and only the no-argument one picks fixed values.
     */
    private SimpleColorCard.GrayMode grayMode;
    private SimpleColorCard.ColorMode colorMode;

    private String filePath;
}
