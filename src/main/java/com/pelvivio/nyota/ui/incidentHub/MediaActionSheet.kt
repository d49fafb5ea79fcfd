package com.pelvivio.nyota.ui.incidentHub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.brilazo.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The same sheet under the name the map screen's merged click listener uses. */
typealias MediaMenuBottomSheet = MediaActionSheet

/**
 * Bottom sheet that asks what to attach to an incident hub message. The chosen row goes back to
 * IncidentHubFragment as the fragment result "mediaMenuDidFinish" under mediaActionKey: 0 take a
 * photo, 1 record a video, 2 choose a file.
 */
class MediaActionSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = LinearLayout(requireContext())
        rows.orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        intArrayOf(R.string.comms_take_photo, R.string.comms_record_video, R.string.comms_choose_file).forEachIndexed { row, text ->
            val label = TextView(requireContext())
            label.setText(text)
            label.setPadding(padding, padding, padding, padding)
            label.setOnClickListener { onRowTapped(row) }
            rows.addView(label)
        }
        return rows
    }

    fun onRowTapped(row: Int) {
        parentFragmentManager.setFragmentResult("mediaMenuDidFinish", bundleOf("mediaActionKey" to row))
        dismiss()
    }
}
