/*
 * Banner container: a RelativeLayout holding a BannerPager, with an inflated header laid over its
 * bottom edge that carries a subtitle TextView and a row of indicator dots. The headerPosition
 * attribute picks which header layout is inflated, and the constructor then builds the child
 * views. buildIndicators creates the dots and selectIndicator highlights one of them;
 * AutoScaleViewPager calls both through its parent.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.BannerPager;
import com.belribex.lolicam.BannerPagerAdapter;

public class AutoScrollViewPager extends RelativeLayout {
    private Context context;
    private BannerPager viewPager;
    private LinearLayout indicatorLayout;
    private TextView subTitle;
    private View headerView;

    public TextView getSubTitle() {
        return subTitle;
    }

    public BannerPager getViewPager() {
        return viewPager;
    }

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager, defStyleAttr, 0);
        String position = a.getString(R.styleable.AutoScrollViewPager_headerPosition);
        // A missing attribute becomes the empty string so the switch falls to the default; only
        // "right" selects the alternate layout, and every other value uses the same one as
        // "center".
        switch (position == null ? "" : position) {
            case "center":
                headerView = LayoutInflater.from(context).inflate(R.layout.cd, null);
                break;
            case "right":
                headerView = LayoutInflater.from(context).inflate(R.layout.ce, null);
                break;
            default:
                headerView = LayoutInflater.from(context).inflate(R.layout.cd, null);
                break;
        }
        // Recycled before initViews because the header choice is the only value read from it.
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        // Kept because buildIndicators creates ImageViews with it.
        this.context = context;
        viewPager = new BannerPager(context);
        // The pager is added before the header, so the header draws above it.
        addView(viewPager);
        if (headerView != null) {
            subTitle = (TextView) headerView.findViewById(R.id.kc);
            indicatorLayout = (LinearLayout) headerView.findViewById(R.id.hf);
            // The header wraps its content and is pinned to the bottom edge of this layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headerView.setLayoutParams(params);
            addView(headerView);
        }
    }

    public void setAdapter(BannerPagerAdapter adapter) {
        if (viewPager != null) {
            BannerPager.bindAdapter(viewPager, adapter);
        }
    }

    public final void buildIndicators(int count) {
        // Old dots are always cleared first, so a count of 0 or 1 leaves no dots at all.
        indicatorLayout.removeAllViews();
        if (count <= 1) {
            return;
        }

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels.
            lp.leftMargin = 8;
            imageView.setLayoutParams(lp);
            // The first dot starts highlighted, matching page 0.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.av);
            } else {
                imageView.setBackgroundResource(R.drawable.aw);
            }
            indicatorLayout.addView(imageView);
        }
    }


    public final void selectIndicator(int index) {
        int childCount = indicatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            // Each call sets fresh layout params on every dot, with the same 8 px left margin as
            // buildIndicators.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 8;
            imageView.setLayoutParams(lp);

            // An index outside 0..childCount-1 leaves every dot unhighlighted.
            if (i == index) {
                imageView.setBackgroundResource(R.drawable.av);
            } else {
                imageView.setBackgroundResource(R.drawable.aw);
            }

        }
    }

    public final void refresh() {
        if (viewPager != null) {
            viewPager.refresh();
        }
    }

    /**
     * Returns the same field as getViewPager.
     */
    public BannerPager getmViewPager() {
        return viewPager;
    }

    public void setmViewPager(BannerPager viewPager) {
        // Only replaces the reference used by setAdapter and refresh; the pager added in initViews
        // stays in the view tree.
        this.viewPager = viewPager;
    }
}
