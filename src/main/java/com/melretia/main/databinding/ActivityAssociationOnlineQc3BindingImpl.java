/*
 * Concrete binding for activity_association_online_qc3. It finds the layout's nine slots in a
 * single pass, keeps the included toolbar binding as a child, and tracks pending work in a
 * dirty-flag bitmask. The public constructor runs mapBindings, and the private one hands the
 * resulting array to the base class before invalidateAll schedules the first pass. A toolbar
 * change reaches onFieldChange and sets bit 0x1, while invalidateAll sets bit 0x2. executeBindings
 * clears both bits and only forwards to the toolbar, because this binding has no values of its own
 * to apply.
 */
package com.melretia.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public class ActivityAssociationOnlineQc3BindingImpl extends ActivityAssociationOnlineQc3Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Nine slots: index 0 is the root LinearLayout, 1 is the included toolbar, and 2 to 8 are the
    // views with ids; the same count is passed to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    // Declares that the view in slot 0 contains R.layout.toolbar under the tag "toolbar", and that
    // its binding goes into slot 1.
    sIncludes.setIncludes(0, 
        new String[] {"toolbar"},
        new int[] {1},
        new int[] {R.layout.toolbar});
    // Maps each id to the slot the constructor reads, so bindings[2] to bindings[8] can be cast to
    // the right view types.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txtFrigoQCOnlineCoolerSN, 2);
    sViewsWithIds.put(R.id.edt_CoolerSN, 3);
    sViewsWithIds.put(R.id.txtFrigoQCOnlineBTSN, 4);
    sViewsWithIds.put(R.id.edt_BTSN, 5);
    sViewsWithIds.put(R.id.txtFrigoQCOnlineMacAddress, 6);
    sViewsWithIds.put(R.id.txtMacAddress, 7);
    sViewsWithIds.put(R.id.txtAssociationStatus, 8);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public ActivityAssociationOnlineQc3BindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree once and returns the nine-element array described by
    // sIncludes and sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ActivityAssociationOnlineQc3BindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: edtBTSN comes from slot 5 and
    // edtCoolerSN from slot 3. The 1 counts the toolbar binding as the single observed field.
    super(bindingComponent, root, 1
      , (android.widget.EditText) bindings[5]
      , (android.widget.EditText) bindings[3]
      , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
      , (android.widget.TextView) bindings[8]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[2]
      , (android.widget.TextView) bindings[6]
      , (android.widget.TextView) bindings[7]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the tag that the layout left on the root LinearLayout.
    this.mboundView0.setTag(null);
    // Registers the toolbar as a child binding so that its rebinds are driven from this binding.
    setContainedBinding(this.toolBarLayout);
    // Stores this binding on the root view, so a later bind call on the same view returns it.
    setRootTag(root);
    // Must run last: it schedules the first binding pass only after every field above has been
    // set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This is an assignment, not an OR, so any pending 0x1 is dropped; the full pass it
        // requests covers the toolbar anyway.
        mDirtyFlags = 0x2L;
    }
    // The toolbar keeps its own flags, so it has to be invalidated separately.
    toolBarLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, such as 0x2 after invalidateAll, means a pass is still due; with no bits
        // set, the answer depends on the toolbar.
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
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so that the included toolbar observes the same lifecycle.
    toolBarLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the toolbar, the one field counted in the constructor; any other id reports
    // no change.
    switch (localFieldId) {
      case 0 :
        return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
    // Field id 0 marks a change to the whole toolbar object. It ORs in 0x1, so flags of 0x2 after
    // invalidateAll become 0x3, and returning true asks the base class to rebind.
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
        // The flags are reset inside the lock before any work starts, so a change that arrives
        // during the toolbar pass sets a fresh bit.
        mDirtyFlags = 0;
    }
    // Runs the toolbar's pending bindings through the base class.
    executeBindingsOn(toolBarLayout);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): toolBarLayout
      flag 1 (0x2L): null
    flag mapping end*/
}
