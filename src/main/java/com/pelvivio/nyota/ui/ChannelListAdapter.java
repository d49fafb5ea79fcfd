/*
 * Feeds a RecyclerView with one row per CommsChannel, using a placeholder layout for a non-null
 * channel with an empty id and the regular row layout otherwise. Each holder looks up its views
 * once and, when tapped, passes its bound channel to mClickListener. Binding sets the shared icon
 * on every row, blanks the text for null entries and fills the agency line only for channels that
 * have an id.
 */
package com.pelvivio.nyota.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.brilazo.app.R;

import java.util.ArrayList;

public final class ChannelListAdapter extends RecyclerView.Adapter {
    public ArrayList<CommsChannel> mData;
    /**
     * Typed as Object but cast to ItemClickListener on each click, so assigning any other type
     * fails with a ClassCastException at tap time.
     */
    public Object mClickListener;
    public final LayoutInflater mInflater;
    public final boolean includeRightChevron;
    public final int iconResource;

    public ChannelListAdapter(Context context, ArrayList<CommsChannel> data, int iconResource) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.includeRightChevron = true;
        this.iconResource = iconResource;
    }
    @Override
    public int getItemViewType(int position) {
        CommsChannel channelKey = mData.get(position);
        // A null entry gets view type 1, the regular row; only a non-null channel whose id is
        // empty gets placeholder type 0.
        return channelKey != null && channelKey.id.isEmpty() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == 0){
            view = mInflater.inflate(R.layout.setting_empty_channel_list_row, parent, false);
        } else {
            view = mInflater.inflate(R.layout.channel_list_row, parent, false);
        }

        // includeRightChevron is always true from the constructor, so holders created here keep
        // the chevron visible.
        return new ViewHolder(view, includeRightChevron);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        CommsChannel channel = mData.get(position);

        viewHolder.channel = channel;
        viewHolder.icon.setImageResource(this.iconResource);
        // Null entries still get the icon above, but both text lines are cleared.
        if (channel == null) {
            viewHolder.channelName.setText("");
            // agencyName is null when the inflated layout has no view with that id, so each use of
            // it is guarded.
            if (viewHolder.agencyName != null) viewHolder.agencyName.setText("");
            return;
        }
        String text = channel.name;
        viewHolder.channelName.setText(text);
        // Only channels with an id fill the agency line; placeholder rows show the name alone.
        if(!channel.id.isEmpty() && viewHolder.agencyName != null)
            viewHolder.agencyName.setText(channel.agencyName);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final TextView channelName;
        public final TextView agencyName;
        public CommsChannel channel;
        public final ImageView icon;

        public ViewHolder(View itemView, boolean hasRightChevron) {
            super(itemView);
            channelName = (TextView) itemView.findViewById(R.id.channelName);
            agencyName = (TextView) itemView.findViewById(R.id.agencyName);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            if(!hasRightChevron){
                ImageView rightChevron = (ImageView) itemView.findViewById(R.id.rightChevron);
                rightChevron.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // For a row bound to a null entry, the listener receives null.
            if (mClickListener != null) ((ItemClickListener) mClickListener).onChannelClick(channel);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes when rows are inserted or removed
        // before it.
        return position;
    }


    public interface ItemClickListener {
        void onChannelClick(CommsChannel channel);
    }
}
