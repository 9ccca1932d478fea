/*
 * Exception that records a message, an ExcetiopnType and the time it occurred. Neither constructor
 * passes a message to the Exception superclass, so getMessage() returns null and errorMsg holds
 * the only text.
 */
package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.enumeration.ExcetiopnType;

import java.util.Calendar;

/**
 * 在用户操作中遇到异常时的提示信息.
 */

public class UserExceiption extends Exception {

    private String errorMsg;
    private ExcetiopnType type;
    private Calendar date;

    public UserExceiption() {
        // getMessage() is still null here, so errorMsg becomes null and type stays null; only date
        // gets a value, the current time.
        this.errorMsg = this.getMessage();
        this.date = Calendar.getInstance();
    }

    public UserExceiption(String errorMsg, ExcetiopnType type, Calendar date) {
        this.errorMsg = errorMsg;
        this.type = type;
        this.date = date;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ExcetiopnType getType() {
        return type;
    }

    public Calendar getDate() {
        return date;
    }
}
