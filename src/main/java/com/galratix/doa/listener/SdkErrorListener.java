package com.galratix.doa.listener;

/**
 * SDK内部（WebViewの通信など）で発生したエラーを受け取るリスナー。
 */
public interface SdkErrorListener {

    /**
     * エラー発生時に呼ばれる。
     *
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     * @param errorURL エラーが発生したURL
     */
    void onReceivedError(String errorCode, String errorMessage, String errorURL);
}
