/*
 * Holds final, typed references to the eleven views of the fragment_agency_chat layout: header,
 * title, agency name, favorite indicator, chat input, send button and conversation list. It also
 * offers static ways to obtain them. The inflate overloads build the view tree from the layout,
 * and the bind overloads attach to a tree that already exists. Each overload without a component
 * argument forwards to a deprecated twin, passing DataBindingUtil.getDefaultComponent(). Both
 * routes end in ViewDataBinding, which produces the concrete binding whose constructor fills every
 * field.
 */
package com.brilazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public abstract class FragmentAgencyChatBinding extends ViewDataBinding {
  @NonNull
  public final TextView agencyName;

  @NonNull
  public final ListView chatConversation;

  @NonNull
  public final EditText chatInput;

  @NonNull
  public final LinearLayout chatInputContainer;

  @NonNull
  public final Button chatSendButton;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final LinearLayout chatTitleAgencyNameContainer;

  @NonNull
  public final ImageView favoriteIndicator;

  @NonNull
  public final LinearLayout favoriteIndicatorContainer;

  @NonNull
  public final TextView favoriteIndicatorText;

  @NonNull
  public final RelativeLayout header;

  /**
   * Parameters follow the alphabetical field order, and the concrete binding passes its views in
   * this same order, so adding a view means changing the field, this list and that argument list
   * together. The concrete binding passes 0 for _localFieldCount because it observes no fields.
   */
  public FragmentAgencyChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView agencyName, ListView chatConversation, EditText chatInput,
      LinearLayout chatInputContainer, Button chatSendButton, TextView chatTitle,
      LinearLayout chatTitleAgencyNameContainer, ImageView favoriteIndicator,
      LinearLayout favoriteIndicatorContainer, TextView favoriteIndicatorText,
      RelativeLayout header) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agencyName = agencyName;
    this.chatConversation = chatConversation;
    this.chatInput = chatInput;
    this.chatInputContainer = chatInputContainer;
    this.chatSendButton = chatSendButton;
    this.chatTitle = chatTitle;
    this.chatTitleAgencyNameContainer = chatTitleAgencyNameContainer;
    this.favoriteIndicator = favoriteIndicator;
    this.favoriteIndicatorContainer = favoriteIndicatorContainer;
    this.favoriteIndicatorText = favoriteIndicatorText;
    this.header = header;
  }

  @NonNull
  public static FragmentAgencyChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the deprecated two-argument overload, which inflates with no parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAgencyChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAgencyChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root, or with attachToRoot false, the inflated tree comes back detached and the
    // caller must add it, for example by returning it from onCreateView.
    return ViewDataBinding.<FragmentAgencyChatBinding>inflateInternal(inflater, R.layout.fragment_agency_chat, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentAgencyChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root's XML layout params are not
    // resolved against any container.
    return ViewDataBinding.<FragmentAgencyChatBinding>inflateInternal(inflater, R.layout.fragment_agency_chat, null, false, component);
  }

  public static FragmentAgencyChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAgencyChatBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which layout the view belongs to. The result is cast to this
    // type, so the view passed in should be the root of a fragment_agency_chat tree.
    return (FragmentAgencyChatBinding)bind(component, view, R.layout.fragment_agency_chat);
  }
}
