/*
 * Exports a screen program into a card's program directory and starts sending it to that
 * full-color card. Callers set the screen and card id, and optionally a remark, before run.
 * Failures before sending are posted to the handler as status messages carrying the card id, while
 * FullColorDeviceService gets the same handler for reporting the send.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.fenvinor.huiduapp.fullcolor.exporter.ProgramExporter;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ProgramExportRunnable implements Runnable {

    private Screen screen;
    private String cardId;
    /**
     * Stays empty unless setRemark is called; it is passed along with the program when sending.
     */
    private String remark = "";

    private WeakReference<Context> contextRef;
    private Handler handler;

    public ProgramExportRunnable(Context context, Handler handler) {
        this.contextRef = new WeakReference<>(context);
        this.handler = handler;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        Screen screen = this.screen;

        String path = FileHelper.getProgramDriPath(context, cardId);
        if (path == null) {
            sendStatus(1); // no export path: error code 1
            return;
        }

        ProgramExporter exporter = new ProgramExporter(context);
        // Export mode is off here, whereas ExportProgramTask turns it on.
        exporter.setExportMode(false);
        File export = exporter.export(screen, new File(path), screen.getCardModel());
        // A missing or empty output file is reported with the exporter's own error code.
        if (export == null || export.length() == 0) {
            sendStatus(exporter.getErrorCode());
            return;
        }

        HashMap<String, String> mimeTypeMap = exporter.getFileMap();
        // Assumes the card with this id is a FullColorCard; any other card type fails the cast.
        FullColorCard card = (FullColorCard) CardManager.getInstance().getCard(cardId);
        new FullColorDeviceService(card, context).sendParams(handler, 100, export.getAbsolutePath(), mimeTypeMap, remark);
    }

    private void sendStatus(int status) {
        Message message = Message.obtain();
        // Status messages carry the card id in obj and the status code in arg1.
        message.what = 15439;
        message.obj = cardId;
        message.arg1 = status;
        handler.sendMessage(message);
    }
}
