/*
 * One object serves two callback kinds, both bound to the same fragment and extra argument. A
 * popup menu item click goes to MapFragment.onPopupMenuItemClicked with the argument as a
 * TextView, and a preference click goes to GeneralSettingsFragment.onAgencyPreferenceClick with
 * the argument as a DbAgency.
 */
package com.brilazo.app.map.fragment

import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import com.brilazo.app.model.type.DbAgency
import com.brilazo.app.settings.fragment.GeneralSettingsFragment

/** Menu item and preference click listener bound to a fragment and one extra argument. */
class MapFragmentMenuItemClickListener(val fragment: Fragment, val argument: Any) :
    PopupMenu.OnMenuItemClickListener, Preference.OnPreferenceClickListener {

    /**
     * The handler's Boolean is returned unchanged, telling the menu whether the click was
     * consumed.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return MapFragment.onPopupMenuItemClicked(fragment as MapFragment, argument as TextView, menuItem)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return GeneralSettingsFragment.onAgencyPreferenceClick(
            fragment as GeneralSettingsFragment, argument as DbAgency, preference
        )
    }
}
