/*
 * Shows the user's FavoriteLocation entries as one-line rows of county names, in the order given,
 * for example the newest-first list from FavoriteLocationDao.queryByUserId. A tapped entry goes to
 * an OnLocationClickListener. The list is held by reference, and nothing here sorts or filters it.
 */
package com.calvatix.socialsecurity.xiajin.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.dolphin.module_route.database.entity.FavoriteLocation;

import java.util.List;

/**
 * The user's recently chosen locations, each shown by its county.
 */
public class RecentLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FavoriteLocation> locations;
    private OnLocationClickListener onLocationClickListener;

    public RecentLocationAdapter(List<FavoriteLocation> locations) {
        this.locations = locations;
    }

    public void setOnLocationClickListener(OnLocationClickListener onLocationClickListener) {
        this.onLocationClickListener = onLocationClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 inflates to a bare TextView, which onBindViewHolder relies on when it
        // casts itemView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteLocation location = locations.get(position);
        ((TextView) holder.itemView).setText(location.getCounty());
        // setOnLocationClickListener has to run before a row is tapped, since the handler calls
        // the listener directly. The captured location matches what this row shows.
        holder.itemView.setOnClickListener(view -> onLocationClickListener.onLocationClick(location));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public interface OnLocationClickListener {
        void onLocationClick(FavoriteLocation location);
    }
}
