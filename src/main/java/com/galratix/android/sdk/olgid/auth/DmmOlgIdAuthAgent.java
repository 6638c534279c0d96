package com.galratix.android.sdk.olgid.auth;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;

import java.util.Date;

/**
 * 認証処理(ログイン、トークン管理、内部セッション発行)を行うエージェント
 *
 */
public abstract class DmmOlgIdAuthAgent {

    /**
     * セキュアIDを取得します。
     *
     * @return ユーザの一意なID(可逆変換可能)が暗号化された文字列
     */
    public abstract String getSecureId();

    /**
     * ユニークIDを取得します。
     *
     * @return ユーザの一意なID(不可逆変換)
     */
    public abstract String getUniqueId();

    /**
     * ログイン済みかどうかを返します。
     *
     * @return ログイン済みならtrue
     */
    public abstract boolean isLoggedIn();

    /**
     * ログアウトします。
     */
    public abstract void logout();

    /**
     * 内部セッションを発行します。
     *
     * @param callBack コールバック
     */
    public abstract void publishIntSession(ApiCallBack callBack);

    /**
     * アクセストークンを更新します。
     *
     * @param callBack コールバック
     */
    public abstract void updateAccessToken(ApiCallBack callBack);

    /**
     * アクセストークンの有効期限を延長します。
     *
     * @param callBack コールバック
     */
    public abstract void extendAccessToken(ApiCallBack callBack);

    /**
     * アクセストークンが有効期限切れかどうかを返します。
     *
     * @return 有効期限切れならtrue
     */
    public abstract boolean isAccessTokenExpired();

    /**
     * アクセストークンを更新可能かどうかを返します。
     *
     * @return 更新可能ならtrue
     */
    public abstract boolean isAbleUpdateAccessToken();

    /**
     * アクセストークンの有効期限を取得します。
     *
     * @return 有効期限。保持していない場合はnull
     */
    public abstract Date getAccessTokenExpirationDate();

    /**
     * ログイン画面を起動します。
     *
     * @param activity 呼び出し元Activity
     */
    public abstract void startLoginActivity(Activity activity);

    /**
     * 会員登録画面を起動します。
     *
     * @param activity 呼び出し元Activity
     */
    public abstract void startRegisterActivity(Activity activity);

    /**
     * 内部セッションが発行済みかどうかを返します。
     *
     * @return 発行済みならtrue
     */
    public abstract boolean isPublishedIntSession();

    /**
     * 動作環境に応じたエージェントを生成するクラス
     */
    public static class Creator {

        /**
         * This class is never instantiated. Only the static factory is used.
         */
        private Creator() {
        }

        /**
         * エージェントを生成します。
         *
         * @param context          コンテキスト
         * @param redirectUri      リダイレクトURI
         * @param authClientId     認証クライアントID
         * @param authClientSecret 認証クライアントシークレット
         * @param environment      認証環境(0=本番, 3=ステージング, 2=開発)
         * @param isSandbox        サンドボックス環境ならtrue
         * @return エージェント
         */
        public static DmmOlgIdAuthAgent createInstance(Context context,
                                                       String redirectUri,
                                                       String authClientId,
                                                       String authClientSecret,
                                                       String environment,
                                                       boolean isSandbox) {
            // In sandbox mode, redirectUri, the client credentials and environment are ignored,
            // and the shared singleton is returned. With a null context and no earlier instance,
            // that singleton is null.
            if (isSandbox) {
                return DmmOlgIdSandboxAuthAgent.getInstance(context);
            }

            // A new wrapper is created on every call. The environment string is passed through
            // unchanged (0 production, 3 staging, 2 development).
            return new DmmOlgIdDoaAuthAgent(DOAAgent.getInstance(context, redirectUri, authClientId,
                    authClientSecret, environment));
        }
    }
}
