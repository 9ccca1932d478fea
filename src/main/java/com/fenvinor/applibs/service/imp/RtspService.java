/*
 * Parses a JSON RTSP request, writes play and stop config files named from a path template, and
 * sends both paths to the card's box player over TCP. Returns the HAppExtern used to send, or null
 * if any step throws.
 */
package com.fenvinor.applibs.service.imp;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.service.IRtsp;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

@Deprecated
public class RtspService implements IRtsp {
    @Override
    public HAppExtern rtspControl(String rtspParam, String filePathTemplate, Card card,
                                  Handler handler) {
        HAppExtern rtsp = null;
        try {

            Gson gson = new Gson();
            RtspParamer paramer = gson.fromJson(rtspParam, RtspParamer.class);
            // String.replace swaps every "config" in the template, so "/x/config.xml" yields
            // "/x/play.xml" and "/x/stop.xml".
            String filePathPlay = filePathTemplate.replace("config", RTSPState.play.toString());
            String filePathStop = filePathTemplate.replace("config", RTSPState.stop.toString());
            // The play file is only written for state "play", but its path is still sent below.
            if (RTSPState.play.toString().equals(paramer.state))//播放
            {
                XMLResolve.writeRTSPConfigFile(filePathPlay, 1, card.getCardId(), card.getSize().getWidth(), card.getSize().getHeight(), paramer.url);
            }
            XMLResolve.writeRTSPConfigFile(filePathStop, 2, card.getCardId(), card.getSize().getWidth(), card.getSize().getHeight(), paramer.url);

            rtsp = new HAppExtern(handler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.RTSPSendProgram));
            // The card's IP with the fixed port 9527.
            rtsp.SetDeviceAddress(card.getNetParams().getIpAddress(), 9527);
            rtsp.SendToBoxPlayer(filePathPlay, filePathStop);
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
            // Any exception, such as bad JSON or a card without net params, yields null.
            rtsp = null;
        }
        return rtsp;
    }

    public enum RTSPState {
        play, stop
    }

    /**
     * Gson fills these by name, e.g. {"state":"stop","url":"..."}.
     */
    class RtspParamer {
        String state;
        String url;
    }

}
