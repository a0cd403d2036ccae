/*
 * Exposes the views of R.layout.item_success_association as final fields: a button, two linear
 * layouts and two text views. inflate builds a fresh tree from that layout and bind wraps an
 * existing one; either way the fields point at views inside that tree. Overloads lacking a
 * component argument look up DataBindingUtil's default component and delegate, so every creation
 * path ends in the two deprecated component-taking methods and the base class.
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

public abstract class ItemSuccessAssociationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnViewDetails;

  @NonNull
  public final LinearLayout listChildDataLayout;

  @NonNull
  public final LinearLayout llayChildview;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  /**
   * Views arrive from a subclass in field-name order; swapping the two LinearLayouts or the two
   * TextViews would still compile, so the order must match the field names.
   */
  protected ItemSuccessAssociationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnViewDetails, LinearLayout listChildDataLayout, LinearLayout llayChildview,
      TextView txtBTSN, TextView txtCoolerSN) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnViewDetails = btnViewDetails;
    this.listChildDataLayout = listChildDataLayout;
    this.llayChildview = llayChildview;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
  }

  @NonNull
  public static ItemSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSuccessAssociationBinding>inflateInternal(inflater, R.layout.item_success_association, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new root view carries no layout parameters until a container adds
    // it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSuccessAssociationBinding>inflateInternal(inflater, R.layout.item_success_association, null, false, component);
  }

  /**
   * The view passed in is expected to be the root of a tree inflated from
   * R.layout.item_success_association, since that layout id selects the binding built for it.
   */
  public static ItemSuccessAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSuccessAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSuccessAssociationBinding)bind(component, view, R.layout.item_success_association);
  }
}
