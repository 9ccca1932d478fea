/*
 * Writes RTSP play and stop config files for a card from a small JSON config via
 * writeRTSPConfigFile, then passes both file URLs to startTransit on an AppExternSender aimed at
 * the card's IP on port 9527.
 */
package com.fenvinor.applibs.service.imp;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.appextern.AppExternSender;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.service.ProgramSender;

@Deprecated
public class RtspProgramSender implements ProgramSender {

    public enum ProgramAction {
        play, stop
    }

    /**
     * Missing keys leave these null, and a null state skips the play file.
     */
    class ProgramConfig {
        // field names are the JSON keys read by reflection
        String state;
        String url;
    }

    @Override
    public AppExternSender createSender(String rawJson, String urlTemplate, Card card, Handler handler) {
        try {
            AppExternSender sender;
            Gson gson = new Gson();
            ProgramConfig config = gson.fromJson(rawJson, ProgramConfig.class);
            // Every occurrence of "config" is replaced, so a template like /sd/config.xml yields
            // /sd/play.xml and /sd/stop.xml.
            String urlPlay = urlTemplate.replace("config", ProgramAction.play.toString());
            String urlStop = urlTemplate.replace("config", ProgramAction.stop.toString());
            // The play file is written only when config.state equals "play"; the stop file always is,
            // and both URLs go to startTransit.
            if (ProgramAction.play.toString().equals(config.state)) {
                XMLResolve.writeRTSPConfigFile(urlPlay, 1, card.getCardId(),
                        card.getSize().getWidth(), card.getSize().getHeight(), config.url);
            }
            XMLResolve.writeRTSPConfigFile(urlStop, 2, card.getCardId(),
                    card.getSize().getWidth(), card.getSize().getHeight(), config.url);
            sender = new AppExternSender(handler,
                    DeviceConnection.codeOf(DeviceConnection.DeviceCommand.RTSPSendProgram));
            sender.setAddress(card.getNetParams().getIpAddress(), 9527);
            sender.startTransit(urlPlay, urlStop);
            return sender;
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }
        return null;
    }
}
