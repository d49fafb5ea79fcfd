/*
 * Base fragment for screens tied to one alert: it reads the alert id from saved state or
 * arguments, loads the alert from the model singleton and calls the subclass's onAlertLoaded.
 * While started it reloads on each alert publication. When the id is unset or the alert is
 * missing, it sends the user to the main activity with an error toast and resets navigation to the
 * agency alerts view.
 */
package com.brilazo.app.shared;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.model.Active911PubSub;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAlert;

import java.util.List;

/*
    Fragment superclass that reduces duplicated code required to set up a simple Active911 fragment
 */
public abstract class Active911Fragment extends Fragment implements Active911PubSub.Listener {

    public static final String ARG_ALERT_ID = "alert_id";
    /**
     * -1 means no id was supplied; loadAlert treats any value of zero or below as invalid.
     */
    protected int mAlertId = -1;
    protected DbAlert mAlert;

    public abstract void onAlertLoaded();

    /**
     * Looks up the alert only for a positive id and succeeds only when one is found; for a
     * non-positive id mAlert is left as it was.
     */
    public boolean loadAlert() {
        if (mAlertId > 0) {
            mAlert = Active911Singleton.getInstance().getAlert(mAlertId);
        }
        return mAlertId > 0 && mAlert != null;
    }

    public void onBadAlert() {
        Active911Activity activity = (Active911Activity) getActivity();

        Active911Activity.goToActivity(activity, MainActivity.class);
        if (activity != null) {
            // Posted to the UI thread because onBadAlert is also reached from onPublish.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity.getBaseContext(), R.string.error_bad_alert, Toast.LENGTH_LONG).show();
            });

            activity.navigateAndClearBackstack(activity.getNavController(),
                    R.id.agency_alerts_view,
                    R.id.action_global_agency_alerts_view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, so a recreated fragment keeps the id it was
        // showing.
        if (savedInstanceState != null) {
            mAlertId = savedInstanceState.getInt(ARG_ALERT_ID, -1);
        } else if (getArguments() != null) {
            mAlertId = getArguments().getInt(ARG_ALERT_ID, -1);
        }

        DbAlert alert = Active911Singleton.getInstance().getAlert(mAlertId);
        boolean goBack = (mAlertId == -1 || alert == null);
        if (goBack) {
            onBadAlert();
        }
    }

    @Override
    public void onPublish(List list) {
        if (loadAlert()) {
            requireActivity().runOnUiThread(() -> {
                onAlertLoaded();
            });
        } else {
            onBadAlert();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_ALERT_ID, mAlertId);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (loadAlert()) {
            onAlertLoaded();
            Active911Singleton model = Active911Singleton.getInstance();
            // Registered only after a successful load and removed in onStop, so reloads happen
            // only while the fragment is started.
            model.getPubSubModel().registerAlertListener(this);
        } else {
            onBadAlert();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Active911Singleton model = Active911Singleton.getInstance();
        model.getPubSubModel().removeAlertListener(this);
    }

}
