package com.galratix.unity.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galratix.SdkTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ProductionPluginTest extends SdkTestBase {

    @Test
    public void loginAndLogout() {
        AndroidPlugin plugin = production();
        JsonObject result = login(plugin, "alice@example.com", "alice-pass");
        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(result));
        assertTrue(plugin.isLoggedIn());
        assertEquals("u-alice", plugin.getExploitId());

        assertEquals(ResultMessage.KIND_SUCCEEDED, kind(send(() -> plugin.logout("out"))));
        assertFalse(plugin.isLoggedIn());
    }
}
