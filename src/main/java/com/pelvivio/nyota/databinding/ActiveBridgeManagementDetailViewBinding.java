/*
 * Holds, as public final fields, the views of the active-bridge detail layout that this data
 * binding exposes. Each field is handed in once through the constructor and never reassigned. A
 * concrete subclass finds the views in the inflated tree and passes them up in a fixed argument
 * order, so each field holds whatever view the caller put in that position.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class ActiveBridgeManagementDetailViewBinding extends ViewDataBinding {
  public static final int initialized;

  static {
    initialized = 0;
  }

  @NonNull
  public final TextView agencyName;

  @NonNull
  public final TextView bridgeMacValue;

  @NonNull
  public final TextView bridgeName;

  @NonNull
  public final TextView bridgeStatusValue;

  @NonNull
  public final MaterialCardView bridgeUpdateBox;

  @NonNull
  public final MaterialButton bridgeUpdateButton;

  @NonNull
  public final ProgressBar bridgeUpdateProgressBar;

  @NonNull
  public final MaterialButton bridgeUpdateRetryButton;

  @NonNull
  public final TextView bridgeVersionValue;

  @NonNull
  public final TextView input1Value;

  @NonNull
  public final TextView input2Value;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView updateStatusHeader;

  @NonNull
  public final TextView updateStatusSubtext;

  /**
   * Takes the fourteen views in alphabetical order of field name, not in layout order. Swapping
   * two TextView arguments would still compile and would bind the wrong view to each field.
   */
  public ActiveBridgeManagementDetailViewBinding(DataBindingComponent _bindingComponent, View _root,
      TextView agencyName, TextView bridgeMacValue, TextView bridgeName,
      TextView bridgeStatusValue, MaterialCardView bridgeUpdateBox,
      MaterialButton bridgeUpdateButton, ProgressBar bridgeUpdateProgressBar,
      MaterialButton bridgeUpdateRetryButton, TextView bridgeVersionValue, TextView input1Value,
      TextView input2Value, ConstraintLayout layout, TextView updateStatusHeader,
      TextView updateStatusSubtext) {
    // The cast to Object selects the base constructor overload that takes an Object. The final 0
    // tells ViewDataBinding that no local fields are observed, so no observable change can mark
    // this binding dirty through the field-listener path.
    super((Object) _bindingComponent, _root, 0);
    this.agencyName = agencyName;
    this.bridgeMacValue = bridgeMacValue;
    this.bridgeName = bridgeName;
    this.bridgeStatusValue = bridgeStatusValue;
    this.bridgeUpdateBox = bridgeUpdateBox;
    this.bridgeUpdateButton = bridgeUpdateButton;
    this.bridgeUpdateProgressBar = bridgeUpdateProgressBar;
    this.bridgeUpdateRetryButton = bridgeUpdateRetryButton;
    this.bridgeVersionValue = bridgeVersionValue;
    this.input1Value = input1Value;
    this.input2Value = input2Value;
    this.layout = layout;
    this.updateStatusHeader = updateStatusHeader;
    this.updateStatusSubtext = updateStatusSubtext;
  }
}
