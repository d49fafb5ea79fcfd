/*
 * Pushes the banner view model's subscription state into the banner layout: the expiry text and
 * its visibility, the buy button's visibility and the visibility of a second text view.
 * setViewModel and changes to the bannerState observable each OR a bit into mDirtyFlags and ask
 * for a rebind. executeBindings then takes and clears those bits, reads the state through null
 * checks and writes all four view properties. The observable is watched through local field slot
 * 0, which is registered again on every pass so that a replaced observable is followed.
 */
package com.brilazo.app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilazo.app.R;

public class FragmentBannerBindingImpl extends FragmentBannerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public FragmentBannerBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull android.view.View root) {
        // Size 4 with no id table means every slot comes from the layout's binding tags: the root
        // frame in 0, the private text view in 1, the expiry text in 2 and the buy button in 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 1 reserves one local field slot, which is used for the bannerState observable.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[3]
            );
        this.bannerExpiringText.setTag(null);
        this.buyNowButton.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 means everything must be redrawn, and it falls inside the 0x7 mask that
                // executeBindings tests.
                mDirtyFlags = 0x4L;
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
        // Only variable id 5 is accepted; any other id leaves the binding untouched and returns
        // false.
        boolean variableSet = true;
        // 5 is the id of the viewModel variable
        if (5 == variableId) {
            setViewModel((com.brilazo.app.mvvm.ui.banner.BannerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.brilazo.app.mvvm.ui.banner.BannerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 records a new view model, so executeBindings will read bannerState from it
            // again.
            mDirtyFlags |= 0x2L;
        }
        // Tells listeners of this binding that variable 5 changed, before the rebind is scheduled.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered local field, so any other slot returns false and
                // triggers no rebind.
                return onChangeViewModelBannerState((androidx.databinding.ObservableField<com.brilazo.app.mvvm.model.data.SubscriptionBannerState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelBannerState(androidx.databinding.ObservableField<com.brilazo.app.mvvm.model.data.SubscriptionBannerState> ViewModelBannerState, int fieldId) {
        // field id 0: the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class this change needs a rebind, while other field
            // ids return false.
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the flags are taken and zeroed under the lock, a change that arrives while
            // the views are being written sets fresh bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelBannerStateGetDaysUntilExpired = null;
        com.brilazo.app.mvvm.model.data.SubscriptionBannerState viewModelBannerStateGet = null;
        com.brilazo.app.mvvm.model.data.SubscriptionBannerState.BannerTypes viewModelBannerStateGetBannerType = null;
        com.brilazo.app.mvvm.ui.banner.BannerViewModel viewModel = mViewModel;
        boolean viewModelBannerStates = false;
        androidx.databinding.ObservableField<com.brilazo.app.mvvm.model.data.SubscriptionBannerState> viewModelBannerState = null;
        boolean viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRED = false;
        java.lang.String bannerExpiringTextResourcesGetStringBannerExpiringSoonViewModelBannerStateGetDaysUntilExpired = null;
        int viewModelBannerStatesViewVISIBLEViewGONE = 0;
        boolean viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOON = false;
        int viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIREDViewVISIBLEViewGONE = 0;
        int viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOONViewVISIBLEViewGONE = 0;

        // Every bit that reaches mDirtyFlags lies in 0x7, so this block runs on any pending pass
        // and recomputes all values from scratch.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.bannerState
                    viewModelBannerState = viewModel.getBannerState();
                }
                // Moves the slot 0 listener to the current observable; when the view model is null
                // this passes null and leaves nothing watched.
                updateRegistration(0, viewModelBannerState);


                if (viewModelBannerState != null) {
                    // read viewModel.bannerState.get()
                    viewModelBannerStateGet = viewModelBannerState.get();
                }


                // A null state keeps the defaults: no buy button, a null day count and a null
                // type.
                if (viewModelBannerStateGet != null) {
                    // read viewModel.bannerState.get().buyButtonAvailable
                    viewModelBannerStates = viewModelBannerStateGet.getBuyButtonAvailable();
                    // read viewModel.bannerState.get().daysUntilExpired
                    viewModelBannerStateGetDaysUntilExpired = viewModelBannerStateGet.getDaysUntilExpired();
                    // read viewModel.bannerState.get().bannerType
                    viewModelBannerStateGetBannerType = viewModelBannerStateGet.getBannerType();
                }
            // The bits from 0x8 to 0x100 go only into the local copy and record which branch each
            // value took; mDirtyFlags is not touched.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelBannerStates) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
                // read viewModel.bannerState.get().buyButtonAvailable ? View.VISIBLE : View.GONE
                viewModelBannerStatesViewVISIBLEViewGONE = ((viewModelBannerStates) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read @string/banner_expiring_soon
                bannerExpiringTextResourcesGetStringBannerExpiringSoonViewModelBannerStateGetDaysUntilExpired = bannerExpiringText.getResources().getString(R.string.banner_expiring_soon, viewModelBannerStateGetDaysUntilExpired);


                // read viewModel.bannerState.get().bannerType == BannerTypes.SUBSCRIPTION_EXPIRED
                viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRED = (viewModelBannerStateGetBannerType) == (com.brilazo.app.mvvm.model.data.SubscriptionBannerState.BannerTypes.SUBSCRIPTION_EXPIRED);
                // read viewModel.bannerState.get().bannerType == BannerTypes.SUBSCRIPTION_EXPIRING_SOON
                viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOON = (viewModelBannerStateGetBannerType) == (com.brilazo.app.mvvm.model.data.SubscriptionBannerState.BannerTypes.SUBSCRIPTION_EXPIRING_SOON);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRED) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOON) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read viewModel.bannerState.get().bannerType == BannerTypes.SUBSCRIPTION_EXPIRED ? View.VISIBLE : View.GONE
                viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIREDViewVISIBLEViewGONE = ((viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRED) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.bannerState.get().bannerType == BannerTypes.SUBSCRIPTION_EXPIRING_SOON ? View.VISIBLE : View.GONE
                viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOONViewVISIBLEViewGONE = ((viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOON) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a state with bannerType SUBSCRIPTION_EXPIRING_SOON, daysUntilExpired 3 and
        // buyButtonAvailable true shows the expiry text formatted with 3, shows the buy button and
        // hides mboundView1. With a null view model or a null state every comparison is false, so
        // all three views are GONE and the format gets a null count.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bannerExpiringText, bannerExpiringTextResourcesGetStringBannerExpiringSoonViewModelBannerStateGetDaysUntilExpired);
            this.bannerExpiringText.setVisibility(viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIRINGSOONViewVISIBLEViewGONE);
            this.buyNowButton.setVisibility(viewModelBannerStatesViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(viewModelBannerStateGetBannerTypesSUBSCRIPTIONEXPIREDViewVISIBLEViewGONE);
        }
    }
    /**
     * It starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
