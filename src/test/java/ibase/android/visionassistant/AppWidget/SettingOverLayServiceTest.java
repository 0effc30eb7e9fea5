/*
 * Tests SettingOverLayService, the overlay that edits the widget's distance limit kept in
 * kilometres under "defaultDistance". Each test sets the overlay grant with ShadowSettings, builds
 * the service, and takes its view as the last one added to the window manager. A metres/kilometres
 * checkbox switches the field's unit. Submit saves and broadcasts a widget update, and cancel only
 * stops the service. SmallLimit returns an AssetManager built from a temporary APK, so the service
 * reads a different privateInfo.json; the static assets field hands it over because Robolectric
 * constructs the subclass itself.
 */
package ibase.android.visionassistant.AppWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingOverLayServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences the service uses.
     */
    private final SharedPreferanceManagement saved = new SharedPreferanceManagement(context);

    @Test
    public void overlayShowsLimitInMetresConvertsKilometresAndSavesOnSubmit() {
        ShadowSettings.setCanDrawOverlays(true);
        saved.SessionStore("defaultDistance", 2.5);
        SettingOverLayService service = Robolectric.buildService(SettingOverLayService.class).create().get();
        View overlay = overlay(service);
        TextView input = overlay.findViewById(R.id.inputMeter);
        // 2.5 km is shown as 2500 metres.
        assertEquals("2500", input.getText().toString());

        CheckBox kilometres = overlay.findViewById(R.id.selectInMeters);
        assertTrue(kilometres.isEnabled());
        // The first click shows 2.5 with the " KM" label, and the second click converts back to
        // 2500.
        kilometres.performClick();
        assertEquals("2.5", input.getText().toString());
        assertEquals(" KM", ((TextView) overlay.findViewById(R.id.distanceSelected)).getText().toString());
        kilometres.performClick();
        assertEquals("2500", input.getText().toString());

        input.setText("750");
        overlay.findViewById(R.id.submitWithDistance).performClick();
        // 750 metres are saved as 0.75 km. Submit also broadcasts APPWIDGET_UPDATE as the latest
        // broadcast and stops the service.
        assertEquals(0.75, saved.PickDoubleValue("defaultDistance"), 0);
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());

        SettingOverLayService again = Robolectric.buildService(SettingOverLayService.class).create().get();
        // Cancel stops a second service without saving, so 0.75 stays.
        overlay(again).findViewById(R.id.cancelWidgit).performClick();
        assertTrue(shadowOf(again).isStoppedBySelf());
        assertEquals(0.75, saved.PickDoubleValue("defaultDistance"), 0);
    }

    @Test
    public void firstRunSavesOneKilometreAndAnEmptyFieldKeepsTheLimit() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingOverLayService service = Robolectric.buildService(SettingOverLayService.class).create().get();
        // With nothing stored, creating the service alone saves 1.0.
        assertEquals(1.0, saved.PickDoubleValue("defaultDistance"), 0);
        View overlay = overlay(service);
        TextView input = overlay.findViewById(R.id.inputMeter);
        CheckBox kilometres = overlay.findViewById(R.id.selectInMeters);
        // The field is switched to kilometres and cleared; switching back to metres turns the
        // empty field into "0".
        kilometres.performClick();
        input.setText("");
        kilometres.performClick();
        assertEquals("0", input.getText().toString());
        input.setText("");
        // Submitting an empty field keeps the 1.0 limit and still stops the service.
        overlay.findViewById(R.id.submitWithDistance).performClick();
        assertEquals(1.0, saved.PickDoubleValue("defaultDistance"), 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void smallMaxDistanceKeepsTheLimitInMetres() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        File apk = folder.newFile("info.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/privateInfo.json"));
            // DETAILS is written as a JSON string holding an array, with max_distance given as the
            // string "500".
            JSONArray details = new JSONArray().put(new JSONObject().put("max_distance", "500"));
            zip.write(new JSONObject().put("DETAILS", details.toString()).toString().getBytes("UTF-8"));
        }
        // Set before buildService, because SmallLimit reads it when the service asks for its
        // assets during create.
        assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        SettingOverLayService service = Robolectric.buildService(SmallLimit.class).create().get();
        // With this max_distance, the kilometre switch is disabled.
        assertFalse(overlay(service).findViewById(R.id.selectInMeters).isEnabled());
    }

    static AssetManager assets;

    /** The app built with another privateInfo.json. */
    public static class SmallLimit extends SettingOverLayService {
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void withoutOverlayGrantItAsksForItAndStops() {
        // Without the grant, create shows a toast, opens the overlay-permission settings screen
        // and stops itself, adding no overlay.
        ShadowSettings.setCanDrawOverlays(false);
        SettingOverLayService service = Robolectric.buildService(SettingOverLayService.class).create().get();
        assertEquals("Please enable setting overlay permissions to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(context).getNextStartedActivity().getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static View overlay(Context service) {
        // The overlay is taken as the last view the service's window manager holds.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }
}
