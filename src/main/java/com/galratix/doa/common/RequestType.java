/*
 * Maps each request kind to a relative path segment under the API endpoint; getType returns that
 * segment, e.g. TOKEN gives "token".
 */
package com.galratix.doa.common;

/**
 * APIエンドポイントに付加するリクエスト種別（パス）。
 */
public enum RequestType {

    /** トークン発行・更新・延長 */
    TOKEN("token"),
    /** セッションID発行 */
    ISSUE_SESSION_ID("issue_session_id");

    /** パス */
    private final String type;

    private RequestType(String type) {
        this.type = type;
    }

    /**
     * パスを取得。
     *
     * @return APIエンドポイントからの相対パス
     */
    public String getType() {
        return type;
    }
}
