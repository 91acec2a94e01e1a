/*
 * Shows a purchase screen built around a promotional picture that is fetched remotely unless
 * ProStatusChecker reports the pro state as enabled. Tapping the picture stores its id and an
 * incremented click count in preferences, then starts a purchase. A purchase either asks the host
 * to finish the current step when no product data has arrived, jumps to step 4 when a boolean
 * resource is set, or slides a pay panel in with paired animations. The host is cast to
 * PurchaseCallback on attach and cleared on detach. Product data arrives through the
 * PaymentListener methods, which set the price and pay-method visibility and re-enable the
 * picture.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.entity.ProEdition;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.belribex.lolicam.AdConfigFetcher;
import com.belribex.lolicam.BaseFragment;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.belribex.lolicam.NoticeHelper;
import com.belribex.lolicam.HttpCallback;
import com.facebook.drawee.interfaces.DraweeController;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.PaymentFragment;
import com.belribex.lolicam.ProPicPrefs;
import com.belribex.lolicam.ProStatusChecker;
import com.belribex.lolicam.ResultParser;
import com.belribex.lolicam.UserSettings;
import com.belribex.lolicam.BelribexPrefs;
import com.belribex.lolicam.entity.ProPicResult;

public class PaymentSubUIFragment extends BaseFragment implements View.OnClickListener , Animation.AnimationListener, PaymentFragment.PaymentListener {

    /**
     * Set from the host on attach and cleared on detach, so every use below checks it for null
     * first.
     */
    private PaymentFragment.PurchaseCallback callback;

    // Top
    private TextView titleText;

    // Bottom
    private TextView priceText;

    // Pay Panel
    private View panelTop;
    private View panelBottom;
    private View wechatPayView;
    private View qqPayView;
    private View alipayView;
    private Animation showAnimIn;
    private Animation hideAnimIn;
    private Animation showAnimOut;
    private Animation hideAnimOut;

    // state
    private ProEdition.ProEditionData editionData;
    /**
     * Only ever set to true, in showPaymentHints, and never reset, so once a token is seen it
     * stays true for this fragment.
     */
    private boolean loggedIn;

    /**
     * Result of checkPayEnabled; when true the promotional picture is not fetched, so picView
     * keeps no image and no click listener.
     */
    private boolean vipEnabled;

    /**
     * Id of the picture shown last, written to preferences under picIdSaveKey when the picture is
     * tapped.
     */
    private String picId;

    /**
     * Reassigned by setPayView to the view passed in, which onBuyClick always gives as picView
     * itself.
     */
    private SimpleDraweeView picView;
    public String sourceTag;

    /**
     * Preference keys used by the picture click handler: the tapped picture id and the running
     * click count.
     */
    public static String picIdSaveKey = "mainpropicsimagidsave";
    public static String clickKey = "mainpropicsclick";

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement PurchaseCallback, so
        // the host must provide it before attaching this fragment.
        callback = (PaymentFragment.PurchaseCallback) host;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // loadMainPic runs before initViews assigns picView, so the fetch result handler depends
        // on picView being set by the time it runs.
        View root = inflater.inflate(R.layout.bq, container, false);

        // 加载商品主面
        loadMainPic();

        initViews(root);

        return root;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
    }

    private void initViews(View root) {

        root.findViewById(R.id.ak).setOnClickListener(this);

        panelTop = root.findViewById(R.id.fn);
        panelBottom = root.findViewById(R.id.fm);
        root.findViewById(R.id.lt).setOnClickListener(this);
        // Every animation reports to this fragment, and onAnimationEnd tells them apart by
        // reference, so each must be loaded once and kept in its field.
        showAnimIn = AnimationUtils.loadAnimation(getHostActivity(), R.anim.s);
        showAnimIn.setAnimationListener(this);
        hideAnimIn = AnimationUtils.loadAnimation(getHostActivity(), R.anim.v);
        hideAnimIn.setAnimationListener(this);

        showAnimOut = AnimationUtils.loadAnimation(getHostActivity(), R.anim.o);
        showAnimOut.setAnimationListener(this);
        hideAnimOut = AnimationUtils.loadAnimation(getHostActivity(), R.anim.q);
        hideAnimOut.setAnimationListener(this);

        titleText = (TextView) root.findViewById(R.id.h9);
        priceText = (TextView) root.findViewById(R.id.h8);

        root.findViewById(R.id.fd).setOnClickListener(this);
        root.findViewById(R.id.f5).setOnClickListener(this);
        root.findViewById(R.id.ex).setOnClickListener(this);
        wechatPayView = root.findViewById(R.id.ft);
        qqPayView = root.findViewById(R.id.fq);
        alipayView = root.findViewById(R.id.ff);

        picView = (SimpleDraweeView) root.findViewById(R.id.ep);
    }

    private void loadMainPic() {
        checkPayEnabled();
        if (vipEnabled) {
            return;
        }

        // The result reaches PicLoadCallback; failures are ignored, which leaves the picture blank
        // and not clickable.
        new AdConfigFetcher(getHostActivity()).fetchProPic(new PicLoadCallback());
    }

    private void checkPayEnabled() {
        // Passes a boolean resource and two string resources to the checker; the same boolean
        // resource also picks the branch in handlePayClick.
        vipEnabled = ProStatusChecker.check(getHostActivity(),
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));
    }

    final class PicLoadCallback extends HttpCallback {

        @Override
        public final void onStart() {}

        @Override
        public final void onSuccess(Object data) {
            // The payload is cast to String, so any other type throws ClassCastException here.
            applyPicResult((String) data);
        }

        @Override
        public final void onFailure(Exception err) {}

        @Override
        public final void onFinish() {}

        private void applyPicResult(String result) {
            // A null parse result skips everything; getData() on a non-null result is assumed to
            // be non-null.
            ProPicResult ret = ResultParser.fromJson(result, ProPicResult.class);
            if (ret != null) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ret.getData().getImage()));
                // Lets animated images such as GIFs play as soon as they load.
                builder.setAutoPlayAnimations(true);
                DraweeController ctrl = ((AbstractDraweeControllerBuilder) builder).build();
                picView.setController(ctrl);

                // Concatenating with "" turns the numeric id into text, e.g. 42 becomes "42".
                picId = ret.getData().getPicId() + "";

                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BelribexPrefs.putString(getHostActivity(),picIdSaveKey,picId);

                        // Reads the stored count and adds one, e.g. a stored 3 is written back as
                        // 4 under clickKey.
                        int i = ProPicPrefs.getMainProPicsClickCount(getHostActivity()) + 1;


                        // Any exception from the notice is swallowed so that a failed notice
                        // cannot stop the purchase below.
                        try {
                            NoticeHelper.showMessageSafely(getHostActivity(), "pro_main_splash_buy_click");
                        } catch (Exception e) {
                        }

                        BelribexPrefs.putInt(getHostActivity(),clickKey,i);

                        onBuyClick();

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three pay-method buttons select steps 2, 3 and 1; the back button defers to the
        // activity, and the close button only hides the panel.
        switch (v.getId()) {
            case R.id.ak:
                getHostActivity().onBackPressed();
                break;
            case R.id.fd:
                if (callback != null) {
                    try {
                        NoticeHelper.showMessageSafely(getHostActivity(), "pro_main_splash_order_click");
                    } catch (Exception e) {
                    }

                    callback.onStepSelected(2);
                }
                break;
            case R.id.lt:
                hidePayPanel();
                break;
            case R.id.f5:
                if (callback != null) {
                    try {
                        NoticeHelper.showMessageSafely(getHostActivity(), "pro_main_splash_order_click");
                    } catch (Exception e) {
                    }
                    callback.onStepSelected(3);
                }
                break;
            case R.id.ex:
                if (callback != null) {
                    try {
                        NoticeHelper.showMessageSafely(getHostActivity(), "pro_main_splash_order_click");
                    } catch (Exception e) {
                    }
                    callback.onStepSelected(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast and stops when LoliCamApplication reports the app unavailable, and also stops
     * while the pay panel is visible, so repeated taps do not restart the show animation.
     */
    public final void onBuyClick() {
        if (!LoliCamApplication.checkAvailable()) {
            Toast.makeText(getContext(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }

        if (panelBottom.getVisibility() == View.VISIBLE) {
            return;
        }

        handlePayClick(picView);
    }

    public final void showPaymentHints() {
        // A non-empty token marks the user as logged in; an empty one leaves loggedIn unchanged.
        if (!ProStatusChecker.getToken(getHostActivity()).equals("")) {
            loggedIn = true;
        }

        if (loggedIn) {
            String payHint = getString(R.string.cy);
            // A bind state of "1" switches to the alternative hint, and any user type other than
            // "0" switches to the alternative VIP hint.
            if (ProStatusChecker.getBindState(getHostActivity()).equals("1")) {
                payHint = getString(R.string.d3);
            }

            String vipPayHint = getString(R.string.d1);
            String userType = UserSettings.getUserType(LoliCamApplication.instance);
            if (!userType.equals("0")) {
                vipPayHint = getString(R.string.d2);
            }
        }
    }

    /**
     * Returns true when it started hiding a visible panel, so a caller can treat the event as
     * consumed.
     */
    public final boolean hideIfVisible() {
        if (panelBottom.getVisibility() == View.VISIBLE) {
            hidePayPanel();
            return true;
        }
        return false;
    }

    private void bindProEdition(ProEdition.ProEditionData editionData) {
        priceText.setText(editionData.getPrice());

        ProEdition.PaySwitch paySwitch = editionData.getPaySwitch();
        // Without a pay switch the three pay-method views keep their current visibility.
        if (paySwitch != null) {
            wechatPayView.setVisibility(paySwitch.isWechatPay() ? View.VISIBLE : View.GONE);
            qqPayView.setVisibility(paySwitch.isQqPay() ? View.VISIBLE : View.GONE);
            alipayView.setVisibility(paySwitch.isAlipay() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Disables the view and tells the host the step is done; onProductLoaded or onLoadFailed
     * re-enables it.
     */
    private void setPayView(View view) {
        picView = (SimpleDraweeView) view;
        if (picView != null) {
            picView.setEnabled(false);
        }

        if (callback != null) {
            callback.onStepDone();
        }
    }

    /**
     * No product data yet means setPayView; otherwise, if the boolean resource is true, the host
     * is asked for step 4; otherwise the pay panel slides in.
     */
    private void handlePayClick(View view) {
        if (editionData == null) {
            setPayView(view);
        } else if (getResources().getBoolean(R.bool.h)) {
            if (callback != null) {
                callback.onStepSelected(4);
            }
        } else {
            showPayPanel();
        }
    }

    private void showPayPanel() {
        // Clearing first cancels any running hide animation before the show animation starts.
        panelTop.clearAnimation();
        panelTop.startAnimation(showAnimOut);

        panelBottom.clearAnimation();
        panelBottom.startAnimation(showAnimIn);
    }

    public final void hidePayPanel() {
        panelTop.startAnimation(hideAnimOut);
        panelBottom.startAnimation(hideAnimIn);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both panels are updated when either animation of a pair ends, so the first one to finish
        // sets the final visibility and the second repeats it.
        if (animation == hideAnimIn || animation == hideAnimOut) {
            panelTop.clearAnimation();
            panelTop.setVisibility(View.INVISIBLE);
            panelBottom.clearAnimation();
            panelBottom.setVisibility(View.INVISIBLE);
        } else if (animation == showAnimIn || animation == showAnimOut) {
            panelTop.setVisibility(View.VISIBLE);
            panelBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onProductLoaded(ProEdition.ProEditionData editionData) {
        // Stored so the next purchase tap opens the pay panel instead of calling setPayView.
        this.editionData = editionData;
        bindProEdition(editionData);
        if (picView != null) {
            picView.setEnabled(true);
        }
    }

    @Override
    public final void onLoadFailed() {
        if (picView != null) {
            picView.setEnabled(true);
        }
    }

    @Override
    public final void onOrderFailed() {
        hidePayPanel();
    }

    @Override
    public final void onPayResult(int type, int code, String message) {
        // Only a code of 0 starts the follow-up; any other code is ignored.
        if (code == 0) {
            if (host != null) {
                try {
                    paymentHelper.getInstance().prepare(host).start();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void onPayFailed() {

    }
}
