/*
 * Carries the user-check URL and a unique ID that is set after construction and sent as the only
 * form field, unique_id.
 */
package com.galratix.android.api.usercheck;

import java.util.HashMap;
import java.util.Map;

/**
 * 会員情報登録済みチェックのリクエストの生成に必要な情報を保持する。
 */
public class DmmUserCheckRequestCreatedHelper {

    /** 送信先URL */
    private final String mUrl;

    /** ユーザの一意なID(不可逆変換) */
    private String mUniqueID;

    /**
     * @param url 会員情報登録済みチェックのURL
     */
    public DmmUserCheckRequestCreatedHelper(String url) {
        mUrl = url;
    }

    /**
     * @param uniqueID ユーザの一意なID(不可逆変換)
     */
    public void setUniqueID(String uniqueID) {
        mUniqueID = uniqueID;
    }

    /**
     * @return 送信先URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return POST するフォームのパラメータ（unique_id）
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // If setUniqueID was never called, the map holds null under unique_id.
        params.put("unique_id", mUniqueID);
        return params;
    }
}
