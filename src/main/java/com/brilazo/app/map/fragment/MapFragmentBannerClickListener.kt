/*
 * Routes a view click to a static handler picked by classId: 0 goes to MapFragment.onLabelClicked,
 * any other value to BannerFragment.onBannerClicked, each receiving the cast target and the view.
 */
package com.brilazo.app.map.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.brilazo.app.mvvm.ui.banner.BannerFragment

/** Click listener shared by several screens; [classId] selects the handler. */
class MapFragmentBannerClickListener(val target: Fragment, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.onLabelClicked(target as MapFragment, view)
            else -> BannerFragment.onBannerClicked(target as BannerFragment, view)
        }
    }
}
