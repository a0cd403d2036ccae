/*
 * Gives typed, final references to the views of activity_smart_device_sn: two edit fields, their
 * labels, a scan button, a manual-entry button and an included toolbar. Each static inflate or
 * bind method produces an instance through ViewDataBinding, and a subclass constructor passes the
 * found views up to this constructor. The deprecated overloads take an explicit binding component,
 * and the others supply DataBindingUtil.getDefaultComponent() and then delegate to them.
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

/**
 * Holds the id'd views of activity_smart_device_sn. Each field is set once in the constructor and
 * never reassigned.
 */
public abstract class ActivitySmartDeviceSnBinding extends ViewDataBinding {
  @NonNull
  public final Button btnEnterManuallyBarcode;

  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageButton imageButtonScan;

  /**
   * A nested binding for the included toolbar layout, not a plain View, so its own views are
   * reached through it.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSN;

  @NonNull
  public final TextView txtCoolerSN;

  @NonNull
  public final TextView txtScanbarcodebtsn;

  @NonNull
  public final TextView txtscanbarcode;

  /**
   * _localFieldCount is handed to ViewDataBinding, which sizes its table of observed fields by it.
   */
  protected ActivitySmartDeviceSnBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnEnterManuallyBarcode, EditText edtBTSN, EditText edtCoolerSN,
      ImageButton imageButtonScan, ToolbarBinding toolBarLayout, TextView txtBTSN,
      TextView txtCoolerSN, TextView txtScanbarcodebtsn, TextView txtscanbarcode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnterManuallyBarcode = btnEnterManuallyBarcode;
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imageButtonScan = imageButtonScan;
    this.toolBarLayout = toolBarLayout;
    this.txtBTSN = txtBTSN;
    this.txtCoolerSN = txtCoolerSN;
    this.txtScanbarcodebtsn = txtScanbarcodebtsn;
    this.txtscanbarcode = txtscanbarcode;
  }

  /**
   * The root is used for layout parameters; the result is added to it only when attachToRoot is
   * true.
   */
  @NonNull
  public static ActivitySmartDeviceSnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartDeviceSnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by its id and returns the binding created for it, cast
    // to this type.
    return ViewDataBinding.<ActivitySmartDeviceSnBinding>inflateInternal(inflater, R.layout.activity_smart_device_sn, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySmartDeviceSnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout's root is inflated without parent layout parameters and is
    // attached to nothing.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartDeviceSnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySmartDeviceSnBinding>inflateInternal(inflater, R.layout.activity_smart_device_sn, null, false, component);
  }

  /**
   * Binds a view that is already inflated. The cast below requires the view to come from
   * activity_smart_device_sn.
   */
  public static ActivitySmartDeviceSnBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySmartDeviceSnBinding bind(@NonNull View view, @Nullable Object component) {
    // The ViewDataBinding helper looks up or creates the binding for an existing view of the given
    // layout.
    return (ActivitySmartDeviceSnBinding)bind(component, view, R.layout.activity_smart_device_sn);
  }
}
