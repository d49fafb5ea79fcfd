/*
 * Shows or removes two banner fragments on the host activity. A renew-login banner goes in the
 * error banner container when the signed-in user's token is near expiry, and a migration banner
 * goes in the warning banner container when the migration flag is set and no device user UUID is
 * stored. Each banner is added with replace under a fixed tag, and that tag is used later to find
 * and remove it once its condition no longer holds. Confirming the renew-login dialog calls
 * onLoginRefreshed, which re-runs the expiry check.
 */
package com.brilazo.app.util;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.brilazo.app.R;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.shared.Active911Activity;
import com.brilazo.app.shared.Active911Application;
import com.brilazo.app.shared.LoginBannerDialogBuilder;
import com.brilazo.app.shared.MigrationBannerFragment;
import com.brilazo.app.shared.RenewLoginBannerFragment;

import java.util.HashMap;

public class BannerUtil {

    /**
     * Fixed tags let later checks find a banner that was added by replace and remove it, so each
     * tag must stay distinct within the activity's fragment manager.
     */
    private static final String REFRESH_LOGIN_BANNER = "refresh_login_banner";
    private static final String MIGRATION_BANNER = "migration_banner";

    /**
     * Shows the renew banner only when a user is logged in, has a token, and the token's whole
     * days remaining are at or below warningDays; otherwise any existing renew banner is removed.
     * With warningDays 7, 3 days left shows the banner and 10 removes it. An expired token yields
     * zero or negative days, so it also shows.
     */
    public static void checkForExpiringUserToken(Fragment fragment, int warningDays){
        Active911Activity activity = (Active911Activity)fragment.getActivity();
        if (activity == null) {
            return;
        }

        if(Active911Application.loggedInAsUser()) {
            JWT token = Active911Singleton.getInstance().getToken();
            if(token != null) {
                long daysRemaining = token.daysRemaining();
                if(daysRemaining <= warningDays){
                    showRenewLoginBanner(fragment, token, warningDays);
                    return;
                }
            }
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment loginExpiringFragment = fm.findFragmentByTag(REFRESH_LOGIN_BANNER);
        if(loginExpiringFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(loginExpiringFragment);
            transaction.commit();
        }
    }

    public static void checkMigrationBanner (Fragment fragment) {

        Active911Activity activity = (Active911Activity)fragment.getActivity();
        if (activity == null) {
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());

        String deviceUserUuid = prefs.getString("device_user_uuid", "");
        String user_phone = prefs.getString("user_phone", "");
        String user_email = prefs.getString("device_email", "");

        // A missing device_user_uuid reads as the empty string, so the banner appears only when
        // the flag is set and no UUID has been stored.
        if (Active911Singleton.getInstance().getShowMigrationBanner() && deviceUserUuid.equals("")) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            MigrationBannerFragment mfbFragment = MigrationBannerFragment.newInstance();
            mfbFragment.setOnClickListener(user_email, user_phone);
            transaction.replace(R.id.warning_banner, mfbFragment, MIGRATION_BANNER);
            transaction.commit();
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment migrationFragment = fm.findFragmentByTag(MIGRATION_BANNER);
            if(migrationFragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(migrationFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Notifies the activity of the login if it is still attached, then re-checks the token so the
     * banner goes away once the new token is outside the warning window. It then sends a Login
     * Refreshed analytics event with the device id, the days value passed in, and the comms
     * license flag, which is false when unset.
     */
    public static void onLoginRefreshed(Fragment fragment, long daysUntilExpiration, int warningDays) {
        Active911Activity activity = (Active911Activity)fragment.getActivity();
        if (activity != null) {
            activity.onLogin();
        }
        checkForExpiringUserToken(fragment, warningDays);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("deviceId", String.valueOf(Active911Application.getMyDeviceId()));
        properties.put("Days until expiration", String.valueOf(daysUntilExpiration));
        properties.put("Has comms license", String.valueOf(prefs.getBoolean("can_use_comms", false)));
        Active911Application.getModel().sendCustomMixpanelEvent("Login Refreshed", properties);
    }

    private static void showRenewLoginBanner(Fragment fragment, JWT token, final int warningDays) {
        Active911Activity activity = (Active911Activity)fragment.getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The banner is built from the token's state at the moment it is shown, and the email is
        // read once here for the click handler to use.
        final RenewLoginBannerFragment fragmentView = RenewLoginBannerFragment.newInstance(token.expired(), token.daysRemaining());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance());
        final String email = prefs.getString("user_email", "");

        fragmentView.setOnClickListener(view -> {

            // Confirm passes the captured token's days remaining, evaluated when confirm is
            // pressed; cancel does nothing and leaves the banner in place.
            LoginBannerDialogBuilder builder = new LoginBannerDialogBuilder(fragment)
                    .setText(fragmentView.getPopupTitle(), fragmentView.getPopupBody())
                    .setButtons(fragment.getString(R.string.confirm), fragment.getString(R.string.cancel))
                    .setCallbacks(
                            () -> onLoginRefreshed(fragment, token.daysRemaining(), warningDays),
                            () -> { /*no-op*/ }
                    );
            builder.setLoginEmail(email);
            builder.displayLoginBanner();
        });

        transaction.replace(R.id.error_banner, fragmentView, REFRESH_LOGIN_BANNER);
        transaction.commit();
    }

}
