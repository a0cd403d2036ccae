/*
 * Binds the views of an association screen: two static tables give each view id and the included
 * toolbar a fixed slot in a 53-entry array, mapBindings fills that array from the root view, and
 * the constructor hands the slots to the superclass as typed fields. Only the included toolbar
 * binding is tracked for changes. mDirtyFlags records whether the toolbar changed (bit 0x1) or a
 * full rebind was asked for (bit 0x2). invalidateAll, onFieldChange and hasPendingBindings set or
 * read these flags under this object's lock, and executeBindings clears them and then runs the
 * toolbar's own pending bindings.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melretia.main.R;

public class ActivityFfm2bbAssociationBindingImpl extends ActivityFfm2bbAssociationBinding {

    /**
     * Slot 0 is the root layout, and it holds one include tagged "toolbar" that goes into slot 1
     * and is inflated from R.layout.toolbar. The 53 is the total slot count, the same count the
     * public constructor passes to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(53);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Each view id maps to a slot from 2 through 52, so no id shares a slot with the root (0)
        // or the toolbar (1). For example, R.id.edtBTSN goes to slot 5, which the private
        // constructor casts to EditText and passes as its first view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_CoolerSNLabel, 2);
        sViewsWithIds.put(R.id.edtCoolerSN, 3);
        sViewsWithIds.put(R.id.txt_BTSNLabel, 4);
        sViewsWithIds.put(R.id.edtBTSN, 5);
        sViewsWithIds.put(R.id.txt_MACAddressLabel, 6);
        sViewsWithIds.put(R.id.txtMacAddress, 7);
        sViewsWithIds.put(R.id.img_ble_status, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txtFirmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txt_message, 12);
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
        sViewsWithIds.put(R.id.imgConfigureMajorMinor, 25);
        sViewsWithIds.put(R.id.txtConfigureMajorMinor, 26);
        sViewsWithIds.put(R.id.imgConfigureIBeaconBroadcast, 27);
        sViewsWithIds.put(R.id.txtConfigureIBeaconBroadcast, 28);
        sViewsWithIds.put(R.id.imgConfigureEddystoneUID, 29);
        sViewsWithIds.put(R.id.txtConfigureEddystoneUID, 30);
        sViewsWithIds.put(R.id.imgConfigureEddystoneUIDBroadcast, 31);
        sViewsWithIds.put(R.id.txtConfigureEddystoneUIDBroadcast, 32);
        sViewsWithIds.put(R.id.imgConfigureEddystoneURL, 33);
        sViewsWithIds.put(R.id.txtConfigureEddystoneURL, 34);
        sViewsWithIds.put(R.id.imgConfigureEddystoneURLBroadcast, 35);
        sViewsWithIds.put(R.id.txtConfigureEddystoneURLBroadcast, 36);
        sViewsWithIds.put(R.id.imgConfigureEddystoneTLMBroadcast, 37);
        sViewsWithIds.put(R.id.txtConfigureEddystoneTLMBroadcast, 38);
        sViewsWithIds.put(R.id.imgConfigureMainTaskInterval, 39);
        sViewsWithIds.put(R.id.txtConfigureMainTaskInterval, 40);
        sViewsWithIds.put(R.id.imgConfigureBatteryTaskInterval, 41);
        sViewsWithIds.put(R.id.txtConfigureBatteryTaskInterval, 42);
        sViewsWithIds.put(R.id.imgSaveCoolerSN, 43);
        sViewsWithIds.put(R.id.txtSaveCoolerSN, 44);
        sViewsWithIds.put(R.id.imgSaveAssociationStatus, 45);
        sViewsWithIds.put(R.id.txtSaveAssociationStatus, 46);
        sViewsWithIds.put(R.id.layoutSetAdvertisementOFF, 47);
        sViewsWithIds.put(R.id.imgSetAdvertisementOFF, 48);
        sViewsWithIds.put(R.id.txtSetAdvertisementOFF, 49);
        sViewsWithIds.put(R.id.layoutSetAdvertisementON, 50);
        sViewsWithIds.put(R.id.imgSetAdvertisementON, 51);
        sViewsWithIds.put(R.id.txtSetAdvertisementON, 52);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks the hierarchy under root and fills a 53-slot array using sIncludes and
     * sViewsWithIds; the private constructor then reads that array.
     */
    public ActivityFfm2bbAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private ActivityFfm2bbAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: there is one observable child, the toolbar binding,
        // which onFieldChange knows as local field id 0. Arguments are matched by position, so
        // each cast must name the type of the view in that slot, or a ClassCastException is thrown
        // here.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[50]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            );
        // Slot 0 is the root LinearLayout; its tag is cleared once the view has been found.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the toolbar binding's container, so rebind requests from the toolbar
        // are routed through this binding.
        setContainedBinding(this.toolBarLayout);
        setRootTag(root);
        // This runs after every field is set, because invalidateAll reads toolBarLayout. It
        // replaces the all-ones initial value of mDirtyFlags with 0x2 and schedules the first
        // binding pass.
        invalidateAll();
    }

    /**
     * Asks for a full rebind. It sets only the 0x2 flag, which drops any 0x1 already set, passes
     * the same request to the toolbar, and then schedules a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true while this binding's flags are non-zero or the toolbar still has work. The
     * toolbar is queried after the lock is released, so its state is never read while this lock is
     * held.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is stored: every call returns true whatever variableId or variable is, and no flag
     * is set, so no rebind follows.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Passes the owner on to the toolbar too, so both bindings follow the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Local field id 0 is the toolbar binding; any other id is reported as no change (false).
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts as a change: it sets the 0x1 flag and returns true. Any other field id
     * leaves the flags alone and returns false.
     */
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are cleared before the work starts, so a change that arrives during
     * executeBindingsOn sets a flag again and is seen by the next pass instead of being wiped. The
     * only work is running the toolbar's pending bindings; no view of this layout is written here.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): full rebind
    flag mapping end*/
}
