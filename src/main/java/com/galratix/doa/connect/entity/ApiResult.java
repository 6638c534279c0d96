package com.galratix.doa.connect.entity;

import com.galratix.doa.connect.ApiError;

/**
 * API実行結果。
 * <p>
 * 成功時は結果コード "0" を持ち、エラー情報は null です。
 * </p>
 */
public class ApiResult {

    /** 結果コード */
    private String resultCode;
    /** エラー情報 */
    private ApiError error;

    /**
     * constructor
     */
    public ApiResult() {
    }

    /**
     * 結果コードを取得。
     *
     * @return 結果コード（"0" は成功）
     */
    public String getResultCode() {
        // Null until set. Only a parsed 2xx response gets "0".
        return resultCode;
    }

    /**
     * 結果コードを設定。
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * エラー情報を取得。
     *
     * @return エラー情報、エラーが無い場合は null
     */
    public ApiError getError() {
        return error;
    }

    /**
     * エラー情報を設定。
     */
    public void setError(ApiError error) {
        // A non-null error sends the result to onFailed even when the code is "0".
        this.error = error;
    }
}
