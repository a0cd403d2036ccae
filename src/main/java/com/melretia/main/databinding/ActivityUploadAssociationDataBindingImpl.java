/*
 * Concrete binding for the upload-association screen, where one LinearLayout root holds an
 * included toolbar and ten id'd views. The static tables tell mapBindings which slot of a 12-entry
 * array each view goes into, and the constructor hands those slots to the superclass fields. The
 * layout has no variables and no expressions, so binding work only invalidates and re-runs the
 * toolbar's own binding. mDirtyFlags records pending work, and every change to it happens inside
 * synchronized(this).
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.BR;
import com.melretia.main.R;

public class ActivityUploadAssociationDataBindingImpl extends ActivityUploadAssociationDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Twelve slots: 0 is the root LinearLayout, 1 the included toolbar, and 2 to 11 the views
        // listed in sViewsWithIds.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The view at slot 0 contains one include tagged "toolbar" whose binding goes into slot 1
        // and which uses R.layout.toolbar.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar"},
            new int[] {1},
            new int[] {R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtDoNotCloseInstruction, 2);
        sViewsWithIds.put(R.id.txtCurrentOfflineAssociatedCount, 3);
        sViewsWithIds.put(R.id.txtOfflineAssociatedCount, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.txtCurrentUploadedAssociatedCount, 6);
        sViewsWithIds.put(R.id.txtUploadedAssociatedDeviceCount, 7);
        sViewsWithIds.put(R.id.txtCurrentFailUploadAssociationCount, 8);
        sViewsWithIds.put(R.id.txtFailUploadAssociationDeviceCount, 9);
        sViewsWithIds.put(R.id.txtMessage, 10);
        sViewsWithIds.put(R.id.btnFailAssociationView, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityUploadAssociationDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the array using the two static tables;
        // its count of 12 must match the array size used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityUploadAssociationDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the local field count: the toolbar binding is the only observed field, with local
        // id 0, as onFieldChange expects.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[11]
            , (android.widget.ProgressBar) bindings[5]
            , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.toolBarLayout);
        // setRootTag stores this binding on the root view so that a later bind on the same view
        // returns this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the flag to 0x2L alone marks a full rebind, the toolbar is invalidated
                // as well, and requestRebind then schedules executeBindings.
                mDirtyFlags = 0x2L;
        }
        toolBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending if this binding has dirty flags or if the included toolbar still has
            // its own bindings to run.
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
        // No variables are stored: any id and value are ignored and true is returned.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar is given the same owner so that anything observed inside it follows the same
        // lifecycle.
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
        // Only a BR._all notification marks the toolbar dirty (flag 0x1L); changes to a single
        // property return false and are ignored.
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
            // The flags are cleared before running, so a change raised during execution sets them
            // again for the next pass.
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
