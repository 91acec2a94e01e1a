/*
 * Lays out a row of title tabs that share the screen width equally. Each tab shows the name of a
 * StickerConfig or TemplateConfig list bean, with a state-driven text color and an indicator
 * image. setItems computes the tab width before handing the list to the base class. bindView
 * applies that width and styles each view once. setSelectedIndex flips the selected state on the
 * old and new tabs.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.TemplateConfig;

import java.util.List;

public final class TitleTabAdapter extends AdapterCallbacks<Object> {
    /**
     * Screen width divided by the item count using integer division: 1080 px over 4 items gives
     * 270 px per tab.
     */
    private int itemWidth;
    private int screenWidth;
    /**
     * Starts at 0, so the first tab is selected before any call.
     */
    private int selectedIndex = 0;

    public TitleTabAdapter(Context appContext) {
        super(appContext);
        this.screenWidth = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.bz)};
    }

    @Override
    public final void setItems(List<Object> items, boolean refresh) {
        // Requires a non-empty list, because the width is divided by its size; it must be computed
        // before the base class binds the rows.
        this.itemWidth = this.screenWidth / items.size();
        super.setItems(items, refresh);
    }

    @Override
    public final void bindView(int position, View view, int viewType, Object obj) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = this.itemWidth;
        view.setLayoutParams(params);
        TextView titleText = (TextView) ViewFinder.find(view, R.id.lu);
        // Items of any other type get an empty title.
        String name = "";
        if (obj instanceof StickerConfig.ListBean) {
            name = ((StickerConfig.ListBean) obj).getName();
        } else if (obj instanceof TemplateConfig.ListBean) {
            name = ((TemplateConfig.ListBean) obj).getName();
        }
        titleText.setText(name);
        // The tag marks a TextView that is already styled, so the color state list is built only
        // once per view, even across recycling.
        if (titleText.getTag() == null) {
            applyTextStyle(titleText);
            titleText.setTag(new Object());
        }
        titleText.setSelected(selectedIndex == position);
        ImageView arrowView = (ImageView) ViewFinder.find(view, R.id.lv);
        // A drawable that is already present means the state list was applied in an earlier bind.
        if (arrowView.getDrawable() == null) {
            applyImageStyle(arrowView);
        }
        arrowView.setSelected(selectedIndex == position);
    }

    private static void applyTextStyle(TextView textView) {
        // One color is used for the selected state and another for every other state, so
        // setSelected alone switches the text color.
        DrawableBuilders.ColorStateListBuilder colorStateListBuilder = DrawableBuilders.colorStateList().addSelected(textView.getContext().getResources().getColor(R.color.e0));
        colorStateListBuilder.normalColor = textView.getContext().getResources().getColor(R.color.dz);
        textView.setTextColor(colorStateListBuilder.build());
    }

    private static void applyImageStyle(ImageView imageView) {
        Context context = imageView.getContext();
        // The selected state stacks two rounded shapes, the second inset by 3, so the first shows
        // around its edge; the default state is one solid shape in the inner layer's color, with
        // no corner radius.
        DrawableBuilders.StateListBuilder stateListBuilder = DrawableBuilders.stateList()
                .addSelected(DrawableBuilders.layers()
                        .addWithInset(DrawableBuilders.shape().solid(imageView.getContext().getResources().getColor(R.color.dy)).cornerRadiusFromDp(imageView.getContext(), (float) imageView.getContext().getResources().getInteger(R.integer.a2)).build(), context, 0.0f)
                        .addWithInset(DrawableBuilders.shape().solid(imageView.getContext().getResources().getColor(R.color.dx)).cornerRadiusFromDp(imageView.getContext(), (float) imageView.getContext().getResources().getInteger(R.integer.a2)).build(), context, 3.0f)
                        .build());
        stateListBuilder.defaultDrawable = DrawableBuilders.shape().solid(imageView.getContext().getResources().getColor(R.color.dx)).build();
        stateListBuilder.applyTo(imageView);
    }

    /**
     * Because the index starts at 0 rather than -1, the first change also rebinds tab 0; moving
     * from 0 to 2 notifies tabs 0 and 2.
     */
    public final void setSelectedIndex(int index) {
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = index;
        if (lastSelectedIndex != index) {
            if (lastSelectedIndex != -1) {
                notifyItemChanged(lastSelectedIndex);
            }
            notifyItemChanged(index);
        }
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }
}
