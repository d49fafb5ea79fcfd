/*
 * Hosts the app's navigation graph and wires back-press handling and notification response actions
 * into the activity lifecycle. When the activity is created or receives a new intent,
 * processResponseAction stops alert audio and forwards any "response_action" extra to
 * Active911Singleton. On each resume, a fresh back callback and a fresh destination listener
 * replace the earlier ones. Together they keep backButtonToMap true only when a back press lands
 * on the map fragment.
 */
package com.brilazo.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.brilazo.app.fcm.AlertAudioService;
import com.brilazo.app.map.fragment.FilterSelectionFragment;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Activity;

import java.util.Objects;

public class MainActivity extends Active911Activity {
    private static final String TAG = "MainActivity";
    
    /**
     * The back callback sets this to true, and the destination listener clears it unless the
     * destination reached is mapFragment.
     */
    public boolean backButtonToMap = false;
    public boolean redrawMapMarkers = false;

    private OnBackPressedCallback backCallback;
    private NavController.OnDestinationChangedListener destinationListener;

    @Override
    public void initializeView() {
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws a NullPointerException if the activity has no support action bar,
        // so the theme must provide one.
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.action_alerts);
    }

    @Override
    public void onBackPressed() {
        FilterSelectionFragment filterFragment = (FilterSelectionFragment)
                this.getSupportFragmentManager().findFragmentById(R.id.filterSelectionFragment);
        
        // When the filter fragment is in icon-select mode, a back press only returns it to its
        // main view. Otherwise super.onBackPressed passes the press to the
        // OnBackPressedDispatcher, where the callback registered in onResume handles it.
        if (filterFragment != null && filterFragment.isIconSelectMode()) {
            filterFragment.navToMainView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The field is assigned before super.onCreate, so it already holds the alerts tab when the
        // base-class setup runs.
        selectedBottomNavActionId = R.id.agency_alerts_view;
        super.onCreate(savedInstanceState);

        // Process response action from notification if present
        Intent launchIntent = getIntent();
        // The extra is dropped on a state restore or a relaunch from history, so a notification
        // response that was already handled is not sent a second time.
        if (launchIntent != null && (savedInstanceState != null
                || (launchIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
            launchIntent.removeExtra("response_action");
        }
        processResponseAction(launchIntent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        // Process response action from notification if present
        processResponseAction(intent);
    }

    /**
     * Processes any response action contained in the intent extras.
     * This is called when the app is launched from a notification.
     */
    private void processResponseAction(Intent intent) {
        if (intent != null) {
            // Alert audio is stopped for every non-null intent, whether or not it carries a
            // response action.
            AlertAudioService.stop(this);
        }
        
        if (intent != null && intent.hasExtra("response_action")) {
            int alertId = intent.getIntExtra("alert_id", -1);
            String status = intent.getStringExtra("response_action");
            
            // alert_id defaults to -1, so a missing ID fails the > 0 test. When the ID is invalid
            // or the status is empty, the extra is kept and nothing is sent.
            if (alertId > 0 && status != null && !status.isEmpty()) {
                Log.i(TAG, "Processing notification response action: " + status + " for alert " + alertId);
                Active911Singleton.getInstance().updateMyResponse(alertId, status);
                
                // Clear the extra so it doesn't get processed again
                intent.removeExtra("response_action");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The NavController is looked up again on each resume, and the callback below captures it.
        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // The previous callback is removed before a new one is added, so repeated resumes never
        // stack several handlers that would each pop the back stack.
        if (backCallback != null) {
            backCallback.remove();
        }
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backButtonToMap = true;

                // popBackStack returns false when there is nothing left to pop, and the activity
                // then finishes instead of ignoring the press.
                if (!navController.popBackStack()) {
                    finish();
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, backCallback);

        NavController.OnDestinationChangedListener listener = new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller,
                                             @NonNull NavDestination destination, @Nullable Bundle arguments) {

                // The flag survives only the first destination change after a back press, and only
                // when that destination is the map. Any forward navigation clears it.
                backButtonToMap = backButtonToMap && destination.getId() == R.id.mapFragment;
            }
        };

        // Removing the old listener before storing the new one keeps exactly one listener
        // registered on the controller.
        if (destinationListener != null) {
            navController.removeOnDestinationChangedListener(destinationListener);
        }
        destinationListener = listener;

        // Registers the listener and immediately notifies it of the current destination, if any
        navController.addOnDestinationChangedListener(listener);
    }
}
