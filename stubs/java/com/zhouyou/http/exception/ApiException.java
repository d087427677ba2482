// Stand-in for RxEasyHttp (not served): the error handed to CallBack.onError.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    /** Codes for failures that have no HTTP status (upstream ApiException.ERROR). */
    public static final class ERROR {
        public static final int UNKNOWN = 1000;
        public static final int NETWORD_ERROR = 1002;
        public static final int TIMEOUT_ERROR = 1006;
    }

    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    /** The HTTP status for HTTP errors, otherwise one of {@link ERROR}. */
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
