/*
 * Lists RouteEntity rows as single-line text labelled with each county and reports a tapped row's
 * route to an OnRouteClickListener. The list is taken by reference at construction and never
 * replaced, so getItemCount reads its size live.
 */
package com.calvatix.socialsecurity.xiajin.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.dolphin.module_route.database.entity.RouteEntity;

import java.util.List;

/**
 * The user's insured routes, each shown by its county.
 */
public class InsureRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RouteEntity> routes;
    private OnRouteClickListener onRouteClickListener;

    public InsureRouteAdapter(List<RouteEntity> routes) {
        this.routes = routes;
    }

    public void setOnRouteClickListener(OnRouteClickListener onRouteClickListener) {
        this.onRouteClickListener = onRouteClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RouteEntity route = routes.get(position);
        ((TextView) holder.itemView).setText(route.getCounty());
        // The listener must be set before the first tap, because the handler calls it without a
        // null check. The lambda holds this bind's route, so a reused row reports what it now
        // shows.
        holder.itemView.setOnClickListener(view -> onRouteClickListener.onRouteClick(route));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public interface OnRouteClickListener {
        void onRouteClick(RouteEntity entity);
    }
}
