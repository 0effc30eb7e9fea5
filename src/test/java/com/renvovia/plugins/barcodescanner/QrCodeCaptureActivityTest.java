/*
 * Checks that QrCodeCaptureActivity relays a scan. On start it launches CaptureActivity for a
 * result, limited to QR codes. It then either finishes with the scanned text or, when the scan is
 * cancelled, stays open.
 */
package com.renvovia.plugins.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QrCodeCaptureActivityTest {

    @Test
    public void scanResultEndsScreenWithText() {
        QrCodeCaptureActivity activity = Robolectric.buildActivity(QrCodeCaptureActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE", scan.intent.getStringExtra(Intents.Scan.FORMATS));

        // The reply carries the scanned text under the scanner's own result key, and the activity
        // must copy it into its own "result" extra.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "ticket-42"));

        assertTrue(activity.isFinishing());
        // The success path is pinned to result code 1023 exactly.
        assertEquals(1023, shadowOf(activity).getResultCode());
        assertEquals("ticket-42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void cancelledScanKeepsScreenOpen() {
        QrCodeCaptureActivity activity = Robolectric.buildActivity(QrCodeCaptureActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult below delivers the reply under this same request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // A cancelled scan comes back with no data intent at all.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

        assertFalse(activity.isFinishing());
    }
}
