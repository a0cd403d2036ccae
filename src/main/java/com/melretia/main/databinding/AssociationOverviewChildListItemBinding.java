/*
 * Gives typed access to the six TextViews of the association_overview_child_list_item layout:
 * three labels, each paired with a value view. The static inflate methods build the view tree from
 * that layout, and the bind methods wrap a view that has already been inflated. Both paths hand
 * the work to ViewDataBinding, which returns the concrete subclass. The constructor only stores
 * the view references that the subclass passes in, so each field is set once, and no text is
 * written here.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class AssociationOverviewChildListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtErrorValue;

  @NonNull
  public final TextView txtLabelError;

  @NonNull
  public final TextView txtLabelOK;

  @NonNull
  public final TextView txtLabelTotalCount;

  @NonNull
  public final TextView txtOKValue;

  @NonNull
  public final TextView txtTotalCountValue;

  /**
   * The local field count goes straight to ViewDataBinding as the number of observable fields the
   * subclass tracks; the subclass in this package passes 0.
   */
  protected AssociationOverviewChildListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtErrorValue, TextView txtLabelError, TextView txtLabelOK,
      TextView txtLabelTotalCount, TextView txtOKValue, TextView txtTotalCountValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtErrorValue = txtErrorValue;
    this.txtLabelError = txtLabelError;
    this.txtLabelOK = txtLabelOK;
    this.txtLabelTotalCount = txtLabelTotalCount;
    this.txtOKValue = txtOKValue;
    this.txtTotalCountValue = txtTotalCountValue;
  }

  @NonNull
  public static AssociationOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssociationOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssociationOverviewChildListItemBinding>inflateInternal(inflater, R.layout.association_overview_child_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static AssociationOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssociationOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false leaves the inflated root detached until the caller adds it
    // somewhere.
    return ViewDataBinding.<AssociationOverviewChildListItemBinding>inflateInternal(inflater, R.layout.association_overview_child_list_item, null, false, component);
  }

  public static AssociationOverviewChildListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssociationOverviewChildListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view came from association_overview_child_list_item, because the
    // base bind picks the binding class by that layout id.
    return (AssociationOverviewChildListItemBinding)bind(component, view, R.layout.association_overview_child_list_item);
  }
}
