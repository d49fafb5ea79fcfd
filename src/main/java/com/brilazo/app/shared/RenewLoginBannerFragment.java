package com.brilazo.app.shared;

import android.content.Context;
import android.os.Bundle;

import com.brilazo.app.R;

/**
 * Banner for a user login that has expired or expires soon. Tapping it goes to the listener set
 * with setOnClickListener; the popup title and body are the texts for the re-login dialog.
 */
public class RenewLoginBannerFragment extends FeedbackBannerFragment {

    private static final String ARG_EXPIRED = "renew_login_expired";
    private static final String ARG_DAYS_REMAINING = "renew_login_days_remaining";

    /**
     * @param expired true shows the error banner; false the warning with daysRemaining.
     */
    public static RenewLoginBannerFragment newInstance(boolean expired, long daysRemaining) {
        Context context = Active911Application.getInstance();
        String message = expired
                ? context.getString(R.string.renew_login_banner_expired)
                : context.getResources().getQuantityString(R.plurals.renew_login_banner_expiring, (int) daysRemaining, daysRemaining);
        Bundle args = arguments(expired ? BannerType.ERROR : BannerType.WARNING, message, 0, false, true,
                context.getString(R.string.tap_here));
        args.putBoolean(ARG_EXPIRED, expired);
        args.putLong(ARG_DAYS_REMAINING, daysRemaining);
        RenewLoginBannerFragment fragment = new RenewLoginBannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getPopupTitle() {
        return getString(R.string.renew_login_popup_title);
    }

    public String getPopupBody() {
        Bundle args = requireArguments();
        if (args.getBoolean(ARG_EXPIRED)) {
            return getString(R.string.renew_login_popup_body_expired);
        }
        long days = args.getLong(ARG_DAYS_REMAINING);
        return getResources().getQuantityString(R.plurals.renew_login_popup_body_expiring, (int) days, days);
    }
}
