/*
 * Sends the sandbox login form from a DmmSandboxLoginRequestCreatedHelper as a DmmJsonFormRequest
 * and parses the reply into a DmmSandboxLoginResponse. The anonymous subclass sends each outcome
 * to one Callback method. onSuccess receives any reply that parses, including one whose result
 * flag is false. onParserError receives a ParseError, and onVolleyError receives everything else.
 * Unlike DmmApiRequest, this wrapper has no retry-policy setter.
 */
package com.galratix.android.api.sandbox.connection;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmJsonFormRequest;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginRequestCreatedHelper;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サンドボックス API（サンドボックスユーザーログイン）のリクエスト。<br>
 * {@link #getRequest()} で取得したリクエストを <code>RequestQueue</code> に追加して送信する。
 */
public class DmmSandboxApiRequest {

    /** 送信する Volley のリクエスト */
    private final Request<DmmSandboxLoginResponse> mRequest;

    /**
     * @param helper   リクエストの生成に必要な情報
     * @param callback 結果の通知先
     */
    public DmmSandboxApiRequest(DmmSandboxLoginRequestCreatedHelper helper, final Callback callback) {
        // The URL and parameters are taken from the helper once, when this object is built.
        mRequest = new DmmJsonFormRequest<DmmSandboxLoginResponse>(helper.getUrl(), helper.getParams()) {
            @Override
            protected DmmSandboxLoginResponse parseJson(JSONObject json) throws JSONException {
                // A reply whose result is false still parses; the base class reads its error
                // object instead of the login fields.
                return new DmmSandboxLoginResponse(json);
            }

            @Override
            protected void deliverResponse(DmmSandboxLoginResponse response) {
                // A login rejected by the server arrives here, not at onVolleyError, so a receiver
                // must check isSuccess before reading the login fields.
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
         * @param data 解析したレスポンス
         */
        void onSuccess(DmmSandboxApiResponse data);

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
