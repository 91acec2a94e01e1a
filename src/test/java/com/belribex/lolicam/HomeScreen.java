package com.belribex.lolicam;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.cameras.dreamycam.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The home screen as the splash opens it, for the home screen tests: the splash's config fetch has run, then
 * NavigationActivity starts and loads its feed from the backend stand-in. Helpers read and tap its
 * banner carousel and gallery.
 */
abstract class HomeScreen extends RobolectricHost {
    /** The stand-in's answers by endpoint file name, e.g. "getHome.php". */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    protected ActivityController<NavigationActivity> controller;
    protected NavigationActivity home;

    protected void openHome() throws Exception {
        RetrofitManager.setClient(RetrofitManager.getClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            answers.put(chain.request().url().pathSegments().get(1), response.peekBody(1 << 16).string());
            return response;
        }).build());
        LoliCamApplication.runTask();
        await(() -> answers.containsKey("getConfig.php"));
        idleMain();
        controller = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)).setup();
        home = controller.get();
    }

    protected RecyclerView gallery() {
        return (RecyclerView) home.findViewById(R.id.gq);
    }

    protected void awaitFeed() throws Exception {
        await(() -> gallery().getAdapter() != null);
    }

    /** The names the gallery shows, in order. */
    protected List<String> galleryNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gallery().getAdapter().getItemCount(); i++) {
            names.add(((TextView) galleryItem(i).findViewById(R.id.gj)).getText().toString());
        }
        return names;
    }

    protected View galleryItem(int position) {
        gallery().scrollToPosition(position);
        gallery().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        gallery().layout(0, 0, 480, 400);
        return gallery().findViewHolderForAdapterPosition(position).itemView;
    }

    protected void tapGallery(int position) {
        galleryItem(position).findViewById(R.id.gi).performClick();
    }

    protected BannerPager banners() {
        return ((AutoScrollViewPager) home.findViewById(R.id.gv)).getViewPager();
    }

    /** Number of items the carousel runs through. */
    protected int bannerCount() {
        return ((BannerPagerAdapter<?>) banners().getAdapter()).getRealCount();
    }

    /** Turns the carousel to the item at index and taps the page that shows. */
    protected void tapBanner(int index) {
        BannerPager pager = banners();
        int page = pager.getCurrentItem() - pager.getCurrentItem() % bannerCount() + index;
        pager.setCurrentItem(page, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page shows at " + page);
    }
}
