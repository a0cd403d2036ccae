/*
 * Gives typed access to the six TextViews of the dialog_fail_association layout, which show
 * identifiers, two date-times and a reason. The inflate overloads create the views from that
 * layout, and the bind overloads wrap an existing view. Every overload ends in a ViewDataBinding
 * call that selects the concrete subclass from the layout id. The fields are final references
 * filled once by the constructor, and callers write the text into them directly.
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

public abstract class DialogFailAssociationBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtBTMacAddress;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtFailureDateTime;

  @NonNull
  public final TextView txtOfflineAssociatedOnDateTime;

  @NonNull
  public final TextView txtReason;

  /**
   * Parameters follow the alphabetical order of the field names, not the order of the views in the
   * layout, so a subclass must pass each view in the matching position or two fields will swap.
   */
  protected DialogFailAssociationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView txtBTMacAddress, TextView txtBTSN, TextView txtCoolerSN, TextView txtFailureDateTime,
      TextView txtOfflineAssociatedOnDateTime, TextView txtReason) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtBTMacAddress = txtBTMacAddress;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtFailureDateTime = txtFailureDateTime;
    this.txtOfflineAssociatedOnDateTime = txtOfflineAssociatedOnDateTime;
    this.txtReason = txtReason;
  }

  @NonNull
  public static DialogFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, so callers that never set one get the same
    // behaviour as the four-argument form with that value.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFailAssociationBinding>inflateInternal(inflater, R.layout.dialog_fail_association, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFailAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFailAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root carries no parent layout parameters until the caller
    // attaches it.
    return ViewDataBinding.<DialogFailAssociationBinding>inflateInternal(inflater, R.layout.dialog_fail_association, null, false, component);
  }

  public static DialogFailAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFailAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the class from R.layout.dialog_fail_association; a view from any
    // other layout makes this cast fail.
    return (DialogFailAssociationBinding)bind(component, view, R.layout.dialog_fail_association);
  }
}
