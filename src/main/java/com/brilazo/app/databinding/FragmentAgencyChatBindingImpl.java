/*
 * Concrete binding for fragment_agency_chat that only locates views: it declares no variables and
 * no binding expressions. The static table maps each view id to a slot in the array that
 * mapBindings fills from the root. The private constructor hands those slots to the parent's
 * fields and then calls invalidateAll, which schedules one binding pass. That pass only clears the
 * dirty flag, so hasPendingBindings reports false afterwards until invalidateAll runs again.
 */
package com.brilazo.app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.R;

public class FragmentAgencyChatBindingImpl extends FragmentAgencyChatBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is reserved for the root FrameLayout, so numbering starts at 1. The array size of
        // 12 below is the highest slot, 11, plus one.
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.chat_title_agency_name_container, 2);
        sViewsWithIds.put(R.id.chat_title, 3);
        sViewsWithIds.put(R.id.agency_name, 4);
        sViewsWithIds.put(R.id.favorite_indicator_container, 5);
        sViewsWithIds.put(R.id.favorite_indicator, 6);
        sViewsWithIds.put(R.id.favorite_indicator_text, 7);
        sViewsWithIds.put(R.id.chat_input_container, 8);
        sViewsWithIds.put(R.id.chat_input, 9);
        sViewsWithIds.put(R.id.chat_send_button, 10);
        sViewsWithIds.put(R.id.chat_conversation, 11);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentAgencyChatBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentAgencyChatBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. For example,
        // agencyName comes first and takes bindings[4] because R.id.agency_name is put at 4.
        // Changing the table without updating these indices would hand views to the wrong fields
        // or fail on a cast.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.ListView) bindings[11]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag, and setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag in the mapping below. Setting it, under the same lock that
                // executeBindings uses, makes hasPendingBindings report true until the next
                // binding pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so every id is accepted and ignored: nothing is
            // stored and true is returned.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to apply, so a binding pass only resets the flags to 0 under the
            // lock on this.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
