/*
 * Holds the parsed makeRequest reply. The callback field is either JSON null, which gives a null
 * CallbackResponse, or an object whose code and body are read into a CallbackResponse. isSuccess
 * on that object tests for a 2xx code.
 */
package com.galratix.android.api.opensocial.makerequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OLG ID 有効性チェック（makeRequest）の結果。
 */
public class DmmMakeRequestResult {

    /** 結果通知先の応答（中継できなかった場合は null） */
    private final CallbackResponse mCallbackResponse;

    /**
     * レスポンスの JSON（{"callback":{"code":..,"body":".."}}）を解析する。
     *
     * @param json レスポンスの JSON
     * @throws JSONException 解析に失敗した場合
     */
    /* package */ DmmMakeRequestResult(JSONObject json) throws JSONException {
        // json.get throws JSONException when the callback key is absent, so a missing key fails
        // the parse while an explicit null is accepted.
        if (json.get("callback") == JSONObject.NULL) {
            mCallbackResponse = null;
        } else {
            mCallbackResponse = new CallbackResponse(json.getJSONObject("callback"));
        }
    }

    /**
     * @return 結果通知先の応答。結果通知先へ中継できなかった場合は null
     */
    public CallbackResponse getCallbackResponse() {
        return mCallbackResponse;
    }

    /**
     * 結果通知先（ゲームサーバ）の応答。
     */
    public static class CallbackResponse {

        /** HTTPステータスコード */
        private final int mCode;

        /** レスポンスボディ */
        private final String mBody;

        private CallbackResponse(JSONObject json) throws JSONException {
            mCode = json.getInt("code");
            // isNull is true for a missing key and for JSON null. Both become a Java null here,
            // instead of the text "null" that getString gives for JSON null.
            mBody = json.isNull("body") ? null : json.getString("body");
        }

        /**
         * @return 結果通知先の HTTPステータスコード
         */
        public int getCode() {
            return mCode;
        }

        /**
         * @return 結果通知先のレスポンスボディ（文字列）
         */
        public Object getBody() {
            return mBody;
        }

        /**
         * @return HTTPステータスコードが 2xx ならtrue
         */
        public boolean isSuccess() {
            // Integer division keeps the hundreds digit: 204 / 100 = 2 counts as success, while
            // 302 / 100 = 3 and 199 / 100 = 1 do not.
            return (mCode / 100) == 2;
        }
    }
}
