/*
 * Parses a JSON reply carrying AccessToken, VerificationCode and SerialNumber into three strings,
 * and records the parse error message in errors when parsing fails. Setters and a no-argument
 * constructor let the values be filled by hand instead.
 */
package com.fenvinor.applibs.InternetVersion.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMonitoring implements Serializable {

    private String accessToken;
    private String verificationCode;
    private String devSerialNumber;
    private String errors;


    public VideoMonitoring(String s) {
        // Null or empty input leaves every field null, errors included, so a null errors alone
        // does not prove a reply was parsed.
        if (s == null || s.length() <= 0) return;

        try {
            JSONObject jsb = new JSONObject(s);
            this.accessToken = jsb.getString("AccessToken");
            this.verificationCode = jsb.getString("VerificationCode");
            this.devSerialNumber = jsb.getString("SerialNumber");
            errors = null;
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key clears all three values even if some were read, so callers see
            // either a full set or none.
            accessToken = null;
            verificationCode = null;
            devSerialNumber = null;
            errors = e.getLocalizedMessage();
        }
    }
    public VideoMonitoring() {
    }


    public String getAccessToken() {
        return accessToken;
    }

    public String getVerificationCode() {
        return verificationCode;
    }


    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public String getDevSerialNumber() {
        return devSerialNumber;
    }

    public void setDevSerialNumber(String devSerialNumber) {
        this.devSerialNumber = devSerialNumber;
    }
}
