package com.galratix.android.sdk.olgid;

/**
 * アクセストークン関連処理の結果を受け取るコールバック
 *
 */
public interface DmmOlgIdAccessTokenCallback {

    /**
     * 処理の種類
     */
    enum Kind {
        /** 内部セッション発行 */
        PUBLISH_INT_SESSION,
        /** アクセストークン更新 */
        UPDATE_ACCESS_TOKEN,
        /** アクセストークン有効期限延長 */
        EXTEND_ACCESS_TOKEN
    }

    /**
     * API呼び出し前に判定したエラーの種類
     */
    enum ErrorKind {
        /** ログインが必要 */
        REQUIRE_LOGIN,
        /** アクセストークンの有効期限切れ */
        ACCESS_TOKEN_EXPIRED,
        /** 更新の必要なし */
        NO_NEED_UPDATE
    }

    /**
     * 処理に成功した場合に呼ばれます。
     *
     * @param sender 呼び出し元
     * @param type   処理の種類
     */
    void onSuccess(DmmOlgId sender, Kind type);

    /**
     * APIがエラーを返した場合に呼ばれます。
     *
     * @param sender   呼び出し元
     * @param type     処理の種類
     * @param errorId  エラーコード
     * @param errorMsg エラーメッセージ
     */
    void onApiFailure(DmmOlgId sender, Kind type, String errorId, String errorMsg);

    /**
     * API呼び出し前に失敗した場合に呼ばれます。
     *
     * @param sender    呼び出し元
     * @param type      処理の種類
     * @param errorKind エラーの種類
     */
    void onFailure(DmmOlgId sender, Kind type, ErrorKind errorKind);
}
