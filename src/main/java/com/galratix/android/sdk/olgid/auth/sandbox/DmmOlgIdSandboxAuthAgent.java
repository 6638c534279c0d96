/*
 * Replaces server-backed auth in sandbox mode by keeping user, unique and secure IDs and an
 * internal-session flag in private SharedPreferences. One process-wide singleton holds the
 * preferences. Token and session operations report success synchronously, with result code "0" and
 * no network call. Login opens the sandbox login activity; login state depends only on the stored
 * unique ID, and logout clears all four keys.
 */
package com.galratix.android.sdk.olgid.auth.sandbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;

import java.util.Date;

/**
 * サンドボックス環境用の認証エージェント。<br>
 * サンドボックスログインで得た各種IDを保持する。トークン、セッションのサーバは存在しない。
 *
 */
public class DmmOlgIdSandboxAuthAgent extends DmmOlgIdAuthAgent {

    /** シングルトン */
    private static DmmOlgIdSandboxAuthAgent sInstance;

    /**
     * Built from the application context, so the singleton does not keep an activity alive.
     */
    private final SharedPreferences mPref;

    private DmmOlgIdSandboxAuthAgent(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(Preference.NAME, Context.MODE_PRIVATE);
    }

    /**
     * シングルトンインスタンスを取得します。
     *
     * @param context コンテキスト。null の場合は生成済みのインスタンスを返す
     * @return シングルトンインスタンス
     */
    public static synchronized DmmOlgIdSandboxAuthAgent getInstance(Context context) {
        // A null context before the first creation returns null, so the first caller must pass a
        // real context.
        if (sInstance == null && context != null) {
            sInstance = new DmmOlgIdSandboxAuthAgent(context);
        }
        return sInstance;
    }

    /**
     * ユーザIDを保存します。
     */
    public void saveUserId(String userId) {
        // commit writes synchronously and blocks the caller until the change is stored.
        mPref.edit().putString(Preference.Key.USER_ID, userId).commit();
    }

    /**
     * ユニークIDを保存します。
     */
    public void saveUniqueId(String uniqueId) {
        mPref.edit().putString(Preference.Key.UNIQUE_ID, uniqueId).commit();
    }

    /**
     * セキュアIDを保存します。
     */
    public void saveSecureId(String secureId) {
        mPref.edit().putString(Preference.Key.SECURE_ID, secureId).commit();
    }

    @Override
    public String getSecureId() {
        // Returns an empty string, not null, when no ID has been saved.
        return mPref.getString(Preference.Key.SECURE_ID, "");
    }

    @Override
    public String getUniqueId() {
        return mPref.getString(Preference.Key.UNIQUE_ID, "");
    }

    @Override
    public boolean isLoggedIn() {
        // Only the unique ID decides login; saving just a user ID or secure ID does not log in.
        return !StringUtils.isBlank(getUniqueId());
    }

    @Override
    public void logout() {
        // The chained removals are applied together in one commit.
        mPref.edit()
                .remove(Preference.Key.USER_ID)
                .remove(Preference.Key.UNIQUE_ID)
                .remove(Preference.Key.SECURE_ID)
                .remove(Preference.Key.IS_PUBLISHED_INT_SESSION)
                .commit();
    }

    @Override
    public void publishIntSession(ApiCallBack callBack) {
        // セッションサーバは存在しないため、発行済みとして記録し成功を通知する
        mPref.edit().putBoolean(Preference.Key.IS_PUBLISHED_INT_SESSION, true).commit();
        // The callback runs on the calling thread before publishIntSession returns, after the flag
        // is stored.
        callBack.onSuccess(createSuccessResult());
    }

    @Override
    public void updateAccessToken(ApiCallBack callBack) {
        // トークンは存在しないため、成功を通知する
        callBack.onSuccess(createSuccessResult());
    }

    @Override
    public void extendAccessToken(ApiCallBack callBack) {
        // トークンは存在しないため、成功を通知する
        callBack.onSuccess(createSuccessResult());
    }

    @Override
    public boolean isAccessTokenExpired() {
        // Tokens never expire here and never qualify for updating, so callers find no token work
        // to do.
        return false;
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        return false;
    }

    @Override
    public Date getAccessTokenExpirationDate() {
        return null;
    }

    @Override
    public void startLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, DmmOlgIdSandboxLoginActivity.class);
        activity.startActivityForResult(intent, DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY);
    }

    /**
     * Does nothing, so no activity result arrives for registration in sandbox mode.
     */
    @Override
    public void startRegisterActivity(Activity activity) {
        // サンドボックス環境では会員登録を行わない
    }

    @Override
    public boolean isPublishedIntSession() {
        return mPref.getBoolean(Preference.Key.IS_PUBLISHED_INT_SESSION, false);
    }

    private static ApiResult createSuccessResult() {
        ApiResult result = new ApiResult();
        // Result code "0" marks success.
        result.setResultCode(String.valueOf(0));
        return result;
    }

    private interface Preference {
        /**
         * The file name comes from the class name, so renaming or moving the class leaves earlier
         * sandbox data unread.
         */
        String NAME = DmmOlgIdSandboxAuthAgent.class.getName() + ".pref";

        interface Key {
            String USER_ID = "user_id";
            String UNIQUE_ID = "unique_id";
            String SECURE_ID = "secure_id";
            String IS_PUBLISHED_INT_SESSION = "is_published_int_session";
        }
    }
}
