// Stand-in for the zhpan BannerViewPager library (com.zhpan.bannerview); not the real library.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import androidx.viewpager.widget.ViewPager;

/** A pager of banner pages that reports a tap on the current page to its page-click listener. */
public class BannerViewPager extends ViewPager {
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private OnPageClickListener pageClickListener;
    private float downX, downY;
    private final int touchSlop;

    public BannerViewPager(Context context) { this(context, null); }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageClickListener(OnPageClickListener listener) { pageClickListener = listener; }

    /**
     * This stub reports a tap itself, from a down and up within touch slop on the page whose left
     * edge matches the scroll offset, unlike the library, which sets a click listener on each page
     * view through its adapter.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pageClickListener != null
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                if (page.getLeft() == getScrollX()) pageClickListener.onPageClick(page, getCurrentItem());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
