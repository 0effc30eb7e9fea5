// Stand-in for the Wear UI support library's WatchViewStub: a frame whose children are written
// inline in the layout; the listener is called once those children exist.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        if (mInflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInflated = true;
        if (mListener != null) {
            mListener.onLayoutInflated(this);
        }
    }
}
