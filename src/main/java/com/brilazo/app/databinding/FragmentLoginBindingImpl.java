/*
 * Connects the login form to an ActivationViewModel in both directions. Model to view:
 * setViewModel or a change in one of three observables sets a dirty bit, and requestRebind
 * schedules executeBindings. That pass reads only the values whose bits are set, re-registers
 * those observables, and updates the email and password text and the login button's enabled state.
 * View to model: text watchers installed on a full pass push typed text back into the model's
 * email and password fields, and three click callbacks route by source id to forgotPassword,
 * loginWithEmailPassword and loginWithDeviceCode. mDirtyFlags is the shared state, guarded by
 * synchronizing on this.
 */
package com.brilazo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilazo.app.BR;
import com.brilazo.app.R;

public class FragmentLoginBindingImpl extends FragmentLoginBinding implements com.brilazo.app.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the five views without expressions are listed; slots 0 to 5 hold the root and the
        // views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.emailLabel, 6);
        sViewsWithIds.put(R.id.passwordLabel, 7);
        sViewsWithIds.put(R.id.orLabel, 8);
        sViewsWithIds.put(R.id.leftDivider, 9);
        sViewsWithIds.put(R.id.rightDivider, 10);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public FragmentLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array length, indices 0 to 10, the highest being rightDivider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the local field count, matching slots 0 to 2 used by updateRegistration and
        // onFieldChange. Slots are in layout order while parameters are alphabetical, so e.g. slot
        // 5 feeds deviceCodeButton, the second parameter.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.Button) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[3]
            , (android.view.View) bindings[9]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[10]
            );
        // Clears the tags these views carried once mapBindings has resolved them.
        this.contentView.setTag(null);
        this.deviceCodeButton.setTag(null);
        this.editEmail.setTag(null);
        this.editPassword.setTag(null);
        this.forgotPasswordButton.setTag(null);
        this.loginButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.brilazo.app.generated.callback.OnClickListener(this, 2);
        // Each callback's id is the sourceId _internalCallbackOnClick receives: 1 forgotPassword,
        // 2 loginWithEmailPassword, 3 loginWithDeviceCode.
        mCallback3 = new com.brilazo.app.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.brilazo.app.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value of mDirtyFlags and schedules the first full pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask tested in executeBindings, so a full invalidation
                // re-reads all values and reattaches the listeners; e.g. 0x10 & 0x19 is 0x10, not
                // zero.
                mDirtyFlags = 0x10L;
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
        // 5 is the id setViewModel announces; any other id returns false. A value that is not an
        // ActivationViewModel fails the cast.
        if (5 == variableId) {
            setViewModel((com.brilazo.app.mvvm.ui.activation.ActivationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.brilazo.app.mvvm.ui.activation.ActivationViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in masks 0x19, 0x1a and 0x1c, so a new model makes all three values
            // re-read and moves each registration to the new model's observables.
            mDirtyFlags |= 0x8L;
        }
        // Tells observers of this binding that its viewModel property changed.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 loginButtonEnabled, 1 email, 2
        // password. A true result makes ViewDataBinding request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoginButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelEmail((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoginButtonEnabled(androidx.databinding.ObservableBoolean ViewModelLoginButtonEnabled, int fieldId) {
        // Setting an ObservableBoolean or ObservableField notifies with BR._all, so a new value
        // marks bit 0x1; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(androidx.databinding.ObservableField<java.lang.String> ViewModelEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 alone selects just the email branch of executeBindings.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x4 alone selects just the password branch of executeBindings.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, then bind outside it; a change arriving meanwhile
            // sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay when the model or an observable is null: the texts are set to null
        // and the login button ends up disabled.
        java.lang.String viewModelEmailGet = null;
        com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
        boolean viewModelLoginButtonEnabledGet = false;
        java.lang.String viewModelPasswordGet = null;

        // 0x1f covers all five bits; each inner mask joins one value's bit with the model bit 0x8
        // and the full bit 0x10. Example: typing in the email field sets only 0x2, and 0x2 & 0x19
        // and 0x2 & 0x1c are zero, so only email is re-read.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                androidx.databinding.ObservableBoolean viewModelLoginButtonEnabled = null;

                if (viewModel != null) {
                    // read viewModel.loginButtonEnabled
                    viewModelLoginButtonEnabled = viewModel.loginButtonEnabled;
                }
                // Moves slot 0's listener to the current observable, or drops it when null, so a
                // replaced model's field no longer triggers rebinds.
                updateRegistration(0, viewModelLoginButtonEnabled);

                if (viewModelLoginButtonEnabled != null) {
                    // read viewModel.loginButtonEnabled.get()
                    viewModelLoginButtonEnabledGet = viewModelLoginButtonEnabled.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;

                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.email;
                }
                updateRegistration(1, viewModelEmail);

                if (viewModelEmail != null) {
                    // read viewModel.email.get()
                    viewModelEmailGet = viewModelEmail.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                androidx.databinding.ObservableField<java.lang.String> viewModelPassword = null;

                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.password;
                }
                updateRegistration(2, viewModelPassword);

                if (viewModelPassword != null) {
                    // read viewModel.password.get()
                    viewModelPasswordGet = viewModelPassword.get();
                }
            }
        }
        // Only invalidateAll sets 0x10, so the click listeners and text watchers are attached on a
        // full pass, not on each value change.
        if ((dirtyFlags & 0x10L) != 0) {

            this.deviceCodeButton.setOnClickListener(mCallback3);
            // Only the after-change hook editEmailandroidTextAttrChanged is supplied; it copies
            // typed text into viewModel.email.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editEmail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPasswordandroidTextAttrChanged);
            this.forgotPasswordButton.setOnClickListener(mCallback1);
            this.loginButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // setText skips unchanged text, so a value the user just typed comes back without
            // firing the watcher again or moving the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, viewModelEmailGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPassword, viewModelPasswordGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // With no model or no loginButtonEnabled field the default false disables the button.
            this.loginButton.setEnabled(viewModelLoginButtonEnabledGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no model set, a click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            // Ids match those given to the callbacks in the constructor; an unknown id falls
            // through and does nothing.
            switch(sourceId) {
                case 2: {
                    viewModel.loginWithEmailPassword();
                    break;
                }
                case 3: {
                    viewModel.loginWithDeviceCode();
                    break;
                }
                case 1: {
                    viewModel.forgotPassword();
                    break;
                }
            }
        }
    }
    /**
     * Called by the watcher on editEmail after its text changes; a null model or email field makes
     * it a no-op.
     */
    private androidx.databinding.InverseBindingListener editEmailandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.email.get()
            //         is viewModel.email.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editEmail);
            // localize variables for thread safety
            // viewModel
            com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.email != null
            boolean viewModelEmailJavaLangObjectNull = false;
            // viewModel.email
            androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEmail = viewModel.email;

                viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
                if (viewModelEmailJavaLangObjectNull) {




                    // The set notifies slot 1, which marks bit 0x2 and schedules a pass that finds
                    // the text already in place.
                    viewModelEmail.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Mirrors the email listener for editPassword and viewModel.password, whose set marks bit 0x4.
     */
    private androidx.databinding.InverseBindingListener editPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            //         is viewModel.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPassword);
            // localize variables for thread safety
            // viewModel.password
            androidx.databinding.ObservableField<java.lang.String> viewModelPassword = null;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.brilazo.app.mvvm.ui.activation.ActivationViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword = viewModel.password;

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {




                    viewModelPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loginButtonEnabled
        flag 1 (0x2L): viewModel.email
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
