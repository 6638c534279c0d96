/*
 * Extends Volley's HurlStack so that each request is signed with a shared OAuthConsumer before it
 * is sent. performRequest wraps the request and its extra headers in VolleyRequestAdapter and lets
 * signpost sign the adapter. It then copies the resulting Authorization header into a new header
 * map and hands the request back to HurlStack. createConnection applies the constructor's hostname
 * choice to HTTPS connections. The adapter gives signpost the method, URL, headers and body, so
 * form parameters in the body are included in the signature whenever a content type is reported.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;

/**
 * リクエストに OAuth 1.0a の署名を付与して送信する<code>HttpStack</code>。<br>
 * 署名は<code>OAuthConsumer</code>の保持するコンシューマキー・トークンで行い、
 * フォームのパラメータも署名の対象に含める。
 */
public class DmmOAuthStack extends HurlStack {

    /** すべてのホスト名を許可する<code>HostnameVerifier</code> */
    private static final HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // It returns true for every host name and session, so a connection using it makes no
            // host name check.
            return true;
        }
    };

    /** 署名に使用する<code>OAuthConsumer</code> */
    private final OAuthConsumer mConsumer;

    /** ホスト名の検証を行う場合はtrue */
    private final boolean mIsValidateHostname;

    /**
     * @param consumer           署名に使用する<code>OAuthConsumer</code>
     * @param sslSocketFactory   通信に使用する<code>SSLSocketFactory</code>
     * @param isValidateHostname ホスト名の検証を行う場合はtrue
     */
    public DmmOAuthStack(OAuthConsumer consumer, SSLSocketFactory sslSocketFactory, boolean isValidateHostname) {
        // With a null UrlRewriter, HurlStack uses each URL exactly as the request gives it, and
        // HTTPS connections use the given socket factory.
        super(null, sslSocketFactory);
        mConsumer = consumer;
        mIsValidateHostname = isValidateHostname;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // Only HTTPS connections are changed, and only when validation is off; otherwise the
        // connection keeps its default verifier.
        if (connection instanceof HttpsURLConnection && !mIsValidateHostname) {
            ((HttpsURLConnection) connection).setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
        }
        return connection;
    }

    /**
     * リクエストに署名し、<code>Authorization</code> ヘッダを追加して送信する。
     *
     * @throws AuthFailureError 署名に失敗した場合
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The adapter is built outside the lock. It calls getHeaders and getBody, and either can
        // throw AuthFailureError straight out of performRequest.
        VolleyRequestAdapter adapter = new VolleyRequestAdapter(request, additionalHeaders);

        // Volley は複数のスレッドから呼ばれるため、共有の OAuthConsumer への署名は排他する
        synchronized (mConsumer) {
            try {
                // sign stores the Authorization header on the adapter through setHeader; the
                // Volley request object itself is not changed.
                mConsumer.sign(adapter);
            } catch (OAuthException e) {
                // A signing failure is rethrown as AuthFailureError so that Volley handles it like
                // any other failed request.
                throw new AuthFailureError("Failed to sign the request.", e);
            }
        }

        // The copy leaves the caller's map unchanged. Only Authorization is added, because
        // HurlStack adds the request's own headers again itself.
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        // The value is the one sign placed in the adapter's header map.
        headers.put(OAuth.HTTP_AUTHORIZATION_HEADER, adapter.getHeader(OAuth.HTTP_AUTHORIZATION_HEADER));

        // HurlStack reads the body from the request again when it writes the connection.
        return super.performRequest(request, headers);
    }

    /**
     * Volley の<code>Request</code>を signpost の<code>HttpRequest</code>として扱うためのアダプタ。
     */
    private static class VolleyRequestAdapter implements HttpRequest {

        private final Request<?> mRequest;

        /**
         * The request's headers are put first and then overlaid by the additional ones, so on a
         * duplicate name the additional header's value is kept.
         */
        private final Map<String, String> mHeaders = new HashMap<>();

        /**
         * The body is read once, at construction; null means the request has no body, which
         * getMethod, getMessagePayload and getContentType all check.
         */
        private final byte[] mBody;

        VolleyRequestAdapter(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
            mRequest = request;
            mHeaders.putAll(request.getHeaders());
            mHeaders.putAll(additionalHeaders);
            mBody = request.getBody();
        }

        @Override
        public String getMethod() {
            // Maps Volley's integer method codes to the names that signpost puts into the
            // signature; an unknown code throws IllegalStateException out of the signing call.
            switch (mRequest.getMethod()) {
                case Request.Method.DEPRECATED_GET_OR_POST:
                    // HurlStack と同じく、ボディがあれば POST
                    return (mBody != null) ? "POST" : "GET";
                case Request.Method.GET:
                    return "GET";
                case Request.Method.POST:
                    return "POST";
                case Request.Method.PUT:
                    return "PUT";
                case Request.Method.DELETE:
                    return "DELETE";
                case Request.Method.HEAD:
                    return "HEAD";
                case Request.Method.OPTIONS:
                    return "OPTIONS";
                case Request.Method.TRACE:
                    return "TRACE";
                case Request.Method.PATCH:
                    return "PATCH";
                default:
                    throw new IllegalStateException("Unknown method type.");
            }
        }

        @Override
        public String getRequestUrl() {
            return mRequest.getUrl();
        }

        @Override
        public void setRequestUrl(String url) {
            // Volley のリクエストの URL は変更できない（ヘッダ署名では呼ばれない）
            throw new UnsupportedOperationException();
        }

        @Override
        public void setHeader(String name, String value) {
            // signpost writes the Authorization header it builds through this method, and
            // performRequest reads it back with getHeader.
            mHeaders.put(name, value);
        }

        @Override
        public String getHeader(String name) {
            return mHeaders.get(name);
        }

        @Override
        public Map<String, String> getAllHeaders() {
            // This returns the live map, not a copy, so changes made through it are seen by
            // getHeader.
            return mHeaders;
        }

        @Override
        public InputStream getMessagePayload() throws IOException {
            // Each call returns a new stream over the same bytes, so the body can be read more
            // than once.
            return (mBody != null) ? new ByteArrayInputStream(mBody) : null;
        }

        @Override
        public String getContentType() {
            // ボディがない場合、signpost がボディを読みに行かないよう null を返す
            return (mBody != null) ? mRequest.getBodyContentType() : null;
        }

        @Override
        public Object unwrap() {
            return mRequest;
        }
    }
}
