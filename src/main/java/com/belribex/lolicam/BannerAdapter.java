/*
 * Runs a looping banner carousel. With two or more items it reports 10000 virtual pages and maps
 * each virtual position onto a real item by taking it modulo the item count. Each page is a
 * freshly inflated card whose title, description, icon and packaged photo are chosen by the item's
 * integer value (1 to 6). Inflated views are kept by virtual position so scroll callbacks can fade
 * and scale the pages around the one in view. attachToPager must run before setCurrentPosition or
 * any page selection, because both use the pager it stores.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.widget.AutoScaleViewPager;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Stays null until attachToPager runs, and setCurrentPosition and onPageSelected dereference
     * it.
     */
    private AutoScaleViewPager viewPager;
    private int currentPosition;
    protected List<Integer> items = new ArrayList<>();
    /**
     * Holds only the pages that currently exist, keyed by virtual position. instantiateItem adds
     * each page and destroyItem removes it, so a lookup in onPageScrolled returns null for a page
     * that was never built or was already destroyed.
     */
    private SparseArray<View> views = new SparseArray<View>();
    protected Context context;

    public BannerAdapter(Context context, List<Integer> list) {
        this.context = context;
        items = list;
    }

    public void attachToPager(AutoScaleViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener is registered even when there are fewer than two items, but the initial
        // scroll and the indicator setup below are skipped in that case.
        this.viewPager.addOnPageChangeListener(this);
        if (items == null || items.size() <= 1) {
            return;
        }

        // The pager's scrolling flag gates the reset, so a pager that is already scrolling keeps
        // its page and its indicator count.
        if (!this.viewPager.scrolling) {
            int realCount = getRealCount();
            this.viewPager.scrollToPage(0);
            this.viewPager.setIndicatorCount(realCount);
        }
    }

    public void setCurrentPosition(int position) {
        // Starts near the middle of the 10000 virtual pages so the user can swipe both ways, while
        // keeping the real index intact. For example, with 3 items and position 1: 5000 % 3 = 2,
        // so 5000 - 2 + 1 = 4999, and 4999 % 3 = 1. The modulo divides by getRealCount, so at
        // least one item is needed.
        currentPosition = 5000 - 5000 % getRealCount() + position;
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public int getCount() {
        // Zero items give no pages and a single item gives one page that does not loop. Two or
        // more items give the large virtual count.
        if (items == null || items.size() == 0) {
            return 0;
        } else if (items == null || items.size() == 1) {
            return 1;
        } else {
            // large virtual count so the banner can loop
            return 10000;
        }
    }

    public int getRealCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Drops the destroyed page from the map so the scroll effects stop touching a view that
        // has been detached.
        views.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new view is inflated on every call, and no pages are recycled.
        View v = LayoutInflater.from(context).inflate(R.layout.bw, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.m4);
        TextView tvDesc = (TextView) v.findViewById(R.id.lw);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.f3);
        SimpleDraweeView ivPhoto = (SimpleDraweeView) v.findViewById(R.id.f0);

        // Item value n uses photoRes[n - 1], so the order of this array must match the case
        // numbers below.
        int[] photoRes = new int[]{
                R.drawable.fv,
                R.drawable.fw,
                R.drawable.fx,
                R.drawable.fy,
                R.drawable.fz,
                R.drawable.g0,
        };
        // Turns the virtual position into a real index. For example, with 4 items, position 4998
        // gives 4998 % 4 = 2, so items.get(2) is used. A value outside 1–6 leaves the card with
        // its layout defaults.
        switch (items.get(position % getRealCount())) {
            case 1:
                tvTitle.setText(context.getResources().getString(R.string.bw));
                tvDesc.setText(context.getResources().getString(R.string.bx));
                ivIcon.setImageResource(R.drawable.gb);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[0])).build());
                break;
            case 2:
                tvTitle.setText(context.getResources().getString(R.string.by));
                tvDesc.setText(context.getResources().getString(R.string.bz));
                ivIcon.setImageResource(R.drawable.gc);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[1])).build());
                break;
            case 3:
                tvTitle.setText(context.getResources().getString(R.string.c0));
                tvDesc.setText(context.getResources().getString(R.string.c1));
                ivIcon.setImageResource(R.drawable.ge);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[2])).build());
                break;
            case 4:
                tvTitle.setText(context.getResources().getString(R.string.c2));
                tvDesc.setText(context.getResources().getString(R.string.c3));
                ivIcon.setImageResource(R.drawable.gd);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[3])).build());
                break;
            // Cases 5 and 6 set no icon, so ivIcon keeps whatever the layout gives it.
            case 5:
                tvTitle.setText(context.getResources().getString(R.string.c4));
                tvDesc.setText(context.getResources().getString(R.string.c5));
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[4])).build());
                break;
            case 6:
                tvTitle.setText(context.getResources().getString(R.string.c6));
                tvDesc.setText(context.getResources().getString(R.string.c7));
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + photoRes[5])).build());
                break;
        }
        container.addView(v);
        views.put(position, v);
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair on screen, and positionOffset runs from 0 to just
        // under 1 as the right page slides in.
        View previousPage = views.get(position - 1);
        View currentPage = views.get(position);
        View nextPage = views.get(position + 1);
        View pageAfterNext = views.get(position + 2);

        // The current page fades and shrinks toward the neighbour look while its neighbours grow
        // toward full. At offset 0.5: halfOffset = 0.25, so alpha = 0.75 and neighbourAlpha =
        // 0.75. The offset becomes 0.1, so both scales are 0.9. As the offset nears 1, the current
        // page reaches alpha 0.5 and scale 0.8, and the next page reaches 1 and 1.
        if (positionOffset > 0) {
            float halfOffset = positionOffset / 2;
            float alpha = 1F - halfOffset;
            float neighbourAlpha = 0.5F + halfOffset;

            // Dividing by 5 limits the scale change to 0.2. This matches the gap between the
            // neighbour scale of 0.8 and the full scale of 1.
            positionOffset /= 5;
            float currentScale = 1F - positionOffset;
            float neighbourScale = 0.8F + positionOffset;

            currentPage.setAlpha(alpha);
            currentPage.setScaleX(currentScale);
            currentPage.setScaleY(currentScale);

            if (previousPage != null) {
                previousPage.setAlpha(neighbourAlpha);
                previousPage.setScaleX(neighbourScale);
                previousPage.setScaleY(neighbourScale);
            }

            if (nextPage != null) {
                nextPage.setAlpha(neighbourAlpha);
                nextPage.setScaleX(neighbourScale);
                nextPage.setScaleY(neighbourScale);
            }

            // The page two steps ahead takes the current page's values, not the neighbour values.
            if (pageAfterNext != null) {
                pageAfterNext.setAlpha(alpha);
                pageAfterNext.setScaleX(currentScale);
                pageAfterNext.setScaleY(currentScale);
            }

        } else {
            // At rest, the current page is restored to alpha 1 and scale 1, and neighbours are
            // reset to alpha 0.5 and scale 0.8 once the current page is fully opaque.
            if (currentPage != null) {
                currentPage.setAlpha(1F);
                currentPage.setScaleX(1F);
                currentPage.setScaleY(1F);
            }
            if (previousPage != null) {
                if (currentPage.getAlpha() == 1F) {
                    previousPage.setAlpha(0.5F);
                    previousPage.setScaleX(0.8F);
                    previousPage.setScaleY(0.8F);
                }
            }

            if (nextPage != null) {
                if (currentPage.getAlpha() == 1F) {
                    nextPage.setAlpha(0.5F);
                    nextPage.setScaleX(0.8F);
                    nextPage.setScaleY(0.8F);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The virtual position goes to the pager unchanged, and only the indicator receives the
        // real index. For example, with 3 items, position 5001 selects indicator 0.
        viewPager.scrollToPage(position);
        viewPager.setIndicatorSelected(position % getRealCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
