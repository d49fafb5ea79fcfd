package com.pelvivio.nyota.databinding;

import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Holds the image and video views of the media viewer; both stay non-null for the life of the
 * binding.
 */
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

}
