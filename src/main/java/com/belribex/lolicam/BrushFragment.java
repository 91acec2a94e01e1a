/*
 * Builds a brush panel: the view is inflated, the four size-tab icons get state-list backgrounds,
 * and a horizontal list of scrawl brushes is filled from ScrawlLoader. Taps on the panel's layouts
 * go through onClick to BrushListener callbacks. The size tabs go through selectTab, which keeps
 * one icon selected and reports the size index. Callers drive setUndoEnabled and setRedoEnabled,
 * and every listener call is skipped while listener is null. The adapter and all click handling
 * exist only when a boolean resource allows them, because loadBrushes returns before creating them
 * otherwise.
 */
package com.belribex.lolicam;

import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.brush.entity.ScrawlFile;

import java.util.List;

public class BrushFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onBrushSizeChanged receives a zero-based index (0–3), while selectTab works with 1–4.
     */
    public interface BrushListener {
        void onCancel();
        void onConfirm();
        void onErase();
        void onCommit();
        void onRedo();
        void onBrushSizeChanged(int brushTab);
        void onScrawlFileSelected(ScrawlFile brush);
    }

    /**
     * Both icons start disabled in initViews; callers switch them through setUndoEnabled and
     * setRedoEnabled.
     */
    private ImageView undoButton;
    private ImageView redoButton;

    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private ImageView tab3Icon;
    private ImageView tab4Icon;

    private ConstraintLayout clearLayout;
    private ConstraintLayout closeLayout;
    private ConstraintLayout confirmLayout;
    private ConstraintLayout tab1Layout;
    private ConstraintLayout tab2Layout;
    private ConstraintLayout tab3Layout;
    private ConstraintLayout tab4Layout;
    private ConstraintLayout undoLayout;
    private ConstraintLayout redoLayout;

    private RecyclerView brushRecyclerView;
    /**
     * Stays null when loadBrushes returns early; selectBrush checks for this and does nothing
     * then.
     */
    private ScrawlAdapter adapter;
    /**
     * Starts at -1, which matches no tab, so the first selectTab call always runs; afterwards it
     * holds the last tab number passed in, 1 to 4 for the panel's tabs.
     */
    private int selectedTab = -1;

    /**
     * Package-private and assigned from outside; it may be null, and every callback site checks it
     * first.
     */
    BrushListener listener;

    /**
     * Created on the first tap of the clear layout and reused on later taps, so the same dialog
     * and erase hook are shown each time.
     */
    private TwoButtonDialog clearDialog;

    public static BrushFragment newInstance() {
        return new BrushFragment();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.bg, container, false);
        // initViews must run before loadBrushes, because loadBrushes uses the RecyclerView and the
        // layouts that initViews looks up.
        initViews(view);
        loadBrushes();
        return view;
    }

    private void initViews(View view) {
        undoButton = (ImageView) view.findViewById(R.id.f8);
        redoButton = (ImageView) view.findViewById(R.id.f7);
        tab1Icon = (ImageView) view.findViewById(R.id.fc);
        tab2Icon = (ImageView) view.findViewById(R.id.fb);
        tab3Icon = (ImageView) view.findViewById(R.id.fa);
        tab4Icon = (ImageView) view.findViewById(R.id.f_);
        clearLayout = (ConstraintLayout) view.findViewById(R.id.bo);
        closeLayout = (ConstraintLayout) view.findViewById(R.id.bn);
        confirmLayout = (ConstraintLayout) view.findViewById(R.id.bw);
        tab1Layout = (ConstraintLayout) view.findViewById(R.id.bv);
        tab2Layout = (ConstraintLayout) view.findViewById(R.id.bu);
        tab3Layout = (ConstraintLayout) view.findViewById(R.id.bt);
        tab4Layout = (ConstraintLayout) view.findViewById(R.id.bs);
        undoLayout = (ConstraintLayout) view.findViewById(R.id.br);
        redoLayout = (ConstraintLayout) view.findViewById(R.id.bq);
        brushRecyclerView = (RecyclerView) view.findViewById(R.id.ip);

        // Each tab icon gets a state list. When selected it shows a top-left to bottom-right
        // gradient with one stroke color; otherwise it shows a solid fill with another stroke
        // color. Both states of one tab share a corner radius read from that tab's own integer
        // resource, so the four tabs differ only in that radius.
        DrawableBuilders.StateListBuilder tab1Builder = DrawableBuilders.stateList()
                .addSelected(
                        DrawableBuilders.shape()
                                .gradient(GradientDrawable.Orientation.TL_BR,
                                        getHostActivity().getResources().getColor(R.color.bd),
                                        getHostActivity().getResources().getColor(R.color.bc))
                                .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                        getHostActivity().getResources().getColor(R.color.g4))
                                .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.am))
                                .build()
                );

        tab1Builder.defaultDrawable =
                DrawableBuilders.shape()
                        .solidFromRes(getHostActivity(), R.color.g1)
                        .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                getHostActivity().getResources().getColor(R.color.g3))
                        .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.am))
                        .build();

        // The selected flag that selectTab sets is what switches the icon between these two
        // drawables.
        tab1Builder.applyTo((View) tab1Icon);

        DrawableBuilders.StateListBuilder tab2Builder = DrawableBuilders.stateList()
                .addSelected(
                        DrawableBuilders.shape()
                                .gradient(GradientDrawable.Orientation.TL_BR,
                                        getHostActivity().getResources().getColor(R.color.bd),
                                        getHostActivity().getResources().getColor(R.color.bc))
                                .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                        getHostActivity().getResources().getColor(R.color.g4))
                                .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.al))
                                .build()
                );

        tab2Builder.defaultDrawable =
                DrawableBuilders.shape()
                        .solidFromRes(getHostActivity(), R.color.g1)
                        .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                getHostActivity().getResources().getColor(R.color.g3))
                        .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.al))
                        .build();

        tab2Builder.applyTo((View) tab2Icon);

        DrawableBuilders.StateListBuilder tab3Builder = DrawableBuilders.stateList()
                .addSelected(
                        DrawableBuilders.shape()
                                .gradient(GradientDrawable.Orientation.TL_BR,
                                        getHostActivity().getResources().getColor(R.color.bd),
                                        getHostActivity().getResources().getColor(R.color.bc))
                                .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                        getHostActivity().getResources().getColor(R.color.g4))
                                .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.ak))
                                .build()
                );

        tab3Builder.defaultDrawable =
                DrawableBuilders.shape()
                        .solidFromRes(getHostActivity(), R.color.g1)
                        .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                getHostActivity().getResources().getColor(R.color.g3))
                        .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.ak))
                        .build();


        tab3Builder.applyTo((View) tab3Icon);


        DrawableBuilders.StateListBuilder tab4Builder = DrawableBuilders.stateList()
                .addSelected(
                        DrawableBuilders.shape()
                                .gradient(GradientDrawable.Orientation.TL_BR,
                                        getHostActivity().getResources().getColor(R.color.bd),
                                        getHostActivity().getResources().getColor(R.color.bc))
                                .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                        getHostActivity().getResources().getColor(R.color.g4))
                                .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.aj))
                                .build()
                );

        tab4Builder.defaultDrawable =
                DrawableBuilders.shape()
                        .solidFromRes(getHostActivity(), R.color.g1)
                        .strokeDp(getHostActivity(), dpStrokeWidth(getHostActivity()),
                                getHostActivity().getResources().getColor(R.color.g3))
                        .cornerRadiusFromDp(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.aj))
                        .build();

        tab4Builder.applyTo((View) tab4Icon);

        // Undo and redo start disabled and tab 2 is preselected. If listener is still null at this
        // point, no size is reported. Because selectedTab then already equals 2, a later tap on
        // tab 2 reports nothing either.
        setUndoEnabled(false);
        setRedoEnabled(false);
        selectTab(2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushRecyclerView.setLayoutManager(layoutManager);
        // Without an item animator, adapter updates such as the notifyDataSetChanged in
        // clearBrushes redraw rows with no change animation.
        brushRecyclerView.setItemAnimator(null);
    }

    private void loadBrushes() {
        // When the boolean resource is false the method stops here. No adapter is created and no
        // click listener is attached, so taps on close, confirm, tabs, undo, redo and clear do
        // nothing.
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.m)) return;
        adapter = new ScrawlAdapter(this, getHostActivity());
        brushRecyclerView.setAdapter(adapter);
        // Items are separated by 5 dp converted to pixels, while the edge values are converted
        // from 0 dp.
        final int edgePx = DensityUtil.dpToPx(getHostActivity(), 0);
        final int spacePx = DensityUtil.dpToPx(getHostActivity(), 5);
        brushRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacePx, 0,
                spacePx, 0, edgePx, edgePx));
        // The brush list is returned by this call and handed to the adapter in a single setItems
        // call.
        List<ScrawlFile> filters = ScrawlLoader.loadScrawlFiles(getHostActivity());
        adapter.setItems(filters, true);
        closeLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        redoLayout.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    /**
     * The enabled flag and the icon change together: the flag decides whether the view responds,
     * and one of two drawables shows the state. initViews calls this with false, so undoButton
     * must already be looked up by then.
     */
    public final void setUndoEnabled(final boolean enabled) {
        if (enabled) {
            undoButton.setEnabled(true);
            undoButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.hl));
        } else {
            undoButton.setEnabled(false);
            undoButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.hk));
        }
    }

    /**
     * Works like setUndoEnabled, but for the redo icon and its own pair of drawables.
     */
    public final void setRedoEnabled(final boolean enabled) {
        if (enabled) {
            redoButton.setEnabled(true);
            redoButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.hj));
        } else {
            redoButton.setEnabled(false);
            redoButton.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.hi));
        }
    }

    /**
     * Returns early when the tab is already selected, so repeated taps send no duplicate size
     * callbacks. Otherwise all four icons are cleared and one is selected; for example,
     * selectTab(3) selects tab3Icon and reports 2. A number outside 1 to 4 is still stored in
     * selectedTab, but it leaves every icon unselected and reports nothing.
     */
    private void selectTab(int brushTab) {
        if (selectedTab == brushTab) {
            return;
        }
        selectedTab = brushTab;
        tab1Icon.setSelected(false);
        tab2Icon.setSelected(false);
        tab3Icon.setSelected(false);
        tab4Icon.setSelected(false);
        // tabs are numbered from 1, the listener gets a zero-based index
        switch (brushTab) {
            case 1:
                tab1Icon.setSelected(true);
                if (listener != null) {
                    listener.onBrushSizeChanged(0);
                }
                break;
            case 2:
                tab2Icon.setSelected(true);
                if (listener != null) {
                    listener.onBrushSizeChanged(1);
                }
                break;
            case 3:
                tab3Icon.setSelected(true);
                if (listener != null) {
                    listener.onBrushSizeChanged(2);
                }
                break;
            case 4:
                tab4Icon.setSelected(true);
                if (listener != null) {
                    listener.onBrushSizeChanged(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the tapped brush to the listener and then files a usage report carrying the brush
     * id. Both happen only when the adapter and listener exist, and brush must then be non-null
     * because getBrushId is called on it.
     */
    public final void selectBrush(ScrawlFile brush) {
        if (adapter == null) {
            return;
        }
        if (listener != null) {
            listener.onScrawlFileSelected(brush);
            new ResStatReporter(getHostActivity()).addUseInfo("use", "localbrush", brush.getBrushId()).report();
        }
    }

    /**
     * Refreshes the pro status of the adapter's items and redraws the list; no item is removed. It
     * needs the adapter that loadBrushes creates. An exception from the redraw goes to
     * CrashReporter and is not rethrown.
     */
    public final void clearBrushes() {
        adapter.refreshProStatus();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so each case must match the id of a layout registered in
        // loadBrushes.
        switch (view.getId()) {
            // Close and confirm both hide the panel before notifying the listener, so the hide is
            // already requested when the callback runs.
            case R.id.bn:
                hideFragment(this);
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.bo:
                if (clearDialog == null) {
                    clearDialog = new TwoButtonDialog(getHostActivity(), getHostActivity().getResources().getString(R.string.ba));
                    // The erase callback is hooked to the dialog's cancelListener field, so the
                    // button that field serves is the one that erases.
                    clearDialog.cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onErase();
                            }
                        }
                    };
                }
                clearDialog.show();
                break;
            case R.id.bq:
                if (listener != null) {
                    listener.onRedo();
                }
                break;
            // The undo layout reports onCommit to the listener.
            case R.id.br:
                if (listener != null) {
                    listener.onCommit();
                }
                break;
            // Tab layouts map to tab numbers in reverse id order: bs is tab 4 and bv is tab 1.
            case R.id.bs:
                selectTab(4);
                break;
            case R.id.bt:
                selectTab(3);
                break;
            case R.id.bu:
                selectTab(2);
                break;
            case R.id.bv:
                selectTab(1);
                break;
            case R.id.bw:
                hideFragment(this);
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }
}
