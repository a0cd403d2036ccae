/*
 * Holds typed references to the six text views of dialog_success_association so code can fill them
 * without id lookups. Instances come from inflate, which builds the layout's view tree, or from
 * bind, which wraps one that already exists. Both paths go through ViewDataBinding with
 * R.layout.dialog_success_association and pass the default binding component unless one is
 * supplied.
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

public abstract class DialogSuccessAssociationBinding extends ViewDataBinding {
  /**
   * All six fields are final TextView references, assigned once in the constructor.
   */
  @NonNull
  public final TextView txtBTMacAddress;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtOfflineAssociatedOnDateTime;

  @NonNull
  public final TextView txtReason;

  @NonNull
  public final TextView txtSuccessDateTime;

  /**
   * Parameter order is alphabetical by field name. Every view is a TextView, so a subclass that
   * passes them out of order still compiles but puts text in the wrong view.
   */
  protected DialogSuccessAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtBTMacAddress, TextView txtBTSN, TextView txtCoolerSN,
      TextView txtOfflineAssociatedOnDateTime, TextView txtReason, TextView txtSuccessDateTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtBTMacAddress = txtBTMacAddress;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtOfflineAssociatedOnDateTime = txtOfflineAssociatedOnDateTime;
    this.txtReason = txtReason;
    this.txtSuccessDateTime = txtSuccessDateTime;
  }

  @NonNull
  public static DialogSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSuccessAssociationBinding>inflateInternal(inflater, R.layout.dialog_success_association, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller attaches getRoot() wherever the views should appear.
   */
  @NonNull
  public static DialogSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSuccessAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogSuccessAssociationBinding>inflateInternal(inflater, R.layout.dialog_success_association, null, false, component);
  }

  public static DialogSuccessAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This overload takes an explicit component, and the ViewDataBinding returned by the base bind
   * is cast to this type.
   */
  @Deprecated
  public static DialogSuccessAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogSuccessAssociationBinding)bind(component, view, R.layout.dialog_success_association);
  }
}
