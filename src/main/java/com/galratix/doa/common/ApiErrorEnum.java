package com.galratix.doa.common;

/**
 * SDK内部で発生するエラーの定義。
 * <p>
 * エラーコードは定数名そのもの（例: "E210012"）で、サーバが返す error と同じ形式です。
 * </p>
 */
public enum ApiErrorEnum {

    /** トークンの発行に失敗 */
    E100000("トークンの発行に失敗しました。"),
    /** リフレッシュトークンの有効期限切れ */
    E210012("リフレッシュトークンの有効期限が切れています。再度ログインしてください。"),
    /** 通信エラー（ネットワーク・WebView） */
    E800000("通信エラーが発生しました。ネットワークの接続状況をご確認ください。"),
    /** 既に会員登録済み */
    E800001("既に会員登録済みです。"),
    /** システムエラー */
    E999999("システムエラーが発生しました。");

    /** エラーメッセージ */
    private final String errorMessage;

    /**
     * The message is the only state. The code comes from the constant name.
     */
    private ApiErrorEnum(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * エラーコードを取得。
     *
     * @return エラーコード（定数名）
     */
    public String getErrorCode() {
        // The code is the constant name, so renaming a constant changes the code that callers and
        // listeners receive.
        return name();
    }

    /**
     * エラーメッセージを取得。
     *
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
