/*
 * Checks how the SDK starts: initializeSDK from separate strings or from the packaged XML setting,
 * the refusal of a redirect URI that no activity handles, the sign-in server each environment
 * selects, and how DmmOlgIdSetting reads its map. Each test reads the results back through the
 * DmmOlgId and DOAAgent singletons that SdkTestBase clears before it.
 */
package com.galratix.android.sdk.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galratix.SdkTestBase;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.doa.DOAAgent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starting the SDK: from the strings and from the XML config, the redirect URI and its manifest
 * check, and the readings of the settings.
 */
public class SdkSetupTest extends SdkTestBase {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Only the redirect URI, the environment and the development mode vary; the application ID,
     * keys and client credentials are the same ones SdkTestBase.production passes.
     */
    private static void initialize(String redirect, String environment, String developmentMode) {
        DmmOlgId.initializeSDK(context(), "100001", "ck-goddess", "cs-goddess-secret", "goddess-client",
                "goddess-client-secret", redirect, environment, developmentMode);
    }

    @Test
    public void initializeFromStrings() {
        initialize(REDIRECT_URL, "production", "adult");
        DmmOlgId sdk = DmmOlgId.getInstance();
        assertEquals("100001", sdk.getApplicationID());
        assertTrue(sdk.isAdult());
        assertFalse(sdk.isSandbox());
        assertFalse(sdk.isLoggedIn());
        // Just after initialization no user is signed in, so the unique ID is expected to be null.
        assertNull(sdk.getUniqueID());
        assertEquals("https://evo.dmmapis.com/connect/v1/", DOAAgent.getInstance().getBasicUrl());
        assertEquals("goddess-client", DOAAgent.getInstance().getClientId());
    }

    @Test
    public void initializeFromXmlWithTheRedirectUriOfThePackage() {
        // The setting file is looked up by its resource name at run time, so the test reads
        // whatever XML the package ships under that name.
        int config = context().getResources().getIdentifier("dmm_olgid_sdk_setting", "xml",
                context().getPackageName());
        DmmOlgId.initializeSDK(context(), config);
        DmmOlgId sdk = DmmOlgId.getInstance();
        assertEquals("100001", sdk.getApplicationID());
        // The XML setting reads as neither adult nor sandbox, unlike the adult mode passed as a
        // string above.
        assertFalse(sdk.isAdult());
        assertFalse(sdk.isSandbox());
        // com.galratix.games.goddess_kiss → 数字と"_"を置換し、a-z以外を除く
        assertEquals("comgalratixgamesgoddesskkiss://auth", DOAAgent.getInstance().getRedirectUrl());
    }

    @Test
    public void aRedirectUriWithoutIntentFilterIsRefused() {
        try {
            // This scheme matches no intent filter of the auth activity, so initialization is
            // expected to throw, naming that activity in its message.
            initialize("otherscheme://auth", "production", "general");
            fail();
        } catch (DmmOlgIdInitializeException expected) {
            assertTrue(expected.getMessage().contains("DmmOlgIdAuthFragmentActivity"));
        }
    }

    @Test
    public void environmentsSelectTheSignInServer() throws Exception {
        initialize(REDIRECT_URL, "staging", "general");
        assertEquals("https://stg.gateway.galratix.com/connect/v1/", DOAAgent.getInstance().getBasicUrl());
        // Clears the singletons again so that the second initialize starts from the same empty
        // state as the first.
        resetProcess();
        initialize(REDIRECT_URL, "develop", "general");
        assertEquals("https://dev.gateway.galratix.com/connect/v1/", DOAAgent.getInstance().getBasicUrl());
    }

    @Test
    public void settingReadsTheModes() {
        Map<String, String> map = new HashMap<>();
        // Mode and environment are given here in mixed and upper case, and the setting is expected
        // to read them regardless of case.
        map.put("developmentMode", "Sandbox");
        map.put("sandboxApplicationId", "900001");
        map.put("applicationId", "100001");
        map.put("authenticationClientId", "goddess-client");
        DmmOlgIdSetting sandbox = new DmmOlgIdSetting(map);
        assertTrue(sandbox.isSandbox());
        assertEquals("900001", sandbox.getApplicationID());
        // In sandbox mode the sandbox application ID replaces the normal one and the
        // authentication client ID reads as null although the map holds one; with no environment
        // key the setting counts as production.
        assertNull(sandbox.getAuthenticationClientID());
        assertTrue(sandbox.isProduction());

        map.put("developmentMode", "adult");
        map.put("environment", "STAGING");
        DmmOlgIdSetting adult = new DmmOlgIdSetting(map);
        assertFalse(adult.isSandbox());
        assertTrue(adult.isAdult());
        assertEquals("100001", adult.getApplicationID());
        assertEquals("goddess-client", adult.getAuthenticationClientID());
        assertTrue(adult.isStaging());
        assertFalse(adult.isProduction());
    }
}
