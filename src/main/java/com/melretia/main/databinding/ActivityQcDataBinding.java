/*
 * Holds typed references to the list view, the total-count text view and the included toolbar
 * binding of the activity_qc_data layout, and gives static factories that create such an object.
 * Each inflate or bind overload without a component argument passes DataBindingUtil's default
 * component to the overload that takes one. That overload asks ViewDataBinding to inflate or bind
 * R.layout.activity_qc_data. A concrete subclass fills the final fields from the views it finds in
 * the tree.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityQcDataBinding extends ViewDataBinding {
  @NonNull
  public final ListView qcDataList;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtTotalCount;

  /**
   * The subclass supplies the views it found; _localFieldCount goes to ViewDataBinding as the
   * number of observed local fields this binding tracks.
   */
  protected ActivityQcDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView qcDataList, ToolbarBinding toolBarLayout, TextView txtTotalCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qcDataList = qcDataList;
    this.toolBarLayout = toolBarLayout;
    this.txtTotalCount = txtTotalCount;
  }

  @NonNull
  public static ActivityQcDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new tree is not added
    // to it.
    return ViewDataBinding.<ActivityQcDataBinding>inflateInternal(inflater, R.layout.activity_qc_data, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityQcDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned tree is detached and the caller must add
    // binding.getRoot() to the screen.
    return ViewDataBinding.<ActivityQcDataBinding>inflateInternal(inflater, R.layout.activity_qc_data, null, false, component);
  }

  public static ActivityQcDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQcDataBinding bind(@NonNull View view, @Nullable Object component) {
    // For a view that was already inflated from activity_qc_data; the result of the base bind is
    // cast to this type.
    return (ActivityQcDataBinding)bind(component, view, R.layout.activity_qc_data);
  }
}
