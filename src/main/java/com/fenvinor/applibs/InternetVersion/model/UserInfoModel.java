/*
 * Serializable, read-only record of a user's UserName, CompanyName, Emali and PhoneNumber strings,
 * set once by the constructor and read through getters only.
 */
package com.fenvinor.applibs.InternetVersion.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    private String UserName;
    private String CompanyName;
    private String Emali;
    private String PhoneNumber;

    /**
     * All four parameters are strings, so swapped arguments compile without error; keep the
     * declared order.
     */
    public UserInfoModel(String userName, String companyName, String emali, String phoneNumber) {
        UserName = userName;
        CompanyName = companyName;
        Emali = emali;
        PhoneNumber = phoneNumber;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getEmali() {
        return Emali;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public String getUserName() {
        return UserName;
    }
}
