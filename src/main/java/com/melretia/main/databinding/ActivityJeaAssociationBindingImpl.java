/*
 * Concrete binding for activity_jea_association that finds every view once and tracks changes for
 * the included toolbar. Static tables map view ids and the toolbar include to slots of a 51-entry
 * array. The public constructor fills that array with mapBindings, and the private one casts
 * chosen slots into the superclass fields. The layout binds no expressions: setVariable ignores
 * its input, and executeBindings only clears dirty flags and runs the toolbar's pending bindings.
 * Dirty flags are read and written while synchronized on this, and both invalidateAll and
 * hasPendingBindings cascade to the toolbar binding.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityJeaAssociationBindingImpl extends ActivityJeaAssociationBinding {

    /**
     * Describes the single include, whose three parallel arrays give its name "toolbar", its slot
     * 1 and its layout R.layout.toolbar; it sits under slot 0, the root.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array; slots 0 and 1 are taken by the root and
     * the toolbar, so ids start at 2.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 51 is the slot count: the root at 0, the toolbar at 1, and 49 ids at 2 through 50. The
        // same 51 is passed to mapBindings, so a slot above 50 would not fit.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(51);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {com.melretia.main.R.layout.toolbar});
        // Each slot here must match the cast index in the private constructor; for example,
        // edt_BTSN goes to slot 5, and bindings[5] becomes edtBTSN.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melretia.main.R.id.txt_CoolerSNLabel, 2);
        sViewsWithIds.put(com.melretia.main.R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(com.melretia.main.R.id.txt_BTSNLabel, 4);
        sViewsWithIds.put(com.melretia.main.R.id.edt_BTSN, 5);
        sViewsWithIds.put(com.melretia.main.R.id.txt_MACAddressLabel, 6);
        sViewsWithIds.put(com.melretia.main.R.id.txt_macaddress, 7);
        sViewsWithIds.put(com.melretia.main.R.id.img_ble_status, 8);
        sViewsWithIds.put(com.melretia.main.R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(com.melretia.main.R.id.txtFirmware, 10);
        sViewsWithIds.put(com.melretia.main.R.id.progressBar, 11);
        sViewsWithIds.put(com.melretia.main.R.id.txt_message, 12);
        sViewsWithIds.put(com.melretia.main.R.id.imgSetRTC, 13);
        sViewsWithIds.put(com.melretia.main.R.id.txtSetRTC, 14);
        sViewsWithIds.put(com.melretia.main.R.id.imgUpdateHealthInterval, 15);
        sViewsWithIds.put(com.melretia.main.R.id.txtUpdateHealthInterval, 16);
        sViewsWithIds.put(com.melretia.main.R.id.imgUpdateAdvertisementFrequency, 17);
        sViewsWithIds.put(com.melretia.main.R.id.txtUpdateAdvertisementFrequency, 18);
        sViewsWithIds.put(com.melretia.main.R.id.imgUpdateGlobalTXPower, 19);
        sViewsWithIds.put(com.melretia.main.R.id.txtUpdateGlobalTXPower, 20);
        sViewsWithIds.put(com.melretia.main.R.id.imgEnableIBeaconEddystoneFrame, 21);
        sViewsWithIds.put(com.melretia.main.R.id.txtEnableIBeaconEddystoneFrame, 22);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureIBeaconUUID, 23);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureIBeaconUUID, 24);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureIBeaconMajorMinor, 25);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureIBeaconMajorMinor, 26);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureIBeaconBroadcast, 27);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureIBeaconBroadcast, 28);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureEddystoneUID, 29);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureEddystoneUID, 30);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureEddystoneUIDBroadcast, 31);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureEddystoneUIDBroadcast, 32);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureEddystoneURL, 33);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureEddystoneURL, 34);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureEddystoneURLBroadcast, 35);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureEddystoneURLBroadcast, 36);
        sViewsWithIds.put(com.melretia.main.R.id.imgConfigureEddystoneTLMBroadcast, 37);
        sViewsWithIds.put(com.melretia.main.R.id.txtConfigureEddystoneTLMBroadcast, 38);
        sViewsWithIds.put(com.melretia.main.R.id.imgBatteryModeTimeout, 39);
        sViewsWithIds.put(com.melretia.main.R.id.txtBatteryModeTimeout, 40);
        sViewsWithIds.put(com.melretia.main.R.id.imgSaveCoolerSN, 41);
        sViewsWithIds.put(com.melretia.main.R.id.txtSaveCoolerSN, 42);
        sViewsWithIds.put(com.melretia.main.R.id.imgSaveAssociationStatus, 43);
        sViewsWithIds.put(com.melretia.main.R.id.txtSaveAssociationStatus, 44);
        sViewsWithIds.put(com.melretia.main.R.id.layoutSetAdvertisementOFF, 45);
        sViewsWithIds.put(com.melretia.main.R.id.imgSetAdvertisementOFF, 46);
        sViewsWithIds.put(com.melretia.main.R.id.txtSetAdvertisementOFF, 47);
        sViewsWithIds.put(com.melretia.main.R.id.layoutSetAdvertisementON, 48);
        sViewsWithIds.put(com.melretia.main.R.id.imgSetAdvertisementON, 49);
        sViewsWithIds.put(com.melretia.main.R.id.txtSetAdvertisementON, 50);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks the tree under root and fills a 51-slot array from the two static tables,
     * which the private constructor then consumes.
     */
    public ActivityJeaAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    private ActivityJeaAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, matching the single case 0 in onFieldChange,
        // which is the toolbar. The argument order follows the base constructor exactly, so a
        // wrong index gives a ClassCastException or the wrong widget; for example, bindings[39]
        // lands in imgBatteryModeTimeout because that id maps to 39.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's existing tag before setRootTag below attaches this binding to the
        // root.
        this.mboundView0.setTag(null);
        // Registers the toolbar binding as a child of this one, so it is handled as contained
        // rather than as a standalone binding.
        setContainedBinding(this.toolBarLayout);
        setRootTag(root);
        // Marks everything dirty and schedules a first rebind, so the toolbar's bindings run even
        // though nothing has changed yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. The 0x2 bit has no field behind it and only makes the flags
            // nonzero, so hasPendingBindings and the next pass see work. The toolbar is then
            // invalidated too, and requestRebind schedules executeBindings.
            mDirtyFlags = 0x2L;
        }
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are checked under the lock and the toolbar check runs outside it, so a pending
        // child rebind also counts as pending here.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored; any id and value yield true, so the result does not show whether
        // the id exists.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwarded to the toolbar so both bindings use the same owner for lifecycle-aware
        // observation.
        super.setLifecycleOwner(lifecycleOwner);
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar binding, the one observed field counted in the constructor;
        // any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // Only fieldId 0 sets the 0x1 toolbar bit and returns true to request a rebind; other
        // field ids are ignored.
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the child runs, so a change that arrives during execution
            // sets bits again and is picked up on the next pass rather than lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolBarLayout);
    }
    /**
     * Starts with all bits set, but the constructor's invalidateAll overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
