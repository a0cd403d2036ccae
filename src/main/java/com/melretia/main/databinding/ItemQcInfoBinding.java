/*
 * Gives typed access to the views of R.layout.item_qc_info: one button, one linear layout and
 * three text views, so code filling a row can reach them without id lookups. An instance comes
 * from an inflate overload, which builds a new view tree from that layout, or from bind, which
 * wraps a tree already inflated from it. The overloads without a component argument fetch
 * DataBindingUtil's default component and forward to the deprecated ones, which do the work. The
 * view fields are final and are set once, in the constructor a concrete subclass calls.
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

public abstract class ItemQcInfoBinding extends ViewDataBinding {
  @NonNull
  public final Button btnViewDetails;

  @NonNull
  public final LinearLayout llayChildview;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtStatus;

  /**
   * A concrete subclass supplies the views it found in the inflated tree in this parameter order,
   * and the local field count goes to the base class unchanged.
   */
  protected ItemQcInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnViewDetails, LinearLayout llayChildview, TextView txtBTSN, TextView txtCoolerSN,
      TextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnViewDetails = btnViewDetails;
    this.llayChildview = llayChildview;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtStatus = txtStatus;
  }

  @NonNull
  public static ItemQcInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters for the new tree's root view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemQcInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemQcInfoBinding>inflateInternal(inflater, R.layout.item_qc_info, root, attachToRoot, component);
  }

  @NonNull
  public static ItemQcInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemQcInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemQcInfoBinding>inflateInternal(inflater, R.layout.item_qc_info, null, false, component);
  }

  public static ItemQcInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemQcInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemQcInfoBinding)bind(component, view, R.layout.item_qc_info);
  }
}
