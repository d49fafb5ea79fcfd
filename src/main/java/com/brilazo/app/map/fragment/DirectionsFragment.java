/*
 * Shows a directions object, passed in the fragment arguments, as HTML in a WebView built in code.
 * A style rule sets table-cell text to white, black or gray to match the theme's primary text
 * color. The page background is set from the theme's window background.
 */
package com.brilazo.app.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.util.DirectionsUtil;
import com.brilazo.app.util.ThemeUtil;

public class DirectionsFragment extends Fragment {

    public static final String ARG_DIRECTIONS = "directions";

    private DirectionsUtil.Directions mDirections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the directions parcel once here; onCreateView needs it set, because it reads
            // its HTML text without a null check.
            mDirections = getArguments().getParcelable(ARG_DIRECTIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView wv = new WebView(getActivity());
        final MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            // Marks the map entry as the current view in the host activity whenever this
            // fragment's view is built.
            activity.setCurrentView(R.string.action_map, R.id.map_view);
        }

        int color = ThemeUtil.getColor(getActivity().getTheme(), android.R.attr.textColorPrimary);
        int background = ThemeUtil.getColor(getActivity().getTheme(), android.R.attr.windowBackground);
        // Masks off alpha and formats the RGB as six lowercase hex digits, e.g. 0xFF000000 becomes
        // "#000000". The style below maps exactly "#ffffff" to white, exactly "#000000" to black,
        // and every other color to gray.
        String hexColor = String.format("#%06X", (0xFFFFFF & color)).toLowerCase();
        wv.setBackgroundColor(background);
        String html = "<style type='text/css'>td{color:"+
                (hexColor.equals("#ffffff") ? "white" : hexColor.equals("#000000") ? "black" : "gray") + "}</style>" +
                mDirections.directions;
        // The HTML is passed as a string with a UTF-8 charset, not as a URL.
        wv.loadData(html, "text/html; charset=utf-8", "utf-8");
        return wv;
    }
}
