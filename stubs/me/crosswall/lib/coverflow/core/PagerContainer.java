// Stand-in for the CoverFlow library's PagerContainer: a FrameLayout around a ViewPager (its first
// ViewPager child, or one made here) that lets the pages beside the centre one show and hands touches
// outside the pager to it, so side pages can be dragged and tapped.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {
    private ViewPager mPager;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        if (mPager == null) {
            for (int i = 0; i < getChildCount() && mPager == null; i++) {
                if (getChildAt(i) instanceof ViewPager) {
                    mPager = (ViewPager) getChildAt(i);
                }
            }
            if (mPager == null) {
                mPager = new ViewPager(getContext());
                addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            mPager.setClipChildren(false);
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The side pages are drawn outside the pager's bounds: redraw them as it scrolls.
                    invalidate();
                }
            });
        }
        return mPager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewPager();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewPager pager = getViewPager();
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(getScrollX() - pager.getLeft(), getScrollY() - pager.getTop());
        boolean handled = pager.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
