/*
 * Connects a Unity game to the DmmOlgId SDK. Each public entry point first makes sure the SDK
 * singleton is set up from the stored Config. The is* and get* queries then answer directly. The
 * other operations report later through UnityCallback, which turns a ResultMessage into JSON and
 * sends it to a named Unity GameObject. Token operations and getOlgId pass anonymous SDK callbacks
 * that fill one message object and forward it, while login and the two register calls launch
 * OlgIdProxyActivity with the callback, a method code and the subject id. The caller's subject id
 * is copied into each message so Unity can match a reply to its request.
 */
package com.galratix.unity.olgid;

import android.app.Activity;
import android.content.Intent;

import com.galratix.android.sdk.olgid.DmmGetOlgIdCallback;
import com.galratix.android.sdk.olgid.DmmGetOlgIdProgress;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.galratix.android.sdk.olgid.DmmOlgIdResult;
import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.doa.common.ApiErrorEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import oauth.signpost.OAuthConsumer;

public class AndroidPlugin {

    /**
     * Static, so it is shared by all instances; it is set after the first initializeSDK call, and
     * isInitialized checks it before probing the SDK's getInstance.
     */
    private static boolean staticInitializedOnce = false;

    /**
     * initializeIfNeeded passes every field here except validationCallbackUrl to initializeSDK;
     * validationCallbackUrl is only read by getOlgId.
     */
    private static class Config {
        public String appId;
        public String consumerKey;
        public String consumerSecret;
        public String clientId;
        public String clientSecret;
        public String redirectUrl;
        public String validationCallbackUrl;
        public String environment;
        public String developmentMode;
        public String oauthSignaturePublicKey;
    }

    /**
     * Serializable, so it can travel in the Intent to OlgIdProxyActivity; this class and that
     * activity both report through it.
     */
    private final UnityCallback unityCallback;

    private final Config config;

    /**
     * Overload without a signature public key: it delegates with oauthSignaturePublicKey set to
     * null, and that null is passed on to initializeSDK as is. Note that the longer overload takes
     * that key before redirectUrl.
     */
    public AndroidPlugin(final String unityGameObjectName, final String appId, final String consumerKey, final String consumerSecret, final String clientId, final String clientSecret, final String redirectUrl, final String validationCallbackUrl, final String environment, final String developmentMode) {

        this(unityGameObjectName, appId, consumerKey, consumerSecret, clientId, clientSecret, null, redirectUrl, validationCallbackUrl, environment, developmentMode);
    }

    /**
     * Stores every argument in Config, then initializes the SDK at once if it is not ready;
     * UnityPlayer.currentActivity must already be set, because its application context is read
     * there.
     */
    public AndroidPlugin(final String unityGameObjectName, final String appId, final String consumerKey, final String consumerSecret, final String clientId, final String clientSecret, final String oauthSignaturePublicKey, final String redirectUrl, final String validationCallbackUrl, final String environment, final String developmentMode) {

        this.unityCallback = new UnityCallback(unityGameObjectName);
        this.config = new Config();

        this.config.appId = appId;
        this.config.consumerKey = consumerKey;
        this.config.consumerSecret = consumerSecret;
        this.config.clientId = clientId;
        this.config.clientSecret = clientSecret;
        this.config.oauthSignaturePublicKey = oauthSignaturePublicKey;
        this.config.redirectUrl = redirectUrl;
        this.config.validationCallbackUrl = validationCallbackUrl;
        this.config.environment = environment;
        this.config.developmentMode = developmentMode;

        initializeIfNeeded();
    }

    /**
     * When a session already exists, the error comes back at once, tagged TAG_ALREADY_LOGGED_IN so
     * Unity need not parse the text; otherwise the outcome arrives later from OlgIdProxyActivity.
     */
    public void login(final String subjectId) {

        initializeIfNeeded();

        if (DmmOlgId.getInstance().isLoggedIn()) {
            final ResultMessage message = new ResultMessage();
            message.subjectId = subjectId;
            message.resultKind = ResultMessage.KIND_ERROR;
            message.errorMessage = "has been already logged in";
            message.errorCode = "has been already logged in";
            message.internalErrorTag = ResultMessage.TAG_ALREADY_LOGGED_IN;
            this.unityCallback.onResult(message);
        } else {
            startActivity(subjectId, OlgIdProxyActivity.METHOD_LOGIN);
        }
    }

    /**
     * Reports success right after the SDK logout call, without checking whether a session existed;
     * no error message is produced here.
     */
    public void logout(final String subjectId) {

        initializeIfNeeded();

        DmmOlgId.getInstance().logout();

        final ResultMessage message = new ResultMessage();
        message.subjectId = subjectId;
        message.resultKind = ResultMessage.KIND_SUCCEEDED;

        this.unityCallback.onResult(message);
    }

    /**
     * Only launches the proxy activity; unlike login, it does not check the login state first.
     */
    public void registerUser(final String subjectId) {

        initializeIfNeeded();

        startActivity(subjectId, OlgIdProxyActivity.METHOD_REGISTER_USER);
    }

    public void registerProfile(final String subjectId) {

        initializeIfNeeded();

        startActivity(subjectId, OlgIdProxyActivity.METHOD_REGISTER_PROFILE);
    }

    /**
     * The result reaches Unity through OnResult from one of three SDK callbacks, and all of them
     * fill the same message created here. API failures keep the server's error id as errorCode,
     * and E210012 also gets TAG_REFRESH_TOKEN_EXPIRED so Unity can recognize it by tag.
     */
    public void updateAccessToken(final String subjectId) {

        initializeIfNeeded();

        final ResultMessage message = new ResultMessage();
        message.subjectId = subjectId;

        DmmOlgId.getInstance().updateAccessToken(new DmmOlgIdAccessTokenCallback() {

            @Override
            public void onSuccess(final DmmOlgId sender, final Kind kind) {
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
                unityCallback.onResult(message);
            }

            @Override
            public void onApiFailure(final DmmOlgId sender, final Kind kind, final String errorID, final String errorMessage) {
                message.resultKind = ResultMessage.KIND_ERROR;
                message.errorCode = errorID;
                // The suffix names the operation, because all these results share one OnResult
                // channel: an SDK message X becomes "X, when: updateAccessToken".
                message.errorMessage = errorMessage + ", when: updateAccessToken";
                if (errorID.equals(ApiErrorEnum.E210012.name())) {
                    message.internalErrorTag = ResultMessage.TAG_REFRESH_TOKEN_EXPIRED;
                }
                unityCallback.onResult(message);
            }

            @Override
            public void onFailure(final DmmOlgId sender, final Kind kind, final ErrorKind errorKind) {
                message.resultKind = ResultMessage.KIND_ERROR;
                // Local failures carry no server id, so the ErrorKind name serves as both the code
                // and the message.
                message.errorCode = errorKind.name();
                message.errorMessage = errorKind.name() + ", when: updateAccessToken";
                unityCallback.onResult(message);
            }
        });
    }

    /**
     * Uses the same reporting scheme as updateAccessToken, but calls the SDK's
     * extendAccessTokenExpiration; the error suffix uses this method's own name.
     */
    @SuppressWarnings("unused")
    public void expandAccessTokenExpirationDate(final String subjectId) {

        initializeIfNeeded();

        final ResultMessage message = new ResultMessage();
        message.subjectId = subjectId;

        DmmOlgId.getInstance().extendAccessTokenExpiration(new DmmOlgIdAccessTokenCallback() {

            @Override
            public void onSuccess(final DmmOlgId sender, final Kind kind) {
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
                unityCallback.onResult(message);
            }

            @Override
            public void onApiFailure(final DmmOlgId sender, final Kind kind, final String errorID, final String errorMessage) {
                message.resultKind = ResultMessage.KIND_ERROR;
                message.errorCode = errorID;
                message.errorMessage = errorMessage + ", when: expandAccessTokenExpirationDate";
                if (errorID.equals(ApiErrorEnum.E210012.name())) {
                    message.internalErrorTag = ResultMessage.TAG_REFRESH_TOKEN_EXPIRED;
                }
                // AndroidPlugin.this names the outer instance explicitly; it is the same
                // unityCallback field used unqualified in the other callbacks.
                AndroidPlugin.this.unityCallback.onResult(message);
            }

            @Override
            public void onFailure(final DmmOlgId sender, final Kind kind, final ErrorKind errorKind) {
                message.resultKind = ResultMessage.KIND_ERROR;
                message.errorCode = errorKind.name();
                message.errorMessage = errorKind.name() + ", when: expandAccessTokenExpirationDate";
                AndroidPlugin.this.unityCallback.onResult(message);
            }
        });
    }

    /**
     * This query and the next two initialize the SDK if needed, then return its state directly
     * instead of sending a Unity message.
     */
    public boolean isLoggedIn() {

        initializeIfNeeded();

        return DmmOlgId.getInstance().isLoggedIn();
    }

    public boolean isAccessTokenExpired() {

        initializeIfNeeded();

        return DmmOlgId.getInstance().isAccessTokenExpired();
    }

    public boolean isAccessTokenUpdatable() {

        initializeIfNeeded();

        return DmmOlgId.getInstance().isAbleUpdateAccessToken();
    }

    /**
     * The no-argument SimpleDateFormat uses the default locale's pattern, so the layout of the
     * string depends on the device; null is returned when the SDK has no expiration date.
     */
    public String getAccessTokenExpirationDate() {

        initializeIfNeeded();

        final Date date = DmmOlgId.getInstance().getAccessTokenExpirationDate();
        final SimpleDateFormat format = new SimpleDateFormat();
        return (date != null) ? format.format(date) : null;
    }

    /**
     * Reports in the same way as updateAccessToken, but sets no internal error tag, so API
     * failures reach Unity with only the server error id and text.
     */
    public void publishInternalSession(final String subjectId) {

        initializeIfNeeded();

        final ResultMessage message = new ResultMessage();
        message.subjectId = subjectId;

        DmmOlgId.getInstance().publishInternalSession(new DmmOlgIdAccessTokenCallback() {

            @Override
            public void onSuccess(final DmmOlgId sender, final Kind kind) {
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
                unityCallback.onResult(message);
            }

            @Override
            public void onApiFailure(final DmmOlgId sender, final Kind kind, final String errorID, final String errorMessage) {
                message.resultKind = ResultMessage.KIND_ERROR;
                message.errorCode = errorID;
                message.errorMessage = errorMessage + ", when: publishInternalSession";
                unityCallback.onResult(message);
            }

            @Override
            public void onFailure(final DmmOlgId sender, final Kind kind, final ErrorKind errorKind) {
                message.resultKind = ResultMessage.KIND_ERROR;
                message.errorCode = errorKind.name();
                message.errorMessage = errorKind.name() + ", when: publishInternalSession";
                unityCallback.onResult(message);
            }
        });
    }

    /**
     * Replies through OnGetOlgIdResult with a GetOlgIdResultMessage rather than through OnResult.
     * The request carries the configured validationCallbackUrl and the optional post data; a null
     * jsonOfPostData leaves postData null, and that null is passed to the SDK.
     */
    public void getOlgId(final String subjectid, final String jsonOfPostData) {

        initializeIfNeeded();

        final GetOlgIdResultMessage message = new GetOlgIdResultMessage();
        message.subjectId = subjectid;

        Map<String, String> postData = null;
        if (jsonOfPostData != null) {
            final Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type at
            // runtime so Gson builds that map; for example, {"a":"1"} yields a map with key a and
            // value 1.
            final Type stringStringMap = new TypeToken<Map<String, String>>() {
            }.getType();
            postData = gson.fromJson(jsonOfPostData, stringStringMap);
        }

        DmmOlgId.getInstance().getOlgId(new DmmGetOlgIdCallback() {

            @Override
            public void onSuccess(final DmmOlgId sender, final DmmOlgIdResult result) {
                message.resultKind = ResultMessage.KIND_SUCCEEDED;
                message.olgId = result.getOlgId();
                message.callbackStatusCode = result.getCallbackStatusCode();
                // The response body object is stored as its toString() text, so it goes into the
                // JSON as a plain string field.
                message.callbackResponseBody = result.getCallbackResponseBody().toString();
                unityCallback.onGetOlgIdResult(message);
            }

            @Override
            public void onFailure(final DmmOlgId sender, final DmmGetOlgIdProgress progress, final DmmOlgIdResult result) {
                message.resultKind = ResultMessage.KIND_ERROR;

                // Lines are joined with newlines in this order: error kind, kind-specific detail,
                // any stack trace, then the operation name. For example, HttpStatusError with code
                // 500 and no cause gives "Error Kind : HttpStatusError\nHttp Status Code :
                // 500\nwhen: getOlgId".
                final ArrayList<String> errorMessages = new ArrayList<String>();
                final DmmOlgIdResult.ErrorKind kind = result.getErrorKind();
                errorMessages.add("Error Kind : " + kind.name());
                switch (kind) {
                    case HttpStatusError: {
                        final String errorCode = String.valueOf(result.getErrorCode());
                        message.errorCode = errorCode;
                        errorMessages.add("Http Status Code : " + errorCode);
                        break;
                    }
                    // Besides the numeric code, Unity receives TAG_PROFILE_NOT_REGISTERED for this
                    // kind.
                    case CheckUserError: {
                        final String errorCode = String.valueOf(result.getErrorCode());
                        message.errorCode = errorCode;
                        message.internalErrorTag = ResultMessage.TAG_PROFILE_NOT_REGISTERED;
                        errorMessages.add("Check User Error Code : " + errorCode);
                        break;
                    }
                    // Validation failures set no errorCode; only the callback's status and body go
                    // into the text.
                    case OlgIdValidityError: {
                        errorMessages.add("Callback Http Status Code : " + result.getCallbackStatusCode());
                        errorMessages.add("Callback Response Body : " + result.getCallbackResponseBody());
                        break;
                    }
                    // Other kinds add nothing beyond their name line.
                    default:
                        break;
                }

                final Throwable t = result.getCause();
                if (t != null) {
                    errorMessages.add(Utils.ToStringFromStackTrace(t));
                }

                errorMessages.add("when: getOlgId");

                message.errorMessage = Utils.join("\n", errorMessages);

                unityCallback.onGetOlgIdResult(message);
            }

            // A cancellation has no code; errorMessage only names the operation.
            @Override
            public void onCancel(final DmmOlgId sender) {
                message.resultKind = ResultMessage.KIND_CANCELLED;
                message.errorMessage = "when: getOlgId";
                unityCallback.onGetOlgIdResult(message);
            }
        }, this.config.validationCallbackUrl, postData);
    }

    /**
     * Does not call initializeIfNeeded, so it relies on an earlier call having initialized the
     * SDK.
     */
    public String getExploitId() {
        return DmmOlgId.getInstance().getUniqueID();
    }

    /**
     * Returns the consumer held by the SDK's OAuth request queue as JSON with token, tokenSecret,
     * consumerKey and consumerSecret fields; initializeIfNeeded is not called here.
     */
    public String getOAuthConsumerAsJson() {
        final OAuthConsumer consumer = DmmOlgIdOAuthRequestQueue.getConsumer();
        final OAuthConsumerMessage message = new OAuthConsumerMessage();
        message.token = consumer.getToken();
        message.tokenSecret = consumer.getTokenSecret();
        message.consumerKey = consumer.getConsumerKey();
        message.consumerSecret = consumer.getConsumerSecret();
        final Gson gson = new Gson();
        return gson.toJson(message);
    }

    /**
     * Starts OlgIdProxyActivity from Unity's current activity. The callback, method code and
     * subject id go in as extras under that activity's keys, and the no-animation flag suppresses
     * the transition animation for the proxy screen.
     */
    private void startActivity(final String subjectId, final int method) {
        final Activity activity = UnityPlayer.currentActivity;
        final Intent intent = new Intent(activity, OlgIdProxyActivity.class);
        intent.putExtra(OlgIdProxyActivity.BUNDLE_KEY_CALLBACK, this.unityCallback);
        intent.putExtra(OlgIdProxyActivity.BUNDLE_KEY_METHOD, method);
        intent.putExtra(OlgIdProxyActivity.BUNDLE_KEY_SUBJECT_ID, subjectId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * Runs initializeSDK whenever isInitialized reports false, not only on first use. So any call
     * made while getInstance throws the uninitialized exception sets the SDK up again from this
     * instance's Config.
     */
    private void initializeIfNeeded() {
        if (!isInitialized()) {
            DmmOlgId.initializeSDK(UnityPlayer.currentActivity.getApplicationContext(), config.appId, config.consumerKey, config.consumerSecret, config.clientId, config.clientSecret, config.redirectUrl, config.environment, config.developmentMode, config.oauthSignaturePublicKey);
            staticInitializedOnce = true;
        }
    }

    /**
     * Returns false while the static flag is unset, without touching the SDK; after that, a
     * DmmOlgIdUninitializedException from getInstance also counts as not initialized.
     */
    @SuppressWarnings("ConstantConditions")
    private static boolean isInitialized() {
        if (!staticInitializedOnce)
            return false;

        try {
            DmmOlgId.getInstance(); // throws DmmOlgIdUninitializedException if has not been initialized.
            return true;
        } catch (@SuppressWarnings("UnusedDeclaration") final DmmOlgIdUninitializedException e) {
            return false;
        }
    }

    /**
     * Only the GameObject name is stored, so the copy rebuilt from the Intent in
     * OlgIdProxyActivity sends to the same Unity object.
     */
    static class UnityCallback implements Serializable {

        final String unityGameObjectName;

        UnityCallback(final String unityGameObjectName) {
            this.unityGameObjectName = unityGameObjectName;
        }

        /**
         * Sends the message as JSON to the GameObject's OnResult method. For example, a success
         * for subject "s1" becomes {"subjectId":"s1","resultKind":1,"internalErrorTag":-1}, since
         * Gson leaves out null fields by default.
         */
        void onResult(final ResultMessage message) {
            final Gson gson = new Gson();
            UnityPlayer.UnitySendMessage(this.unityGameObjectName, "OnResult", gson.toJson(message));
        }

        /**
         * Uses a separate OnGetOlgIdResult receiver, because this message also carries olgId,
         * callbackStatusCode and callbackResponseBody.
         */
        void onGetOlgIdResult(final GetOlgIdResultMessage message) {
            final Gson gson = new Gson();
            UnityPlayer.UnitySendMessage(this.unityGameObjectName, "OnGetOlgIdResult", gson.toJson(message));
        }
    }
}
