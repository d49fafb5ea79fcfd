/*
 * Push-to-talk radio fragment with two channel rows, a power button, a swap button, a settings
 * button and an overlay toggle, whose look follows the NyotaManager set on it. onViewCreated finds
 * the views, builds the top and bottom NyotaUIChannel rows, wires their listeners and attaches the
 * manager if it is already set. refreshUI is the hub: it updates the power icon and swap button,
 * then refreshCommunicationCenter and refreshPTT recompute the status text and the push-to-talk
 * button. View work is posted with runOnUiThread because the refresh methods can be called from
 * event threads, and most methods return early without an activity or manager.
 */
package com.pelvivio.nyota;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.ui.NyotaUIChannel;
import com.brilazo.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;

public class NyotaRadio extends Fragment {
  public final String LOGTAG = "NyotaRadio";

  /**
   * Records a wish for power while it couldn't be applied (no manager, or a failed auth check);
   * PowerOnIfWantedConsumer reads it to power on later.
   */
  public boolean shouldBeOn = false;

  // Communication center things
  public TextView communicationCenter;
  public ImageView communicationCenterBackground;
  /**
   * Secondary status text shown after the primary text; an empty string means no suffix is
   * appended.
   */
  public String communicationCenterSecondaryMessage = "";
  /**
   * ERROR makes updateCommunicationCenterMessage colour the secondary text red.
   */
  public CommunicationCenterState communicationCenterState = CommunicationCenterState.OK;

  // Other ui components
  public ImageButton pttButton;
  public ImageButton swapButton;
  public ImageButton settingsButton;
  public ImageButton powerButton;
  public ImageButton toggleOverlayButton;
  public NyotaUIChannel bottomChannel;
  public NyotaUIChannel topChannel;

  // We only want to schedule the daily active computation timer as needed
  public Timer channelConnectedTimer;

  /**
   * Set from outside this class; while null the refresh methods skip their power work and presses
   * that need auth are refused.
   */
  public NyotaManager manager;
  public ConnectivityManager connectivityManager;
  /**
   * Time of the push-to-talk press that started the current transmission; cleared once its length
   * has been reported.
   */
  public Date pttButtonDown;


  // Constructor
  public NyotaRadio() {
    // The Fragment base class inflates this layout resource as the fragment's view.
    super(R.layout.nyota_radio_layout);
  }

  public final int dpToPx(int dp) {
    Resources r = this.getResources();
    // Rounds to the nearest pixel: 60 dp at density 2.0 gives 60 * 2.0 + 0.5 = 120.5, cast down to
    // 120.
    return (int) (dp * r.getDisplayMetrics().density + 0.5f);
  }

  /**
   * App version name read in onViewCreated; stays null if the package lookup fails.
   */
  public String version = null;

  public final boolean micPermissionsGranted() {
    // Without a context the permission can't be checked, so it counts as not granted.
    if (this.getContext() == null) {
      return false;
    }
    int result = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO);
    return result == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns whether a user action may go ahead. With shouldCheckAuth true, a missing manager or a
   * failed token check emits an authentication request and returns false; with false the check is
   * skipped and the result is always true.
   */
  public final boolean onInteraction(boolean shouldCheckAuth) {
    if (shouldCheckAuth && (manager == null || !manager.checkAuthToken())) {
      ActiveCommsModule.getInstance().emitAuthenticationEvent(true);
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Every control is recomputed from the manager's current state each time the fragment resumes.
    refreshUI();
  }

  @Override
  public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    final FragmentActivity activity = this.requireActivity();

    // Find our button controls
    pttButton = view.findViewById(R.id.pttButton);
    swapButton = view.findViewById(R.id.swapChannelsButton);

    // Find our Communications Center info views
    communicationCenter = view.findViewById(R.id.communicationCenter);
    communicationCenterBackground = view.findViewById(R.id.communicationCenterBackground);

    // Find the buttons we are going to add behavior to
    powerButton = view.findViewById(R.id.powerButton);
    // Id 0 of PowerOrDismissClickListener toggles radio power for this fragment.
    powerButton.setOnClickListener(new PowerOrDismissClickListener(this, 0));
    settingsButton = view.findViewById(R.id.settingsButton);
    toggleOverlayButton = view.findViewById(R.id.toggleOverlayButton);

    // connect the toggle overlay button to toggle
    toggleOverlayButton.setOnClickListener(new ToggleOverlayClickListener(this, 0));

    view.setBackgroundColor(getResources().getColor(R.color.forceBlue, activity.getTheme()));
    // Initialize the buttons for the top channel
    topChannel = new NyotaUIChannel(
            activity,
            0,
            view.findViewById(R.id.topChannelName),
            view.findViewById(R.id.topChannelOrgName),
            view.findViewById(R.id.topChannelStatus),
            view.findViewById(R.id.topChannelMute),
            view.findViewById(R.id.topChannelVolumeMeter)
    );
    // A channel row asking for authentication is turned into an authentication request on the
    // module.
    topChannel.emitter.on("needAuthentication", s -> {ActiveCommsModule.getInstance().emitAuthenticationEvent(true);});

    // Initialize the buttons for the bottom channel
    bottomChannel = new NyotaUIChannel(
            activity,
            1,
            view.findViewById(R.id.bottomChannelName),
            view.findViewById(R.id.bottomChannelOrgName),
            view.findViewById(R.id.bottomChannelStatus),
            view.findViewById(R.id.bottomChannelMute),
            view.findViewById(R.id.bottomChannelVolumeMeter)
    );
    bottomChannel.emitter.on("needAuthentication", s -> {ActiveCommsModule.getInstance().emitAuthenticationEvent(true);});

    // A touch listener rather than a click listener, so press and release can start and end a
    // transmission separately.
    pttButton.setOnTouchListener((v, event) -> {
      // Unauthenticated presses are swallowed; release and cancel still run so a transmission can end.
      if (event.getAction() == MotionEvent.ACTION_DOWN && !onInteraction(true)) {
        return true;
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Check auth before doing anything else with the editable ptt button
        if (onInteraction(true)) {
          // Without mic permission a press opens a permission dialog instead of transmitting.
          if (!micPermissionsGranted()) {
            boolean shouldTakeUserToSettings =  false;
            if (getActivity() != null) {
              // When the system says no rationale should be shown, the positive button opens the
              // app's settings page; otherwise it asks for the permission again.
              shouldTakeUserToSettings = !ActivityCompat.shouldShowRequestPermissionRationale(
                      requireActivity(),
                      Manifest.permission.RECORD_AUDIO
              );
            }
            final boolean takeUserToSettings = shouldTakeUserToSettings;
            int buttonText = takeUserToSettings ? R.string.go_to_settings : R.string.okay;
            // A one-element array holding only RECORD_AUDIO, the form requestPermissions takes.
            final String[] permissionsNeeded = Collections.unmodifiableList(
                    new ArrayList<String>(1){{
                      add(Manifest.permission.RECORD_AUDIO);
                    }}).toArray(new String[0]);
            final FragmentActivity fragmentActivity = requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            builder.setMessage(R.string.please_enable_mic_permissions)
                    .setNegativeButton(R.string.cancel, new DialogCancelOrDismissListener(0))
                    .setPositiveButton(buttonText, (dialog, which) -> {
                      if (takeUserToSettings) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI built from this app's package name picks its details page
                        // in system settings.
                        Uri uri = Uri.fromParts(
                                "package",
                                fragmentActivity.getPackageName(),
                                null
                        );
                        intent.setData(uri);
                        fragmentActivity.startActivity(intent);
                      } else {
                        ActivityCompat.requestPermissions(
                                fragmentActivity,
                                permissionsNeeded,
                                0
                        );
                      }
                    });

            // create and then show the dialog
            AlertDialog dialog = builder.create();
            dialog.show();
          } else {
            // Swapping is blocked while transmitting; release sets it back from the power state.
            setSwapButtonEnabled(false);
            // Start transmission
            if (topChannel.currentChannelSlot != null) {
              // Only the top channel's slot transmits; with no slot the image, haptics and start
              // time still change.
              topChannel.currentChannelSlot.startTransmit();
              topChannel.updateStatus("TRANSMITTING", topChannel.currentChannelSlot.getConnectionState(), true);
              topChannel.isTransmitting = true;
            }
            // Definitely change the image
            pttButton.setImageResource(R.drawable.ic_ptt_pressed);
            // Haptic feedback too
            pttButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Note when the transmission started
            this.pttButtonDown = new Date();
          }
        }

      } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        // Stop transmission
        if (micPermissionsGranted() && manager != null) {
          // Release restores the swap button to match power state rather than simply enabling it.
          setSwapButtonEnabled(this.manager.isPoweredOn);
          if (topChannel.currentChannelSlot != null) {
            topChannel.currentChannelSlot.endTransmit();
            topChannel.isTransmitting = false;
            topChannel.setHasHeardTransmission(true);
          }
          pttButton.setImageResource(R.drawable.ic_ptt_normal);
          if (topChannel.currentChannelSlot != null && pttButtonDown != null) {
            //Calculate length our button was down
            double transmissionTimeInSeconds = (new Date().getTime() - pttButtonDown.getTime()) / 1000.0;
            ActiveCommsModule.getInstance().analyticsListener.sendTransmissionSentEvent(this.topChannel.currentChannelSlot.getCommsChannel(), transmissionTimeInSeconds, true);
            // Cleared so a later release or cancel event can't report the same transmission again.
            this.pttButtonDown = null;
          }
        }

      }
      // Call OS aware performClick
      v.performClick();
      // Consume the touch event
      return true;
    });

    // Settings open only for an authenticated user and a powered-on radio; otherwise the press
    // ends after any auth prompt.
    settingsButton.setOnClickListener(v -> {
      if (!onInteraction(true)) {
        return;
      }
      if (manager != null && manager.isPoweredOn) {
        ActiveCommsModule.getInstance().openSettings(activity);
      }
    });

    // Id 0 of SwapOrSelectClickListener swaps this radio's top and bottom slots.
    swapButton.setOnClickListener(new SwapOrSelectClickListener(this, 0));

    // The channel rows are only created in this method, so a manager set earlier is handed to them
    // here.
    if (manager != null) {
      // Now that these are generated we can attach them to our UIChannels
      topChannel.setManager(manager);
      bottomChannel.setManager(manager);
    }

    // Brings the fresh views in line with current state before the fragment is sized.
    refreshUI();
    PackageInfo info;
    try {
      info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(LOGTAG, "Failed to fetch app version", e);
    }

    // Height follows the overlay state, 200 dp when open and 60 dp when closed, the same values
    // ToggleOverlayClickListener animates between.
    boolean overlayOpen = this.manager != null ? this.manager.overlayOpen : false;
    int newHeight = dpToPx(overlayOpen ? 200 : 60);
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = newHeight;
    view.setLayoutParams(params);

    // The connectivity service is handed to the manager only if one is attached at this point.
    connectivityManager = activity.getSystemService(ConnectivityManager.class);
    if (manager != null) {
      manager.setConnectivityManager(connectivityManager);
    }
  }

  /**
   * Derives the secondary message from the top slot: MUTED, marked as an error, when force-muted,
   * LISTEN ONLY when it can't speak, otherwise empty; it also tints the background by power state.
   */
  public final void refreshCommunicationCenter() {
    if (topChannel == null) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    String message = "";
    boolean hasError = false;
    if (topChannel.currentChannelSlot != null) {
      // These come from ChannelSlots
      if (topChannel.currentChannelSlot.forceMuted()) {
        message = "MUTED";
        hasError = true;
      } else if (!topChannel.currentChannelSlot.canSpeak()) {
        message = "LISTEN ONLY";
      }
    }

    // Our event handler might be a different thread, so we need to schedule this UI work
    this.requireActivity().runOnUiThread(() -> {
      // Powered on gives the dark tint and powered off or no manager the lighter one.
      boolean isPoweredOn = this.manager != null && this.manager.isPoweredOn;
      int backgroundColorId = isPoweredOn
              ? R.color.battalionBlueDark
              : R.color.battalionBlue;
      if (this.getContext() != null) {
        int color = ContextCompat.getColor(this.requireContext(), backgroundColorId);
        communicationCenterBackground.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      }
    });

    // The message and state are only stored and redrawn once the text view has been found.
    if (communicationCenter != null) {
      communicationCenterSecondaryMessage = message;
      communicationCenterState = hasError
              ? CommunicationCenterState.ERROR
              : CommunicationCenterState.OK;

      updateCommunicationCenterMessage();
    }
  }

  /**
   * Enables push-to-talk only when powered on, a top slot exists, the network is up, the slot is
   * neither disconnected nor reconnecting, and it may speak.
   */
  public final void refreshPTT() {
    if (manager == null) {
      return;
    }

    // The cached network flag is tried first; the synchronous check runs only when that flag
    // reports disconnected.
    boolean shouldBeEnabled = manager.isPoweredOn &&
            this.topChannel != null &&
            this.topChannel.currentChannelSlot != null &&
            (manager.networkListener.isConnected || manager.checkNetworkStateSync()) &&
            !this.topChannel.currentChannelSlot.isDisconnected() &&
            !this.topChannel.currentChannelSlot.isReconnecting() &&
            this.topChannel.currentChannelSlot.canSpeak();

    setPttButtonEnabled(shouldBeEnabled);
  }

  /**
   * The power icon and swap button are updated only when a manager exists, but
   * refreshCommunicationCenter and refreshPTT always run and do their own checks.
   */
  public final void refreshUI() {
    if (manager != null) {
      // Captured before posting, so the posted block draws the power state as it was when
      // refreshUI ran.
      final boolean isPoweredOn = manager.isPoweredOn;

      if (getActivity() != null) {
        this.requireActivity().runOnUiThread(() -> {
          if (powerButton != null) {
            if (isPoweredOn) {
              powerButton.setImageResource(R.drawable.ic_power_button);
            } else {
              powerButton.setImageResource(R.drawable.ic_power_button_off);
            }

            updateCommunicationCenterMessage();
          }
        });
      }

      setSwapButtonEnabled(manager.isPoweredOn);
    }

    refreshCommunicationCenter();
    refreshPTT();
  }


  /**
   * The requested flag is only a starting point: missing mic permission forces the button enabled,
   * and force-mute, a disconnected top channel, reconnecting or listen-only force it disabled.
   */
  public final void setPttButtonEnabled(boolean enabled) {
    if (getActivity() == null) {
      return;
    }
    if (this.pttButton == null) {
      return;
    }

    boolean hasMicPermissions = micPermissionsGranted();
    boolean isErrored;
    if (!hasMicPermissions) {
      isErrored = false;
      // Kept pressable so touching it reaches the permission dialog in the touch listener.
      enabled = true;
    } else {
      if (topChannel != null && topChannel.currentChannelSlot != null && topChannel.currentChannelSlot.forceMuted()) {
        isErrored = true;
        enabled = false;
      } else if (topChannel == null || !topChannel.isConnected() || topChannel.currentChannelSlot.isReconnecting() || !topChannel.currentChannelSlot.canSpeak()) {
        isErrored = false;
        enabled = false;
      } else {
        isErrored = false;
      }
    }

    // Held in a variable that isn't reassigned so it can be handed to the runnable after the
    // branches above.
    boolean _enabled = enabled;
    int finalImageId;
    // Image priority: missing permission, then error, then disabled, then normal.
    if (!hasMicPermissions) {
      finalImageId = R.drawable.ic_ptt_mic_permissions_needed;
    } else if (isErrored) {
      finalImageId = R.drawable.ic_ptt_error_disabled;
    } else if (!_enabled) {
      finalImageId = R.drawable.ic_ptt_disabled;
    } else {
      finalImageId = R.drawable.ic_ptt_normal;
    }

    // SetPttButtonRunnable applies the image and enabled state together on the UI thread.
    this.requireActivity().runOnUiThread(new SetPttButtonRunnable(this, finalImageId, _enabled));
  }

  /**
   * The flag also picks between the normal and greyed swap icons.
   */
  public final void setSwapButtonEnabled(boolean enabled) {
    if (this.swapButton == null) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    this.requireActivity().runOnUiThread(() -> {
      if (enabled) {
        swapButton.setImageResource(R.drawable.ic_switch_channels);
      } else {
        swapButton.setImageResource(R.drawable.ic_switch_channels_disabled);
      }
      swapButton.setEnabled(enabled);
    });
  }

  /**
   * Builds styled text of the form primary - secondary. Primary is RADIO ON or RADIO OFF, or the
   * top channel's bridge status while powered on; secondary is the stored message, appended only
   * while powered on and non-empty.
   */
  public final void updateCommunicationCenterMessage() {
    if (manager == null) {
      return;
    }
    if (getActivity() == null) {
      return;
    }

    boolean isErrored = this.communicationCenterState == CommunicationCenterState.ERROR;
    // Make a handle for easier access to our display string
    CharSequence primaryText;

    CommsChannel commsChannel = null;
    if (this.topChannel != null && this.topChannel.currentChannelSlot != null) {
      commsChannel = this.topChannel.currentChannelSlot.getCommsChannel();
    }

    Resources.Theme theme = requireActivity().getTheme();
    int primaryTextColor;

    if (manager.isPoweredOn) {
      primaryText = "RADIO ON";
      primaryTextColor = getResources().getColor(R.color.stFlorianSilver, theme);
    } else {
      primaryText = "RADIO OFF";
      primaryTextColor = getResources().getColor(R.color.stillerBlue, theme);
    }

    // There are a couple of special statuses we provide when a channel is selected
    if (commsChannel != null && manager.isPoweredOn) {
      // Bridge status by declaration order: connected first, then disconnected
      switch (commsChannel.activeBridgeStatus.ordinal()) {
        case 0:
          primaryText = "BRIDGE CONNECTED";
          primaryTextColor = getResources().getColor(R.color.successGreen, theme);
          break;
        case 1:
          primaryText = "BRIDGE DISCONNECTED";
          primaryTextColor = getResources().getColor(R.color.errorRed, theme);
          break;
        default:
          break;
      }
    }

    // Error messages take priority in the secondary text color.
    int secondaryTextErrorColor = getResources().getColor(
            isErrored ? R.color.errorRed : R.color.stFlorianSilver,
            theme
    );
    // When off, the secondary colour becomes the off colour whatever the error state.
    if (!manager.isPoweredOn) {
      secondaryTextErrorColor = getResources().getColor(R.color.stillerBlue, theme);
    }

    // We will append this prefix between our handy primary text and our more prominent secondary text
    String mainMessageSeperator = " - ";
    // Do some building of the actual resulting string using a special object for styling
    SpannableStringBuilder spanner = new SpannableStringBuilder(primaryText);

    // Style the primary: a base color, then the primary color on top
    spanner.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.stFlorianSilver, theme)), 0, spanner.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    // The later span covers the same range and is drawn over the base one, so the primary shows in
    // primaryTextColor; the inclusive base span also stretches over text appended at its end.
    spanner.setSpan(new ForegroundColorSpan(primaryTextColor), 0, spanner.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    if (!this.communicationCenterSecondaryMessage.isEmpty() && manager.isPoweredOn) {
      // Example: primary RADIO ON (8 characters) gives start 8 + 3 = 11, and secondary MUTED (5
      // characters) gives end 16.
      int start = spanner.length() + mainMessageSeperator.length();
      // Put the primary and secondary together, looking like:
      // [primary] - [secondary]
      spanner.append(mainMessageSeperator).append(this.communicationCenterSecondaryMessage);
      // Style the secondary
      int end = start + this.communicationCenterSecondaryMessage.length();
      spanner.setSpan(new ForegroundColorSpan(secondaryTextErrorColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Only update message if something has changed, ie after the secondary message string updates
    if (!spanner.toString().equals(communicationCenter.getText().toString())) {
      // Our event handler might be a different thread, so we need to schedule this UI work
      this.requireActivity().runOnUiThread(new TextOrProviderRunnable(0, this, spanner));
    }
  }
}
