package com.dalverio.mozik.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that can leave touches to its children: while isMove is false it intercepts
 * nothing, so the promotion ViewPager inside the drawer can be swiped.
 */
public class CustomDrawerLayout extends DrawerLayout {
    public boolean isMove = true;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isMove) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
