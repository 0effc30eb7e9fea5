/*
 * Tests the list widget end to end. Rows saved with Widgets.store are read by the factory of
 * MyWidgetRemoteViewsService. It keeps those within the "defaultDistance" preference (kilometres),
 * orders them and builds one RemoteViews per row. CollectionAppWidgetProvider's layout starts the
 * limit service and opens BaseE12 from a row button. factory() builds and loads a new factory each
 * time, and show() inflates one row the way a widget host would. All tests share the Application
 * context and its shadow.
 */
package ibase.android.visionassistant.AppWidget;

import static ibase.android.visionassistant.AppWidget.Widgets.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.R;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.Cordova;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CollectionAppWidgetProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void widgetListsStoredRowsAndRowButtonOpensBaseE12() throws Exception {
        // Rows take a message, a start time, an end time and then button labels; near sits inside
        // the 2.0 limit and far at 3.0 is outside it.
        WidgetListDataModel near = row("Site visit", "09:00", "10:30", "Approve", "Reject");
        near.setDistance(0.5);
        WidgetListDataModel far = row("Far away", "09:00", "00:00", "Open");
        far.setDistance(3.0);
        Widgets.store(context, far, near);
        new SharedPreferanceManagement(context).SessionStore("defaultDistance", 2.0);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        View widget = widgets.getViewFor(widgets.createWidget(CollectionAppWidgetProvider.class, R.layout.collection_widget));
        widget.findViewById(R.id.widgitDistanceLimiter).performClick();
        // The distance limiter button starts SettingOverLayService.
        assertEquals(SettingOverLayService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        ListView list = widget.findViewById(R.id.widgetListView);
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Only near is within 2.0, so the count is 1.
        assertEquals(1, factory.getCount());
        View row = show(factory, 0, list);
        assertEquals("Site visit", text(row, R.id.widgetItemTaskNameLabel));
        assertEquals("0.5 km away", text(row, R.id.widgetItemDistance));
        assertEquals("09:00 to", text(row, R.id.start_time));
        assertEquals("10:30", text(row, R.id.end_time));
        assertEquals("Reject", text(row, R.id.button2));
        // Button3 is hidden because this row has only two labels.
        assertEquals(View.GONE, row.findViewById(R.id.button3).getVisibility());

        // The host lists the rows in the widget's ListView; a button tap fills in its template.
        list.setAdapter(new ArrayAdapter<View>(context, 0, Collections.singletonList(row)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        shadowOf(list).populateItems();
        row.findViewById(R.id.widgetItemTaskNameLabel).performClick();
        // Tapping the task name sends the first label as "Approve-xml" in EXTRA_LABEL, plus a
        // fromWidget extra.
        Intent label = app.getNextStartedActivity();
        assertEquals("Approve-xml", label.getStringExtra(CollectionAppWidgetProvider.EXTRA_LABEL));
        assertTrue(label.hasExtra("fromWidget"));
        row.findViewById(R.id.button2).performClick();
        Intent tap = app.getNextStartedActivity();
        assertEquals(BaseE12.class.getName(), tap.getComponent().getClassName());
        // BaseE12 is built from the tapped intent, and the bridge is opened between create and
        // start so the JavaScript sent on start and resume is captured. That JavaScript must carry
        // button2's "Reject-xml", URL-encoded.
        ActivityController<BaseE12> base = Robolectric.buildActivity(BaseE12.class, tap).create();
        Cordova.openBridge(base.get());
        base.start().resume();
        assertTrue(Cordova.sentJavascript(base.get()).contains(URLEncoder.encode("\"XMLData\":\"Reject-xml\"")));
    }

    @Test
    public void rowsSortByDistanceThenTimeWithinTheLimit() {
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(1, factory.getCount());
        // With nothing stored, the factory still reports one row, and it reads "No Record Found".
        assertEquals("No Record Found", text(show(factory, 0, null), R.id.widgetItemTaskNameLabel));

        // Trace with limit 1.2: out at 2.1 is dropped, and c at 1.2 stays, so the limit is
        // inclusive. a and b tie at 0.5, and a's timediff of 30 beats b's 45. The order is a, b,
        // c, and the count is 3.
        WidgetListDataModel[] rows = {row("c", "", "", "One"), row("b", "", "", "1", "2", "3", "4", "5"),
                row("a", "", "", "One"), row("out", "", "", "One")};
        double[] distances = {1.2, 0.5, 0.5, 2.1};
        long[] timediffs = {10, 45, 30, 0};
        for (int i = 0; i < rows.length; i++) {
            rows[i].setDistance(distances[i]);
            rows[i].setTimediff(timediffs[i]);
        }
        Widgets.store(context, rows);
        new SharedPreferanceManagement(context).SessionStore("defaultDistance", 1.2);
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        View a = show(factory, 0, null);
        assertEquals("a", text(a, R.id.widgetItemTaskNameLabel));
        // a has one label, so button2 is hidden, while b's five labels fill up to button5.
        assertEquals(View.GONE, a.findViewById(R.id.button2).getVisibility());
        View b = show(factory, 1, null);
        assertEquals("b", text(b, R.id.widgetItemTaskNameLabel));
        assertEquals("5", text(b, R.id.button5));
        assertEquals("c", text(show(factory, 2, null), R.id.widgetItemTaskNameLabel));

        WidgetListDataModel top = row("top", "", "");
        // The flagged row sorts first; the unflagged plain stays ahead of other, as in the input
        // list.
        top.setAtTop(true);
        List<WidgetListDataModel> flagged = Arrays.asList(top, row("plain", "", ""), row("other", "", ""));
        Collections.sort(flagged);
        assertEquals("top", flagged.get(0).getMessage());
        assertEquals("plain", flagged.get(1).getMessage());
    }

    @Test
    public void eachRowShowsOnlyItsOwnImage() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG goes in Base64 as the first row's imgUrl. The second row has none and must
        // show no drawable, so an image never carries over from one row to the next.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        WidgetListDataModel withImage = row("a", "", "");
        withImage.setImgUrl(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        Widgets.store(context, withImage, row("b", "", ""));
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertNotNull(image(show(factory, 0, null)));
        assertNull(image(show(factory, 1, null)));
    }

    /**
     * onCreate and then onDataSetChanged must run before getCount or getViewAt return the stored
     * rows.
     */
    private RemoteViewsService.RemoteViewsFactory factory() {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MyWidgetRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** The row's views as the widget host shows them in its list. */
    private View show(RemoteViewsService.RemoteViewsFactory factory, int position, ViewGroup list) {
        RemoteViews views = factory.getViewAt(position);
        // Marks the views as a collection child, as a host does for list items, so the row's
        // clicks use fill-in intents.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(context, list);
    }

    private static Object image(View row) {
        return ((ImageView) row.findViewById(R.id.iv_widget)).getDrawable();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
