package com.galratix.doa.register.parts;

/**
 * {@link RegisterWebViewClient} のイベントを受け取るリスナー。
 */
public interface CustomEventListener {

    /**
     * WebViewでエラーが発生した場合に呼ばれる。
     *
     * @param errorCode エラーコード
     * @param description エラー内容（Android framework）
     * @param failingUrl エラーが発生したURL
     */
    void onReceivedError(String errorCode, String description, String failingUrl);

    /**
     * mailto: のリンクが押された場合に呼ばれる。
     *
     * @param url mailto: URL
     */
    void onReceivedMailScheme(String url);

    /**
     * ログイン画面のURLへ遷移しようとした場合に呼ばれる。
     *
     * @param url ログイン画面のURL
     */
    void onReceivedLoginScreen(String url);
}
