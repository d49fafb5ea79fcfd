package com.pelvivio.nyota.databinding;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * A view binding holding the "Add Channel" button.
 */
public final class AddChannelBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialButton addChannelButton;

  /**
   * Stores the given views as they are. There is no bind method here, so the caller must find both
   * views.
   */
  public AddChannelBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton addChannelButton) {
    this.rootView = rootView;
    this.addChannelButton = addChannelButton;
  }
}
