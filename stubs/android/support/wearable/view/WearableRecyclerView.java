// Stand-in for the Wear UI support library's WearableRecyclerView: a RecyclerView whose
// OffsettingHelper moves each child as the list is laid out or scrolled.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableRecyclerView extends RecyclerView {

    public abstract static class OffsettingHelper {
        public abstract void updateChild(View child, WearableRecyclerView parent);
    }

    private OffsettingHelper mOffsettingHelper;

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffsettingHelper(OffsettingHelper offsettingHelper) {
        mOffsettingHelper = offsettingHelper;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateChildren();
    }

    private void updateChildren() {
        // A list with no height shows no rows to move.
        if (mOffsettingHelper == null || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            mOffsettingHelper.updateChild(getChildAt(i), this);
        }
    }
}
