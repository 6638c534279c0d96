package com.galratix.android.api.sandbox.connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サンドボックス API のレスポンスの基底クラス。<br>
 * 成否と、失敗時のエラー情報を保持する。
 */
public abstract class DmmSandboxApiResponse {

    /** 成功ならtrue */
    private final boolean mIsSuccess;

    /** エラー情報（成功時は null） */
    private final Error mError;

    /**
     * レスポンスの JSON の共通部分（result, error）を解析する。
     *
     * @param json レスポンスの JSON
     * @throws JSONException 解析に失敗した場合
     */
    protected DmmSandboxApiResponse(JSONObject json) throws JSONException {
        // "result" is required in every response; without it parsing fails.
        mIsSuccess = json.getBoolean("result");
        if (mIsSuccess) {
            mError = null;
        } else {
            // "error", with both "code" and "message", is read and required only when result is
            // false.
            mError = new Error(json.getJSONObject("error"));
        }
    }

    /**
     * @return 成功ならtrue
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    /**
     * @return エラー情報。成功時は null
     */
    public Error getError() {
        return mError;
    }

    /**
     * サンドボックス API のエラー情報。
     */
    public static class Error {

        /** エラーコード */
        private final int mErrorCode;

        /** エラーメッセージ */
        private final String mErrorMessage;

        private Error(JSONObject json) throws JSONException {
            mErrorCode = json.getInt("code");
            mErrorMessage = json.getString("message");
        }

        /**
         * @return エラーコード（101: ログインIDまたはパスワードの誤り）
         */
        public int getErrorCode() {
            return mErrorCode;
        }

        /**
         * @return エラーメッセージ
         */
        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
