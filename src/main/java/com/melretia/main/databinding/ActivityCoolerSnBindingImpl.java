/*
 * Binds the cooler SN layout: one walk of the root fills an eight-slot array, and its entries
 * become the parent's typed view fields and the included toolbar's binding. Without layout
 * variables, mDirtyFlags tracks only full invalidation and toolbar changes, and rebinding passes
 * straight to the toolbar binding.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.BR;
import com.melretia.main.R;

public class ActivityCoolerSnBindingImpl extends ActivityCoolerSnBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, slot 1 the toolbar include inside it; sViewsWithIds numbers the
        // other six views 2 to 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtScanCoolerSNLabel, 2);
        sViewsWithIds.put(R.id.txtCoolerSN, 3);
        sViewsWithIds.put(R.id.edt_CoolerSN, 4);
        sViewsWithIds.put(R.id.txtScanBarcodeLabel, 5);
        sViewsWithIds.put(R.id.imageButtonScan, 6);
        sViewsWithIds.put(R.id.btn_enter_manually_barcode, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityCoolerSnBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 matches the slot count declared for sIncludes; mapBindings places each found view at
        // its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityCoolerSnBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are mapped to fields by number, not order: e.g. R.id.btn_enter_manually_barcode
        // was put at 7, so bindings[7] becomes btnEnterManuallyBarcode, and slot 2 becomes
        // txtScanCoolerSNLabel.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.toolBarLayout);
        setRootTag(root);
        // Starts with everything stale so the first rebind also covers the toolbar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 overwrites earlier flags instead of adding to them; the toolbar
                // binding is marked stale separately.
                mDirtyFlags = 0x2L;
        }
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
        // The screen has pending bindings whenever the included toolbar does, even with its own
        // flags clear.
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist in this layout, so true is returned for any id without storing
            // anything.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the toolbar binding, the one observed field; other ids report no
                // change.
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // Only a change of every property marks flag 0 (0x1); a single-property change is not
        // recorded.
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
        synchronized(this) {
            // Clearing before rebinding keeps any flag set meanwhile for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
