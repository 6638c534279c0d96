/*
 * Singleton client for an OAuth2 token service. It keeps the client ID, client secret, redirect
 * URL and a base endpoint picked by an environment switch. Its save and get methods keep tokens in
 * the private SharedPreferences file pref_doa. The authorization-code, refresh and exchange
 * requests all go to the token path through an ApiTask with a Basic header built from the client
 * ID and secret. The session ID request instead uses a Bearer header from the stored access token.
 * Results return through the given ApiCallBack and parser. One of the getInstance overloads that
 * take arguments must run first; until then the no-argument getInstance returns null. logout
 * blanks the stored tokens and removes cookies except those unrelated to authentication.
 */
package com.galratix.doa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.async.ApiTask;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.async.parser.ExtendAccessTokenExpirationParser;
import com.galratix.doa.async.parser.PublishDmmSessionIdParser;
import com.galratix.doa.async.parser.UpdateAccessTokenParser;
import com.galratix.doa.common.GrantType;
import com.galratix.doa.common.RequestType;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.XmlParseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DMM ID & Auth ライブラリクラス。
 *
 * <ul>
 * <li>1. DMMとのOAuth2通信を行う</li>
 * <li>2. OAuth2通信に必要な設定値を保持する</li>
 * <li>3. OAuth2通信で得る認証コードを含む、各種トークンを保持する</li>
 * </ul>
 * <p>
 * <strong>初期化時にロード・保持する設定値</strong>
 * </p>
 * <ul>
 * <li>redirect Url</li>
 * <li>Client ID、Client Secret</li>
 * <li>接続先サーバ指定</li>
 * </ul>
 */
public final class DOAAgent {

    private static final String TAG = DOAAgent.class.getSimpleName();

    /** APIエンドポイント */
    private String BASIC_URL;
    /** シングルトン */
    private static DOAAgent INSTANCE;
    /** android.content.SharedPreferences */
    private SharedPreferences pref;
    /** API接続用params */
    private static Map<String, String> params;
    /** アプリ固有の Client ID */
    private String clientId;
    /** アプリ固有の Client Secret */
    private String clientSecret;
    /** redirect Url */
    private String redirectUrl;
    /** コンテキスト */
    private Context context;

    private DOAAgent(Context context, String redirectUrl, String clientId, String clientSecret, String env) {

        this.context = context;
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // All stored values live in the private preferences file pref_doa. Every getter below
        // reads it with an empty-string default.
        this.pref = context.getSharedPreferences("pref_doa", Context.MODE_PRIVATE);


        // Integer.valueOf throws NumberFormatException for a null or non-numeric env. Env values 1
        // and 3 share one base URL, and any value outside 0 to 3 leaves BASIC_URL null.
        switch(Integer.valueOf(env)) {
        case 0:
            this.BASIC_URL = "https://evo.dmmapis.com/connect/v1/";
            break;
        case 1:
        case 3:
            this.BASIC_URL = "https://stg.gateway.galratix.com/connect/v1/";
            break;
        case 2:
            this.BASIC_URL = "https://dev.gateway.galratix.com/connect/v1/";
            break;
        }

        // The client values are written to preferences during construction, so the getters return
        // them before any other save call.
        saveClientId(clientId);
        saveClientSecret(clientSecret);
        saveRedirectUrl(redirectUrl);

        // createInstance has to come before CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * DOAAgent、シングルトンインスタンス取得。
     *
     * @param env 接続先サーバ切り替え情報
     * @return DOAAgent
     */
    public static DOAAgent getInstance(Context context, String redirectUrl, String clientId, String clientSecret, String env) {
        // Only the first call creates the agent. Later calls ignore all arguments and return the
        // existing agent, so the environment and credentials are fixed from then on.
        if(INSTANCE == null) {
            INSTANCE = new DOAAgent(context, redirectUrl, clientId, clientSecret, env);
            // params is rebuilt from the arguments, so after loading from setting.xml it holds
            // only these four keys.
            params = new HashMap<String, String>();
            params.put("redirect_uri", redirectUrl);
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);
            params.put("environment_switch", env);
        }
        return INSTANCE;
    }

    /**
     * DOAAgent、シングルトンインスタンス取得。
     *
     * @return DOAAgent
     * @throws XmlPullParserException
     * @throws FileNotFoundException
     */
    public static DOAAgent getInstance(Context context) throws XmlPullParserException, FileNotFoundException {
        if(INSTANCE != null) {
            return INSTANCE;
        }
        try {
            // setting.xml in the assets folder is parsed into a key/value map. The four keys are
            // read from it, and a missing key passes null to the constructor.
            params = XmlParseUtil.getElements(context.getResources().getAssets().open("setting.xml"));
            getInstance(context, params.get("redirect_uri"), params.get("client_id"), params.get("client_secret"), params.get("environment_switch"));
        } catch (IOException e) {
            // Any IOException, including a read error on an existing file, is reported as
            // FileNotFoundException with a message asking for setting.xml in assets.
            throw new FileNotFoundException("assetsフォルダの中に、setting.xmlのファイルを置いてください。");
        }
        return INSTANCE;
    }

    /**
     * DOAAgent、シングルトンインスタンス取得。
     *
     * @return DOAAgent
     */
    public static DOAAgent getInstance() {
        // Returns null until an overload with arguments has created the agent.
        return INSTANCE;
    }

    /**
     * APIエンドポイントを取得
     */
    public String getBasicUrl() {
        return BASIC_URL;
    }

    /**
     * SharedPreferencesから認証コードを取得
     */
    public String getAuthorizationCodeFromSharedPreferences() {
        // Returns empty when no code was saved; logout also resets it to empty.
        return pref.getString("pref_key_auth_code", "");
    }

    /**
     * Urlから認証コードを取得
     */
    public String getAuthorizationCodeFromUrl(String url) {
        Uri parsedUri = Uri.parse(url);
        // Returns the code query parameter, or null when the URL has none. The value is not saved
        // here.
        return parsedUri.getQueryParameter("code");
    }

    /**
     * ClientIDを保存。SharedPreferencesに保存。
     */
    public void saveClientId(String clientId) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        // Every save method below does the same.
        pref.edit().putString("pref_key_client_id", clientId).commit();
    }

    /**
     * ClientIDを取得。SharedPreferencesから取得。
     */
    public String getClientId() {
        // Reads the value back from preferences and overwrites the field. The request methods use
        // this field directly for the Basic header.
        clientId = pref.getString("pref_key_client_id","");
        return clientId;
    }

    /**
     * ClientSecretを保存。SharedPreferencesに保存。
     */
    public void saveClientSecret(String clientSecret) {
        pref.edit().putString("pref_key_client_secret", clientSecret).commit();
    }

    /**
     * ClientSecretを取得。SharedPreferencesから取得。
     */
    public String getClientSecret() {
        clientSecret = pref.getString("pref_key_client_secret","");
        return clientSecret;
    }

    /**
     * RedirectUrlを保存。SharedPreferencesに保存。
     */
    public void saveRedirectUrl(String redirectUrl) {
        pref.edit().putString("pref_key_redirect_url", redirectUrl).commit();
    }

    /**
     * RedirectUrlを取得。SharedPreferencesから取得。
     */
    public String getRedirectUrl() {
        redirectUrl = pref.getString("pref_key_redirect_url","");
        return redirectUrl;
    }

    /**
     * 認証コードを保存。SharedPreferencesに保存。
     */
    public void saveAuthorizationCode(String authParam) {
        pref.edit().putString("pref_key_auth_code", authParam).commit();
    }

    /**
     * アクセストークンを保存。SharedPreferencesに保存。
     */
    public void saveAccessToken(String token) {
        pref.edit().putString("pref_key_access_token", token).commit();
    }

    /**
     * アクセストークンを取得。SharedPreferencesから取得。
     */
    public String getAccessToken() {
        return pref.getString("pref_key_access_token","");
    }

    /**
     * アクセストークンタイプを保存。SharedPreferencesに保存。
     */
    public void saveAccessTokenType(String tokenType) {
        pref.edit().putString("pref_key_access_token_type", tokenType).commit();
    }

    /**
     * アクセストークンタイプを取得。SharedPreferencesから取得。
     */
    public String getAccessTokenType() {
        return pref.getString("pref_key_access_token_type","");
    }

    /**
     * アクセストークンの有効期限を保存。SharedPreferencesに保存。
     */
    public void saveAccessTokenExpiration(String expirationTime) {
        pref.edit().putString("pref_key_access_token_expiration", expirationTime).commit();
    }

    /**
     * アクセストークンの有効期限を取得。SharedPreferencesから取得。
     */
    public String getAccessTokenExpiration() {
        return pref.getString("pref_key_access_token_expiration","");
    }

    /**
     * アクセストークンのスコープを保存。SharedPreferencesに保存。
     */
    public void saveAccessTokenScope(String scope) {
        pref.edit().putString("pref_key_access_token_scope", scope).commit();
    }

    /**
     * アクセストークンのスコープを取得。SharedPreferencesから取得。
     */
    public String getAccessTokenScope() {
        return pref.getString("pref_key_access_token_scope","");
    }

    /**
     * リフレッシュトークンを保存。SharedPreferencesに保存。
     */
    public void saveRefreshToken(String refreshToken) {
        pref.edit().putString("pref_key_refresh_token", refreshToken).commit();
    }

    /**
     * リフレッシュトークンを取得。SharedPreferencesから取得。
     */
    public String getRefreshToken() {
        return pref.getString("pref_key_refresh_token","");
    }

    /**
     * IDトークンを保存。SharedPreferencesに保存。
     */
    public void saveIdToken(String idToken) {
        pref.edit().putString("pref_key_id_token", idToken).commit();
    }

    /**
     * IDトークンを取得。SharedPreferencesから取得。
     */
    public String getIdToken() {
        return pref.getString("pref_key_id_token","");
    }

    /**
     * ユニーク IDを保存。SharedPreferencesに保存。
     */
    public void saveUniqueId(String uniqueId) {
        pref.edit().putString("pref_key_unique_id", uniqueId).commit();
    }

    /**
     * ユニーク IDを取得。SharedPreferencesから取得。
     */
    public String getUniqueId() {
        return pref.getString("pref_key_unique_id","");
    }

    /**
     * セキュア IDを保存。SharedPreferencesに保存。
     */
    public void saveSecureId(String secureId) {
        pref.edit().putString("pref_key_secure_id", secureId).commit();
    }

    /**
     * セキュア IDを取得。SharedPreferencesから取得。
     */
    public String getSecureId() {
        return pref.getString("pref_key_secure_id","");
    }

    /**
     * ユーザーIDを取得。IDトークンのクレームのuser_idを返す。
     */
    public String getUserId() {
        String userId = null;
        String idToken = pref.getString("pref_key_id_token","");
        if (!StringUtils.isEmpty(idToken)) {
            try {
                // getClaimsFromJWT decodes the claims part of the ID token, which is then parsed
                // as JSON. A missing user_id or malformed claims end in the catch and return null,
                // as an empty stored ID token does.
                userId = new JSONObject(ApiDataParser.getClaimsFromJWT(idToken)).getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * トークンを発行。
     *
     * @param authCode 認証コード
     */
    public void publishToken(ApiCallBack callBack, String authCode) {
        // Uses the redirect URL stored in preferences. OAuth2 expects it to match the one used
        // when the authorization code was issued.
        publishToken(callBack, new AuthorizationBasicParser(), authCode, getRedirectUrl());
    }

    /**
     * トークンを発行（拡張ハンドラ）。
     *
     * @param parser 　<code>ApiDataParser</code>継承クラス
     * @param authCode 認証コード
     * @param redirectUrl redirect url
     */
    public void publishToken(ApiCallBack callBack, ApiDataParser parser, String authCode, String redirectUrl) {
        // The token path is appended to the base URL that the constructor chose from env.
        ApiTask task  = new ApiTask(context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());
        // NO_WRAP keeps the Base64 text on one line, since a line break would break the header.
        // For example, client ID a and secret b encode a:b as YTpi.
        String encodeString = Base64.encodeToString((clientId +  ":" + clientSecret).getBytes(), Base64.NO_WRAP);
        ApiHeader header = new ApiHeader("Authorization", "Basic " + encodeString);
        task.setHeader(header);

        // This local list shadows the static params map. It is passed to execute as the request
        // parameters.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", GrantType.AUTHORIZATION_CODE.getType()));
        params.add(new BasicNameValuePair("code", authCode));
        params.add(new BasicNameValuePair("redirect_uri", redirectUrl));
        task.execute(params);
    }

    /**
     * トークンを更新。
     *
     * @param parent collback失敗の場合、Loginフローに遷移するためにユーザから動作したParent
     * @param listener ユーザーから動作したListener
     */
    public void updateAccessToken(final FragmentActivity parent, final UpdateTokenSuccessListener listener, final String scope, final boolean isFullScreen) {
        ApiCallBack callBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                listener.onSuccess(info);
            }

            @Override
            public void onFailed(ApiResult info) {

                // Stored tokens are cleared before the login UI opens, so that flow starts without
                // the rejected refresh token.
                logout();

                if (isFullScreen) {
                    Intent intent = new Intent(parent, DOALoginActivity.class);
                    // Request code 357 lets the parent's onActivityResult recognise this login
                    // result.
                    parent.startActivityForResult(intent, 357);
                } else {
                    LoginDialogFragment dialog = new LoginDialogFragment();
                    dialog.show(parent.getSupportFragmentManager(), "");
                }
                // The listener is told of the failure only after the login UI has been started.
                listener.onFailed(info);
            }
        };

        updateAccessToken(callBack, scope);
    }

    /**
     * トークンを更新。
     *
     * @param parent collback失敗の場合、Loginフローに遷移するためにユーザから動作したParent
     * @param listener ユーザーから動作したListener
     */
    public void updateAccessToken(final FragmentActivity parent, final UpdateTokenSuccessListener listener, final String scope) {

        ApiCallBack callBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                listener.onSuccess(info);
            }

            @Override
            public void onFailed(ApiResult info) {
                // Works like the overload above but shows no login UI; the caller decides what
                // happens after the tokens are cleared.
                logout();
                listener.onFailed(info);
            }
        };

        updateAccessToken(callBack, scope);
    }

    /**
     * トークンを更新。
     *
     * @param scope スコープ
     */
    public void updateAccessToken(ApiCallBack callBack, String scope) {
        // Refreshes with the stored refresh token; an empty stored token is still sent.
        updateAccessToken(callBack, new UpdateAccessTokenParser(), getRefreshToken(), scope);
    }

    /**
     * トークンを更新（拡張ハンドラ）。
     * 有効期限まで1時間を切っている場合のみ更新し、それ以外は成功として通知する。
     *
     * @param parser 　<code>ApiDataParser</code>継承クラス
     * @param refreshToken リフレッシュトークン
     * @param scope スコープ
     */
    public void updateAccessToken(ApiCallBack callBack, ApiDataParser parser, String refreshToken, String scope) {

        // The saved expiration is in seconds; with none saved (the empty default) the token
        // counts as expired, so the refresh is sent.
        String expiration = getAccessTokenExpiration();
        // A non-numeric stored value makes parseLong throw NumberFormatException.
        long expireTimeMillis = StringUtils.isBlank(expiration) ? 0L : Long.parseLong(expiration) * 1000L;
        // This is now plus one hour, so a refresh is sent when the expiry is within the next hour
        // or has already passed. For example, an expiry 30 minutes ahead is earlier than now + 60
        // minutes, so a request is sent. An expiry 2 hours ahead skips it.
        Date currentDate = new Date(System.currentTimeMillis() + 3600000L);
        Date expireDate = new Date(expireTimeMillis);
        if (currentDate.compareTo(expireDate) > 0) {
            ApiTask task  = new ApiTask(context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());
            String encodeString = Base64.encodeToString((clientId +  ":" + clientSecret).getBytes(), Base64.NO_WRAP);
            ApiHeader header = new ApiHeader("Authorization", "Basic " + encodeString);
            task.setHeader(header);

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("grant_type", GrantType.REFRESH_TOKEN.getType()));
            params.add(new BasicNameValuePair("refresh_token", refreshToken));
            // scope is sent only when it is not blank, so a null or blank scope is left out.
            if (!StringUtils.isBlank(scope)) params.add(new BasicNameValuePair("scope", scope));
            task.execute(params);
        } else {
            // instanceof is false only for null, so a null callBack gets no notification.
            // Otherwise success is reported locally with result code 0 and no network call.
            if (callBack instanceof ApiCallBack) {
                ApiResult ret = new ApiResult();
                ret.setResultCode(String.valueOf(0));
                callBack.onSuccess(ret);
            }
        }
    }

    /**
     * 延長トークンを発行。
     */
    public void extendAccessTokenExpiration(ApiCallBack callBack) {
        // Sends the access token currently stored in preferences.
        extendAccessTokenExpiration(callBack, new ExtendAccessTokenExpirationParser(), getAccessToken());
    }

    /**
     * 延長トークンを発行（拡張ハンドラ）。
     *
     * @param parser 　<code>ApiDataParser</code>継承クラス
     * @param accessToken アクセストークン
     */
    public void extendAccessTokenExpiration(ApiCallBack callBack, ApiDataParser parser, String accessToken) {

        ApiTask task  = new ApiTask(context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());
        String encodeString = Base64.encodeToString((clientId +  ":" + clientSecret).getBytes(), Base64.NO_WRAP);
        ApiHeader header = new ApiHeader("Authorization", "Basic " + encodeString);
        task.setHeader(header);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The exchange grant sends the current access token itself instead of a refresh token,
        // with the same Basic client header.
        params.add(new BasicNameValuePair("grant_type", GrantType.EXCHANGE_TOKEN.getType()));
        params.add(new BasicNameValuePair("access_token", accessToken));
        task.execute(params);
    }

    /**
     * セッションIDを発行。
     */
    public void publishDmmSessionId(ApiCallBack callBack, String userId) {
        publishDmmSessionId(callBack, new PublishDmmSessionIdParser(), userId);
    }

    /**
     * セッションIDを発行（拡張ハンドラ）。
     * ユーザーIDはIDトークンから取得した値を送信する。
     *
     * @param parser 　<code>ApiDataParser</code>継承クラス
     */
    public void publishDmmSessionId(ApiCallBack callBack, ApiDataParser parser, String userId) {

        // This is the one request here that goes to the session ID path rather than the token
        // path.
        ApiTask task  = new ApiTask(context, callBack, parser, BASIC_URL + RequestType.ISSUE_SESSION_ID.getType());

        // Uses a Bearer header with the stored access token, unlike the token requests, which use
        // the Basic client header.
        ApiHeader header = new ApiHeader("Authorization", "Bearer " + getAccessToken());
        task.setHeader(header);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The user_id sent comes from the stored ID token through getUserId. It is null when that
        // token is empty or cannot be read.
        params.add(new BasicNameValuePair("user_id", getUserId()));
        task.execute(params);
    }

    /**
     * クッキーを削除。
     */
    public void clearCookies() {
        CookieSyncManager.createInstance(context).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Expired cookies are removed first so they are not copied into the snapshots below.
        cookieManager.removeExpiredCookie();
        CookieSyncManager.getInstance().sync();
        // The cookies of two sites are saved as semicolon-separated name=value strings before
        // everything is wiped.
        String comCookie = cookieManager.getCookie("https://www.galratix.com");
        String cojpCookie = cookieManager.getCookie("https://www.dmm.co.jp");

        // removeAllCookie removes every cookie, not only those of the two sites; only the two
        // snapshots are restored below.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // 認証関連以外のクッキーを再設定
        renewalCookie(comCookie, false);
        renewalCookie(cojpCookie, true);
    }

    private void renewalCookie(String cookie, boolean isAdult) {
        // A null or empty snapshot, as getCookie returns for a site with no cookies, restores
        // nothing.
        boolean exist = cookie != null && !"".equals(cookie);
        if(exist) {
            // Pieces keep their leading space after the split. For example, a=1; b=2 gives a=1 and
            // " b=2".
            String[] cookieList = cookie.split(";");
            for(String c :cookieList) {
                // This is a substring match anywhere in the piece, so any cookie whose name ends
                // in one of these, or whose value contains one, is dropped too. has_althash= is
                // already matched by althash=.
                if(!(c.contains("secid=") || c.contains("althash=")
                        || c.contains("has_althash=") || c.contains("INT_SESID="))) {
                    if (isAdult) {
                        // The flag picks the domain to restore to: true for .dmm.co.jp, false for
                        // .galratix.com.
                        CookieManager.getInstance().setCookie(".dmm.co.jp", c);
                    } else {
                        CookieManager.getInstance().setCookie(".galratix.com", c);
                    }
                    // A sync runs after each restored cookie.
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    /**
     * ログアウト。
     */
    public void logout() {
        // oAuth認証で取得した情報を全てクリアする
        saveAccessToken("");
        // Empty strings are saved rather than keys removed, matching the empty defaults of the
        // getters; token type and scope are kept.
        saveAccessTokenExpiration("");
        saveAuthorizationCode("");
        saveIdToken("");
        saveRefreshToken("");
        saveUniqueId("");
        saveSecureId("");
        // Cookies are handled last, after the preferences. clearCookies keeps the cookies not
        // related to authentication.
        clearCookies();
    }

    /**
     * Get params.
     *
     * @return the map
     */
    public Map<String, String> getParams() {
        // Returns the shared static map, which is null until a getInstance overload has created
        // the agent. Changes to it are seen by every caller.
        return params;
    }
}
