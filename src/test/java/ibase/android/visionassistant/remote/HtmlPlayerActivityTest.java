/*
 * Tests the phone HTML player and the watch remote together over Wearable messages. In the first
 * test a course zip is played through the Cordova VideoPlayer plugin, which starts
 * BTLEHtmlPlayerActivity on the phone side. The phone sends its current page as a message starting
 * "Remote;title;path". The watch's HtmlPlayerActivity lists that page's links, and its clicks and
 * buttons load other pages in the phone's WebView. Closing both screens makes the plugin call the
 * courseDone JavaScript callback with "done". The second test sends a hand-made message and checks
 * which lines turn into list entries. andNextPage relies on the watch setting a new adapter for
 * each page it receives.
 */
package ibase.android.visionassistant.remote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.valvotix.CrossHtmlVideo.BTLEHtmlPlayerActivity;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.Cordova;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Await;

@RunWith(RobolectricTestRunner.class)
public class HtmlPlayerActivityTest {

    /**
     * Returns the toString() of each adapter item, in adapter order.
     */
    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i).toString());
        }
        return entries;
    }

    /** Runs the action and waits for the watch to show the page that the phone answers with. */
    private static void andNextPage(HtmlPlayerActivity watch, Runnable action) throws InterruptedException {
        ListView list = watch.findViewById(R.id.list_view);
        ListAdapter shown = list.getAdapter();
        action.run();
        Await.until(() -> list.getAdapter() != shown);
    }

    /** The back, home and forward buttons: V visible, - not. */
    private static String buttons(HtmlPlayerActivity watch) {
        // For example "-V-" means only the home button is visible.
        String shown = "";
        for (int id : new int[]{R.id.backButtonImage, R.id.homeButtonImage, R.id.forwardButtonImage}) {
            shown += watch.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        return shown;
    }

    @Test
    public void watchFollowsAndDrivesThePhonesPages() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(base);
        // The zip holds pic.png, a 4 by 3 image, plus two.html, which links to it, and index.html,
        // which links to both.
        File zip = new File(base.getFilesDir(), "course.zip");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pic.png"));
            out.write(png.toByteArray());
            out.putNextEntry(new ZipEntry("two.html"));
            out.write("<title>Two</title><a href=\"pic.png\"><img src=\"pic.png\"></a>".getBytes());
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<title>Home</title><a href=\"two.html\">Second</a> <a href=\"pic.png\">Picture</a>".getBytes());
        }
        // The phone sends its page as soon as it connects; this stands in for a watch already open.
        AtomicReference<String> sent = new AtomicReference<>();
        // Connected before playVideo, so its listener is in place when the phone sends its first
        // page.
        GoogleApiClient early = new GoogleApiClient.Builder(base).addApi(Wearable.API).build();
        early.connect();
        shadowOf(getMainLooper()).idle();
        Wearable.MessageApi.addListener(early, event -> sent.set(new String(event.getData())));
        // The fourth element, "course", is the folder name the test expects the zip to be unpacked
        // into, under the files directory.
        JSONArray document = new JSONArray().put("doc1").put("").put("").put("course").put("");
        // The arguments are the zip URL, "h1", the name of the JavaScript callback checked at the
        // end, and the document array.
        Cordova.exec(base, "VideoPlayer", "playVideo",
                new JSONArray().put("file://" + zip).put("h1").put("courseDone").put(document));
        ActivityController<BTLEHtmlPlayerActivity> phone =
                Robolectric.buildActivity(BTLEHtmlPlayerActivity.class, shadowOf(base).getNextStartedActivity()).setup();
        WebView page = phone.get().findViewById(R.id.webView);
        String folder = "file://" + new File(base.getFilesDir(), "course");
        assertEquals(folder + "/index.html", shadowOf(page).getLastLoadedUrl());
        Await.until(() -> sent.get() != null);
        assertTrue(sent.get().startsWith("Remote;Home;" + folder.substring(7) + "/index.html\n"));
        // The early client is disconnected before the watch screen is built.
        early.disconnect();

        ActivityController<HtmlPlayerActivity> remote = Robolectric.buildActivity(HtmlPlayerActivity.class).setup();
        HtmlPlayerActivity watch = remote.get();
        ListView list = watch.findViewById(R.id.list_view);
        // A non-null adapter means the first page has reached the watch.
        Await.until(() -> list.getAdapter() != null);
        ImageView image = watch.findViewById(R.id.imageView);
        // The link texts of index.html, in page order.
        assertEquals(Arrays.asList("Second", "Picture"), entries(list));
        // On the first page only the home button shows.
        assertEquals("-V-", buttons(watch));

        // Clicking entry 0, "Second", makes the phone load two.html.
        andNextPage(watch, () -> shadowOf(list).performItemClick(0));
        assertEquals(folder + "/two.html", shadowOf(page).getLastLoadedUrl());
        // The link on two.html has an image and no text, so it is listed by its href.
        assertEquals(Arrays.asList("pic.png"), entries(list));
        // Back and home show; there is no forward step yet.
        assertEquals("VV-", buttons(watch));

        andNextPage(watch, () -> shadowOf(list).performItemClick(0));
        // Choosing the picture hides the list, and the image view shows the 4-pixel-wide bitmap
        // from the zip.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        andNextPage(watch, () -> watch.findViewById(R.id.backButtonImage).performClick());
        assertEquals(folder + "/two.html", shadowOf(page).getLastLoadedUrl());
        // Going back to two.html shows the list again.
        assertEquals(View.VISIBLE, list.getVisibility());
        andNextPage(watch, () -> watch.findViewById(R.id.forwardButtonImage).performClick());
        assertEquals(folder + "/pic.png", shadowOf(page).getLastLoadedUrl());
        // On the picture after a back step, all three buttons show.
        assertEquals("VVV", buttons(watch));
        andNextPage(watch, () -> watch.findViewById(R.id.homeButtonImage).performClick());
        assertEquals(folder + "/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(Arrays.asList("Second", "Picture"), entries(list));
        // Home returns to index.html, but back now shows, unlike on the first visit ("-V-").
        assertEquals("VV-", buttons(watch));

        // The watch closes first, then the phone player finishes and is destroyed; the idle runs
        // what those steps posted before the callback is checked.
        remote.pause().stop().destroy();
        phone.get().finish();
        phone.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(Cordova.sentJavascript(base).contains("courseDone(\"done\");"));
    }

    @Test
    public void watchListsLinkTextsImageLinksAndPlainLines() throws Exception {
        ActivityController<HtmlPlayerActivity> remote = Robolectric.buildActivity(HtmlPlayerActivity.class).setup();
        GoogleApiClient phone = new GoogleApiClient.Builder(remote.get()).addApi(Wearable.API).build();
        phone.connect();
        shadowOf(getMainLooper()).idle();
        // After the header line each line is one item: a link with text, an image link with no
        // text, a page link with no text, and a plain line.
        String message = "Remote;Menu;/c/index.html\n<a href=\"a.html\">Alpha</a> <a href=\"b.png\"></a>\n"
                + "<a href=\"c.html\"></a>\nPlain line";
        String node = Wearable.NodeApi.getConnectedNodes(phone).await().getNodes().get(0).getId();
        andNextPage(remote.get(), () -> Wearable.MessageApi.sendMessage(phone, node, "/message", message.getBytes()));
        // The image link is listed by its href and the plain line as it is, while the page link
        // with no text gives no entry.
        assertEquals(Arrays.asList("Alpha", "b.png", "Plain line"), entries(remote.get().findViewById(R.id.list_view)));
        phone.disconnect();
        remote.pause().stop().destroy();
    }
}
