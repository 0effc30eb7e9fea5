/*
 * Checks the PdfViewer plugin end to end. "showPdf" opens PdfViewerActivity with extras taken from
 * its arguments. The viewer shows the requested page range and logs a session start, and closing
 * it calls the named JavaScript callback with "done". The test also covers a path-only call, a
 * missing file and a server URL the plugin rejects. The showPdf helper builds the full argument
 * list.
 */
package com.renvovia.plugins.pdfViewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.presentationController.Pdf;
import ibase.android.visionassistant.presentationController.fragment.PdfFragment;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    private static PluginResult showPdf(BaseE12 base, String path, String server) throws Exception {
        // The fifth entry of pdfData is the server URL that the plugin turns into the serverIp
        // extra.
        JSONArray pdfData = new JSONArray().put("doc7").put("user").put("secret").put("").put(server);
        // The arguments in order are the path, MIME type, session id "c7", callback name, pdfData
        // and the page range.
        return Cordova.exec(base, "PdfViewer", "showPdf", new JSONArray().put(path).put("application/pdf")
                .put("c7").put("pdfDone").put(pdfData).put("2-3"));
    }

    @Test
    public void showPdfOpensTheViewerOrAnswersAnError() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(base);
        File pdf = Pdf.write(new File(base.getFilesDir(), "notes.pdf"), 4);
        assertEquals(PluginResult.Status.OK.ordinal(),
                showPdf(base, pdf.getPath(), "https://example.org/ibase/rest/E12ExtService").getStatus());
        Intent intent = shadowOf(base).getNextStartedActivity();
        // For this URL, only the scheme and host are kept and the path after them is dropped.
        assertEquals("https://example.org", intent.getStringExtra("serverIp"));
        assertEquals("2-3", intent.getStringExtra("pageIndex"));

        ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        // Idling lets the fragment's posted work finish before its state is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("notes", viewer.get().getTitle().toString());
        // pagesCount is private, so reflection reads it; the "2-3" range gives two pages.
        Field shown = PdfFragment.class.getDeclaredField("pagesCount");
        shown.setAccessible(true);
        assertEquals(2, shown.getInt(viewer.get().getSupportFragmentManager().getFragments().get(0)));
        // The session id "c7" keys the log row written when the viewer opened.
        Cursor log = new ConstantClassCrossPlatForm(base).getSessionLogsDetails("c7");
        assertTrue(log.moveToFirst() && log.getString(2).endsWith(" start\n"));
        viewer.get().finish();
        // The callback is checked only after the viewer has gone through pause, stop and destroy
        // and the looper has run.
        viewer.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(Cordova.sentJavascript(base).contains("pdfDone(\"done\");"));

        shadowOf(base).clearNextStartedActivities();
        assertEquals(PluginResult.Status.OK.ordinal(),
                Cordova.exec(base, "PdfViewer", "showPdf", new JSONArray().put(pdf.getPath())).getStatus());
        assertEquals(pdf.getPath(), shadowOf(base).getNextStartedActivity().getStringExtra("pdfpath"));
        PluginResult missing = showPdf(base, new File(base.getFilesDir(), "none.pdf").getPath(), "https://example.org/ibase");
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
        assertEquals("file not found", missing.getStrMessage());

        // Even with the file present, this server URL is rejected and no viewer is started.
        assertEquals(PluginResult.Status.ERROR.ordinal(), showPdf(base, pdf.getPath(), "https://example.org/rest").getStatus());
        assertNull(shadowOf(base).getNextStartedActivity());
    }
}
