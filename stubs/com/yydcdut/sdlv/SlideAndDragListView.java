// Stand-in for SlideAndDragListView: a ListView whose rows (each adapter row wrapped with a button strip)
// report taps, show their Menu's DIRECTION_RIGHT buttons at the right end when swiped left (a swipe right
// hides them), and report button taps; a button answer of 2 deletes the row through OnItemDeleteListener,
// 1 closes the buttons.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SlideAndDragListView extends ListView {

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    private final int mTouchSlop;
    private Menu mMenu;
    private OnListItemClickListener mOnListItemClickListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemDeleteListener mOnItemDeleteListener;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;
    private int mOpenPosition = INVALID_POSITION;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
        closeMenu();
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mOnListItemClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (!(view instanceof Row) || mOnListItemClickListener == null) {
            return handled;
        }
        closeMenu();
        mOnListItemClickListener.onListItemClick(((Row) view).content, position - getHeaderViewsCount());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isHorizontalSwipe(ev)) {
                mSwiping = true;
                return true;
            }
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // The list drops its pending tap and long press: this touch is a swipe.
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            // The buttons appear at once on release, after any leftward move past the slop; the
            // library slides the row with the finger.
            if (ev.getX() < mDownX) {
                openMenu(mDownPosition);
            } else {
                closeMenu();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return mDownPosition >= 0 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private void openMenu(int position) {
        mOpenPosition = position;
        refreshRows();
    }

    private void closeMenu() {
        if (mOpenPosition != INVALID_POSITION) {
            mOpenPosition = INVALID_POSITION;
            refreshRows();
        }
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) {
                Row row = (Row) getChildAt(i);
                showButtons(row, row.position == mOpenPosition);
            }
        }
    }

    private void showButtons(final Row row, boolean show) {
        if (row.buttons != null) {
            row.removeView(row.buttons);
            row.buttons = null;
        }
        if (!show || mMenu == null) {
            return;
        }
        LinearLayout strip = new LinearLayout(getContext());
        int index = 0;
        for (MenuItem item : mMenu.items) {
            // DIRECTION_LEFT buttons are never shown here; in the library a right swipe shows them
            // at the row's left end.
            if (item.direction != MenuItem.DIRECTION_RIGHT) {
                continue;
            }
            final int buttonPosition = index++;
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setImageDrawable(copy(item.icon));
            button.setBackground(copy(item.background));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(row, buttonPosition);
                }
            });
            strip.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        row.buttons = strip;
        row.addView(strip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END));
    }

    private void onButtonClick(Row row, int buttonPosition) {
        int position = row.position;
        int answer = mOnMenuItemClickListener == null ? 0
                : mOnMenuItemClickListener.onMenuItemClick(row.content, position, buttonPosition,
                        MenuItem.DIRECTION_RIGHT);
        // Answers other than 1 and 2 do nothing here, and a delete removes nothing itself and
        // plays none of the library's row animation; the listener must change the data.
        if (answer == 1) {
            closeMenu();
        } else if (answer == 2) {
            closeMenu();
            if (mOnItemDeleteListener != null) {
                mOnItemDeleteListener.onItemDelete(row.content, position);
            }
        }
    }

    private Drawable copy(Drawable d) {
        // Each row's button gets its own drawable, since one drawable cannot sit in two views.
        if (d == null || d.getConstantState() == null) {
            return d;
        }
        return d.getConstantState().newDrawable(getResources());
    }

    /** An adapter row with the button strip laid over its right end. */
    private static class Row extends FrameLayout {
        View content;
        LinearLayout buttons;
        int position;

        Row(Context context) {
            super(context);
        }
    }

    private class RowAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter mInner;

        RowAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mInner;
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mInner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View content = mInner.getView(position, row.content, parent);
            if (content != row.content) {
                if (row.content != null) {
                    row.removeView(row.content);
                }
                row.addView(content, 0);
                row.content = content;
            }
            row.position = position;
            showButtons(row, position == mOpenPosition);
            return row;
        }
    }
}
