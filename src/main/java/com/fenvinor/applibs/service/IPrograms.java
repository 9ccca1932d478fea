/*
 * Declares program transfer. A program file can be sent to one card or a list of cards with a
 * Handler, or saved by path. Full-colour sends take int codes and either a Handler or a
 * string-parameter map.
 */
package com.fenvinor.applibs.service;

import android.content.Context;
import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.util.HashMap;
import java.util.List;

public interface IPrograms {

    void sendProgram(Card card, Handler handler, String filePath);

    void sendProgram(List<Card> list, Handler handler, String filePath);

    ResultMsg saveProgram(String filePath);

    void sendFCProgram(Context activity, Card card, String filePath, int FC_NO_NetWork, int FC_TCP_ERR_CONNECT_FILE, Handler handler, int Send_File);

    void sendFCProgramFile(Card card, String filePath, int ERROR_FC_SERVER_CONNECT_Failed, Handler handler, HashMap<String, String> parasList);

}
