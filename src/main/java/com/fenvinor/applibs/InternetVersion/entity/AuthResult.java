/*
 * Generic serializable result of a call, carrying the typed model, an ApiErrorModel for API
 * failures, a success flag and an error string. All four are set by the constructor, and any of
 * them can be replaced afterwards through its setter, so a result can be built first and adjusted
 * later.
 */
package com.fenvinor.applibs.InternetVersion.entity;

import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;

import java.io.Serializable;

public class AuthResult<T> implements Serializable {

    private T model;
    private ApiErrorModel apiErrorModel;
    private boolean success;
    private String errors;

    public AuthResult(T model, ApiErrorModel apiErrorModel, boolean success, String errors) {
        this.model = model;
        this.apiErrorModel = apiErrorModel;
        this.success = success;
        this.errors = errors;
    }

    public T getModel() {
        return model;
    }

    public ApiErrorModel getApiErrorModel() {
        return apiErrorModel;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrors() {
        return errors;
    }

    /**
     * Replaces the model field, which is the value getModel returns.
     */
    public void setT(T t) {
        this.model = t;
    }

    public void setApiErrorModel(ApiErrorModel apiErrorModel) {
        this.apiErrorModel = apiErrorModel;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }
}
