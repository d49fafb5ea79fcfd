/*
 * Fills the marketing view's fields from an inflated layout. mapBindings collects the root at slot
 * 0 and seven id-only views at slots 1 to 7 into an 8-slot array, and the private constructor
 * casts the needed slots into fields. Because there are no variables, executeBindings has nothing
 * to apply and only clears the dirty flags. The usual invalidate-and-rebind cycle still runs, and
 * after it hasPendingBindings returns false.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.brilazo.app.R;
import com.google.android.material.button.MaterialButton;

public final class CommsMarketingViewBindingImpl extends CommsMarketingViewBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id is given its slot in the bindings array; the numbers here must match the indexes
        // the private constructor reads.
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.sound_waves_card, 2);
        sViewsWithIds.put(R.id.sound_waves, 3);
        sViewsWithIds.put(R.id.text, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.body, 6);
        sViewsWithIds.put(R.id.comms_in_app_interest_button, 7);
    }

    public CommsMarketingViewBindingImpl(DataBindingComponent component, View view, MaterialButton commsInAppInterestButton,
            ConstraintLayout content, ConstraintLayout layout, VideoView soundWaves, CardView soundWavesCard,
            LinearLayout text) {
        super(component, view, commsInAppInterestButton, content, layout, soundWaves, soundWavesCard, text);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 8 slots and handed to the constructor above.
     */
    public CommsMarketingViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private CommsMarketingViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the tagged root, becomes layout; the rest follow sViewsWithIds, for example slot
        // 7 is the interest button and slot 3 the VideoView.
        this(bindingComponent, root,
                (MaterialButton) bindings[7],
                (ConstraintLayout) bindings[1],
                (ConstraintLayout) bindings[0],
                (VideoView) bindings[3],
                (CardView) bindings[2],
                (LinearLayout) bindings[4]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        // Only layout was found through a binding tag; the other views were found by id, so this
        // is the only tag cleared.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the single flag this binding has, the invalidate bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing the mask is the whole pass, because no view depends on a bound value.
            mDirtyFlags = 0;
        }
    }
    /**
     * The field has no initializer and starts at 0, but the private constructor sets it to -1L
     * before invalidateAll runs.
     */
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/
}
