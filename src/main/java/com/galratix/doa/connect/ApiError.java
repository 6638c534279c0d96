package com.galratix.doa.connect;

/**
 * APIのエラー情報。
 */
public class ApiError {

    /** エラーコード */
    private final String errorCode;
    /** エラーメッセージ */
    private final String errorMessage;

    /**
     * constructor
     *
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     */
    public ApiError(String errorCode, String errorMessage) {
        // errorMessage may be "" when the server response has no error_description.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * エラーコードを取得。
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * エラーメッセージを取得。
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
