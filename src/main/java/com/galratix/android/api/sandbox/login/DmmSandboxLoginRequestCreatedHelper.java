/*
 * Holds the sandbox login ID and password, looks up the sandbox login URL for an app ID once at
 * construction, and supplies the credentials as a login_id/password form map.
 */
package com.galratix.android.api.sandbox.login;

import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * サンドボックスユーザーログインのリクエストの生成に必要な情報を保持する。
 */
public class DmmSandboxLoginRequestCreatedHelper {

    /** 送信先URL */
    private final String mUrl;

    /** ログインID */
    private final String mUserId;

    /** パスワード */
    private final String mPassword;

    /**
     * @param userId   ログインID
     * @param password パスワード
     * @param appId    アプリケーションID
     */
    public DmmSandboxLoginRequestCreatedHelper(String userId, String password, String appId) {
        // getEndpoint always receives true here, so the URL comes from the endpoint chosen for
        // that flag together with the given app ID.
        mUrl = DmmOlgIdEndpoint.getEndpoint(true, appId).getSandboxLoginURL();
        mUserId = userId;
        mPassword = password;
    }

    /**
     * @return 送信先URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return POST するフォームのパラメータ（login_id, password）
     */
    public Map<String, String> getParams() {
        // A new map is built on each call, so a caller can change it without affecting this helper
        // or other requests.
        Map<String, String> params = new HashMap<>();
        params.put("login_id", mUserId);
        params.put("password", mPassword);
        return params;
    }
}
