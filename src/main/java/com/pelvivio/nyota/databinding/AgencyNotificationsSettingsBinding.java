/*
 * Declares the fields of the agency notification settings screen: plain views plus four nested
 * bindings for included rows. Two rows use the toggle row binding and two use the link row
 * binding. The subclass supplies every value once through the constructor. It also tracks changes
 * reported by the four nested bindings as observed local fields.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AgencyNotificationsSettingsBinding extends ViewDataBinding {
  public static final int initialized;

  static {
    initialized = 0;
  }

  /**
   * This field is a nested binding, not a view, so callers reach the row's own views and setters
   * through it.
   */
  @NonNull
  public final AgencyNotificationsSettingsToggleBinding activeBridgeNotificationsSettings;

  @NonNull
  public final TextView agencyName;

  @NonNull
  public final AgencyNotificationsSettingsLinkBinding channelActivityNotificationsSettings;

  @NonNull
  public final SwitchCompat globalNotificationsSwitch;

  @NonNull
  public final AgencyNotificationsSettingsToggleBinding incidentHubMessageNotificationsSettings;

  @NonNull
  public final LinearLayoutCompat layout;

  @NonNull
  public final LinearLayoutCompat settings;

  @NonNull
  public final AgencyNotificationsSettingsLinkBinding toneDetectionNotificationsSettings;

  public AgencyNotificationsSettingsBinding(DataBindingComponent _bindingComponent, View _root,
      AgencyNotificationsSettingsToggleBinding activeBridgeNotificationsSettings,
      TextView agencyName,
      AgencyNotificationsSettingsLinkBinding channelActivityNotificationsSettings,
      SwitchCompat globalNotificationsSwitch,
      AgencyNotificationsSettingsToggleBinding incidentHubMessageNotificationsSettings,
      LinearLayoutCompat layout, LinearLayoutCompat settings,
      AgencyNotificationsSettingsLinkBinding toneDetectionNotificationsSettings) {
    // The 4 reserves one observed local field per included row binding; the subclass numbers them
    // 0 to 3 in its onFieldChange switch.
    super((Object) _bindingComponent, _root, 4);
    this.activeBridgeNotificationsSettings = activeBridgeNotificationsSettings;
    this.agencyName = agencyName;
    this.channelActivityNotificationsSettings = channelActivityNotificationsSettings;
    this.globalNotificationsSwitch = globalNotificationsSwitch;
    this.incidentHubMessageNotificationsSettings = incidentHubMessageNotificationsSettings;
    this.layout = layout;
    this.settings = settings;
    this.toneDetectionNotificationsSettings = toneDetectionNotificationsSettings;
  }
}
