/*
 * Gives the widget host a new MyWidgetRemoteViewsFactory, built on the application context,
 * whenever the host asks for the list's view factory.
 */
package ibase.android.visionassistant.AppWidget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MyWidgetRemoteViewsService extends RemoteViewsService {

    private static final String TAG = "WidgetService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory: Service called");
        return new MyWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
