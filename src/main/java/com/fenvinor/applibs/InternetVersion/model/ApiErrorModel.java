/*
 * Serializable, read-only description of an API failure: the InetApiError code, an error text, an
 * authed flag and a useId, all fixed at construction.
 */
package com.fenvinor.applibs.InternetVersion.model;

import com.fenvinor.applibs.entity.enumeration.InetApiError;

import java.io.Serializable;

public class ApiErrorModel implements Serializable {

    private InetApiError apiError;
    private String error;
    private boolean isAuthed;
    private int useId;

    /**
     * No setters are declared, so these four values cannot change once the object exists.
     */
    public ApiErrorModel(InetApiError apiError, String error, boolean isAuthed, int useId) {
        this.apiError = apiError;
        this.error = error;
        this.isAuthed = isAuthed;
        this.useId = useId;
    }

    public InetApiError getApiError() {
        return apiError;
    }

    public String getError() {
        return error;
    }

    public boolean isAuthed() {
        return isAuthed;
    }

    public int getUseId() {
        return useId;
    }
}
