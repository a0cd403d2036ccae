/*
 * Implements the binding for dialog_qc_detail_layout. It finds the root ScrollView and the twelve
 * text views in one pass over the view tree, hands them to the parent constructor, and tracks a
 * pending rebind with one bit in mDirtyFlags. The layout has no variables or observed fields, so
 * setVariable, onFieldChange and executeBindings carry no data, and a rebind only clears the dirty
 * flag.
 */
package com.melretia.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class DialogQcDetailLayoutBindingImpl extends DialogQcDetailLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so the
     * twelve ids fill slots 1 to 12.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogCoolerSN, 1);
        sViewsWithIds.put(R.id.txtQCDetailDialogCoolerSN, 2);
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogBTSN, 3);
        sViewsWithIds.put(R.id.txtQCDetailDialogBTSN, 4);
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogMacAddress, 5);
        sViewsWithIds.put(R.id.txtQCDetailDialogMacAddress, 6);
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogCheckDateTime, 7);
        sViewsWithIds.put(R.id.txtQCDetailDialogCheckDateTime, 8);
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogStatus, 9);
        sViewsWithIds.put(R.id.txtQCDetailDialogStatus, 10);
        sViewsWithIds.put(R.id.txtLabelQCDetailDialogDetails, 11);
        sViewsWithIds.put(R.id.txtQCDetailDialogDetails, 12);
    }
    @NonNull
    private final android.widget.ScrollView rootScrollView;
    /**
     * Starts with every bit set so the binding counts as dirty from creation; the constructor then
     * narrows it to 0x1 through invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public DialogQcDetailLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an array of 13 slots: the root plus the twelve ids in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DialogQcDetailLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indexes come from sViewsWithIds. For example, txtLabelQCDetailDialogBTSN is put at
        // 3, so bindings[3] is the first view argument. A local field count of 0 means nothing is
        // observed.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            );
        // Slot 0 holds the root, which has no entry in sViewsWithIds, and it is cast to
        // ScrollView.
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags are read and written under this object's lock so invalidateAll, hasPendingBindings
        // and executeBindings see one consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running the rebind inline here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Right after construction mDirtyFlags is 1, so this returns true until
            // executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored and the method reports true for
        // every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports that no observed field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a rebind consists only of clearing the dirty bits.
            mDirtyFlags = 0;
        }
    }
}
