/*
 * Shows one of five stacked TextViews according to an Integer page. setPage stores the value and
 * marks bit 0x1, and invalidateAll marks bit 0x2; both call requestRebind, which schedules
 * executeBindings. executeBindings reads and clears the flags under the lock. If either bit was
 * set, it makes the view whose number equals the page VISIBLE and the other four INVISIBLE.
 * setVariable routes variable id 1 to setPage. Field changes never trigger a rebind, since
 * onFieldChange always returns false.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public final class NewOverlayGuideTextBodyBindingImpl extends NewOverlayGuideTextBodyBinding {

    public NewOverlayGuideTextBodyBindingImpl(DataBindingComponent bindingComponent, View root, TextView page1,
            TextView page2, TextView page3, TextView page4, TextView page5) {
        super(bindingComponent, root, page1, page2, page3, page4, page5);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 6 slots and handed to the constructor above.
     */
    public NewOverlayGuideTextBodyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The two nulls mean there are no nested layouts and no id-only views: slot 0 is the root
        // and slots 1 to 5 are the tagged TextViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private NewOverlayGuideTextBodyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        // The five TextViews' tags are cleared once mapping has read them; setRootTag then links
        // the root to this binding.
        this.page1.setTag(null);
        this.page2.setTag(null);
        this.page3.setTag(null);
        this.page4.setTag(null);
        this.page5.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind flag. Assigning rather than OR-ing is enough, because the
                // 0x3 mask in executeBindings treats either bit as dirty.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still due, whether it came from the constructor,
            // invalidateAll or setPage.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the variable id of "page"
        if (1 == variableId) {
            // The cast throws ClassCastException if a non-Integer is passed for id 1; any other id
            // returns false and changes nothing.
            setPage((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setPage(@Nullable java.lang.Integer Page) {
        this.mPage = Page;
        synchronized(this) {
            // OR-ing keeps a pending full-rebind bit set alongside the page bit.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers registered on this binding that property 1 changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a setPage that arrives mid-pass sets a
            // fresh bit and schedules another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every comparison below uses the same value even if setPage runs meanwhile.
        java.lang.Integer page = mPage;
        int pageViewVisibility = 0;
        int pageViewVisibility1 = 0;
        int pageViewVisibility2 = 0;
        int pageViewVisibility3 = 0;
        int pageViewVisibility4 = 0;
        boolean pageVar1Int5 = false;
        int androidxDatabindingViewDataBindingSafeUnboxPage = 0;
        boolean pageVar1Int2 = false;
        boolean pageVar1Int3 = false;
        boolean pageVar1Int1 = false;
        boolean pageVar1Int4 = false;

        // Either bit 0x1 (page) or 0x2 (full rebind) means all five visibilities are recomputed.
        if ((dirtyFlags & 0x3L) != 0) {


                // A null page skips unboxing and leaves all five comparisons false, so every view
                // becomes INVISIBLE. A page outside 1 to 5, such as 0 or 6, likewise matches
                // nothing.
                if (page != null) {
                    // read androidx.databinding.ViewDataBinding.safeUnbox(page)
                    androidxDatabindingViewDataBindingSafeUnboxPage = androidx.databinding.ViewDataBinding.safeUnbox(page);
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x5)
                    pageVar1Int5 = (androidxDatabindingViewDataBindingSafeUnboxPage) == (0x5);
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x3)
                    pageVar1Int3 = (androidxDatabindingViewDataBindingSafeUnboxPage) == (0x3);
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x1)
                    pageVar1Int1 = (androidxDatabindingViewDataBindingSafeUnboxPage) == (0x1);
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x4)
                    pageVar1Int4 = (androidxDatabindingViewDataBindingSafeUnboxPage) == (0x4);
                    // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x2)
                    pageVar1Int2 = (androidxDatabindingViewDataBindingSafeUnboxPage) == (0x2);
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int5) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int3) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int1) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int4) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int2) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x5) ? View.VISIBLE : View.INVISIBLE
                pageViewVisibility = ((pageVar1Int5) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x4) ? View.VISIBLE : View.INVISIBLE
                pageViewVisibility1 = ((pageVar1Int4) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x3) ? View.VISIBLE : View.INVISIBLE
                pageViewVisibility2 = ((pageVar1Int3) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x2) ? View.VISIBLE : View.INVISIBLE
                pageViewVisibility3 = ((pageVar1Int2) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read (androidx.databinding.ViewDataBinding.safeUnbox(page)) == (0x1) ? View.VISIBLE : View.INVISIBLE
                pageViewVisibility4 = ((pageVar1Int1) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Example: page 3 makes page3 VISIBLE and page1, page2, page4 and page5 INVISIBLE.
        // INVISIBLE rather than GONE keeps each hidden view's space in the layout.
        if ((dirtyFlags & 0x3L) != 0) {
            // pageViewVisibility4 holds the page-1 result and pageViewVisibility the page-5
            // result; the local names' suffixes do not match the view numbers.
            this.page1.setVisibility(pageViewVisibility4);
            this.page2.setVisibility(pageViewVisibility3);
            this.page3.setVisibility(pageViewVisibility2);
            this.page4.setVisibility(pageViewVisibility1);
            this.page5.setVisibility(pageViewVisibility);
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): page
        flag 1 (0x2L): null
    flag mapping end*/
}
