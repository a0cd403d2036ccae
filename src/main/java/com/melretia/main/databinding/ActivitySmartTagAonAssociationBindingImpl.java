/*
 * Concrete binding for activity_smart_tag_aon_association. Its static tables tell mapBindings
 * where the included toolbar and each id'd view belong in a 45-slot array, and the private
 * constructor casts those slots into the superclass fields. The layout declares no variables, so
 * the only tracked state is mDirtyFlags, read and written under synchronized(this). invalidateAll
 * sets bit 0x2, a whole-object change reported for the toolbar adds bit 0x1, and executeBindings
 * clears both before running the toolbar's pending bindings. Invalidation, pending checks, the
 * lifecycle owner and execution are each passed on to the nested toolbar binding, which keeps it
 * in step with this one.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.BR;
import com.melretia.main.R;

public class ActivitySmartTagAonAssociationBindingImpl extends ActivitySmartTagAonAssociationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Forty-five slots: 0 for the root LinearLayout, 1 for the toolbar include, and 2 through
        // 44 for the 43 id'd views. The public constructor must pass the same 45 to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(45);
        // Declares that the view in slot 0 contains one include tagged "toolbar", whose binding
        // goes to slot 1 and is built for R.layout.toolbar. The three arrays are parallel, with
        // one entry for each include.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Maps each view id to its slot. Image and text views of the same name sit in adjacent
        // slots, for example imgSetRTC at 13 and txtSetRtc at 14.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_CoolerSNLabel, 2);
        sViewsWithIds.put(R.id.edt_CoolerSN, 3);
        sViewsWithIds.put(R.id.txt_BTSNLabel, 4);
        sViewsWithIds.put(R.id.edt_BTSN, 5);
        sViewsWithIds.put(R.id.txtMacAddressLabel, 6);
        sViewsWithIds.put(R.id.txtMacAddress, 7);
        sViewsWithIds.put(R.id.imgBleStatus, 8);
        sViewsWithIds.put(R.id.txtDeviceStatus, 9);
        sViewsWithIds.put(R.id.txtFirmware, 10);
        sViewsWithIds.put(R.id.progressBar, 11);
        sViewsWithIds.put(R.id.txtMessage, 12);
        sViewsWithIds.put(R.id.imgSetRTC, 13);
        sViewsWithIds.put(R.id.txtSetRtc, 14);
        sViewsWithIds.put(R.id.imgUpdateHeartbeatInterval, 15);
        sViewsWithIds.put(R.id.txtUpdateHeartbeatInterval, 16);
        sViewsWithIds.put(R.id.imgUpdateAdvertisementFrequency, 17);
        sViewsWithIds.put(R.id.txtUpdateAdvertisementFrequency, 18);
        sViewsWithIds.put(R.id.imgUpdateGlobalTXPower, 19);
        sViewsWithIds.put(R.id.txtUpdateGlobalTXPower, 20);
        sViewsWithIds.put(R.id.imgBeaconFrame, 21);
        sViewsWithIds.put(R.id.txtBeaconFrame, 22);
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
        sViewsWithIds.put(R.id.imgSaveCoolerSN, 39);
        sViewsWithIds.put(R.id.txtSaveCoolerSN, 40);
        sViewsWithIds.put(R.id.imgSaveAssociationStatus, 41);
        sViewsWithIds.put(R.id.txtSaveAssociationStatus, 42);
        sViewsWithIds.put(R.id.imgSetAdvertisementOn, 43);
        sViewsWithIds.put(R.id.txtSetAdvertisementOn, 44);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks the root's view tree and returns the filled Object[45] that the private
     * constructor reads.
     */
    public ActivitySmartTagAonAssociationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast reads the slot recorded for that id. For example, edtBTSN comes from slot 5
     * because R.id.edt_BTSN was put at 5. If a slot changes in the table but not here, the field
     * gets the wrong view or the cast throws ClassCastException.
     */
    private ActivitySmartTagAonAssociationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local observed-field count; onFieldChange handles only id 0, the toolbar.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ProgressBar) bindings[11]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            );
        // Slot 0, the root LinearLayout, has no public field, only this private one.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears whatever tag the root carried when mapBindings read it.
        this.mboundView0.setTag(null);
        // Makes this binding the toolbar's container, so a rebind the toolbar requests goes
        // through this binding.
        setContainedBinding(this.toolBarLayout);
        // Attaches this binding to the root view, so a later lookup from that view can return it.
        setRootTag(root);
        // Runs last because it touches toolBarLayout and schedules the first rebind, which needs
        // every field set. It also replaces the all-ones start value of mDirtyFlags with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The toolbar keeps its own flags, so it is invalidated separately, outside the lock on
        // this.
        toolBarLayout.invalidateAll();
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as the writers. Right after invalidateAll the flags are 0x2, so this
        // returns true without asking the toolbar.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even when no flag of this binding is set, pending work in the toolbar makes this return
        // true.
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored for any variableId, known or not, and the result is true in every
        // case.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The same owner, null included, is handed to the toolbar after the superclass, so both
        // follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any id other than 0 falls through to false, so no rebind is requested for it.
        switch (localFieldId) {
            case 0 :
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // Only a whole-object change counts. For example, flags of 0x2 become 0x3; a specific
        // property id returns false and leaves the flags unchanged.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the toolbar runs, so a change flagged while it executes stays set for the
        // next pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings; this binding has no expressions of its own to
        // evaluate.
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
