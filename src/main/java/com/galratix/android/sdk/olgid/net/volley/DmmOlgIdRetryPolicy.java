/*
 * Volley retry policy with a 10-second timeout and no retries; with zero retries the backoff
 * multiplier never takes effect.
 */
package com.galratix.android.sdk.olgid.net.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * OLG ID API 通信のリトライポリシー。<br>
 * タイムアウト10秒、リトライなし。
 *
 */
public class DmmOlgIdRetryPolicy extends DefaultRetryPolicy {

    /** タイムアウト(ミリ秒) */
    private static final int TIMEOUT_MS = 10000;

    /** リトライ回数 */
    private static final int MAX_RETRIES = 0;

    /** バックオフ係数 */
    private static final float BACKOFF_MULTIPLIER = 1f;

    public DmmOlgIdRetryPolicy() {
        super(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER);
    }
}
