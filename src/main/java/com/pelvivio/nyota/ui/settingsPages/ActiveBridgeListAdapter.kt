/*
 * Binds each ActiveBridge to a list row that shows its name, its agency and an update badge, and
 * turns a row tap into navigation to the bridge's detail page. The owning
 * ActiveBridgeManagementListPage is set as mClickListener. On a tap the bridge is looked up again
 * by id in that page's bridges list. The detail page and the model's selectedBridge then get that
 * bridge, and navigation runs with a runnable that prepares the page. Views are found once per
 * holder in onCreateViewHolder, so binding only sets values.
 */
package com.pelvivio.nyota.ui.settingsPages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.nyota.dataObjects.ActiveBridge
import com.brilazo.app.R
import com.google.android.material.card.MaterialCardView

class ActiveBridgeListAdapter(context: Context, var mData: ArrayList<ActiveBridge>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var mClickListener: ActiveBridgeManagementListPage? = null

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val bridge = mData[position]
        viewHolder.bridgeName.text = bridge.name
        viewHolder.agencyName.text = bridge.agencyName
        // The badge shows only when latestAvailableVersion is non-null, non-empty and differs from
        // version: version "1.2" with latest "1.3" is VISIBLE, while a null latest or "1.2" is
        // GONE.
        viewHolder.badge.visibility = if (bridge.latestAvailableVersion != null
            && !bridge.latestAvailableVersion!!.isEmpty()
            && !(bridge.latestAvailableVersion == bridge.version)) View.VISIBLE else View.GONE

        //set click listener on row
        viewHolder.row.isClickable = true
        //on row click go to activebridge Details page
        viewHolder.row.setOnClickListener(
                View.OnClickListener { view: View? ->
                    if (mClickListener != null) {
                        // This matches by id against the page's current list, not the row's
                        // captured object, so a bridge missing after a refresh makes the tap do
                        // nothing.
                        val selectedBridge = mClickListener!!.bridges.find { b: ActiveBridge -> b.id == bridge.id }
                        if (selectedBridge != null) {
                            // getPageFor must return an ActiveBridgeDetailPage for this id, or the
                            // cast throws.
                            val page = mClickListener!!.navigationListener.getPageFor(PageId.ActiveBridgeManagementDetail) as ActiveBridgeDetailPage
                            page.bridge = selectedBridge
                            mClickListener!!.navigationListener.model.selectedBridge = selectedBridge
                            // The detail page is prepared (views, update buttons, refresh timer) in
                            // the navigation callback, after bridge and selectedBridge are set.
                            mClickListener!!.navigationListener.navigateToPage(page, PrepareActiveBridgePageRunnable(mClickListener!!.navigationListener, page))
                        }
                    }
                })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.active_bridge_management_list_row, parent, false)
        val viewHolder = ViewHolder(view)
        // All four lateinit fields must be set here, because onBindViewHolder reads them without
        // checks.
        viewHolder.row = view.findViewById(R.id.bridge_row)
        viewHolder.bridgeName = view.findViewById(R.id.bridge_name)
        viewHolder.agencyName = view.findViewById(R.id.agency_name)
        viewHolder.badge = view.findViewById(R.id.badge)
        return viewHolder
    }

    internal inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        lateinit var row: View
        lateinit var bridgeName: TextView
        lateinit var agencyName: TextView
        lateinit var badge: MaterialCardView
    }
}
