// Stand-in for the Wear UI support library's BoxInsetLayout: the root frame of a watch screen,
// laid out as a FrameLayout.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
