/*
 * Contextual action mode for deleting alerts, started by AlertsAdapter on a long press on an
 * alert. The base class holds the selected alert ids in mSelectedItems, and the adapter adds or
 * removes ids as rows are tapped. mEnabled is true from creation until destruction, and the
 * adapter reads it to decide whether a tap selects or opens an alert. Deletion happens only after
 * the user confirms in a dialog.
 */
package com.brilazo.app.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.brilazo.app.R;
import com.brilazo.app.shared.Active911ActionMode;

public class DeleteActionMode extends Active911ActionMode<Integer> {
  private AgencyAlertsFragment.AlertsAdapter mAdapter;
  private String TAG = "DeleteActionMode";

  public DeleteActionMode(final Context context, AgencyAlertsFragment.AlertsAdapter adapter) {
    super(context);
    mAdapter = adapter;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    int id = item.getItemId();
    // Only the menu's save item is handled, relabelled as delete. Any other item returns false so
    // it is not consumed.
    if (id == R.id.alert_actionview_save) {
      new AlertDialog.Builder(mContext)
              .setMessage(R.string.confirm_delete_alert)
              .setIcon(R.drawable.ic_trash)
              .setPositiveButton(R.string.delete, (dialog, which) -> {
                // Runs only on the positive button; cancelling dismisses the dialog and deletes
                // nothing.
                mAdapter.removeAlerts(mSelectedItems);
                dialog.dismiss();
              })
              .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
              .show();
      // The action mode closes right away, while the confirmation dialog is still showing.
      mode.finish();
      return true;
    }
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mEnabled = true;
    mode.setTitle("Delete Alerts");
    MenuInflater menuInflater = mode.getMenuInflater();
    menuInflater.inflate(R.menu.alert_actionview, menu);
    // Reuses the shared alert_actionview menu, so its save item is given the delete title here.
    MenuItem saveItem = menu.findItem(R.id.alert_actionview_save);
    saveItem.setTitle(R.string.delete);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Asks the list to rebind its rows and then marks the mode inactive, so taps open alerts
    // again.
    mAdapter.notifyDataSetChanged();
    mEnabled = false;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // The menu is set up once in onCreateActionMode, so nothing is updated here.
    return false;
  }
}
