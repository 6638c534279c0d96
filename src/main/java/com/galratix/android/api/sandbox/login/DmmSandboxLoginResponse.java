/*
 * Adds the grade, unique ID and secure ID of a successful sandbox login to the result and error
 * fields that the base class parses.
 */
package com.galratix.android.api.sandbox.login;

import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サンドボックスユーザーログインのレスポンス。
 */
public class DmmSandboxLoginResponse extends DmmSandboxApiResponse {

    /** 年齢区分（"1": ゲストユーザー） */
    private String mGrade;

    /** ユーザの一意なID(不可逆変換) */
    private String mUniqueId;

    /** ユーザの一意なID(可逆変換可能)が暗号化された文字列 */
    private String mSecureId;

    /**
     * レスポンスの JSON を解析する。
     *
     * @param json レスポンスの JSON
     * @throws JSONException 解析に失敗した場合
     */
    public DmmSandboxLoginResponse(JSONObject json) throws JSONException {
        // The base constructor must run first because it reads result, and isSuccess below depends
        // on that value.
        super(json);
        // On failure the three fields stay null and the JSON need not contain them. On success
        // each one must be present, or getString throws JSONException.
        if (isSuccess()) {
            mGrade = json.getString("grade");
            mUniqueId = json.getString("unique_id");
            mSecureId = json.getString("secure_id");
        }
    }

    /**
     * @return 年齢区分（"1": ゲストユーザー）
     */
    public String getGrade() {
        return mGrade;
    }

    /**
     * @return ユーザの一意なID(不可逆変換)
     */
    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * @return ユーザの一意なID(可逆変換可能)が暗号化された文字列
     */
    public String getSecureId() {
        return mSecureId;
    }
}
