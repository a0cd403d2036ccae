/*
 * Gives typed access to the views of the activity_frigoglass_btsn_qc layout, including the binding
 * of an included toolbar layout. Instances are built either by inflating that layout or by
 * attaching to an existing view. The factories without a component argument fetch
 * DataBindingUtil's default component and forward to deprecated overloads that take an explicit
 * one. Both inflation and binding go through ViewDataBinding with this layout id, and the subclass
 * fills the fields through the protected constructor.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityFrigoglassBtsnQcBinding extends ViewDataBinding {
  @NonNull
  public final Button btnEnterManuallyBarcode;

  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageButton imageButtonScan;

  /**
   * Unlike the other fields, this holds a nested binding rather than a view. The subclass links it
   * as a contained binding and passes invalidation, pending checks and the lifecycle owner down to
   * it.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtFrigoQCBTCoolerSN;

  @NonNull
  public final TextView txtScanBTSN;

  @NonNull
  public final TextView txtScanBTSNBarcode;

  /**
   * Stores the views and the nested toolbar binding that the subclass located. _localFieldCount is
   * 1 here because the subclass treats the toolbar binding as local field 0.
   */
  protected ActivityFrigoglassBtsnQcBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnEnterManuallyBarcode, EditText edtBTSN, EditText edtCoolerSN,
      ImageButton imageButtonScan, ToolbarBinding toolBarLayout, TextView txtFrigoQCBTCoolerSN,
      TextView txtScanBTSN, TextView txtScanBTSNBarcode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnterManuallyBarcode = btnEnterManuallyBarcode;
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imageButtonScan = imageButtonScan;
    this.toolBarLayout = toolBarLayout;
    this.txtFrigoQCBTCoolerSN = txtFrigoQCBTCoolerSN;
    this.txtScanBTSN = txtScanBTSN;
    this.txtScanBTSNBarcode = txtScanBTSNBarcode;
  }

  @NonNull
  public static ActivityFrigoglassBtsnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFrigoglassBtsnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout by its resource id; when attachToRoot is false, the parent only provides
    // layout parameters.
    return ViewDataBinding.<ActivityFrigoglassBtsnQcBinding>inflateInternal(inflater, R.layout.activity_frigoglass_btsn_qc, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFrigoglassBtsnQcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFrigoglassBtsnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityFrigoglassBtsnQcBinding>inflateInternal(inflater, R.layout.activity_frigoglass_btsn_qc, null, false, component);
  }

  public static ActivityFrigoglassBtsnQcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFrigoglassBtsnQcBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding is made for the view, so the view should be the root of
    // this layout.
    return (ActivityFrigoglassBtsnQcBinding)bind(component, view, R.layout.activity_frigoglass_btsn_qc);
  }
}
