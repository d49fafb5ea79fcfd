/*
 * Runs one of three tasks on a target chosen by taskId. Id 0 is a NyotaManager connection round.
 * Id 1 syncs the application locales stored by AppCompat into the platform LocaleManager on API 33
 * and up. Any other id resets an AvailableRichMediaViewHolder's download controls. The target's
 * type must match the id, or the cast throws.
 */
package com.pelvivio.nyota;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.core.os.LocaleListPlatformWrapper;

import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableRichMediaViewHolder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Runnable that performs one of several background tasks, selected by its task id.
 */
public final class TaskRunnable implements Runnable {
    private final int taskId;
    private final Object target;
    public TaskRunnable(Object target, int taskId) {
        this.taskId = taskId; this.target = target;
    }

    @Override
    public void run() {
        switch (this.taskId) {
            case 0:
                var manager = (NyotaManager) this.target;
                var activeCommsRepo = manager.activeCommsRepo;
                // The repo reload runs on its own thread, so the slot connects below start without
                // waiting for it.
                new Thread(new ActionRunnable(activeCommsRepo, 0)).start();
                for (int i = 0; i < manager.channelSlots.size(); i++) {
                    var slot = manager.channelSlots.get(i);
                    // isPoweredOn is checked for each slot, so a power-off during the loop stops
                    // the remaining slots from starting.
                    if (manager.isPoweredOn) {
                        var task = new SlotConnectTask(manager, i, slot);
                        new Thread(task).start();
                    }
                }
                // These events are emitted right after the threads start, before any slot has
                // finished connecting.
                manager.emit(null, "connected");
                manager.emit(null, "powerChanged");
                // The flag is written only when removal returns true, so a failed removal is tried
                // again on the next round.
                if (!manager.preferences.getBoolean(NyotaManager.ManagedPreferenceIds.unsubscribedFromChannelToneSubscriptions, false)) {
                    if (activeCommsRepo.removeAllChannelToneSubscriptions()) {
                        var editor = manager.preferences.edit();
                        editor.putBoolean(NyotaManager.ManagedPreferenceIds.unsubscribedFromChannelToneSubscriptions, true);
                        editor.apply();
                    }
                }
                break;
            case 1:
                int SDK_INT = Build.VERSION.SDK_INT;
                // The locale sync applies only on API 33 and up, but sIsFrameworkSyncChecked is
                // set at the end on every version.
                if (SDK_INT >= 33) {
                    var context = (Context) this.target;
                    var componentName = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Nothing to do when AppLocalesMetadataHolderService is already enabled.
                    var packageManager = context.getPackageManager();
                    // An enabled AppLocalesMetadataHolderService component marks that the sync
                    // already ran, so this block is skipped.
                    if (packageManager.getComponentEnabledSetting(componentName)
                            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        // Read the application locales from the locale service of the first
                        // delegate that still has a context.
                        LocaleListCompat appLocales;
                        if (SDK_INT >= 33) {
                            Object delegateLocaleManager = null;
                            Iterator<WeakReference<AppCompatDelegate>> delegates =
                                    AppCompatDelegate.sActivityDelegates.iterator();
                            // Delegates are held by weak references: cleared ones and ones without
                            // a context are skipped, and the loop stops at the first delegate that
                            // has a context.
                            while (delegates.hasNext()) {
                                AppCompatDelegate delegate = delegates.next().get();
                                if (delegate == null) continue;
                                Context delegateContext = delegate.getContextForDelegate();
                                if (delegateContext == null) continue;
                                delegateLocaleManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (delegateLocaleManager != null) {
                                appLocales = new LocaleListCompat(new LocaleListPlatformWrapper(
                                        AppCompatDelegate.Api33Impl.localeManagerGetApplicationLocales(
                                                delegateLocaleManager)));
                            } else {
                                // With no live delegate, the locales count as empty, so the stored
                                // locales are copied over.
                                appLocales = LocaleListCompat.sEmptyLocaleList;
                            }
                        } else {
                            appLocales = AppCompatDelegate.sRequestedAppLocales;
                            if (appLocales == null) appLocales = LocaleListCompat.sEmptyLocaleList;
                        }
                        // Stored locales are written to the platform only when it reports no
                        // application locales, so locales already set there are not overwritten.
                        if (appLocales.isEmpty()) {
                            // Hand the locales stored by AppCompat to the platform LocaleManager.
                            var storedLocales = AppLocalesStorageHelper.readLocales(context);
                            var localeManager = context.getSystemService("locale");
                            if (localeManager != null) {
                                var tempLocales =
                                        AppCompatDelegate.Api24Impl.localeListForLanguageTags(
                                                storedLocales);
                                AppCompatDelegate.Api33Impl.localeManagerSetApplicationLocales(
                                        localeManager, tempLocales);
                            }
                        }
                        // Enabling the component records that the sync is done; DONT_KILL_APP
                        // keeps the running process alive.
                        packageManager.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                AppCompatDelegate.sIsFrameworkSyncChecked = true;
                break;
            default:
                var holder = (AvailableRichMediaViewHolder) this.target;
				var binding = holder.binding;
                binding.downloadFile.setVisibility(View.VISIBLE);
				// INVISIBLE hides the progress view but keeps its layout space.
				binding.downloadProgress.setVisibility(View.INVISIBLE);
        }
    }
};
