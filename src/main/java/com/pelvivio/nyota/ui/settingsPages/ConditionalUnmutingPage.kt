/*
 * Shows one channel's tone presets and its alert-unmuting switch inside the settings dialog's
 * binding. prepareForDisplay stores the channel and model, builds the adapter and list divider,
 * then calls setupView. updateBinding swaps in a new binding and reruns setupView. refresh
 * re-reads the channel by id and goes back through the listener if it is gone. binding is lateinit
 * and is only assigned in updateBinding, so that call must come before prepareForDisplay,
 * onDismiss or setupView.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.ToneSelection
import com.pelvivio.nyota.databinding.ConditionalUnmutingSettingsBinding
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding
import com.brilazo.app.R
import com.google.android.material.color.MaterialColors
import com.google.android.material.divider.MaterialDividerItemDecoration

class ConditionalUnmutingPage(
    var model: SettingsViewModel?,
    val listener: SettingsDialogFragment): SettingsChannelPage {
    lateinit var binding: ConditionalUnmutingSettingsBinding
    var adapter: TonePresetListAdapter? = null
    var channel: CommsChannel? = null

    override fun getId(): PageId
        = PageId.ToneSelection

    override fun getTitle(): String
        = channel!!.name

    override fun onDismiss() {
        // Drops the adapter and hides the page, but keeps the binding for the next display.
        adapter = null;
        binding.layout.visibility = View.GONE
    }

    override fun prepareForDisplay(
        channel: CommsChannel,
        context: Context,
        model: SettingsViewModel,
    ) {
        this.model = model
    this.channel = channel

    val toneList = channel.toneSelections

    adapter = TonePresetListAdapter(context, toneList)
    // Starts with no tones enabled.
    adapter!!.enabledTones = ArrayList()
    adapter!!.mClickListener = this
    val divider = MaterialDividerItemDecoration(context, LinearLayoutManager.VERTICAL)
    divider.dividerThickness = 2
    var dividerColor: Int
    // Reads the theme's borderPrimary attribute, falling back to battalionBlue700 when the theme
    // does not resolve it.
    dividerColor = MaterialColors.getColor(context, R.attr.borderPrimary,
        context.resources.getColor(R.color.battalionBlue700,null))
    divider.dividerColor = (dividerColor)

    divider.setLastItemDecorated(false)

    // A new page is built for each visit, so earlier pages' dividers are removed from the list itself.
    for (i in binding.toneSelectionRecyclerView.itemDecorationCount - 1 downTo 0) {
        binding.toneSelectionRecyclerView.removeItemDecoration(binding.toneSelectionRecyclerView.getItemDecorationAt(i))
    }
    binding.toneSelectionRecyclerView.addItemDecoration(divider)

    setupView()
    binding.layout.visibility = View.VISIBLE

    }

    override fun refresh() {
        // Needs both a prepared channel and a model, then replaces the held channel with a fresh
        // copy looked up by its id.
        if (channel == null) return
        val model = this.model ?: return

        this.channel = model.getJoinableChannelById(this.channel!!.id)

        // The channel is no longer joinable, so the page leaves instead of showing stale data.
        if (this.channel == null )
        {
            this.listener.onBackButton();
            return;
        }
        setupView()
    }

    /**
     * Can run from updateBinding before prepareForDisplay, with adapter and channel still null.
     * The list setup still happens, then the method stops at the channel check.
     */
    fun setupView() {

    binding.toneSelectionRecyclerView.setLayoutManager(LinearLayoutManager(binding.layout.context, RecyclerView.VERTICAL, false))
    binding.toneSelectionRecyclerView.adapter = adapter
    // Keep the parent from intercepting touches so the list can scroll
    // The listener is kept on the list, which outlives this page.
    (binding.toneSelectionRecyclerView.getTag(R.id.tone_selection_recycler_view) as? RecyclerView.OnItemTouchListener)
        ?.let { binding.toneSelectionRecyclerView.removeOnItemTouchListener(it) }
    binding
        .toneSelectionRecyclerView
        .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent):
                    Boolean {
                // Asks the parent to stop intercepting on every touch that reaches the list.
                // Returning false leaves normal scrolling to the RecyclerView.
                rv.parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        }.also { binding.toneSelectionRecyclerView.setTag(R.id.tone_selection_recycler_view, it) })

        val channel = channel ?: return

    // Sorts the channel's own list in place by name, ignoring case, so "beta", "Alpha" becomes
    // "Alpha", "beta". The adapter then holds that same list object.
    channel.toneSelections.sortWith(compareBy<ToneSelection, String>(String.CASE_INSENSITIVE_ORDER) { it.name })
    val adapter = this.adapter
    if (adapter != null) {
        adapter.mData = channel.toneSelections
        adapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
    }

        binding.alertUnmutingDescription.text = binding.layout.context.getString(
            R.string.alert_unmuting,channel.agencyName
            )
// The not-linked-to-bridge message takes precedence over the empty-tones message.
if (channel.activeBridgeStatus == ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE) {
    binding.toneDetectionEmptyText.setText(R.string.channel_not_connected_to_bridge);
    binding.toneDetectionEmptyText.visibility = View.VISIBLE;
} else if (channel.toneSelections.isEmpty()) {
    binding.toneDetectionEmptyText.setText(R.string.no_tones_in_agency);
    binding.toneDetectionEmptyText.visibility = View.VISIBLE;
} else {
    binding.toneDetectionEmptyText.setVisibility(View.GONE);
}
binding.alertUnmutingSwitch.isChecked = channel.alertUnmutingEnabled
// Skips the toggle animation so the switch shows the stored state at once.
binding.alertUnmutingSwitch.jumpDrawablesToCurrentState()

binding.alertUnmutingSwitch.setOnCheckedChangeListener { button, newAlertUnmutingEnabled ->
    if (button.isPressed) {
        val checkedChannel = this.channel!!
        checkedChannel.alertUnmutingEnabled = newAlertUnmutingEnabled
        model!!.setAlertUnmuting(checkedChannel)
    }
}
    }


    override fun updateBinding(binding: SettingsDialogFragmentBinding) {
        // Points the page at the conditional-unmuting section of the new dialog binding, then
        // rebinds everything to it.
        this.binding = binding.conditionalUnmutingSettingsView
        setupView()
    }
}
