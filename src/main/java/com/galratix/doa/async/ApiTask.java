/*
 * Runs one form POST off the main thread and turns the reply into an ApiResult for a callback.
 * onPreExecute notifies the callback on the UI thread. doInBackground URL-encodes the first list
 * of name/value pairs, sends it with the optional extra header, reads the body from the input or
 * error stream and passes status and body to the parser. onPostExecute then picks onSuccess or
 * onFailed. An IOException becomes an E800000 error result instead of a crash. The header is read
 * in the background step, so setHeader belongs before execute.
 */
package com.galratix.doa.async;

import android.content.Context;
import android.os.AsyncTask;

import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * DOA APIを非同期で実行するタスク。
 * <p>
 * フォーム（application/x-www-form-urlencoded; charset=UTF-8）をPOSTし、
 * HTTPステータスとレスポンスボディを {@link ApiDataParser} に渡して結果を生成します。
 * 結果コード "0" かつエラー情報が無い場合は {@link ApiCallBack#onSuccess(ApiResult)}、
 * それ以外は {@link ApiCallBack#onFailed(ApiResult)} を呼びます。
 * </p>
 */
public class ApiTask extends AsyncTask<ArrayList<NameValuePair>, Void, ApiResult> {

    /**
     * Used to turn the form into bytes, to encode each name and value, and to decode the body,
     * matching the charset declared in the Content-Type.
     */
    private static final String CHARSET = "UTF-8";

    /** コンテキスト */
    private final Context context;
    /** コールバック */
    private final ApiCallBack callBack;
    /** レスポンス解析 */
    private final ApiDataParser parser;
    /** 接続先URL */
    private final String url;
    /** 付加するHTTPヘッダ */
    private ApiHeader header;

    /**
     * constructor
     *
     * @param context コンテキスト
     * @param callBack コールバック
     * @param parser レスポンス解析
     * @param url 接続先URL
     */
    public ApiTask(Context context, ApiCallBack callBack, ApiDataParser parser, String url) {
        this.context = context;
        this.callBack = callBack;
        this.parser = parser;
        this.url = url;
    }

    /**
     * 付加するHTTPヘッダを設定。
     */
    public void setHeader(ApiHeader header) {
        this.header = header;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected ApiResult doInBackground(ArrayList<NameValuePair>... params) {
        HttpURLConnection connection = null;
        try {
            // Only the first argument list is sent, and with no arguments the body is empty; the
            // bytes are built before connecting so their count can fix the streaming length.
            byte[] form = encodeForm(params.length > 0 ? params[0] : null).getBytes(CHARSET);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (header != null) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // Fixed-length mode sends the form's byte count as Content-Length, e.g. "a=1&b=2"
            // gives 7, and streams the body without buffering it; the bytes written must match
            // that count exactly.
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }

            int statusCode = connection.getResponseCode();
            // Error statuses carry their JSON body in the error stream.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            // readBody returns null when the connection offers no stream, and parse turns a null
            // body into an E800000 result.
            return parser.parse(statusCode, readBody(in));
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures and read errors map to the same communication error the parser uses
            // for bodies it cannot read.
            return ApiDataParser.createErrorResult(ApiErrorEnum.E800000.getErrorCode(),
                    ApiErrorEnum.E800000.getErrorMessage());
        } finally {
            if (connection != null) {
                // Runs after the body has been read, on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // Success needs both result code "0" and no error; results from createErrorResult carry no
        // result code, so they go to onFailed.
        if (result.getError() == null && ApiDataParser.RESULT_CODE_OK.equals(result.getResultCode())) {
            callBack.onSuccess(result);
        } else {
            callBack.onFailed(result);
        }
    }

    /**
     * フォームをURLエンコードする。値が null の項目は名前のみ送信する。
     */
    private static String encodeForm(ArrayList<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // The separator goes before every pair except the first, so an empty list yields
                // an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), CHARSET));
                // A null value sends just the encoded name, e.g. [a=1, b=null] becomes "a=1&b".
                if (pair.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(pair.getValue(), CHARSET));
                }
            }
        }
        return sb.toString();
    }

    /**
     * レスポンスボディをUTF-8で読み込む。
     *
     * @return ボディ、ストリームが無い場合は null
     */
    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4 KB chunks until end of stream; decoding all bytes together at the end
            // keeps a multi-byte character split across chunks intact.
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            return body.toString(CHARSET);
        } finally {
            // The stream is closed even when reading fails, and the exception still reaches the
            // catch in doInBackground.
            in.close();
        }
    }
}
