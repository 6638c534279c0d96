package com.galratix.doa.async;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * API実行結果を受け取るコールバック。
 * <p>
 * いずれのメソッドもUIスレッドで呼ばれます。
 * </p>
 */
public abstract class ApiCallBack {

    /**
     * API実行に成功した場合に呼ばれる。
     *
     * @param info 実行結果（結果コード "0"、エラー情報なし）
     */
    public abstract void onSuccess(ApiResult info);

    /**
     * API実行に失敗した場合に呼ばれる。
     *
     * @param info 実行結果（エラー情報を持つ）。呼び出し元によっては null
     */
    public abstract void onFailed(ApiResult info);

    /**
     * API実行前に呼ばれる。デフォルトは何もしない。
     */
    public void onPreExecute() {
    }
}
