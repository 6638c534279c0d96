/*
 * Stand-in for Unity and for the person at the device, for the example and the tests. Under
 * Robolectric it launches the game's activity, starts each activity that was asked for, fills the
 * stand-in's sign-in pages and the SDK's forms, presses the buttons and hands each activity's
 * result back to its caller, as Android and the user would.
 */
package com.galratix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.unity.olgid.OlgIdProxyActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public final class UnityHost {

    private static final Pattern FORM = Pattern.compile("<form[^>]*action=\"([^\"]*)\"");
    private static final Pattern INPUT = Pattern.compile("<input[^>]*>");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern VALUE = Pattern.compile("value=\"([^\"]*)\"");

    private static final List<ActivityController<? extends Activity>> STARTED =
            new ArrayList<ActivityController<? extends Activity>>();

    private UnityHost() {
    }

    /** Launches the game's launcher activity, which makes itself UnityPlayer.currentActivity. */
    public static Activity launchGame() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (20 seconds at the most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity for an intent that was started, as Android would. */
    public static Activity start(Intent intent) {
        try {
            // An implicit intent goes to the activity whose intent filter matches it.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                            .activityInfo.name;
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            STARTED.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the started activities that have finished, as Android does. */
    public static void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(STARTED)) {
            if (controller.get().isFinishing()) {
                STARTED.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity finishes, shows a dialog or shows a page in a WebView. */
    public static void awaitScreen(Activity activity) {
        idleUntil(() -> activity.isFinishing() || dialogShowing() || (findWebView(activity.getWindow()
                .getDecorView()) != null && shadowOf(findWebView(activity.getWindow().getDecorView()))
                .getLastLoadedUrl() != null));
    }

    /** True while the latest dialog is on screen. */
    public static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Presses the positive button of the dialog on screen. */
    public static void pressDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Starts the activity that the caller started last with startActivity, or null. */
    public static Activity startNext(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** A screen that a caller started for a result, with the intent that asked for it. */
    public static final class Screen {
        public final Activity caller;
        public final Intent request;
        public final Activity activity;

        Screen(Activity caller, Intent request, Activity activity) {
            this.caller = caller;
            this.request = request;
            this.activity = activity;
        }

        /** Waits for the screen to finish and hands its result to the caller. */
        public void deliverResult() {
            idleUntil(activity::isFinishing);
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Presses the title bar's cancel button, as a user who gives up would. */
        public void cancel() {
            view(activity, "dmm_olgid_sdk_fragment_activity_cancel").performClick();
            deliverResult();
        }
    }

    /** Starts the activity that the caller started for a result, or null if it started none. */
    public static Screen startForResult(Activity caller) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        return next == null ? null : new Screen(caller, next.intent, start(next.intent));
    }

    /** Finds a view of the activity by its resource name. */
    public static View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** Types into the sandbox sign-in form and presses its button. */
    public static void signInSandbox(Activity activity, String userId, String password) {
        ((TextView) view(activity, "dmm_olgid_sdk_sandbox_login_id")).setText(userId);
        ((TextView) view(activity, "dmm_olgid_sdk_sandbox_login_password")).setText(password);
        view(activity, "dmm_olgid_sdk_sandbox_login_button").performClick();
    }

    /**
     * Fills the form of the page that the activity's WebView shows with the typed fields, submits it
     * and, when the page redirects, hands the redirect to the WebView's client as the WebView would.
     * Returns the redirect, or null when the page answered without one.
     */
    public static String submitPage(Activity activity, Map<String, String> typed) throws IOException {
        WebView webView = findWebView(activity.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        // A WebView sends the cookies of the site's domain (domain=.example.com); Robolectric's
        // CookieManager finds those when asked for the domain itself.
        String host = new URL(url).getHost();
        String cookie = CookieManager.getInstance().getCookie(host.substring(host.indexOf('.')));
        String page = read(open(url, cookie));
        Matcher form = FORM.matcher(page);
        if (!form.find()) {
            throw new AssertionError("no form on " + url + ":\n" + page);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Every named input on the page is sent, whichever form holds it, and an unchecked
        // checkbox goes with its value or an empty one; a browser submits only the controls of the
        // form being sent, and checkboxes only when checked. Attributes are found only in double
        // quotes, where a browser also takes single quotes or none.
        Matcher input = INPUT.matcher(page);
        while (input.find()) {
            Matcher name = NAME.matcher(input.group());
            Matcher value = VALUE.matcher(input.group());
            if (name.find()) {
                fields.put(name.group(1), value.find() ? value.group(1) : "");
            }
        }
        fields.putAll(typed);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection post = open(new URL(new URL(url), form.group(1)).toString(), cookie);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        read(post);
        if (location != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return location;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static HttpURLConnection open(String url, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Plays the screen that a login, registerUser or registerProfile call opened through
     * OlgIdProxyActivity, if it opened one: types the input (user id and password, or the nickname)
     * into the form, presses the button and hands the result back, as Android and the user would.
     */
    public static void play(Activity game, String call, String... input) throws IOException {
        // Only an OlgIdProxyActivity is this call's: Robolectric keeps what earlier screens started
        // (the sign-in screen, the launcher) in its list, and a call that opens no screen starts none
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null
                || !new ComponentName(game, OlgIdProxyActivity.class).equals(intent.getComponent())) {
            return;
        }
        Activity proxy = start(intent);
        if (proxy.isFinishing()) {
            return;
        }
        Screen screen = startForResult(proxy);
        Activity activity = screen.activity;
        if (activity instanceof DmmOlgIdSandboxLoginActivity) {
            signInSandbox(activity, input[0], input[1]);
            idleUntil(() -> activity.isFinishing() || !dialogShowing());
            finish(screen);
            return;
        }
        awaitScreen(activity);
        if (dialogShowing()) {
            pressDialogButton();
            screen.deliverResult();
            return;
        }
        if (activity.isFinishing()) {
            screen.deliverResult();
            return;
        }
        String location = "registerProfile".equals(call)
                ? submitPage(activity, Collections.singletonMap("nickname", input[0]))
                : submitPage(activity, credentials(input[0], input[1]));
        if (location == null) {
            // フォームが再表示された(パスワード誤り等)ので、ユーザーは諦めてキャンセルする
            screen.cancel();
            return;
        }
        if ("registerUser".equals(call)) {
            // 登録後、リダイレクトURIで開き直された画面がトークンを取得してゲームへ戻る。
            // 元の登録画面は残るので、ユーザーは戻るボタンで閉じる
            Activity reopened = startNext(activity);
            idleUntil(reopened::isFinishing);
            screen.cancel();
            return;
        }
        screen.deliverResult();
    }

    private static Map<String, String> credentials(String loginId, String password) {
        Map<String, String> typed = new HashMap<String, String>();
        typed.put("login_id", loginId);
        typed.put("password", password);
        return typed;
    }

    private static void finish(Screen screen) {
        if (screen.activity.isFinishing()) {
            screen.deliverResult();
        } else {
            screen.cancel();
        }
    }
}
