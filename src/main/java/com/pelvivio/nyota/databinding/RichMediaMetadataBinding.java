/*
 * Wraps the two text views that show a file's name and size; the row bindings hold one as their
 * metadata field, and bind builds one by looking both views up under a given root.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilazo.app.R;

import androidx.viewbinding.ViewBindings;

public final class RichMediaMetadataBinding {
  @NonNull
  public final TextView filename;

  @NonNull
  public final TextView filesize;

  public RichMediaMetadataBinding(@NonNull TextView filename, @NonNull TextView filesize) {
    this.filename = filename;
    this.filesize = filesize;
  }

  @NonNull
  public static RichMediaMetadataBinding bind(@NonNull View root) {
    int id;
    // Any failed lookup breaks to the shared throw below, and id is set before each lookup, so a
    // root lacking filesize fails with that id's resource name in the message.
    missingId: {
      id = R.id.filename;
      TextView filename = ViewBindings.findChildViewById(root, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.filesize;
      TextView filesize = ViewBindings.findChildViewById(root, id);
      if (filesize == null) {
        break missingId;
      }

      // The root view is expected to be a LinearLayoutCompat
      LinearLayoutCompat rootLayout = (LinearLayoutCompat) root;
      return new RichMediaMetadataBinding(filename, filesize);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
