/*
 * Concrete binding for the fail-association layout: a static table tells mapBindings where the
 * root, the included toolbar and four views by id sit in a six-slot array, and the constructor
 * casts those slots into the parent's fields. No field holds a variable, so the binding's only
 * runtime work is tracking whether it or the toolbar needs a rebind. A long of dirty bits, guarded
 * by synchronizing on this, is set by invalidateAll and by toolbar change callbacks, read by
 * hasPendingBindings and cleared by executeBindings, which then runs the toolbar's pending
 * bindings.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class ActivityFrigoglassfailassociationinfoBindingImpl extends ActivityFrigoglassfailassociationinfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    // Slot 0, the root LinearLayout, contains one include tagged toolbar; its binding, inflated
    // from R.layout.toolbar, goes into slot 1.
    sIncludes.setIncludes(0, 
        new String[] {"toolbar"},
        new int[] {1},
        new int[] {R.layout.toolbar});
    sViewsWithIds = new SparseIntArray();
    // Views found by id fill slots 2 to 5, and the constructor reads them back by these same
    // indexes, so both places must change together.
    sViewsWithIds.put(R.id.txtTotalCount, 2);
    sViewsWithIds.put(R.id.txtCoolerSN, 3);
    sViewsWithIds.put(R.id.txtBTSN, 4);
    sViewsWithIds.put(R.id.failAssociationList, 5);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ActivityFrigoglassfailassociationinfoBindingImpl(
    @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ActivityFrigoglassfailassociationinfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent constructor's order, not slot order: failAssociationList from
    // slot 5 comes first and txtTotalCount from slot 2 last. The 1 is one observed local field,
    // which onFieldChange treats as id 0, the toolbar.
    super(bindingComponent, root, 1
      , (android.widget.ExpandableListView) bindings[5]
      , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[2]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setContainedBinding(this.toolBarLayout);
    // After the root's layout tag is cleared, this stores the binding on the root view so a later
    // lookup on that view finds it.
    setRootTag(root);
    // Replaces the all-ones initial flags with 0x2 and schedules the first rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // The own flags can be clear while the toolbar still has work, so both are checked.
    if (toolBarLayout.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Reports every id as handled and stores nothing.
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwards the owner so observers inside the toolbar binding follow the same lifecycle.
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
  /**
   * Only a whole-object change (fieldId 0) marks bit 0x1 and returns true to ask for a rebind; for
   * example flags at 0x2 become 0x3 until executeBindings clears them.
   */
  private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
    // field id 0 stands for a change of all properties
    if (fieldId == 0) {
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
        // Clearing before the work starts means a change reported during the rebind sets fresh
        // bits instead of being lost.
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
