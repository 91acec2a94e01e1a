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

/**
 * Looping banner. With two or more items the pager reports 10000 pages, and each page maps to an
 * item by position modulo the real count.
 */
public final class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private AutoScaleViewPager viewPager;
    private int currentPosition;
    protected List<Integer> items = new ArrayList<>();
    private SparseArray<View> views = new SparseArray<View>();
    protected Context context;

    public BannerAdapter(Context context, List<Integer> list) {
        this.context = context;
        items = list;
    }

    public void attachToPager(AutoScaleViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        // With zero or one item there is nothing to loop. The listener is still registered, but no
        // scroll or indicator setup happens.
        if (items == null || items.size() <= 1) {
            return;
        }

        if (!this.viewPager.scrolling) {
            int realCount = getRealCount();
            this.viewPager.scrollToPage(0);
            this.viewPager.setIndicatorCount(realCount);
        }
    }

    public void setCurrentPosition(int position) {
        // Jumps near the middle of the virtual range to the page showing item `position`, so the
        // user can swipe both ways. For example, with 3 items and position 1: 5000 - 2 + 1 = 4999,
        // and 4999 % 3 = 1. This requires at least one item, or the modulo divides by zero.
        currentPosition = 5000 - 5000 % getRealCount() + position;
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public int getCount() {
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
        // Views are tracked by virtual position so onPageScrolled can find neighbours. Each entry
        // is dropped when its page is destroyed.
        container.removeView((View) object);
        views.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = LayoutInflater.from(context).inflate(R.layout.bw, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.m4);
        TextView tvDesc = (TextView) v.findViewById(R.id.lw);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.f3);
        SimpleDraweeView ivPhoto = (SimpleDraweeView) v.findViewById(R.id.f0);

        int[] temp = new int[]{
                R.drawable.fv,
                R.drawable.fw,
                R.drawable.fx,
                R.drawable.fy,
                R.drawable.fz,
                R.drawable.g0,
        };
        // Item values 1 to 6 choose the title, description and photo, and only 1 to 4 also set an
        // icon. Any other value leaves the inflated layout untouched.
        switch (items.get(position % getRealCount())) {
            case 1:
                tvTitle.setText(context.getResources().getString(R.string.bw));
                tvDesc.setText(context.getResources().getString(R.string.bx));
                ivIcon.setImageResource(R.drawable.gb);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[0])).build());
                break;
            case 2:
                tvTitle.setText(context.getResources().getString(R.string.by));
                tvDesc.setText(context.getResources().getString(R.string.bz));
                ivIcon.setImageResource(R.drawable.gc);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[1])).build());
                break;
            case 3:
                tvTitle.setText(context.getResources().getString(R.string.c0));
                tvDesc.setText(context.getResources().getString(R.string.c1));
                ivIcon.setImageResource(R.drawable.ge);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[2])).build());
                break;
            case 4:
                tvTitle.setText(context.getResources().getString(R.string.c2));
                tvDesc.setText(context.getResources().getString(R.string.c3));
                ivIcon.setImageResource(R.drawable.gd);
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[3])).build());
                break;
            case 5:
                tvTitle.setText(context.getResources().getString(R.string.c4));
                tvDesc.setText(context.getResources().getString(R.string.c5));
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[4])).build());
                break;
            case 6:
                tvTitle.setText(context.getResources().getString(R.string.c6));
                tvDesc.setText(context.getResources().getString(R.string.c7));
                ivPhoto.setController(
                        Fresco.newDraweeControllerBuilder().setUri(Uri.parse("res://" + context.getPackageName() + "/" + temp[5])).build());
                break;
        }
        container.addView(v);
        views.put(position, v);
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // These are the pages around the current one. Pages not yet instantiated come back null.
        View v1 = views.get(position - 1);
        View v2 = views.get(position);
        View v3 = views.get(position + 1);
        View v4 = views.get(position + 2);

        if (positionOffset > 0) {
            // The leaving page fades from 1 toward 0.5 and shrinks from 1 toward 0.8, while its
            // neighbours do the reverse. An offset of 0.5 gives alpha 0.75 and scale 0.9 to both.
            float hpositionOffset = positionOffset / 2;
            float alpha = 1F - hpositionOffset;
            float r_alpha = 0.5F + hpositionOffset;

            positionOffset /= 5;
            float o = 1F - positionOffset;
            float r_o = 0.8F + positionOffset;

            v2.setAlpha(alpha);
            v2.setScaleX(o);
            v2.setScaleY(o);

            if (v1 != null) {
                v1.setAlpha(r_alpha);
                v1.setScaleX(r_o);
                v1.setScaleY(r_o);
            }

            if (v3 != null) {
                v3.setAlpha(r_alpha);
                v3.setScaleX(r_o);
                v3.setScaleY(r_o);
            }

            if (v4 != null) {
                v4.setAlpha(alpha);
                v4.setScaleX(o);
                v4.setScaleY(o);
            }

        } else {
            // At rest, the current page is restored to alpha 1 and scale 1, and neighbours are
            // reset to alpha 0.5 and scale 0.8 once the current page is fully opaque.
            if (v2 != null) {
                v2.setAlpha(1F);
                v2.setScaleX(1F);
                v2.setScaleY(1F);
            }
            if (v1 != null) {
                if (v2.getAlpha() == 1F) {
                    v1.setAlpha(0.5F);
                    v1.setScaleX(0.8F);
                    v1.setScaleY(0.8F);
                }
            }

            if (v3 != null) {
                if (v2.getAlpha() == 1F) {
                    v3.setAlpha(0.5F);
                    v3.setScaleX(0.8F);
                    v3.setScaleY(0.8F);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.scrollToPage(position);
        // The indicator shows the real index, so page 4999 with 3 items selects dot 1.
        viewPager.setIndicatorSelected(position % getRealCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
