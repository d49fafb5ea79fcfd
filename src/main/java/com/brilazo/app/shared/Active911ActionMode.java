/*
 * Base action-mode callback that also keeps a set of selected items of type T. Its four callbacks
 * do nothing and return false, so a subclass overrides the ones its menu needs. The selection set
 * starts null: selectItem creates it on first use and clearSelected replaces it with an empty one,
 * so one of them must run before isSelected or deselectItem, which use it directly.
 */
package com.brilazo.app.shared;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.HashSet;
import java.util.Set;

public class Active911ActionMode<T> extends AppCompatActivity implements ActionMode.Callback {
    private static final String TAG="Active911ActionMode";

    protected boolean mEnabled;
    protected Context mContext;
    protected Set<T> mSelectedItems;
    public Active911ActionMode(Context context) {
        mContext = context;
        mEnabled = false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
      return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
    }

    /**
     * Replaces the set with a new empty one rather than emptying it, so a reference to the old set
     * keeps its items.
     */
    public void clearSelected() {
        mSelectedItems = new HashSet<>();
    }

    public void deselectItem(T selectedObject) {
        mSelectedItems.remove(selectedObject);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isSelected(T item) {
        return mSelectedItems.contains(item);
    }

    public void selectItem(T selectedObject) {
        if (mSelectedItems == null) {
            mSelectedItems = new HashSet<>();
        }

        mSelectedItems.add(selectedObject);
    }


}
