/*
 * Unchecked exception for use of the SDK before it has been initialized.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * SDKが未初期化の状態で使用された場合の例外
 *
 */
public class DmmOlgIdUninitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdUninitializedException(String message) {
        super(message);
    }
}
