package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;

import java.util.Date;
import java.util.Map;

/**
 * OlgIdのAPI用インターフェイス
 *
 */
public abstract class DmmOlgId {

    /** ログイン、または新規登録のActivityから返却されるステータスコード(NG) */
    public static final int RESULT_CODE_LOGIN_REGISTER_NG = 238499;
	
    /** ログイン、または新規登録のActivityが呼び出されているかどうかを判別するリクエストコード
     * (FragmentActivity が受け付ける下位16ビットに収まる値) */
    public static final int REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY = 58410;
	
    /** 会員情報登録Activityから返却されるステータスコード(NG) */
    public static final int RESULT_CODE_REGISTER_PROFILE_NG = 570534;
    
    /** 会員情報登録Activityが呼び出されているかどうかを判別するリクエストコード
     * (FragmentActivity が受け付ける下位16ビットに収まる値) */
    public static final int REQUEST_REGISTER_PROFILE_ACTIVITY = 46336;

    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * すでに会員登録済であったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED = "already_register";
	
    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * ネットワークエラーであったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_NETWORK = "network";
    
    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * ユーザーチェックに問題があったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_USER_CHECK = "user_check";
    
    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * 致命的なエラーであったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_FATAL_ERROR = "fatal_error";
    
    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * HTTPステータスコードに問題があったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS = "http_status";
    
    /** RESULT_CODE_REGISTER_PROFILE_NG のレスポンスコードに付き、
     * 予期せぬエラー状態であったことを示すIntentのキー
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_UNKNOWN_ERROR = "unknown";
    
    /**
     * Holds the single SDK instance. It is written only inside the synchronized initializeSDK
     * methods, so the first successful call decides the configuration for the rest of the process.
     */
    private static DmmOlgId sInstance = null;
	
    /**
     * DmmOlgIdのインスタンスを生成します。
     * <p>
     * 初期化は一度だけ行います。
     * 初期化済みの場合、再度呼出されても無視されます。
     * </p>
     * @param context アプリケーションコンテキスト
     * @param config 設定値を記述したXMLのリソースID
     */
    public static synchronized void initializeSDK(Context context, int config) {
        // This is first-call-wins. A later call with a different config resource is silently
        // ignored rather than replacing the instance, so callers cannot reconfigure by calling
        // this again.
        if (sInstance == null) {
            sInstance = new DmmOlgIdImpl(context, config);
        }
    }
	
    /**
     * DmmOlgIdのインスタンスを生成します。
     * <p>
     * XMLを使わずに設定値を直接指定する場合用のAPIです。
     * </p>
     * @param context アプリケーションコンテキスト
     * @param applicationID アプリケーションID
     * @param consumerKey Consumer Key
     * @param consumerSecret Consumer Secret
     * @param clientID クライアントID
     * @param clientSecret クライアントシークレット
     * @param redirectURL リダイレクトURL
     * @param environment 環境
     * @param developmentMode 開発モード
     */
    public static synchronized void initializeSDK(
            Context context,
            String applicationID,
            String consumerKey,
            String consumerSecret,
            String clientID,
            String clientSecret,
            String redirectURL,
            String environment,
            String developmentMode) {
        // This delegates with a null signature public key, so both string overloads share one
        // guarded construction path.
        initializeSDK(context, applicationID, consumerKey, consumerSecret, clientID, clientSecret,
                redirectURL, environment, developmentMode, null);
    }
    
    /**
     * DmmOlgIdのインスタンスを生成します。
     * <p>
     * XMLを使わずに設定値を直接指定する場合用のAPIです。
     * </p>
     * @param context アプリケーションコンテキスト
     * @param applicationID アプリケーションID
     * @param consumerKey Consumer Key
     * @param consumerSecret Consumer Secret
     * @param clientID クライアントID
     * @param clientSecret クライアントシークレット
     * @param redirectURL リダイレクトURL
     * @param environment 環境
     * @param developmentMode 開発モード
     * @param oauthSignaturePublicKey OAUTH署名公開鍵
     */
    public static synchronized void initializeSDK(Context context, String applicationID,
            String consumerKey, String consumerSecret, String clientID, String clientSecret,
            String redirectURL, String environment, String developmentMode,
            String oauthSignaturePublicKey) {
        // The same once-only rule applies here as in the XML overload. Whichever overload runs
        // first fixes the settings, and the other overload then has no effect.
        if (sInstance == null) {
            sInstance = new DmmOlgIdImpl(context, applicationID,
                    consumerKey, consumerSecret, clientID, clientSecret,
                    redirectURL, environment, developmentMode,
                    oauthSignaturePublicKey);
        }
    }
    
    /**
     * DmmOlgIdの生成したインスタンスを返します。
     * 
     * @return DmmOlgIdインスタンス
     * @throws DmmOlgIdUninitializedException DmmOlgIdインスタンスが未初期化の場合
     */
    public static DmmOlgId getInstance() {
        // This read is not synchronized. It throws until one initializeSDK overload has completed,
        // so it must not be called before initialization, for example from code that runs ahead of
        // the application's setup.
        if (sInstance == null) {
            throw new DmmOlgIdUninitializedException(DmmOlgId.class.getSimpleName() + " is not initialized.");
        }
        return sInstance;
    }
	
    
    /**
     * アプリケーションIDの取得を行います。
     * 
     * @return アプリケーションIDを返します。
     */
    public abstract String getApplicationID();
	
    /**
     * DOAへのログイン処理を行います。
     * @param context 呼び出し元Activity
     * @return セッション確立済ならtrue
     */
    public abstract boolean login(Activity context);
    
    /**
     * ログアウトします。
     */
    public abstract void logout();
    
    /**
     * DOA会員の登録を行います。
     * @param context 呼び出し元Activity
     * @return セッション確立済ならtrue
     */
    public abstract boolean registerUser(Activity context);
    
    /**
     * DOA会員情報の登録を行います。
     * @param context 呼び出し元Activity
     * @return セッション確立済ならtrue
     */
    public abstract boolean registerProfile(Activity context);

    /**
     * アクセストークンが有効期限切れかどうかを判定します。
     * 
     * @return アクセストークンが有効期限切れの場合はtrue、以外はfalseを返します。
     */
    public abstract boolean isAccessTokenExpired();

    /**
     * ログインできているかどうかを判定します。
     * 
     * @return ログインできていれば、trueを返します。
     */
    public abstract boolean isLoggedIn();

    /**
     * アクセストークンを更新します。
     * 呼び出した処理に対する応答はコールバックで通知します。
     * @param callback コールバック
     */
    public abstract void updateAccessToken(DmmOlgIdAccessTokenCallback callback);

    /**
     * アクセストークンの有効期限を延長します。
     * 呼び出した処理に対する応答はコールバックで通知します。
     * @param callback コールバック
     */
    public abstract void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback);
	
    /**
     * アクセストークンの有効期限を返却します。
     * @return アクセストークンの有効期限を返却します。
     */
    public abstract Date getAccessTokenExpirationDate();
    
    /**
     * 利用者に一意に割り振られたIDを返します。
     * @return ユーザー毎のID
     */
    public abstract String getUniqueID();
    
    /**
     * secure_idを返します。
     * @return ユーザー毎のsecure_id
     */
    public abstract String getSecureID();
    
    /**
     * アクセストークンを更新可能かどうかを返します。
     * @return 更新可能ならtrue
     */
    public abstract boolean isAbleUpdateAccessToken();
    
    /**
     * アダルト向けかどうかを返します。
     * 
     * @return アダルト向けならtrue
     */
    public abstract boolean isAdult();

    /**
     * サンドボックス環境で動作しているかを返します。
     * @return サンドボックス環境ならtrue
     */
    public abstract boolean isSandbox();
    
    /**
     * 内部セッションを発行します。
     * 呼び出した処理に対する応答はコールバックで通知します。
     * @param cb コールバック
     */
    public abstract void publishInternalSession(final DmmOlgIdAccessTokenCallback cb);
    
    /**
     * OLG IDを取得します。
     * 呼び出した処理に対する応答はコールバックで通知します。
     * @param callback コールバック
     * @param isValidRedirectUri 結果通知先のコールバックURL
     */
    public abstract void getOlgId(DmmGetOlgIdCallback callback, String isValidRedirectUri);
    /**
     * This has the same contract as the two-argument form, plus extra query parameters supplied as
     * a map.
     */
    public abstract void getOlgId(DmmGetOlgIdCallback callback, String isValidRedirectUri,
            Map<String, String> optionalQueryMap);
}
