package com.galratix.doa.login.parts;

import android.content.Intent;

/**
 * ログイン処理のイベントを受け取るリスナー。
 */
public interface LoginEventListener {

    /**
     * ログイン処理のイベント通知。
     *
     * @param resultCode "OK"、"NG" または "RESPONSE_REQUIRED_REGISTER_MEMBER"
     * @param intent 付加情報（"NG" の場合は error_code / error_message）、無い場合は null
     */
    void onEvent(String resultCode, Intent intent);
}
