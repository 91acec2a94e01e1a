/*
 * Shows a horizontal strip of image adjustments with a value slider, and reports taps and slider
 * moves to an AdjustmentListener. onCreateView inflates the layout, initViews wires the list
 * (setupRecycler builds the adjustment set) and finds the three sliders, then setupSeekBars
 * attaches their listeners. Tapping an item either sends a locked item to the payment screen or
 * makes it selectedAdjustment and shows one of the plain, start-point or bling sliders, chosen by
 * isDoubleEndIntensity and mode. Slider listeners write the new intensity into selectedAdjustment,
 * and showValue places a percentage bubble that uiHandler hides 1.5 seconds later.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.widget.BlingSeekBar;
import com.belribex.lolicam.widget.StartPointSeekBar;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class IntensityFragment extends BaseFragment {
    /**
     * Built by setupRecycler and updated in place by applyIntensities, so it is null until
     * onCreateView has run.
     */
    List<Adjustment> adjustments;
    private AdjustmentAdapter adapter;
    private BlingSeekBar blingSeekBar;
    /**
     * Optional host callback; every use checks it for null first.
     */
    AdjustmentListener listener;
    /**
     * Message 1 hides the value bubble. showValue posts this message with a delay.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                IntensityFragment.this.seekBarLayout.setVisibility(View.GONE);
            }
        }
    };
    private StartPointSeekBar startPointSeekBar;
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    /**
     * Null until the first unlocked item is tapped; the plain slider skips writing intensity while
     * it is null.
     */
    private Adjustment selectedAdjustment;
    private RelativeLayout seekBarLayout;
    private RelativeLayout valueLayout;
    private TextView valueText;
    /**
     * Cached pro status, read once in setupSeekBars and re-read by refreshProState before each
     * item's lock check.
     */
    private boolean proUnlocked;
    /**
     * Intensity as a fraction of one, scaled by 100 when a mode 17 item or a bling slider is
     * restored; zero means use the adjustment's own intensity instead. Bling moves, and
     * plain-slider moves while mode 17 is selected, reset it to zero.
     */
    float savedIntensity;

    public static IntensityFragment newInstance() {
        return new IntensityFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bb, container, false);
        this.initViews(view);
        this.setupSeekBars();
        return view;
    }

    private void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.hr);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        this.setupRecycler();
        this.seekBar = view.findViewById(R.id.jc);
        this.initLayouts(view);
        this.startPointSeekBar = view.findViewById(R.id.kb);
        this.blingSeekBar = view.findViewById(R.id.jb);
    }

    private void initLayouts(View view) {
        this.seekBarLayout = view.findViewById(R.id.ib);
        this.valueLayout = view.findViewById(R.id.ia);
        DrawableBuilders.shape().solidFromHex("#000000").cornerRadiusFromDp(this.getContext(), 6.0F).applyTo(this.valueLayout);
        this.valueText = view.findViewById(R.id.mq);
    }

    /**
     * Puts "value%" in the bubble and slides it along a track as wide as the screen minus 36 dp.
     * The fraction is clamped to 0.08..0.92 so the 48 dp bubble stays on screen, and leftMargin
     * centres the bubble at fraction times the track width. Each call drops the pending hide
     * message and arms a new 1500 ms one, so the bubble stays up while the user keeps dragging.
     */
    private void showValue(int value, boolean centered) {
        this.seekBarLayout.setVisibility(View.VISIBLE);
        int trackWidth = this.screenWidth - DensityUtil.dpToPx(this.getContext(), 36.0F);
        int bubbleWidth = DensityUtil.dpToPx(this.getContext(), 48.0F);
        String text = value + "%";
        this.valueText.setText(text);
        byte maxValue = 100;
        // A centred bar runs from -100 to 100, so map it onto 0..100 for positioning.
        if (centered) {
            // Example: -40 becomes 60 and then 30, so the bubble sits at 30% of the track while
            // its text, already set above, still reads -40%.
            value += 100;
            value /= 2;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.seekBarLayout.getLayoutParams();
        float fraction = (float) value / (float) maxValue;
        if ((double) fraction < 0.08D) {
            fraction = 0.08F;
        }

        if (fraction > 0.92F) {
            fraction = 0.92F;
        }

        // The value parameter is reused for the margin in pixels. Example: value 50 on a 1080 px
        // wide screen at density 3 gives a track of 972 and a bubble of 144, so the margin is 0.5
        // × 972 − 72 = 414.
        value = (int) (fraction * trackWidth - bubbleWidth / 2);
        layoutParams.leftMargin = value;
        this.seekBarLayout.setLayoutParams(layoutParams);
        this.uiHandler.removeMessages(1);
        this.uiHandler.sendEmptyMessageDelayed(1, 1500L);
    }

    /**
     * Called before every item click, so a purchase made since the last tap unlocks the item at
     * once.
     */
    public final void refreshProState() {
        boolean unlocked = ProStatusChecker.check(this.getContext(), this.getContext().getResources().getBoolean(R.bool.h), this.getContext().getResources().getString(R.string.as), this.getContext().getResources().getString(R.string.au));
        if (this.proUnlocked != unlocked) {
            this.proUnlocked = unlocked;
        }

    }

    /**
     * Reads the first pro status, then hooks the three sliders. The plain slider forwards to the
     * listener only when fromUser is true, so setProgress calls from item clicks and
     * applyIntensities update the adjustment and the bubble without notifying the host. The
     * start-point and bling listeners always notify and mark the adjustment as set by the user.
     */
    private void setupSeekBars() {
        this.proUnlocked = ProStatusChecker.check(this.getContext(), this.getContext().getResources().getBoolean(R.bool.h), this.getContext().getResources().getString(R.string.as), this.getContext().getResources().getString(R.string.au));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (IntensityFragment.this.selectedAdjustment != null) {
                    IntensityFragment.this.selectedAdjustment.setIntensity(progress);
                    IntensityFragment.this.selectedAdjustment.setFromUser(fromUser);
                    // Any plain-slider move on a mode 17 item drops the saved fraction, so the
                    // next selection of that item restores from the adjustment's own intensity.
                    if (IntensityFragment.this.selectedAdjustment.getMode() == 17) {
                        IntensityFragment.this.savedIntensity = (0.0F);
                    }
                }

                if (IntensityFragment.this.listener != null && IntensityFragment.this.selectedAdjustment != null && fromUser) {
                    IntensityFragment.this.listener.onAdjustmentChanged(IntensityFragment.this.selectedAdjustment, progress);
                }

                IntensityFragment.this.showValue(progress, false);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartPointChanged(float point) {
                if (IntensityFragment.this.selectedAdjustment != null) {
                    IntensityFragment.this.selectedAdjustment.setIntensity(point);
                    IntensityFragment.this.selectedAdjustment.setFromUser(true);
                }

                if (IntensityFragment.this.listener != null) {
                    // The adjustment gets the float point, but the listener gets it truncated to
                    // int. It is called even while selectedAdjustment is null.
                    IntensityFragment.this.listener.onAdjustmentChanged(IntensityFragment.this.selectedAdjustment, (int) point);
                }

                // Passed as centred, so the bubble uses the -100..100 to 0..100 mapping in
                // showValue.
                IntensityFragment.this.showValue((int) point, true);
            }
        });
        this.blingSeekBar.setOnSeekBtnClick(new BlingSeekBar.OnSeekBtnClickListener() {
            @Override
            public final void onPositionSelected(int value) {
                // Unlike the other two sliders, a bling move shows no value bubble.
                IntensityFragment.this.savedIntensity = (0.0F);
                if (IntensityFragment.this.selectedAdjustment != null) {
                    IntensityFragment.this.selectedAdjustment.setIntensity(value);
                    IntensityFragment.this.selectedAdjustment.setFromUser(true);
                }

                if (IntensityFragment.this.listener != null) {
                    IntensityFragment.this.listener.onAdjustmentChanged(IntensityFragment.this.selectedAdjustment, value);
                }

            }
        });
    }

    private void setupRecycler() {

        // Two package names get an explicit list of adjustment modes in display order; any other
        // package gets the factory default list.
        if (getContext().getPackageName().equals("com.belribex.vapor")) {
            this.adjustments = AdjustmentFactory.createAdjustments(this.getActivity(), 15, 19, 20, 2
                    , 3, 4, 8, 9, 7);
        } else if (getContext().getPackageName().equals("com.belribex.lolicam")) {
            this.adjustments = AdjustmentFactory.createAdjustments(this.getActivity(), 17, 21, 16, 2, 3, 6,
                    4, 8, 9, 7);

        } else {
            this.adjustments = AdjustmentFactory.createAdjustments(this.getActivity());


        }
        // The click listener must be set before items are shown, since every tap goes through it.
        this.adapter = new AdjustmentAdapter(this, this.getContext());
        this.adapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                IntensityFragment.this.refreshProState();
                Adjustment adjustment = (Adjustment) IntensityFragment.this.adapter.getItem(position);
                // A locked item leaves the selection unchanged. The scene label is chosen by mode
                // (15, 17 or 19; any other mode keeps the empty string) and passed to NoticeHelper
                // under the a or b test key, chosen by the stored test type, before
                // PaymentActivity opens.
                if (!adjustment.isFree() && !IntensityFragment.this.proUnlocked) {
                    String scene = "";
                    switch (adjustment.getMode()) {
                        case 15:
                            scene = "从调节-胶片";
                            break;
                        case 17:
                            scene = "从编辑Bling";
                            break;
                        case 19:
                            scene = "从调节-干扰";
                    }

                    if (BelribexPrefs.getInt(IntensityFragment.this.getActivity(), ProPicPrefs.proTestTypeKey) == 0) {
                        NoticeHelper.showMessageSafely(IntensityFragment.this.getContext(), "pro_introduction_test_a", scene);
                    } else {
                        NoticeHelper.showMessageSafely(IntensityFragment.this.getContext(), "pro_introduction_test_b", scene);
                    }

                    // This second call always passes the mode 17 label, whatever item was tapped.
                    NoticeHelper.showMessageSafely(IntensityFragment.this.getContext(), "pro_new_introduction", "从编辑Bling");
                    PaymentActivity.start(IntensityFragment.this.getContext(), scene);
                } else {
                    IntensityFragment.this.selectedAdjustment = adjustment;
                    // Scrolls the tapped item toward the centre with a 58.5 dp offset, then marks
                    // it selected in the adapter.
                    RecyclerViewHelper.scrollToCenter(IntensityFragment.this.recyclerView, position, (int) (DensityUtil.dpToPx(IntensityFragment.this.getContext(), 58.5F)));
                    IntensityFragment.this.adapter.setSelectedPosition(position);
                    // isDoubleEndIntensity 2 picks the bling slider and 1 the start-point slider.
                    // Otherwise the plain seekBar is used, and mode 17 first tries the saved
                    // fraction. Each branch shows exactly one slider and hides the other two.
                    if (IntensityFragment.this.selectedAdjustment.isDoubleEndIntensity == 2) {
                        IntensityFragment.this.seekBar.setVisibility(View.INVISIBLE);
                        IntensityFragment.this.blingSeekBar.setVisibility(View.VISIBLE);
                        if (IntensityFragment.this.savedIntensity != 0.0F) {
                            // savedIntensity is a fraction, so 0.35 restores progress 35. The
                            // bling slider takes the float as is.
                            IntensityFragment.this.blingSeekBar.setProgress(IntensityFragment.this.savedIntensity * 100.0F);
                        } else {
                            IntensityFragment.this.blingSeekBar.setProgress(IntensityFragment.this.selectedAdjustment.getIntensity());
                        }

                        IntensityFragment.this.startPointSeekBar.setVisibility(View.INVISIBLE);
                    } else if (IntensityFragment.this.selectedAdjustment.isDoubleEndIntensity == 1) {
                        IntensityFragment.this.seekBar.setVisibility(View.INVISIBLE);
                        IntensityFragment.this.startPointSeekBar.setProgress(IntensityFragment.this.selectedAdjustment.getIntensity());
                        IntensityFragment.this.startPointSeekBar.setVisibility(View.VISIBLE);
                        IntensityFragment.this.blingSeekBar.setVisibility(View.INVISIBLE);
                    } else if (IntensityFragment.this.selectedAdjustment.getMode() == 17) {
                        if (IntensityFragment.this.savedIntensity != 0.0F) {
                            // The plain seekBar takes only whole numbers, so 0.357 restores 35.
                            IntensityFragment.this.seekBar.setProgress((int) (IntensityFragment.this.savedIntensity * 100.0F));
                        } else {
                            IntensityFragment.this.seekBar.setProgress((int) IntensityFragment.this.selectedAdjustment.getIntensity());
                        }

                        IntensityFragment.this.startPointSeekBar.setVisibility(View.INVISIBLE);
                        IntensityFragment.this.seekBar.setVisibility(View.VISIBLE);
                        IntensityFragment.this.blingSeekBar.setVisibility(View.INVISIBLE);
                    } else {
                        IntensityFragment.this.startPointSeekBar.setVisibility(View.INVISIBLE);
                        IntensityFragment.this.seekBar.setProgress((int) IntensityFragment.this.selectedAdjustment.getIntensity());
                        IntensityFragment.this.seekBar.setVisibility(View.VISIBLE);
                        IntensityFragment.this.blingSeekBar.setVisibility(View.INVISIBLE);
                    }

                    // The host is told only after the sliders are set. Their programmatic
                    // onProgressChanged calls were not forwarded, because fromUser was false.
                    if (IntensityFragment.this.listener != null) {
                        IntensityFragment.this.listener.onAdjustmentSelected(IntensityFragment.this.selectedAdjustment);
                    }
                }

            }
        };
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setItems(this.adjustments, true);
        int innerSpacing = DensityUtil.dpToPx(this.getContext(), 6.0F);
        int edgeSpacing = DensityUtil.dpToPx(this.getContext(), 9.0F);
        // Spacing is 9 dp and 6 dp, converted to pixels once, when the list is built.
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(edgeSpacing, 0, edgeSpacing, 0, innerSpacing, innerSpacing));
    }

    /**
     * Pushes intensities computed elsewhere for modes 12, 15 and 9 into every matching adjustment,
     * then moves the visible slider if the selected item has one of those modes. Mode 15 drives
     * the start-point slider and modes 12 and 9 the plain seekBar, with progress truncated to int.
     * Adjustments of other modes are left alone, and a mode missing from the list is simply
     * skipped.
     */
    public final void applyIntensities(float intensity12, float intensity15, float intensity9, boolean fromUser12, boolean fromUser15, boolean fromUser9) {
        Iterator<Adjustment> iterator = this.adjustments.iterator();

        Adjustment adjustment;
        while (iterator.hasNext()) {
            adjustment = iterator.next();
            if (adjustment.getMode() == 12) {
                adjustment.setIntensity(intensity12);
                adjustment.setFromUser(fromUser12);
            }

            if (adjustment.getMode() == 15) {
                adjustment.setIntensity(intensity15);
                adjustment.setFromUser(fromUser15);
            }

            if (adjustment.getMode() == 9) {
                adjustment.setIntensity(intensity9);
                adjustment.setFromUser(fromUser9);
            }
        }

        if (this.selectedAdjustment != null && this.selectedAdjustment.getMode() == 12) {
            this.seekBar.setProgress((int) intensity12);
        }

        if (this.selectedAdjustment != null && this.selectedAdjustment.getMode() == 15) {
            this.startPointSeekBar.setProgress((int) intensity15);
        }

        adjustment = this.selectedAdjustment;
        if (adjustment != null) {
            if (adjustment.getMode() == 9) {
                this.seekBar.setProgress((int) intensity9);
            }
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public final void notifyAdapter() {
        if (this.adapter != null) {
            this.adapter.refreshUnlockState();
        }
    }

    /**
     * Rebinds every item so its label follows the new locale.
     */
    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host. onAdjustmentSelected follows an unlocked tap, and
     * onAdjustmentChanged follows slider moves with an int intensity.
     */
    public interface AdjustmentListener {
        void onAdjustmentSelected(Adjustment adjustment);

        void onAdjustmentChanged(Adjustment adjustment, int intensity);
    }
}
