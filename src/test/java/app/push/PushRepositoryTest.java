/*
 * Checks that SdkPushRepository reads back the stored token, the push service and the enabled
 * flag. It also checks that DelegatingPushRepository returns the same values through the wrapped
 * repository.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import app.SdkConfig;
import app.SdkTestBase;
import app.push.repository.DelegatingPushRepository;
import app.push.repository.SdkPushRepository;
import app.status.PushStatus;

public class PushRepositoryTest extends SdkTestBase {

    @Test
    public void storedTokenServiceAndStateAreReadBackDirectAndDelegated() {
        SdkPushRepository repository = new SdkPushRepository(app, SdkConfig.getConfig());
        DelegatingPushRepository delegating = new DelegatingPushRepository(repository);
        assertTrue(repository.isEnabled());

        repository.storeToken("t1");
        repository.registerService("HMS");
        // Writes the flag straight into the sdk_core preferences, so isEnabled must read the
        // stored value and not keep its earlier true result.
        app.getSharedPreferences("sdk_core", Context.MODE_PRIVATE).edit().putBoolean("push_enabled", false).apply();

        assertEquals("t1", repository.getOemToken());
        PushStatus info = repository.getPushInfo();
        assertEquals("HMS", info.service);
        assertEquals("t1", info.token);
        assertFalse(repository.isEnabled());
        assertEquals("t1", delegating.getOemToken());
        assertEquals("HMS", delegating.getPushInfo().service);
        assertFalse(delegating.isEnabled());
    }
}
