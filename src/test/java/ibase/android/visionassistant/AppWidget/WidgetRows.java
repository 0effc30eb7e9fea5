package ibase.android.visionassistant.AppWidget;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

/** Widget rows stored and read back as the app keeps them (Gson under widgetdata/widgetlist). */
public class WidgetRows {

    /** A row with its times, and one action per label (its value "<label>-xml"). */
    public static WidgetListDataModel row(String message, String start, String end, String... actions) {
        WidgetListDataModel row = new WidgetListDataModel();
        row.setMessage(message);
        row.setTime(start, end);
        for (String action : actions) row.setActionData(action, action + "-xml");
        row.setActionSize(actions.length);
        return row;
    }

    public static void store(Context context, WidgetListDataModel... rows) {
        context.getSharedPreferences("widgetdata", Context.MODE_PRIVATE).edit()
                .putString("widgetlist", new Gson().toJson(Arrays.asList(rows))).commit();
    }

    public static List<WidgetListDataModel> stored(Context context) {
        String json = context.getSharedPreferences("widgetdata", Context.MODE_PRIVATE).getString("widgetlist", "");
        return new Gson().fromJson(json, new TypeToken<List<WidgetListDataModel>>() {}.getType());
    }
}
