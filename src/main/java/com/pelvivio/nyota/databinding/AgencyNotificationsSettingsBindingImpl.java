/*
 * Builds the agency notifications settings binding. Its settings container holds four included row
 * layouts, each bound by its own child binding. Construction maps nine view slots, adopts the four
 * children and invalidates everything. A full invalidation sets bit 0x10, which makes
 * executeBindings give every row its label and divider flag; bits 0x1 to 0x8 record changes
 * reported by a specific row. Invalidation, pending checks, the lifecycle owner and execution are
 * all forwarded to the four children.
 */
package com.pelvivio.nyota.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.brilazo.app.R;

@SuppressWarnings("unchecked")
public final class AgencyNotificationsSettingsBindingImpl extends AgencyNotificationsSettingsBinding {

    /**
     * Tells mapBindings which slots hold included layouts instead of plain views, so it creates
     * child bindings for those slots.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // Slot 1, the settings container, holds includes at slots 2 to 5, paired by position with
        // the layout names and ids. Slots 2 and 3 get link bindings and slots 4 and 5 get toggle
        // bindings, which is why the constructor casts them that way.
        sIncludes.setIncludes(1, 
            new String[] {"agency_notifications_settings_link", "agency_notifications_settings_link", "agency_notifications_settings_toggle", "agency_notifications_settings_toggle"},
            new int[] {2, 3, 4, 5},
            new int[] {R.layout.agency_notifications_settings_link,
                R.layout.agency_notifications_settings_link,
                R.layout.agency_notifications_settings_toggle,
                R.layout.agency_notifications_settings_toggle});
        // The id-based slots 6 to 8 follow the includes, giving nine slots in all. bell_icon at
        // slot 6 is mapped, but no field takes it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bell_icon, 6);
        sViewsWithIds.put(R.id.agency_name, 7);
        sViewsWithIds.put(R.id.global_notifications_switch, 8);
    }

    public AgencyNotificationsSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
            AgencyNotificationsSettingsToggleBinding activeBridgeNotificationsSettings, TextView agencyName,
            AgencyNotificationsSettingsLinkBinding channelActivityNotificationsSettings,
            SwitchCompat globalNotificationsSwitch,
            AgencyNotificationsSettingsToggleBinding incidentHubMessageNotificationsSettings,
            LinearLayoutCompat layout, LinearLayoutCompat settings,
            AgencyNotificationsSettingsLinkBinding toneDetectionNotificationsSettings) {
        super(bindingComponent, root, activeBridgeNotificationsSettings, agencyName,
                channelActivityNotificationsSettings, globalNotificationsSwitch,
                incidentHubMessageNotificationsSettings, layout, settings, toneDetectionNotificationsSettings);
    }

    /**
     * Binds a view inflated from the processed layout: its tagged views and the ids in
     * sViewsWithIds are collected into 9 slots and handed to the constructor above.
     */
    public AgencyNotificationsSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    /**
     * Pairs slots with fields. For example, slot 4 (the first toggle include) becomes
     * activeBridgeNotificationsSettings and slot 2 (the first link include) becomes
     * channelActivityNotificationsSettings; slots 0 and 1 are the root and the settings container.
     */
    private AgencyNotificationsSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root,
                (AgencyNotificationsSettingsToggleBinding) bindings[4],
                (TextView) bindings[7],
                (AgencyNotificationsSettingsLinkBinding) bindings[2],
                (SwitchCompat) bindings[8],
                (AgencyNotificationsSettingsToggleBinding) bindings[5],
                (LinearLayoutCompat) bindings[0],
                (LinearLayoutCompat) bindings[1],
                (AgencyNotificationsSettingsLinkBinding) bindings[3]);
        // -1L sets all dirty bits until invalidateAll below requests the first full rebind.
        mDirtyFlags = -1L;
        // bindings[2] to bindings[5] are the bindings of the included rows, which this binding contains.
        setContainedBinding(this.activeBridgeNotificationsSettings);
        // Once adopted, each child routes its rebind requests through this binding instead of
        // scheduling its own.
        setContainedBinding(this.channelActivityNotificationsSettings);
        setContainedBinding(this.incidentHubMessageNotificationsSettings);
        setContainedBinding(this.toneDetectionNotificationsSettings);
        // Both container views lose their tags after mapping, and the root is then tagged with
        // this binding.
        this.layout.setTag(null);
        this.settings.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Invalidates this binding and every child, so the next pass re-applies the row labels and
     * also rebinds each row's own expressions.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing, so any pending row bits 0x1 to 0x8 are
                // dropped; the children are invalidated directly below anyway.
                mDirtyFlags = 0x10L;
        }
        channelActivityNotificationsSettings.invalidateAll();
        toneDetectionNotificationsSettings.invalidateAll();
        activeBridgeNotificationsSettings.invalidateAll();
        incidentHubMessageNotificationsSettings.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding has any flag set or any child has pending work. The
     * checks run in the same order as in invalidateAll, and the first true ends the check.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (channelActivityNotificationsSettings.hasPendingBindings()) {
            return true;
        }
        if (toneDetectionNotificationsSettings.hasPendingBindings()) {
            return true;
        }
        if (activeBridgeNotificationsSettings.hasPendingBindings()) {
            return true;
        }
        if (incidentHubMessageNotificationsSettings.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Stores the owner here, then hands the same owner to each child, so observations inside the
     * rows follow the parent's lifecycle.
     */
    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        channelActivityNotificationsSettings.setLifecycleOwner(lifecycleOwner);
        toneDetectionNotificationsSettings.setLifecycleOwner(lifecycleOwner);
        activeBridgeNotificationsSettings.setLifecycleOwner(lifecycleOwner);
        incidentHubMessageNotificationsSettings.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are not in slot order: 0 is channel activity, 1 active bridge, 2 tone
        // detection and 3 the incident hub row. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeChannelActivityNotificationsSettings((AgencyNotificationsSettingsLinkBinding) object, fieldId);
            case 1 :
                return onChangeActiveBridgeNotificationsSettings((AgencyNotificationsSettingsToggleBinding) object, fieldId);
            case 2 :
                return onChangeToneDetectionNotificationsSettings((AgencyNotificationsSettingsLinkBinding) object, fieldId);
            case 3 :
                return onChangeIncidentHubMessageNotificationsSettings((AgencyNotificationsSettingsToggleBinding) object, fieldId);
        }
        return false;
    }
    // Field id 0 means any property of the included binding changed
    private boolean onChangeChannelActivityNotificationsSettings(AgencyNotificationsSettingsLinkBinding ChannelActivityNotificationsSettings, int fieldId) {
        // Only fieldId 0 marks the row dirty: it sets bit 0x1 under the lock and returns true, so
        // a rebind is requested. A specific property id returns false and leaves the flags
        // untouched.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern as the channel activity row, using bit 0x2.
     */
    private boolean onChangeActiveBridgeNotificationsSettings(AgencyNotificationsSettingsToggleBinding ActiveBridgeNotificationsSettings, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x4.
     */
    private boolean onChangeToneDetectionNotificationsSettings(AgencyNotificationsSettingsLinkBinding ToneDetectionNotificationsSettings, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern, using bit 0x8.
     */
    private boolean onChangeIncidentHubMessageNotificationsSettings(AgencyNotificationsSettingsToggleBinding IncidentHubMessageNotificationsSettings, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Copies and clears the flags in one locked step, so a change reported while bindings run
        // sets a fresh bit for the next pass and is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation (bit 0x10) re-sends the labels and divider flags. For example,
        // flags of 0x1 from a channel activity change skip this block and go straight to the child
        // passes.
        if ((dirtyFlags & 0x10L) != 0) {
            activeBridgeNotificationsSettings.setSettingName("ActiveBridge Detection");
            this.activeBridgeNotificationsSettings.setShowDivider(true);
            channelActivityNotificationsSettings.setSettingName("Channel Activity");
            // Channel Activity is the only row told to hide its divider.
            this.channelActivityNotificationsSettings.setShowDivider(false);
            incidentHubMessageNotificationsSettings.setSettingName("IH Messages");
            this.incidentHubMessageNotificationsSettings.setShowDivider(true);
            toneDetectionNotificationsSettings.setSettingName("Tone Detection");
            this.toneDetectionNotificationsSettings.setShowDivider(true);
        }
        // Runs unconditionally, so each child executes whatever it has pending even when this
        // binding's own flags were zero.
        executeBindingsOn(channelActivityNotificationsSettings);
        executeBindingsOn(toneDetectionNotificationsSettings);
        executeBindingsOn(activeBridgeNotificationsSettings);
        executeBindingsOn(incidentHubMessageNotificationsSettings);
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): channelActivityNotificationsSettings
        flag 1 (0x2L): activeBridgeNotificationsSettings
        flag 2 (0x4L): toneDetectionNotificationsSettings
        flag 3 (0x8L): incidentHubMessageNotificationsSettings
        flag 4 (0x10L): null
    flag mapping end*/
}
