/*
 * Holds typed references to the views of activity_smart_device_check_qc: the included toolbar
 * binding, a button, an edit text, an image button and three text views. Static factories create
 * or attach such an object. The overloads without a component supply DataBindingUtil's default
 * component. Those with one hand R.layout.activity_smart_device_check_qc to ViewDataBinding's
 * inflateInternal or bind. The concrete subclass assigns all seven final fields from the views it
 * maps.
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

public abstract class ActivitySmartDeviceCheckQcBinding extends ViewDataBinding {
  @NonNull
  public final Button btnEnterManuallyBarcode;

  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final ImageButton imageButtonScan;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtQCBTScanBarcode;

  @NonNull
  public final TextView txtQcSmartDeviceSN;

  @NonNull
  public final TextView txtQcSmartDeviceSnLabel;

  /**
   * Views come already resolved from the subclass in this parameter order, which the subclass must
   * follow when unpacking its slots. _localFieldCount sets the number of observed local fields.
   */
  protected ActivitySmartDeviceCheckQcBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnEnterManuallyBarcode, EditText edtBTSN,
      ImageButton imageButtonScan, ToolbarBinding toolBarLayout, TextView txtQCBTScanBarcode,
      TextView txtQcSmartDeviceSN, TextView txtQcSmartDeviceSnLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnterManuallyBarcode = btnEnterManuallyBarcode;
    this.edtBTSN = edtBTSN;
    this.imageButtonScan = imageButtonScan;
    this.toolBarLayout = toolBarLayout;
    this.txtQCBTScanBarcode = txtQCBTScanBarcode;
    this.txtQcSmartDeviceSN = txtQcSmartDeviceSN;
    this.txtQcSmartDeviceSnLabel = txtQcSmartDeviceSnLabel;
  }

  @NonNull
  public static ActivitySmartDeviceCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartDeviceCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated tree is left
    // unattached.
    return ViewDataBinding.<ActivitySmartDeviceCheckQcBinding>inflateInternal(inflater, R.layout.activity_smart_device_check_qc, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySmartDeviceCheckQcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartDeviceCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add binding.getRoot() to the screen itself.
    return ViewDataBinding.<ActivitySmartDeviceCheckQcBinding>inflateInternal(inflater, R.layout.activity_smart_device_check_qc, null, false, component);
  }

  public static ActivitySmartDeviceCheckQcBinding bind(@NonNull View view) {
    // Uses the default component for a view already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySmartDeviceCheckQcBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree of activity_smart_device_check_qc and casts the base result to
    // this type. The view must come from this layout for the cast to succeed.
    return (ActivitySmartDeviceCheckQcBinding)bind(component, view, R.layout.activity_smart_device_check_qc);
  }
}
