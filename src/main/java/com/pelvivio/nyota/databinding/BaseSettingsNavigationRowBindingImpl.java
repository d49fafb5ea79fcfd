/*
 * Implements the navigation row's binding. The badge, icon and label are resolved from an inflated
 * tree through mapBindings. setShowBadge records the flag, marks dirty bit 0x1 and requests a
 * rebind, and executeBindings then sets the badge to VISIBLE or GONE. A second public constructor
 * takes the views directly and skips the tag, dirty-flag and rebind setup.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;
import com.google.android.material.card.MaterialCardView;

public final class BaseSettingsNavigationRowBindingImpl extends BaseSettingsNavigationRowBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Icon, text and chevron are placed at slots 2, 3 and 4 by id; the root at slot 0 and the
        // badge at slot 1 are found through their tags, which the private constructor later
        // clears.
        sViewsWithIds.put(R.id.settings_icon, 2);
        sViewsWithIds.put(R.id.settings_text, 3);
        sViewsWithIds.put(R.id.settings_chevron, 4);
    }

    /**
     * Takes the views directly and does no setup; the private constructor calls it first and then
     * clears tags and starts the first rebind.
     */
    public BaseSettingsNavigationRowBindingImpl(DataBindingComponent component, View view, MaterialCardView badge,
            ImageView settingsIcon, TextView settingsText) {
        super(component, view, badge, settingsIcon, settingsText);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 5 slots and handed to the constructor above.
     */
    public BaseSettingsNavigationRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private BaseSettingsNavigationRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root,
                (MaterialCardView) bindings[1],
                (ImageView) bindings[2],
                (TextView) bindings[3]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        this.badge.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // The invalidate bit 0x2 lies inside the 0x3 mask that executeBindings tests, so a
                // full invalidate always reapplies the badge visibility.
                mDirtyFlags = 0x2L;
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
        // Only variable id 3 belongs to this layout; any other id leaves the binding untouched and
        // returns false.
        if (3 == variableId) {
            setShowBadge((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setShowBadge(@Nullable Boolean ShowBadge) {
        this.mShowBadge = ShowBadge;
        synchronized(this) {
            // The bit is set under the lock so it is not lost to an executeBindings clearing the
            // mask at the same time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        // Only schedules a pass; the badge changes when executeBindings runs.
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
            // The mask is read and zeroed in one locked step, so a change made afterwards keeps
            // its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean showBadge = mShowBadge;
        int viewVisibility = 0;

        // 0x3 is the showBadge bit plus the invalidate bit. Example: setShowBadge(true) leaves
        // dirtyFlags at 0x1, the test passes, and the badge becomes VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            // a null showBadge counts as false and hides the badge
            boolean showBadgeValue = ViewDataBinding.safeUnbox(showBadge);
            dirtyFlags |= showBadgeValue ? 0x8L : 0x4L;
            viewVisibility = showBadgeValue ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.badge.setVisibility(viewVisibility);
        }
    }
    /**
     * The field has no initializer, so it is 0 until the private constructor assigns it; an
     * instance built through the view-taking constructor reports no pending bindings.
     */
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): showBadge
        flag 1 (0x2L): invalidateAll
        flag 2 (0x4L): showBadge is false
        flag 3 (0x8L): showBadge is true
    flag mapping end*/
}
