/*
 * Builds the pagegroup checkboxes in onCreate and turns each toggle into a background request. A
 * change disables its checkbox and sends Active911ApiService an intent with the agency id, the
 * pagegroup id and the wanted membership. It then waits for the ResultReceiver callback, which
 * re-enables the checkbox and either updates the model or reverts the box.
 */
package com.brilazo.app.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.shared.Active911Application;

/**
 * Pagegroup membership for the agency given by the "agencyId" argument: one checkbox per pagegroup,
 * locked ones shown but not changeable. A change is sent to the server and stored only once the
 * server accepts it; a refusal puts the checkbox back and shows the server's message.
 */
public class PagegroupSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_repage);
        findPreference("title").setTitle(R.string.pref_title_pagegroups);

        int agencyId = requireArguments().getInt("agencyId");
        for (DbPagegroup group : Active911Application.getModel().getPagegroups(agencyId)) {
            CheckBoxPreference preference = new CheckBoxPreference(requireActivity(), null);
            preference.setLayoutResource(R.layout.custom_checkbox_preference);
            preference.setTitle(group.title);
            preference.setPersistent(false);
            preference.setChecked(group.member);
            preference.setEnabled(!group.locked);
            // Returning true lets the box show the new state at once; the server's answer later
            // confirms or undoes it.
            preference.setOnPreferenceChangeListener((changed, value) -> {
                // Keeps the user from sending a second change for this pagegroup while one is
                // pending.
                preference.setEnabled(false);
                Intent intent = new Intent(Active911Application.getInstance(), Active911ApiService.class);
                intent.putExtra("Active911ApiServiceAction", "Change Pagegroup");
                // The wanted state is sent as 1 for member and 0 for not, so unchecking sends 0.
                intent.putExtra("Pagegroup Member", (Boolean) value ? 1 : 0);
                intent.putExtra("Agency Id", agencyId);
                intent.putExtra("Pagegroup Id", group.id);
                // A Handler made here is bound to the main thread's looper, so the result and its
                // UI updates run on that thread.
                intent.putExtra("Result Receiver", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        preference.setEnabled(true);
                        // A result code of 0 counts as acceptance; any other code is a refusal.
                        if (resultCode == 0) {
                            Active911Application.getModel().togglePagegroupMember(
                                    Active911Application.getModel().getPagegroup(group.id));
                        } else {
                            // Restores the state from before the click, so an unticked box that
                            // the server refused shows ticked again.
                            preference.setChecked(!(Boolean) value);
                            // The fragment may have left its activity before the answer arrives.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), resultData.getString("Result Error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                Active911ApiService.enqueueWork(intent);
                return true;
            });
            getPreferenceScreen().addPreference(preference);
        }
    }
}
