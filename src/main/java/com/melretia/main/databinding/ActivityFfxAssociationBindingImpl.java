/*
 * Binds the views of one inflated layout. A static table assigns each view id, plus one included
 * toolbar layout, to a slot in a 53-entry array. The constructor fills that array by walking the
 * root view, passes the typed views to the parent binding, and registers the toolbar binding as a
 * child. The binding has no variables of its own. A long bit field records pending work: bit 0x1
 * is set when the toolbar binding reports a change, and 0x2 is set by invalidateAll. The flags are
 * read and written only under the instance lock, and executeBindings clears them before it runs
 * the toolbar's own pending bindings.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class ActivityFfxAssociationBindingImpl extends ActivityFfxAssociationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 53 must equal the array length passed to mapBindings, because both describe the
        // same slot numbering.
        sIncludes = new ViewDataBinding.IncludedLayouts(53);
        // The view in slot 0, the root, holds one include tagged "toolbar". That include's binding
        // goes into slot 1 and is inflated from R.layout.toolbar.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Maps view ids to slots 2 through 52, which follow slot 0 (root) and slot 1 (toolbar), so
        // each index below 53 is used once. For example, R.id.progressBar lands in slot 11, and
        // the constructor casts slot 11 to ProgressBar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtCoolerSNLabel, 2);
        sViewsWithIds.put(R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(R.id.txtBTSNLabel, 4);
        sViewsWithIds.put(R.id.edtBTSN, 5);
        sViewsWithIds.put(R.id.txtMacAddressLabel, 6);
        sViewsWithIds.put(R.id.txtMacAddress, 7);
        sViewsWithIds.put(R.id.img_ble_status, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txtFirmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txtMessage, 12);
        sViewsWithIds.put(R.id.imgSetRTC, 13);
        sViewsWithIds.put(R.id.txtSetRTC, 14);
        sViewsWithIds.put(R.id.imgHeartbeatInterval, 15);
        sViewsWithIds.put(R.id.txtHeartbeatInterval, 16);
        sViewsWithIds.put(R.id.imgAdvtFrequency, 17);
        sViewsWithIds.put(R.id.txtAdvtFrequency, 18);
        sViewsWithIds.put(R.id.imgGlobalTXPower, 19);
        sViewsWithIds.put(R.id.txtGlobalTXPower, 20);
        sViewsWithIds.put(R.id.imgBeaconFrames, 21);
        sViewsWithIds.put(R.id.txtBeaconFrames, 22);
        sViewsWithIds.put(R.id.imgIBeaconUUID, 23);
        sViewsWithIds.put(R.id.txtIBeaconUUID, 24);
        sViewsWithIds.put(R.id.imgIBeaconMajorMinor, 25);
        sViewsWithIds.put(R.id.txtIBeaconMajorMinor, 26);
        sViewsWithIds.put(R.id.imgIBeaconBroadcast, 27);
        sViewsWithIds.put(R.id.txtIBeaconBroadcast, 28);
        sViewsWithIds.put(R.id.imgEddystoneUID, 29);
        sViewsWithIds.put(R.id.txtEddystoneUID, 30);
        sViewsWithIds.put(R.id.imgEddystoneUIDBroadcast, 31);
        sViewsWithIds.put(R.id.txtEddystoneUIDBroadcast, 32);
        sViewsWithIds.put(R.id.imgEddystoneURL, 33);
        sViewsWithIds.put(R.id.txtEddystoneURL, 34);
        sViewsWithIds.put(R.id.imgEddystoneURLBroadcast, 35);
        sViewsWithIds.put(R.id.txtEddystoneURLBroadcast, 36);
        sViewsWithIds.put(R.id.imgEddystoneTLMBroadcast, 37);
        sViewsWithIds.put(R.id.txtEddystoneTLMBroadcast, 38);
        sViewsWithIds.put(R.id.imgMainTaskInterval, 39);
        sViewsWithIds.put(R.id.txtMainTaskInterval, 40);
        sViewsWithIds.put(R.id.imgBatteryTaskInterval, 41);
        sViewsWithIds.put(R.id.txtBatteryTaskInterval, 42);
        sViewsWithIds.put(R.id.imgSaveCoolerSN, 43);
        sViewsWithIds.put(R.id.txtSaveCoolerSN, 44);
        sViewsWithIds.put(R.id.imgSaveAssociationStatus, 45);
        sViewsWithIds.put(R.id.txtSaveAssociationStatus, 46);
        sViewsWithIds.put(R.id.advertisementOffLayout, 47);
        sViewsWithIds.put(R.id.imgAdvertisementOFF, 48);
        sViewsWithIds.put(R.id.txtAdvertisementOFF, 49);
        sViewsWithIds.put(R.id.advertisementOnLayout, 50);
        sViewsWithIds.put(R.id.imgAdvertisementON, 51);
        sViewsWithIds.put(R.id.txtAdvertisementON, 52);
    }
    /**
     * This is the root LinearLayout from slot 0. It has no public field and is kept so its tag can
     * be reset after mapping.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks the view tree under root once, using both static tables, and returns an
     * array indexed by slot. That array is the only input the private constructor reads views
     * from.
     */
    public ActivityFfxAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to its widget type in the order the parent constructor takes its
     * parameters. The 1 is the count of local observable fields; the only one is the toolbar
     * binding, which is local field 0 in onFieldChange.
     */
    private ActivityFfxAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[50]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[14]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag was needed only so mapBindings could locate it. It is reset once the slot
        // is filled.
        this.mboundView0.setTag(null);
        // Links the toolbar binding to this one, so the toolbar's rebind requests are routed
        // through this binding.
        setContainedBinding(this.toolBarLayout);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(root) returns it.
        setRootTag(root);
        // Schedules the first bind. Java runs the mDirtyFlags field initializer right after
        // super(...) returns, so the value set here is the one that stands.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than OR-ing it, which drops any earlier bits. Nothing is
                // lost, because executeBindings does the same work whatever bits are set.
                mDirtyFlags = 0x2L;
        }
        // Invalidates the included binding as well, so the toolbar's views are also rebound on the
        // next pass.
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending only in the toolbar binding also makes this binding report itself as
        // pending.
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every variable id and stores nothing.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the toolbar binding, so both follow one lifecycle.
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar binding. Any other id is reported as no change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // Only fieldId 0 sets bit 0x1. Returning true makes ViewDataBinding request a rebind,
        // while other field ids from the toolbar are reported as unhandled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags before running the child, so a change that arrives during
            // executeBindingsOn sets a fresh bit instead of being wiped.
            mDirtyFlags = 0;
        }
        // This binding has no expressions of its own, so its only work is running the toolbar
        // binding's pending bindings.
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
