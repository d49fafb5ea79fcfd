/*
 * Holds typed references to the incident hub screen's views, built by inflating the layout and
 * then looking up each required child by id. inflate always inflates the view detached, attaches
 * it by hand if asked, and then hands the root to bind. bind checks the seven views in a fixed
 * order and throws on the first one it cannot find. The root must be a ConstraintLayout, and every
 * field is final once built.
 */
package com.pelvivio.nyota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentIncidentHubBinding {
  /**
   * Kept private; callers reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addMediaIcon;

  @NonNull
  public final RecyclerView chatListView;

  @NonNull
  public final EditText editTextTextMultiLine;

  @NonNull
  public final ConstraintLayout icNotFoundLayout;

  @NonNull
  public final ImageView sendIcon;

  @NonNull
  public final ConstraintLayout textEntryLayout;

  @NonNull
  public final TextView xmppReconnectingText;

  public FragmentIncidentHubBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addMediaIcon, @NonNull RecyclerView chatListView,
      @NonNull EditText editTextTextMultiLine, @NonNull ConstraintLayout icNotFoundLayout,
      @NonNull ImageView sendIcon, @NonNull ConstraintLayout textEntryLayout,
      @NonNull TextView xmppReconnectingText) {
    this.rootView = rootView;
    this.addMediaIcon = addMediaIcon;
    this.chatListView = chatListView;
    this.editTextTextMultiLine = editTextTextMultiLine;
    this.icNotFoundLayout = icNotFoundLayout;
    this.sendIcon = sendIcon;
    this.textEntryLayout = textEntryLayout;
    this.xmppReconnectingText = xmppReconnectingText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncidentHubBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view is not attached and its root layout attributes have no
    // parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncidentHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent, which
    // bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_incident_hub, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static FragmentIncidentHubBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id naming the view
    // that was not found.
    missingId: {
      id = R.id.addMediaIcon;
      // findChildViewById searches only the descendants of rootView, never rootView itself.
      ImageView addMediaIcon = ViewBindings.findChildViewById(rootView, id);
      if (addMediaIcon == null) {
        break missingId;
      }

      id = R.id.chatListView;
      RecyclerView chatListView = ViewBindings.findChildViewById(rootView, id);
      if (chatListView == null) {
        break missingId;
      }

      id = R.id.editTextTextMultiLine;
      EditText editTextTextMultiLine = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextMultiLine == null) {
        break missingId;
      }

      id = R.id.icNotFoundLayout;
      ConstraintLayout icNotFoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (icNotFoundLayout == null) {
        break missingId;
      }

      id = R.id.sendIcon;
      ImageView sendIcon = ViewBindings.findChildViewById(rootView, id);
      if (sendIcon == null) {
        break missingId;
      }

      id = R.id.textEntryLayout;
      ConstraintLayout textEntryLayout = ViewBindings.findChildViewById(rootView, id);
      if (textEntryLayout == null) {
        break missingId;
      }

      id = R.id.xmppReconnectingText;
      TextView xmppReconnectingText = ViewBindings.findChildViewById(rootView, id);
      if (xmppReconnectingText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentIncidentHubBinding((ConstraintLayout) rootView, addMediaIcon, chatListView,
          editTextTextMultiLine, icNotFoundLayout, sendIcon, textEntryLayout, xmppReconnectingText);
    }
    // Turns the int id into its full resource name for the message, in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
