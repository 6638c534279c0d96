package com.galratix.doa.common;

/**
 * トークンAPIに送信する grant_type。
 */
public enum GrantType {

    /** 認証コードによるトークン発行 */
    AUTHORIZATION_CODE("authorization_code"),
    /** リフレッシュトークンによるトークン更新 */
    REFRESH_TOKEN("refresh_token"),
    /** アクセストークンの有効期限延長 */
    EXCHANGE_TOKEN("exchange_token");

    /** 送信する値 */
    private final String type;

    /**
     * The string is sent verbatim as grant_type. It is independent of the constant name.
     */
    private GrantType(String type) {
        this.type = type;
    }

    /**
     * grant_type の値を取得。
     *
     * @return grant_type
     */
    public String getType() {
        // Returned unchanged for the grant_type form value.
        return type;
    }
}
