/*
 * Contract for building an AppExternSender from raw JSON, a URL template, a card and a handler.
 */
package com.fenvinor.applibs.service;

import android.os.Handler;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.appextern.AppExternSender;

@Deprecated
public interface ProgramSender {

    AppExternSender createSender(String rawJson, String url, Card card, Handler handler);

}
