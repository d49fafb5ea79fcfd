/*
 * RecyclerView adapter for a channel's members, showing each name with a fixed icon and a switch
 * whose checked state comes from getSwitchState. Taps on a row or on its switch go to the
 * SpeakingPermissionsMemberPage in mClickListener. The constructor does not set that field, so
 * taps do nothing until a caller assigns it.
 */
package com.pelvivio.nyota.ui.settingsPages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.CommsMember;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.function.Function;

public class ChannelMemberListAdapter extends RecyclerView.Adapter<ChannelMemberListAdapter.ViewHolder> {

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView memberName;
        public final ImageView icon;
        public final SwitchCompat memberSwitch;
        /**
         * Set in onBindViewHolder and read only when a tap happens, so a recycled holder reports
         * whichever member it was last bound to.
         */
        public CommsMember member;

        public ViewHolder(View itemView) {
            super(itemView);

            memberName = itemView.findViewById(
                    R.id.memberName);
            icon = itemView.findViewById(R.id.icon);
            memberSwitch = itemView.findViewById(
                    R.id.memberSwitch);

            // The switch and the row behave the same: both ask to mute a member not in
            // mutedMembers and to unmute one in it. The switch's own checked state is not read.
            memberSwitch.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.confirmChange(member, !mClickListener.mutedMembers.contains(member));
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {
                mClickListener.confirmChange(member, !mClickListener.mutedMembers.contains(member));
            }
        }
    }

    public final LayoutInflater mInflater;
    public ArrayList<CommsMember> mData;
    public SpeakingPermissionsMemberPage mClickListener;
    /**
     * Maps a member to the switch's checked state. If it is null, the switch is left as it was,
     * which for a recycled row is the state of its previous member.
     */
    public final Function<CommsMember, Boolean> getSwitchState;
    public SpeakingPermissionsMemberPage mSwitchClickListener;
    public final int iconResource;

    public ChannelMemberListAdapter(Context context,
                             ArrayList<CommsMember> members,
                             CommsChannel channel,
                             Function<CommsMember, Boolean> getSwitchState) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = members;
        // Every row gets this same drawable, whatever the member.
        this.iconResource = R.drawable.siren_users_x;
        this.getSwitchState = getSwitchState;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view goes to the ViewHolder, whose constructor finds the views and installs both
        // click listeners. Each inflated row is therefore wired once.
        View view = mInflater.inflate(R.layout.channel_member_list_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view object in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = mData.get(position).name;
        holder.memberName.setText(name);
        holder.icon.setImageResource(iconResource);
        if (getSwitchState != null) {
            // setChecked unboxes the result, so the function must not return null.
            Boolean isMuted = getSwitchState.apply(mData.get(position));
            holder.memberSwitch.setChecked(isMuted);
        }
        holder.member = mData.get(position);
    }
}
