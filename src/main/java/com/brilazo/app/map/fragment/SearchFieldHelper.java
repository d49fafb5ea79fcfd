/*
 * Passes null to EditText.setTextCursorDrawable, a call available only from API 29 (Q).
 */
package com.brilazo.app.map.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.EditText;

final class SearchFieldHelper {

  @TargetApi(Build.VERSION_CODES.Q)
  static void clearCursorDrawable(final EditText target) {
    target.setTextCursorDrawable(null);
  }
}
