package com.dalverio.mozik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * LinearLayout whose content is scrolled by a Scroller (PlayerActivity drags the song text with it).
 */
public class ScrollLinearLayout extends LinearLayout {
    private Scroller mScroller;

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Scrolls from (startX, startY) by (dx, dy) over duration ms.
     */
    public void beginScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    /**
     * Smooth scroll from the current scroll position to (x, y).
     */
    public void smoothScrollTo(int x, int y) {
        if (!mScroller.isFinished()) {
            // 先落到上一次滚动的终点
            mScroller.abortAnimation();
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
        mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
