/*
 * Serializable, mutable holder of the three strings sent for an SMS request: user name, phone
 * number and request type, stored as given with no format checks.
 */
package com.fenvinor.applibs.InternetVersion.model;

import java.io.Serializable;

public class SMSSendModel implements Serializable {
    private String UserName;
    private String PhoneNumber;
    /**
     * A free string; nothing here limits which request types may be used.
     */
    private String RequestType;

    public SMSSendModel(String userName, String phoneNumber, String requestType) {
        UserName = userName;
        PhoneNumber = phoneNumber;
        RequestType = requestType;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getRequestType() {
        return RequestType;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }


    public void setRequestType(String requestType) {
        RequestType = requestType;
    }
}
