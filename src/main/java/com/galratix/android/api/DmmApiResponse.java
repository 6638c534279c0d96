package com.galratix.android.api;

/**
 * OLG ID API のレスポンスの基底クラス。
 */
public abstract class DmmApiResponse {
}
