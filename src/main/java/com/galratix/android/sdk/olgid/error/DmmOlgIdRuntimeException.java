/*
 * Unchecked exception for SDK errors at run time, carrying only a message.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * SDKの実行時例外
 *
 */
public class DmmOlgIdRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdRuntimeException(String message) {
        super(message);
    }
}
