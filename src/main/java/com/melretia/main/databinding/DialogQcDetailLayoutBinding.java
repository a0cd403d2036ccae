/*
 * Wraps the views of the dialog_qc_detail_layout layout so callers reach its twelve text views as
 * typed fields instead of looking each one up by id. Callers get an instance from a static inflate
 * method, which builds the view tree from the layout, or from bind, which wraps a tree that
 * already exists. Both routes go through ViewDataBinding helpers keyed by
 * R.layout.dialog_qc_detail_layout. The constructor only stores the views it is handed, so the
 * concrete subclass decides which view lands in which field.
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

public abstract class DialogQcDetailLayoutBinding extends ViewDataBinding {
  /**
   * Every field is final and assigned once in the constructor, so a binding points at the same
   * view objects for its whole life.
   */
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
   * The twelve views arrive in alphabetical parameter order, not layout order. A subclass must
   * pass them in exactly this order, because they all share the TextView type and a swap would
   * compile but show text in the wrong view.
   */
  protected DialogQcDetailLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView txtLabelQCDetailDialogBTSN, TextView txtLabelQCDetailDialogCheckDateTime,
      TextView txtLabelQCDetailDialogCoolerSN, TextView txtLabelQCDetailDialogDetails,
      TextView txtLabelQCDetailDialogMacAddress, TextView txtLabelQCDetailDialogStatus,
      TextView txtQCDetailDialogBTSN, TextView txtQCDetailDialogCheckDateTime,
      TextView txtQCDetailDialogCoolerSN, TextView txtQCDetailDialogDetails,
      TextView txtQCDetailDialogMacAddress, TextView txtQCDetailDialogStatus) {
    // _localFieldCount tells the base class how many observable fields to track; the concrete
    // subclass passes 0.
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

  /**
   * Uses the process-wide default binding component. root supplies layout params, and it becomes
   * the parent of the inflated view only when attachToRoot is true.
   */
  @NonNull
  public static DialogQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.dialog_qc_detail_layout and returns its binding; the
    // explicit type argument types the result as this class.
    return ViewDataBinding.<DialogQcDetailLayoutBinding>inflateInternal(inflater, R.layout.dialog_qc_detail_layout, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with root null and attachToRoot false, so the caller must add getRoot() to
   * a container or dialog itself.
   */
  @NonNull
  public static DialogQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQcDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogQcDetailLayoutBinding>inflateInternal(inflater, R.layout.dialog_qc_detail_layout, null, false, component);
  }

  /**
   * Binds to a view already inflated from dialog_qc_detail_layout, using the default component.
   */
  public static DialogQcDetailLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogQcDetailLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding, so the result is cast; the layout id tells it which
    // binding to build for the view.
    return (DialogQcDetailLayoutBinding)bind(component, view, R.layout.dialog_qc_detail_layout);
  }
}
