/*
 * Holds typed references to the expandable list and the included toolbar binding of the
 * activity_qc_detail_layout layout, and gives static factories to create one. The overloads
 * without a component pass DataBindingUtil's default component on. The overloads that take a
 * component hand R.layout.activity_qc_detail_layout to ViewDataBinding's inflateInternal or bind.
 * The subclass assigns both final fields from the mapped view tree.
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

public abstract class ActivityQcDetailLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableListView qcDetailsExpandableList;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * _localFieldCount tells ViewDataBinding how many observed local fields to track; the two views
   * come already resolved from the subclass.
   */
  protected ActivityQcDetailLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ExpandableListView qcDetailsExpandableList,
      ToolbarBinding toolBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qcDetailsExpandableList = qcDetailsExpandableList;
    this.toolBarLayout = toolBarLayout;
  }

  @NonNull
  public static ActivityQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated tree is added to root; with false, root only lends
    // layout parameters.
    return ViewDataBinding.<ActivityQcDetailLayoutBinding>inflateInternal(inflater, R.layout.activity_qc_detail_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller attaches binding.getRoot() wherever it is needed.
    return ViewDataBinding.<ActivityQcDetailLayoutBinding>inflateInternal(inflater, R.layout.activity_qc_detail_layout, null, false, component);
  }

  public static ActivityQcDetailLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQcDetailLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Meant for a view already inflated from activity_qc_detail_layout; the base bind result is
    // cast to this type.
    return (ActivityQcDetailLayoutBinding)bind(component, view, R.layout.activity_qc_detail_layout);
  }
}
