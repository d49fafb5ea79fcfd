/*
 * Lists channels for a selection dialog, showing a single empty-state row when the list is empty.
 * The constructor applies the module theme to the activity and resolves each tint from a theme
 * attribute, with a fixed colour as fallback. Binding colours each row, greys out selected
 * channels and gives pinnable rows a ChannelSelectClickListener. Tapping a row either swaps
 * channelBeingReplaced out of the top or bottom slot of the RadioCore, or asks the core to select
 * the channel. It then reports analytics and calls the dialog's handleNavigationOnClose.
 */
package com.pelvivio.nyota.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.MixpanelAnalyticsListener;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.overlay.RadioCore;
import com.pelvivio.nyota.overlay.RadioOverlayViewModel;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment;
import com.brilazo.app.R;
import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;

public final class ChannelSelectListAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before the adapter is attached, because getItemCount and getItemViewType read it
     * without a null check.
     */
    public ArrayList<CommsChannel> channels;
    /**
     * Dialog that receives the close callback; while it is null, row taps and pin taps do nothing.
     */
    public ChannelSelectDialogFragment listener;
    public final LayoutInflater inflater;
    public final int pinnedTint;
    public final int unpinnedTint;
    public final int disabledTint;
    public final int enabledPrimaryTint;
    public final int enabledTertiaryTint;

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView channelName;
        public TextView agencyName;
        /**
         * 0 for a channel row and -1 for the empty-state row, matching getItemViewType.
         */
        public final int type;

        public CommsChannel channel;

        public final ImageButton pinButton;

        public ViewHolder(View view, int type) {
            super(view);
            // Only channel rows look up their views and listen for taps, so the empty-state holder
            // keeps null views and never reaches onClick.
            if(type == 0){
                channelName = (TextView) view.findViewById(R.id.channelNameText);
                agencyName = (TextView) view.findViewById(R.id.agencyNameText);
                pinButton = (ImageButton) view.findViewById(R.id.channelPinButton);
                view.setOnClickListener(this);
            } else {
                pinButton = null;
            }
            this.type = type;
        }

        // the adapter that created this holder
        ChannelSelectListAdapter adapter() {
            // Lets ChannelSelectClickListener reach the adapter's listener from the holder it is
            // given.
            return ChannelSelectListAdapter.this;
        }

        @Override
        public void onClick(View v) {
            // channel is assigned during binding; selected channels, drawn in the disabled tint,
            // ignore taps.
            if(channel.isSelected) return;
            if (listener == null) return;

            // Without a view model, the tap changes nothing and only closes the dialog.
            RadioOverlayViewModel viewModel = listener.listener;
            if (viewModel != null) {
                // The radio core comes from the module singleton; when it is absent, no channel
                // changes, but the dialog still closes.
                ActiveCommsModule module = ActiveCommsModule.instance;
                RadioCore radioCore = module != null ? module.radioCore : null;
                CommsChannel channelBeingReplaced = viewModel.channelBeingReplaced;

                // A non-null channelBeingReplaced means the dialog was opened to swap one slot;
                // otherwise the tap is a plain select.
                if (channelBeingReplaced != null) {
                    if (radioCore != null) {
                        // A channel is not swapped for itself, and a channel already live in
                        // either slot is refused, so the same channel is never active twice.
                        if (channelBeingReplaced.equals(channel)) {
                            Log.w("RadioCore", "Channel " + channel.name
                                    + " is identical to channel being replaced ("
                                    + channelBeingReplaced.name + "), ignoring select");
                        } else if ((radioCore.topChannel != null && radioCore.topChannel.getChannel().equals(channel))
                                || (radioCore.bottomChannel != null && radioCore.bottomChannel.getChannel().equals(channel))) {
                            Log.w("RadioCore", "Channel " + channel.name + " is already active, ignoring select");
                        } else {
                            // The flag stays true only when the top slot is swapped; the else
                            // branch clears it even when neither slot held the replaced channel.
                            boolean replacedTop = true;
                            if (radioCore.topChannel != null && radioCore.topChannel.getChannel().equals(channelBeingReplaced)) {
                                // Monitor status is read before the slot is reassigned, because
                                // afterwards topChannel is the new object and no longer equals
                                // monitoredChannel.
                                boolean wasMonitored = radioCore.topChannel.equals(radioCore.monitoredChannel);
                                radioCore.topChannel.disconnect();
                                // The replacement reuses the slot's speaker and is connected only
                                // while the core is on.
                                ClientChannel newChannel = radioCore.createClientChannelFor(channel, radioCore.topSpeaker);
                                radioCore.topChannel = newChannel;
                                if (radioCore.on) newChannel.connect(true);
                                radioCore.reportTopChannelChanged();
                                if (wasMonitored) {
                                    // Monitoring follows the slot, so the new channel becomes the
                                    // monitored one.
                                    radioCore.monitoredChannel = radioCore.topChannel;
                                    radioCore.reportMonitoredChannelChanged();
                                }
                            } else {
                                // If neither slot holds the channel being replaced, nothing is
                                // swapped, but the channels are still saved, the service refreshed
                                // and the event sent with replacedTop false.
                                if (radioCore.bottomChannel != null && radioCore.bottomChannel.getChannel().equals(channelBeingReplaced)) {
                                    boolean wasMonitored = radioCore.bottomChannel.equals(radioCore.monitoredChannel);
                                    radioCore.bottomChannel.disconnect();
                                    ClientChannel newChannel = radioCore.createClientChannelFor(channel, radioCore.bottomSpeaker);
                                    radioCore.bottomChannel = newChannel;
                                    if (radioCore.on) newChannel.connect(true);
                                    radioCore.reportBottomChannelChanged();
                                    if (wasMonitored) {
                                        radioCore.monitoredChannel = radioCore.bottomChannel;
                                        radioCore.reportMonitoredChannelChanged();
                                    }
                                }
                                replacedTop = false;
                            }
                            // Saving and refreshing run once, after whichever branch ran.
                            radioCore.saveChannels();
                            radioCore.refreshService();
                            MixpanelAnalyticsListener analyticsListener = radioCore.analyticsListener;
                            if (analyticsListener != null) {
                                // The last argument, 2, separates this replace path from the plain
                                // select below, which passes 1.
                                analyticsListener.sendChannelSelectedEvent(channel, replacedTop, 2);
                            }
                        }
                    }
                } else if (radioCore != null) {
                    // The core picks the slot itself, so the top-slot flag is read back after the
                    // call.
                    radioCore.selectChannel(channel, true);
                    MixpanelAnalyticsListener analyticsListener = radioCore.analyticsListener;
                    if (analyticsListener != null) {
                        // The boolean tells whether the selected channel ended up in the top slot.
                        analyticsListener.sendChannelSelectedEvent(channel,
                                radioCore.topChannel != null && radioCore.topChannel.getChannel().equals(channel), 1);
                    }
                }
            }
            // Reached after any tap that passes the two early returns, whether or not anything
            // changed.
            listener.handleNavigationOnClose();
        }
    }
    public ChannelSelectListAdapter(FragmentActivity parentActivity){
        inflater = LayoutInflater.from(parentActivity);

        // The theme is applied before the tints are resolved, so MaterialColors reads the module
        // theme's attributes; getInstance() must return non-null here.
        parentActivity.setTheme(ActiveCommsModule.getInstance()._theme);

        // Each tint uses a theme attribute and falls back to a fixed colour resource when the
        // theme does not define it.
        pinnedTint = MaterialColors.getColor(
                parentActivity,
                R.attr.buttonSecondaryFg,
                parentActivity.getResources().getColor(R.color.honorGold600, null)
        );

        unpinnedTint = MaterialColors.getColor(
                parentActivity,
                R.attr.fgQuinary,
                parentActivity.getResources().getColor(R.color.battalionBlue100, null)
        );

        disabledTint = MaterialColors.getColor(
                parentActivity,
                R.attr.textDisabled,
                parentActivity.getResources().getColor(R.color.battalionBlue500, null)
        );

        enabledPrimaryTint = MaterialColors.getColor(
                parentActivity,
                R.attr.textPrimary,
                parentActivity.getResources().getColor(R.color.battalionBlue100, null)
        );

        enabledTertiaryTint = MaterialColors.getColor(
                parentActivity,
                R.attr.textTertiary,
                parentActivity.getResources().getColor(R.color.battalionBlue50, null)
        );
    }

    @Override
    public int getItemCount(){
        // An empty list still reports one row, the empty-state row.
        return this.channels.isEmpty() ? 1 : this.channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, position 0 gets -1, the empty-state layout; otherwise every position
        // is a channel row.
        return position < this.channels.size() && !this.channels.isEmpty() ? 0 : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == 0){
            view = inflater.inflate(R.layout.channel_select_row, parent, false);
        } else {
            view = inflater.inflate(R.layout.channel_list_empty_state, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The empty-state row needs no data, and returning here avoids get(0) on an empty list.
        if(channels.isEmpty()) return;

        final CommsChannel channel = channels.get(position);
        if(viewHolder.type != -1){
            viewHolder.channel = channel;

            // Channels without an id cannot be pinned: the pin is hidden but keeps its space,
            // while the agency line is removed.
            if(channel.id.isEmpty()){
                viewHolder.pinButton.setVisibility(View.INVISIBLE);
                viewHolder.agencyName.setVisibility(View.GONE);
            } else {
                viewHolder.pinButton.setColorFilter(channel.isPinned ? pinnedTint : unpinnedTint);
                viewHolder.pinButton.setVisibility(View.VISIBLE);
                viewHolder.agencyName.setVisibility(View.VISIBLE);

                // A new listener per bind captures this holder and channel, so a recycled holder's
                // pin acts on the channel it now shows.
                viewHolder.pinButton.setOnClickListener(
                        new ChannelSelectClickListener(
                                0,
                                holder,
                                channel
                        )
                );
            }

            // Selected channels are drawn in the disabled tint, matching onClick, which ignores
            // them.
            if(channel.isSelected){
                viewHolder.agencyName.setTextColor(disabledTint);
                viewHolder.channelName.setTextColor(disabledTint);
            } else {
                viewHolder.agencyName.setTextColor(enabledTertiaryTint);
                viewHolder.channelName.setTextColor(enabledPrimaryTint);
            }

            viewHolder.channelName.setText(channel.name);
            viewHolder.agencyName.setText(channel.agencyName);
        }
    }
}
