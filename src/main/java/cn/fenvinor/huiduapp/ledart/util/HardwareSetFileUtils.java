/*
 * Keeps two in-memory lists of hardware setting files and serves lookups, additions, removals and
 * persistence over them. The bundled list is described by tagFile.json in assets, and the user
 * list by tag.json in the app's external files directory. Both lists live in static fields, so
 * every caller shares them. Each accessor fills a list lazily when it is null or empty, and after
 * that the FPGA flag passed in is ignored for that list. Bundled entries also carry header values
 * parsed from their data file by parseHeader. The class also parses card configuration JSON and
 * color and gray mode names.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HardwareSetFileUtils {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile HardwareSetFileUtils instance = null;

    public static HardwareSetFileUtils getInstance() {
        if (instance == null) {
            synchronized (HardwareSetFileUtils.class) {
                if (instance == null) {
                    instance = new HardwareSetFileUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so shared by all callers. A list that is empty is treated as not loaded and is read
     * again on the next access.
     */
    private static List<HardwareSetFile> localFiles;
    private static List<HardwareSetFile> userFiles;

    /**
     * 确保文件信息加载到内存中
     */
    public void ensureLoaded(Context context, boolean isLoadFPGA) {
        // Each list is loaded only when empty, so repeated calls cost nothing once both lists hold
        // entries.
        if (EmptyUtils.isEmpty(localFiles)) {
            localFiles = loadLocalFiles(context, isLoadFPGA);
        }
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
    }

    /**
     * 获取本机或用户文件列表
     */
    public List<HardwareSetFile> getFiles(Context context, boolean loadFromLocal, boolean isLoadFPGA) {
        // loadFromLocal picks the bundled list, otherwise the user list. The returned list is the
        // shared static one, so changes to it affect every caller.
        if (loadFromLocal) {
            if (EmptyUtils.isEmpty(localFiles)) {
                localFiles = loadLocalFiles(context, isLoadFPGA);
            }
            return localFiles;
        } else {
            if (EmptyUtils.isEmpty(userFiles)) {
                userFiles = loadUserFiles(context, isLoadFPGA);
            }
            return userFiles;
        }
    }

    /**
     * 通过ID进行查询
     *
     * @return 如果没有文件，返回默认文件 {@link HardwareSetFileUtils#createDefaultFile(Context, boolean)}
     */
    public HardwareSetFile findById(Context context, String id, boolean isLoadFPGA) {
        // A null or empty id returns null rather than the default. Bundled files are searched
        // before user files, and no match returns a fresh default entry with isDefaultValue set.
        if (TextUtils.isEmpty(id))
            return null;
        if (EmptyUtils.isEmpty(localFiles)) {
            localFiles = loadLocalFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : localFiles) {
            if (id.equals(hardwareSetFile.getFileId()))
                return hardwareSetFile;
        }
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : userFiles) {
            if (id.equals(hardwareSetFile.getFileId()))
                return hardwareSetFile;
        }
        return createDefaultFile(context, isLoadFPGA);
    }

    /**
     * 通过路径进行查询
     *
     * @return 如果没有文件，返回默认文件 {@link HardwareSetFileUtils#createDefaultFile(Context, boolean)}
     */
    public HardwareSetFile findByPath(Context context, String path, boolean isLoadFPGA) {
        // A path matches either the FPGA or the non-FPGA file path of an entry. Search order and
        // fallbacks are the same as in findById.
        if (TextUtils.isEmpty(path))
            return null;
        if (EmptyUtils.isEmpty(localFiles)) {
            localFiles = loadLocalFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : localFiles) {
            if (path.equals(hardwareSetFile.getFileFPGAPath()) ||
                    path.equals(hardwareSetFile.getFileNoFPGAPath())) {
                return hardwareSetFile;
            }
        }
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : userFiles) {
            if (path.equals(hardwareSetFile.getFileFPGAPath()) ||
                    path.equals(hardwareSetFile.getFileNoFPGAPath())) {
                return hardwareSetFile;
            }
        }

        return createDefaultFile(context, isLoadFPGA);
    }

    /**
     * 通过extra字段来查找
     *
     * @return 如果没有文件，返回默认文件 {@link HardwareSetFileUtils#createDefaultFile(Context, boolean)}
     */
    public HardwareSetFile findByExtra(Context context, String extra, boolean isLoadFPGA) {
        // Matches the extra field exactly, checking bundled entries first and then user entries.
        if (TextUtils.isEmpty(extra))
            return null;
        if (EmptyUtils.isEmpty(localFiles)) {
            localFiles = loadLocalFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : localFiles) {
            if (extra.equals(hardwareSetFile.getExtra()))
                return hardwareSetFile;
        }
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : userFiles) {
            if (extra.equals(hardwareSetFile.getExtra()))
                return hardwareSetFile;
        }
        return createDefaultFile(context, isLoadFPGA);
    }

    /**
     * id must not be null, since it is compared with id.equals. Returns true if any bundled or
     * user entry has that id.
     */
    public boolean containsFileId(Context context, String id, boolean isLoadFPGA) {
        if (EmptyUtils.isEmpty(localFiles)) {
            localFiles = loadLocalFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : localFiles) {
            if (id.equals(hardwareSetFile.getFileId())) {
                return true;
            }
        }

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        for (HardwareSetFile hardwareSetFile : userFiles) {
            if (id.equals(hardwareSetFile.getFileId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 为新增的硬件设置文件生成唯一ID
     *
     * @return 唯一的ID
     */
    public int generateUniqueId(Context context, boolean isLoadFPGA) {
        int id;
        do {
            // The clock value in milliseconds is cast to int, keeping only its low 32 bits, so the
            // id can be negative. The loop samples the clock again until the id, as a string,
            // matches no bundled or user entry.
            id = (int) System.currentTimeMillis();
        } while (containsFileId(context, String.valueOf(id), isLoadFPGA));
        return id;
    }

    /**
     * 保存user下的硬件文件信息到文件中
     */
    public void saveUserFiles(Context context, boolean isLoadFPGA) {
        // tag.json is deleted before writing. When the user list is empty, the reload below
        // therefore finds no file and an empty JSON array is written.
        String filePath = getTagFilePath(context);
        if (FileHelper.fileIsExist(filePath))
            FileHelper.deleteFile(filePath);
        Gson gson = new Gson();

        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        // The whole user list is written as one Gson JSON array, the same form that loadUserFiles
        // reads back.
        FileHelper.writeData(gson.toJson(userFiles), filePath);
    }

    public void removeUserFile(Context context, boolean isLoadFPGA, HardwareSetFile hardwareSetFile) {
        // Only user entries that are not the generated default are removed; bundled entries and
        // defaults are left alone.
        if (hardwareSetFile.isDefaultValue() ||
                hardwareSetFile.getFromType() != HardwareSetFile.Type.USER)
            return;
        // The in-memory removal and the rewrite of tag.json happen together under the class lock.
        // The removal matches the entry through equals on HardwareSetFile.
        synchronized (HardwareSetFileUtils.class) {
            userFiles.remove(hardwareSetFile);
            saveUserFiles(context, isLoadFPGA);
        }
        // 删除文件
        String basePath = FileHelper.getExternalFilesDir(context, null) + File.separator;
        String hardWareFpgaPath = basePath + hardwareSetFile.getFileFPGAPath();
        String hardWareNoFpgaPath = basePath + hardwareSetFile.getFileNoFPGAPath();
        FileHelper.deleteFile(hardWareFpgaPath);
        FileHelper.deleteFile(hardWareNoFpgaPath);
    }

    /**
     * 获取USER下的tag.json路径
     */
    public String getTagFilePath(Context context) {
        // tag.json sits directly in the app's external files directory, next to the user data
        // files written by saveFileBytes.
        return FileHelper.getExternalFilesDir(context, null) + File.separator + "tag.json";
    }

    /**
     * 获取USER下的硬件文件信息数量
     */
    public int getUserFileCount(Context context, boolean isLoadFPGA) {
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        return userFiles.size();
    }

    /**
     * 添加user下的硬件文件信息
     */
    public void addUserFile(HardwareSetFile hardwareSetFile, Context context, boolean isLoadFPGA) {
        // Adds only to the in-memory list. saveUserFiles must be called afterwards for the entry
        // to survive a reload from tag.json.
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        userFiles.add(hardwareSetFile);
    }

    /**
     * @param hardwareBytes 从assert目录下读取
     */
    public int[] parseFileInfo(byte[] hardwareBytes, boolean isLoadFPGA) {
        // Returns null for null or empty input, otherwise the 15-value array built by parseHeader.
        return parseHeader(hardwareBytes, isLoadFPGA);
    }

    public boolean containsTag(String tag, Context context, boolean isLoadFPGA) {
        // Only user entries are checked, so a tag that appears only on a bundled file returns
        // false.
        if (TextUtils.isEmpty(tag))
            return false;
        if (EmptyUtils.isEmpty(userFiles)) {
            userFiles = loadUserFiles(context, isLoadFPGA);
        }
        for (int i = 0; i < userFiles.size(); i++) {
            HardwareSetFile hardwareSetFile = userFiles.get(i);
            if (tag.equals(hardwareSetFile.getTag())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 本地加载 资源文件
     *
     * @param fileName 文件全路径
     */
    private byte[] readAssetBytes(Context context, String fileName) throws IOException {
        // The name is a classpath resource path, such as /assets/fpga/ plus a file name, looked up
        // through the Context's class rather than through AssetManager. The stream is read one
        // byte at a time until it ends.
        InputStream inputStream = context.getClass().getResourceAsStream(fileName);
        int nextByte = 0;
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        try {
            while ((nextByte = inputStream.read()) != -1) {
                bt.write(nextByte);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        byte[] bytes = bt.toByteArray();
        bt.close();
        return bytes;
    }

    /**
     * 加载硬件信息文件
     *
     * @param hardwareSetFile fileFPGAPath|fileNofpgaPath
     */
    public byte[] readFileBytes(Context context, HardwareSetFile hardwareSetFile, boolean isLoadFPGA) throws IOException {

        String hardwareFilePath;
        int nextByte = 0;
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        // Bundled entries are read as classpath resources under /assets/fpga/ and user entries
        // from the external files directory. In both cases the flag picks the entry's FPGA or
        // non-FPGA file path.
        if (hardwareSetFile.getFromType() == HardwareSetFile.Type.LOCAL) {
            hardwareFilePath = "/assets/fpga/" + (isLoadFPGA ? hardwareSetFile.getFileFPGAPath() : hardwareSetFile.getFileNoFPGAPath());
            InputStream dataInput = context.getClass().getResourceAsStream(hardwareFilePath);
            try {
                while ((nextByte = dataInput.read()) != -1) {
                    bt.write(nextByte);
                }
            } finally {
                if (dataInput != null) {
                    dataInput.close();
                }
            }
        } else {
            String basePath = FileHelper.getExternalFilesDir(context, null) + File.separator;
            hardwareFilePath = basePath + (isLoadFPGA ? hardwareSetFile.getFileFPGAPath() : hardwareSetFile.getFileNoFPGAPath());
            InputStream dataInput = new FileInputStream(hardwareFilePath);
            try {
                while ((nextByte = dataInput.read()) != -1) {
                    bt.write(nextByte);
                }
            } finally {
                dataInput.close();
            }
        }

        Log.d("HardwareSetFileUtils", "readHardwareFileToByte: " + hardwareFilePath);
        byte[] bytes = bt.toByteArray();
        bt.close();
        return bytes;

    }

    /**
     * 将数据写入USER目录下的文件
     */
    public void saveFileBytes(Context context, String fileName, byte[] bytes) {
        // The file is created or overwritten in the external files directory. An IO error is only
        // printed, so the caller gets no sign of failure.
        String filePath = FileHelper.getExternalFilesDir(context, null) + File.separator + fileName;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从Assets下的tagFile.json加载本机文件信息
     */
    private List<HardwareSetFile> loadLocalFiles(Context context, boolean isLoadFPGA) {
        // tagFile.json is read through AssetManager. A missing or unreadable file gives an empty
        // string and so an empty list.
        String json = readAssetText(context, "tagFile.json");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return parseLocalFiles(context, json, isLoadFPGA);
    }

    /**
     * 从USER下的tag.json加载用户文件信息
     */
    private List<HardwareSetFile> loadUserFiles(Context context, boolean isLoadFPGA) {
        String filePath = getTagFilePath(context);
        // Without tag.json the user list starts empty. Otherwise Gson turns its JSON array back
        // into HardwareSetFile objects.
        if (!FileHelper.fileIsExist(filePath)) {
            return new ArrayList<>();
        }
        String json = FileHelper.ReadFile(filePath);
        return new Gson().fromJson(json, new TypeToken<List<HardwareSetFile>>() {
        }.getType());
    }

    /**
     * 解析本机文件信息Json，并读取每个文件的头信息
     */
    private List<HardwareSetFile> parseLocalFiles(Context context, String json, boolean isLoadFPGA) {
        List<HardwareSetFile> files = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                // Every item must have tag, file, file2, img and extra. A missing key throws, and
                // the catch below then discards the whole list.
                String tag = item.getString("tag");
                String file = item.getString("file");
                String file2 = item.getString("file2");
                String img = item.getString("img");
                String extra = item.getString("extra");
                // The index is the item's position in tagFile.json, kept as a string.
                String index = String.valueOf(i);
                // The header is always parsed from the item's file entry. The FPGA flag only
                // changes the width value that parseHeader produces.
                int[] fileInfo = parseFileInfo(readAssetBytes(context, "/assets/fpga/" + file), isLoadFPGA);
                // Slot 13 of the header array is the 32-bit value read from bytes 18 to 21 of the
                // file.
                String portCount = String.valueOf(fileInfo[13]);
                files.add(new HardwareSetFile(tag, file, file2, img, extra, portCount, index, fileInfo,
                        HardwareSetFile.Type.LOCAL));
            }
            return files;
        } catch (Exception e) {
            // Any failure, including an unreadable asset or a header that cannot be parsed,
            // returns an empty list rather than the entries parsed so far.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 加载Assets目录下的Json文件
     *
     * @param tagName tagFile.json
     */
    private String readAssetText(Context context, String tagName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(tagName);   //从assets目录下读取
            // The buffer is sized from available(). The loop reads until that many bytes are in or
            // the stream ends, and only the bytes actually read are decoded as UTF-8.
            int length = in.available();    //获取文件的字节数
            byte[] buffer = new byte[length];   //创建byte数组
            int offset = 0;
            int count;
            while (offset < length && (count = in.read(buffer, offset, length - offset)) != -1) {     //将文件中的数据读到byte数组中
                offset += count;
            }
            return new String(buffer, 0, offset, "utf8");
        } catch (Exception e) {
            Log.d("HardwareSetFileUtils", "getFromAssets: 打开Assets中的文件错误");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, which is logged. Callers treat the empty string as
        // meaning no bundled files.
        return "";
    }

    /**
     * 创建默认的文件信息
     */
    private HardwareSetFile createDefaultFile(Context context, boolean isLoadFPGA) {
        // If the fixed asset cannot be read, the bytes stay empty, parseFileInfo returns null, and
        // the default entry carries no header array.
        byte[] hex = new byte[0];
        try {
            hex = readAssetBytes(context, "/assets/fpga/FPGA-06-05_fpga.hds");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] fileInfo = parseFileInfo(hex, isLoadFPGA);
        HardwareSetFile defaultTag = new HardwareSetFile(
                "[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)",
                "FPGA-06-05_fpga.hds",
                "FPGA-06-05_nofpga.hds",
                "",
                "P10",
                "2",
                "5",
                fileInfo,
                HardwareSetFile.Type.LOCAL);
        // This flag lets removeUserFile refuse to delete the generated entry.
        defaultTag.setDefaultValue(true);
        return defaultTag;
    }

    /**
     * 硬件文件解析
     */
    public int[] parseHeader(byte[] head, boolean isLoadFPGA) {
        // Works on a copy of the input. Null or empty input returns null; otherwise the array must
        // hold at least 61 bytes, because index 60 is read.
        byte[] b = copyBytes(head);
        if (b != null && b.length > 0) {
            int portCount = 0;
            byte[] ret = CardSyncModel.getSixBinaryToIntResult(b[6]);
            // Only element 1 of this array, taken from byte 53, is used, and it goes to result
            // slot 3.
            byte[] startCutY = new byte[]{0, b[53], 0, 0};

            byte scanMode = b[43];
            byte moduleHeight = b[55];

            byte fullColor = b[15];
            byte grayLevel = b[60];

            short width = CardSyncModel.getShortResult(b[13], b[14]);
            // Without the FPGA load the width slot is always 1, whatever the header holds.
            if (!isLoadFPGA) {
                width = (short) 1;
            }
            short height = CardSyncModel.getShortResult(b[11], b[12]);

            byte splitDataRate = b[10];
            // Bytes 18 to 21 are joined big-endian, each masked to its own 8 bits so sign
            // extension does not spill into the other bytes. For example, bytes 0, 0, 1, 2 give
            // 258.
            portCount = (int) (b[18] << 24 & 4278190080L | b[19] << 16 & 16711680L |
                    b[20] << 8 & 65280L | b[21] & 255);

            // Slots 0, 1, 2, 4 and 14 come from elements 0, 1, 4, 2 and 3 of the value derived
            // from byte 6. Slot 7 is always 1.
            int[] result = new int[15];
            result[0] = ret[0];   //port index
            result[1] = ret[1];   //mcu index
            result[2] = ret[4];   //HC Model
            result[3] = startCutY[1];    //start cut y
            result[4] = ret[2];  //CardModel
            result[5] = scanMode;   //scan Mode
            result[6] = moduleHeight;   //出入口位置

            result[7] = 1;
            result[8] = fullColor;    //是否为全彩 1 为true 0 为false
            result[9] = grayLevel;

            result[10] = width;    //mW
            result[11] = height;  //mH
            result[12] = splitDataRate;  //single code

            result[13] = portCount;  //驱动IC数
            result[14] = ret[3];  //hdModel
            return result;
        }
        return null;
    }

    /**
     * Copies element by element. Null and empty input both give null, which parseHeader relies on
     * to return null.
     */
    private byte[] copyBytes(byte[] src) {
        if (src != null && src.length > 0) {
            int size = src.length;
            byte[] dest = new byte[size];
            for (int i = 0; i < size; i++) {
                dest[i] = src[i];
            }
            return dest;
        }
        return null;
    }

    /**
     * Returns the first element whose cardId equals the given id, or null when none matches or any
     * field is missing or malformed. height, width and cardType are stored as strings and parsed
     * with Integer.parseInt. grayMode must be an exact enum constant name, runState is read as an
     * int, and the date is the moment of parsing.
     */
    public CardConfig parseCardConfig(String json, String cardId) {
        try {
            JSONArray siResult = new JSONArray(json);
            for (int i = 0; i < siResult.length(); i++) {
                JSONObject siData = siResult.getJSONObject(i);
                if (!siData.getString("cardId").equals(cardId)) continue;
                return new CardConfig(
                        siData.getString("cardId"),
                        siData.getString("cardName"),
                        siData.getString("ip"),
                        Integer.parseInt(siData.getString("height")),
                        Integer.parseInt(siData.getString("width")),
                        siData.getString("modelName"),
                        new Date(),
                        Integer.parseInt(siData.getString("cardType")),
                        parseColorMode(siData.getString("colorMode")),
                        SimpleColorCard.GrayMode.valueOf(siData.getString("grayMode")),
                        siData.getString("isOnline"),
                        siData.getInt("runState")
                );
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public SimpleColorCard.GrayMode parseGrayMode(String mode) {
        // mode must not be null, since switching on a null string throws. Any unknown name falls
        // back to OneBit.
        switch (mode) {
            case "OneBit":
                return SimpleColorCard.GrayMode.OneBit;
            case "TwoBit":
                return SimpleColorCard.GrayMode.TwoBit;
            case "ThreeBit":
                return SimpleColorCard.GrayMode.ThreeBit;
            case "FourBit":
                return SimpleColorCard.GrayMode.FourBit;
            case "FiveBit":
                return SimpleColorCard.GrayMode.FiveBit;
            case "SixBit":
                return SimpleColorCard.GrayMode.SixBit;
            case "SevenBit":
                return SimpleColorCard.GrayMode.SevenBit;
            case "EightBit":
                return SimpleColorCard.GrayMode.EightBit;
            default:
                return SimpleColorCard.GrayMode.OneBit;
        }
    }

    public SimpleColorCard.ColorMode parseColorMode(String mode) {
        // Unknown names fall back to RGB. mode must not be null for the switch.
        switch (mode) {
            case "RGB":
                return SimpleColorCard.ColorMode.RGB;
            case "SINGLE":
                return SimpleColorCard.ColorMode.SINGLE;
            case "DOUBLE":
                return SimpleColorCard.ColorMode.DOUBLE;
            default:
                return SimpleColorCard.ColorMode.RGB;
        }
    }

    /**
     * 逐字节读取文件内容，每个字节作为一个字符追加
     */
    public String readFileText(String filePath) {
        StringBuffer s = new StringBuffer();
        // The path gets a // prefix before opening. Each byte becomes one char, so multi-byte
        // UTF-8 text is not decoded into its characters.
        File file = new File("//" + filePath);

        try {
            InputStream in = new FileInputStream(file);

            int tempByte;

            while ((tempByte = in.read()) != -1) {
                s.append((char) tempByte);
            }

            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On a missing or unreadable file the error is printed and whatever was read so far is
        // returned, which is an empty string if nothing was read.
        return s.toString();
    }
}
