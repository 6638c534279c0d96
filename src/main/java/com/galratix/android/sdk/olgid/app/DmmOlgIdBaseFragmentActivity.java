/*
 * Base activity that gives SDK screens a shared title bar and a fragment area. The layout and view
 * IDs are resolved by name at run time through getIdentifier, so resources with these names must
 * exist in the host package. Subclasses supply the cancel listener and the title text, and
 * onCreate wires them up after inflating the layout.
 */
package com.galratix.android.sdk.olgid.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * SDKの画面の基底Activityです。(Fragment利用)<br>
 * タイトルバー(タイトル、プログレス、キャンセルボタン)と Fragment の表示領域を持つ。
 *
 */
public abstract class DmmOlgIdBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("dmm_olgid_sdk_activity_fragment_base", "layout",
                getPackageName()));

        View cancel = findViewById(getResources().getIdentifier("dmm_olgid_sdk_fragment_activity_cancel", "id",
                getPackageName()));
        // The listener is requested during super.onCreate, so a subclass must be able to return it
        // before its own onCreate code runs.
        cancel.setOnClickListener(getCancelClickListener());

        resetActivityTitle();
    }

    /**
     * キャンセルボタン押下時のリスナーを返します。
     *
     * @return キャンセルボタンのリスナー
     */
    protected abstract View.OnClickListener getCancelClickListener();

    /**
     * タイトルバーに表示するタイトルを返します。
     *
     * @return タイトル
     */
    protected abstract String getActivityTitle();

    /**
     * タイトルバーのタイトルを {@link #getActivityTitle()} で再設定します。
     */
    protected void resetActivityTitle() {
        TextView title = (TextView) findViewById(getResources().getIdentifier(
                "dmm_olgid_sdk_fragment_activity_title", "id", getPackageName()));
        // Subclasses can call this again to refresh the title after getActivityTitle starts
        // returning something different.
        title.setText(getActivityTitle());
    }

    /**
     * タイトルバーのプログレスを取得します。
     *
     * @return タイトルバーのプログレス
     */
    public ProgressBar getProgressBar() {
        // The bar is looked up again on each call rather than cached.
        return (ProgressBar) findViewById(getResources().getIdentifier("dmm_olgid_sdk_title_progress", "id",
                getPackageName()));
    }
}
