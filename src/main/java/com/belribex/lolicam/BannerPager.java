/*
 * Turns a banner ViewPager one page every three seconds with a Handler on the constructing
 * thread's looper, and passes indicator and subtitle calls to an enclosing AutoScrollViewPager.
 * startAutoScroll arms a self-reposting runnable. Pause and resume only flip a flag the runnable
 * reads, so the timer keeps ticking while paused; only refresh cancels it. A touch pauses page
 * turns until the finger lifts.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belribex.lolicam.widget.AutoScrollViewPager;

/**
 * Banner pager that turns to the next page every few seconds. It lives inside an
 * AutoScrollViewPager, whose subtitle and indicator dots it drives.
 */
public class BannerPager extends ViewPager {
    private static final long SCROLL_INTERVAL = 3000L;

    public boolean autoScrollStarted;
    private boolean paused;
    /**
     * Banner count given to startAutoScroll; with one or none, pages never turn, whatever the
     * adapter's count.
     */
    private int realCount;
    private final Handler handler = new Handler();
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused && realCount > 1 && getAdapter() != null && getAdapter().getCount() > 0) {
                // Wraps after the last item: with 5 items, (4+1)%5 gives 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            // Reposts even when the turn was skipped, so resuming needs no new post.
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BannerPager(Context context) {
        super(context);
    }

    public static void bindAdapter(BannerPager viewPager, BannerPagerAdapter adapter) {
        adapter.setViewPager(viewPager);
    }

    public final void startAutoScroll(int realCount) {
        this.realCount = realCount;
        autoScrollStarted = true;
        // Dropping the pending turn first keeps one runnable queued across repeated starts.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
    }

    public final void pauseAutoScroll() {
        paused = true;
    }

    public final void resumeAutoScroll() {
        paused = false;
    }

    /**
     * Stops the auto-scroll and drops the pending page turn.
     */
    public final void refresh() {
        handler.removeCallbacks(scrollRunnable);
        autoScrollStarted = false;
    }

    public final void setIndicatorPosition(int position) {
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).selectIndicator(position);
        }
    }

    public final TextView getSubTitle() {
        if (getParent() instanceof AutoScrollViewPager) {
            return ((AutoScrollViewPager) getParent()).getSubTitle();
        }
        // Null outside an AutoScrollViewPager.
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // no page turn under the finger
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resumeAutoScroll();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
