/*
 * Auto-advancing banner pager: each startTimer call schedules one ScrollTask on a Timer thread,
 * which posts scrollRunnable to a Handler so that advancePage moves to the next page and updates
 * the indicator dots on the handler's thread. scrollToPage cancels any pending task and schedules
 * a fresh one. A press stops the timer, and a release restarts it if the page did not change. The
 * subtitle and indicator dots belong to an enclosing AutoScrollViewPager, reached through
 * getParent().
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belribex.lolicam.BannerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScaleViewPager extends ViewPager {
    private int index;
    /**
     * Delay in milliseconds before each scheduled advance, picked cyclically by index; six
     * entries, all 3000 ms.
     */
    private List<Integer> intervals;
    private Timer timer;
    private UiHandler handler;
    private int touchDownItem;

    private BannerAdapter baseAdapter;
    /**
     * In this class, startTimer sets it true and stopTimer sets it false.
     */
    public boolean scrolling;
    private int currentPosition;

    public AutoScaleViewPager(Context context) {
        this(context, null);
    }

    public AutoScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new UiHandler();
        intervals = new ArrayList<>();
        intervals.add(3000);
        intervals.add(3000);
        intervals.add(3000);
        intervals.add(3000);
        intervals.add(3000);
        intervals.add(3000);
        index = 0;
    }

    public void setBaseAdapter(BannerAdapter baseAdapter) {
        if (baseAdapter == null) return;

        this.baseAdapter = baseAdapter;
        setAdapter(baseAdapter);
        baseAdapter.attachToPager(this);
    }

    public final void scrollToPage(int position) {
        if (((BannerAdapter) getAdapter()).getRealCount() <= 1)
            return;

        // Cancelling first keeps repeated calls from stacking several pending advances.
        stopTimer();
        // index picks the delay slot, not the page: with realCount 3, position 7 gives index 1,
        // and startTimer then reads intervals[1 % 6].
        index = position % ((BannerAdapter) getAdapter()).getRealCount();
        startTimer();
    }

    private void startTimer() {
        scrolling = true;
        if (timer == null)
            timer = new Timer();
        long duration = intervals.get(index % intervals.size());
        // One-shot schedule, so each call produces exactly one advance.
        timer.schedule(new ScrollTask(), duration);
        // Moves the slot cyclically through 0..5; from index 5 it wraps to 0.
        if (index < intervals.size() - 1)
            index++;
        else
            index = 0;
    }


    /**
     * Maps a type to the adapter's starting position: 2 to 5 give 1 to 4, and every other value
     * gives 0; nothing happens until an adapter is set.
     */
    public void setType(int type){
        switch (type){
            case 0:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(0);
                break;
            case 1:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(0);
                break;
            case 2:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(1);
                break;
            case 3:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(2);
                break;
            case 4:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(3);
                break;
            case 5:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(4);
                break;
            case 6:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(0);
                break;
            case 7:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(0);
                break;
            default:
                if (baseAdapter != null)
                    baseAdapter.setCurrentPosition(0);
                break;
        }

    }

    final class ScrollTask extends TimerTask {

        @Override
        public final void run() {
            // The TimerTask runs on the Timer's background thread, so the page change is handed to
            // the handler to touch the view on its looper's thread.
            handler.post(scrollRunnable);
        }
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public final void run() {
            advancePage();
        }
    };

    private void advancePage() {
        currentPosition = getCurrentItem();
        // Wraps from the last adapter item back to 0.
        if (currentPosition == getAdapter().getCount() - 1){
            currentPosition = 0;
        } else {
            currentPosition++;
        }
        setCurrentItem(currentPosition);


        if (((BannerAdapter) getAdapter()).getRealCount() <= 1) {
            return;
        }
        // The adapter count can exceed the real count, so the dot index is taken modulo it: with
        // realCount 3, item 4 selects dot 1.
        setIndicatorSelected(currentPosition % ((BannerAdapter) getAdapter()).getRealCount());
    }

    public final void setIndicatorCount(int count) {
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).buildIndicators(count);
        }
    }

    public final void setIndicatorSelected(int index) {
        if(getParent() == null){
            return;
        }
        if (getParent() instanceof AutoScrollViewPager) {
            ((AutoScrollViewPager) getParent()).selectIndicator(index);
        }
    }


    private void stopTimer() {
        scrolling = false;
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a
            // new one.
            timer.cancel();
            timer = null;
        }
    }


    public TextView getSubTitle() {
        if (getParent() instanceof AutoScrollViewPager) {
            return ((AutoScrollViewPager) getParent()).getSubTitle();
        }
        return null;
    }

    private void onTouchUp() {
        // Restarts the countdown only when the press ended on the page where it began; after a
        // swipe the timer stays stopped here.
        if (getCurrentItem() == touchDownItem) {
            scrollToPage(touchDownItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the page at press time and pauses auto-advance while the finger is
                // down.
                touchDownItem = this.getCurrentItem();
                stopTimer();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * view.
     */
    static final class UiHandler extends Handler {
    }
}
