/*
 * Holds final references to the views of R.layout.success_association_child_list_item: two linear
 * layouts and three text views, one of them txtDetails. Code creates it with inflate, which builds
 * a new tree from that layout, or bind, which wraps a tree already inflated from it, and then
 * fills the text views through the fields. Overloads without a component argument look up
 * DataBindingUtil's default component and forward to the deprecated overloads, which hand the
 * layout id to the base class.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class SuccessAssociationChildListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout listChildDataLayout;

  @NonNull
  public final LinearLayout llayChildview;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtDetails;

  /**
   * Arguments must follow field-name order; swapping the two LinearLayouts or any two of the three
   * TextViews would still compile but point fields at the wrong views.
   */
  protected SuccessAssociationChildListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout listChildDataLayout, LinearLayout llayChildview,
      TextView txtBTSN, TextView txtCoolerSN, TextView txtDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listChildDataLayout = listChildDataLayout;
    this.llayChildview = llayChildview;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtDetails = txtDetails;
  }

  @NonNull
  public static SuccessAssociationChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SuccessAssociationChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The base class inflates this type's layout with the caller's parent and attach flag and
    // returns the binding for the new tree.
    return ViewDataBinding.<SuccessAssociationChildListItemBinding>inflateInternal(inflater, R.layout.success_association_child_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static SuccessAssociationChildListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SuccessAssociationChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null root and attachToRoot false.
    return ViewDataBinding.<SuccessAssociationChildListItemBinding>inflateInternal(inflater, R.layout.success_association_child_list_item, null, false, component);
  }

  public static SuccessAssociationChildListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SuccessAssociationChildListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the base class result for the success_association_child_list_item layout id
    // to this type.
    return (SuccessAssociationChildListItemBinding)bind(component, view, R.layout.success_association_child_list_item);
  }
}
