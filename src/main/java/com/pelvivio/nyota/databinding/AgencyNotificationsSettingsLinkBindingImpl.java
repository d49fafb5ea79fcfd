/*
 * Implements the link row's binding. Each setter stores its variable, sets a bit in mDirtyFlags
 * and asks for a rebind. executeBindings later reads those bits and writes only the affected
 * views: the name goes to the TextView, and showDivider sets the visibility of the view in slot 2.
 * mDirtyFlags, guarded by the instance lock, is the only state that the setters and
 * executeBindings share.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brilazo.app.R;

public final class AgencyNotificationsSettingsLinkBindingImpl extends AgencyNotificationsSettingsLinkBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views that have an id but no binding expression are listed here with their slot, so
        // mapBindings can put navigate_next at index 3.
        sViewsWithIds.put(R.id.navigate_next, 3);
    }
    @NonNull
    public final View mboundView2;

    public AgencyNotificationsSettingsLinkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills a 4-slot array: slot 0 is the layout, 1
        // the name text, 2 the divider view and 3 the id-only view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private AgencyNotificationsSettingsLinkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[1]
            );
        // The tags are cleared once mapBindings has used them to fill the slots, so no binding
        // markers stay on the views.
        this.layout.setTag(null);
        this.mboundView2 = (View) bindings[2];
        this.mboundView2.setTag(null);
        this.settingName.setTag(null);
        // setRootTag stores this binding on the root view, so it can be looked up from that view
        // later.
        setRootTag(root);
        // Schedules the first full pass, so the views reflect the initial null variables (divider
        // GONE, text null) even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces pending bits with the invalidate bit 0x4,
                // which lies in both the 0x5 and 0x6 masks that executeBindings tests, so both
                // views are rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false so the caller can tell the variable is not part of this
        // layout; a value of the wrong type fails the cast with ClassCastException.
        if (4 == variableId) {
            setShowDivider((Boolean) variable);
        }
        else if (2 == variableId) {
            setSettingName((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setShowDivider(@Nullable Boolean ShowDivider) {
        this.mShowDivider = ShowDivider;
        synchronized(this) {
            // The lock keeps this OR from racing with the read-and-clear in executeBindings and
            // losing the bit.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        // This only schedules a pass; the divider's visibility changes when executeBindings runs,
        // not when this method returns.
        super.requestRebind();
    }
    @Override
    public final void setSettingName(@Nullable String SettingName) {
        this.mSettingName = SettingName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen as one locked step: a setter that runs after this sets a
            // fresh bit and gets its own pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean showDivider = mShowDivider;
        int viewVisibility = 0;
        String settingName = mSettingName;

        // 0x5 is the showDivider bit plus the invalidate bit. Example: after only setSettingName,
        // dirtyFlags is 0x2, and 0x2 & 0x5 is 0, so visibility is left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            // a null showDivider counts as false and hides the divider
            boolean showDividerValue = ViewDataBinding.safeUnbox(showDivider);
            dirtyFlags |= showDividerValue ? 0x10L : 0x8L;
            viewVisibility = showDividerValue ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView2.setVisibility(viewVisibility);
        }
        // 0x6 is the settingName bit plus the invalidate bit; with dirtyFlags 0x2 the test is
        // nonzero, so only the text is rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.settingName, settingName);
        }
    }
    /**
     * Every bit starts set, so hasPendingBindings is true until the constructor's invalidateAll
     * narrows the mask to 0x4.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showDivider
        flag 1 (0x2L): settingName
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): showDivider is false
        flag 4 (0x10L): showDivider is true
    flag mapping end*/
}
