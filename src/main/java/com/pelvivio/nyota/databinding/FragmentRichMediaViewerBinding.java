/*
 * Binds the rich media viewer layout, whose LinearLayout root holds an image view and a video
 * view. inflate inflates the view detached, optionally attaches it, and then calls bind. bind
 * requires both children and throws, naming the first one it cannot find.
 */
package com.pelvivio.nyota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentRichMediaViewerBinding {
  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final VideoView video;

  public FragmentRichMediaViewerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView image, @NonNull VideoView video) {
    this.rootView = rootView;
    this.image = image;
    this.video = video;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRichMediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRichMediaViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached keeps the return value equal to the layout root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.fragment_rich_media_viewer, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each child view by id and fails on the first one that is absent.
   */
  @NonNull
  public static FragmentRichMediaViewerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the error path after this block reports the view that
    // failed; image is checked before video.
    missingId: {
      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.video;
      VideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The root itself is cast, so a layout whose root is not a LinearLayout fails with
      // ClassCastException.
      return new FragmentRichMediaViewerBinding((LinearLayout) rootView, image, video);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
