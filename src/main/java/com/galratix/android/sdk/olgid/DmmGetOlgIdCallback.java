package com.galratix.android.sdk.olgid;

/**
 * OLG ID 取得結果を受け取るコールバック
 *
 */
public interface DmmGetOlgIdCallback {

    /**
     * OLG ID の取得に成功した場合に呼ばれます。
     *
     * @param sender      呼び出し元
     * @param olgIdResult 取得結果
     */
    void onSuccess(DmmOlgId sender, DmmOlgIdResult olgIdResult);

    /**
     * OLG ID の取得に失敗した場合に呼ばれます。
     *
     * @param sender        呼び出し元
     * @param progressPoint 失敗した処理段階
     * @param error         エラー内容
     */
    void onFailure(DmmOlgId sender, DmmGetOlgIdProgress progressPoint, DmmOlgIdResult error);

    /**
     * OLG ID の取得がキャンセルされた場合に呼ばれます。
     *
     * @param sender 呼び出し元
     */
    void onCancel(DmmOlgId sender);
}
