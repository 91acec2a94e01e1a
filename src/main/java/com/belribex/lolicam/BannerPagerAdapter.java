/*
 * Abstract ViewPager adapter for an image banner that appears endless. With more than one item, it
 * reports 10000 virtual pages and maps each page to a real item by taking the position modulo the
 * item count. setViewPager attaches the adapter, jumps to a page aligned to the first item and
 * starts auto-scroll. Subclasses fill each page's SimpleDraweeView in bindItem. A click pauses
 * auto-scroll while the listener runs, and page selection moves the pager's indicator.
 * setViewPager must run before pages are built or selected, because both use the viewPager field.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.widget.RoundFrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    BannerPager viewPager;
    ItemClickListener itemClickListener;
    /**
     * Replaced by the constructor argument, which may be null; getCount and getRealCount both
     * treat null as empty.
     */
    List<T> items = new ArrayList<>();
    private Context context;

    public interface ItemClickListener<T> {
        void onItemClick(T t);
    }

    public abstract void bindItem(SimpleDraweeView simpleDraweeView, T t);

    public BannerPagerAdapter(Context context, List<T> items, ItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough here, and
        // destroyItem removes that same view.
        return view == object;
    }

    public final void setViewPager(BannerPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        if (this.items != null && this.items.size() > 1) {
            // Start in the middle of the virtual range, aligned to the first item
            int currentPage = 5000 - (5000 % getRealCount());
            viewPager.setCurrentItem(currentPage);
            // Auto-scroll is started only if the pager reports that it has not started yet.
            if (!viewPager.autoScrollStarted) {
                viewPager.resumeAutoScroll();
                viewPager.startAutoScroll(getRealCount());
            }
        }
    }

    // More than one item gives a large virtual count for endless scrolling
    @Override
    public final int getCount() {
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        // A single item gets exactly one page, so it neither wraps nor auto-scrolls.
        if (this.items == null || this.items.size() != 1) {
            return 10000;
        }
        return 1;
    }

    public final int getRealCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.c7, container, false);
        RoundFrameLayout layout = (RoundFrameLayout) view.findViewById(R.id.dl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        int margin = DensityUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.a3));
        // Page width is the display width minus a dp margin on each side, and height keeps a
        // 320:237 ratio: a 1080 px screen with a 16 px margin gives width 1048 and height
        // 1048*237/320 = 776.
        params.width = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - (2 * margin);
        params.height = (params.width * 237) / 320;
        // Gravity value 1 is CENTER_HORIZONTAL, which centers the page within its LinearLayout
        // parent.
        params.gravity = 1;
        layout.setLayoutParams(params);
        // The modulo turns a virtual page into a real index: with 3 items, page 4999 shows item 1.
        bindItem((SimpleDraweeView) view.findViewById(R.id.gl), this.items.get(position % getRealCount()));
        container.addView(view);
        if (this.viewPager.getSubTitle() != null) {
            if (position == 0) {
                this.viewPager.getSubTitle();
                this.items.get(getRealCount() - 1);
            } else {
                this.viewPager.getSubTitle();
                this.items.get((position - 1) % getRealCount());
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Auto-scroll is paused before the listener runs and resumed after it returns.
                BannerPagerAdapter.this.viewPager.pauseAutoScroll();
                if (BannerPagerAdapter.this.itemClickListener != null) {
                    ItemClickListener listener = BannerPagerAdapter.this.itemClickListener;
                    BannerPagerAdapter.this.getRealCount();
                    // Uses the same modulo mapping as instantiateItem, so the clicked page reports
                    // the item it displays.
                    listener.onItemClick(BannerPagerAdapter.this.items.get(position % BannerPagerAdapter.this.getRealCount()));
                }
                BannerPagerAdapter.this.viewPager.resumeAutoScroll();
            }
        });
        return view;
    }

    // Page scroll callback, unused
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Page selection callback: moves the indicator to the real item
    @Override
    public final void onPageSelected(int position) {
        // With 3 items, selecting page 5001 moves the indicator to 5001 % 3 = 0.
        this.viewPager.setIndicatorPosition(position % getRealCount());
    }
}
