/*
 * Turns a 54-slot layout into typed fields through one mapBindings traversal. The slot a view
 * lands in comes from sIncludes for the toolbar and from sViewsWithIds for every other tagged
 * view. The private constructor casts each slot to its widget type in the parent's parameter order
 * and then links the toolbar binding as a child. Afterwards, mDirtyFlags, held under this object's
 * lock, is the only state. invalidateAll and onChangeToolBarLayout set bits in it,
 * hasPendingBindings reads it, and executeBindings clears it before running the toolbar's
 * bindings.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.BR;
import com.melretia.main.R;

public class ActivityFfxyAssociationBindingImpl extends ActivityFfxyAssociationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 54 slots: the root is 0, the toolbar include is 1, and the 52 entries of sViewsWithIds
        // cover 2 to 53. The constructor passes the same 54 to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(54);
        // The include is a child of slot 0, is stored in slot 1 and is built from
        // R.layout.toolbar; all three values describe the same include.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Slot numbers are not grouped by type: LinearLayouts take 50 to 52, while 53 is a
        // TextView. For example, R.id.txtMacAddress maps to slot 7, which is cast to TextView
        // below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_CoolerSNLabel, 2);
        sViewsWithIds.put(R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(R.id.txt_BTSNLabel, 4);
        sViewsWithIds.put(R.id.edt_BTSN, 5);
        sViewsWithIds.put(R.id.txt_MACAddressLabel, 6);
        sViewsWithIds.put(R.id.txtMacAddress, 7);
        sViewsWithIds.put(R.id.imgBleStatus, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txtFirmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txtMessage, 12);
        sViewsWithIds.put(R.id.imgSetRTC, 13);
        sViewsWithIds.put(R.id.txtSetRTC, 14);
        sViewsWithIds.put(R.id.imgUpdateHeartbeatInterval, 15);
        sViewsWithIds.put(R.id.txtUpdateHeartbeatInterval, 16);
        sViewsWithIds.put(R.id.imgUpdateAdvertisementFrequency, 17);
        sViewsWithIds.put(R.id.txtUpdateAdvertisementFrequency, 18);
        sViewsWithIds.put(R.id.imgUpdateGlobalTXPower, 19);
        sViewsWithIds.put(R.id.txtUpdateGlobalTXPower, 20);
        sViewsWithIds.put(R.id.imgEnableIBeaconEddystoneFrame, 21);
        sViewsWithIds.put(R.id.txtEnableIBeaconEddystoneFrame, 22);
        sViewsWithIds.put(R.id.imgConfigureIBeaconUUID, 23);
        sViewsWithIds.put(R.id.txtConfigureIBeaconUUID, 24);
        sViewsWithIds.put(R.id.imgConfigureIBeaconBroadcast, 25);
        sViewsWithIds.put(R.id.txtConfigureIBeaconBroadcast, 26);
        sViewsWithIds.put(R.id.imgConfigureEddystoneUID, 27);
        sViewsWithIds.put(R.id.txtConfigureEddystoneUID, 28);
        sViewsWithIds.put(R.id.imgConfigureEddystoneUIDBroadcast, 29);
        sViewsWithIds.put(R.id.txtConfigureEddystoneUIDBroadcast, 30);
        sViewsWithIds.put(R.id.imgConfigureEddystoneURL, 31);
        sViewsWithIds.put(R.id.txtConfigureEddystoneURL, 32);
        sViewsWithIds.put(R.id.imgConfigureEddystoneURLBroadcast, 33);
        sViewsWithIds.put(R.id.txtConfigureEddystoneURLBroadcast, 34);
        sViewsWithIds.put(R.id.imgConfigureEddystoneTLMBroadcast, 35);
        sViewsWithIds.put(R.id.txtConfigureEddystoneTLMBroadcast, 36);
        sViewsWithIds.put(R.id.imgConfigureMainTaskInterval, 37);
        sViewsWithIds.put(R.id.txtConfigureMainTaskInterval, 38);
        sViewsWithIds.put(R.id.imgConfigureBatteryTaskInterval, 39);
        sViewsWithIds.put(R.id.txtConfigureBatteryTaskInterval, 40);
        sViewsWithIds.put(R.id.imgSaveCoolerSN, 41);
        sViewsWithIds.put(R.id.txtSaveCoolerSN, 42);
        sViewsWithIds.put(R.id.imgSaveAssociationStatus, 43);
        sViewsWithIds.put(R.id.txtSaveAssociationStatus, 44);
        sViewsWithIds.put(R.id.imgSetAdvertisementOFF, 45);
        sViewsWithIds.put(R.id.txtSetAdvertisementOFF, 46);
        sViewsWithIds.put(R.id.imgSetAdvertisementON, 47);
        sViewsWithIds.put(R.id.txtSetAdvertisementON, 48);
        sViewsWithIds.put(R.id.imgConfigureIBeaconMajorMinor, 49);
        sViewsWithIds.put(R.id.saveCoolerSNLayout, 50);
        sViewsWithIds.put(R.id.setAdvertisementOFFLayout, 51);
        sViewsWithIds.put(R.id.setAdvertisementONLayout, 52);
        sViewsWithIds.put(R.id.txtConfigureIBeaconMajorMinor, 53);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityFfxyAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings visits the tree once and returns the filled array, which the private
        // constructor consumes and does not keep.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 54, sIncludes, sViewsWithIds));
    }
    private ActivityFfxyAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 registers one observed local field, the toolbar binding, as id 0. Arguments are in
        // parameter order, so the EditText at slot 5 precedes the one at slot 3, and the
        // ProgressBar at slot 11 follows the ImageViews.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.LinearLayout) bindings[50]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[52]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root view's tag is cleared once mapBindings has walked the tree.
        this.mboundView0.setTag(null);
        // Sets this binding as the toolbar binding's container, so the toolbar's rebind requests
        // are routed through here.
        setContainedBinding(this.toolBarLayout);
        // Attaches this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // Sets bit 0x2 and requests a rebind, so a first executeBindings pass is scheduled right
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment: any pending 0x1 is discarded, and the value becomes exactly
                // 0x2.
                mDirtyFlags = 0x2L;
        }
        // Marks the toolbar dirty too, before the single requestRebind call.
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock: the toolbar keeps its own state.
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no declared variables, this returns true for every id and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the included toolbar the same lifecycle owner this binding received.
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only id 0 is routed to the toolbar handler; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Example: with 0x2 pending, this yields 0x3; with nothing pending, 0x1.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing first means a toolbar change during executeBindingsOn leaves a bit set for
            // the next pass.
            mDirtyFlags = 0;
        }
        // Executes whatever the toolbar has pending; nothing else in this layout is bound.
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
