/*
 * Shows a dialog over the lock screen for either an incoming alert or a plain message, both read
 * from the launching Intent. onCreate and onNewIntent each call loadAlert, which stops alert
 * audio, drops any earlier dialog and builds a fresh one. Without an alert extra it shows a title
 * and message and cancels the notification when dismissed; with one it shows the agency name,
 * response buttons and the alert's place, city, units and notes. Response buttons, and the open
 * and close buttons through onClick, record the user's response with the model and mostly hand off
 * to MainActivity. Each load also takes a timed wake lock and sends a viewed event.
 */
package com.brilazo.app.alert_detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.alert_detail.fragment.AlertFragment;
import com.brilazo.app.fcm.AlertAudioService;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.model.type.DbAgency;
import com.brilazo.app.model.type.DbAlert;
import com.brilazo.app.shared.Active911Application;

public class AlertDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AlertDialogActivity";
    /**
     * Rebuilt on every loadAlert; the old one is dismissed first.
     */
    private AlertDialog mDialog;
    /**
     * Null when the Intent carried only a title and message; onClick checks this to choose its
     * behaviour.
     */
    private DbAlert mAlert;
    private Active911Singleton mModel;

    public static final String EXTRA_NOTIFICATION_ID = "NotificationId";
    public static final String EXTRA_TITLE = "Title";
    public static final String EXTRA_MESSAGE = "Message";
    public static final String EXTRA_ALERT = "Alert";

    /**
     * Null and "" count as empty; whitespace-only text does not.
     */
    private static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Builds the button for buttonLabels[i]: 48dp tall and 4dp right margin, both turned into
     * pixels by screen density, with the margin left off the last button of a row. At density 2.0
     * that is 96px tall with an 8px gap. proportionWidth is the layout weight.
     */
    private View createResponseButton(String[] buttonLabels, int i, float proportionWidth, boolean lastElement) {
        String buttonLabel = buttonLabels[i];
        LayoutInflater inflater = getLayoutInflater();
        View button = inflater.inflate(R.layout.button_response, null);
        TextView text = button.findViewById(R.id.response_button_text);
        text.setText(buttonLabel);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int)(48*getResources().getDisplayMetrics().density), proportionWidth);
        if (!lastElement) params.setMargins(0, 0, (int)(4*getResources().getDisplayMetrics().density), 0);
        button.setLayoutParams(params);
        // Acts only on ACTION_UP and returns true for every event, consuming the touch so
        // performClick is called by hand. The response is stored first, then openAlert finishes
        // the activity, then the analytics event records the label and its index i.
        button.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Active911Application.getModel().updateMyResponse(mAlert.id, buttonLabel);
                Log.i(TAG, "Respond from Alert Dialog with " +  buttonLabel + " for Alert " + mAlert.id);
                openAlert();
                v.performClick();
                Active911Singleton.getInstance().sendMixpanelResponseButtonEvent( mAlert.agency_id, buttonLabel, i);
            }
            return true;
        });
        return button;
    }

    /**
     * Fills the dialog's two rows, so it must run after mDialog.show(), as loadAlert does, for the
     * row views to be found.
     */
    private void makeResponseButtons(String extResponseVocabulary) {
        String responseVocabulary = extResponseVocabulary;
        Log.i(TAG, "Response Vocabulary is " + responseVocabulary);
        ViewGroup row1 = mDialog.findViewById(R.id.alert_dialog_response_buttons_row_1);
        ViewGroup row2 = mDialog.findViewById(R.id.alert_dialog_response_buttons_row_2);
        row1.removeAllViews();
        row2.removeAllViews();

        // Default labels come in the key iteration order of AlertFragment.defaultLabels.
        String defaultVocabulary[] = AlertFragment.defaultLabels.keySet().toArray(new String[AlertFragment.defaultLabels.size()]);
        // A vocabulary is tab-separated, one label per button; an empty string yields no labels
        // and so no buttons, while null uses the defaults.
        String buttonLabels[] = responseVocabulary == null ? defaultVocabulary : TextUtils.split(responseVocabulary, "\t");

        int numButtons = buttonLabels.length;

        int row1Count;
        int row2Count;
        // Up to 5 labels fit one row; from 6 on they split, with the second row taking the extra
        // one when odd, so 7 labels become 3 and 4.
        if (numButtons < 6) {
            row1Count = buttonLabels.length;
            row2Count = 0;
        } else {
            row1Count = numButtons/2;
            row2Count = numButtons - row1Count;
        }
        for (int i = 0; i < row1Count; i++) {
            // Every button in a row gets the same weight, e.g. 100/3 each for 3 buttons, so they
            // share the row width equally.
            float proportionWidth = (float)(100.0 / row1Count);
            row1.addView(createResponseButton(buttonLabels, i, proportionWidth, i == row1Count - 1));
        }
        for (int i = 0; i < row2Count; i++) {
            float proportionWidth = (float)(100.0 / row2Count);
            // Offsetting by row1Count keeps the index passed to createResponseButton, and so to
            // analytics, equal to the label's place in the full list.
            row2.addView(createResponseButton(buttonLabels, i + row1Count, proportionWidth, i == row2Count - 1));
        }
    }

    private void loadAlert() {
        AlertAudioService.stop(this);

        // The listener is removed before dismissing; otherwise the old dialog's onDismiss would
        // finish the activity, and possibly cancel a notification, in the middle of a reload from
        // onNewIntent.
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }

        mDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).create();
        mDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();

        // Whether an alert extra is present decides which of the two dialog forms is built.
        mAlert = intent.getParcelableExtra(EXTRA_ALERT);
        if (mAlert == null) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title == null) {
                mDialog.setTitle("Active911 Message");
            }
            else {
                mDialog.setTitle(title);
            }
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message == null) {
                mDialog.setMessage(getString(R.string.error_empty_message));
            }
            else {
                mDialog.setMessage(message);
            }

            mDialog.setView(getLayoutInflater().inflate(R.layout.activity_alert_dialog, null));

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NotificationManager notificationManager = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE);
                    // Cancels the notification whose id came in the Intent, using -1 when the
                    // extra is absent.
                    notificationManager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));

                    finish();
                }
            });

            mDialog.show();
        } else {
            Log.i(TAG, "Opening popup for Alert " + mAlert.id);

            String agencyName = getString(R.string.agency_unknown);
            String responseVocabulary = null;
            // Any failure looking up the agency keeps the unknown-agency title and a null
            // vocabulary, which falls back to the default buttons.
            try {
                DbAgency agency = mModel.getAgency(mAlert.agency_id);
                agencyName = agency.title;
                responseVocabulary = agency.response_vocabulary;
            } catch (Exception ignored) { }

            mDialog.setTitle(agencyName);
            mDialog.setView(getLayoutInflater().inflate(R.layout.activity_alert_dialog, null));

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            // Shown before building buttons and setting text, since those steps look up views
            // inside the dialog.
            mDialog.show();

            makeResponseButtons(responseVocabulary);

            TextView titleView = mDialog.findViewById(R.id.alert_dialog_title_view);
            titleView.setText(mAlert.title);

            TextView addressView = mDialog.findViewById(R.id.alert_dialog_address_view);
            // Place, then a newline, then address; each part is skipped when empty, so an alert
            // with only an address shows just that.
            addressView.setText(
                    (isEmpty(mAlert.place) ? "" : mAlert.place + "\n") +
                            (isEmpty(mAlert.address) ? "" : mAlert.address));

            TextView cityView = mDialog.findViewById(R.id.alert_dialog_city_view);
            // City followed by ", " and state followed by " ", each dropped when empty; with both
            // set the text ends in a trailing space.
            cityView.setText(
                    (isEmpty(mAlert.city) ? "" : mAlert.city + ", ") +
                            (isEmpty(mAlert.state) ? "" : mAlert.state + " ") +
                            ""
            );

            TextView unitsView = mDialog.findViewById(R.id.alert_dialog_units_view);
            String units = mAlert.additionalData.get("units");
            if (units != null) {
                unitsView.setText(getString(R.string.alert_units_label) + ": " + units);
            } else {
                unitsView.setText("");
            }

            TextView notesView = mDialog.findViewById(R.id.alert_dialog_notes_view);
            String notes = mAlert.message;
            if (notes != null) {
                notesView.setText(getString(R.string.alert_content_label) + ":\n" + notes);
            } else {
                notesView.setText("");
            }
        }

        // The wake lock turns the screen on and is released automatically when its timeout runs
        // out.
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "ActiveAlert::AlertDialogActivity");

        // The preference holds seconds as a string: "30" gives 30000 ms, and a missing value gives
        // "60", i.e. 60000 ms; any parse failure keeps 60000.
        long timeout = 60000;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String prefsTimeout = prefs.getString("alert_screen_timeout", "60");
            timeout = Integer.parseInt(prefsTimeout) * 1000;
        }
        catch (Exception ex) {
            // Use default timeout
        }

        wakeLock.acquire(timeout);

        Active911Application.getModel().sendMixpanelAlertViewedEvent(mAlert,  false, false, false, false, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect when the window is set up.
        Active911Application.setTheme(this);
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        // Lets the popup show over the lock screen and switch the display on.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mModel = Active911Application.getModel();

        loadAlert();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, loadAlert would read the old Intent's extras through getIntent.
        setIntent(intent);
        loadAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
        Active911Application.onActivityPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Active911Application.onActivityResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Passes the alert id to MainActivity; CLEAR_TOP drops any activities above an existing
     * MainActivity instead of stacking another, then the popup finishes.
     */
    private void openAlert() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("alert_id", mAlert.id);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(final View view) {
        // For message-only popups any click just closes everything.
        if (mAlert == null) {
            mDialog.dismiss();
            finish();
            return;
        }

        int id = view.getId();
        if (id == R.id.alert_dialog_close_button) {
            // Closing counts as a "watch" response; opening marks the alert read before handing
            // off to MainActivity.
            Active911Application.getModel().updateMyResponse(mAlert.id, "watch");
            finish();
        } else if (id == R.id.alert_dialog_open_button) {
            Active911Application.getModel().markAlertRead(mAlert);
            openAlert();
        }
    }
}
