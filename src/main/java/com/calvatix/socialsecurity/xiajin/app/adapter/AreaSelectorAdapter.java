/*
 * Shows AreaBean entries as one-line rows labelled by groupName and passes the tapped entry to the
 * subclass's onItemSelected. setItems swaps in a new list by reference and redraws all rows at
 * once, without per-item animations. getItemCount reads the current list's size on every call.
 */
package com.calvatix.socialsecurity.xiajin.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.socialsecurity.xiajin.app.bean.AreaBean;

import java.util.ArrayList;

/**
 * One list of areas by name. A row tap runs onItemSelected.
 */
public abstract class AreaSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AreaBean> items;

    public AreaSelectorAdapter(ArrayList<AreaBean> items) {
        this.items = items;
    }

    public abstract void onItemSelected(View view, AreaBean areaBean);

    /**
     * Replaces all rows.
     */
    public void setItems(ArrayList<AreaBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 inflates to a lone TextView, which is why onBindViewHolder can cast
        // itemView to it.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaBean areaBean = items.get(position);
        ((TextView) holder.itemView).setText(areaBean.getGroupName());
        // The lambda captures the bean bound at this moment, so a recycled row reports the area it
        // currently shows.
        holder.itemView.setOnClickListener(view -> onItemSelected(view, areaBean));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
