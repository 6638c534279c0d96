/*
 * Reads the issued session id from a successful response and writes it as the INT_SESID cookie for
 * two domains through the app-wide CookieManager, which WebViews in the app share when sending
 * requests there.
 */
package com.galratix.doa.async.parser;

import android.webkit.CookieManager;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * セッションID発行（issue_session_id）のレスポンス解析。
 * 発行された int_sesid を、両ドメイン（.galratix.com / .dmm.co.jp）の
 * クッキー INT_SESID として保存します。
 */
public class PublishDmmSessionIdParser extends ApiDataParser {

    @Override
    protected ApiResult parseSuccess(JSONObject json) throws JSONException {
        // A missing int_sesid throws JSONException before any cookie is set, and parse then
        // returns an E800000 result.
        String sessionId = json.getString("int_sesid");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie("https://www.galratix.com", "INT_SESID=" + sessionId + "; domain=.galratix.com; path=/");
        cookieManager.setCookie("https://www.dmm.co.jp", "INT_SESID=" + sessionId + "; domain=.dmm.co.jp; path=/");
        return new ApiResult();
    }
}
