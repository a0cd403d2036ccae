/*
 * Typed fields for the QC cooler SN screen (R.layout.activity_cooler_sn_qc): the SN field, scan
 * and manual entry buttons, two check labels and the included toolbar's binding. Each inflate
 * overload ends in inflateInternal with that layout, bind wraps an existing view, and overloads
 * without a component use DataBindingUtil's default.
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

public abstract class ActivityCoolerSnQcBinding extends ViewDataBinding {
  @NonNull
  public final Button btnEnterManuallyBarcode;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageButton imageButtonScan;

  /**
   * A binding of the toolbar include, not a view; its own fields lead to the toolbar's views.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtCoolerCheckScanBarcode;

  @NonNull
  public final TextView txtCoolerCheckText;

  @NonNull
  public final TextView txtCoolerSN;

  /**
   * The subclass passes its observed field count and views it has already looked up, so every
   * field is final and set once here.
   */
  protected ActivityCoolerSnQcBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnEnterManuallyBarcode, EditText edtCoolerSN, ImageButton imageButtonScan,
      ToolbarBinding toolBarLayout, TextView txtCoolerCheckScanBarcode, TextView txtCoolerCheckText,
      TextView txtCoolerSN) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnterManuallyBarcode = btnEnterManuallyBarcode;
    this.edtCoolerSN = edtCoolerSN;
    this.imageButtonScan = imageButtonScan;
    this.toolBarLayout = toolBarLayout;
    this.txtCoolerCheckScanBarcode = txtCoolerCheckScanBarcode;
    this.txtCoolerCheckText = txtCoolerCheckText;
    this.txtCoolerSN = txtCoolerSN;
  }

  @NonNull
  public static ActivityCoolerSnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false leaves the view unattached, with root only lending layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCoolerSnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCoolerSnQcBinding>inflateInternal(inflater, R.layout.activity_cooler_sn_qc, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCoolerSnQcBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null root with attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCoolerSnQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent the root view gets no parent layout parameters.
    return ViewDataBinding.<ActivityCoolerSnQcBinding>inflateInternal(inflater, R.layout.activity_cooler_sn_qc, null, false, component);
  }

  public static ActivityCoolerSnQcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCoolerSnQcBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated activity_cooler_sn_qc layout.
    return (ActivityCoolerSnQcBinding)bind(component, view, R.layout.activity_cooler_sn_qc);
  }
}
