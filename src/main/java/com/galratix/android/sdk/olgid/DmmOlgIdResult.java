package com.galratix.android.sdk.olgid;

/**
 * OLG ID 取得結果
 *
 */
public interface DmmOlgIdResult {

    /**
     * エラーの種類
     */
    enum ErrorKind {
        /**
         * For failures, getErrorCode holds the HTTP status or the user-check error number,
         * depending on the kind, and is 0 for exception-only failures.
         */
        RequireLogin,
        AccessTokenExpired,
        NotPublishedIntSession,
        CheckUserError,
        Unknown,
        HttpStatusError,
        NetworkError,
        OlgIdValidityError
    }

    /**
     * @return OLG ID。失敗時はnull
     */
    String getOlgId();

    /**
     * @return 結果通知先コールバックのHTTPステータスコード
     */
    int getCallbackStatusCode();

    /**
     * @return 結果通知先コールバックのレスポンスボディ
     */
    Object getCallbackResponseBody();

    /**
     * @return エラーの種類。成功時はnull
     */
    ErrorKind getErrorKind();

    /**
     * @return HTTPステータスコード、またはユーザチェックのエラー番号
     */
    int getErrorCode();

    /**
     * @return エラーの原因
     */
    Throwable getCause();
}
