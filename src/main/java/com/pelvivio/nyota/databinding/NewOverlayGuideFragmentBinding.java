package com.pelvivio.nyota.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of one overlay guide page. pageBody and pageIndicator each have their own setPage; the
 * shown text and the filled indicator cell only match when both get the same page number.
 */
public final class NewOverlayGuideFragmentBinding {
  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final AppCompatButton navigateNext;

  @NonNull
  public final NewOverlayGuideTextBodyBinding pageBody;

  @NonNull
  public final AppCompatImageView pageImage;

  @NonNull
  public final PageIndicatorBinding pageIndicator;

  @NonNull
  public final LinearLayoutCompat pageText;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Two AppCompatImageViews and two ConstraintLayouts share types, so argument order must follow
   * the parameter list.
   */
  public NewOverlayGuideFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull ConstraintLayout content,
      @NonNull AppCompatButton navigateNext, @NonNull NewOverlayGuideTextBodyBinding pageBody,
      @NonNull AppCompatImageView pageImage, @NonNull PageIndicatorBinding pageIndicator,
      @NonNull LinearLayoutCompat pageText, @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.content = content;
    this.navigateNext = navigateNext;
    this.pageBody = pageBody;
    this.pageImage = pageImage;
    this.pageIndicator = pageIndicator;
    this.pageText = pageText;
    this.pageTitle = pageTitle;
  }

}
