/*
 * Concrete binding for activity_gbr1_association: it maps the inflated view tree into 51 numbered
 * slots, hands those slots to the parent constructor, and tracks one nested binding, the included
 * toolbar. The two static tables drive mapBindings. sIncludes says the root (slot 0) holds a
 * layout included under the tag "toolbar" that goes into slot 1. sViewsWithIds gives each view id
 * one of slots 2 to 50. After construction, toolbar change notifications set bits in mDirtyFlags;
 * executeBindings clears them and forwards the work to the toolbar binding, evaluating nothing for
 * this layout's own views.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class ActivityGbr1AssociationBindingImpl extends ActivityGbr1AssociationBinding {

    /**
     * Sized 51, the same count passed to mapBindings, so every slot index used in these tables and
     * in the constructor must stay below 51.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(51);
        // Read the three arrays in parallel: under root slot 0, the include tagged toolbar is
        // placed in slot 1 and inflated from R.layout.toolbar.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Slots start at 2 because 0 is the root and 1 is the toolbar, and each id needs a
        // distinct slot. The constructor reads the same numbers, e.g. R.id.edt_CoolerSN maps to
        // slot 3, which becomes edtCoolerSN.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_CoolerSNLabel, 2);
        sViewsWithIds.put(R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(R.id.txt_BTSNLabel, 4);
        sViewsWithIds.put(R.id.edt_BTSN, 5);
        sViewsWithIds.put(R.id.txt_MACAddressLabel, 6);
        sViewsWithIds.put(R.id.txt_macaddress, 7);
        sViewsWithIds.put(R.id.imgBleStatus, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txtFirmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txtMessage, 12);
        sViewsWithIds.put(R.id.imgSetRTC, 13);
        sViewsWithIds.put(R.id.txtSetRTC, 14);
        sViewsWithIds.put(R.id.imgHeartbeatInterval, 15);
        sViewsWithIds.put(R.id.txtHeartbeatInterval, 16);
        sViewsWithIds.put(R.id.imgAdvertisementFrequency, 17);
        sViewsWithIds.put(R.id.txtAdvertisementFrequency, 18);
        sViewsWithIds.put(R.id.imgGlobalTXPower, 19);
        sViewsWithIds.put(R.id.txtGlobalTXPower, 20);
        sViewsWithIds.put(R.id.imgEnableBeaconFrame, 21);
        sViewsWithIds.put(R.id.txtEnableBeaconFrame, 22);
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
        sViewsWithIds.put(R.id.imgBatteryModeTimeout, 39);
        sViewsWithIds.put(R.id.txtBatteryModeTimeout, 40);
        sViewsWithIds.put(R.id.imgSaveCoolerSN, 41);
        sViewsWithIds.put(R.id.txtSaveCoolerSN, 42);
        sViewsWithIds.put(R.id.imgSaveAssociationStatus, 43);
        sViewsWithIds.put(R.id.txtSaveAssociationStatus, 44);
        sViewsWithIds.put(R.id.advertisementOffLayout, 45);
        sViewsWithIds.put(R.id.imgAdvertisementOff, 46);
        sViewsWithIds.put(R.id.txtAdvertisementOff, 47);
        sViewsWithIds.put(R.id.advertisementOnLayout, 48);
        sViewsWithIds.put(R.id.imgAdvertisementOn, 49);
        sViewsWithIds.put(R.id.txtAdvertisementOn, 50);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks root and returns an array of 51 entries indexed by slot number.
     */
    public ActivityGbr1AssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    private ActivityGbr1AssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the observed-field count because only the toolbar binding, local field 0, is
        // watched. Each bindings[n] cast must match the parameter type at that position, so
        // changing a slot number here or in sViewsWithIds requires changing the other.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[14]
            );
        // Slot 0 is the layout's root LinearLayout; the parent class exposes no field for it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the toolbar binding to this one as its containing binding.
        setContainedBinding(this.toolBarLayout);
        // Associates this binding with root so later lookups on that view return it.
        setRootTag(root);
        // Runs after every field is set; mDirtyFlags already holds its all-ones initial value, and
        // invalidateAll replaces it with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, flag 1 in the mapping below; any nonzero value makes
                // hasPendingBindings return true.
                mDirtyFlags = 0x2L;
        }
        // The toolbar is invalidated too, so a full refresh covers the included layout as well.
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock: pending work in the toolbar counts as pending here, e.g. flags
        // at 0 with a dirty toolbar still returns true.
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for every variableId and value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included toolbar binding observes with the same lifecycle owner as this
        // binding.
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only tracked field, the toolbar, matching the count of 1 given to
        // the parent constructor; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // 0 is the "all fields" id
        if (fieldId == 0) {
            synchronized(this) {
                    // Example: after construction the flags are 0x2, and a toolbar change with
                    // fieldId 0 makes them 0x3. Returning true signals that the change affects
                    // this binding.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the toolbar runs, so a change that arrives
            // during that run sets fresh bits and is not lost.
            mDirtyFlags = 0;
        }
        // The only work here is running the toolbar's pending bindings; no view of this layout is
        // updated.
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
