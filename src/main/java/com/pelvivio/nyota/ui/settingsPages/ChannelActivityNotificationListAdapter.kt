/*
 * Shows one row per channel, each with a name, an agency name, a bell icon and a switch. The
 * switch shows whether a channel_activity subscription exists for the channel's own member id.
 * When the user flips it, the change goes through the model of the attached
 * ChannelActivityNotificationsPage for that page's agency, and API errors are passed to the page's
 * handleError. mData and mInflater must be assigned before the RecyclerView asks for the item
 * count or for rows.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.brilazo.app.R

class ChannelActivityNotificationListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read directly by getItemCount and onBindViewHolder, so accessing it before assignment
     * throws.
     */
    lateinit var mData: ArrayList<CommsChannel>
    lateinit var mInflater: LayoutInflater
    /**
     * While this is null, flipping a switch changes only the view, and nothing is sent to the
     * model.
     */
    @JvmField var mClickListener: ChannelActivityNotificationsPage? = null

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var name: TextView
        lateinit var agencyName: TextView
        lateinit var toggle: SwitchCompat
        lateinit var icon: ImageView
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.setting_toggle_list_row, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.name = view.findViewById(R.id.itemName)
        viewHolder.agencyName = view.findViewById(R.id.agencyName)
        viewHolder.toggle = view.findViewById(R.id.toggle)
        viewHolder.icon = view.findViewById(R.id.icon)
        return viewHolder
    }

    // binds the data to the view and textview in each row
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this inner ViewHolder.
        val viewHolder = holder as ViewHolder
        val channel = mData[position]
        viewHolder.name.text = channel.name
        viewHolder.agencyName.text = channel.agencyName

        // Check to see if the notifications are enabled
        val developerNotificationsEnabled = channel.channelSubscriptions
            .any { subscription ->
                ("channel_activity" == subscription.type && subscription.memberId == channel.myMemberId)
            }
        // The check is made while a recycled row's old listener is still attached; that listener's
        // isPressed guard stops this programmatic change from reaching the model.
        viewHolder.toggle.isChecked = developerNotificationsEnabled
        viewHolder.icon.setImageResource(R.drawable.ic_bell_icon)
        // Each bind replaces the previous listener, so the closure always refers to the channel
        // currently shown in this row.
        viewHolder.toggle.setOnCheckedChangeListener { compoundButton: CompoundButton, setChecked: Boolean ->
            if (compoundButton.isPressed && mClickListener != null) if (setChecked) {
                try {
                    mClickListener!!.model.setChannelActivityNotifications(
                        channel,
                        mClickListener!!.agency.id,
                        true
                    )
                } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                    // On failure the switch keeps its new position, and only the error code is
                    // passed on to the page.
                    mClickListener!!.handleError(e.code)
                }
            } else {
                try {
                    mClickListener!!.model.setChannelActivityNotifications(
                        channel,
                        mClickListener!!.agency.id,
                        false
                    )
                } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                    mClickListener!!.handleError(e.code)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The row count comes straight from mData, so callers must notify the adapter whenever
        // that list changes.
        return mData.size
    }
}
