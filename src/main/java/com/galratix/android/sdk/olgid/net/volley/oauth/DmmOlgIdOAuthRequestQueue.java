/*
 * Holds one process-wide Volley RequestQueue whose network layer runs through an OAuth stack,
 * along with the OAuthConsumer handed to that stack. initializeInstance must run first. It builds
 * the stack from the consumer, socket factory and hostname flag, wraps it in a BasicNetwork with
 * no cache, and starts the queue. getInstance then returns that queue. The token setters change
 * the same consumer object the stack was given.
 */
package com.galratix.android.sdk.olgid.net.volley.oauth;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.galratix.android.net.volley.oauth.DmmOAuthStack;

import javax.net.ssl.SSLSocketFactory;

import oauth.signpost.OAuthConsumer;

/**
 * 独自OAuthの設定を行った<code>BasicNetwork</code>{@link BasicNetwork}
 * を生成し、<code>RequestQueue</code>{@link RequestQueue}の生成を行う。
 */
public class DmmOlgIdOAuthRequestQueue {

    /** シングルトン({@link #getInstance()}) */
    private static RequestQueue sInstance;

    /** アクセストークン、リフレッシュトークンを更新するための<code>OAuthConsumer</code> */
    private static OAuthConsumer sConsumer;

    // シングルトンに伴って非公開化。初回に #initializeInstance() を呼ぶ
    private DmmOlgIdOAuthRequestQueue() {
    }

    /**
     * <code>RequestQueue</code>のシングルトンを取得する。<br>
     * <code>RequestQueue</code>の初期化後に呼ぶ。
     * @see #initializeInstance(OAuthConsumer, SSLSocketFactory, boolean)
     * @return <code>RequestQueue</code>のシングルトン。
     */
    public synchronized static RequestQueue getInstance() {
        // Returns null until initializeInstance has run.
        return sInstance;
    }

    /**
     * <code>RequestQueue</code>を初期化する。<br>
     * <code>RequestQueue</code>は一度だけ初期化する。
     * @param consumer アクセストークン、リフレッシュトークンを保持する<code>OAuthConsumer</code>
     * @param sslSocketFactory 通信に使用する<code>SSLSocketFactory</code>
     * @param isValidateHostname ホスト名の検証を行う場合はtrue
     */
    public synchronized static void initializeInstance(
            OAuthConsumer consumer, SSLSocketFactory sslSocketFactory, boolean isValidateHostname) {
        // Only the first call builds anything. Later calls leave the existing queue and consumer
        // unchanged, even if they pass a different consumer or socket factory.
        if (sInstance == null) {
            sConsumer = consumer;
            DmmOAuthStack stack = new DmmOAuthStack(consumer, sslSocketFactory, isValidateHostname);
            // NoCache stores no responses, so every request goes through the stack.
            sInstance = new RequestQueue(new NoCache(), new BasicNetwork(stack));
            // The queue dispatches requests only after start is called.
            sInstance.start();
        }
    }

    /**
     * 生成時にインスタンスに渡したアクセストークンを保持する<code>OAuthConsumer</code>を取得する。
     * @return 保持している<code>OAuthConsumer</code>
     */
    public static OAuthConsumer getConsumer() {
        return sConsumer;
    }

    /**
     * 保持しているアクセストークンをクリアする。
     */
    public static void clearAuthToken() {
        // Requires initializeInstance to have run, because sConsumer is null before then. Both the
        // token and the secret are set to null.
        sConsumer.setTokenWithSecret(null, null);
    }
    /**
     * アクセストークン(token)、リフレッシュトークン（tokenSecret）の更新を行う。
     * @param token 更新されたアクセストークン
     * @param tokenSecret 更新されたリフレッシュトークン
     */
    public static void setTokenWithSecret(String token, String tokenSecret) {
        // Same precondition as clearAuthToken.
        sConsumer.setTokenWithSecret(token, tokenSecret);
    }
}
