/*
 * Builds HTTPS registration and addition page URLs for one of two domain suffixes, chosen by a
 * static flag. getIntance overwrites that flag on every call and returns one lazily created shared
 * instance, so the most recent flag applies to all holders. Each URL getter fills the member path
 * with the host from baseRegistorBaseUrl and appends a client_id query only for a non-blank parent
 * id.
 */
package com.galratix.doa.register.parts;

import android.util.Pair;

import com.galratix.doa.util.StringUtils;

public final class DMMRegisterConfig {

    private static final String COJP = "co.jp";
    private static final String COM = "com";
    private static final String REGISTOR_BASEURL_FMT = "www.dmm.%s";
    private static final String REGISTOR_MEMBER_FMT = "https://%s/my/-/register/";
    /**
     * The addition page is the member registration path plus "addition/".
     */
    private static final String REGISTOR_ADDITION_FMT = REGISTOR_MEMBER_FMT + "addition/";

    /**
     * Matches the login page over http or https on either suffix, followed by nothing, a query, or
     * an "=/" tail.
     */
    public static final String MATCH_URL_LOGIN = "^(https?):\\/\\/www.dmm.(com|co.jp)/my/-/login/(=\\/.*|\\?.*|$)$";
    public static final Pair<String, String> UPPER_CUSTOM_HEADER = Pair.create("SMARTPHONE_APP", "DMM-APP");

    private static DMMRegisterConfig INSTANCE = null;
    private static boolean IS_GENERAL = false;

    private DMMRegisterConfig() {
    }

    public static DMMRegisterConfig getIntance(boolean isGeneral) {

        // The flag is set before the null check, so a later call with false also switches the host
        // for earlier callers.
        IS_GENERAL = isGeneral;
        if (INSTANCE == null) {
            INSTANCE = new DMMRegisterConfig();
        }
        return INSTANCE;

    }

    public String getRegisterUrl() {
        return getRegisterUrl(null);
    }

    public String getRegisterUrl(String parentId) {

        String url = String.format(REGISTOR_MEMBER_FMT, baseRegistorBaseUrl());
        if (!StringUtils.isBlank(parentId)) {
            url = String.format("%s?client_id=%s", url, parentId);
        }
        return url;

    }

    public String getRegisterAdditionUrl() {
        return getRegisterAdditionUrl(null);
    }

    public String getRegisterAdditionUrl(String parentId) {

        String url = String.format(REGISTOR_ADDITION_FMT, baseRegistorBaseUrl());
        if (!StringUtils.isBlank(parentId)) {
            url = String.format("%s?client_id=%s", url, parentId);
        }
        return url;

    }

    private String baseRegistorBaseUrl() {
        // True selects the "com" suffix and false selects "co.jp".
        return IS_GENERAL ? String.format(REGISTOR_BASEURL_FMT, COM) : String.format(REGISTOR_BASEURL_FMT, COJP);
    }
}
