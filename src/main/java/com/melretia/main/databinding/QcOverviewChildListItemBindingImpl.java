/*
 * Concrete binding for qc_overview_child_list_item: it walks the inflated tree once, gathers the
 * 30 id-bearing views and the root into a 31-slot array, and passes them to the abstract parent's
 * constructor. It holds no variables or observed fields, so its rebind cycle only clears a dirty
 * flag. invalidateAll sets the flag and requests a rebind, executeBindings later clears it, and
 * hasPendingBindings reports whether it is still set; all three touch the flag under the object's
 * lock.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class QcOverviewChildListItemBindingImpl extends QcOverviewChildListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 1 to 30 go in label, value
        // order, while slot 0 holds the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtLabelOK, 1);
        sViewsWithIds.put(R.id.txtOK, 2);
        sViewsWithIds.put(R.id.txtLabelError3, 3);
        sViewsWithIds.put(R.id.txtError3, 4);
        sViewsWithIds.put(R.id.txtLabelError4, 5);
        sViewsWithIds.put(R.id.txtError4, 6);
        sViewsWithIds.put(R.id.txtLabelError5, 7);
        sViewsWithIds.put(R.id.txtError5, 8);
        sViewsWithIds.put(R.id.txtLabelError6, 9);
        sViewsWithIds.put(R.id.txtError6, 10);
        sViewsWithIds.put(R.id.txtLabelError7, 11);
        sViewsWithIds.put(R.id.txtError7, 12);
        sViewsWithIds.put(R.id.txtLabelError8, 13);
        sViewsWithIds.put(R.id.txtError8, 14);
        sViewsWithIds.put(R.id.txtLabelError9, 15);
        sViewsWithIds.put(R.id.txtError9, 16);
        sViewsWithIds.put(R.id.txtLabelError10, 17);
        sViewsWithIds.put(R.id.txtError10, 18);
        sViewsWithIds.put(R.id.txtLabelError11, 19);
        sViewsWithIds.put(R.id.txtError11, 20);
        sViewsWithIds.put(R.id.txtLabelError12, 21);
        sViewsWithIds.put(R.id.txtError12, 22);
        sViewsWithIds.put(R.id.txtLabelError13, 23);
        sViewsWithIds.put(R.id.txtError13, 24);
        sViewsWithIds.put(R.id.txtLabelError14, 25);
        sViewsWithIds.put(R.id.txtError14, 26);
        sViewsWithIds.put(R.id.txtLabelError15, 27);
        sViewsWithIds.put(R.id.txtError15, 28);
        sViewsWithIds.put(R.id.txtLabelTotalErrorCount, 29);
        sViewsWithIds.put(R.id.txtTotalErrorCount, 30);
    }

    public QcOverviewChildListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 31 slots: the 30 from sViewsWithIds plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private QcOverviewChildListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields. Each argument takes the slot its id was given above, e.g.
        // txtError10 was put at 18, so bindings[18] is the first view passed.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[30]
            );
        // Removes the layout tag that mapBindings read from the root; setRootTag then records this
        // binding on the root under its own key, where DataBindingUtil.getBinding finds it.
        this.txtQcOverviewHeader.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first executeBindings, replacing the all-ones
        // start value of mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class sets; any non-zero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flag is checked, since it has no included child bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist here, so every id is accepted, the value is dropped, and true is
        // returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Built with zero local fields, so no observed change can call for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate; clearing the flag is the whole rebind, after
            // which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
