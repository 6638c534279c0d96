/*
 * Implements X509TrustManager with check methods that return without throwing, so every client and
 * server certificate chain passes, and it reports no accepted issuers.
 */
package com.galratix.android.net.sandbox;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 自己署名証明書（オレオレ証明書）を許可する<code>TrustManager</code>。<br>
 * 証明書チェーンの検証を行わないため、本番環境以外でのみ使用すること。
 */
public class DmmSelfSignedCertificateTrustManager implements X509TrustManager {

    /**
     * クライアント証明書を検証しない。
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * サーバ証明書を検証しない（すべての証明書チェーンを受け入れる）。
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * @return 空の配列
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Each call returns a new zero-length array, never null.
        return new X509Certificate[0];
    }
}
