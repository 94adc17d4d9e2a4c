// Stand-in for SwipeBackLayout: its first child (the activity's content) can be dragged right from the
// left edge with the support library's ViewDragHelper; let go past the threshold (or flung right) it
// settles off-screen and the activity finishes, otherwise it settles back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private int mEdgeFlag;
    private int mContentLeft;
    private float mScrollPercent;
    private boolean mOverThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keep the content where the drag left it when a layout pass runs meanwhile.
        if (getChildCount() > 0 && mContentLeft != 0) {
            getChildAt(0).offsetLeftAndRight(mContentLeft);
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0) && mDragHelper.isEdgeTouched(mEdgeFlag, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            mOverThreshold = false;
            for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                listener.onEdgeTouch(mEdgeFlag);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content only ever moves right here, whatever edge flags are set; the library
            // also drags it left from the right edge and up from the bottom edge.
            return Math.max(0, Math.min(getWidth(), left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mScrollPercent = getWidth() == 0 ? 0f : (float) left / getWidth();
            boolean over = mScrollPercent >= SCROLL_THRESHOLD;
            if (over && !mOverThreshold && mDragHelper.getViewDragState() == STATE_DRAGGING) {
                for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                    listener.onScrollOverThreshold();
                }
            }
            mOverThreshold = over;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean away = xvel > 0 || (xvel == 0 && mScrollPercent >= SCROLL_THRESHOLD);
            mDragHelper.settleCapturedViewAt(away ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
            if (state == STATE_IDLE && mScrollPercent >= 1f && getContext() instanceof Activity
                    && !((Activity) getContext()).isFinishing()) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
