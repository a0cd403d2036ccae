/*
 * Exposes the views of the activity_frigoglassfailassociationinfo layout as typed final fields,
 * and offers static factories that either inflate that layout or attach to a view already inflated
 * from it. Every inflate and bind overload ends in a ViewDataBinding helper keyed by
 * R.layout.activity_frigoglassfailassociationinfo, and that helper picks the concrete subclass, so
 * callers never construct this type themselves. The overloads without a component argument fill it
 * in from DataBindingUtil.getDefaultComponent().
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityFrigoglassfailassociationinfoBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableListView failAssociationList;

  /**
   * Holds the binding of the included toolbar layout rather than a plain View, so the toolbar's
   * own views are reached through its fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtTotalCount;

  /**
   * Only subclasses call this, passing views already located in the inflated tree;
   * _localFieldCount goes to ViewDataBinding to size its table of observed fields.
   */
  protected ActivityFrigoglassfailassociationinfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ExpandableListView failAssociationList, ToolbarBinding toolBarLayout,
      TextView txtBTSN, TextView txtCoolerSN, TextView txtTotalCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.failAssociationList = failAssociationList;
    this.toolBarLayout = toolBarLayout;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtTotalCount = txtTotalCount;
  }

  @NonNull
  public static ActivityFrigoglassfailassociationinfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFrigoglassfailassociationinfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned root view is
    // not added to it.
    return ViewDataBinding.<ActivityFrigoglassfailassociationinfoBinding>inflateInternal(inflater, R.layout.activity_frigoglassfailassociationinfo, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFrigoglassfailassociationinfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFrigoglassfailassociationinfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container until
    // something attaches it.
    return ViewDataBinding.<ActivityFrigoglassfailassociationinfoBinding>inflateInternal(inflater, R.layout.activity_frigoglassfailassociationinfo, null, false, component);
  }

  public static ActivityFrigoglassfailassociationinfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFrigoglassfailassociationinfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a tree inflated from this layout; the layout id selects the
    // concrete binding, and the cast narrows the general result.
    return (ActivityFrigoglassfailassociationinfoBinding)bind(component, view, R.layout.activity_frigoglassfailassociationinfo);
  }
}
