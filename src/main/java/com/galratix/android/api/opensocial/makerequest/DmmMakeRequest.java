/*
 * Builds the makeRequest POST: the callback URL, the security token, the caller's parameters
 * packed into one post_data string and an optional public key go into a single form. The form is
 * sent as a DmmJsonFormRequest whose JSON becomes a DmmMakeRequestResult. The token pair used for
 * signing is kept here until getRequest, which stores it on DmmOlgIdOAuthRequestQueue through a
 * static call before it returns the request. Each outcome reaches one Callback method: a parsed
 * result, a parse error or any other Volley error.
 */
package com.galratix.android.api.opensocial.makerequest;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmJsonFormRequest;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * OLG ID 有効性チェック（makeRequest）のリクエスト。<br>
 * パラメータをゲームサーバの結果通知先URLへ中継させ、その応答を {@link DmmMakeRequestResult} として受け取る。<br>
 * リクエストはコンシューマと、会員情報登録済みチェックで取得したトークンで署名される。
 */
public class DmmMakeRequest {

    /** パラメータの文字コード */
    private static final String PARAMS_ENCODING = "UTF-8";

    /** 送信する Volley のリクエスト */
    private final Request<DmmMakeRequestResult> mRequest;

    /** 署名に使用する OAuth のトークン */
    private final String mOAuthToken;

    /** 署名に使用する OAuth のトークンシークレット */
    private final String mOAuthTokenSecret;

    /**
     * @param url                     OLG ID 有効性チェックのURL
     * @param isValidRedirectUri      結果通知先のコールバックURL
     * @param postParams              結果通知先へ POST するパラメータ
     * @param securityToken           セキュリティトークン
     * @param oauthToken              OAuth のトークン
     * @param oauthTokenSecret        OAuth のトークンシークレット
     * @param oauthSignaturePublicKey 署名の公開鍵（指定しない場合は null）
     * @param callback                結果の通知先
     */
    public DmmMakeRequest(String url,
                          String isValidRedirectUri,
                          Map<String, String> postParams,
                          String securityToken,
                          String oauthToken,
                          String oauthTokenSecret,
                          String oauthSignaturePublicKey,
                          final Callback callback) {
        // The pair is only stored here and reaches the static queue state in getRequest, so the
        // most recent getRequest call decides which pair is set.
        mOAuthToken = oauthToken;
        mOAuthTokenSecret = oauthTokenSecret;

        // These are the fields of the makeRequest form itself; the caller's postParams do not
        // appear as top-level fields but travel inside post_data as one encoded string.
        Map<String, String> params = new HashMap<>();
        params.put("url", isValidRedirectUri);
        params.put("st", securityToken);
        params.put("post_data", encodePostData(postParams));
        // With no public key, the field is left out of the form altogether; it is not sent empty.
        if (oauthSignaturePublicKey != null) {
            params.put("xoauth_signature_publickey", oauthSignaturePublicKey);
        }

        // The routing matches the user-check request, except that parse errors go to onParseError
        // and all other errors go to onError.
        mRequest = new DmmJsonFormRequest<DmmMakeRequestResult>(url, params) {
            @Override
            protected DmmMakeRequestResult parseJson(JSONObject json) throws JSONException {
                return new DmmMakeRequestResult(json);
            }

            @Override
            protected void deliverResponse(DmmMakeRequestResult response) {
                callback.onSuccess(response);
            }

            @Override
            protected void deliverParseError(ParseError error) {
                callback.onParseError(error);
            }

            @Override
            protected void deliverVolleyError(VolleyError error) {
                callback.onError(error);
            }
        };
    }

    /**
     * リトライポリシーを設定する。
     *
     * @param retryPolicy リトライポリシー
     * @return このインスタンス
     */
    public DmmMakeRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRequest.setRetryPolicy(retryPolicy);
        return this;
    }

    /**
     * <code>RequestQueue</code> に追加する Volley のリクエストを取得する。<br>
     * 署名に使用するトークンを <code>RequestQueue</code> の <code>OAuthConsumer</code> に設定する。
     *
     * @return <code>RequestQueue</code> に追加する Volley のリクエスト
     */
    public Request<?> getRequest() {
        // setTokenWithSecret is static, so it replaces any pair an earlier getRequest stored.
        // Calling getRequest on an older instance sets that instance's pair again.
        DmmOlgIdOAuthRequestQueue.setTokenWithSecret(mOAuthToken, mOAuthTokenSecret);
        return mRequest;
    }

    /**
     * パラメータを1つの文字列に URL エンコードする（key=value&amp;key=value）。
     */
    private static String encodePostData(Map<String, String> postParams) {
        // Entries are joined in the map's iteration order. With a HashMap, {a=1, b=x y} may give
        // "a=1&b=x+y" or the reverse, because URLEncoder writes a space as +. An empty map gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING));
                sb.append('=');
                // A null key or value makes URLEncoder.encode throw NullPointerException, which is
                // not caught here.
                sb.append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception.
            throw new RuntimeException("Encoding not supported: " + PARAMS_ENCODING, e);
        }
        return sb.toString();
    }

    /**
     * リクエストの結果を受け取るコールバック。
     */
    public interface Callback {

        /**
         * レスポンスの解析に失敗した場合に呼ばれる。
         *
         * @param error 解析エラー
         */
        void onParseError(Exception error);

        /**
         * 通信エラー（HTTPステータスのエラーを含む）の場合に呼ばれる。
         *
         * @param error エラー
         */
        void onError(VolleyError error);

        /**
         * レスポンスを受信し、解析に成功した場合に呼ばれる。
         *
         * @param result 解析した結果
         */
        void onSuccess(DmmMakeRequestResult result);
    }
}
