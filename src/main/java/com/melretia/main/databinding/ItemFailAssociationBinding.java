/*
 * Wraps the views of item_fail_association: two text views, a button and a LinearLayout. Instances
 * are made by inflate, which creates the view tree, or by bind on an existing tree. All routes end
 * in ViewDataBinding with R.layout.item_fail_association. The constructor stores the views only,
 * so content and click handling are set on these fields from outside.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ItemFailAssociationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnViewDetails;

  @NonNull
  public final LinearLayout llayChildview;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  /**
   * Parameter order is btnViewDetails, llayChildview, txtBTSN, txtCoolerSN. The two TextView
   * parameters could be swapped without a compile error.
   */
  protected ItemFailAssociationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnViewDetails, LinearLayout llayChildview, TextView txtBTSN, TextView txtCoolerSN) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnViewDetails = btnViewDetails;
    this.llayChildview = llayChildview;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
  }

  @NonNull
  public static ItemFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root provides layout params, and attachToRoot decides whether the inflated view is added to
    // it right away.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemFailAssociationBinding>inflateInternal(inflater, R.layout.item_fail_association, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFailAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without parent layout params, with root null and attachToRoot false.
    return ViewDataBinding.<ItemFailAssociationBinding>inflateInternal(inflater, R.layout.item_fail_association, null, false, component);
  }

  public static ItemFailAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFailAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the ViewDataBinding that the base bind builds for item_fail_association.
    return (ItemFailAssociationBinding)bind(component, view, R.layout.item_fail_association);
  }
}
