/*
 * Result sent to Unity as JSON: the caller's subject id, a KIND_* outcome, an optional error code
 * and text, and an internalErrorTag that stays TAG_NONE unless a known case is recognized.
 */
package com.galratix.unity.olgid;

@SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
class ResultMessage {
    public static final int KIND_SUCCEEDED = 1;
    public static final int KIND_CANCELLED = 2;
    public static final int KIND_ERROR = 3;

    public static final int TAG_NONE = -1;
    public static final int TAG_ALREADY_LOGGED_IN = 1;
    public static final int TAG_PROFILE_NOT_REGISTERED = 2;
    public static final int TAG_REFRESH_TOKEN_EXPIRED = 3;

    public String subjectId;
    public int resultKind;
    public String errorCode;
    public String errorMessage;
    public int internalErrorTag = TAG_NONE;
}
