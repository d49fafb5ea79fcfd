/*
 * Adapts one object to two callback interfaces: preference clicks go to AdvancedSettingsFragment's
 * static handler along with the stored fragment, while committed content is always declined.
 */
package androidx.core.view.inputmethod;

import android.os.Bundle;

import androidx.preference.Preference;

import com.brilazo.app.settings.fragment.AdvancedSettingsFragment;

public final class InputConnectionCompat$$ExternalSyntheticLambda0
        implements InputConnectionCompat.OnCommitContentListener,
        Preference.OnPreferenceClickListener{

    /**
     * Must hold an AdvancedSettingsFragment by the time onPreferenceClick runs, or the cast there
     * throws ClassCastException.
     */
    public final Object fragment;

    public InputConnectionCompat$$ExternalSyntheticLambda0(Object fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // Returning false reports the content as not handled.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return AdvancedSettingsFragment.handlePreferenceClick((AdvancedSettingsFragment) this.fragment, preference);
    }
}
