package com.fenvinor.applibs.service;

import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;

/** The RTSP play/stop service that ServiceManager.getRtspService() hands out (RtspService). */
public interface IRtsp {
    HAppExtern rtspControl(String rtspParam, String filePathTemplate, Card card, Handler handler);
}
