/*
 * Wraps Android runtime permission checks and requests for activities. ensurePermissions narrows a
 * requested list to the permissions not yet granted and skips fine location when location access
 * already exists. It collects rationale text from a static map, then shows a rationale dialog,
 * shows a one-time disclosure dialog (tracked by a singleton flag), or requests directly. Grant
 * results return to the activity under the caller's request code. requestPermission and
 * requestDoNotDisturbPermission show dialogs that either re-request or open system settings. The
 * has... helpers wrap ContextCompat.checkSelfPermission.
 */
package com.brilazo.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilazo.app.R;
import com.brilazo.app.model.Active911Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PermissionUtil {
    private static String TAG = "PermissionUtil";

    /**
     * Maps a permission to the string resource explaining why it is needed. Only permissions
     * listed here can add rationale text, and the media-audio and notification entries exist only
     * on API 33 and above.
     */
    private static HashMap<String, Integer> permissionExplanations = new HashMap<String, Integer>();

    static {
        permissionExplanations.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.explain_ringtone_permission);
        permissionExplanations.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.explain_location_permission);
        permissionExplanations.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.explain_location_permission);
        permissionExplanations.put(Manifest.permission.RECORD_AUDIO, R.string.explain_microphone_permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionExplanations.put(Manifest.permission.READ_MEDIA_AUDIO, R.string.explain_media_permission);
            permissionExplanations.put(Manifest.permission.POST_NOTIFICATIONS, R.string.explain_notification_permission);
        }
    }

    /**
     * Activity overload; behaves the same as the Context overload below.
     */
    public static boolean checkPermission(String permission, Activity activity) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // use this method to ensure that we have the required permission(s), or else show some UI to
    // ask the user for permissions.
    public static void ensurePermissions(final String failedPermissions[], final int requestCode, final Activity parent) {
        final Active911Singleton singleton = Active911Singleton.getInstance();
        final ArrayList<String> failedPermissionsAry = new ArrayList<>();
        final ArrayList<String> explanations = new ArrayList<>();
        boolean showingExplanations = false;
        // Granted permissions are dropped here, so repeat calls after the user grants everything
        // end at the empty check without showing UI.
        for (final String permission: failedPermissions) {
            if (ContextCompat.checkSelfPermission(parent, permission) != PackageManager.PERMISSION_GRANTED) {
                // don't request ACCESS_FINE_LOCATION if we already have coarse permissions
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtil.hasLocationPermissions(parent)) {
                    continue;
                }
                failedPermissionsAry.add(permission);
                // Text is added only when the system says a rationale is due and the map has an
                // entry. If both coarse and fine location are denied with a rationale, the shared
                // location text appears twice in the message.
                if (ActivityCompat.shouldShowRequestPermissionRationale(parent, permission) && permissionExplanations.containsKey(permission)) {
                    explanations.add(parent.getString(permissionExplanations.get(permission)));
                    showingExplanations = true;
                }
            }
        }

        if (failedPermissionsAry.isEmpty()) {
            // we have everything we need!
            return;
        }

        // The flag is read and cleared only when something is missing, and before any dialog is
        // shown. The disclosure therefore appears at most once, on the first call that actually
        // needs a request.
        final boolean isFirstPermissionsRequest = singleton.getIsFirstPermissionRequest();
        singleton.saveIsFirstPermissionRequest(false);

        // convert permissions back to array for ActivityCompat
        final String failedPermissionsActual[] = failedPermissionsAry.toArray(new String[failedPermissionsAry.size()]);
        final String explanationActual = TextUtils.join("\n", explanations);

        // show some explanation UI before asking the user for permissions, or request them directly
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        AlertDialog alertDialog;

        // A rationale takes precedence over the first-time disclosure. Both dialogs are
        // non-cancelable, so OK, which issues the request, is the only way out.
        if (showingExplanations) {
            builder.setMessage(explanationActual)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(parent, failedPermissionsActual, requestCode);
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        } else if (isFirstPermissionsRequest) {
            builder.setMessage(R.string.prominent_disclosure)
                    .setCancelable(false)
                    .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(parent, failedPermissionsActual, requestCode);
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(parent, failedPermissionsActual, requestCode);
        }
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return checkPermission(Manifest.permission.CAMERA, activity);
    }

    /**
     * Do-not-disturb access is granted on a settings screen rather than through a runtime request,
     * so it is checked through NotificationManager instead of checkPermission.
     */
    public static boolean hasDoNotDisturbPermissions(final Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.isNotificationPolicyAccessGranted();
    }

    public static boolean hasLocationPermissions(Activity activity) {
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity) || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity);
    }

    /**
     * A null context reports false. API 33 and above checks READ_MEDIA_AUDIO, and older versions
     * check READ_EXTERNAL_STORAGE.
     */
    public static boolean hasStorageOrMediaReadPermissions(final Context context) {
        if (context == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return checkPermission(Manifest.permission.READ_MEDIA_AUDIO, context);
        else
            return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context);
    }

    /**
     * Neither button reports back to the caller. The outcome can only be found by calling
     * hasDoNotDisturbPermissions again, for example when the activity resumes.
     */
    public static void requestDoNotDisturbPermission(final Context parent) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
        dialog.setMessage(R.string.explain_do_not_disturb_permission)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Cancelling only shows a long toast. The permission state is unchanged.
                    Toast.makeText(parent, R.string.do_not_disturb_no, Toast.LENGTH_LONG).show();
                }
            })
            .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    parent.startActivity(intent);
                }
            });
        dialog.create().show();
    }


    /**
     * The button label is picked when the dialog is built. A pending rationale gives "okay" and a
     * re-request. Otherwise it gives "go to settings", because requesting again would show nothing
     * if the user chose not to be asked again.
     */
    public static void requestPermission(final String permission, final Activity parent, final String description) {
        int key;
        if (ActivityCompat.shouldShowRequestPermissionRationale(parent, permission)) {
            key = R.string.okay;
        } else {
            key = R.string.go_to_settings;
        }
        final ArrayList<String> permissionsList = new ArrayList<String>(Arrays.asList(new String[]{permission}));
        // additionally request coarse permission alongside fine location
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        final String[] permissionsArry = permissionsList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setMessage(description)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(key, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Re-evaluated at click time, so the action matches the current rationale
                        // state. Requests use the fixed request code 0, unlike ensurePermissions.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(parent, permission)) {
                            ActivityCompat.requestPermissions(parent, permissionsArry, 0);
                        } else {
                            // Opens this app's own details page, where the user can change
                            // permissions by hand.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", parent.getPackageName(), null);
                            intent.setData(uri);
                            parent.startActivity(intent);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Context overload, used by hasStorageOrMediaReadPermissions, which has no Activity.
     */
    public static boolean checkPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
