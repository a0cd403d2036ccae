/*
 * Concrete binding for activity_association_qc. The public constructor resolves all thirteen slots
 * in one mapBindings walk. The private constructor casts them into the base class's twelve fields,
 * registers the toolbar as a child binding and schedules the first pass. A dirty bitmask records
 * what is pending: 0x1 for a toolbar change reported through onFieldChange, and 0x2 for
 * invalidateAll. executeBindings clears the mask and only forwards to the toolbar, so the progress
 * bar, status image and text views are never set here; callers update them directly through the
 * fields.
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

public class ActivityAssociationQcBindingImpl extends ActivityAssociationQcBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Thirteen slots: 0 is the root LinearLayout, 1 the included toolbar, and 2 to 12 the views
    // with ids; mapBindings receives the same count.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    // The view in slot 0 contains R.layout.toolbar under the tag "toolbar", and its binding lands
    // in slot 1.
    sIncludes.setIncludes(0, 
        new String[] {"toolbar"},
        new int[] {1},
        new int[] {R.layout.toolbar});
    // Each id maps to the slot the constructor reads; for example, R.id.progressBar maps to slot
    // 11 and R.id.txt_message to slot 12.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txtFrigoQCOfflineCoolerSN, 2);
    sViewsWithIds.put(R.id.edt_CoolerSN, 3);
    sViewsWithIds.put(R.id.txtFrigoQCOfflineBTSN, 4);
    sViewsWithIds.put(R.id.edt_BTSN, 5);
    sViewsWithIds.put(R.id.txtFrigoQCOfflineMacAddress, 6);
    sViewsWithIds.put(R.id.txtMacAddress, 7);
    sViewsWithIds.put(R.id.img_ble_status, 8);
    sViewsWithIds.put(R.id.txtDeviceStatus, 9);
    sViewsWithIds.put(R.id.txt_firmware, 10);
    sViewsWithIds.put(R.id.progressBar, 11);
    sViewsWithIds.put(R.id.txt_message, 12);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public ActivityAssociationQcBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the tree once and returns the thirteen-element array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private ActivityAssociationQcBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: edtBTSN is slot 5,
    // imgBleStatus slot 8, progressBar slot 11 and txtMessage slot 12. The 1 means there is one
    // observed field, the toolbar.
    super(bindingComponent, root, 1
      , (android.widget.EditText) bindings[5]
      , (android.widget.EditText) bindings[3]
      , (android.widget.ImageView) bindings[8]
      , (android.widget.ProgressBar) bindings[11]
      , (com.melretia.main.databinding.ToolbarBinding) bindings[1]
      , (android.widget.TextView) bindings[9]
      , (android.widget.TextView) bindings[10]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[2]
      , (android.widget.TextView) bindings[6]
      , (android.widget.TextView) bindings[7]
      , (android.widget.TextView) bindings[12]
      );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Removes the tag that the layout left on the root view.
    this.mboundView0.setTag(null);
    // Order matters here: the toolbar is registered as a child and the binding is stored on the
    // root before invalidateAll requests the first pass.
    setContainedBinding(this.toolBarLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites rather than ORs, so a pending 0x1 is folded into the full pass that 0x2
        // requests.
        mDirtyFlags = 0x2L;
    }
    // The toolbar tracks its own flags and must be invalidated as well.
    toolBarLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // A nonzero mask, such as 0x2 right after construction, means a pass is due; otherwise the
        // toolbar decides.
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
    // Keeps the included toolbar on the same lifecycle owner.
    toolBarLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the toolbar, the only field this binding observes.
    switch (localFieldId) {
      case 0 :
        return onChangeToolBarLayout((com.melretia.main.databinding.ToolbarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolBarLayout(com.melretia.main.databinding.ToolbarBinding ToolBarLayout, int fieldId) {
    switch (fieldId) {
      // A change to the whole toolbar object (field id 0) ORs in 0x1, turning 0x2 into 0x3, for
      // example; other field ids return false and leave the mask unchanged.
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
        // Reset inside the lock before delegating, so a change made during the toolbar pass sets a
        // fresh bit and is not lost.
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
