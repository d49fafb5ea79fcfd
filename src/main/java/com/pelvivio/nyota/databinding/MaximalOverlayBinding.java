/*
 * Binds an overlay whose LinearLayoutCompat root holds two buttons and three nested layouts; only
 * bind is offered. bind finds each child by id in a fixed order and wraps each nested layout with
 * its own binding class's bind. It throws on the first id it cannot find. The root is stored
 * twice, once as rootView and once as commsMaximalOverlay.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class MaximalOverlayBinding {
  @NonNull
  public final AddChannelBinding addChannel;

  @NonNull
  public final ActiveChannelBinding bottomChannel;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final LinearLayoutCompat commsMaximalOverlay;

  @NonNull
  public final MaterialButton powerButton;

  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ActiveChannelBinding topChannel;

  public MaximalOverlayBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AddChannelBinding addChannel, @NonNull ActiveChannelBinding bottomChannel,
      @NonNull MaterialButton closeButton, @NonNull LinearLayoutCompat commsMaximalOverlay,
      @NonNull MaterialButton powerButton, @NonNull ActiveChannelBinding topChannel) {
    this.rootView = rootView;
    this.addChannel = addChannel;
    this.bottomChannel = bottomChannel;
    this.closeButton = closeButton;
    this.commsMaximalOverlay = commsMaximalOverlay;
    this.powerButton = powerButton;
    this.topChannel = topChannel;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static MaximalOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addChannel;
      View addChannel = ViewBindings.findChildViewById(rootView, id);
      if (addChannel == null) {
        break missingId;
      }
      // The found view is the root of a nested layout, so its own binding class builds the nested
      // binding from that subtree.
      AddChannelBinding binding_addChannel = AddChannelBinding.bind(addChannel);

      id = R.id.bottomChannel;
      View bottomChannel = ViewBindings.findChildViewById(rootView, id);
      if (bottomChannel == null) {
        break missingId;
      }
      // Uses the same binding class as topChannel below; each wraps a different subtree found by
      // its own id.
      ActiveChannelBinding binding_bottomChannel = ActiveChannelBinding.bind(bottomChannel);

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.powerButton;
      MaterialButton powerButton = ViewBindings.findChildViewById(rootView, id);
      if (powerButton == null) {
        break missingId;
      }

      id = R.id.topChannel;
      View topChannel = ViewBindings.findChildViewById(rootView, id);
      if (topChannel == null) {
        break missingId;
      }
      ActiveChannelBinding binding_topChannel = ActiveChannelBinding.bind(topChannel);

      // Passing the root twice makes commsMaximalOverlay and rootView the same object, so no
      // lookup is made for it.
      return new MaximalOverlayBinding((LinearLayoutCompat) rootView, binding_addChannel, binding_bottomChannel,
          closeButton, (LinearLayoutCompat) rootView, powerButton, binding_topChannel);
    }
    // Reports the id of the step that broke out, which is the first view not found in the order
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
