/*
 * Shows the main purchase screen, with an auto-scaling preview pager, a sale or single price, a
 * pay hint that depends on login state, and a sliding pay panel. Each time the view is created a
 * show count in ProPicPrefs goes up, and that count is sent with every order-button event together
 * with the introduction text passed to setIntroduction. A purchase first logs the click and checks
 * availability. It then either tells the host the step is done when no product data has arrived,
 * or animates the pay panel in. Product data from the PaymentListener callbacks fills the prices
 * and pay-method visibility and re-enables the pay button. A successful payment result finishes
 * the host activity.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.entity.ProEdition;
import com.belribex.lolicam.BannerAdapter;
import com.belribex.lolicam.BaseFragment;
import com.belribex.lolicam.DrawableBuilders;
import com.belribex.lolicam.EventStatistics;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.NoticeHelper;
import com.belribex.lolicam.PaymentFragment;
import com.belribex.lolicam.ProPicPrefs;
import com.belribex.lolicam.ProStatusChecker;
import com.belribex.lolicam.UserSettings;
import com.belribex.lolicam.widget.AutoScaleViewPager;

import java.util.ArrayList;
import java.util.List;

public class PaymentUIFragment extends BaseFragment implements View.OnClickListener , Animation.AnimationListener, PaymentFragment.PaymentListener {

    /**
     * Set from the host on attach and cleared on detach, so every use below checks it for null
     * first.
     */
    private PaymentFragment.PurchaseCallback callback;

    // Top
    private TextView titleText;
    /**
     * Receives touches forwarded from the gradient area; its page type is chosen by
     * setIntroduction.
     */
    private AutoScaleViewPager previewPager;

    // Bottom
    private TextView priceText;
    private TextView salePriceText;
    private TextView originPriceText;
    private TextView singlePriceText;

    // Pay Panel
    private View panelTop;
    private View panelBottom;
    /**
     * The purchase button; setPayView disables it while product data is awaited, and
     * onProductLoaded or onLoadFailed enables it again.
     */
    private View payView;
    private View wechatPayView;
    private View qqPayView;
    private View alipayView;
    private Animation showAnimIn;
    private Animation hideAnimIn;
    private Animation showAnimOut;
    private Animation hideAnimOut;

    // User
    private TextView payHintText;

    // state
    private String introText;
    private ProEdition.ProEditionData editionData;
    /**
     * Only ever set to true, in updatePriceText, and never reset.
     */
    private boolean loggedIn;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement PurchaseCallback.
        callback = (PaymentFragment.PurchaseCallback) host;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.br, container, false);

        initViews(root);

        // Counts every time the view is created; the order buttons later send this count as
        // "pro_order_feed_count".
        ProPicPrefs.incrementProShowCount(getHostActivity());

        return root;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
    }

    private void initViews(View root) {

        panelTop = root.findViewById(R.id.fn);
        panelBottom = root.findViewById(R.id.fm);

        // Paints the area with a top-to-bottom gradient of three color resources.
        DrawableBuilders.shape().gradientThreeColors(GradientDrawable.Orientation.TOP_BOTTOM,
                getResources().getColor(R.color.et), getResources().getColor(R.color.er),getResources().getColor(R.color.es)).applyTo(root.findViewById(R.id.ij));

        // The listener returns whatever the pager returns, so drags on this area scroll the pager.
        // previewPager is assigned further down, but this only runs on a touch, after initViews
        // has finished.
        root.findViewById(R.id.ij).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return previewPager.dispatchTouchEvent(event);
            }
        });

        payView = root.findViewById(R.id.fp);
        payView.setOnClickListener(this);
        root.findViewById(R.id.ak).setOnClickListener(this);
        salePriceText = (TextView) root.findViewById(R.id.m1);
        originPriceText = (TextView) root.findViewById(R.id.m0);
        singlePriceText = (TextView) root.findViewById(R.id.m2);
        payHintText = (TextView) root.findViewById(R.id.lx);

        // When the boolean resource is true the hint is hidden and the price and hint views get no
        // click listener, so only the pay button can start a purchase.
        if (getResources().getBoolean(R.bool.h)) {
            payHintText.setVisibility(View.GONE);
        } else {
            salePriceText.setOnClickListener(this);
            originPriceText.setOnClickListener(this);
            payHintText.setOnClickListener(this);
        }

        // Must run after payHintText is found, because updatePriceText writes into it when the
        // user is logged in.
        updatePriceText();

        // Six page ids, 1 to 6, are handed to BannerAdapter as the pager's content.
        List<Integer> imgIds = new ArrayList<>();

        imgIds.add(1);
        imgIds.add(2);
        imgIds.add(3);
        imgIds.add(4);
        imgIds.add(5);
        imgIds.add(6);

        previewPager = (AutoScaleViewPager) root.findViewById(R.id.n7);
        // Keeps up to three pages on each side of the current page alive.
        previewPager.setOffscreenPageLimit(3);
        previewPager.setBaseAdapter(new BannerAdapter(getContext(), imgIds));

        root.findViewById(R.id.ey).setOnClickListener(this);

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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ak:
                getHostActivity().onBackPressed();
                break;
            case R.id.fd:
                if (callback != null) {
                    // Each of the three pay-method buttons logs the show count and the
                    // introduction text, then selects step 2, 3 or 1 respectively.
                    EventStatistics.recordEvent(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));

                    EventStatistics.recordEvent(getHostActivity(), "pro_order_click", introText);
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_click", introText);
                    callback.onStepSelected(2);
                }
                break;
            case R.id.ey:
                hidePayPanel();
                break;
            case R.id.f5:
                if (callback != null) {
                    EventStatistics.recordEvent(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));

                    EventStatistics.recordEvent(getHostActivity(), "pro_order_click", introText);
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_click", introText);
                    callback.onStepSelected(3);
                }
                break;
            case R.id.ex:
                if (callback != null) {
                    EventStatistics.recordEvent(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_feed_count", String.valueOf(ProPicPrefs.getProShowCount(getHostActivity())));

                    EventStatistics.recordEvent(getHostActivity(), "pro_order_click", introText);
                    NoticeHelper.showMessageSafely(getHostActivity(), "pro_order_click", introText);
                    callback.onStepSelected(1);
                }
                break;
            case R.id.fp:
                onBuyClick();
                break;
            // A logged-in user goes straight to the purchase; anyone else is sent to the binding
            // screen first.
            case R.id.lx:
                if (loggedIn) {
                    onBuyClick();
                } else {
                    BindingActivity.start(getHostActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * previewPager must already exist, so this may only be called after onCreateView. The keywords
     * are tested in order, so text containing both "画笔" and "模板" gets type 2; text with none of
     * the three keywords, or null, gets type 1.
     */
    public final void setIntroduction(String introduction) {
        this.introText = introduction;
        EventStatistics.recordEvent(getContext(), "pro_introduction", introText);
        if (introduction != null) {
            if (introduction.contains("画笔")) {
                previewPager.setType(2);
            } else if (introduction.contains("模板")) {
                previewPager.setType(3);
            } else  if (introduction.contains("贴纸")) {
                previewPager.setType(4);
            } else {
                previewPager.setType(1);
            }
        } else {
            previewPager.setType(1);
        }
    }

    /**
     * The click is logged before the availability check, so it is recorded even when the toast
     * then stops the purchase.
     */
    public final void onBuyClick() {
        if (introText != null) {
            EventStatistics.recordEvent(getHostActivity(), "pro_buy_click", introText);
            NoticeHelper.showMessageSafely(getHostActivity(), "pro_buy_click", introText);
        }

        if (!LoliCamApplication.checkAvailable()) {
            Toast.makeText(getContext(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }

        handlePayClick(payView);
    }

    /**
     * Builds the hint as prefix + "：" + bound name + VIP suffix. A bind state of "1" picks the
     * other prefix, and any user type other than "0" picks the other suffix. Without a token, and
     * if not already logged in, the text is left unchanged.
     */
    public final void updatePriceText() {
        if (!ProStatusChecker.getToken(getHostActivity()).equals("")) {
            loggedIn = true;
        }

        if (loggedIn) {
            String payHint = getString(R.string.cy);
            if (ProStatusChecker.getBindState(getHostActivity()).equals("1")) {
                payHint = getString(R.string.d3);
            }

            String vipPayHint = getString(R.string.d1);
            String userType = UserSettings.getUserType(LoliCamApplication.instance);
            if (!userType.equals("0")) {
                vipPayHint = getString(R.string.d2);
            }

            payHintText.setText(payHint + "：" + ProStatusChecker.getBindName(getHostActivity()) + vipPayHint);
        }
    }

    /**
     * Always returns true. While the pay panel is visible it does nothing else; otherwise it
     * finishes the activity with a custom exit transition.
     */
    public final boolean handleBack() {
        if (panelBottom.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            getHostActivity().finish();
            getHostActivity().overridePendingTransition(R.anim.u, R.anim.v);
            return true;
        }
    }

    /**
     * An empty or null origin price hides the sale and original views and shows only the single
     * price. With an origin of "30" and a price of "18", "30" is struck through and "18" appears
     * as the sale price.
     */
    private void bindPrices(String price, String originPrice) {
        if (priceText != null) {
            priceText.setText(price);
        }
        if (TextUtils.isEmpty(originPrice)) {
            if (originPriceText != null) {
                originPriceText.setVisibility(View.GONE);
            }
            if (salePriceText != null) {
                salePriceText.setVisibility(View.GONE);
            }
            if (singlePriceText != null) {
                singlePriceText.setText(price);
            }
        } else {
            if (originPriceText != null) {
                originPriceText.setText(originPrice);
                // ORs the strike-through flag into the existing paint flags so the others are
                // kept.
                originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (salePriceText != null) {
                salePriceText.setText(price);
            }
            if (singlePriceText != null) {
                singlePriceText.setVisibility(View.GONE);
            }
        }
    }

    private void bindProEdition(ProEdition.ProEditionData editionData) {
        bindPrices(editionData.getPrice(), editionData.getOriginPrice());
        ProEdition.PaySwitch paySwitch = editionData.getPaySwitch();
        // Only wechatPayView is null-checked; the other two pay-method views are assumed to be
        // found along with it.
        if (paySwitch != null && wechatPayView != null) {
            wechatPayView.setVisibility(paySwitch.isWechatPay() ? View.VISIBLE : View.GONE);
            qqPayView.setVisibility(paySwitch.isQqPay() ? View.VISIBLE : View.GONE);
            alipayView.setVisibility(paySwitch.isAlipay() ? View.VISIBLE : View.GONE);
        }
    }

    private void setPayView(View view) {
        payView = view;
        if (payView != null) {
            payView.setEnabled(false);
        }

        if (callback != null) {
            callback.onStepDone();
        }
    }

    /**
     * Without product data the host is told the step is done; with it the pay panel slides in.
     */
    private void handlePayClick(View view) {
        if (editionData == null) {
            setPayView(view);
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

    final void hidePayPanel() {
        panelTop.startAnimation(hideAnimOut);
        panelBottom.startAnimation(hideAnimIn);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both panels are updated when either animation of a pair ends, so the visibility checks
        // in handleBack reflect the last finished animation.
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
        if (payView != null) {
            payView.setEnabled(true);
        }
    }

    @Override
    public final void onLoadFailed() {
        if (payView != null) {
            payView.setEnabled(true);
        }
    }

    @Override
    public final void onOrderFailed() {
        hidePayPanel();
    }

    @Override
    public final void onPayResult(int type, int code, String message) {
        // Only a code of 0 closes the screen; other codes leave it open.
        if (code == 0) {
            getHostActivity().finish();
        }
    }

    @Override
    public final void onPayFailed() {

    }
}
