/*
 * Binds tones into toggle rows showing whether the current member is subscribed to each tone's
 * notifications, and sends a change when the user flips a toggle. Callers must set mData and
 * mInflater before the list is shown. mClickListener supplies the model, the agency and the error
 * handling for toggles.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.Tone
import com.brilazo.app.R

class ToneDetectionNotificationListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Lateinit: reading it before assignment throws, so getItemCount needs it set first.
     */
    lateinit var mData: ArrayList<Tone>
    @JvmField var mClickListener: ToneDetectionNotificationsPage? = null

    lateinit var mInflater: LayoutInflater

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(untypedHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = untypedHolder as ViewHolder
        val tone = mData[position]
        holder.name.text = tone.name
        holder.agencyName.text = tone.agencyName

        // The toggle starts on only if some subscription's memberId equals the tone's myMemberId;
        // an empty subscription list leaves it off.
        var hasSubscription = false
        for (toneGroup in tone.toneSubscriptions) {
            if (toneGroup.memberId == tone.myMemberId) {
                hasSubscription = true
                break
            }
        }

        val toggle = holder.toggle
        // Set before the new listener is attached, so a recycled row's old listener may see this
        // change; the isPressed check below keeps that from sending a request.
        toggle.isChecked = hasSubscription
        holder.icon.setImageResource(R.drawable.ic_bell_icon)
        toggle.setOnCheckedChangeListener { toggle, isChecked ->
            if (toggle.isPressed) {
                // With no listener set, flipping the toggle only changes the switch locally.
                mClickListener?.apply {
                    if (isChecked) {
                        try {
                            model.setToneDetectionNotifications(
                                tone,
                                agency.id,
                                true
                            )
                        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                            this.handleError(e.code)
                        }
                    } else {
                        try {
                            model.setToneDetectionNotifications(
                                tone,
                                agency.id,
                                false
                            )
                        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                            this.handleError(e.code)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself.
        val view = mInflater.inflate(R.layout.setting_toggle_list_row, parent, false)
        val vh = ViewHolder(view)
        vh.name = view.findViewById(R.id.itemName)
        vh.agencyName = view.findViewById(R.id.agencyName)
        vh.toggle = view.findViewById(R.id.toggle)
        vh.icon = view.findViewById(R.id.icon)
        return vh
    }

    /**
     * Its views are filled in by onCreateViewHolder, and itemView must be non-null.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var name: TextView
        lateinit var agencyName: TextView
        lateinit var toggle: SwitchCompat
        lateinit var icon: ImageView
    }
}
