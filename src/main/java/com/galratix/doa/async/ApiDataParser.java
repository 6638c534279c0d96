package com.galratix.doa.async;

import android.util.Base64;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * APIレスポンスの解析クラス。
 * <ul>
 * <li>2xx: レスポンスJSONを {@link #parseSuccess(JSONObject)} で解析し、結果コード "0" を設定する</li>
 * <li>2xx以外で "error" を持つJSON: ApiError(error, error_description) を持つ結果を返す</li>
 * <li>それ以外（解析できない場合）: {@link ApiErrorEnum#E800000} のエラー情報を持つ結果を返す</li>
 * </ul>
 */
public abstract class ApiDataParser {

    /** 成功時の結果コード */
    protected static final String RESULT_CODE_OK = "0";

    /**
     * HTTPステータスとレスポンスボディを解析する。
     *
     * @param statusCode HTTPステータス
     * @param body レスポンスボディ、読み込めなかった場合は null
     * @return 実行結果
     */
    public ApiResult parse(int statusCode, String body) {
        // A null body, from a missing error stream, falls straight through to the E800000 result
        // below.
        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                // Only 2xx counts as success. A 2xx body that is not JSON, or lacks a field
                // parseSuccess needs, ends as E800000 via the JSONException path.
                if (statusCode >= 200 && statusCode < 300) {
                    ApiResult result = parseSuccess(json);
                    // The result code is set only here, so subclasses never set it. A
                    // JSONException thrown in parseSuccess skips this line.
                    result.setResultCode(RESULT_CODE_OK);
                    return result;
                }
                // optString gives "" when error_description is absent. A non-2xx JSON body without
                // "error" falls through to E800000.
                if (json.has("error")) {
                    return createErrorResult(json.getString("error"), json.optString("error_description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null body, invalid JSON, a failed parseSuccess, or a non-2xx body without
        // "error".
        return createErrorResult(ApiErrorEnum.E800000.getErrorCode(), ApiErrorEnum.E800000.getErrorMessage());
    }

    /**
     * 成功時（2xx）のレスポンスJSONを解析する。必要な値はここで保存する。
     *
     * @param json レスポンスJSON
     * @return 実行結果（結果コードは呼び出し元で設定される）
     * @throws JSONException 必要な値が無い場合
     */
    protected abstract ApiResult parseSuccess(JSONObject json) throws JSONException;

    /**
     * エラー情報を持つ実行結果を生成する。
     *
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     * @return 実行結果
     */
    protected static ApiResult createErrorResult(String errorCode, String errorMessage) {
        // No result code is set, so onPostExecute always routes this result to onFailed.
        ApiResult result = new ApiResult();
        result.setError(new ApiError(errorCode, errorMessage));
        return result;
    }

    /**
     * トークンAPIのレスポンスを {@link DOAAgent} に保存する。
     * <p>
     * 有効期限は現在時刻（epoch秒）+ expires_in の epoch秒を文字列で保存します。
     * refresh_token、id_token、secure_id はレスポンスにある場合のみ保存します。
     * </p>
     *
     * @param json トークンAPIのレスポンスJSON
     * @throws JSONException 必須の値が無い場合
     */
    protected static void saveTokens(JSONObject json) throws JSONException {
        // Required values are read first so that nothing is saved from an incomplete response.
        String accessToken = json.getString("access_token");
        String tokenType = json.getString("token_type");
        long expiresIn = json.getLong("expires_in");
        String scope = json.getString("scope");
        String uniqueId = json.getString("unique_id");

        DOAAgent agent = DOAAgent.getInstance();
        agent.saveAccessToken(accessToken);
        agent.saveAccessTokenType(tokenType);
        // Stored as epoch seconds, e.g. 1,700,000,000,000 ms with expires_in 3600 saves
        // "1700003600".
        agent.saveAccessTokenExpiration(String.valueOf(System.currentTimeMillis() / 1000L + expiresIn));
        agent.saveAccessTokenScope(scope);
        // Optional tokens already saved are kept when the response omits them.
        if (json.has("refresh_token")) {
            agent.saveRefreshToken(json.getString("refresh_token"));
        }
        if (json.has("id_token")) {
            agent.saveIdToken(json.getString("id_token"));
        }
        agent.saveUniqueId(uniqueId);
        if (json.has("secure_id")) {
            agent.saveSecureId(json.getString("secure_id"));
        }
    }

    /**
     * JWT（IDトークン）のペイロードを取得する。
     *
     * @param idToken JWT（header.payload.signature）
     * @return ペイロード（クレームのJSON文字列）
     */
    public static String getClaimsFromJWT(String idToken) {
        // Index 1 is the payload. A token without a '.' throws ArrayIndexOutOfBoundsException.
        String payload = idToken.split("\\.")[1];
        // JWT segments are base64url without padding, hence these flags.
        byte[] decoded = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new String(decoded, Charset.forName("UTF-8"));
    }
}
