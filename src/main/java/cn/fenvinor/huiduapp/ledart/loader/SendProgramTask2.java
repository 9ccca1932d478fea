/*
 * Validates a Screen against a single-color control card, turns it into program bytes, writes them
 * to a cache file and sends that file to the card. run() must follow setCardId and setScreen. Each
 * of these failures posts one error Message to the handler and stops the run: a missing value, an
 * unknown or non-single-color card, a capacity mismatch, oversized data or a failed write. When
 * the card's stored size, color mode or gray mode differ from the screen, new screen parameters
 * are sent before the program file, and the final transfer is given the same handler.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.util.DataPackageUtil;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;
import com.fenvinor.applibs.transmit.CardSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendProgramTask2 implements Runnable {
    /** Context. */
    private Context context;

    /** Handler. */
    private Handler handler;

    /** Screen. */
    private Screen screen;

    /** Card id for sending. */
    private String cardId;

    /**
     * Set target card id.
     *
     * @param serial Card serial.
     */
    public void setCardId(String serial) {
        this.cardId = serial;
    }

    /**
     * Construct a new {@code SendProgramTask2}.
     *
     * @param context The context.
     * @param handler The handler.
     */
    public SendProgramTask2(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Set program for sending, defaults to null;
     *
     * @param screen Screen object.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void run() {
        // Both setters must have been called before run, and this check is the only place that
        // order is enforced.
        if ((this.cardId == null) || (this.screen == null)) {
            postError(this.context.getString(R.string.no_arguments_illegal));
            return;
        }

        Card card = CardManager.getInstance().getCard(this.cardId);
        // Other card types are rejected here because the later cast to SimpleColorCard and the
        // model checks depend on the single-color type.
        if ((card == null) || !(card instanceof SimpleColorCard)) {
            postError(this.context.getString(R.string.no_arguments_illegal));
            return;
        }
        // isScreenParamsMatch has already posted its own error when it returns false, so this path
        // returns without posting another.
        if (!isScreenParamsMatch(card, screen)) {
            return;
        }

        byte[] hds = new DataPackageUtil(this.context).generateData(this.screen);
        if (hds == null) {
            postError(this.context.getString(R.string.sc_create_program_data_failed));
            return;
        }
        // 8 << 20 is 8,388,608 bytes (8 MiB); generated data larger than that is refused before
        // any file is written.
        if (hds.length > 8 << 20) {
            postError(this.context.getString(R.string.sc_ts_FILE_SIZE_FILL));
            return;
        }

        String filePath = writeProgramFile(hds);
        if (filePath == null) {
            postError(this.context.getString(R.string.status_writefileFail));
            return;
        }

        CardSettings cardSettings = new CardSettings();
        SimpleColorCard.ColorMode mode = SimpleColorCard.ColorMode.mapIntToValue(this.screen.colorLevel);
        SimpleColorCard.GrayMode gray = SimpleColorCard.GrayMode.mapIntToValue(this.screen.grayLevel);
        SimpleColorCard ssCard = null;

        // Short-circuit order matters here. ssCard is assigned only once width and height both
        // match, and only the gray-mode test after it reads ssCard. The parameter update therefore
        // runs when any one of size, color mode or gray mode differs from the screen.
        if ((card.getSize().getWidth() != this.screen.width)
                || (card.getSize().getHeight() != this.screen.height)
                || (((ssCard = (SimpleColorCard) card).getColorMode() != mode))
                || (ssCard.getGrayMode() != gray)) {

            Log.d("SendProgramTask", "Send new screen params.");
            ResultMsg resultMsg = cardSettings.setScreenParameter(
                    card, this.screen.width, this.screen.height, mode, gray);
            // If the card refuses the new parameters the program is not sent, and the ResultMsg
            // itself, rather than a string, becomes the error payload.
            if (!resultMsg.isSuccess()) {
                postError(resultMsg);
                return;
            }
        }
        Log.d("SendProgramTask", "Send single color program.");
        cardSettings.execute(card, this.handler, filePath);
    }

    /**
     * Every failure in this class leaves through here with what 10086 and arg1 -1. obj holds
     * either a localized string or, for a refused parameter update, a ResultMsg.
     */
    private void postError(Object arg) {
        Message msgObj = Message.obtain();
        msgObj.what = 10086;
        msgObj.arg1 = -1;
        msgObj.obj = arg;
        this.handler.sendMessage(msgObj);
    }

    /**
     * Returns true when the card has no model record, leaving validation to the card itself. It
     * also returns true when reading the model throws, since the catch falls through to the final
     * return. Checks run in this order: gray level, color level, width, height, total pixels. The
     * first one that fails posts its error and returns false.
     */
    private boolean isScreenParamsMatch(Card card, Screen screen) {
        SimpleColorCardModel model = (SimpleColorCardModel) card.getModel();
        if (model == null) {
            Log.d("SendProgramTask", "isScreenParamsMatchTheCard::card model info not found!");
            return true;// 型号信息不存在，直接发送，让控制卡判断即可
        }

        try {
            int pixels = model.getPixels();
            int maxGray = model.getMaxGray();
            int support = model.getSupportFlag();
            Size max = model.getMax();
            int maxWidth = max.getWidth();
            int maxHeight = max.getHeight();
            if (!isGrayLevelSupported(maxGray, screen.grayLevel)) {
                postError(this.context.getString(R.string.gray_level_not_support));
                return false;
            }
            if (!isColorLevelSupported(support, screen.colorLevel)) {
                postError(this.context.getString(R.string.color_level_not_support));
                return false;
            }
            // The gray check above keeps grayLevel between 1 and 8, so this division is never by
            // zero. For example, maxWidth 1024 at grayLevel 4 allows at most 256 columns.
            if (screen.width > maxWidth / screen.grayLevel) {
                postError(this.context.getString(R.string.beyond_device_max_width));
                return false;
            }
            // colorLevel 2 halves the allowed height, so maxHeight 512 allows only 256 rows.
            if (screen.height > ((screen.colorLevel == 2) ? (maxHeight / 2) : maxHeight)) {
                postError(this.context.getString(R.string.beyond_device_max_height));
                return false;
            }
            // Example: 128 x 64 at colorLevel 1 and grayLevel 2 needs 128*64*2*2 = 32,768, which
            // must not exceed pixels; the product is computed in int arithmetic.
            if (screen.width * screen.height * (1 + screen.colorLevel) * screen.grayLevel > pixels) {
                postError(this.context.getString(R.string.beyond_device_max_pixel));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the bytes to programs/<yyyyMMddHHmmss>.hds under the external cache directory and
     * returns the absolute path. It returns null if the directory cannot be created or the write
     * throws. Names have one-second resolution, so two writes in the same second target the same
     * file and the later one replaces it.
     */
    private String writeProgramFile(byte[] hxt) {
        File dir = new File(this.context.getExternalCacheDir(), "programs");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = sdf.format(new Date()) + ".hds";

        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(hxt);
            // The return value is computed before finally runs, so the stream is still closed on
            // success.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /*
     * Check gray level is supported.
     */
    private boolean isGrayLevelSupported(int maxGray, int grayLevel) {
        // Gray level n is supported when bit n-1 of maxGray is set. With maxGray 11 (binary 1011),
        // level 4 tests 11>>3 = 1 and passes, while level 3 tests 11>>2 = 2, whose low bit is 0,
        // and fails.
        return (grayLevel >= 1) && (grayLevel <= 8)
                && (((maxGray >> (grayLevel - 1)) & 0x1) != 0);
    }

    /*
     * Check color level is supported.
     */
    private boolean isColorLevelSupported(int support, int colorLevel) {
        // Levels 0 and 1 need no flag; level 2 also requires bit 1 of support, so support 2 passes
        // and support 1 fails.
        return (colorLevel >= 0) && (colorLevel <= 2)
                && ((colorLevel != 2) || (((support >> 1) & 0x1) == 1));
    }
}
