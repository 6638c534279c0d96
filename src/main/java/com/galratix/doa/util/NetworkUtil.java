/*
 * Holds static helpers for network-facing views; the private constructor keeps the class from
 * being instantiated.
 */
package com.galratix.doa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 通信関連のユーティリティ。
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * WebViewのユーザーエージェントに、アプリのパッケージ名とバージョン名を付加する。
     * <p>
     * 例: "&lt;元のUA&gt; com.example.app/1.0"。パッケージ情報が取得できない場合は変更しません。
     * </p>
     *
     * @param webView WebView
     * @param context Context
     */
    public static void overrideUserAgent(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Appends rather than replaces, so each call on the same WebView adds another "
            // package/version" suffix to its user agent.
            settings.setUserAgentString(settings.getUserAgentString() + " " + packageName + "/" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
