package com.belribex.lolicam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter. Subclasses list their view types with layouts (getItemTypes), return a
 * type per position (getItemViewType) and fill a row in bindView; taps on a row go to
 * itemClickListener with the row's position.
 */
public abstract class AdapterCallbacks<T> extends RecyclerView.Adapter<AdapterCallbacks.ViewHolder> {
    private final Context context;
    public List<T> items = new ArrayList<T>();
    public ItemClickListener itemClickListener;

    public AdapterCallbacks(Context context) {
        this.context = context;
    }

    /**
     * The view types this adapter shows, each with the layout inflated for it.
     */
    public abstract ItemType[] getItemTypes();

    /**
     * Fills the row view of the given type with the item at the position.
     */
    public abstract void bindView(int position, View view, int viewType, T item);

    /**
     * Replaces the items with a copy of the list; refresh redraws the list.
     */
    public void setItems(List<T> items, boolean refresh) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the item first in the list, ahead of the items already there, and shows it.
     */
    public void addItem(T item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * The item at the position, or null outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Redraws the row at the position; positions outside the list (such as -1) are ignored.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Redraws every row.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = 0;
        for (ItemType type : getItemTypes()) {
            if (type.viewType == viewType) {
                layoutRes = type.layoutRes;
                break;
            }
        }
        if (layoutRes == 0) {
            throw new IllegalArgumentException("No layout for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindView(position, holder.itemView, holder.getItemViewType(), getItem(position));
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
