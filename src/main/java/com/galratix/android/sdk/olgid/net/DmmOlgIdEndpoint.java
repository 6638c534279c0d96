package com.galratix.android.sdk.olgid.net;

/**
 * OLG ID API の接続先URL
 *
 */
public class DmmOlgIdEndpoint {

    /** 本番のホスト */
    private static final String HOST_PRODUCTION = "https://olgid.galratix.com";

    /** サンドボックスのホスト */
    private static final String HOST_SANDBOX = "https://sbx-olgid.galratix.com";

    /** アプリケーションごとのベースURL */
    private final String mBaseURL;

    private DmmOlgIdEndpoint(String host, String applicationID) {
        // The ID is concatenated as is. For example, ID "abc" gives the chosen host plus
        // "/olgid/v1/abc".
        mBaseURL = host + "/olgid/v1/" + applicationID;
    }

    /**
     * 接続先を取得します。
     *
     * @param isSandbox     サンドボックス環境ならtrue
     * @param applicationID アプリケーションID
     * @return 接続先
     */
    public static DmmOlgIdEndpoint getEndpoint(boolean isSandbox, String applicationID) {
        // A new object is built on every call. Only the sandbox flag picks the host, so the
        // environment setting never affects it.
        return new DmmOlgIdEndpoint(isSandbox ? HOST_SANDBOX : HOST_PRODUCTION, applicationID);
    }

    /**
     * @return 会員情報登録済みチェックのURL
     */
    public String getProfileRegisteredCheckURL() {
        return mBaseURL + "/user/check";
    }

    /**
     * @return OLG ID 有効性チェックのURL
     */
    public String getOlgIdValidityCheckURL() {
        return mBaseURL + "/validity";
    }

    /**
     * @return 会員情報登録ページのURL
     */
    public String getProfileRegisterURL() {
        // The registration fragment treats any URL starting with this path plus "/done" as
        // completion.
        return mBaseURL + "/profile/register";
    }

    /**
     * @return サンドボックスログインのURL
     */
    public String getSandboxLoginURL() {
        return mBaseURL + "/sandbox/login";
    }
}
