package com.galratix.doa.register.parts;

/**
 * 会員登録画面のイベントを受け取るリスナー。
 */
public interface RegisterEventListener {

    /**
     * 既に会員（ログイン済み）の場合に呼ばれる。
     *
     * @param reason メッセージ
     */
    void onAlreadyMember(String reason);

    /**
     * 会員登録後のトークン発行に成功した場合に呼ばれる。
     */
    void onReceivedAuthorizedFormSuccess();

    /**
     * 会員登録後のトークン発行に失敗した場合に呼ばれる。
     *
     * @param description エラーメッセージ
     */
    void onReceivedAuthorizedFormError(String description);

    /**
     * WebViewでエラーが発生した場合に呼ばれる。
     *
     * @param errorCode エラーコード
     * @param description エラー内容
     * @param url URL
     */
    void onReceivedWebViewClientError(String errorCode, String description, String url);

    /**
     * ログイン画面へのリンクが押された場合に呼ばれる。
     */
    void onLoginScreen();
}
