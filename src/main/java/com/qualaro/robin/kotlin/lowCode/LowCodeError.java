package com.qualaro.robin.kotlin.lowCode;

/** Errors the low-code styling reports for a style it can't apply. */
public enum LowCodeError {
    ERROR_1016("1016", "Invalid color");

    private final String code;
    private final String message;

    LowCodeError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPrimaryError() {
        return message;
    }

    public String getUrl() {
        return "";
    }
}
