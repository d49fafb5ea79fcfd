/*
 * Routes a view click by classId: 0 goes to MapFragment.onToggleClicked, 1 to
 * MarkerIconSelectionFragment.onActionClicked, and any other value switches a MaterialDatePicker
 * target between its two input modes.
 */
package com.brilazo.app.map.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.datepicker.MaterialDatePicker

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentDatePickerClickListener(val target: Fragment, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onToggleClicked(target as MapFragment, view)
            1 -> MarkerIconSelectionFragment.onActionClicked(target as MarkerIconSelectionFragment, view)
            else -> {
                // Switches the picker between calendar and text input
                val materialDatePicker = target as MaterialDatePicker<*>
                // The confirm button is enabled only when the date selector reports a complete
                // selection, and this is set before the mode changes.
                materialDatePicker.confirmButton.setEnabled(materialDatePicker.getDateSelector().isSelectionComplete())
                materialDatePicker.headerToggleButton.toggle()
                // Flips the mode: 1 becomes 0, while 0 or any other value becomes 1.
                materialDatePicker.inputMode = if (materialDatePicker.inputMode == 1) 0 else 1
                materialDatePicker.updateToggleContentDescription(materialDatePicker.headerToggleButton)
                // Runs last so the picker fragment it starts reflects the input mode just set.
                materialDatePicker.startPickerFragment()
            }
        }
    }
}
