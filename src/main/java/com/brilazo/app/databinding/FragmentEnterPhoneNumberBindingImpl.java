/*
 * Binds the phone-number entry screen to a view model in both directions. The model's waiting flag
 * swaps the enter button and the progress bar between visible and gone. The model's phoneNumber
 * field fills the input, and edits in the input are written back into that field. Setters and
 * observable callbacks only set bits in a dirty mask and request a rebind. executeBindings later
 * takes and clears the mask under the object lock and updates only the views whose bits are set.
 * The constructor must end with invalidateAll so the first pass binds everything and installs the
 * text watcher.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentEnterPhoneNumberBindingImpl extends FragmentEnterPhoneNumberBinding  {

    /**
     * Both lookup tables are null, so mapBindings finds the four bound views only through the
     * binding tags the layout gives them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Progress bar in binding slot 3; it is visible while waiting is true and gone otherwise, the
     * opposite of the enter button.
     */
    @NonNull
    private final ProgressBar mboundView3;
    // listeners
    private InverseBindingListener phoneNumberInputandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each text change of the input once executeBindings has installed it as the
        // watcher, and copies the current text into viewModel.phoneNumber; if the view model or
        // its phoneNumber field is null, the edit is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber.get()
            //         is viewModel.phoneNumber.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(phoneNumberInput);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.phoneNumber != null
            boolean viewModelPhoneNumberJavaLangObjectNull = false;
            // viewModel.phoneNumber
            androidx.databinding.ObservableField<java.lang.String> viewModelPhoneNumber = null;
            // viewModel
            com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPhoneNumber = viewModel.phoneNumber;
                viewModelPhoneNumberJavaLangObjectNull = (viewModelPhoneNumber) != (null);
                if (viewModelPhoneNumberJavaLangObjectNull) {




                    // Setting the field fires its change callback, which marks bit 0x2 and
                    // schedules a rebind that writes this text back to the input.
                    viewModelPhoneNumber.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and fills a four-slot array: slot 0 is the root layout,
     * 1 the edit text, 2 the button and 3 the progress bar.
     */
    public FragmentEnterPhoneNumberBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentEnterPhoneNumberBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots are reserved, slot 0 for viewModel.waiting and slot 1 for
        // viewModel.phoneNumber, matching the ids used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[2]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            );
        // Resets each bound view's tag to null once the view has been found.
        this.enterButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ProgressBar) bindings[3];
        this.mboundView3.setTag(null);
        this.phoneNumberInput.setTag(null);
        // Tags the root view with this binding so the binding can later be fetched from the view.
        setRootTag(root);
        // Replaces the initial all-ones mask with the full-rebind bit and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls inside every mask that executeBindings tests (0xd, 0xe and 0x8), so
                // the next pass rereads both fields and reinstalls the text watcher.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means at least one view is out of date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 5 is known; any other id returns false, so the caller can tell that the
        // value was not taken.
        boolean variableSet = true;
        // 5: id of the viewModel variable
        if (5 == variableId) {
            setViewModel((com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel ViewModel) {
        // The field is written outside the lock, and executeBindings copies it into a local at the
        // start of each pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 falls inside both 0xd and 0xe, so a new view model makes both fields be
            // reread and moves their registrations to the new model's observables.
            mDirtyFlags |= 0x4L;
        }
        // Tells property listeners on this binding that variable 5 has changed.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for waiting and 1 for
        // phoneNumber. Any other slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelWaiting((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPhoneNumber((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelWaiting(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelWaiting, int fieldId) {
        // 0: change of the whole field
        if (fieldId == 0) {
            // Only a whole-field change (fieldId 0) marks bit 0x1; returning true lets the base
            // class schedule a rebind, and other property ids are ignored.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber(androidx.databinding.ObservableField<java.lang.String> ViewModelPhoneNumber, int fieldId) {
        // 0: change of the whole field
        if (fieldId == 0) {
            // Same rule for phoneNumber, which marks bit 0x2.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the mask and clears it under the lock, so a change that arrives while the
            // views are being updated sets fresh bits and causes another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelWaitingGet = null;
        // viewModel.waiting.get() ? View.VISIBLE : View.GONE
        int viewModelWaitingGetViewVISIBLEViewGONE = 0;
        // viewModel
        com.brilazo.app.mvvm.ui.retrieval.RetrievalViewModel viewModel = mViewModel;
        // viewModel.waiting.get()
        boolean viewModelWaitingGet_1 = false;
        // viewModel.waiting.get() ? View.GONE : View.VISIBLE
        int viewModelWaitingGetViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelPhoneNumber = null;
        // viewModel.waiting
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelWaiting = null;
        java.lang.String viewModelPhoneNumberGet = null;

        // Bits are 0x1 waiting, 0x2 phoneNumber, 0x4 view model and 0x8 full rebind; 0xd covers
        // what the two visibilities depend on and 0xe what the input text depends on.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.waiting
                    viewModelWaiting = null;
                    if (viewModel != null) {
                        // read viewModel.waiting
                        viewModelWaiting = viewModel.waiting;
                    }
                    // Points observable slot 0 at the current waiting field, or clears it when the
                    // model or field is null, so later changes reach onFieldChange.
                    updateRegistration(0, viewModelWaiting);


                    // read viewModel.waiting.get()
                    viewModelWaitingGet = null;
                    // A missing model, field or value leaves the Boolean null, and safeUnbox turns
                    // null into false, so the default is enter button visible and progress bar
                    // gone.
                    if (viewModelWaiting != null) {
                        // read viewModel.waiting.get()
                        viewModelWaitingGet = viewModelWaiting.get();
                    }
                    // read safeUnbox(viewModel.waiting.get())
                    viewModelWaitingGet_1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelWaitingGet);
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelWaitingGet_1) {
                            dirtyFlags |= 0xa0L;
                    }
                    else {
                            dirtyFlags |= 0x50L;
                    }
                }


                    // read viewModel.waiting.get() ? View.GONE : View.VISIBLE
                    viewModelWaitingGetViewGONEViewVISIBLE = ((viewModelWaitingGet_1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                    // read viewModel.waiting.get() ? View.VISIBLE : View.GONE
                    viewModelWaitingGetViewVISIBLEViewGONE = ((viewModelWaitingGet_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Runs for bits 0x2, 0x4 or 0x8; with a null model or field the input text is set to
            // null.
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.phoneNumber
                    viewModelPhoneNumber = null;
                    if (viewModel != null) {
                        // read viewModel.phoneNumber
                        viewModelPhoneNumber = viewModel.phoneNumber;
                    }
                    // Points observable slot 1 at the current phoneNumber field, or clears it when
                    // that field is null.
                    updateRegistration(1, viewModelPhoneNumber);


                    // read viewModel.phoneNumber.get()
                    viewModelPhoneNumberGet = null;
                    if (viewModelPhoneNumber != null) {
                        // read viewModel.phoneNumber.get()
                        viewModelPhoneNumberGet = viewModelPhoneNumber.get();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Example: waiting becomes true, giving mask 0x1. That mask hits 0xd but not 0xe, so
            // only these two calls run: the button becomes GONE and the progress bar VISIBLE, and
            // the input text is left alone.
            this.enterButton.setVisibility(viewModelWaitingGetViewGONEViewVISIBLE);
            this.mboundView3.setVisibility(viewModelWaitingGetViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneNumberInput, viewModelPhoneNumberGet);
        }
        // Only a full rebind (0x8) installs the watcher, so field changes alone never reattach it.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneNumberInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneNumberInputandroidTextAttrChanged);
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.waiting
        flag 1 (0x2L): viewModel.phoneNumber
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
