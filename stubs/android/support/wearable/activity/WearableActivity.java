// Stand-in for the Wear UI support library's WearableActivity: the base activity of a watch
// screen. This code uses no ambient mode, so it is a plain Activity.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
