/*
 * Action mode for rearranging agencies: opening it toggles the adapter's lists and shows the save
 * menu, tapping save stores the new order and ends the mode, and ending the mode by any route
 * toggles the lists back.
 */
package com.brilazo.app.shared;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.brilazo.app.R;

public class AgencyReorderActionMode extends Active911ActionMode<String> {
    private ReorderableAgenciesListView mAdapter;

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.alert_actionview_save) {
            mAdapter.saveOrder();
            // finish leads to onDestroyActionMode, which toggles the lists back after the order is
            // saved.
            actionMode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mAdapter.toggleLists();
        actionMode.setTitle("Rearrange Agencies");
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.alert_actionview, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mAdapter.toggleLists();
    }

    public AgencyReorderActionMode(Context context, ReorderableAgenciesListView adapter) {
        super(context);
        mAdapter = adapter;
    }

    /**
     * Each session calls toggleLists twice, once on create and once on destroy, and calls
     * saveOrder only on save.
     */
    public interface ReorderableAgenciesListView {
        void toggleLists();
        void saveOrder();
    }
}
