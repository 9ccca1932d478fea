/*
 * Parses a flat failure reply with ApiError, Error, IsAuthed and UserId keys into public fields.
 */
package com.fenvinor.applibs.InternetVersion.model;

import com.fenvinor.applibs.entity.enumeration.InetApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class HDJsonResponseToFail {
    public InetApiError apiError;           //错误码描述
    public String error;                    //错误
    public boolean isAuthed;                //Authed
    public int useId;                      //id

    public HDJsonResponseToFail(String s){
        // Null or empty input leaves apiError and error null, isAuthed false and useId 0.
        if (s == null || s.length()<=0) return;

        // Keys are read in order; a missing one stops parsing there, so earlier fields stay set
        // and later ones keep their defaults.
        try {
            JSONObject json = new JSONObject(s);
            apiError = InetApiError.mapIntToValue(json.getInt("ApiError"));
            error = json.getString("Error");
            isAuthed = json.getBoolean("IsAuthed");
            useId = json.getInt("UserId");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
