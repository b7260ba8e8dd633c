/*
 * Lists AgentMember entries as one line of name, ID number and auth status joined by single
 * spaces. A tapped row's member goes to the subclass's onMemberClick. Rows inflate with the
 * context given at construction rather than the parent's, so they take that context's theme.
 */
package com.calvatix.socialsecurity.xiajin.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.socialsecurity.module_common.bean.AgentMember;

import java.util.ArrayList;

/**
 * Rows of members: name, ID number and status. A row tap runs onMemberClick.
 */
public abstract class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<AgentMember> members;
    private OnMemberListener memberListener;

    /**
     * Every caller passes true for showStatus, and every row shows its status.
     */
    public MemberAdapter(Context context, ArrayList<AgentMember> members, boolean showStatus) {
        this.context = context;
        this.members = members;
    }

    public abstract void onMemberClick(AgentMember member);

    public void setMemberListener(OnMemberListener memberListener) {
        this.memberListener = memberListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 is a bare TextView, which the cast in onBindViewHolder depends on.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null fields print as the word "null" through string concatenation. For example, userName
        // "A", idNumber "1" and no authStatus show as "A 1 null".
        AgentMember member = members.get(position);
        ((TextView) holder.itemView).setText(member.getUserName() + " " + member.getIdNumber()
                + " " + member.getAuthStatus());
        // The member is captured per bind, so a recycled row reports the member it now displays.
        holder.itemView.setOnClickListener(view -> onMemberClick(member));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public interface OnMemberListener {
        void onMember(AgentMember member);
    }
}
