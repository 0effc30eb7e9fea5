// Stand-in for Google Play services' WearableListenerService: the app's subclass, declared in the
// manifest with the action BIND_LISTENER, is found through the PackageManager, created, given
// the message and destroyed again, as the service binds and unbinds it.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** Messages are handed over by deliver(), not through a binding. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void deliver(Context context, MessageEvent event) {
        Intent intent = new Intent(BIND_LISTENER_INTENT_ACTION).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            WearableListenerService service;
            try {
                service = (WearableListenerService) context.getClassLoader()
                        .loadClass(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + info.serviceInfo.name, e);
            }
            service.attachBaseContext(context);
            service.onCreate();
            service.onMessageReceived(event);
            service.onDestroy();
        }
    }
}
