/*
 * Concrete binding for activity_association_overview. It resolves three slots (the root
 * LinearLayout, the included toolbar and the list) and keeps the toolbar binding as a child.
 * Pending work is held in a bitmask, where 0x1 marks a toolbar change and 0x2 a full invalidation.
 * executeBindings clears the mask and only forwards to the toolbar, since nothing else here has
 * values to apply. The constructor must finish wiring the child binding and the root tag before
 * invalidateAll schedules the first pass.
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

public class ActivityAssociationOverviewBindingImpl extends ActivityAssociationOverviewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Three slots: 0 is the root, 1 the included toolbar and 2 associationOverviewList.
    // sViewsWithIds supplies only slot 2, because the toolbar is found through the include.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"toolbar"},
        new int[] {1},
        new int[] {R.layout.toolbar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.associationOverviewList, 2);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public ActivityAssociationOverviewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills the three-element array in a single walk of the tree.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ActivityAssociationOverviewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 counts the toolbar as the only observed field; slot 2 comes first because the base
    // constructor lists the list view before the toolbar.
    super(bindingComponent, root, 1
      , (android.widget.ExpandableListView) bindings[2]
      , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Without this registration, the toolbar's rebinds would not be driven by this binding.
    setContainedBinding(this.toolBarLayout);
    setRootTag(root);
    // Called last, after every field and tag is set, to schedule the first binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets exactly 0x2, overwriting any pending 0x1, since a full pass already includes the
        // toolbar.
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
    // Even with no local bits set, work is still pending while the toolbar has bindings of its
    // own.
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
    // Forwarded so the toolbar follows the same lifecycle.
    toolBarLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Only local field 0, the toolbar, is observed; any other id returns false.
        return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            // A whole-object change (field id 0) turns flags of 0x2 into 0x3; any other field id
            // returns false and leaves the flags alone.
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
        // Cleared under the lock before delegating, so any change during the pass marks new work.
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
