package com.galratix.android.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * フォームを POST し、JSON のレスポンスを解析する Volley リクエストの基底クラス。<br>
 * 解析に失敗した場合は {@link #deliverParseError(ParseError)}、
 * それ以外のエラーは {@link #deliverVolleyError(VolleyError)} に通知される。
 *
 * @param <T> 解析結果の型
 */
public abstract class DmmJsonFormRequest<T> extends Request<T> {

    /** レスポンスの文字コード（ヘッダで指定がない場合） */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /** POST するフォームのパラメータ */
    private final Map<String, String> mParams;

    /**
     * @param url    送信先URL
     * @param params POST するフォームのパラメータ
     */
    public DmmJsonFormRequest(String url, Map<String, String> params) {
        // エラーは deliverError で振り分けるため ErrorListener は使用しない
        super(Method.POST, url, null);
        // The map is kept as given and returned by getParams, and Volley builds the POST body from
        // it.
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header names none.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
            T result = parseJson(new JSONObject(json));
            // The cache entry is built from the response headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException | JSONException e) {
            // Wrapping the failure in ParseError sends it to deliverParseError through
            // deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // ParseError goes to deliverParseError. Every other error, including HTTP status errors
        // and timeouts, goes to deliverVolleyError.
        if (error instanceof ParseError) {
            deliverParseError((ParseError) error);
        } else {
            deliverVolleyError(error);
        }
    }

    /**
     * レスポンスの JSON を解析する。
     *
     * @param json レスポンスの JSON
     * @return 解析結果
     * @throws JSONException 解析に失敗した場合
     */
    protected abstract T parseJson(JSONObject json) throws JSONException;

    /**
     * レスポンスの解析に失敗したことを通知する。
     *
     * @param error 解析エラー
     */
    protected abstract void deliverParseError(ParseError error);

    /**
     * 通信エラー等、解析以外のエラーを通知する。
     *
     * @param error エラー
     */
    protected abstract void deliverVolleyError(VolleyError error);
}
