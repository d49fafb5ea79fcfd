/*
 * Keeps the enter-device-code screen in step with an ActivationViewModel in both directions. Five
 * observable fields of the model occupy local slots 0–4: a change in one sets its own dirty bit,
 * and setViewModel sets 0x20, which makes all five be re-read. executeBindings snapshots and
 * clears the flags under the lock, reads only the dirty fields, then applies text and visibility
 * to the views. Two InverseBindingListeners, attached on a full rebind, write user edits from the
 * message TextView and the device-code input back into the model's ObservableFields.
 */
package com.brilazo.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.BR;

public class FragmentEnterDeviceCodeBindingImpl extends FragmentEnterDeviceCodeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No id table is used, so the nine slots are filled only from the layout's binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * TextView bound both ways to viewModel.enterDeviceCodeMessage.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * ProgressBar whose visibility is the opposite of the enter and get-code buttons.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView8;
    // Inverse Binding Event Handlers
    private InverseBindingListener mboundView3androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back into viewModel.enterDeviceCodeMessage
            java.lang.String text = mboundView3.getText().toString();
            // mViewModel is read when the event fires, so the listener follows later model swaps.
            // An edit made while the model or its field is null is dropped.
            com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.databinding.ObservableField<java.lang.String> viewModelEnterDeviceCodeMessage = viewModel.enterDeviceCodeMessage;
                if (viewModelEnterDeviceCodeMessage != null) {
                    viewModelEnterDeviceCodeMessage.set(text);
                }
            }
        }
    };
    private InverseBindingListener registrationDeviceCodeInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back into viewModel.deviceCode
            java.lang.String text = registrationDeviceCodeInput.getText().toString();
            // Setting deviceCode notifies slot 0, which marks 0x1. The next pass hands the same
            // text back through TextViewBindingAdapter.setText, which leaves text that has not
            // changed as it is.
            com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.databinding.ObservableField<java.lang.String> viewModelDeviceCode = viewModel.deviceCode;
                if (viewModelDeviceCode != null) {
                    viewModelDeviceCode.set(text);
                }
            }
        }
    };

    public FragmentEnterDeviceCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A 9-slot array holds the root at 0 and the eight other views at slots 1–8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentEnterDeviceCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields match the five observables registered in executeBindings. Slot order
        // is: 1 sandbox picker, 2 dev-environment picker, 3 message, 4 code input, 5 get-code
        // button, 6 cancel, 7 enter, 8 progress bar.
        super(bindingComponent, root, 5
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.Button) bindings[7]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        // Tags are cleared once each view is mapped.
        this.cancelButton.setTag(null);
        this.chooseActivecommsDevEnvironmentTextView.setTag(null);
        this.chooseSandboxTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView8 = (android.widget.ProgressBar) bindings[8];
        this.mboundView8.setTag(null);
        this.registrationDeviceCodeEnterButton.setTag(null);
        this.registrationDeviceCodeInput.setTag(null);
        this.registrationGetMyDeviceCode.setTag(null);
        setRootTag(root);
        // invalidateAll runs last, so the first pass sees every view field already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-rebind flag. Every mask tested in executeBindings (0x61, 0x62,
                // 0x64, 0x68, 0x70, 0x40) contains it, so this one bit refreshes all views and
                // attaches both text watchers.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The all-ones starting value also counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the BR id of viewModel. Any other id returns false, so the caller knows the
        // variable was not taken.
        if (5 == variableId) {
            setViewModel((com.brilazo.app.mvvm.ui.activation.ActivationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.brilazo.app.mvvm.ui.activation.ActivationViewModel ViewModel) {
        // The model is stored before the lock is taken. Bit 0x20 appears in each of the five field
        // masks, so the next pass re-reads every field and moves each registration to the new
        // model's observables.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Notifies listeners of this binding that property 5 changed, then schedules the pass.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateRegistration. The callee returns true only
        // when it marked a dirty bit, which is what asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDeviceCode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSubmittingDeviceCode((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelEnterDeviceCodeMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelCancelButtonHidden((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelShowSandboxPicker((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDeviceCode(androidx.databinding.ObservableField<java.lang.String> ViewModelDeviceCode, int fieldId) {
        // ObservableField.set notifies with BR._all, so each set reaches this branch. Any other
        // property id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubmittingDeviceCode(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelSubmittingDeviceCode, int fieldId) {
        // Bit 0x2 controls the progress bar and the enter and get-code buttons.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEnterDeviceCodeMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelEnterDeviceCodeMessage, int fieldId) {
        // Bit 0x4 controls the message TextView's text.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCancelButtonHidden(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelCancelButtonHidden, int fieldId) {
        // Bit 0x8 controls the cancel button's visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowSandboxPicker(androidx.databinding.ObservableBoolean ViewModelShowSandboxPicker, int fieldId) {
        // Bit 0x10 controls the two environment pickers. It listens to an ObservableBoolean rather
        // than an ObservableField.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives during the pass
        // sets fresh bits and causes another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDeviceCodeGet = null;
        boolean viewModelSubmittingDeviceCodeGetBoxedViewModelSubmittingDeviceCodeGetBoolean = false;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelSubmittingDeviceCode = null;
        int viewModelSubmittingDeviceCodeViewGONEViewVISIBLE = 0;
        java.lang.String viewModelEnterDeviceCodeMessageGet = null;
        boolean viewModelCancelButtonHiddenGetBoxedViewModelCancelButtonHiddenGetBoolean = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelDeviceCode = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelCancelButtonHidden = null;
        int viewModelCancelButtonHiddenViewGONEViewVISIBLE = 0;
        boolean viewModelShowSandboxPickerGet = false;
        int viewModelSubmittingDeviceCodeViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelShowSandboxPicker = null;
        java.lang.Boolean viewModelSubmittingDeviceCodeGet = null;
        com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelCancelButtonHiddenGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelEnterDeviceCodeMessage = null;

        if ((dirtyFlags & 0x61L) != 0) {


                if (viewModel != null) {
                    // read viewModel.deviceCode
                    viewModelDeviceCode = viewModel.deviceCode;
                }
                // updateRegistration moves slot 0's listener to the current field, or drops it
                // when the model or field is null. In that case the input's text is set to null.
                updateRegistration(0, viewModelDeviceCode);


                if (viewModelDeviceCode != null) {
                    // read viewModel.deviceCode.get()
                    viewModelDeviceCodeGet = viewModelDeviceCode.get();
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {



                if (viewModel != null) {
                    // read viewModel.submittingDeviceCode
                    viewModelSubmittingDeviceCode = viewModel.submittingDeviceCode;
                }
                updateRegistration(1, viewModelSubmittingDeviceCode);


                if (viewModelSubmittingDeviceCode != null) {
                    // read viewModel.submittingDeviceCode.get()
                    viewModelSubmittingDeviceCodeGet = viewModelSubmittingDeviceCode.get();
                }


                // read viewModel.submittingDeviceCode.get().booleanValue()
                viewModelSubmittingDeviceCodeGetBoxedViewModelSubmittingDeviceCodeGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSubmittingDeviceCodeGet);
            // safeUnbox turns a null Boolean into false, so the default is progress GONE and both
            // buttons VISIBLE. For example, true gives progress VISIBLE and enter and get-code
            // GONE.
            if((dirtyFlags & 0x62L) != 0) {
                if(viewModelSubmittingDeviceCodeGetBoxedViewModelSubmittingDeviceCodeGetBoolean) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read viewModel.submittingDeviceCode.get().booleanValue() ? View.GONE : View.VISIBLE
                viewModelSubmittingDeviceCodeViewGONEViewVISIBLE = ((viewModelSubmittingDeviceCodeGetBoxedViewModelSubmittingDeviceCodeGetBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.submittingDeviceCode.get().booleanValue() ? View.VISIBLE : View.GONE
                viewModelSubmittingDeviceCodeViewVISIBLEViewGONE = ((viewModelSubmittingDeviceCodeGetBoxedViewModelSubmittingDeviceCodeGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x64L) != 0) {



                if (viewModel != null) {
                    // read viewModel.enterDeviceCodeMessage
                    viewModelEnterDeviceCodeMessage = viewModel.enterDeviceCodeMessage;
                }
                updateRegistration(2, viewModelEnterDeviceCodeMessage);


                if (viewModelEnterDeviceCodeMessage != null) {
                    // read viewModel.enterDeviceCodeMessage.get()
                    viewModelEnterDeviceCodeMessageGet = viewModelEnterDeviceCodeMessage.get();
                }
        }
        if ((dirtyFlags & 0x68L) != 0) {



                if (viewModel != null) {
                    // read viewModel.cancelButtonHidden
                    viewModelCancelButtonHidden = viewModel.cancelButtonHidden;
                }
                updateRegistration(3, viewModelCancelButtonHidden);


                if (viewModelCancelButtonHidden != null) {
                    // read viewModel.cancelButtonHidden.get()
                    viewModelCancelButtonHiddenGet = viewModelCancelButtonHidden.get();
                }


                // read viewModel.cancelButtonHidden.get().booleanValue()
                viewModelCancelButtonHiddenGetBoxedViewModelCancelButtonHiddenGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCancelButtonHiddenGet);
            // A null or unset cancelButtonHidden unboxes to false, which leaves the cancel button
            // VISIBLE. True makes it GONE.
            if((dirtyFlags & 0x68L) != 0) {
                if(viewModelCancelButtonHiddenGetBoxedViewModelCancelButtonHiddenGetBoolean) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read viewModel.cancelButtonHidden.get().booleanValue() ? View.GONE : View.VISIBLE
                viewModelCancelButtonHiddenViewGONEViewVISIBLE = ((viewModelCancelButtonHiddenGetBoxedViewModelCancelButtonHiddenGetBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x70L) != 0) {



                if (viewModel != null) {
                    // read viewModel.showSandboxPicker
                    viewModelShowSandboxPicker = viewModel.showSandboxPicker;
                }
                updateRegistration(4, viewModelShowSandboxPicker);


                // get() returns a primitive here, so no unboxing is needed, and a missing model or
                // field leaves the default false.
                if (viewModelShowSandboxPicker != null) {
                    // read viewModel.showSandboxPicker.get()
                    viewModelShowSandboxPickerGet = viewModelShowSandboxPicker.get();
                }
            if((dirtyFlags & 0x70L) != 0) {
                if(viewModelShowSandboxPickerGet) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x68L) != 0) {

            this.cancelButton.setVisibility(viewModelCancelButtonHiddenViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // The pickers use INVISIBLE rather than GONE, so they keep their space in the layout
            // while hidden.
            this.chooseActivecommsDevEnvironmentTextView.setVisibility(viewModelShowSandboxPickerGet ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            this.chooseSandboxTextView.setVisibility(viewModelShowSandboxPickerGet ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelEnterDeviceCodeMessageGet);
        }
        // Only invalidateAll sets 0x40, so the watchers are attached on full rebinds and not on
        // each model change. The listeners read mViewModel themselves.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.registrationDeviceCodeInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, registrationDeviceCodeInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // The progress bar and the two buttons always take opposite visibilities from the same
            // boolean.
            this.mboundView8.setVisibility(viewModelSubmittingDeviceCodeViewVISIBLEViewGONE);
            this.registrationDeviceCodeEnterButton.setVisibility(viewModelSubmittingDeviceCodeViewGONEViewVISIBLE);
            this.registrationGetMyDeviceCode.setVisibility(viewModelSubmittingDeviceCodeViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registrationDeviceCodeInput, viewModelDeviceCodeGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.deviceCode
        flag 1 (0x2L): viewModel.submittingDeviceCode
        flag 2 (0x4L): viewModel.enterDeviceCodeMessage
        flag 3 (0x8L): viewModel.cancelButtonHidden
        flag 4 (0x10L): viewModel.showSandboxPicker
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
        flag 7 (0x80L): viewModel.submittingDeviceCode.get().booleanValue() ? View.GONE : View.VISIBLE
        flag 8 (0x100L): viewModel.submittingDeviceCode.get().booleanValue() ? View.GONE : View.VISIBLE
        flag 9 (0x200L): viewModel.submittingDeviceCode.get().booleanValue() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.submittingDeviceCode.get().booleanValue() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewModel.cancelButtonHidden.get().booleanValue() ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): viewModel.cancelButtonHidden.get().booleanValue() ? View.GONE : View.VISIBLE
        flag 13 (0x2000L): viewModel.showSandboxPicker.get() ? View.VISIBLE : View.INVISIBLE
        flag 14 (0x4000L): viewModel.showSandboxPicker.get() ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
