package com.brilazo.app;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;

import com.brilazo.app.account.Host;

/** The settings and personnel tests' part beside account.Host: the main screen activation opens, and its settings screens. */
public abstract class OnStandIn extends Host {
    /** Activates device 1001-ABCD on the activation screen (the test has set the stand-in's state) and opens the main screen on its settings. */
    protected static MainActivity mainScreen() { return show(MainActivity.class, activate()); }

    /** Picks a value of a list preference the way its dialog does on OK. */
    protected static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    /** The fragment the navigation host shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
