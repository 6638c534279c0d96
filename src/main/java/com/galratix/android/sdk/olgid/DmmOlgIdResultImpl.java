/*
 * Immutable result of an OLG ID request that holds either a success (OLG ID plus the callback's
 * status code and body) or a failure (error kind plus an error code, a cause or the callback
 * response). Every public constructor chains to the private one and fills the fields it does not
 * use with null or 0. The success constructor is the only one that fixes the error kind to null.
 */
package com.galratix.android.sdk.olgid;

/**
 * OLG ID 取得結果の実装
 *
 */
public class DmmOlgIdResultImpl implements DmmOlgIdResult {

    private final String mOlgId;
    private final int mCallbackStatusCode;
    private final Object mCallbackResponseBody;
    private final ErrorKind mErrorKind;
    private final int mErrorCode;
    private final Throwable mCause;

    /**
     * The only place the final fields are assigned, so a result never changes after it is built.
     */
    private DmmOlgIdResultImpl(String olgId, int callbackStatusCode, Object callbackResponseBody,
                               ErrorKind errorKind, int errorCode, Throwable cause) {
        mOlgId = olgId;
        mCallbackStatusCode = callbackStatusCode;
        mCallbackResponseBody = callbackResponseBody;
        mErrorKind = errorKind;
        mErrorCode = errorCode;
        mCause = cause;
    }

    /**
     * 失敗(エラーコード)
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int errorCode, DmmGetOlgIdProgress progress) {
        // Failure forms leave the OLG ID null and the callback status code 0 unless they take a
        // callback response.
        this(null, 0, null, errorKind, errorCode, null);
    }

    /**
     * 失敗(例外)
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, Throwable cause, DmmGetOlgIdProgress progress) {
        this(null, 0, null, errorKind, 0, cause);
    }

    /**
     * 失敗(HTTPステータスと例外)
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int httpStatus, Throwable cause,
                              DmmGetOlgIdProgress progress) {
        // The HTTP status goes into the error code, not the callback status code, which stays 0;
        // for example, a 503 gives getErrorCode() 503 and getCallbackStatusCode() 0.
        this(null, 0, null, errorKind, httpStatus, cause);
    }

    /**
     * 成功
     */
    public DmmOlgIdResultImpl(String olgId, int callbackCode, Object body) {
        // Error code stays 0 and cause stays null on success.
        this(olgId, callbackCode, body, null, 0, null);
    }

    /**
     * 失敗(結果通知先コールバックの応答)
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int errorCode, int callbackCode, Object body) {
        // The only failure form that keeps the callback's status code and body, so a rejected
        // result can still show what the callback returned.
        this(null, callbackCode, body, errorKind, errorCode, null);
    }

    @Override
    public String getOlgId() {
        return mOlgId;
    }

    @Override
    public int getCallbackStatusCode() {
        return mCallbackStatusCode;
    }

    @Override
    public Object getCallbackResponseBody() {
        return mCallbackResponseBody;
    }

    @Override
    public ErrorKind getErrorKind() {
        return mErrorKind;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public Throwable getCause() {
        return mCause;
    }
}
