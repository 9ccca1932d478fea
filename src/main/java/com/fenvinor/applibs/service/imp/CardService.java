/*
 * Implements ICard. Settings, query, test, switch and program-index calls go straight to a card
 * task taken from the ServiceManager singleton. Hardware settings and the file id are decoded here
 * from fixed byte offsets. Cache and export folders are measured and deleted recursively, and
 * clearCache reports percentages to a Handler. Full-colour cards are reached through HLuminance
 * and HAppExtern clients aimed at the card's IP on port 9527, with remote-control clients cached
 * per card id until finishRemoteControl clears them.
 */
package com.fenvinor.applibs.service.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ViewFlipper;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.service.task.ICardTask;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardService implements ICard {

    /**
     * Both constructors fetch this from the ServiceManager singleton when the object is built.
     */
    private ICardTask task;
    private Activity activity;
    private ViewFlipper actionBar;
    /**
     * Remote-control clients keyed by card id. A card keeps one client, and the Handler it was
     * created with, until finishRemoteControl empties the map.
     */
    private Map<String, HAppExtern> map;

    public CardService() {
        task = ServiceManager.getInstance().GetCardTask();
        map = new HashMap<>();
    }

    public CardService(Activity ms, ViewFlipper cu_top_bar) {
        task = ServiceManager.getInstance().GetCardTask();
        map = new HashMap<>();
        activity = ms;
        actionBar = cu_top_bar;
    }

    @Override
    public ResultMsg setTime(TimeSettingsModel settingsModel) {
        return task.setTime(settingsModel);
    }

    @Override
    public BrightModel getBright(ResultMsg resultMsg, int addCount) throws Exception {
        return task.getBright(resultMsg, addCount);
    }

    @Override
    public ResultMsg setBright(BrightModel brightModel) {
        return task.setBright(brightModel);
    }

    @Override
    public TimeSwitchModel getTimeSwitch(ResultMsg resultMsg) {
        return task.getTimeSwitch(resultMsg);
    }

    @Override
    public ResultMsg setTimeSwitch(TimeSwitchModel timeSwitchModel) {
        return task.setTimeSwitch(timeSwitchModel);
    }

    @Override
    public ResultMsg setScreenPara(ScreenSettingModel screenSettingModel) {
        return task.setScreenPara(screenSettingModel);
    }

    @Override
    public ScreenSettingModel getScreenSetting(ResultMsg resultMsg) {
        return task.getScreenSetting(resultMsg);
    }

    @Override
    public byte[] getScreenParamters(Card card) {
        return task.getScreenParamters(card);
    }

    @Override
    public List<Card> CardList() {
        return null;
    }

    @Override
    public ResultMsg ScreenTest(Card card, int caseCode) {
        return task.ScreenTest(card, caseCode);
    }

    @Override
    public int[] getHardWareSetting(byte[] bytes) {
        // Returns 14 ints, or null for null or empty input. The input must hold at least 61 bytes
        // because offsets up to 60 are read. Slots 0, 1, 2 and 4 take entries 0, 1, 4 and 2 of
        // getSixBinaryToIntResult on byte 6, and slot 7 is always 1. Slots 3, 5, 6, 8 and 9 copy
        // bytes 53, 43, 55, 15 and 60. Slot 10 comes from bytes 13–14, slot 11 from bytes 11–12,
        // slot 12 from byte 10 and slot 13 from bytes 18–21.
        int[] result;
        byte[] pltStartInfo = getHardwareBytes(bytes);
        if (pltStartInfo != null && pltStartInfo.length > 0) {
            result = new int[14];
            byte iscanMode = 1;

            byte[] scanMode = CardSyncModel.getSixBinaryToIntResult(pltStartInfo[6]);
            byte idirection = pltStartInfo[53];
            byte icType = pltStartInfo[43];
            byte iremoveBlank = pltStartInfo[55];
            byte ipriority = pltStartInfo[15];
            byte iscanFrequence = pltStartInfo[60];
            int ichip = CardSyncModel.getShortResult(pltStartInfo[13], pltStartInfo[14]);
            int istandard_Width = CardSyncModel.getShortResult(pltStartInfo[11], pltStartInfo[12]);
            int istandard_Height = pltStartInfo[10];
            int ilightColor = pltStartInfo[18] & 0xFF;
            // Byte 18 becomes the most significant byte, so 0x12, 0x34, 0x56, 0x78 gives
            // 0x12345678. Each & 0xFF stops sign extension from filling the higher bytes.
            ilightColor = (ilightColor << 24) | ((pltStartInfo[19] & 0xFF) << 16)
                    | ((pltStartInfo[20] & 0xFF) << 8) | (pltStartInfo[21] & 0xFF);


            result[0] = scanMode[0];
            result[1] = scanMode[1];
            result[2] = scanMode[4];
            result[3] = idirection;
            result[4] = scanMode[2];
            result[5] = icType;
            result[6] = iremoveBlank;
            result[7] = iscanMode;
            result[8] = ipriority;
            result[9] = iscanFrequence;
            result[10] = ichip;
            result[11] = istandard_Width;
            result[12] = istandard_Height;
            result[13] = ilightColor;
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public int[] getHardWareSetting(byte[] bytes, boolean isSmartScreen) {
        // Same layout as the one-argument version.
        int[] result;
        byte[] pltStartInfo = getHardwareBytes(bytes);
        if (pltStartInfo != null && pltStartInfo.length > 0) {
            result = new int[14];
            byte iscanMode = 1;

            byte[] scanMode = CardSyncModel.getSixBinaryToIntResult(pltStartInfo[6]);
            byte idirection = pltStartInfo[53];
            byte icType = pltStartInfo[43];
            byte iremoveBlank = pltStartInfo[55];
            byte ipriority = pltStartInfo[15];
            byte iscanFrequence = pltStartInfo[60];
            int ichip = CardSyncModel.getShortResult(pltStartInfo[13], pltStartInfo[14]);
            if (!isSmartScreen)// 不是智能屏
            {
                ichip = 1;
            }
            int istandard_Width = CardSyncModel.getShortResult(pltStartInfo[11], pltStartInfo[12]);
            int istandard_Height = pltStartInfo[10];
            int ilightColor = pltStartInfo[18] & 0xFF;
            ilightColor = (ilightColor << 24) | ((pltStartInfo[19] & 0xFF) << 16)
                    | ((pltStartInfo[20] & 0xFF) << 8) | (pltStartInfo[21] & 0xFF);


            result[0] = scanMode[0];
            result[1] = scanMode[1];
            result[2] = scanMode[4];
            result[3] = idirection;
            result[4] = scanMode[2];
            result[5] = icType;
            result[6] = iremoveBlank;
            result[7] = iscanMode;
            result[8] = ipriority;
            result[9] = iscanFrequence;
            result[10] = ichip;
            result[11] = istandard_Width;
            result[12] = istandard_Height;
            result[13] = ilightColor;
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public String getFileId(byte[] bytes) {
        // Copies bytes 18–33, but only the first four go to CardSyncModel.getInt, and that int is
        // returned as a decimal string. The input needs at least 34 bytes, and null or empty input
        // gives an empty string.
        byte[] pltStartInfo = getHardwareBytes(bytes);
        String result = "";
        if (pltStartInfo != null && pltStartInfo.length > 0) {
            byte[] fileIdInfo = new byte[16];
            for (int i = 0; i < 16; i++) {
                fileIdInfo[i] = pltStartInfo[18 + i];
            }
            CardSyncModel model = new CardSyncModel();
            int i_FileIndex = 0;
            i_FileIndex = model.getInt(fileIdInfo[0], fileIdInfo[1], fileIdInfo[2], fileIdInfo[3]);
            result = String.valueOf(i_FileIndex);
        }
        return result;
    }

    /**
     * Returns a same-length copy, or null for null or empty input, which callers test to skip
     * decoding.
     */
    private byte[] getHardwareBytes(byte[] bytes) {
        byte[] pltStartInfo = null;
        if (bytes != null && bytes.length > 0) {
            byte readByte[] = bytes;
            pltStartInfo = new byte[readByte.length];
            for (int i = 0; i < pltStartInfo.length; i++) {
                pltStartInfo[i] = readByte[i];
            }
        }
        return pltStartInfo;
    }

    @Override
    public void clearCache(Handler handler, Context context) {
        // Empties the external cache directory but keeps the directory itself. allLength is
        // measured once before deleting and is the target for both the loop and the percentages.
        // The Handler gets 0 first and 100 last, and deleteFolderFiles sends the steps in between.
        DeleteFile deleteFiles = new DeleteFile();

        String dir = FileHelper.getExternalCacheDir(context);
        deleteFiles.allLength = getAllLength(dir);
        deleteFiles.filePath = dir;
        sendProgress(handler, 0);
        // Repeats the pass until the deleted total reaches the size measured before deleting, or a
        // pass deletes nothing more.
        while (deleteFiles.deleteLength < deleteFiles.allLength) {
            // With an empty cache allLength is 0, so this loop never runs and no percentage is
            // divided by it.
            long before = deleteFiles.deleteLength;
            // deleteFolderFiles leaves filePath on the last path it visited, so every pass must
            // restart from the root.
            deleteFiles.filePath = dir;
            deleteFolderFiles(handler, deleteFiles, dir);
            if (deleteFiles.deleteLength == before) {
                break;
            }
        }
        sendProgress(handler, 100);
    }

    @Override
    public long getFileLenght(Context context) {
        // Sums file sizes under the external cache directory, or returns 0 when it does not exist.
        String dir = FileHelper.getExternalCacheDir(context);
        long cacheLength = getAllLength(dir);
        return cacheLength;
    }

    @Override
    public long getExportLenght(Context context) {
        String dir = FileHelper.getExportDirPath(context);
        long length = getAllLength(dir);
        return length;
    }

    @Override
    public void deleteExportFiles(Context context, String fileDir) {
        // Deletes children before their directory, so each directory is empty when removed. The
        // export root, matched by absolute path against getExportDirPath, is emptied but kept. Any
        // other path passed in is removed along with its contents.
        File file = new File(fileDir);
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] lsFiles = file.listFiles();
                for (File f : lsFiles) {
                    deleteExportFiles(context, f.getAbsolutePath());
                }
                String dir = FileHelper.getExportDirPath(context);
                if (!file.getAbsoluteFile().getPath().equals(dir)) {
                    file.delete();
                }
            } else {
                file.delete();
            }

        }
    }

    /**
     * The path to work on comes from deleteFiles.filePath, so the loop sets it to each child
     * before recursing. dir is the root, which is emptied but never deleted. Bytes are counted
     * before each delete, whether or not the delete succeeds.
     */
    public void deleteFolderFiles(Handler handler, DeleteFile deleteFiles, String dir) {
        File file = new File(deleteFiles.filePath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] lsFiles = file.listFiles();
                for (File f : lsFiles) {
                    deleteFiles.filePath = f.getAbsolutePath();
                    deleteFolderFiles(handler, deleteFiles, dir);
                }
                if (!file.getAbsoluteFile().getPath().equals(dir)) {
                    deleteFiles.deleteLength += file.length();
                    deleteFileSafely(file);
                }
            } else {
                // x / (all × 10) × 1000 equals x / all × 100, a whole percentage, so 500 of 2000
                // bytes gives 25. A message goes out only when the percentage rises past its value
                // from before this file.
                int oldDeletePro = (int) (deleteFiles.deleteLength * 1.0 / (deleteFiles.allLength * 10) * 1000);
                deleteFiles.filePath = file.getAbsolutePath();
                deleteFiles.deleteLength += file.length();
                deleteFileSafely(file);
                int newProgress = (int) (deleteFiles.deleteLength * 1.0 / (deleteFiles.allLength * 10) * 1000);
                if (newProgress > oldDeletePro) {
                    if (newProgress > 0) {
                        sendProgress(handler, newProgress);
                    } else if (newProgress >= 99) {
                        sendProgress(handler, 99);
                    }
                }
            }
        }

    }

    // Renames before deleting so the path can be reused right away
    private boolean deleteFileSafely(File file) {
        boolean result = false;
        if (file != null) {
            // The current millisecond time is appended to form the new name. If the rename fails,
            // delete targets the new name, so the original file is left in place.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            result = to.delete();
        }
        return result;
    }

    /**
     * Recursive sum in which directories add only their contents and a missing path counts as 0.
     */
    private long getAllLength(String dir) {
        long length = 0;
        File file = new File(dir);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (File f : listFiles) {
                    length += getAllLength(f.getAbsolutePath());
                }
            } else {
                length += file.length();
            }
        }
        return length;
    }

    /**
     * Every clearCache report goes out here as what = 8 with the percentage in arg1, so the
     * Handler must not be null.
     */
    private void sendProgress(Handler mHandler, int progress) {
        Message message = Message.obtain();
        message.what = 8;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    /**
     * Mutable state for one clearCache run: the byte target, the bytes counted so far and the path
     * the recursion is on.
     */
    private class DeleteFile {
        public long allLength;
        public long deleteLength;
        public String filePath;
    }

    @Override
    public ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch) {
        return task.setScreenSwitch(card, screenSwitch);
    }

    @Override
    public ResultMsg setProgramIndex(Card card, int programIndex) {
        return task.setProgramIndex(card, programIndex);
    }

    @Override
    public ResultMsg countingOrTiming(Card card, CountTimeType countTimeType) {
        return task.countingOrTiming(card, countTimeType);
    }

    @Override
    public void setLuminance(Context activity, FullColorCard fullColorCard,
                             BrightSettingsViewModel brightSettingsViewModel, Handler mHandler) {
        // The settings are written to the card's luminance config XML before that same path is
        // handed to HLuminance, which targets the card's IP on port 9527.
        String filepath = FileHelper.getConfigFilePath(activity, fullColorCard,
                FileHelper.ConfigType.Luminance);

        XMLResolve.wirteBrightToXml(filepath, brightSettingsViewModel);

        HLuminance hLuminance = new HLuminance(mHandler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.Luminance));
        hLuminance.SetDeviceAddress(fullColorCard.getNetParams().getIpAddress(), 9527);
        hLuminance.SetLuminance(filepath);
    }

    @Override
    public void getLuminance(Context activity, FullColorCard fullColorCard,int timeOut, Handler mHandler) {
        // Uses the same per-card config path that setLuminance writes.
        HLuminance hLuminance = new HLuminance(mHandler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.Luminance));
        hLuminance.SetDeviceAddress(fullColorCard.getNetParams().getIpAddress(), 9527);

        String filepath = FileHelper.getConfigFilePath(activity, fullColorCard,
                    FileHelper.ConfigType.Luminance);
        hLuminance.GetLuminance(filepath);
    }

    @Override
    public void remoteControl(FullColorCard fullColorCard, String remotekey, Handler handler) {

        HAppExtern controlT;

        // The handler argument reaches only a newly created client, so later calls for a cached
        // card keep the first handler. The device address is set again on every call.
        if (map.containsKey(fullColorCard.getCardId())) {
            controlT = map.get(fullColorCard.getCardId());
        } else {
            controlT = new HAppExtern(handler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.RemoteControl));
            map.put(fullColorCard.getCardId(), controlT);
        }

        controlT.SetDeviceAddress(fullColorCard.getNetParams().getIpAddress(), 9527);

        // Escape the key so it cannot break out of the attribute value
        String escapedKey = remotekey == null ? null
                : remotekey.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        // For example, the key A&B yields Key="A&amp;B". A null key is concatenated as the text
        // null.
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<Remote Key=\"" + escapedKey + "\"/>";
        byte[] b = xmlString.getBytes();
        ByteBuffer buf = ByteBuffer.wrap(b);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        controlT.SendExternCMD(buf, false);
    }

    @Override
    public void finishRemoteControl() {
        // After clearing, the next remoteControl call for any card builds a fresh client with the
        // handler it is given.
        if (map != null && map.size() > 0) {
            map.clear();
        }
    }
}
