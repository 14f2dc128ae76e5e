/*
 * Checks under Robolectric that the UPI payment activity behaves correctly in both package states.
 * With no activity handling upi links, it shows the not-installed toast, starts nothing and
 * finishes. Once a fake activity is registered for VIEW on upi links, it starts a VIEW intent
 * carrying a upi pay URI and still finishes.
 */
package com.ixvavo.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaytmUPIActivityTest {

    @Test
    public void opensAUpiAppWhenThereIsOneAndClosesEitherWay() throws Exception {
        // At this point the shadow package manager has no activity for upi links.
        PaytmUPIActivity withoutApp = Robolectric.setupActivity(PaytmUPIActivity.class);
        assertEquals("Paytm app not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(withoutApp).getNextStartedActivity());
        assertTrue(withoutApp.isFinishing());

        ComponentName upiApp = new ComponentName("com.example.upi", "com.example.upi.PayActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(upiApp);
        // The filter needs VIEW, DEFAULT and the upi scheme, so that an implicit VIEW intent on a
        // upi: URI resolves to the fake activity.
        IntentFilter upiLinks = new IntentFilter(Intent.ACTION_VIEW);
        upiLinks.addCategory(Intent.CATEGORY_DEFAULT);
        upiLinks.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(upiApp, upiLinks);

        PaytmUPIActivity withApp = Robolectric.setupActivity(PaytmUPIActivity.class);
        Intent started = shadowOf(withApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only this prefix is checked, so the rest of the query string may vary.
        assertTrue(started.getDataString().startsWith("upi://pay?pa=payee@oksbi&"));
        assertTrue(withApp.isFinishing());
    }
}
