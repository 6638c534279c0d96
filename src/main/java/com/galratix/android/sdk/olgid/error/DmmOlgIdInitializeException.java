/*
 * Unchecked exception signalling that SDK initialization failed, optionally wrapping the exception
 * that caused it.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * SDKの初期化に失敗した場合の例外
 *
 */
public class DmmOlgIdInitializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdInitializeException(String message) {
        super(message);
    }

    public DmmOlgIdInitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
