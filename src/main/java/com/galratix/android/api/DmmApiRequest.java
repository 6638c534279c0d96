/*
 * Wraps the user-check POST, built from a DmmUserCheckRequestCreatedHelper, in a
 * DmmJsonFormRequest whose JSON body becomes a DmmUserCheckResponse. The anonymous subclass sends
 * each outcome to one Callback method: a parsed response to onSuccess, a ParseError to
 * onParserError and any other VolleyError to onVolleyError. A caller may chain setRetryPolicy,
 * then adds getRequest() to a RequestQueue.
 */
package com.galratix.android.api;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OLG ID API（会員情報登録済みチェック）のリクエスト。<br>
 * {@link #getRequest()} で取得したリクエストを <code>RequestQueue</code> に追加して送信する。
 */
public class DmmApiRequest {

    /** 送信する Volley のリクエスト */
    private final Request<DmmUserCheckResponse> mRequest;

    /**
     * @param helper   リクエストの生成に必要な情報
     * @param callback 結果の通知先
     */
    public DmmApiRequest(DmmUserCheckRequestCreatedHelper helper, final Callback callback) {
        // The helper's URL and parameter map are read once, here. getParams builds a new map on
        // each call, so a later setUniqueID on the helper does not change this request.
        mRequest = new DmmJsonFormRequest<DmmUserCheckResponse>(helper.getUrl(), helper.getParams()) {
            @Override
            protected DmmUserCheckResponse parseJson(JSONObject json) throws JSONException {
                // A JSONException thrown here is turned into a ParseError by parseNetworkResponse
                // and comes back through deliverParseError.
                return new DmmUserCheckResponse(json);
            }

            @Override
            protected void deliverResponse(DmmUserCheckResponse response) {
                // onSuccess takes the DmmApiResponse base type, so a receiver must cast to
                // DmmUserCheckResponse to read the user-check fields.
                callback.onSuccess(response);
            }

            @Override
            protected void deliverParseError(ParseError error) {
                callback.onParserError(error);
            }

            @Override
            protected void deliverVolleyError(VolleyError error) {
                callback.onVolleyError(error);
            }
        };
    }

    /**
     * リトライポリシーを設定する。
     *
     * @param retryPolicy リトライポリシー
     * @return このインスタンス
     */
    public DmmApiRequest setRetryPolicy(RetryPolicy retryPolicy) {
        // The policy is set on the same Request object that getRequest returns; returning this
        // lets the call be chained onto the constructor.
        mRequest.setRetryPolicy(retryPolicy);
        return this;
    }

    /**
     * @return <code>RequestQueue</code> に追加する Volley のリクエスト
     */
    public Request<?> getRequest() {
        return mRequest;
    }

    /**
     * リクエストの結果を受け取るコールバック。
     */
    public interface Callback {

        /**
         * レスポンスを受信し、解析に成功した場合に呼ばれる。
         *
         * @param response 解析したレスポンス
         */
        void onSuccess(DmmApiResponse response);

        /**
         * 通信エラー（HTTPステータスのエラーを含む）の場合に呼ばれる。
         *
         * @param error エラー
         */
        void onVolleyError(VolleyError error);

        /**
         * レスポンスの解析に失敗した場合に呼ばれる。
         *
         * @param error 解析エラー
         */
        void onParserError(Throwable error);
    }
}
