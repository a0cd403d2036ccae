/*
 * Binds the views of R.layout.qc_detail_child_list_item: two linear layouts and four text views,
 * including txtViewDetails as a plain TextView rather than a button. Callers create it through
 * inflate for a new tree or bind for an existing one, then read the final fields. The
 * component-free overloads resolve DataBindingUtil's default component and call the deprecated
 * overloads, which hand this layout id to the base class.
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

public abstract class QcDetailChildListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout listChildDataLayout;

  @NonNull
  public final LinearLayout llayChildview;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtViewDetails;

  /**
   * Parameters follow field-name order; four are TextView and two LinearLayout, so a subclass that
   * swaps two of the same type still compiles but wires the wrong views.
   */
  protected QcDetailChildListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout listChildDataLayout, LinearLayout llayChildview,
      TextView txtBTSN, TextView txtCoolerSN, TextView txtStatus, TextView txtViewDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listChildDataLayout = listChildDataLayout;
    this.llayChildview = llayChildview;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtStatus = txtStatus;
    this.txtViewDetails = txtViewDetails;
  }

  @NonNull
  public static QcDetailChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcDetailChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Forwards this type's layout id with the caller's root and attach flag; the base class
    // inflates it and returns the binding for the new tree.
    return ViewDataBinding.<QcDetailChildListItemBinding>inflateInternal(inflater, R.layout.qc_detail_child_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static QcDetailChildListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcDetailChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null root and attachToRoot false, so the result is not
    // attached anywhere.
    return ViewDataBinding.<QcDetailChildListItemBinding>inflateInternal(inflater, R.layout.qc_detail_child_list_item, null, false, component);
  }

  public static QcDetailChildListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QcDetailChildListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base class returns a general ViewDataBinding for the qc_detail_child_list_item layout
    // id, which is narrowed here to this type.
    return (QcDetailChildListItemBinding)bind(component, view, R.layout.qc_detail_child_list_item);
  }
}
