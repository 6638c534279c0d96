package com.galratix.android.signature;

import java.util.Iterator;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.SigningStrategy;

/**
 * OAuth の署名を <code>Authorization</code> ヘッダに書き込む<code>SigningStrategy</code>。<br>
 * ヘッダの形式は <code>OAuth oauth_consumer_key="...", ..., oauth_signature="..."</code> となる。
 */
public class DmmSigningStrategy implements SigningStrategy {

    private static final long serialVersionUID = 1L;

    /**
     * oauth_* パラメータと署名を <code>Authorization</code> ヘッダとしてリクエストに設定する。
     *
     * @param signature         計算済みの署名
     * @param request           署名対象のリクエスト
     * @param requestParameters 署名に使用したパラメータ
     * @return 設定した <code>Authorization</code> ヘッダの値
     */
    @Override
    public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {
        // oauth_* のみを取り出す（フォームのパラメータはヘッダに含めない）
        HttpParameters oauthParams = requestParameters.getOAuthParameters();
        // true percent-encodes the signature as it is stored, so every header value is encoded the
        // same way.
        oauthParams.put(OAuth.OAUTH_SIGNATURE, signature, true);

        StringBuilder sb = new StringBuilder("OAuth ");
        Iterator<String> iterator = oauthParams.keySet().iterator();
        while (iterator.hasNext()) {
            // 値はパーセントエンコード済み: key="value"
            sb.append(oauthParams.getAsHeaderElement(iterator.next()));
            // The separator is written only between elements, so the header never ends with a
            // trailing comma.
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }

        String header = sb.toString();
        request.setHeader(OAuth.HTTP_AUTHORIZATION_HEADER, header);
        // The exact string set on the request is returned.
        return header;
    }
}
