/*
 * Tests the bound AIDL interface of HSSensDataShareService under Robolectric. bind maps the
 * current calling uid to this app's package and then wraps the service's binder. The first test
 * stores and reads a DUID and checks which later puts may replace it. The second removes the uid's
 * packages and checks that the service then refuses the caller.
 */
package jp.co.weltalin.android.hssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HSSensDataShareServiceTest {

    private IHSSensDataShareService service;

    @Before
    public void bind() {
        String own = ApplicationProvider.getApplicationContext().getPackageName();
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .setPackagesForUid(Binder.getCallingUid(), own);
        IBinder binder = Robolectric.setupService(HSSensDataShareService.class).onBind(new Intent());
        service = IHSSensDataShareService.Stub.asInterface(binder);
    }

    @Test
    public void boundCallerStoresAndReadsDuid() throws Exception {
        // Before any put, the DUID parameter is an empty string rather than absent.
        assertEquals("", service.getDuidParams().get("yssens_duid"));

        assertTrue(service.putDuid("abc-123", 2000L));
        Map<String, String> params = service.getDuidParams();
        assertEquals("abc-123", params.get("yssens_duid"));
        // The stored time comes back as the decimal text of 2000L.
        assertEquals("2000", params.get("yssens_duid_timestamp"));

        // A DUID issued at the same time or later never replaces the stored one; an earlier one does.
        assertFalse(service.putDuid("later", 3000L));
        // 1000 is earlier than the stored 2000, so this one replaces it.
        assertTrue(service.putDuid("earlier", 1000L));
        assertEquals("earlier", service.getDuidParams().get("yssens_duid"));
    }

    @Test
    public void unknownCallerGetsNothing() throws Exception {
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .setPackagesForUid(Binder.getCallingUid(), new String[0]);
        assertFalse(service.putDuid("abc", 1000L));
        // A refused caller sees a timestamp of 0.
        assertEquals("0", service.getDuidParams().get("yssens_duid_timestamp"));
    }
}
