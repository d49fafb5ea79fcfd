package com.brilazo.app.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brilazo.app.R;
import com.brilazo.app.mvvm.helper.UrlHelper;

/**
 * Banner that asks a device without a user account to move to one. Tapping it opens the migration
 * form for this device in the browser, filled with the stored email and phone number.
 */
public class MigrationBannerFragment extends FeedbackBannerFragment {

    private static final String TAG = "MigrationBanner";

    public static MigrationBannerFragment newInstance() {
        Context context = Active911Application.getInstance();
        MigrationBannerFragment fragment = new MigrationBannerFragment();
        fragment.setArguments(arguments(BannerType.WARNING, context.getString(R.string.migration_banner_message), 0,
                false, true, context.getString(R.string.tap_here)));
        return fragment;
    }

    public void setOnClickListener(final String email, final String phoneNumber) {
        setOnClickListener(view -> {
            String deviceId = String.valueOf(Active911Application.getMyDeviceId());
            try {
                String url = UrlHelper.getMigrationUrl(deviceId, Active911Application.getMyDeviceKey(), email, phoneNumber);
                Active911Application.getModel().sendMixpanelMigrationBannerTappedEvent(deviceId, "banner");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e(TAG, "Could not open the migration form", e);
            }
        });
    }
}
