package com.galratix.doa.login.parts;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * トークン更新の結果を受け取るリスナー。
 */
public interface UpdateTokenSuccessListener {

    /**
     * トークン更新に成功した場合に呼ばれる。
     *
     * @param info 実行結果
     */
    void onSuccess(ApiResult info);

    /**
     * トークン更新に失敗した場合に呼ばれる。
     *
     * @param info 実行結果
     */
    void onFailed(ApiResult info);
}
