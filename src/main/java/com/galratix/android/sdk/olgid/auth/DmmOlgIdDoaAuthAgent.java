/*
 * Adapts DOAAgent to the DmmOlgIdAuthAgent contract outside sandbox mode. It forwards identity,
 * logout and token API calls, and derives login, expiry and update eligibility from DOAAgent's
 * stored token strings. Whether an internal session exists is read from the WebView cookie store
 * rather than from DOAAgent. Login and registration start the same auth activity with different
 * fragment types under one request code.
 */
package com.galratix.android.sdk.olgid.auth;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.util.StringUtils;

import java.util.Date;

/**
 * DOA ({@link DOAAgent}) を利用する認証エージェント
 *
 */
/* package */ class DmmOlgIdDoaAuthAgent extends DmmOlgIdAuthAgent {

    /** 内部セッションのCookieを確認するURL */
    private static final String INT_SESSION_COOKIE_URL = "https://www.galratix.com";

    /** 内部セッションのCookie名 */
    private static final String INT_SESSION_COOKIE_NAME = "INT_SESID=";

    /** アクセストークン更新を行う有効期限前の猶予(1時間、DOAAgent#updateAccessToken と同じ) */
    private static final long UPDATE_WINDOW_MILLIS = 3600000L;

    /**
     * All token state lives in DOAAgent; this wrapper keeps none of its own.
     */
    private final DOAAgent mDoaAgent;

    /* package */ DmmOlgIdDoaAuthAgent(DOAAgent doaAgent) {
        mDoaAgent = doaAgent;
    }

    @Override
    public String getSecureId() {
        return mDoaAgent.getSecureId();
    }

    @Override
    public String getUniqueId() {
        return mDoaAgent.getUniqueId();
    }

    @Override
    public boolean isLoggedIn() {
        // Login depends only on a non-blank access token, so an expired token still counts as
        // logged in.
        return !StringUtils.isBlank(mDoaAgent.getAccessToken());
    }

    @Override
    public void logout() {
        mDoaAgent.logout();
    }

    @Override
    public void publishIntSession(ApiCallBack callBack) {
        // The session is published for whatever user ID DOAAgent holds at call time.
        mDoaAgent.publishDmmSessionId(callBack, mDoaAgent.getUserId());
    }

    @Override
    public void updateAccessToken(ApiCallBack callBack) {
        // Refreshing keeps the token's current scope.
        mDoaAgent.updateAccessToken(callBack, mDoaAgent.getAccessTokenScope());
    }

    @Override
    public void extendAccessToken(ApiCallBack callBack) {
        mDoaAgent.extendAccessTokenExpiration(callBack);
    }

    @Override
    public boolean isAccessTokenExpired() {
        Date expirationDate = getAccessTokenExpirationDate();
        // A missing expiration counts as expired; for example, a stored value of 1000 seconds
        // gives 1,000,000 ms, and any current time at or after that is expired.
        return expirationDate == null || System.currentTimeMillis() >= expirationDate.getTime();
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        // 有効期限まで1時間を切っている場合のみ更新可能 (それ以外は DOAAgent が更新を行わない)
        Date expirationDate = getAccessTokenExpirationDate();
        // With expiry at T, an update is allowed once now exceeds T minus 3,600,000 ms, which
        // covers the last hour and any time after expiry; a refresh token is also required.
        return !StringUtils.isBlank(mDoaAgent.getRefreshToken())
                && expirationDate != null
                && System.currentTimeMillis() + UPDATE_WINDOW_MILLIS > expirationDate.getTime();
    }

    @Override
    public Date getAccessTokenExpirationDate() {
        // 有効期限はエポック秒で保存されている
        String expiration = mDoaAgent.getAccessTokenExpiration();
        if (StringUtils.isBlank(expiration)) {
            return null;
        }
        // Converts seconds to milliseconds; for example, "1000" becomes 1,000,000 ms. A
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        return new Date(Long.parseLong(expiration) * 1000L);
    }

    @Override
    public void startLoginActivity(Activity activity) {
        startAuthActivity(activity, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_LOGIN);
    }

    @Override
    public void startRegisterActivity(Activity activity) {
        startAuthActivity(activity, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
    }

    @Override
    public boolean isPublishedIntSession() {
        String cookie = CookieManager.getInstance().getCookie(INT_SESSION_COOKIE_URL);
        // Checks only that the name with its trailing '=' appears somewhere in the cookie string;
        // the session value itself is not examined.
        return cookie != null && cookie.contains(INT_SESSION_COOKIE_NAME);
    }

    private static void startAuthActivity(Activity activity, int fragmentType) {
        Intent intent = new Intent(activity, DmmOlgIdAuthFragmentActivity.class);
        intent.putExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, fragmentType);
        // onActivityResult gets this same request code for both login and registration.
        activity.startActivityForResult(intent, DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY);
    }
}
