/*
 * Shows a channel's tone presets as a checkable, searchable list and batches their changes until
 * the page closes. prepareForDisplay must run first: it sorts the channel's presets in place,
 * reuses or builds the adapter over that same list, hands it to the dialog and wires the
 * select-all control. onQueryTextChanged filters through the adapter, and onDismiss reports
 * changes to the model once, then releases the views.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pelvivio.nyota.dataObjects.CommsChannel

class ToneSelectionPage(val model: SettingsViewModel, val activityListener: SettingsActivityListener) : SettingsChannelPage, TonePresetListAdapter.ItemClickListener{
    var channel: CommsChannel? = null
    var adapter: TonePresetListAdapter? = null
    var empty = false
    var selectAll: TextView? = null
    /**
     * Set by the select-all control so that onDismiss notifies the model once per display, then
     * clears it.
     */
    var toneClicked = false

    override fun onDismiss() {
        if(toneClicked){
            toneClicked = false
            // channel is only assigned in prepareForDisplay, so this relies on that call having
            // happened.
            model.onToneSelectionsChangedForChannel(channel!!)
        }

        // With the adapter gone, query changes do nothing, and the next prepareForDisplay builds a
        // new adapter.
        adapter = null
        selectAll = null
    }

    override fun getTitle(): String {
        return "Tone Detection"
    }

    override fun getSubtitle(): String {
        return "Tone Selection"
    }

    override fun getQueryHint(): String {
        return "Search Tones"
    }

    override fun onQueryTextChanged(query: String) {
        adapter?.apply {
            // Select-all hides while a query is typed, since its handler ignores a filtered list;
            // an empty query shows it again.
            selectAll!!.visibility = if(query.isEmpty()) View.VISIBLE else View.INVISIBLE
            filter.filter(query)
        }
    }

    override fun getEmptyStateText(): String {
        return "There are no tone presets in this agency"
    }

    override fun isEmpty(): Boolean {
        return empty
    }

    override fun prepareForDisplay(
        selectedChannel: CommsChannel,
        context: Context,
        selectAll: TextView
    ) {
        channel = selectedChannel
        // The sort mutates the channel's own list, so "beta","Alpha" becomes "Alpha","beta" for
        // the adapter too.
        selectedChannel.toneSelections.sortWith(compareBy(java.lang.String.CASE_INSENSITIVE_ORDER) { it.name }) //preset sorting by name
        adapter = adapter
            ?.also {tones ->
                tones.mData = selectedChannel.toneSelections
                // Both lists point at the same sorted list, which clears any earlier filter.
                tones.filteredData = selectedChannel.toneSelections
                tones.notifyDataSetChanged()
            }
            ?: TonePresetListAdapter(context, selectedChannel.toneSelections)
                .also { tones -> tones.mClickListener = this@ToneSelectionPage }

        (activityListener as SettingsDialogFragment).setAdapter(adapter!!)
        empty = selectedChannel.toneSelections.isEmpty()
        this.selectAll = selectAll
        selectAll.apply {
            // With no presets, no listener is attached and visibility is left as it was.
            if(!empty){
                visibility = View.VISIBLE
                setOnClickListener {
                    // Toggles every tone at once; ignored while a search filter is active
                    val tones = adapter!!
                    // If every tone is checked, all are unchecked; otherwise all are checked, so
                    // with 2 of 3 enabled all 3 end enabled.
                    if(tones.allChecked()){
                        if(!tones.getIsFiltered()){
                            for(selection in tones.mData){
                                if(selection.enabled){
                                    selection.enabled = false
                                }
                            }
                            tones.notifyDataSetChanged()
                        }
                    }else{
                        if(!tones.getIsFiltered()){
                            for(selection in tones.mData){
                                if(!selection.enabled){
                                    selection.enabled = true
                                }
                            }
                            tones.notifyDataSetChanged()
                        }
                    }
                    // This is set on every click, even when a filter blocked the change.
                    toneClicked = true
                }
            }
        }
    }
}
