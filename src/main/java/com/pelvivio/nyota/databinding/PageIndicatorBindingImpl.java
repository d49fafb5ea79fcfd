/*
 * Draws a five-cell page indicator: cell n shows the filled_cell drawable when the Integer page
 * equals n, and empty_cell otherwise. The constructor has mapBindings put the row in slot 0 and
 * the five ImageViews in slots 1 to 5, keeps the ImageViews as mboundView1 to mboundView5, and
 * schedules a first pass. setPage and invalidateAll mark bits 0x1 and 0x2 of mDirtyFlags under the
 * object's lock and request a rebind. executeBindings takes and clears those bits, resolves one
 * drawable per cell against that cell's own Context, and sets all five images together.
 */
package com.pelvivio.nyota.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public final class PageIndicatorBindingImpl extends PageIndicatorBinding {

    // views
    public final android.widget.ImageView mboundView1;
    /**
     * Cells two to five are held from slots 2 to 5 so that executeBindings can set their images;
     * each field's number is the page value that fills that cell.
     */
    public final android.widget.ImageView mboundView2;
    public final android.widget.ImageView mboundView3;
    public final android.widget.ImageView mboundView4;
    public final android.widget.ImageView mboundView5;

    /**
     * mapBindings gets six slots with no nested layouts and no id-only views, so every view kept
     * here must carry a binding tag in the layout.
     */
    public PageIndicatorBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
    }
    /**
     * Takes the slot array from mapBindings. Index 0 must be a LinearLayoutCompat and indexes 1 to
     * 5 ImageViews; otherwise the casts throw ClassCastException.
     */
    private PageIndicatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // After super returns, the mDirtyFlags initializer runs and sets all 64 bits.
        // hasPendingBindings therefore reports true even before invalidateAll narrows the value to
        // 0x2.
        super(bindingComponent, root, (LinearLayoutCompat) bindings[0]
            );
        // initialize components
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        // Each slot's tag is cleared right after its cast, since mapping no longer needs it.
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.pageIndicator.setTag(null);

        // setRootTag links the root view to this binding. invalidateAll runs last, once every cell
        // field is assigned, so the pass it schedules can reach all five views.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // The lock makes this write atomic with the read-and-clear in executeBindings.
        synchronized(this) {
                // Assigning 0x2 replaces the all-ones start value with the single full-rebind bit;
                // either this bit or the page bit passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        // requestRebind only schedules the pass; the images change when executeBindings runs.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first pass clears the flags, and again after each
            // setPage.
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
            // A non-Integer value for id 1 fails the cast with ClassCastException; other ids leave
            // the binding unchanged and return false.
            setPage((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setPage(@Nullable java.lang.Integer Page) {
        // The value is stored first and read by the next executeBindings. Setting the same value
        // again still marks the binding dirty and schedules a pass, since nothing compares the old
        // and new values.
        this.mPage = Page;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 bit, so a full rebind requested earlier is not lost.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 matches the variable id checked in setVariable, so observers of this
        // binding hear about the change.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to react to and no rebind is
        // asked for.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under one lock means a setPage that lands during the pass sets a
            // new bit and gets its own pass, rather than being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so all five comparisons see the same page.
        java.lang.Integer page = mPage;
        int androidxDatabindingViewDataBindingSafeUnboxPage = 0;
        android.content.Context pageViewMboundView5ContextGetV = null;
        // One Drawable local per cell. Each is filled in exactly one branch below whenever the 0x3
        // test passes, and stays null otherwise, in which case the setters are skipped too.
        android.graphics.drawable.Drawable pageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableFilled_cellPageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableEmpty_cell = null;
        boolean pageVar1Int5 = false;
        boolean pageVar1Int3 = false;
        boolean pageVar1Int1 = false;
        boolean pageVar1Int4 = false;
        android.content.Context pageViewMboundView2ContextGetV = null;
        android.content.Context pageViewMboundView3ContextGetV = null;
        android.content.Context pageViewMboundView1ContextGetV = null;
        android.content.Context pageViewMboundView4ContextGetV = null;
        boolean pageVar1Int2 = false;
        android.graphics.drawable.Drawable pageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableFilled_cellPageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableEmpty_cell = null;
        android.content.Context pageViewMboundView2ContextGetV1 = null;
        android.graphics.drawable.Drawable pageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableFilled_cellPageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableEmpty_cell = null;
        android.content.Context pageViewMboundView3ContextGetV1 = null;
        android.graphics.drawable.Drawable pageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableFilled_cellPageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableEmpty_cell = null;
        android.content.Context pageViewMboundView1ContextGetV1 = null;
        android.graphics.drawable.Drawable pageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableFilled_cellPageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableEmpty_cell = null;
        android.content.Context pageViewMboundView4ContextGetV1 = null;
        // Two Context locals per cell, one for each branch; only one per cell is set in a pass.
        android.content.Context pageViewMboundView5ContextGetV1 = null;

        // Skips all work when neither 0x1 nor 0x2 is set, leaving every image as it was.
        if ((dirtyFlags & 0x3L) != 0) {


                // A null page is never unboxed, so all five comparisons stay false and every cell
                // gets empty_cell. With page 4, only the fourth comparison is true.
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
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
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
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int4) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(pageVar1Int2) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                // From here each cell picks its drawable: filled_cell when the page equals its
                // number, empty_cell otherwise. Exactly one cell is filled for pages 1 to 5, and
                // none for null or any other value.
                if(pageVar1Int5) {
                    // Repeats the outer 0x3 test and passes whenever the block was entered,
                    // because bits are only added to dirtyFlags in between.
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView5.getContext()
                        pageViewMboundView5ContextGetV = mboundView5.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView5ContextGetV, R.drawable.filled_cell)
                        pageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableFilled_cellPageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView5ContextGetV, R.drawable.filled_cell);
                    }
                }
                else {
                    // empty_cell is resolved against mboundView5's own Context, the same one used
                    // in the filled branch.
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView5.getContext()
                        pageViewMboundView5ContextGetV1 = mboundView5.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView5ContextGetV1, R.drawable.empty_cell)
                        pageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableFilled_cellPageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView5ContextGetV1, R.drawable.empty_cell);
                    }
                }
                // Cell 3 follows the same rule: page 3 gives it filled_cell, while page 2 or null
                // gives it empty_cell.
                if(pageVar1Int3) {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView3.getContext()
                        pageViewMboundView3ContextGetV = mboundView3.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView3ContextGetV, R.drawable.filled_cell)
                        pageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableFilled_cellPageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView3ContextGetV, R.drawable.filled_cell);
                    }
                }
                else {
                    // Like every empty branch, this runs for a null page as well as for any page
                    // number other than this cell's.
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView3.getContext()
                        pageViewMboundView3ContextGetV1 = mboundView3.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView3ContextGetV1, R.drawable.empty_cell)
                        pageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableFilled_cellPageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView3ContextGetV1, R.drawable.empty_cell);
                    }
                }
                // Cell 1 is filled only for page 1. AppCompatResources.getDrawable is used so that
                // drawables, vector ones included, load the same way on older platform versions.
                if(pageVar1Int1) {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView1.getContext()
                        pageViewMboundView1ContextGetV = mboundView1.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView1ContextGetV, R.drawable.filled_cell)
                        pageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableFilled_cellPageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView1ContextGetV, R.drawable.filled_cell);
                    }
                }
                else {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView1.getContext()
                        pageViewMboundView1ContextGetV1 = mboundView1.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView1ContextGetV1, R.drawable.empty_cell)
                        pageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableFilled_cellPageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView1ContextGetV1, R.drawable.empty_cell);
                    }
                }
                // Cell 4 is filled only for page 4; its comparison is pageVar1Int4, set in the
                // unboxing block above.
                if(pageVar1Int4) {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView4.getContext()
                        pageViewMboundView4ContextGetV = mboundView4.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView4ContextGetV, R.drawable.filled_cell)
                        pageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableFilled_cellPageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView4ContextGetV, R.drawable.filled_cell);
                    }
                }
                else {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView4.getContext()
                        pageViewMboundView4ContextGetV1 = mboundView4.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView4ContextGetV1, R.drawable.empty_cell)
                        pageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableFilled_cellPageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView4ContextGetV1, R.drawable.empty_cell);
                    }
                }
                // Cell 2 is filled only for page 2. The order of these per-cell blocks does not
                // matter, since each cell has its own variables.
                if(pageVar1Int2) {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView2.getContext()
                        pageViewMboundView2ContextGetV = mboundView2.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView2ContextGetV, R.drawable.filled_cell)
                        pageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableFilled_cellPageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView2ContextGetV, R.drawable.filled_cell);
                    }
                }
                else {
                    if((dirtyFlags & 0x3L) != 0) {
                        // read mboundView2.getContext()
                        pageViewMboundView2ContextGetV1 = mboundView2.getContext();
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView2ContextGetV1, R.drawable.empty_cell)
                        pageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableFilled_cellPageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableEmpty_cell = androidx.appcompat.content.res.AppCompatResources.getDrawable(pageViewMboundView2ContextGetV1, R.drawable.empty_cell);
                    }
                }
        }
        // Applies all five drawables together under the same 0x3 test that computed them, so a
        // skipped computation never writes null images. Example: page 2 sets empty, filled, empty,
        // empty, empty on cells 1 to 5.
        if ((dirtyFlags & 0x3L) != 0) {
            // getDrawable is called again for every cell on every pass, even if that cell's state
            // did not change between passes.
            this.mboundView1.setImageDrawable(pageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableFilled_cellPageViewMboundView1AndroidxAppcompatResourcesGetDrawablePageViewMboundView1ContextGetVR_drawableEmpty_cell);
            this.mboundView2.setImageDrawable(pageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableFilled_cellPageViewMboundView2AndroidxAppcompatResourcesGetDrawablePageViewMboundView2ContextGetVR_drawableEmpty_cell);
            this.mboundView3.setImageDrawable(pageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableFilled_cellPageViewMboundView3AndroidxAppcompatResourcesGetDrawablePageViewMboundView3ContextGetVR_drawableEmpty_cell);
            this.mboundView4.setImageDrawable(pageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableFilled_cellPageViewMboundView4AndroidxAppcompatResourcesGetDrawablePageViewMboundView4ContextGetVR_drawableEmpty_cell);
            this.mboundView5.setImageDrawable(pageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableFilled_cellPageViewMboundView5AndroidxAppcompatResourcesGetDrawablePageViewMboundView5ContextGetVR_drawableEmpty_cell);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): page
        flag 1 (0x2L): null
    flag mapping end*/
}
