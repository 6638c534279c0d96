package com.galratix.android.api.usercheck;

import com.galratix.android.api.DmmApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会員情報登録済みチェックのレスポンス。<br>
 * 成功時はユーザID、セキュリティトークン、OAuth のトークンを、
 * 失敗時はエラー番号を保持する。
 */
public class DmmUserCheckResponse extends DmmApiResponse {

    /** 成功(会員情報登録済み)ならtrue */
    private final boolean mIsSuccess;

    /** エラー番号（成功時は 0） */
    private int mErrorNo;

    /**
     * These four fields are set only on success and stay null on failure.
     */
    private String mUserId;

    private String mSecurityToken;

    private String mOAuthToken;

    private String mOAuthTokenSecret;

    /**
     * レスポンスの JSON を解析する。
     *
     * @param json レスポンスの JSON
     * @throws JSONException 解析に失敗した場合
     */
    public DmmUserCheckResponse(JSONObject json) throws JSONException {
        // "result" is required; without it parsing fails.
        mIsSuccess = json.getBoolean("result");
        if (mIsSuccess) {
            // On success all four keys are required, and a missing one fails the whole parse.
            mUserId = json.getString("user_id");
            mSecurityToken = json.getString("security_token");
            mOAuthToken = json.getString("oauth_token");
            mOAuthTokenSecret = json.getString("oauth_token_secret");
        } else {
            // "error_no" is read only on failure, so mErrorNo stays 0 on success.
            mErrorNo = json.getInt("error_no");
        }
    }

    /**
     * @return 会員情報登録済みならtrue
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    /**
     * @return エラー番号（1000: アプリ情報取得不可, 2000: 会員情報未登録, 2001: ブラックステータス,
     * 2002: 退会済み）。成功時は 0
     */
    public int getErrorNo() {
        return mErrorNo;
    }

    /**
     * @return ユーザID（OLG ID）
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @return セキュリティトークン
     */
    public String getSecurityToken() {
        return mSecurityToken;
    }

    /**
     * @return OAuth のトークン
     */
    public String getOAuthToken() {
        return mOAuthToken;
    }

    /**
     * @return OAuth のトークンシークレット
     */
    public String getOAuthTokenSecret() {
        return mOAuthTokenSecret;
    }
}
