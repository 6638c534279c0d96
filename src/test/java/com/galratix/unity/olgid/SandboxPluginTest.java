/*
 * Checks that a sandbox plugin signs in with sandbox accounts and gets a sandbox OLG ID. Its
 * member screens end as errors. A refused sign-in, for a guest or a wrong password, ends as
 * cancelled with the plugin logged out.
 */
package com.galratix.unity.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratix.SdkTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * AndroidPlugin's calls in sandbox mode: the sandbox sign-in form, the sandbox agent and the
 * sandbox endpoints of the stand-in.
 */
public class SandboxPluginTest extends SdkTestBase {

    @Test
    public void loginGetOlgIdAndLogout() {
        AndroidPlugin plugin = sandbox();
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(login(plugin, "sbx-alice", "sbx-pass")));
        assertTrue(plugin.isLoggedIn());
        assertEquals("sbx-u-alice", plugin.getExploitId());
        // A sandbox sign-in gives no token expiration date.
        assertNull(plugin.getAccessTokenExpirationDate());

        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.publishInternalSession("session"))));
        JsonObject result = send(() -> plugin.getOlgId("olgid", "{\"item\":\"sword\"}"));
        assertEquals("90000001", text(result, "olgId"));

        // サンドボックスでは会員登録・プロフィール登録の画面は起動しない
        assertEquals(ResultMessage.KIND_ERROR, kind(send(() -> {
            plugin.registerProfile("profile");
            play("registerProfile", "nick");
        })));

        plugin.logout("out");
        assertFalse(plugin.isLoggedIn());
        // registerUser is tried while signed out, and it still ends as an error.
        assertEquals(ResultMessage.KIND_ERROR, kind(send(() -> {
            plugin.registerUser("register");
            play("registerUser");
        })));
    }

    @Test
    public void loginRefusals() {
        AndroidPlugin plugin = sandbox();
        // ゲストユーザーはサーバーが認証してもログイン成功としない
        assertEquals(ResultMessage.KIND_CANCELLED, kind(login(plugin, "sbx-guest", "guest-pass")));
        // The guest refusal is shown to the user as a toast, read here through Robolectric's
        // ShadowToast.
        assertEquals("ゲストユーザーではログインできません", ShadowToast.getTextOfLatestToast());
        assertFalse(plugin.isLoggedIn());

        assertEquals(ResultMessage.KIND_CANCELLED, kind(login(plugin, "sbx-alice", "wrong")));
        assertFalse(plugin.isLoggedIn());
    }
}
