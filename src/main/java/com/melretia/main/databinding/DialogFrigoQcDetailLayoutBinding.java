/*
 * Gives typed, final references to the twelve text views of dialog_frigo_qc_detail_layout. There
 * are six txtLabelQCDetailDialog fields and six txtQCDetailDialog fields with matching suffixes:
 * BTSN, CheckDateTime, CoolerSN, Details, MacAddress and Status. An instance comes from a static
 * inflate or bind method through ViewDataBinding, and a subclass constructor supplies the views in
 * the order its parameters list them. The deprecated overloads take an explicit binding component,
 * and the others pass the default one and delegate to them.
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

/**
 * Abstract: the fields are filled through the protected constructor, which a concrete subclass
 * calls once the views have been found.
 */
public abstract class DialogFrigoQcDetailLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtLabelQCDetailDialogBTSN;

  @NonNull
  public final TextView txtLabelQCDetailDialogCheckDateTime;

  @NonNull
  public final TextView txtLabelQCDetailDialogCoolerSN;

  @NonNull
  public final TextView txtLabelQCDetailDialogDetails;

  @NonNull
  public final TextView txtLabelQCDetailDialogMacAddress;

  @NonNull
  public final TextView txtLabelQCDetailDialogStatus;

  @NonNull
  public final TextView txtQCDetailDialogBTSN;

  @NonNull
  public final TextView txtQCDetailDialogCheckDateTime;

  @NonNull
  public final TextView txtQCDetailDialogCoolerSN;

  @NonNull
  public final TextView txtQCDetailDialogDetails;

  @NonNull
  public final TextView txtQCDetailDialogMacAddress;

  @NonNull
  public final TextView txtQCDetailDialogStatus;

  /**
   * The views are assigned by position, so a caller that swaps two parameters binds the wrong view
   * to a field, with no error if both are TextViews.
   */
  protected DialogFrigoQcDetailLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtLabelQCDetailDialogBTSN,
      TextView txtLabelQCDetailDialogCheckDateTime, TextView txtLabelQCDetailDialogCoolerSN,
      TextView txtLabelQCDetailDialogDetails, TextView txtLabelQCDetailDialogMacAddress,
      TextView txtLabelQCDetailDialogStatus, TextView txtQCDetailDialogBTSN,
      TextView txtQCDetailDialogCheckDateTime, TextView txtQCDetailDialogCoolerSN,
      TextView txtQCDetailDialogDetails, TextView txtQCDetailDialogMacAddress,
      TextView txtQCDetailDialogStatus) {
    // _localFieldCount goes to ViewDataBinding, which uses it to size its table of observed
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.txtLabelQCDetailDialogBTSN = txtLabelQCDetailDialogBTSN;
    this.txtLabelQCDetailDialogCheckDateTime = txtLabelQCDetailDialogCheckDateTime;
    this.txtLabelQCDetailDialogCoolerSN = txtLabelQCDetailDialogCoolerSN;
    this.txtLabelQCDetailDialogDetails = txtLabelQCDetailDialogDetails;
    this.txtLabelQCDetailDialogMacAddress = txtLabelQCDetailDialogMacAddress;
    this.txtLabelQCDetailDialogStatus = txtLabelQCDetailDialogStatus;
    this.txtQCDetailDialogBTSN = txtQCDetailDialogBTSN;
    this.txtQCDetailDialogCheckDateTime = txtQCDetailDialogCheckDateTime;
    this.txtQCDetailDialogCoolerSN = txtQCDetailDialogCoolerSN;
    this.txtQCDetailDialogDetails = txtQCDetailDialogDetails;
    this.txtQCDetailDialogMacAddress = txtQCDetailDialogMacAddress;
    this.txtQCDetailDialogStatus = txtQCDetailDialogStatus;
  }

  @NonNull
  public static DialogFrigoQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload but with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFrigoQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates by layout id and returns the binding made for the inflated root, so
    // the result is typed to this class.
    return ViewDataBinding.<DialogFrigoQcDetailLayoutBinding>inflateInternal(inflater, R.layout.dialog_frigo_qc_detail_layout, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFrigoQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the dialog layout is inflated standalone, which suits passing its root to a
    // dialog's setView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFrigoQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFrigoQcDetailLayoutBinding>inflateInternal(inflater, R.layout.dialog_frigo_qc_detail_layout, null, false, component);
  }

  /**
   * Binds a view that is already inflated; it has to be the root of dialog_frigo_qc_detail_layout
   * for the cast below to succeed.
   */
  public static DialogFrigoQcDetailLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFrigoQcDetailLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The ViewDataBinding helper returns the binding already stored on the view, or creates one
    // for the given layout id.
    return (DialogFrigoQcDetailLayoutBinding)bind(component, view, R.layout.dialog_frigo_qc_detail_layout);
  }
}
