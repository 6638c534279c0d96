/*
 * Reads SDK configuration from a string map once, at construction, into immutable fields. The
 * developmentMode value picks which key names, Production or Sandbox, are used to look up the
 * application ID, consumer credentials and authentication client credentials. environment and the
 * OAuth signature public key are read under fixed keys in every mode. The boolean queries compare
 * the stored strings case-insensitively, so a missing key yields false rather than an exception.
 */
package com.galratix.android.sdk.olgid;

import java.util.Map;

/**
 * OlgId SDK の設定値を保持するクラス
 *
 */
public class DmmOlgIdSetting {

    /** 開発モードのキー */
    private static final String KEY_DEVELOPMENT_MODE = "developmentMode";

    /** 接続環境のキー */
    private static final String KEY_ENVIRONMENT = "environment";

    /** OAuth署名公開鍵のキー */
    private static final String KEY_OAUTH_SIGNATURE_PUBLIC_KEY = "oauthSignaturePublicKey";

    private final String mApplicationID;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    private final String mAuthenticationClientID;
    private final String mAuthenticationClientSecret;
    private final String mDevelopmentMode;
    private final String mEnvironment;
    private final String mOAuthSignaturePublicKey;

    /**
     * 設定値のMapから生成します。<br>
     * キー名は developmentMode から Production / Sandbox のどちらかを選択します。
     *
     * @param map 設定値のMap
     */
    public DmmOlgIdSetting(Map<String, String> map) {
        // A missing key leaves its field null; nothing here checks that required values are
        // present.
        mDevelopmentMode = map.get(KEY_DEVELOPMENT_MODE);
        mEnvironment = map.get(KEY_ENVIRONMENT);
        mOAuthSignaturePublicKey = map.get(KEY_OAUTH_SIGNATURE_PUBLIC_KEY);

        // Production is the default for any developmentMode other than sandbox, including adult
        // and a missing value; for example, "Sandbox" reads sandboxApplicationId, while "adult"
        // still reads applicationId.
        Key key = new Production();
        if ("sandbox".equalsIgnoreCase(mDevelopmentMode)) {
            key = new Sandbox();
        }

        // Only the key names differ by mode; the same map supplies the values for both.
        mApplicationID = map.get(key.getApplicationID());
        mConsumerKey = map.get(key.getConsumerKey());
        mConsumerSecret = map.get(key.getConsumerSecret());
        // A null key name from Sandbox skips the lookup and leaves the field null, instead of
        // calling map.get(null), which some Map implementations reject with an exception.
        mAuthenticationClientID = (key.getAuthenticationClientId() != null)
                ? map.get(key.getAuthenticationClientId())
                : null;
        mAuthenticationClientSecret = (key.getAuthenticationClientSecret() != null)
                ? map.get(key.getAuthenticationClientSecret())
                : null;
    }

    /**
     * サンドボックス環境かどうかを返します。
     *
     * @return developmentMode が sandbox ならtrue
     */
    public boolean isSandbox() {
        return "sandbox".equalsIgnoreCase(mDevelopmentMode);
    }

    /**
     * アダルト向けかどうかを返します。
     *
     * @return developmentMode が adult ならtrue
     */
    public boolean isAdult() {
        // Adult is a developmentMode value, so it never changes which key set is used; it only
        // reports true here.
        return "adult".equalsIgnoreCase(mDevelopmentMode);
    }

    /**
     * ステージング環境かどうかを返します。
     *
     * @return environment が staging ならtrue
     */
    public boolean isStaging() {
        return "staging".equalsIgnoreCase(mEnvironment);
    }

    /**
     * 開発環境かどうかを返します。
     *
     * @return environment が develop ならtrue
     */
    public boolean isDevelop() {
        return "develop".equalsIgnoreCase(mEnvironment);
    }

    /**
     * 本番環境かどうかを返します。
     *
     * @return ステージング、開発環境のいずれでもなければtrue
     */
    public boolean isProduction() {
        // Any environment value other than staging or develop, including null or a misspelling,
        // counts as production.
        return !isStaging() && !isDevelop();
    }

    public String getApplicationID() {
        return mApplicationID;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    public String getAuthenticationClientID() {
        return mAuthenticationClientID;
    }

    public String getAuthenticationClientSecret() {
        return mAuthenticationClientSecret;
    }

    public String getOAuthSignaturePublicKey() {
        return mOAuthSignaturePublicKey;
    }

    /**
     * 設定値のキー名
     */
    public interface Key {
        /**
         * Implementations return the names of map keys, not the configuration values themselves.
         */
        String getApplicationID();

        String getConsumerKey();

        String getConsumerSecret();

        /**
         * @return 認証クライアントIDのキー名。使用しない場合はnull
         */
        String getAuthenticationClientId();

        /**
         * @return 認証クライアントシークレットのキー名。使用しない場合はnull
         */
        String getAuthenticationClientSecret();
    }

    /**
     * 本番(一般・アダルト)用のキー名
     */
    public static class Production implements Key {
        @Override
        public String getApplicationID() {
            return "applicationId";
        }

        @Override
        public String getConsumerKey() {
            return "consumerKey";
        }

        @Override
        public String getConsumerSecret() {
            return "consumerSecret";
        }

        @Override
        public String getAuthenticationClientId() {
            return "authenticationClientId";
        }

        @Override
        public String getAuthenticationClientSecret() {
            return "authenticationClientSecret";
        }
    }

    /**
     * サンドボックス用のキー名。認証クライアントは使用しない。
     */
    public static class Sandbox implements Key {
        @Override
        public String getApplicationID() {
            return "sandboxApplicationId";
        }

        @Override
        public String getConsumerKey() {
            return "sandboxConsumerKey";
        }

        @Override
        public String getConsumerSecret() {
            return "sandboxConsumerSecret";
        }

        /**
         * A null here tells the constructor to leave the authentication client ID null.
         */
        @Override
        public String getAuthenticationClientId() {
            return null;
        }

        @Override
        public String getAuthenticationClientSecret() {
            return null;
        }
    }
}
