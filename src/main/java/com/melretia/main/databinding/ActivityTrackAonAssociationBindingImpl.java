/*
 * Builds the concrete binding for the track-association layout in three steps. A static table
 * assigns each id'd view, and the included toolbar, a slot index; mapBindings fills a 51-slot
 * array by walking the inflated tree; and the constructor hands each slot to the parent's fields.
 * Rebinding is driven by a dirty-flag word guarded by the instance lock, where bit 0x1 marks a
 * toolbar change and bit 0x2 a full invalidation. The layout has no binding expressions of its
 * own, so executeBindings only clears the flags and runs the toolbar binding. invalidateAll,
 * hasPendingBindings and setLifecycleOwner also forward to the toolbar.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class ActivityTrackAonAssociationBindingImpl extends ActivityTrackAonAssociationBinding {

    /**
     * Describes included layouts: for a parent slot, it lists the include tags, the slots their
     * bindings occupy and their layout resources.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 51 is the total slot count and matches the size passed to mapBindings. Slot 0 is the
        // root, slot 1 the toolbar, and slots 2 to 50 the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(51);
        // Slot 0, the root, holds one include tagged toolbar. Its binding goes into slot 1 and is
        // built from R.layout.toolbar, which is why bindings[1] is cast to ToolbarBinding.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {com.melretia.main.R.layout.toolbar});
        // Maps each resource id to its slot; only views listed here are stored in the array the
        // constructor unpacks.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txtCoolerSNLabel, 2);
        // For example, R.id.edt_CoolerSN lands in slot 3, and the constructor passes bindings[3]
        // as the edtCoolerSN argument.
        sViewsWithIds.put(R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(R.id.txtBTSNLabel, 4);
        sViewsWithIds.put(R.id.edtDeviceSerialNumber, 5);
        sViewsWithIds.put(R.id.txtMacAddressLabel, 6);
        sViewsWithIds.put(R.id.txt_macaddress, 7);
        sViewsWithIds.put(R.id.img_ble_status, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txt_firmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txt_message, 12);
        sViewsWithIds.put(R.id.img_setRTC, 13);
        sViewsWithIds.put(R.id.img_updateHeartbeatInteral, 14);
        sViewsWithIds.put(R.id.imgAdvertisementFrequency, 15);
        sViewsWithIds.put(R.id.txtAdvertisementFrequency, 16);
        sViewsWithIds.put(R.id.imgGlobalTXPower, 17);
        sViewsWithIds.put(R.id.txtGlobalTXPower, 18);
        sViewsWithIds.put(R.id.imgBeaconframe, 19);
        sViewsWithIds.put(R.id.txtBeaconframe, 20);
        sViewsWithIds.put(R.id.imgIBeaconUUID, 21);
        sViewsWithIds.put(R.id.txtIBeaconUUID, 22);
        sViewsWithIds.put(R.id.imgIBeaconMajorMinor, 23);
        sViewsWithIds.put(R.id.txtIBeaconMajorMinor, 24);
        sViewsWithIds.put(R.id.imgIBeaconBroadcast, 25);
        sViewsWithIds.put(R.id.txtIBeaconBroadcast, 26);
        sViewsWithIds.put(R.id.imgEddystoneUID, 27);
        sViewsWithIds.put(R.id.txtEddystoneUID, 28);
        sViewsWithIds.put(R.id.imgEddystoneUIDBroadcast, 29);
        sViewsWithIds.put(R.id.txtEddystoneUIDBroadcast, 30);
        sViewsWithIds.put(R.id.imgEddystoneURL, 31);
        sViewsWithIds.put(R.id.txtEddystoneURL, 32);
        sViewsWithIds.put(R.id.imgEddystoneURLBroadcast, 33);
        sViewsWithIds.put(R.id.txtEddystoneURLBroadcast, 34);
        sViewsWithIds.put(R.id.imgEddystoneTLMBroadcast, 35);
        sViewsWithIds.put(R.id.txtEddystoneTLMBroadcast, 36);
        sViewsWithIds.put(R.id.imgMainTaskInterval, 37);
        sViewsWithIds.put(R.id.txtMainTaskInterval, 38);
        sViewsWithIds.put(R.id.imgBatteryTaskInterval, 39);
        sViewsWithIds.put(R.id.txtBatteryTaskInterval, 40);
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
     * Entry point used by the library. mapBindings walks root once and returns the slot array that
     * the private constructor unpacks.
     */
    public ActivityTrackAonAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    /**
     * A separate constructor, so the array can be computed in the this(...) call before super
     * runs; Java allows no statements ahead of the super call.
     */
    private ActivityTrackAonAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, meaning one observable slot for the toolbar, matching
        // case 0 in onFieldChange. The remaining arguments are slot casts in the parent's
        // parameter order, so slot 45 becomes advertisementOffLayout and slot 48 becomes
        // advertisementOnLayout.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[42]
            );
        // Slot 0 is the root LinearLayout; it is kept only here because the parent exposes no
        // field for it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag used while mapping, so the marker does not stay on the live view.
        this.mboundView0.setTag(null);
        // Makes this the toolbar's containing binding, so a rebind the toolbar requests is
        // scheduled through this binding.
        setContainedBinding(this.toolBarLayout);
        // Stores this binding on the root view, so a later lookup on that view can return it.
        setRootTag(root);
        // Sets the initial dirty state and schedules the first rebind, so the toolbar is bound
        // even if nothing else triggers it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. This overwrites the all-ones initial value and any
                // pending 0x1 bit, which is harmless because executeBindings does the same work
                // whatever bits are set.
                mDirtyFlags = 0x2L;
        }
        // The toolbar keeps its own flags, so it must be invalidated separately, or
        // executeBindingsOn would find nothing pending there.
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Pending if this binding's flags or the toolbar's are non-zero. For example, this is true
     * right after construction, because invalidateAll left 0x2.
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
     * No variable fields exist in this class, so nothing is stored for any id, and the result is
     * true for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The toolbar gets the same owner, so both bindings follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered slot, since the count passed to super is 1; any
        // other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-binding change marks bit 0x1. Other field ids return false, so no rebind is
     * requested for them.
     */
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // field id 0 stands for any change of the whole binding
        if (fieldId == 0) {
            synchronized(this) {
                    // ORs, so an earlier 0x2 survives: 0x2 becomes 0x3, which executeBindings
                    // later clears to 0.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags under the lock before binding, so a change arriving during
            // execution sets fresh bits for another pass instead of being lost.
            mDirtyFlags = 0;
        }
        // With no expressions of its own, the only work is running the toolbar's pending bindings.
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
