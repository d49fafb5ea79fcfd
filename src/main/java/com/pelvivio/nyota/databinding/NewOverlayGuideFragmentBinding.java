/*
 * Binds an overlay guide page whose ConstraintLayout root holds a title, an image, close and next
 * buttons, and two nested data-binding layouts. bind looks up each child by id in a fixed order
 * and throws on the first one it cannot find. For the two nested layouts it passes the found
 * subtree to DataBindingUtil.bind. As a result, pageBody and pageIndicator are live bindings whose
 * setPage decides which text and which indicator cell are shown. No inflate method is offered.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class NewOverlayGuideFragmentBinding {
  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final AppCompatButton navigateNext;

  /**
   * A nested binding; calling setPage on it shows only the matching page TextView.
   */
  @NonNull
  public final NewOverlayGuideTextBodyBinding pageBody;

  @NonNull
  public final AppCompatImageView pageImage;

  /**
   * A nested binding; calling setPage on it fills the matching indicator cell and empties the
   * rest.
   */
  @NonNull
  public final PageIndicatorBinding pageIndicator;

  @NonNull
  public final LinearLayoutCompat pageText;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final ConstraintLayout rootView;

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

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static NewOverlayGuideFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the first view that was not
    // found.
    missingId: {
      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.navigateNext;
      AppCompatButton navigateNext = ViewBindings.findChildViewById(rootView, id);
      if (navigateNext == null) {
        break missingId;
      }

      id = R.id.pageBody;
      View pageBody = ViewBindings.findChildViewById(rootView, id);
      if (pageBody == null) {
        break missingId;
      }
      // DataBindingUtil.bind chooses the binding class from the subtree's layout, and the result
      // is assigned to the declared type. A different layout at this id would fail with
      // ClassCastException.
      NewOverlayGuideTextBodyBinding binding_pageBody = DataBindingUtil.bind(pageBody);

      id = R.id.pageImage;
      AppCompatImageView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      View pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }
      // Same pattern: the found view must be the root of a layout whose binding is a
      // PageIndicatorBinding.
      PageIndicatorBinding binding_pageIndicator = DataBindingUtil.bind(pageIndicator);

      id = R.id.pageText;
      LinearLayoutCompat pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups succeed.
      return new NewOverlayGuideFragmentBinding((ConstraintLayout) rootView, closeButton, content, navigateNext,
          binding_pageBody, pageImage, binding_pageIndicator, pageText, pageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
