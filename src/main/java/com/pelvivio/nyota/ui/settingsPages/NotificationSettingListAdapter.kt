/*
 * Backs a RecyclerView of notification settings, one row per CommsAgency, and lets a text filter
 * narrow the rows by agency name. Binding reads the current user's membership on each agency to
 * set the switches and to show or hide the channel, radio-bridge and flag-dependent sections. User
 * taps on switches and option rows go through mClickListener, which the code casts to
 * NotificationSettingsPage, to call its model or to navigate within SettingsDialogFragment. The
 * filter builds a new list on a worker thread, and publishResults swaps it into filteredData,
 * which every count and bind reads, then redraws all rows.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.api.ActiveCommsRepo
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.brilazo.app.R
import java.util.Locale
import java.util.regex.Pattern

class NotificationSettingListAdapter(context: Context?, data: ArrayList<CommsAgency>) : RecyclerView.Adapter<RecyclerView.ViewHolder?>(), Filterable {
    /**
     * Full, unfiltered list; the filter always searches this one, never the currently shown
     * subset.
     */
    var mData: ArrayList<CommsAgency>
    /**
     * List that is counted and bound; it starts as the same instance as mData and publishResults
     * replaces it wholesale.
     */
    var filteredData: ArrayList<CommsAgency>
    /**
     * Every tap handler casts this to NotificationSettingsPage; while it is null, the switch
     * handlers skip their model calls.
     */
    var mClickListener: ItemClickListener? = null
    val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
        mData = data
        filteredData = data
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).run {
            val item = filteredData[position]

            agencyName.text = item.name
            val myAgencyMember = item.myMember
            // set notification enabled toggle
            val notificationsEnabled = myAgencyMember?.canReceiveNotifications
            // Only an explicit true turns the switch on; a missing membership or a null flag
            // leaves it off.
            notificationsEnabledToggle.isChecked = notificationsEnabled == true
            // iff user can access and alter channel settings, show those and their options
            if (myAgencyMember?.canJoinChannels == true) {
                // make comms-specific settings available
                commsSpecificSettings.visibility = View.VISIBLE

                // link activity notification and tone detection options to their edit pages
                channelActivity.apply {
                    isClickable = true
                    setOnClickListener {
                        // The agency is looked up again by id when tapped rather than taken from
                        // the bound item, and navigation is skipped when the model returns null
                        // for that id.
                        val page = mClickListener as NotificationSettingsPage
                        val agency = page.model.getAgencyById(item.id)
                        if (agency != null) {
                            (page.navigator as SettingsDialogFragment).navigateToAgency(PageId.ChannelActivityNotifications, agency)
                        }
                    }
                }

                toneDetection.apply {
                    isClickable = true
                    setOnClickListener {
                        val page = mClickListener as NotificationSettingsPage
                        val agency = page.model.getAgencyById(item.id)
                        if (agency != null) {
                            (page.navigator as SettingsDialogFragment).navigateToAgency(PageId.ToneDetectionNotifications, agency)
                        }
                    }
                }

                // set radio bridge event notification enabled toggle
                val radioBridgeNotificationsEnabled = if (myAgencyMember?.admin == true)
                    // The admin check above smart-casts myAgencyMember to non-null here; a
                    // non-admin's switch is always unchecked and is also hidden below.
                    item.radioBridgeEventSubscribers.contains(myAgencyMember.id)
                else
                    false
                radioBridgeNotificationsToggle.isChecked = radioBridgeNotificationsEnabled
                // if not admin, hide option to enable RBEs
                val radioBridgeEventNotificationVisibility = if (myAgencyMember?.admin == true)
                    View.VISIBLE
                else
                    View.GONE
                radioBridgeNotifications.visibility = radioBridgeEventNotificationVisibility
                // Only presses by the user reach the model: setting isChecked during binding can
                // fire a listener left over from a recycled row, and isPressed is false then.
                radioBridgeNotificationsToggle.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        mClickListener?.let {
                            val page = it as NotificationSettingsPage
                            try {
                                if (isChecked)
                                    page.model.setRadioBridgeEventNotifications(item.id, true)
                                else
                                    page.model.setRadioBridgeEventNotifications(item.id, false)
                            } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                                // Only ActiveCommsApiException is caught and its code passed to
                                // the page; the switch is not moved back here.
                                page.handleError(e.code)
                            }
                        }
                    }
                }
            } else {
                // no similar options to set for channels if user doesn't have access to them
                commsSpecificSettings.visibility = View.GONE
                // A recycled holder may have been made clickable by an earlier bind, so
                // clickability is reset for agencies without channel access.
                channelActivity.isClickable = false
                toneDetection.isClickable = false
            }
            val hasFlag = item.hasFlag()

            // if agency has its flag set
            if (hasFlag) {
                // make IH-specific settings available
                ihSpecificSettings.visibility = View.VISIBLE
                // set chat message enabled toggle
                val chatMessageNotificationsEnabled = myAgencyMember?.chatMessageNotificationsEnabled ?: false
                chatMessageNotificationsToggle.isChecked = chatMessageNotificationsEnabled
                // The same pressed-only guard applies; the new state goes straight to the model.
                chatMessageNotificationsToggle.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        mClickListener?.let { clickListener ->
                            val page = clickListener as NotificationSettingsPage
                            try {
                                page.model.setChatMessageEventNotifications(item.id, isChecked)
                            } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                                page.handleError(e.code)
                            }
                        }
                    }
                }
            } else {
                // otherwise, make IH-specific options invisible
                ihSpecificSettings.visibility = View.GONE
            }

            // bind the agency's notifications toggle to its listener
            notificationsEnabledToggle.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    mClickListener?.let { clickListener ->
                        val page = clickListener as NotificationSettingsPage
                        try {
                            if (isChecked) {
                                // Turning notifications on only updates the model, while turning
                                // them off may also show an alert.
                                page.model.setNotificationsInAgency(item.id, true)
                            } else {
                                page.model.setNotificationsInAgency(item.id, false)
                                // unless the user suppressed it, show the alert about notifications being turned off
                                val activityListener = page.activityListener as SettingsDialogFragment
                                val core = activityListener.model.core
                                // A missing core shows the alert anyway; otherwise the stored
                                // preference, defaulting to false, can suppress it.
                                if (core == null || !core.sharedPreferences.getBoolean("suppressNotificationToggledAlert", false)) {
                                    // The alert is posted to the UI thread through the fragment's
                                    // activity.
                                    activityListener.activity.runOnUiThread { activityListener.showNotificationToggledAlert() }
                                }
                            }
                        } catch (e: ActiveCommsRepo.ActiveCommsApiException) {
                            page.handleError(e.code)
                        }
                    }
                }
            }

            // if comm notifications are disabled, hide view options; if they're enabled, make them visible
            val optionsVisibility = if (notificationsEnabled == true) 0 else View.GONE
            options.visibility = optionsVisibility
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        val view = mInflater.inflate(R.layout.notification_setting_list_row, parent, false)
        return ViewHolder(view)
    }

    /**
     * Declares no methods; the adapter only uses it as a handle that it casts to
     * NotificationSettingsPage.
     */
    interface ItemClickListener

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread and only reads mData, building a new list rather
             * than changing the shared ones.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // A null or empty query restores the full list by handing back mData itself.
                if (charSequence == null || charSequence.isEmpty()) {
                    filterResults.count = mData.size
                    filterResults.values = mData
                    return filterResults
                }
                val backup = mData
                val tmpList = ArrayList<CommsAgency>()
                val query = charSequence.toString()
                // a whitespace-only query matches every named agency
                val pattern = if (query.isBlank()) {
                    Pattern.compile(".*")
                } else {
                    // Splitting on the empty string makes each character its own chunk, and
                    // quoting makes characters like '.' or '(' match literally. Joined with '.*',
                    // the pattern matches names containing the query's characters in order with
                    // any gap between them: 'ab' matches 'alpha bravo' but not 'bravo'.
                    val charSequenceChunks = query.lowercase(Locale.ROOT).split("")
                    val quotedCharSequenceChunks = charSequenceChunks.map { Pattern.quote(it) }
                    Pattern.compile(quotedCharSequenceChunks.joinToString(".*", prefix = "", postfix = ".*"))
                }
                for (item in backup) {
                   // Agencies without a name never match, even for a blank query.
                   item.name?.let {
                       // Both sides are lowercased with Locale.ROOT, so the match ignores case
                       // regardless of device locale.
                       if (pattern.matcher(it.lowercase(Locale.ROOT)).find()) {
                           tmpList.add(item)
                       }
                   }
                }
                filterResults.count = tmpList.size
                filterResults.values = tmpList
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // Runs on the UI thread; the unchecked cast holds because performFiltering only
                // stores ArrayList<CommsAgency> values.
                filteredData = filterResults.values as ArrayList<CommsAgency>
                // Every row is refreshed because no per-item diff is computed; the annotation
                // above silences the lint warning about that.
                notifyDataSetChanged()
            }
        }
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so each bind reuses them without further
         * findViewById calls.
         */
        val agencyName: TextView = itemView.findViewById(R.id.notificationSettingAgencyName)
        val notificationsEnabledToggle: SwitchCompat = itemView.findViewById(R.id.agencyNotificationSettingSwitch)
        val options: ConstraintLayout = itemView.findViewById(R.id.agencyNotificationSettingOptions)
        val commsSpecificSettings: ConstraintLayout = itemView.findViewById(R.id.commsSpecificSettings)
        val channelActivity: ConstraintLayout = itemView.findViewById(R.id.notificationSettingChannelActivity)
        val toneDetection: ConstraintLayout = itemView.findViewById(R.id.notificationSettingToneDetection)
        val radioBridgeNotifications: ConstraintLayout = itemView.findViewById(R.id.radioBridgeEventNotificationSetting)
        val radioBridgeNotificationsToggle: SwitchCompat = itemView.findViewById(R.id.radioBridgeEventNotificationSwitch)
        val ihSpecificSettings: ConstraintLayout = itemView.findViewById(R.id.ihSpecificSettings)

        init {
            itemView.findViewById<ConstraintLayout>(R.id.chatMessageNotificationSetting)
        }

        /**
         * Declared after the init block; Kotlin runs initializers in declaration order, so this
         * field is assigned only after that block.
         */
        val chatMessageNotificationsToggle: SwitchCompat = itemView.findViewById(R.id.chatMessageNotificationSwitch)
    }
}
