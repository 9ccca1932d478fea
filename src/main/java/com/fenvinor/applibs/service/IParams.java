/*
 * Receives parameters through one sync call taking a non-null JSONObject.
 */
package com.fenvinor.applibs.service;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface IParams {

    void sync(@NonNull JSONObject obj);

}
