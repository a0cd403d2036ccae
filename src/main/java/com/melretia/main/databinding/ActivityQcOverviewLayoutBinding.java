/*
 * Holds typed references to the overview expandable list and the included toolbar binding of
 * activity_qc_overview_layout, and gives static factories to obtain one. The short inflate and
 * bind overloads fill in DataBindingUtil's default component. The longer ones ask ViewDataBinding
 * to inflate or bind R.layout.activity_qc_overview_layout. The subclass assigns both final fields
 * from the views it maps.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityQcOverviewLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableListView qcOverViewExpandableList;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * Both views arrive already resolved from the subclass; _localFieldCount is the number of
   * observed local fields ViewDataBinding will track.
   */
  protected ActivityQcOverviewLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ExpandableListView qcOverViewExpandableList,
      ToolbarBinding toolBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qcOverViewExpandableList = qcOverViewExpandableList;
    this.toolBarLayout = toolBarLayout;
  }

  @NonNull
  public static ActivityQcOverviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcOverviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the new tree is added to root or root only provides layout
    // parameters.
    return ViewDataBinding.<ActivityQcOverviewLayoutBinding>inflateInternal(inflater, R.layout.activity_qc_overview_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityQcOverviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcOverviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the returned tree is detached until the caller places
    // binding.getRoot().
    return ViewDataBinding.<ActivityQcOverviewLayoutBinding>inflateInternal(inflater, R.layout.activity_qc_overview_layout, null, false, component);
  }

  public static ActivityQcOverviewLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQcOverviewLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated from activity_qc_overview_layout and casts the base
    // result to this type.
    return (ActivityQcOverviewLayoutBinding)bind(component, view, R.layout.activity_qc_overview_layout);
  }
}
