package com.galratix.android.sdk.olgid;

/**
 * OLG ID 取得の処理段階
 *
 */
public enum DmmGetOlgIdProgress {
    /** 会員情報登録済みチェック中 */
    CheckingProfileRegistered,
    /** OLG ID 有効性チェック中 */
    CheckingValidity
}
