package com.galratix;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.doa.DOAAgent;
import com.galratix.stubs.SignInServer;
import com.galratix.stubs.UnityHost;
import com.galratix.unity.olgid.AndroidPlugin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each test from a fresh process state: the SDK's singletons are cleared (Robolectric keeps
 * static fields between tests), the stand-in forgets what it issued, and the game is launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String CALLBACK_URL = "https://game.galratix.com/olgid/callback";
    protected static final String REDIRECT_URL = "comgalratixgamesgoddesskkiss://auth";

    protected Activity game;

    @Before
    public void resetProcess() throws Exception {
        // The old queue is stopped before its reference is dropped, so its threads cannot deliver
        // an earlier test's responses into this one.
        RequestQueue queue = DmmOlgIdOAuthRequestQueue.getInstance();
        if (queue != null) {
            queue.stop();
        }
        // The names must match the private statics of these classes. getDeclaredField throws
        // NoSuchFieldException on a rename, and every test here then fails.
        setStatic(DmmOlgIdOAuthRequestQueue.class, "sInstance", null);
        setStatic(DmmOlgIdOAuthRequestQueue.class, "sConsumer", null);
        setStatic(DmmOlgId.class, "sInstance", null);
        setStatic(DOAAgent.class, "INSTANCE", null);
        setStatic(DmmOlgIdSandboxAuthAgent.class, "sInstance", null);
        setStatic(AndroidPlugin.class, "staticInitializedOnce", false);
        UnityPlayer.messages.clear();
        SignInServer.start();
        SignInServer.reset();
        // The game launches last, after all singletons and messages are cleared, so nothing it
        // starts sees the previous test's state.
        game = UnityHost.launchGame();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Tests also call this only for its side effect of setting up the SDK singletons before they
     * open screens.
     */
    protected static AndroidPlugin production() {
        return new AndroidPlugin("Receiver", "100001", "ck-goddess", "cs-goddess-secret", "goddess-client",
                "goddess-client-secret", REDIRECT_URL, CALLBACK_URL, "production", "general");
    }

    /**
     * The client ID and secret are null here. In sandbox mode the setting reports no
     * authentication client ID anyway, as SdkSetupTest shows.
     */
    protected static AndroidPlugin sandbox() {
        return new AndroidPlugin("Receiver", "900001", "sbx-ck-goddess", "sbx-cs-goddess-secret", null, null,
                REDIRECT_URL, CALLBACK_URL, "production", "sandbox");
    }

    /** Runs the call and returns the next message it sends to Unity, parsed. */
    protected static JsonObject send(Runnable call) {
        // The count is taken before the call, so a message sent synchronously inside run() is
        // still caught. Only the first new message is returned.
        int sent = UnityPlayer.messages.size();
        call.run();
        UnityHost.idleUntil(() -> UnityPlayer.messages.size() > sent);
        return message(sent);
    }

    /** The message sent to Unity at the index, parsed. */
    protected static JsonObject message(int index) {
        String line = UnityPlayer.messages.get(index);
        // Each recorded line carries a prefix before the JSON, so parsing starts at the first '{'.
        // A line without one makes indexOf return -1, and substring throws.
        return JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject();
    }

    /** Signs in through AndroidPlugin.login and the screen it opens; returns Unity's message. */
    protected JsonObject login(AndroidPlugin plugin, String user, String password) {
        return send(() -> {
            plugin.login("login");
            play("login", user, password);
        });
    }

    /** Plays the screen that the last call opened, as the user would. */
    protected void play(String call, String... input) {
        try {
            UnityHost.play(game, call, input);
        } catch (java.io.IOException e) {
            // This becomes an AssertionError so that lambdas passed to send can call play without
            // declaring IOException.
            throw new AssertionError(e);
        }
    }

    protected static int kind(JsonObject message) {
        return message.get("resultKind").getAsInt();
    }

    protected static String text(JsonObject message, String key) {
        // Returns null when the key is absent, so a test can assert that a field was not sent.
        return message.has(key) ? message.get(key).getAsString() : null;
    }
}
