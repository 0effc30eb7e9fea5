/*
 * Tests PdfFragment as shown by ScreenSlideActivity. It checks how parsePdfIndex expands page
 * lists, and that pages beyond the end of the file are dropped. Long presses near the screen edges
 * add views to the fragment and write like or dislike lines to the session log kept under the
 * instanceID. The test also checks that the fragment's REC_DATA receiver is registered once while
 * the screen shows and is gone after destroy. longPress() feeds real touch events through the
 * view, while the loop calls onLongPress directly.
 */
package ibase.android.visionassistant.presentationController.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import ibase.android.visionassistant.R;
import ibase.android.visionassistant.presentationController.Pdf;
import ibase.android.visionassistant.presentationController.ScreenSlideActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PdfFragmentTest {

    /**
     * Holds the press past the tap and long-press timeouts plus 10 ms, so the long press fires
     * before the up event; the final second of idling lets any follow-up work posted to the main
     * looper run.
     */
    private static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pageListPicksThePagesAndLongPressesLikeByZone() throws Exception {
        // "1,3-5,8" expands to 1, 3, 4, 5 and 8; the comparison uses sets, so order is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList("1", "3", "4", "5", "8")),
                new HashSet<>(new PdfFragment(null).parsePdfIndex("1,3-5,8")));
        // Surrounding spaces are ignored, and a range comes back in ascending order.
        assertEquals(Arrays.asList("3", "4", "5"), new PdfFragment(null).parsePdfIndex(" 3-5 "));

        // The five-page file is written to the root of external storage, matching the "/talk.pdf"
        // filepath below.
        Pdf.write(new File(Environment.getExternalStorageDirectory(), "talk.pdf"), 5);
        JSONArray documents = new JSONArray().put(new JSONObject().put("filepath", "/talk.pdf")
                .put("pageInfo", "1,3-5,8").put("docName", "talk.pdf").put("docId", "t"));
        // The instanceID "zones" is the key used later to read the session log.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class)
                .putExtra("playerData", documents.toString()).putExtra("instanceID", "zones")
                .putExtra("functionForDoneClick", "fn");
        ActivityController<ScreenSlideActivity> controller = Robolectric.buildActivity(ScreenSlideActivity.class, intent).setup();
        ScreenSlideActivity player = controller.get();
        shadowOf(getMainLooper()).idle();
        PdfFragment fragment = (PdfFragment) player.getSupportFragmentManager().getFragments().get(0);
        // Pages 1, 3, 4 and 5 are shown; the five-page file has no page 8.
        assertEquals(4, fragment.pagesCount);

        ViewGroup parent = (ViewGroup) fragment.getView();
        // The child count before any press, used as the baseline for counting added views.
        int views = parent.getChildCount();
        DisplayMetrics screen = new DisplayMetrics();
        player.getWindowManager().getDefaultDisplay().getMetrics(screen);
        View pdfView = parent.findViewById(R.id.pdfView);
        // Presses near the top-right, bottom-right and left-middle of the screen, in that order.
        longPress(pdfView, screen.widthPixels - 5, 5);
        longPress(pdfView, screen.widthPixels - 5, screen.heightPixels - 5);
        longPress(pdfView, 5, screen.heightPixels / 2);
        // A second long press while the first one's icon shows adds none.
        for (float y : new float[]{5, screen.heightPixels - 5}) {
            MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.widthPixels - 5, y, 0);
            fragment.onLongPress(press);
            fragment.onLongPress(press);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Five presses count once each, but only four add a view; the log shows that the
        // left-middle press added nothing.
        assertEquals(views + 4, parent.getChildCount());
        Cursor log = new ConstantClassCrossPlatForm(player).getSessionLogsDetails("zones");
        log.moveToFirst();
        // The regex keeps the third word of each log line, so the lines read start, like, dislike,
        // like, dislike, matching top-right, bottom-right, top-right, bottom-right.
        assertEquals("start like dislike like dislike", log.getString(2).replaceAll("\\S+ \\S+ (\\w+)\n", "$1 ").trim());

        // The page's receiver is registered once while it shows, and not after the screen is left.
        Intent data = new Intent("REC_DATA");
        controller.pause().resume();
        // After a pause and resume there is still exactly one receiver, so resuming does not
        // register it twice.
        assertEquals(1, shadowOf(player.getApplication()).getReceiversForIntent(data).size());
        controller.pause().stop().destroy();
        // After destroy no receiver for REC_DATA remains.
        assertEquals(0, shadowOf(player.getApplication()).getReceiversForIntent(data).size());
    }
}
