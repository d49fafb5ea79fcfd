/*
 * Shows each ToneSelection in mData as a row with its name and a switch, and keeps enabledTones in
 * step with each selection's enabled flag. Binding brings enabledTones into line with the flag. A
 * user toggle writes the flag and updates enabledTones. If mClickListener has a channel whose
 * toneSelections hold the selection, the toggle also stores it back at that index and notifies the
 * listener's model.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvivio.nyota.dataObjects.ToneSelection
import com.brilazo.app.R

/**
 * List view adapter that lists tone presets, each with an enable toggle
 */
class TonePresetListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows come from this list, and its size is the item count; toggles change its items' enabled
     * flags in place.
     */
    var mData: ArrayList<ToneSelection>
    private lateinit var mInflater: LayoutInflater
    /**
     * Read only when a switch is pressed, for its channel and model; while null, changes stay in
     * the list and enabledTones.
     */
    var mClickListener: ConditionalUnmutingPage? = null
    /**
     * Starts empty; may be replaced before the first bind with a list to keep in step.
     */
    var enabledTones: ArrayList<ToneSelection> = ArrayList()

    internal constructor(context: Context, data: ArrayList<ToneSelection>) {
        mInflater = LayoutInflater.from(context)
        mData = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.tone_preset_list_row, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.toneName = view.findViewById<TextView>(R.id.toneName)
        viewHolder.toggle = view.findViewById<SwitchCompat>(R.id.toggle)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe cast only because onCreateViewHolder creates every holder as this inner ViewHolder.
        holder as ViewHolder
        val selection = mData[position]
        val selectionName = selection.name
        holder.toneName.text = selectionName
        val isEnabled = selection.enabled
        val toggle = holder.toggle
        // On a recycled holder, this can fire the listener left from the previous row, and the
        // isPressed check below keeps that from touching the old selection.
        toggle.isChecked = isEnabled

        // contains uses ToneSelection equality, so each enabled selection is added at most once.
        if (selection.enabled && !enabledTones.contains(selection)) {
            enabledTones.add(selection)
        } else if (!selection.enabled && enabledTones.contains(selection)) {
            enabledTones.remove(selection)
        }

        toggle.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            // Only react to user interaction, not to programmatic changes during binding
            if (compoundButton.isPressed) {
                if (isChecked) {
                    selection.enabled = true

                    if (!enabledTones.contains(selection)) {
                        enabledTones.add(selection)
                    }
                } else {
                    selection.enabled = false

                    if (enabledTones.contains(selection)) {
                        enabledTones.remove(selection)
                    }
                }

                val listener = mClickListener
                if (listener != null) {
                    val channel = listener.channel
                    // indexOf also matches by equality; a null channel, null list or missing entry
                    // all give -1 and skip the update.
                    val channelIdx = channel?.toneSelections?.indexOf(selection) ?: -1
                    if (channel != null && channelIdx > -1) {
                        // Puts this instance at the slot that held an equal entry, so the channel
                        // sees the updated enabled flag.
                        channel.toneSelections!![channelIdx] = selection
                        listener.model?.onToneSelectionsChangedForChannel(channel, selection)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    internal inner class ViewHolder : RecyclerView.ViewHolder {
        lateinit var toneName: TextView
        lateinit var toggle: SwitchCompat

        constructor(itemView: View) : super(itemView)
    }
}
