package com.pelvivio.nyota.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilazo.app.R;

import java.util.function.Consumer;

/**
 * Handles requesting the microphone permission.
 */
public final class PermissionUtil {

    /**
     * Request results go only to callback.
     */
    public final ActivityResultLauncher<String> permissionLauncher;
    public final Consumer<Boolean>              callback;
    private final Fragment                      fragment;
    /**
     * Runs once the request started by requestPermission is granted.
     */
    private Runnable pendingOnGranted;

    public PermissionUtil(
            Fragment fragment,
            @NonNull Consumer<Boolean> callback) {
        this.callback = callback;
        this.fragment = fragment;

        // registerForActivityResult must run before the fragment reaches STARTED, so build this
        // early, such as in onCreate or a field initializer.
        permissionLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                result -> {
                    callback.accept(result);
                    Runnable onGranted = pendingOnGranted;
                    pendingOnGranted = null;
                    if (result && onGranted != null) onGranted.run();
                });
    }

    /**
     * Runs onGranted at once when the permission is held. Otherwise a dialog explains why it is
     * needed (rationale) and starts the system request, and onGranted runs if it is granted. Once
     * the system no longer shows its prompt after a denial, the dialog (goToSettings) offers the
     * app's settings instead.
     */
    public final void requestPermission(@NonNull String permission, String rationale, String goToSettings, @NonNull Runnable onGranted) {
        Context context = fragment.requireContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("CommsPreferenceUtil", Context.MODE_PRIVATE);
        boolean askedBefore = preferences.getBoolean(permission, false);
        boolean toSettings = askedBefore && !fragment.shouldShowRequestPermissionRationale(permission);

        new AlertDialog.Builder(context)
            .setMessage(toSettings ? goToSettings : rationale)
            .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel())
            .setPositiveButton(toSettings ? R.string.go_to_settings : R.string.okay, (dialog, id) -> {
                if (toSettings) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                } else {
                    preferences.edit().putBoolean(permission, true).apply();
                    pendingOnGranted = onGranted;
                    permissionLauncher.launch(permission);
                }
            })
            .show();
    }

    /**
     * Returns at once without calling callback when the mic is already granted. Otherwise it may
     * show a dialog whose buttons open app settings or start the system request.
     */
    public final void askForPermission(@NonNull FragmentActivity activity, boolean userInitiated) {
        // If we don't need to ask, don't
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return;

        // The RECORD_AUDIO key records that we have asked before. It is read before being set
        // below, so this call still counts as the first time.
        boolean firstTime = !activity
                .getSharedPreferences("CommsPreferenceUtil", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.RECORD_AUDIO, false);

        if (firstTime) {
            // Since this is our first time requesting, set this to true now -- if the user refuses
            // the permission twice, we will offer to take them to Settings instead of sending them
            // nowhere
            activity.getSharedPreferences("CommsPreferenceUtil", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(Manifest.permission.RECORD_AUDIO, true)
                    .apply();
        }

        // The "_refused" key is set only by cancelling a dialog on a later visit. Once set, only
        // user-initiated calls show the dialog.
        boolean sentToSettings = activity
                .getSharedPreferences("CommsPreferenceUtil", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.RECORD_AUDIO + "_refused", false);

        // If the user has already refused repeatedly, only show the dialog when they asked for it
        if (sentToSettings && !userInitiated) return;

        // If we were unable to determine that this was the users first time here, they may
        // have denied our permission previously, which means that we need to inform them that
        // they've refused the permission before
        boolean shouldInformRefusal = !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.RECORD_AUDIO) && (firstTime == false);

        // Once the system no longer shows its prompt after a denial, the positive button opens app
        // settings instead of requesting again.
        int buttonText = shouldInformRefusal ? R.string.go_to_settings : R.string.okay;

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert
            .setMessage(R.string.please_enable_mic_permissions)
            .setNegativeButton(R.string.cancel, (dialog, id) -> {

                // Cancelling the first dialog does not mark the permission refused. Only a later
                // cancel does.
                if (!firstTime) {
                    // Canceling the request more than once -- just stop showing the message
                    activity
                            .getSharedPreferences("CommsPreferenceUtil", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(Manifest.permission.RECORD_AUDIO + "_refused", true)
                            .apply();
                }

                dialog.cancel();
            })
            .setPositiveButton(buttonText, (dialog, id) -> {
                if (shouldInformRefusal) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" URI points the settings screen at this app's details page.
                    Uri dataUri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(dataUri);
                    activity.startActivity(intent);
                } else {
                    // The system's answer arrives in the launcher callback, which passes it to
                    // callback.
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
            });


        AlertDialog microphonePermissionDialog = alert.create();
        microphonePermissionDialog.show();
    }
}
