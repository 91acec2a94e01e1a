/*
 * Fills a settings list in which position 0 is a header card and every later position is an ad
 * card built from an ApiAdInfo. The constructor builds the shared backgrounds, the screen width
 * and one reusable two-button dialog, and bindView then reads these for each row. The header wires
 * feedback, update check, help page, settings, account binding, image quality and five share
 * targets, and every share reports back through the single shareListener. The update check posts
 * signed parameters and handles the reply itself, saving it, showing a toast or opening an update
 * dialog.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.UpdateAppResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingListAdapter extends AdapterCallbacks<Object>
{
    /**
     * One listener object is shared by all five share actions. Each callback returns at once if
     * context is null, shows a toast of the platform plus a resource suffix, and then logs a
     * "setting_share_result" event with a result label.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public final void onStart(SharePlatform platform) {}

        @Override
        public final void onResult(SharePlatform platform)
        {
            if (SettingListAdapter.this.context == null) {
                return;
            }
            try
            {
                // Toast failures are swallowed so that the result event below is still logged.
                Toast.makeText(SettingListAdapter.this.context, platform + SettingListAdapter.this.context.getResources().getString(R.string.fv), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {}
            NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share_result", "成功");
        }

        @Override
        public final void onError(SharePlatform platform, Throwable throwable)
        {
            if (SettingListAdapter.this.context == null) {
                return;
            }
            try
            {
                Toast.makeText(SettingListAdapter.this.context, platform + SettingListAdapter.this.context.getResources().getString(R.string.fu), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {}
            NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share_result", "失败");
        }

        @Override
        public final void onCancel(SharePlatform platform)
        {
            if (SettingListAdapter.this.context == null) {
                return;
            }
            try
            {
                Toast.makeText(SettingListAdapter.this.context, platform + SettingListAdapter.this.context.getResources().getString(R.string.ft), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {}
            NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share_result", "取消");
        }
    };
    /**
     * Built once in the constructor and reused on every bind. The ad card title area uses
     * roundedBackground, the binding info view uses gradientBackground, and the two button
     * backgrounds mark the image quality states.
     */
    private Drawable roundedBackground;
    private Drawable gradientBackground;
    Drawable primaryButtonBackground;
    Drawable secondaryButtonBackground;
    Context context;
    private int screenWidth;
    TwoButtonDialog alertDialog;

    public SettingListAdapter(Context context)
    {
        super(context);
        this.context = context;
        // i is already in pixels here and serves as the corner value for the ad card background.
        int i = DensityUtil.dpToPx(this.context, 6.0F);
        // In the radii array the first four entries are zero and the last four use i.
        this.roundedBackground = DrawableBuilders.shape().solid(this.context.getResources().getColor(R.color.ge)).cornerRadiiFromDp(this.context, new float[] { 0.0F, 0.0F, 0.0F, 0.0F, i, i, i, i }).build();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // f1 (corner radius) and f2 (stroke width) are shared by the gradient and both outline
        // drawables, so all of them have matching shapes.
        float f1 = getFloatResource(this.context, R.dimen.dz);
        float f2 = getFloatResource(this.context, R.dimen.e0);
        this.gradientBackground = DrawableBuilders.shape().gradient(GradientDrawable.Orientation.TL_BR, this.context.getResources().getColor(R.color.bf), this.context.getResources().getColor(R.color.be)).cornerRadiusFromDp(this.context, f1).strokeDp(this.context, f2, this.context.getResources().getColor(R.color.gn)).build();

        // Fully transparent fill with only a coloured outline. This differs from
        // secondaryButtonBackground only in the stroke colour (gr here, gs there), which is what
        // tells the two image quality states apart.
        this.primaryButtonBackground = DrawableBuilders.shape().solidFromHex("#00000000").cornerRadiusFromDp(this.context, f1).strokeDp(this.context, f2, this.context.getResources().getColor(R.color.gr)).build();

        this.secondaryButtonBackground = DrawableBuilders.shape().solidFromHex("#00000000").cornerRadiusFromDp(this.context, f1).strokeDp(this.context, f2, this.context.getResources().getColor(R.color.gs)).build();

        // The width is read once at construction, and every later ad banner is sized from this
        // value.
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        // A single dialog instance is created here. Its listeners are replaced on each
        // binding-info click before it is shown.
        this.alertDialog = new TwoButtonDialog(context, context.getResources().getString(R.string.cs));
    }

    /**
     * The value is resolved with references followed and read through getFloat, so the resource
     * must hold a plain float value. A dimension with units would not be read as intended.
     */
    private static float getFloatResource(Context context, int resId) {
        TypedValue typedValue = new TypedValue();

        context.getResources().getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }

    @Override
    public final ItemType[] getItemTypes()
    {
        // Type 0 pairs with layout c2 (header) and type 1 with layout c1 (ad card). These numbers
        // must match what getItemViewType returns and the cases in bindView.
        return new ItemType[] { new ItemType(0, R.layout.c2), new ItemType(1, R.layout.c1) };
    }

    @Override
    public final void setItems(List<Object> items, boolean reset)
    {
        // Passes straight to the base class with no extra handling.
        super.setItems(items, reset);
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the first row is the header. Every other position, whatever its item, is treated as
        // an ad card, so items at positions 1 and above must be ApiAdInfo.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void bindView(int position, View view, int type, Object item)
    {
        switch (type)
        {
            case 0:
            {
                // Header binding sets fixed texts, styles the buttons and attaches their click
                // handlers. It runs again on each rebind, which replaces the earlier listeners.
                TextView sidebarView = (TextView)ViewFinder.find(view, R.id.m8);

                sidebarView.setText(getString(R.string.f5));

                TextView versionTextView = (TextView)ViewFinder.find(view, R.id.mw);
                String versionName = LoliCamApplication.getAppVersion();
                // The version string is shown with a "VER." prefix, for example "VER.2.1".
                versionTextView.setText("VER." + versionName);

                ((TextView)ViewFinder.find(view, R.id.ma)).setText(getString(R.string.ar));

                TextView bindButtonView = (TextView)ViewFinder.find(view, R.id.mg);
                final TextView promoteButtonView = (TextView)ViewFinder.find(view, R.id.mv);

                DrawableBuilders.setBackgroundCompat(bindButtonView, primaryButtonBackground);
                bindButtonView.setText(getString(R.string.f6));

                DrawableBuilders.setBackgroundCompat(promoteButtonView, primaryButtonBackground);
                promoteButtonView.setText(getString(R.string.f_));
                // This button opens the feedback screen. Like most header actions it first checks
                // availability, and on failure it shows the db toast and stops.
                bindButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(SettingListAdapter.this.context, R.string.db, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            // The logging call is wrapped so that a failure there cannot stop the
                            // feedback screen from opening.
                            NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_feedback");
                        } catch (Exception ignored) {
                        }
                        FeedbackActivity.start((Activity)SettingListAdapter.this.context);
                    }
                });

                promoteButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(SettingListAdapter.this.context, R.string.db, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_update");
                        } catch (Exception ignored) {
                        }
                        // Runs the asynchronous update request. The result arrives later through
                        // the HttpCallback in checkForUpdate.
                        checkForUpdate();
                    }
                });

                TextView infoButtonTextView = (TextView)ViewFinder.find(view, R.id.mh);
                DrawableBuilders.setBackgroundCompat(infoButtonTextView, primaryButtonBackground);
                infoButtonTextView.setText(getString(R.string.f3));
                // Visibility 8 is View.GONE and 0 is View.VISIBLE. The button starts hidden and is
                // shown only when bool l is true and bool h is false.
                infoButtonTextView.setVisibility(8);

                if (LoliCamApplication.instance.getResources().getBoolean(R.bool.l) && !LoliCamApplication.instance.getResources().getBoolean(R.bool.h)) {
                    infoButtonTextView.setVisibility(0);
                }
                infoButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(SettingListAdapter.this.context, R.string.db, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Opens the in-app web page at StoragePaths.helpUrl.
                        WebActivity.start((Activity)SettingListAdapter.this.context, StoragePaths.helpUrl);
                    }
                });

                final TextView bindSettingsButtonView = (TextView)ViewFinder.find(view, R.id.mi);
                // Visible only when bool h is true. This is the opposite condition to the info
                // button and the binding info view, so these never show at the same time as this
                // one.
                bindSettingsButtonView.setVisibility(8);
                DrawableBuilders.setBackgroundCompat(bindSettingsButtonView, primaryButtonBackground);
                bindSettingsButtonView.setText(getString(R.string.f9));
                bindSettingsButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no SettingActivity instance is registered, the click does nothing.
                        if (SettingActivity.instance != null) {
                            SettingActivity.instance.showSettings(true);
                        }
                    }
                });
                if (LoliCamApplication.instance.getResources().getBoolean(R.bool.h)) {
                    bindSettingsButtonView.setVisibility(0);
                }
                TextView bindingInfoView = (TextView)ViewFinder.find(view, R.id.mj);
                bindingInfoView.setVisibility(8);
                if (LoliCamApplication.instance.getResources().getBoolean(R.bool.l) && !LoliCamApplication.instance.getResources().getBoolean(R.bool.h)) {
                    bindingInfoView.setVisibility(0);
                }
                // An empty bind state selects the unbound text cz. Otherwise the text is built
                // from a prefix (d3 when the state is "1", cy otherwise), a full-width colon, the
                // bind name and a user-type suffix (d1 for user type "0", d2 otherwise). For
                // example, state "1" with type "0" gives d3 + "：" + name + d1.
                if (!ProStatusChecker.getBindState(context).equals("")) {
                    String bindStatusPrefix = context.getString(R.string.cy);
                    if (ProStatusChecker.getBindState(context).equals("1")) {
                        bindStatusPrefix = context.getString(R.string.d3);
                    }
                    String userTypeText = context.getString(R.string.d1);
                    if (!UserSettings.getUserType(LoliCamApplication.instance).equals("0")) {
                        userTypeText = context.getString(R.string.d2);
                    }
                    String infoText = bindStatusPrefix + "：" + ProStatusChecker.getBindName(context) + userTypeText;
                    bindingInfoView.setText(infoText);
                }
                else {
                    bindingInfoView.setText(context.getResources().getString(R.string.cz));
                }
                bindingInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(SettingListAdapter.this.context, R.string.db, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The branches depend on the bound account and the user type. With an
                        // account and type "0", the shared dialog is shown. With no account, or
                        // with a type other than "0" and "1", the binding screen opens. With an
                        // account and type "1", the click does nothing.
                        if (!ProStatusChecker.getBindAccount(SettingListAdapter.this.context).equals("") && UserSettings.getUserType(LoliCamApplication.instance).equals("0")) {
                            // The cancel action removes stored QQ and WEIXIN authorisation, clears
                            // user data and asks SettingActivity to refresh, so that the header
                            // rebinds with the unbound text.
                            SettingListAdapter.this.alertDialog.cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UMShareAPI.get(SettingListAdapter.this.context).deleteOauth((Activity)SettingListAdapter.this.context, SharePlatform.QQ, null);
                                    UMShareAPI.get(SettingListAdapter.this.context).deleteOauth((Activity)SettingListAdapter.this.context, SharePlatform.WEIXIN, null);
                                    UserSettings.clearUserData();
                                    if (SettingActivity.instance != null) {
                                        SettingActivity.instance.refreshAdapter();
                                    }
                                }
                            };
                            SettingListAdapter.this.alertDialog.confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            };
                            // The listeners must be assigned before show(), because the same
                            // dialog object is reused for every click.
                            SettingListAdapter.this.alertDialog.setCancelable(true);
                            SettingListAdapter.this.alertDialog.show();
                        }
                        else if (ProStatusChecker.getBindAccount(SettingListAdapter.this.context).equals("") || !UserSettings.getUserType(LoliCamApplication.instance).equals("1")) {
                            BindingActivity.start((Activity)SettingListAdapter.this.context);
                        }

                    }
                });
                // The gradient is applied whether or not the view is visible.
                DrawableBuilders.setBackgroundCompat(bindingInfoView, this.gradientBackground);
                // The view is found by tag and not by id. If the inflated layout has no such view,
                // the whole image quality block is skipped.
                final TextView imageQualityView = (TextView)view.findViewWithTag("imageQuality");
                if (imageQualityView != null) {
                    // A stored value of 1 pairs text f8, the primary outline and colour gr. Any
                    // other value pairs f7, the secondary outline and colour gs. The toggle below
                    // must keep the same pairs.
                    if (UserSettings.getImageQuality(this.context) == 1) {
                        imageQualityView.setText(getString(R.string.f8));
                        DrawableBuilders.setBackgroundCompat(imageQualityView, this.primaryButtonBackground);
                        imageQualityView.setTextColor(this.context.getResources().getColor(R.color.gr));
                    }
                    else {
                        imageQualityView.setText(getString(R.string.f7));
                        DrawableBuilders.setBackgroundCompat(imageQualityView, this.secondaryButtonBackground);
                        imageQualityView.setTextColor(this.context.getResources().getColor(R.color.gs));
                    }

                    imageQualityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preference is toggled only when the Pro check passes. The
                            // stored value is written first, and the view is then restyled to
                            // match it.
                            if (ProStatusChecker.check(SettingListAdapter.this.context, SettingListAdapter.this.context.getResources().getBoolean(R.bool.h), SettingListAdapter.this.context.getResources().getString(R.string.as), SettingListAdapter.this.context.getResources().getString(R.string.au))) {
                                if (UserSettings.getImageQuality(SettingListAdapter.this.context) == 1) {
                                    UserSettings.setImageQuality(SettingListAdapter.this.context, 0);
                                    imageQualityView.setText(getString(R.string.f7));
                                    DrawableBuilders.setBackgroundCompat(imageQualityView, secondaryButtonBackground);
                                    imageQualityView.setTextColor(context.getResources().getColor(R.color.gs));
                                }
                                else {
                                    UserSettings.setImageQuality(SettingListAdapter.this.context, 1);
                                    imageQualityView.setText(getString(R.string.f8));
                                    DrawableBuilders.setBackgroundCompat(imageQualityView, primaryButtonBackground);
                                    imageQualityView.setTextColor(context.getResources().getColor(R.color.gr));
                                }

                            }
                            else if (PackageChecker.isSPhotoPackage(SettingListAdapter.this.context)) {
                                NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "pro_long_introduction_new", "从设置高清");
                                PaymentActivity.start((Activity)SettingListAdapter.this.context, "从设置高清");
                            }
                            else if (PackageChecker.isLoliCamPackage(SettingListAdapter.this.context)) {
                                NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "pro_new_introduction", "从设置高清");
                                PaymentActivity.start((Activity)SettingListAdapter.this.context, "从设置高清");
                            }
                            else if (PackageChecker.isVaporPackage(SettingListAdapter.this.context)) {
                                // The stored test type picks one of two message variants. Type 0
                                // uses variant a, and any other value uses variant b.
                                if (BelribexPrefs.getInt(SettingListAdapter.this.context, ProPicPrefs.proTestTypeKey) == 0) {
                                    NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "pro_introduction_test_a", "从设置高清");
                                }
                                else {
                                    NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "pro_introduction_test_b", "从设置高清");
                                }
                                PaymentActivity.start((Activity)SettingListAdapter.this.context, "从设置高清");
                            }
                            else {
                                NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "pro_introduction", "从设置_高清画质");
                                PaymentActivity.start((Activity)SettingListAdapter.this.context, "从设置_高清画质");
                            }
                        }
                    });
                }

                // Each share handler logs a "setting_share" event with its platform label, then
                // builds fresh web media from a pair of title and description resources, and sends
                // it with the shared listener.
                View.OnClickListener wechatShareHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share", "微信");
                        String shareTitle = SettingListAdapter.this.context.getResources().getString(R.string.fm);
                        String qrImageSource = SettingListAdapter.this.context.getResources().getString(R.string.fg);
                        new ShareAction((Activity)SettingListAdapter.this.context).setPlatform(SharePlatform.WEIXIN).withMedia(SettingListAdapter.this.createShareMedia(shareTitle, qrImageSource)).setCallback(SettingListAdapter.this.shareListener).share();
                    }
                };
                View.OnClickListener circleShareHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share", "朋友圈");
                        String shareTitle = SettingListAdapter.this.context.getResources().getString(R.string.fi);
                        String qrImageSource = SettingListAdapter.this.context.getResources().getString(R.string.fc);
                        new ShareAction((Activity)SettingListAdapter.this.context).setPlatform(SharePlatform.WEIXIN_CIRCLE).withMedia(SettingListAdapter.this.createShareMedia(shareTitle, qrImageSource)).setCallback(SettingListAdapter.this.shareListener).share();
                    }
                };
                // The share handlers are attached to their own views found by id. A click on any
                // of them starts an immediate share.
                ViewFinder.find(view, R.id.ek).setOnClickListener(wechatShareHandler);
                ViewFinder.find(view, R.id.e5).setOnClickListener(circleShareHandler);
                View.OnClickListener qqShareHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share", "QQ");
                        String shareTitle = SettingListAdapter.this.context.getResources().getString(R.string.fj);
                        String qrImageSource = SettingListAdapter.this.context.getResources().getString(R.string.fd);
                        new ShareAction((Activity)SettingListAdapter.this.context).setPlatform(SharePlatform.QQ).withMedia(SettingListAdapter.this.createShareMedia(shareTitle, qrImageSource)).setCallback(SettingListAdapter.this.shareListener).share();
                    }
                };
                ViewFinder.find(view, R.id.e6).setOnClickListener(qqShareHandler);
                View.OnClickListener qzoneShareHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share", "QQ空间");
                        String shareTitle = SettingListAdapter.this.context.getResources().getString(R.string.fk);
                        String qrImageSource = SettingListAdapter.this.context.getResources().getString(R.string.fe);
                        new ShareAction((Activity)SettingListAdapter.this.context).setPlatform(SharePlatform.QZONE).withMedia(SettingListAdapter.this.createShareMedia(shareTitle, qrImageSource)).setCallback(SettingListAdapter.this.shareListener).share();
                    }
                };
                ViewFinder.find(view, R.id.e7).setOnClickListener(qzoneShareHandler);
                View.OnClickListener weiboShareHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "setting_share", "微博");
                        String shareTitle = SettingListAdapter.this.context.getResources().getString(R.string.fl);
                        String qrImageSource = SettingListAdapter.this.context.getResources().getString(R.string.ff);
                        String shareContent = SettingListAdapter.this.context.getResources().getString(R.string.fh);
                        // Only the SINA share adds extra text (fh) on top of the media.
                        new ShareAction((Activity)SettingListAdapter.this.context).setPlatform(SharePlatform.SINA).withMedia(SettingListAdapter.this.createShareMedia(shareTitle, qrImageSource)).withText(shareContent).setCallback(SettingListAdapter.this.shareListener).share();
                    }
                };
                ViewFinder.find(view, R.id.ed).setOnClickListener(weiboShareHandler);

                TextView copyrightView = (TextView)ViewFinder.find(view, R.id.mr);
                // The margin is always set to 23dp converted to pixels, whatever the list size.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)copyrightView.getLayoutParams();
                items.size();
                layoutParams.topMargin = DensityUtil.dpToPx(this.context, 23.0f);

                copyrightView.setLayoutParams(layoutParams);
                copyrightView.setText(getString(R.string.fb));

                break;
            }
            case 1:
            {
                // The item must be an ApiAdInfo, because this cast is unchecked for every
                // non-header position.
                final ApiAdInfo adInfo = (ApiAdInfo)item;
                TextView adBadgeView = (TextView)ViewFinder.find(view, R.id.mu);
                adBadgeView.setVisibility(View.GONE);
                // The badge shows only on the first ad card, which is adapter position 1, right
                // under the header.
                if(position == 1) {
                    adBadgeView.setVisibility(View.VISIBLE);
                }

                SimpleDraweeView adImageView = (SimpleDraweeView)ViewFinder.find(view, R.id.a2);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)adImageView.getLayoutParams();
                // Ad banner keeps a 297:144 aspect ratio
                layoutParams.width = (this.screenWidth - DensityUtil.dpToPx(context, 32.0F));
                // This uses integer arithmetic. For example, a 1080px screen at density 3 takes
                // away 96px, giving a width of 984 and a height of 984*144/297 = 477.
                layoutParams.height = (layoutParams.width * 144 / 297);
                adImageView.setLayoutParams(layoutParams);
                // The image URI comes straight from the ad data, and autoplay lets animated images
                // run without any extra call.
                PipelineDraweeControllerBuilder drawable = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(adInfo.getImage()));
                drawable.setAutoPlayAnimations(true);
                adImageView.setController(((AbstractDraweeControllerBuilder)drawable).build());

                RelativeLayout title = (RelativeLayout)ViewFinder.find(view, R.id.i4);
                title.setBackgroundDrawable(this.roundedBackground);
                TextView titleView = (TextView)ViewFinder.find(view, R.id.mn);
                titleView.setText(adInfo.getName());
                TextView promoView = (TextView)ViewFinder.find(view, R.id.mb);
                promoView.setText(adInfo.getDescription());
                TextView downloadButtonView = (TextView)ViewFinder.find(view, R.id.mf);
                // The ad colour is stored without its leading "#", so the hex string is built by
                // adding one here, for example "FF6600" becomes "#FF6600".
                DrawableBuilders.shape().solidFromHex("#" + adInfo.getColor()).cornerRadiusFromDp(this.context, 4.8F).applyTo(downloadButtonView);
                downloadButtonView.setText(context.getResources().getString(R.string.f2));
                downloadButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every click first reports (1, 2) for this ad. The link type then picks
                        // the action: "1" opens linkId in the in-app web view, "2" sends an
                        // ACTION_VIEW intent for it, and "3" submits a download. Any other type
                        // does nothing beyond the report.
                        String linkType = adInfo.getLinkType();
                        String linkId = adInfo.getLinkId();
                        AdStatistics.reportIfEnabled(1, 2, adInfo.getId(), adInfo.getIsStatAd());
                        if ("1".equals(linkType))
                        {
                            WebActivity.start((Activity)SettingListAdapter.this.context, linkId);
                            return;
                        }
                        if ("2".equals(linkType))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkId));
                            ((Activity)SettingListAdapter.this.context).startActivity(intent);
                            return;
                        }

                        if ("3".equals(linkType))
                        {
                            // Downloads report a second event, (1, 3), on top of the click event.
                            AdStatistics.reportIfEnabled(1, 3, adInfo.getId(), adInfo.getIsStatAd());
                            StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(1, adInfo.getId());
                            // The statistics object is kept only for ads whose stat flag is "1".
                            // Otherwise null is passed to the download submission.
                            if (!adInfo.getIsStatAd().equals("1")) {
                                statisticsInfo = null;
                            }

                            // If the application instance is null, nothing is submitted and no
                            // toast is shown. The g3 toast appears only when submitDownload
                            // returns false.
                            if ((LoliCamApplication.instance != null) && (!LoliCamApplication.instance.submitDownload(linkId, adInfo.getName(), adInfo.getMd5(), statisticsInfo)))
                            {
                                Toast.makeText(SettingListAdapter.this.context, SettingListAdapter.this.context.getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                ImageView bottomDivider = (ImageView)ViewFinder.find(view, R.id.fv);
                // The divider shows only on the last row. With 4 items, for example, only position
                // 3 shows it.
                if (position + 1 == items.size()) {
                    bottomDivider.setVisibility(View.VISIBLE);
                }
                else {
                    bottomDivider.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * The URL always comes from StoragePaths.shareUrl. The second argument becomes the description
     * text, not an image, and the thumbnail is built from the context.
     */
    final ShareWebMedia createShareMedia(String shareTitle, String qrImageSource) {
        ShareWebMedia socialUm = new ShareWebMedia(StoragePaths.shareUrl);
        socialUm.setTitle(shareTitle);
        socialUm.setDescription(qrImageSource);
        socialUm.setThumb(new ShareImage(this.context));
        return socialUm;
    }

    /**
     * Manual update check. A request error shows the db (network unavailable) toast.
     */
    final void checkForUpdate() {
        // The request goes to the update endpoint under ApiClient.baseUrl, with the parameters
        // built below.
        String apiUrl = ApiClient.baseUrl + "cameraSeries/update.php";
        Map<String, String> params = buildUpdateParams();
        ApiClient.postRequest(apiUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(Object apiResult) {
                // The success result is cast to a String, so the callback must deliver the raw
                // response text.
                handleUpdateResponse((String)apiResult);
            }

            @Override
            public void onFailure(Exception e) {
                // A null context means no toast can be shown, so the failure is dropped.
                if (SettingListAdapter.this.context == null) {
                    return;
                }
                SettingListAdapter.this.showToast(SettingListAdapter.this.context.getResources().getString(R.string.db));
            }

            private void handleUpdateResponse(String response) {
                if (SettingListAdapter.this.context == null) {
                    return;
                }
                UpdateAppResult updateResult = null;
                // A parse failure leaves updateResult null, and that sends it down the h0 toast
                // path below.
                try {
                    updateResult = ResultParser.parseUpdateAppResult(response);
                } catch (Exception ignored) {
                }

                // Only a reply with code "1" stores the raw response under updateConfigKey. Any
                // other reply leaves the stored config as it was.
                if (updateResult != null && updateResult.getCode() != null && "1".equals(updateResult.getCode())) {
                    UserPrefs.saveString(SettingListAdapter.this.context, UserPrefs.updateConfigKey, response);
                }

                // A missing result or any code other than "1" shows h0 and stops. Beyond this
                // point the code is known to be "1".
                if ((updateResult == null) || (!"1".equals(updateResult.getCode()))) {
                    SettingListAdapter.this.showToast(SettingListAdapter.this.context.getResources().getString(R.string.h0));
                    return;
                }

                if (updateResult.getData() != null) {
                    String versionName = updateResult.getData().getForceUpdate();
                    // A code "1" reply whose data holds a null or empty forceUpdate ends with no
                    // dialog and no toast.
                    if ((versionName == null) || ("".equals(versionName))) {
                        return;
                    }
                    NoticeHelper.showMessageSafely(SettingListAdapter.this.context, "update_alert_new_version", "手动检测");
                    UpdateDialog updateDialog = new UpdateDialog(SettingListAdapter.this.context);
                    // The dialog cannot be dismissed with back, and any exception from show() is
                    // swallowed.
                    updateDialog.setCancelable(false);
                    try {
                        updateDialog.show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private static Map<String, String> buildUpdateParams() {
        Map<String, String> params = new HashMap<>();

        // The same timestamp string is stored as "ts" and also passed to signParams.
        String timestamp = TimeUtils.currentTimeSeconds();
        String channel = LoliCamApplication.getChannel();
        LoliCamApplication.getAppVersion();

        params.put("ts", timestamp);
        params.put("appId", ApiClient.appId);
        params.put("chn", channel);

        // signParams runs after ts, appId and chn are in the map. Device parameters are added only
        // after signing.
        ApiClient.signParams(params, timestamp);
        ApiClient.addDeviceParams(params);
        return params;
    }

    final void showToast(String message) {
        // Any exception from building or showing the toast is swallowed, so callers never see a
        // failure.
        try {
            Context toastContext = this.context;
            int duration = Toast.LENGTH_SHORT;
            Toast.makeText(toastContext, message, duration).show();
        } catch (Exception ignored) {
        }
    }

    final String getString(int resId) {
        // This reads from this.context, so it needs a non-null context, unlike the callbacks
        // above, which check for null first.
        return this.context.getResources().getString(resId);
    }

}
