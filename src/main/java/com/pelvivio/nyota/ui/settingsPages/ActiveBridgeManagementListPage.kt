/*
 * Shows the model's active bridges as a vertical list inside the settings dialog and keeps that
 * list in step with the model. init and updateBinding both resolve the nested list binding and
 * give its RecyclerView a linear layout manager. prepareForDisplay refreshes the model, shows the
 * layout and installs a new adapter whose click listener is this page. refresh passes the model's
 * latest list to that adapter.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.databinding.ActiveBridgeManagementListBinding
import com.pelvivio.nyota.databinding.SettingsDialogFragmentBinding

class ActiveBridgeManagementListPage(binding: SettingsDialogFragmentBinding,
                                     fragment: SettingsDialogFragment,
                                     val navigationListener: SettingsDialogFragment,
                                     var model: SettingsViewModel)

    : SettingsPage {

    var adapter: ActiveBridgeListAdapter? = null
    override fun getId(): PageId
        = PageId.ActiveBridgeManagementList
    override fun getTitle(): String
        = "ActiveBridge Management"
    private var binding: ActiveBridgeManagementListBinding
    private var listHost: RecyclerView

    /**
     * Re-points the page at a replaced dialog binding and gives the new list a layout manager.
     */
    override fun updateBinding(binding: SettingsDialogFragmentBinding) {
        this.binding = binding.activeBridgeManagementList
        listHost = this.binding.bridgeList
        listHost.layoutManager = LinearLayoutManager(listHost.context)
    }

    override fun prepareForDisplay(
            agencies: ArrayList<CommsAgency?>,
            context: Context,
            model: SettingsViewModel
    ) {
        this.model = model
        model.refreshData()
        binding.layout.visibility = View.VISIBLE
        // A null value falls back to an empty list, so the adapter always gets a list.
        bridges = model.activeBridges.value ?: ArrayList()
        // The adapter holds the same list instance as bridges.
        val adapter = ActiveBridgeListAdapter(context, bridges)
        this.adapter = adapter
        adapter.mClickListener = this
        listHost.adapter = adapter
    }

    override fun refresh() {
        bridges = model.activeBridges.value ?: ArrayList()
        val adapter = this.adapter
        // Before prepareForDisplay there is no adapter, so only bridges is updated.
        if (adapter != null) {
            adapter.mData = bridges
            // Rebinds every row, since the whole list may have changed.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDismiss() {

        // Only hides the page; the adapter and data stay for the next display.
        binding.layout.visibility = View.GONE
    }

    /**
     * The adapter's click handler searches this list by id.
     */
    var bridges = ArrayList<ActiveBridge>()


    /**
     * This runs after the adapter and bridges initialisers and assigns binding and listHost, which
     * have no initialisers.
     */
    init {
        this.binding = binding.activeBridgeManagementList
        listHost = this.binding.bridgeList
        val layoutManager = LinearLayoutManager(listHost.context)
        listHost.layoutManager = layoutManager
    }

}
