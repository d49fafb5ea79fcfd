package com.pelvivio.nyota.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Direct references to views of the incident hub layout. Every field is final and marked non-null,
 * so callers need neither view lookups nor null checks.
 */
public final class FragmentIncidentHubBinding {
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

  /**
   * Every argument must be non-null; each is stored once and never reassigned.
   */
  public FragmentIncidentHubBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addMediaIcon, @NonNull RecyclerView chatListView,
      @NonNull EditText editTextTextMultiLine, @NonNull ConstraintLayout icNotFoundLayout,
      @NonNull ImageView sendIcon, @NonNull ConstraintLayout textEntryLayout,
      @NonNull TextView xmppReconnectingText) {
    this.addMediaIcon = addMediaIcon;
    this.chatListView = chatListView;
    this.editTextTextMultiLine = editTextTextMultiLine;
    this.icNotFoundLayout = icNotFoundLayout;
    this.sendIcon = sendIcon;
    this.textEntryLayout = textEntryLayout;
    this.xmppReconnectingText = xmppReconnectingText;
  }

}
