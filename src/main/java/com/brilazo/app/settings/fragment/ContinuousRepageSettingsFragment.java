/*
 * Builds, in code, a continuous-repaging settings screen for one agency, whose id comes from the
 * fragment arguments under agency_id. It adds one checkbox for agency-wide alerts and one for each
 * page group the user is a member of. None of these checkboxes is saved to SharedPreferences. Each
 * toggle rebuilds the model object with only its repaging flag changed, saves it through
 * Active911Singleton, and queues a request to Active911ApiService so the server gets the change.
 * The back button goes to the global settings destination.
 */
package com.brilazo.app.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.collection.SparseArrayCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.brilazo.app.R;
import com.brilazo.app.api.Active911ApiService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbPagegroup;
import com.brilazo.app.settings.CustomPreferenceGroup;
import com.brilazo.app.shared.Active911Application;

import java.util.List;

public class ContinuousRepageSettingsFragment extends BaseSettingsFragment {
    protected static final String TAG = "ContinousRepageFragment";

    private SparseArrayCompat<CheckBoxPreference> continousRepagePreferences = new SparseArrayCompat<CheckBoxPreference>();

    /**
     * Only page groups with member set to true get a checkbox, in the order getPagegroups returns
     * them, appended after the headings already on the screen.
     */
    private void createContinuousRepagePreferences(Integer agencyId) {
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        List<DbPagegroup> dbPagegroups = Active911Application.getModel().getPagegroups(agencyId);

        for (int i = 0; i < dbPagegroups.size(); i++) {
            DbPagegroup group = dbPagegroups.get(i);

            if (group.member) {
                CheckBoxPreference groupPreference = new CheckBoxPreference(getActivity(), null);
                groupPreference.setLayoutResource(R.layout.custom_checkbox_preference);
                groupPreference.setTitle(group.title);
                // Not persistent: the checked state comes from the page group's
                // continuous_repaging_enabled each time the screen is built, not from
                // SharedPreferences.
                groupPreference.setPersistent(false);
                groupPreference.setChecked(group.continuous_repaging_enabled);

                groupPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        // A CheckBoxPreference passes its new state as a Boolean.
                        Boolean isChecked = (Boolean) value;

                        // Every field is copied from the group captured when the screen was built,
                        // except the last argument, which takes the new checked state.
                        Active911Singleton.getInstance().putPagegroup(new DbPagegroup(
                                group.id,
                                group.agency_id,
                                group.title,
                                group.member,
                                group.locked,
                                group.channel_id,
                                group.ringtone,
                                group.chat_disabled,
                                isChecked));

                        // The model is saved first and the server request is only queued, so the
                        // model already holds the new value when this listener returns.
                        Active911Application instance = Active911Application.getInstance();
                        Intent intent = new Intent(instance, Active911ApiService.class);
                        intent.putExtra("Active911ApiServiceAction", "Change Pagegroup Settings");
                        intent.putExtra("Pagegroup Option", "continuous_repage");
                        intent.putExtra("Pagegroup Setting", isChecked.booleanValue());
                        intent.putExtra("Pagegroup Option Agency Id", agencyId);
                        intent.putExtra("Pagegroup Option Id", group.id);
                        Active911ApiService.enqueueWork(intent);

                        // Returning true lets the checkbox show the new state.
                        return true;
                    }
                });

                // Keyed by page group id, so a repeated id replaces the earlier entry.
                continousRepagePreferences.put(group.id, groupPreference);

                preferenceScreen.addPreference(groupPreference);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must define a preference keyed title, since findPreference's result is used
        // without a null check below.
        addPreferencesFromResource(R.xml.pref_repage);

        // getArguments must not be null here; a missing agency_id reads as 0.
        int agencyId = getArguments().getInt("agency_id");

        Preference titlePreference = findPreference("title");
        titlePreference.setTitle(R.string.pref_continuous_repaging_title);

        CustomPreferenceGroup agencyWideHeadingPreference = new CustomPreferenceGroup(getActivity());

        agencyWideHeadingPreference.setTitle(getString(R.string.pref_agencywide_alerts));
        getPreferenceScreen().addPreference(agencyWideHeadingPreference);

        // The agency must exist in the model, since its continuous_repaging_for_agencywide_enabled
        // field is read right away.
        DbAgency agency = Active911Application.getModel().getAgency(agencyId);
        CheckBoxPreference continuousRepagingAgencyPreference = new CheckBoxPreference(getActivity(), null);
        continuousRepagingAgencyPreference.setLayoutResource(R.layout.custom_checkbox_preference);
        continuousRepagingAgencyPreference.setTitle(R.string.pref_agencywide_alerts);
        continuousRepagingAgencyPreference.setPersistent(false);
        continuousRepagingAgencyPreference.setChecked(agency.continuous_repaging_for_agencywide_enabled);

        continuousRepagingAgencyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Copies every agency field and changes only the agency-wide repaging flag, which
                // takes the new value in place of continuous_repaging_for_agencywide_enabled.
                Active911Singleton.getInstance().putAgency(new DbAgency(
                        agency.id,
                        agency.title,
                        agency.ringtone,
                        agency.vibrate_pattern,
                        agency.shift,
                        agency.shift_lock,
                        agency.response_vocabulary,
                        agency.capabilities,
                        agency.chat_notification_sound,
                        agency.alert_notification_channel,
                        agency.responders_layer_enabled,
                        agency.units_layer_enabled,
                        agency.locations_layer_enabled,
                        agency.hidden_location_icons,
                        agency.default_pagegroup_id,
                        agency.override_silent_enabled,
                        agency.continuous_repaging_enabled,
                        (Boolean)value,
                        agency.agency_uuid,
                        agency.everyone_chat), true, true);

                Active911Application app = Active911Application.getInstance();
                Intent intent = new Intent(app, Active911ApiService.class);
                // The agency-wide flag goes out as a Change Membership Option request keyed by
                // agency id, while page groups use Change Pagegroup Settings keyed by page group
                // id.
                intent.putExtra("Active911ApiServiceAction", "Change Membership Option");
                intent.putExtra("Membership Option Extra", "continuous_repage_for_agencywide_alerts");
                intent.putExtra("Membership Setting Extra", (Boolean) value);
                intent.putExtra("Membership Option Agency Id Extra", agency.id);
                Active911ApiService.enqueueWork(intent);

                return true;
            }
        });

        getPreferenceScreen().addPreference(continuousRepagingAgencyPreference);

        CustomPreferenceGroup header = new CustomPreferenceGroup(getActivity());
        header.setTitle(getString(R.string.pref_title_pagegroups));
        getPreferenceScreen().addPreference(header);

        // Page groups are added last, so they sit below the page groups heading and after the
        // agency-wide checkbox.
        createContinuousRepagePreferences(agencyId);
    }

    // This is called when the Fragment's view is constructed by the navController.
    // We do any view setup or binding logic below this line.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In order to handle back press, we get a controller and use it to navigate to the proper destination
        final NavController navController = NavHostFragment.findNavController(this);
        // Registered with this fragment as owner, so it only handles back while the fragment is at
        // least started and is removed when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Goes to the global settings view instead of popping the back stack.
                navController.navigate(R.id.action_global_settings_view, null, null);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
