package com.fenvinor.applibs.service.task;

import android.os.Handler;

import com.fenvinor.applibs.entity.Card;

import java.util.List;

/**
 * led卡播放节目的下发。
 */
public interface IProgramTask {

    /**
     * 节目下发
     */
    void sendProgram(Card card, Handler handler, String filePath);


    /**
     * 批量传节目
     */
    void sendProgram(List<Card> card ,Handler handler, String filePath);
}
