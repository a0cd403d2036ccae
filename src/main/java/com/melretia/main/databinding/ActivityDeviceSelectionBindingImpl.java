/*
 * Binds the device selection screen's views to typed fields and keeps the included toolbar binding
 * in step with this one. The static tables fix the slot layout: slot 0 is the root
 * ConstraintLayout, slot 1 is the toolbar include, and slots 2 to 22 are the views with ids. The
 * public constructor has mapBindings fill a 23-slot array, and the private constructor hands each
 * slot to the superclass. There are no layout variables, so the dirty flags track only the toolbar
 * and a full refresh, and all real work is passed down to the toolbar binding.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melretia.main.R;

public class ActivityDeviceSelectionBindingImpl extends ActivityDeviceSelectionBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root at slot 0 holds one include of the toolbar layout, whose binding goes to slot
        // 1. The capacity 23 matches the slot count given to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(23);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        // Maps each view id to its slot in the bindings array. Each of slots 2 to 22 is used once,
        // and every slot must fit within the 23-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guidelineStart, 2);
        sViewsWithIds.put(R.id.guidelineEnd, 3);
        sViewsWithIds.put(R.id.txtAssociationUpload, 4);
        sViewsWithIds.put(R.id.viewAssociationUpload, 5);
        sViewsWithIds.put(R.id.txtSelectDeviceForAssociation, 6);
        sViewsWithIds.put(R.id.viewDeviceSelection, 7);
        sViewsWithIds.put(R.id.associationUploadGroup, 8);
        sViewsWithIds.put(R.id.scrollViewContainer, 9);
        sViewsWithIds.put(R.id.scrollView, 10);
        sViewsWithIds.put(R.id.rgDevices, 11);
        sViewsWithIds.put(R.id.radioButtonSmartTag, 12);
        sViewsWithIds.put(R.id.radioButtonSmartTagAon, 13);
        sViewsWithIds.put(R.id.radioButtonSmartTrackAON, 14);
        sViewsWithIds.put(R.id.radioButtonSollatekFFMB, 15);
        sViewsWithIds.put(R.id.radioButtonSollatekGBR1, 16);
        sViewsWithIds.put(R.id.radioButtonSollatekFFX, 17);
        sViewsWithIds.put(R.id.radioButtonSollatekFFM2BB, 18);
        sViewsWithIds.put(R.id.radioButtonSollatekJEA, 19);
        sViewsWithIds.put(R.id.radioButtonSollatekFFXY, 20);
        sViewsWithIds.put(R.id.viewScroll, 21);
        sViewsWithIds.put(R.id.btnStart, 22);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityDeviceSelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceSelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and the toolbar binding takes field id 0.
        // The casts follow the superclass parameter order, not slot order (12, 13, 14, 18, 15 and
        // so on), so swapping two same-typed radio buttons would still compile but wire the wrong
        // view.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Group) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioButton) bindings[14]
            , (android.widget.RadioButton) bindings[18]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.RadioButton) bindings[17]
            , (android.widget.RadioButton) bindings[20]
            , (android.widget.RadioButton) bindings[16]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.RadioGroup) bindings[11]
            , (android.widget.ScrollView) bindings[10]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[21]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the toolbar binding so that its changes reach onFieldChange as localFieldId 0.
        setContainedBinding(this.toolBarLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) marks a full refresh. Assigning it rather than OR-ing also replaces
                // the all-ones starting value and drops flag 0.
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
        if (toolBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored or flagged, and any id returns true.
        return true;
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
                return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
        // 0 means all fields of the included toolbar changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets flag 0 on top of any others. For example, 0x2 left by invalidateAll
                    // becomes 0x3 until executeBindings resets it to 0.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the toolbar runs, so a change that arrives during execution
            // leaves a fresh flag instead of being wiped.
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
