/*
 * Parses a server reply whose payload sits under a Data object with success, errors and data keys,
 * and turns an API error code into a readable message.
 */
package com.fenvinor.applibs.InternetVersion.model;

import android.content.Context;

import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.InetApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class HDJsonResponse {

    public boolean success;                 //是否成功标识位
    public String error;                    //错误
    public String data;                     //数据
    public InetApiError apiError;           //错误码描述

    public HDJsonResponse(String s){
        // Null or empty input leaves success false and error, data and apiError null.
        if (s == null || s.length()<=0) return;
        // A missing key or bad JSON stops parsing at that step, and fields already assigned keep
        // their values. For example, a reply without errors leaves success set but error and data
        // null.
        try {
            JSONObject json = new JSONObject(s);
            JSONObject dataJson = json.getJSONObject("Data");
            success = dataJson.getBoolean("success");           //是否成功标识位
            error = dataJson.get("errors").toString();          //错误
            data = dataJson.get("data").toString();             //数据
            Object obj = dataJson.get("data");
            // The code is read only for a failed reply whose data is an object carrying ApiError.
            if (!success && obj instanceof JSONObject && ((JSONObject) obj).has("ApiError")) {          //如果接口错误则解析错误码信息
                apiError=InetApiError.mapIntToValue(((JSONObject) obj).getInt("ApiError"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getApiErrorName(Context context) {                            //得到接口错误码描述
        if (apiError == null) {
            // Stores the fallback, so apiError stays UnknownError afterwards.
            apiError = InetApiError.UnknownError;
        }
        String describe = NetMsgHint.apiErrorCodeString(apiError, context);
        if (describe == null) {
            describe = context.getString(R.string.no_unknow_error);
        }
        return describe;
    }
}
