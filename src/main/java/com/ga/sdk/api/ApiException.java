package com.ga.sdk.api;

/**
 * A non-2xx answer: the message is the status message, and the status code and the response body
 * are kept for the caller.
 */
public class ApiException extends Exception {

    private final int code;
    private final String body;

    public ApiException(int code, String message, String body) {
        super(message);
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

}
