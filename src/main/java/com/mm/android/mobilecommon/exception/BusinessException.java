package com.mm.android.mobilecommon.exception;

/** A failed cloud or device call: an error code and, when known, its description. */
public class BusinessException extends Exception {
    public int errorCode;
    public String errorDescription;

    public BusinessException(int errorCode) {
        this(errorCode, null);
    }

    public BusinessException(int errorCode, String errorDescription) {
        super(errorDescription != null ? errorDescription : "error " + errorCode);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
