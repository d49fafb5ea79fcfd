/*
 * Declares the binding for a marketing view made of a ConstraintLayout root, an inner content
 * layout, a card holding a VideoView, a LinearLayout of text and an interest button. It has no
 * bound variables, so its only role is to expose these views as typed fields.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class CommsMarketingViewBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton commsInAppInterestButton;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final VideoView soundWaves;

  @NonNull
  public final CardView soundWavesCard;

  @NonNull
  public final LinearLayout text;

  public CommsMarketingViewBinding(DataBindingComponent _bindingComponent, View _root,
      MaterialButton commsInAppInterestButton, ConstraintLayout content,
      ConstraintLayout layout, VideoView soundWaves, CardView soundWavesCard, LinearLayout text) {
    // With no variables and no observed objects, the local-field count is 0.
    super((Object) _bindingComponent, _root, 0);
    this.commsInAppInterestButton = commsInAppInterestButton;
    this.content = content;
    this.layout = layout;
    this.soundWaves = soundWaves;
    this.soundWavesCard = soundWavesCard;
    this.text = text;
  }
}
