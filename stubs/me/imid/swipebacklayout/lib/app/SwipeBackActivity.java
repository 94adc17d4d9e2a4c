// Stand-in for SwipeBackLayout's activity: the layout given to setContentView(int) is inflated into a
// SwipeBackLayout that becomes the activity's content view.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
            super.setContentView(mSwipeBackLayout);
        }
        return mSwipeBackLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, layout, true);
    }
}
