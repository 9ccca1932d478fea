package com.videogo.exception;

/* Stand-in for the Ezviz (com.videogo) video SDK, which no registry serves: the members the cloud screens call only. */
public class BaseException extends Exception {
    private final Object object;

    public BaseException(String message, Object object) {
        super(message);
        this.object = object;
    }

    /** The ErrorInfo of the failure. */
    public Object getObject() {
        return object;
    }
}
