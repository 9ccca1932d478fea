/*
 * Sends a program file to simple single-color LED cards, passing each card, the path and an
 * Android Handler to a TransmitFileService and calling its run. The list overload starts one
 * thread per card, all sharing one handler and path.
 */
package com.fenvinor.applibs.service.imp.task;

import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.task.IProgramTask;
import com.fenvinor.applibs.transmit.simpleColor.TransmitFileService;

import java.util.List;

public class ProgramTask implements IProgramTask {


    /**
     * 简单单色节目下发。
     */
    @Override
    public void sendProgram(Card card, Handler handler, String filePath) {
        // A card that is not a SimpleColorCard throws ClassCastException here, before any
        // transfer.
        SimpleColorCard simpleColorCard = (SimpleColorCard)card;
        CardModel cardModel = card.getModel();
        String cardModelName = "";
        if (cardModel != null){
            cardModelName = cardModel.getName();
        }
        TransmitFileService service = new TransmitFileService(simpleColorCard, filePath, handler);
        // Called directly, so the transfer runs on the caller's thread.
        service.run();
    }

    /**
     * 批量下发节目，每张卡在单独的线程中发送。
     */
    @Override
    public void sendProgram(List<Card> cards, Handler handler, String filePath){
        for (int i = 0; i < cards.size(); i++) {
            // The cast in the constructor runs here, so a card that is not a SimpleColorCard
            // throws and stops the loop; threads already started keep running.
            RunnableTread runs = new RunnableTread(cards.get(i), handler, filePath);
            Thread thread = new Thread(runs);
            // Threads aren't joined, so this returns before transfers finish.
            thread.start();
        }
    }

    public class RunnableTread implements Runnable{
        private SimpleColorCard card;
        private Handler handler;
        private  String filePath;

        public RunnableTread(Card card,Handler handler,  String filePath) {
            this.card = (SimpleColorCard) card;
            this.handler = handler;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            CardModel cardModel = card.getModel();
            String cardModelName = cardModel != null ? cardModel.getName() : "";
            TransmitFileService service = new TransmitFileService(card, filePath, handler);
            service.run();
        }
    }
}
