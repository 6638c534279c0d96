package com.galratix.doa.util;

/**
 * 文字列ユーティリティ。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null、または空白文字のみの文字列かどうか。
     *
     * @param str 文字列
     * @return true: null または空白のみ
     */
    public static boolean isBlank(String str) {
        // A null string counts as blank, so callers need no separate null check.
        if (str == null) {
            return true;
        }
        // An empty string skips the loop and is blank. Character.isWhitespace decides per char, so
        // a non-breaking space is not blank.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null、または長さ0の文字列かどうか。
     *
     * @param str 文字列
     * @return true: null または空文字
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
