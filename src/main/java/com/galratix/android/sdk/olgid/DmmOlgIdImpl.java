/*
 * Implements the package-private DmmOlgId facade, which an app uses for login, token upkeep and
 * OLGID lookup. Each constructor first builds a string map of settings, either from an XML
 * resource or from its arguments, and then calls initialize. initialize derives the redirect URI,
 * checks that the manifest routes it, and sets up the shared state: settings, endpoint, auth
 * agent, OAuth request queue and user-check helper. Most public calls delegate to the auth agent
 * or queue Volley requests, and every callback is posted to the main looper. getOlgId runs two
 * network stages, a user check and then a validity check in requestValidateOlgId, and each stage
 * reports its failures under its own progress value.
 */
package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequest;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequestResult;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.net.sandbox.DmmSelfSignedCertificateTrustManager;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.error.DmmOlgIdRuntimeException;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.android.signature.DmmSigningStrategy;
import com.galratix.android.util.Util;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* package */ class DmmOlgIdImpl extends DmmOlgId {

    /**
     * Matches any single character that is not a lowercase ASCII letter. After digits and
     * underscores have been replaced, this pattern removes what is left, such as dots.
     */
    private static final Pattern PATTERN_PACKAGE_NAME_TO_REDIRECT_URI = Pattern.compile("([^a-z])");
    /**
     * Matches a single digit or underscore, so each match can be swapped for a letter through
     * REPLACE_PATTERN.
     */
    private static final Pattern PATTERN_PACKAGE_REPLACE = Pattern.compile("([0-9_])");
    /**
     * Maps each character PATTERN_PACKAGE_REPLACE can match to one lowercase letter. The static
     * block fills it, and only generateRedirectURLFromPackageName reads it.
     */
    private static Map<String, String> REPLACE_PATTERN = new HashMap<>();
    /**
     * A shared callback whose methods all do nothing. validateCallback returns it in place of a
     * null DmmGetOlgIdCallback, so the posted runnables can call the callback without a null
     * check.
     */
    private static final DmmGetOlgIdCallback EMPTY_OLGID_CALLBACK = new DmmGetOlgIdCallback() {
        @Override
        public void onSuccess(DmmOlgId sender, DmmOlgIdResult olgIdResult) {
        }

        @Override
        public void onFailure(DmmOlgId sender, DmmGetOlgIdProgress progressPoint, DmmOlgIdResult error) {
        }

        @Override
        public void onCancel(DmmOlgId sender) {
        }
    };
    /**
     * Plays the same role as EMPTY_OLGID_CALLBACK for the token calls: validateCallback returns it
     * when the caller passes a null DmmOlgIdAccessTokenCallback.
     */
    private static final DmmOlgIdAccessTokenCallback EMPTY_ACCESS_TOKEN_CALLBACK = new DmmOlgIdAccessTokenCallback() {

        @Override
        public void onSuccess(DmmOlgId sender, Kind type) {
        }

        @Override
        public void onApiFailure(DmmOlgId sender, Kind type, String errorId, String errorMsg) {
        }

        @Override
        public void onFailure(DmmOlgId sender, Kind type, ErrorKind errorKind) {
        }
    };

    static {
        // Covers exactly the eleven characters PATTERN_PACKAGE_REPLACE matches, so
        // REPLACE_PATTERN.get never returns null inside the replacement loop.
        REPLACE_PATTERN.put("0", "a");
        REPLACE_PATTERN.put("1", "b");
        REPLACE_PATTERN.put("2", "c");
        REPLACE_PATTERN.put("3", "d");
        REPLACE_PATTERN.put("4", "e");
        REPLACE_PATTERN.put("5", "f");
        REPLACE_PATTERN.put("6", "g");
        REPLACE_PATTERN.put("7", "h");
        REPLACE_PATTERN.put("8", "i");
        REPLACE_PATTERN.put("9", "j");
        REPLACE_PATTERN.put("_", "k");
    }


    /**
     * Parsed settings, built once in initialize. Every accessor that reads it assumes initialize
     * has already run.
     */
    private DmmOlgIdSetting mDmmOlgIdSetting = null;

    /**
     * Endpoint URLs, chosen by sandbox flag and application ID. They supply the user-check URL and
     * the OLGID validity-check URL.
     */
    private DmmOlgIdEndpoint mDmmOlgIdEndpoint = null;

    /**
     * Holds login state, tokens, IDs and the login/register activities. Most public methods
     * forward to it.
     */
    private DmmOlgIdAuthAgent mAuthAgent = null;

    /**
     * Bound to the main looper. Every result callback is posted through it, so callers receive
     * results on the UI thread even when a request completes on a network thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Built from the endpoint's profile-registered-check URL. getOlgId sets the unique ID on it
     * before each user-check request.
     */
    private DmmUserCheckRequestCreatedHelper mUserCheckRequestHelper;

    /**
     * Set only by the argument constructor, before initialize runs. When it is null, initialize
     * derives the redirect URI from the package name instead.
     */
    private String mRedirectURL = null;

    /* package */ DmmOlgIdImpl(Context context, int olgidConfigXmlResId) {
        // The parser must be closed whether or not parsing succeeds, which is why close sits in
        // the finally block below.
        XmlResourceParser parser = context.getResources().getXml(olgidConfigXmlResId);

        Map<String, String> map;
        // Any parse failure, not only an XML or IO error, is rethrown as
        // DmmOlgIdInitializeException, so initialize never runs with a partial map.
        try {
            map = parseConfigurationXml(parser);
        } catch (Exception e) {
            throw new DmmOlgIdInitializeException("Failed to parse Configuration XML.", e);
        } finally {
            parser.close();
        }

        // mRedirectURL is still null on this path, so the redirect URI always comes from the
        // package name.
        initialize(context, map);
    }

    /* package */ DmmOlgIdImpl(Context context,
                               String applicationID,
                               String consumerKey,
                               String consumerSecret,
                               String authenticationClientID,
                               String authenticationClientSecret,
                               String openApiRedirectUriSelfScheme,
                               String environment,
                               String developmentMode,
                               String oauthSignaturePublicKey) {
        Map<String, String> map = new HashMap<>();

        // Production key names are the default. Sandbox names are used only when developmentMode
        // equals "sandbox", ignoring case. The chosen Key decides which map keys the values are
        // stored under.
        DmmOlgIdSetting.Key key = new DmmOlgIdSetting.Production();
        if ("sandbox".equalsIgnoreCase(developmentMode)) {
            key = new DmmOlgIdSetting.Sandbox();
        }

        map.put(key.getApplicationID(), applicationID);
        map.put(key.getConsumerKey(), consumerKey);
        map.put(key.getConsumerSecret(), consumerSecret);
        // The chosen key set may define no client ID or client secret key. In that case these
        // arguments are dropped rather than stored under a null key.
        if (key.getAuthenticationClientId() != null) {
            map.put(key.getAuthenticationClientId(), authenticationClientID);
        }
        if (key.getAuthenticationClientSecret() != null) {
            map.put(key.getAuthenticationClientSecret(), authenticationClientSecret);
        }
        // These three entries use fixed key names no matter which Key was chosen.
        map.put("developmentMode", developmentMode);
        map.put("environment", environment);
        map.put("oauthSignaturePublicKey", oauthSignaturePublicKey);

        // Must be assigned before initialize, because initialize reads mRedirectURL to choose
        // between this value and a derived one.
        mRedirectURL = openApiRedirectUriSelfScheme;

        initialize(context, map);
    }

    /**
     * Returns the base-class singleton cast to this type. It throws DmmOlgIdRuntimeException when
     * that singleton is of another type, and also when it is null, because instanceof is false for
     * null.
     */
    public static DmmOlgIdImpl getInstance() {
        DmmOlgId dmmOlgId = DmmOlgId.getInstance();
        if (!(dmmOlgId instanceof DmmOlgIdImpl)) {
            throw new DmmOlgIdRuntimeException("instance is not " + DmmOlgIdImpl.class.getSimpleName()
                    + " implemented!");
        }

        return (DmmOlgIdImpl) dmmOlgId;
    }

    /**
     * Order matters here. The redirect URI is validated first, so a manifest error throws before
     * any field is set. The settings must exist before the endpoint, the auth agent and the
     * request queue are built, since all three read them.
     */
    private void initialize(Context context, Map<String, String> map) {
        String openApiRedirectUri = mRedirectURL;
        if (openApiRedirectUri == null) {
            openApiRedirectUri = generateRedirectURLFromPackageName(context);
        }

        // Throws DmmOlgIdInitializeException when the manifest does not route this URI to the auth
        // activity.
        validateOpenAPIRedirectURI(context, openApiRedirectUri);

        mDmmOlgIdSetting = new DmmOlgIdSetting(map);
        mDmmOlgIdEndpoint = DmmOlgIdEndpoint.getEndpoint(mDmmOlgIdSetting.isSandbox(),
                mDmmOlgIdSetting.getApplicationID());

        // 認証環境: 0=本番, 3=ステージング, 2=開発
        String environment = "0";

        // Staging is tested before develop, so staging wins if a setting reports both.
        if (mDmmOlgIdSetting.isStaging()) {
            environment = "3";

        } else if (mDmmOlgIdSetting.isDevelop()) {
            environment = "2";
        }

        // The agent receives the same redirect URI that was just validated, together with the
        // environment code and the sandbox flag.
        mAuthAgent = DmmOlgIdAuthAgent.Creator.createInstance(context,
                openApiRedirectUri,
                mDmmOlgIdSetting.getAuthenticationClientID(),
                mDmmOlgIdSetting.getAuthenticationClientSecret(),
                environment,
                isSandbox()
        );

        // The consumer key and secret sign OAuth requests in the shared queue, using
        // DmmSigningStrategy as the signing method.
        OAuthConsumer consumer = new DefaultOAuthConsumer(mDmmOlgIdSetting.getConsumerKey(),
                mDmmOlgIdSetting.getConsumerSecret());
        consumer.setSigningStrategy(new DmmSigningStrategy());

        // True in every case except production with sandbox off. For example, production with
        // sandbox on gives true, and any non-production setting gives true.
        boolean isAllowSelfSignedCert = !(mDmmOlgIdSetting.isProduction() && !isSandbox());

        // Stays the platform default unless the custom context below is built successfully.
        SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        if (isAllowSelfSignedCert) {
            try {
                // If "SSL" is unavailable or init fails, the exception is only printed, and
                // socketFactory keeps the default from above.
                SSLContext sslContext = SSLContext.getInstance("SSL");

                //オレオレ証明書用のTrustManager配列を生成
                X509TrustManager[] trustManagers = new X509TrustManager[]{
                        new DmmSelfSignedCertificateTrustManager()
                };

                // A null key manager and a null SecureRandom make SSLContext fall back to its
                // defaults. Only the trust manager is replaced.
                sslContext.init(null, trustManagers, null);
                socketFactory = sslContext.getSocketFactory();

            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // The last argument is the negation of isAllowSelfSignedCert, so it is true only for
        // production with sandbox off.
        DmmOlgIdOAuthRequestQueue.initializeInstance(consumer,
                socketFactory,
                !isAllowSelfSignedCert);

        mUserCheckRequestHelper = new DmmUserCheckRequestCreatedHelper(mDmmOlgIdEndpoint
                .getProfileRegisteredCheckURL());
    }

    /**
     * Builds an ACTION_VIEW intent for the URI and requires the manifest to resolve it to
     * DmmOlgIdAuthFragmentActivity. Otherwise it throws, which stops initialization.
     */
    private static void validateOpenAPIRedirectURI(Context context, String openApiRedirectUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openApiRedirectUri));

        Class<? extends Activity> dmmOlgidAuthFragmentActivity = DmmOlgIdAuthFragmentActivity.class;
        if (!Util.isDefinedSpecifiedActivityInManifest(context, intent, dmmOlgidAuthFragmentActivity)) {
            throw new DmmOlgIdInitializeException(DmmOlgIdAuthFragmentActivity.class.getName() +
                    " is not defined correctly in AndroidManifest.xml, check <activity> or <intent-filter> tag.");
        }

    }

    @NonNull
    private static String generateRedirectURLFromPackageName(Context context) {
        // パッケージ名からリダイレクトURIを作成
        StringBuffer sb = new StringBuffer(context.getPackageName().toLowerCase());
        // The matcher reads a snapshot string, so the buffer can be emptied and reused to collect
        // the output.
        Matcher matcherRepalce = PATTERN_PACKAGE_REPLACE.matcher(sb.toString());
        sb.setLength(0);

        while (matcherRepalce.find()) {
            String target = matcherRepalce.group(1);
            // None of the replacement letters contains '$' or '\', so appendReplacement inserts
            // each one literally.
            matcherRepalce.appendReplacement(sb, REPLACE_PATTERN.get(target));
        }

        // Copies the text after the last match. Without it, everything after the final digit or
        // underscore would be lost.
        matcherRepalce.appendTail(sb);

        // Runs on the already-substituted buffer, so digits and underscores are never deleted,
        // only dots and any other non-letters.
        Matcher matcherRemove = PATTERN_PACKAGE_NAME_TO_REDIRECT_URI.matcher(sb);
        String openApiRedirectUri = matcherRemove.replaceAll("");
        openApiRedirectUri += "://auth";
        return openApiRedirectUri;
    }


    /**
     * Returns null only if read before initialize finishes.
     */
    public DmmOlgIdSetting getSetting() {
        return mDmmOlgIdSetting;
    }

    public DmmOlgIdEndpoint getEndpoint() {
        return mDmmOlgIdEndpoint;
    }

    /**
     * ユーザの一意なID(可逆変換可能)が暗号化された文字列を取得します。 <br>
     * ログイン状態になり、且つ有効な AccessToken を保持している場合のみ取得できます。
     *
     * @return ユーザの一意なID(可逆変換可能)が暗号化された文字列
     */
    @Override
    public String getSecureID() {
        // Returns null when logged out or when the token has expired, not only when the agent has
        // no ID.
        String secureId = null;
        if(isLoggedIn() && !isAccessTokenExpired()){
            secureId = mAuthAgent.getSecureId();
        }
        return secureId;
    }

    /**
     * ユーザの一意なID(不可逆変換) を取得します。 <br>
     * ログイン状態になり、且つ有効な AccessToken を保持している場合のみ取得できます。
     *
     * @return ユーザの一意なID(不可逆変換)
     */
    @Override
    public String getUniqueID() {
        // Returns null under the same conditions as getSecureID. getOlgId relies on this when it
        // hands the value to the user-check helper.
        String uniqueId = null;
        if(isLoggedIn() && !isAccessTokenExpired()){
            uniqueId = mAuthAgent.getUniqueId();
        }
        return uniqueId;
    }

    /**
     * OpenAPIの識別番号を取得します。
     *
     * @return OpenAPIの識別番号
     */
    @Override
    public String getApplicationID() {
        return mDmmOlgIdSetting.getApplicationID();
    }

    /**
     * Exposes the agent created in initialize to other classes.
     */
    public DmmOlgIdAuthAgent getAuthAgent() {
        return mAuthAgent;
    }

    @Override
    public boolean isAdult() {
        return mDmmOlgIdSetting.isAdult();
    }

    @Override
    public boolean isSandbox() {
        return mDmmOlgIdSetting.isSandbox();
    }

    @Override
    public boolean isLoggedIn() {
        return mAuthAgent.isLoggedIn();
    }

    /**
     * Delegates entirely to the agent.
     */
    @Override
    public void logout() {
        mAuthAgent.logout();
    }

    /**
     * ユーザチェックが成功していれば、OlgIDの有効性チェックを要求します。
     *
     * @param resultResponse      ユーザチェックの結果
     * @param isValidRedirectUri  結果通知先のコールバックURL
     * @param callback            callback
     * @param appendixPostParams  追加のPOSTパラメータ
     * @return ユーザチェックが成功していれば true
     */
    private boolean requestValidateOlgId(DmmUserCheckResponse resultResponse,
                                         String isValidRedirectUri,
                                         DmmGetOlgIdCallback callback,
                                         Map<String, String> appendixPostParams) {

        // The returned value reflects only the user check. The validity check below is
        // asynchronous, and its outcome reaches the callback later.
        boolean result = resultResponse.isSuccess();
        // Tags every failure from this stage, so callers can tell it apart from the user-check
        // stage, which uses CheckingProfileRegistered.
        final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingValidity;
        if (result) {
            // ユーザIDチェック成功 ⇒ OlgIDチェック
            Map<String, String> params = new HashMap<>();
            // Extra parameters are copied first, so a caller-supplied "user_id" is overwritten by
            // the ID from the user check.
            if (appendixPostParams != null) {
                params.putAll(appendixPostParams);
            }

            params.put("user_id", resultResponse.getUserId());

            DmmOlgIdRetryPolicy retryPolicy=new DmmOlgIdRetryPolicy();

            // Each branch builds its result on the network thread and posts only the callback
            // invocation to the main thread.
            DmmMakeRequest.Callback apiCallBack = new DmmMakeRequest.Callback() {
                @Override
                public void onParseError(final Exception error) {
                    final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                            .ErrorKind.Unknown, error, progress);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                        }
                    });
                }

                // A response object means the server answered with a status code, which is
                // reported as HttpStatusError. No response is reported as NetworkError.
                @Override
                public void onError(final VolleyError error) {

                    final DmmOlgIdResultImpl olgIdResult;
                    if (error.networkResponse != null) {
                        olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.HttpStatusError,
                                error.networkResponse.statusCode, error, progress);
                    } else {
                        olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NetworkError, error,
                                progress);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                        }
                    });
                }

                @Override
                public void onSuccess(DmmMakeRequestResult result) {
                    // OlgIdチェック通過
                    DmmMakeRequestResult.CallbackResponse callbackResponse = result
                            .getCallbackResponse();
                    // Defaults to 404 when the result carries no callback response, so the failure
                    // report still has a code.
                    int callbackCode = 404;
                    Object response = null;
                    if (callbackResponse != null) {
                        callbackCode = callbackResponse.getCode();
                        response = callbackResponse.getBody();
                    }
                    // Success requires both a callback response and its own success flag. Anything
                    // else is reported as OlgIdValidityError with the received or default code and
                    // body.
                    if (callbackResponse != null && callbackResponse.isSuccess()) {
                        // 結果通知OK
                        final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(resultResponse
                                .getUserId(), callbackCode, response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(DmmOlgIdImpl.this, olgIdResult);
                            }
                        });
                    } else {
                        // 結果通知NG
                        final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                                .ErrorKind.OlgIdValidityError, 0, callbackCode, response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                            }
                        });
                    }
                }
            };

            // The request is signed with the OAuth token pair and security token from the
            // user-check response, along with the configured signature key, and posts to the
            // validity-check URL. Results go to isValidRedirectUri.
            DmmMakeRequest request = new DmmMakeRequest(getEndpoint()
                    .getOlgIdValidityCheckURL(),
                    isValidRedirectUri,
                    params,
                    resultResponse.getSecurityToken(),
                    resultResponse.getOAuthToken(),
                    resultResponse.getOAuthTokenSecret(),
                    mDmmOlgIdSetting.getOAuthSignaturePublicKey(),
                    apiCallBack)
                    .setRetryPolicy(retryPolicy);

            // Uses the queue singleton set up in initialize. Calling this before initialize would
            // fail.
            DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
        }

        // When false, no request was queued. The caller must report that failure itself, as
        // getOlgId does with CheckUserError.
        return result;
    }

    /**
     * OLGIDを取得します。結果は callback にメインスレッドで通知されます。
     *
     * @param callback           callback
     * @param isValidRedirectUri 結果通知先のコールバックURL
     */
    @Override
    public void getOlgId(final DmmGetOlgIdCallback callback, String isValidRedirectUri) {
        // Same as the three-argument form with no extra POST parameters.
        getOlgId(callback, isValidRedirectUri, null);
    }

    /**
     * OLGIDを取得します。結果は callback にメインスレッドで通知されます。
     *
     * @param callback           callback
     * @param isValidRedirectUri 結果通知先のコールバックURL
     * @param appendixPostParams 追加のPOSTパラメータ
     */
    @Override
    public void getOlgId(final DmmGetOlgIdCallback callback, String isValidRedirectUri,
            Map<String, String> appendixPostParams) {

        // The callback is replaced here if null, so every later branch can call it directly.
        final DmmGetOlgIdCallback dmmGetOlgIdCallback = validateCallback(callback);

        final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingProfileRegistered;

        // Three local checks run in order: logged in, token not expired, internal session
        // published. The first that fails posts its error kind and returns before any network
        // call.
        if (!isLoggedIn()) {
            final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                    .ErrorKind.RequireLogin, 0, progress);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                }
            });

            return;
        }

        if (mAuthAgent.isAccessTokenExpired()) {
            final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                    .ErrorKind.AccessTokenExpired, 0, progress);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                }
            });

            return;
        }

        if (!mAuthAgent.isPublishedIntSession()) {
            final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                    .ErrorKind.NotPublishedIntSession, 0, progress);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                }
            });

            return;
        }

        // Handles the user-check response. On success it moves on to requestValidateOlgId, which
        // sends the second request.
        DmmApiRequest.Callback apiRequestCallback = new DmmApiRequest.Callback() {
            @Override
            public void onSuccess(DmmApiResponse response) {
                // Any response type other than DmmUserCheckResponse is reported as Unknown with
                // code 0.
                if(response instanceof DmmUserCheckResponse){
                    DmmUserCheckResponse userCheckResponse = (DmmUserCheckResponse) response;

                    // OAuth認証情報の書き換え
                    if (userCheckResponse.isSuccess()) {
                        // Replaces the queue's token only after a successful user check.
                        // clearAuthToken ran before the user check was queued, so a failed check
                        // leaves the token cleared.
                        DmmOlgIdOAuthRequestQueue.setTokenWithSecret(userCheckResponse.getOAuthToken(),
                                userCheckResponse.getOAuthTokenSecret());
                    }

                    // ユーザチェック通過後、OLGIDチェック
                    boolean result = requestValidateOlgId(userCheckResponse, isValidRedirectUri
                            , dmmGetOlgIdCallback, appendixPostParams);

                    // requestValidateOlgId returns false only when the user check did not succeed.
                    // The server's error number is then passed on as the code.
                    if(!result){ // ユーザチェック失敗
                        final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                                .ErrorKind.CheckUserError, userCheckResponse.getErrorNo(), progress);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                            }
                        });
                    }
                } else {
                    final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                            .ErrorKind.Unknown, 0, progress);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                        }
                    });
                }
            }

            // If error is null, olgIdResult stays null, and the callback receives a null result.
            @Override
            public void onVolleyError(VolleyError error) {
                DmmOlgIdResult.ErrorKind errorKind = DmmOlgIdResult.ErrorKind.Unknown;
                DmmOlgIdResultImpl olgIdResult = null;
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        errorKind = DmmOlgIdResult.ErrorKind.HttpStatusError;
                        olgIdResult = new DmmOlgIdResultImpl(errorKind, response.statusCode, error,
                                progress);
                    } else {
                        errorKind = DmmOlgIdResult.ErrorKind.NetworkError;
                        olgIdResult = new DmmOlgIdResultImpl(errorKind, error, progress);
                    }
                }

                final DmmOlgIdResultImpl olgIdError = olgIdResult;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdError);
                    }
                });

            }

            // Parse failures have no HTTP code, so they are reported as Unknown and carry the
            // throwable.
            @Override
            public void onParserError(Throwable error) {
                final DmmOlgIdResultImpl olgIdResult = new DmmOlgIdResultImpl(DmmOlgIdResult
                        .ErrorKind.Unknown, error, progress);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmGetOlgIdCallback.onFailure(DmmOlgIdImpl.this, progress, olgIdResult);
                    }
                });
            }
        };

        // UniqueIdをセット
        mUserCheckRequestHelper.setUniqueID(getUniqueID());

        // ユーザチェックリクエストを生成
        DmmOlgIdRetryPolicy retryPolicy=new DmmOlgIdRetryPolicy();
        // The helper already holds the unique ID set just above. getUniqueID re-checks login and
        // expiry and returns null if either has changed since the checks at the top of this
        // method.
        DmmOlgIdOAuthRequestQueue.clearAuthToken();
        DmmApiRequest apiRequest = new DmmApiRequest(mUserCheckRequestHelper, apiRequestCallback)
                .setRetryPolicy(retryPolicy);
        // Only the first stage is queued here. The validity request is queued from the success
        // handler once the user check passes.
        DmmOlgIdOAuthRequestQueue.getInstance().add(apiRequest.getRequest());
    }

    /**
     * Checks login, then token expiry, each failing locally through onFailure. The agent then
     * publishes the session, and its success or API error is posted to the callback with kind
     * PUBLISH_INT_SESSION.
     */
    @Override
    public void publishInternalSession(final DmmOlgIdAccessTokenCallback callback) {

        final DmmOlgIdAccessTokenCallback dmmOlgIdAccessTokenCallback = validateCallback(callback);

        final DmmOlgIdAccessTokenCallback.Kind target = DmmOlgIdAccessTokenCallback.Kind
                .PUBLISH_INT_SESSION;

        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmOlgIdAccessTokenCallback.onFailure(DmmOlgIdImpl.this, target,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });
            return;
        }

        if (isAccessTokenExpired()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmOlgIdAccessTokenCallback.onFailure(DmmOlgIdImpl.this, target,
                            DmmOlgIdAccessTokenCallback.ErrorKind.ACCESS_TOKEN_EXPIRED);
                }
            });
            return;
        }

        ApiCallBack apiCallBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onSuccess(DmmOlgIdImpl.this, target);
                    }
                });

            }

            @Override
            public void onFailed(ApiResult info) {
                // The error code and message are read from the ApiResult here, on the calling
                // thread, and passed on through the posted runnable.
                final ApiError apiError = info.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onApiFailure(DmmOlgIdImpl.this, target, apiError
                                .getErrorCode(), apiError.getErrorMessage());
                    }
                });
            }
        };

        mAuthAgent.publishIntSession(apiCallBack);
    }

    /**
     * Unlike publishInternalSession, this does not check expiry. It asks the agent whether an
     * update is allowed, which can still be true for an expired token.
     */
    @Override
    public void updateAccessToken(final DmmOlgIdAccessTokenCallback callback) {

        final DmmOlgIdAccessTokenCallback dmmOlgIdAccessTokenCallback =
            validateCallback(callback);

        final DmmOlgIdAccessTokenCallback.Kind target = DmmOlgIdAccessTokenCallback.Kind
                .UPDATE_ACCESS_TOKEN;

        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmOlgIdAccessTokenCallback.onFailure(DmmOlgIdImpl.this, target,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });
            return;
        }

        // When the agent reports no update is allowed, the call fails with NO_NEED_UPDATE and
        // sends no request.
        if (!isAbleUpdateAccessToken()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmOlgIdAccessTokenCallback.onFailure(DmmOlgIdImpl.this, target,
                            DmmOlgIdAccessTokenCallback.ErrorKind.NO_NEED_UPDATE);
                }
            });
            return;
        }

        // Same success and failure wiring as publishInternalSession, reported with kind
        // UPDATE_ACCESS_TOKEN.
        ApiCallBack apiCallBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onSuccess(DmmOlgIdImpl.this, target);
                    }
                });

            }

            @Override
            public void onFailed(ApiResult info) {
                final ApiError apiError = info.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onApiFailure(DmmOlgIdImpl.this, target, apiError
                                .getErrorCode(), apiError.getErrorMessage());
                    }
                });
            }
        };

        mAuthAgent.updateAccessToken(apiCallBack);
    }

    /**
     * Only login is checked locally. Expiry and any other limit are left to the agent and the
     * server, whose errors arrive through onApiFailure.
     */
    @Override
    public void extendAccessTokenExpiration(final DmmOlgIdAccessTokenCallback callback) {

        final DmmOlgIdAccessTokenCallback dmmOlgIdAccessTokenCallback =
            validateCallback(callback);

        final DmmOlgIdAccessTokenCallback.Kind target = DmmOlgIdAccessTokenCallback.Kind
                .EXTEND_ACCESS_TOKEN;
        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dmmOlgIdAccessTokenCallback.onFailure(DmmOlgIdImpl.this, target,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });

            return;
        }

        ApiCallBack apiCallBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onSuccess(DmmOlgIdImpl.this, target);
                    }
                });

            }

            @Override
            public void onFailed(ApiResult info) {
                final ApiError apiError = info.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dmmOlgIdAccessTokenCallback.onApiFailure(DmmOlgIdImpl.this, target, apiError
                                .getErrorCode(), apiError.getErrorMessage());
                    }
                });
            }
        };

        // The results carry kind EXTEND_ACCESS_TOKEN.
        mAuthAgent.extendAccessToken(apiCallBack);
    }

    /**
     * Several methods here gate on this value, so it decides whether IDs are returned and whether
     * getOlgId and publishInternalSession proceed.
     */
    @Override
    public boolean isAccessTokenExpired() {
        return mAuthAgent.isAccessTokenExpired();
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        return mAuthAgent.isAbleUpdateAccessToken();
    }

    /**
     * Forwards the agent's value as is.
     */
    @Override
    public Date getAccessTokenExpirationDate() {
        return mAuthAgent.getAccessTokenExpirationDate();
    }

    /**
     * 启动登录界面
     *
     * @param parent
     * @return 是否true,表示发起启动;否则,已处于登录状态
     */
    @Override
    public boolean login(Activity parent) {

        // 已经登录,不重复发起登录请求
        boolean isSucceedLaunchActivity = false;

        // Returns false without starting anything when the user is already logged in.
        if (!isLoggedIn()) {
            isSucceedLaunchActivity = true;
            mAuthAgent.startLoginActivity(parent);
        }

        return isSucceedLaunchActivity;
    }

    /**
     * 启动注册界面
     *
     * @param parent
     * @return 是否true,表示发起启动;否则,已处于登录状态或处于沙盒环境。
     */
    @Override
    public boolean registerUser(Activity parent) {
        // Unlike login, a true result needs more than launching the activity.
        boolean isSucceedLaunchActivity = false;

        // 已经登录,不重复发起登录请求
        if (!isLoggedIn()) {
            mAuthAgent.startRegisterActivity(parent);
            // In sandbox the register activity is still started, but the method returns false. It
            // returns true only outside sandbox.
            isSucceedLaunchActivity = !isSandbox();
        }

        return isSucceedLaunchActivity;
    }

    /**
     * 启动profile注册向导界面
     *
     * @param parent 用于接受caller通知activity
     * @return 是否true,表示发起启动;否则,未登录、未发行内部会话或处于沙盒环境。
     */
    @Override
    public boolean registerProfile(Activity parent) {
        // Requires both login and a published internal session. Otherwise nothing starts and false
        // is returned.
        boolean isSucceedLaunchActivity = false;
        // 仅在已登录且已发行内部会话时启动
        if (isLoggedIn() && mAuthAgent.isPublishedIntSession()) {
            Intent intent = new Intent(parent, DmmOlgIdProfileRegisterWebViewActivity.class);
            // The request code REQUEST_REGISTER_PROFILE_ACTIVITY lets parent identify this result
            // in its onActivityResult.
            parent.startActivityForResult(intent, REQUEST_REGISTER_PROFILE_ACTIVITY);
            // As with registerUser, the activity starts in sandbox too, but the return value is
            // false there.
            isSucceedLaunchActivity = !isSandbox();
        }

        return isSucceedLaunchActivity;
    }

    /**
     * Flattens a two-level XML file into a map. Each tag directly under the root becomes a key,
     * and its text becomes the value. For example, <root><foo>bar</foo></root> yields {foo=bar}.
     * Deeper or repeated tags overwrite by last text seen.
     */
    private static Map<String, String> parseConfigurationXml(XmlResourceParser parser) throws
            XmlPullParserException, IOException {

        Map<String, String> map = new HashMap<String, String>();

        // Depth counter. It becomes 0 at START_DOCUMENT, 1 inside the root tag, and 2 inside the
        // root's child tags.
        int level = -1;
        String key = "";
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
             eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    level = 0;
                    break;

                case XmlPullParser.START_TAG:
                    // Only the second-level tag name is kept as the key. A tag nested deeper
                    // leaves the key unchanged, so its text is stored under the enclosing
                    // second-level name.
                    if (++level == 2) {
                        key = parser.getName();
                    }
                    break;

                // Decrementing on each end tag keeps level aligned with the current depth, so the
                // next sibling again reaches 2.
                case XmlPullParser.END_TAG:
                    level--;
                    break;

                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    // Stores every TEXT event under the current key, so a later text event for the
                    // same key replaces an earlier one.
                    map.put(key, text);

                    break;

                default:
                    break;
            }
        }

        return map;
    }

    /**
     * Returns the shared no-op callback for null and otherwise returns cb unchanged.
     */
    private static DmmGetOlgIdCallback validateCallback(DmmGetOlgIdCallback cb) {
        return (cb == null) ?  EMPTY_OLGID_CALLBACK : cb;
    }

    /**
     * Overload for the token callbacks, with the same null rule.
     */
    private static DmmOlgIdAccessTokenCallback validateCallback(DmmOlgIdAccessTokenCallback cb) {
        return (cb == null) ?  EMPTY_ACCESS_TOKEN_CALLBACK : cb;
    }
}
