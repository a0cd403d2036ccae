/*
 * Exposes the views of the activity_gbr1_association layout as public final fields and provides
 * static factories that return a binding for that layout. The inflate overloads inflate the
 * layout, optionally into a parent. The bind overloads wrap a view hierarchy that already exists.
 * Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_gbr1_association, so the object returned is whatever those calls build for
 * that layout id. The view references arrive only through the protected constructor, in one fixed
 * parameter order.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

/**
 * Abstract: it holds only view references and factories, leaving change tracking and binding
 * execution to a subclass.
 */
public abstract class ActivityGbr1AssociationBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout advertisementOffLayout;

  @NonNull
  public final LinearLayout advertisementOnLayout;

  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageView imgAdvertisementFrequency;

  @NonNull
  public final ImageView imgAdvertisementOff;

  @NonNull
  public final ImageView imgAdvertisementOn;

  @NonNull
  public final ImageView imgBatteryModeTimeout;

  @NonNull
  public final ImageView imgBleStatus;

  @NonNull
  public final ImageView imgEddystoneTLMBroadcast;

  @NonNull
  public final ImageView imgEddystoneUID;

  @NonNull
  public final ImageView imgEddystoneUIDBroadcast;

  @NonNull
  public final ImageView imgEddystoneURL;

  @NonNull
  public final ImageView imgEddystoneURLBroadcast;

  @NonNull
  public final ImageView imgEnableBeaconFrame;

  @NonNull
  public final ImageView imgGlobalTXPower;

  @NonNull
  public final ImageView imgHeartbeatInterval;

  @NonNull
  public final ImageView imgIBeaconBroadcast;

  @NonNull
  public final ImageView imgIBeaconMajorMinor;

  @NonNull
  public final ImageView imgIBeaconUUID;

  @NonNull
  public final ImageView imgSaveAssociationStatus;

  @NonNull
  public final ImageView imgSaveCoolerSN;

  @NonNull
  public final ImageView imgSetRTC;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding rather than a View: the included toolbar layout has its own binding object,
   * and its root and views are reached through that object.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtAdvertisementFrequency;

  @NonNull
  public final TextView txtAdvertisementOff;

  @NonNull
  public final TextView txtAdvertisementOn;

  @NonNull
  public final TextView txtBTSNLabel;

  @NonNull
  public final TextView txtBatteryModeTimeout;

  @NonNull
  public final TextView txtCoolerSNLabel;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtEddystoneTLMBroadcast;

  @NonNull
  public final TextView txtEddystoneUID;

  @NonNull
  public final TextView txtEddystoneUIDBroadcast;

  @NonNull
  public final TextView txtEddystoneURL;

  @NonNull
  public final TextView txtEddystoneURLBroadcast;

  @NonNull
  public final TextView txtEnableBeaconFrame;

  @NonNull
  public final TextView txtFirmware;

  @NonNull
  public final TextView txtGlobalTXPower;

  @NonNull
  public final TextView txtHeartbeatInterval;

  @NonNull
  public final TextView txtIBeaconBroadcast;

  @NonNull
  public final TextView txtIBeaconMajorMinor;

  @NonNull
  public final TextView txtIBeaconUUID;

  @NonNull
  public final TextView txtMACAddressLabel;

  @NonNull
  public final TextView txtMacaddress;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSaveAssociationStatus;

  @NonNull
  public final TextView txtSaveCoolerSN;

  @NonNull
  public final TextView txtSetRTC;

  /**
   * Parameters are ordered by field name in character-code order, which is why txtBTSNLabel comes
   * before txtBatteryModeTimeout. A subclass passes views by position, and many parameters share a
   * type, so a swap still compiles but wires the wrong view to a field.
   */
  protected ActivityGbr1AssociationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout advertisementOffLayout, LinearLayout advertisementOnLayout, EditText edtBTSN,
      EditText edtCoolerSN, ImageView imgAdvertisementFrequency, ImageView imgAdvertisementOff,
      ImageView imgAdvertisementOn, ImageView imgBatteryModeTimeout, ImageView imgBleStatus,
      ImageView imgEddystoneTLMBroadcast, ImageView imgEddystoneUID,
      ImageView imgEddystoneUIDBroadcast, ImageView imgEddystoneURL,
      ImageView imgEddystoneURLBroadcast, ImageView imgEnableBeaconFrame,
      ImageView imgGlobalTXPower, ImageView imgHeartbeatInterval, ImageView imgIBeaconBroadcast,
      ImageView imgIBeaconMajorMinor, ImageView imgIBeaconUUID, ImageView imgSaveAssociationStatus,
      ImageView imgSaveCoolerSN, ImageView imgSetRTC, ProgressBar progressBar,
      ToolbarBinding toolBarLayout, TextView txtAdvertisementFrequency, TextView txtAdvertisementOff,
      TextView txtAdvertisementOn, TextView txtBTSNLabel, TextView txtBatteryModeTimeout,
      TextView txtCoolerSNLabel, TextView txtDeviceStatus, TextView txtEddystoneTLMBroadcast,
      TextView txtEddystoneUID, TextView txtEddystoneUIDBroadcast, TextView txtEddystoneURL,
      TextView txtEddystoneURLBroadcast, TextView txtEnableBeaconFrame, TextView txtFirmware,
      TextView txtGlobalTXPower, TextView txtHeartbeatInterval, TextView txtIBeaconBroadcast,
      TextView txtIBeaconMajorMinor, TextView txtIBeaconUUID, TextView txtMACAddressLabel,
      TextView txtMacaddress, TextView txtMessage, TextView txtSaveAssociationStatus,
      TextView txtSaveCoolerSN, TextView txtSetRTC) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks; the
    // base is set up before any view field here is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.advertisementOffLayout = advertisementOffLayout;
    this.advertisementOnLayout = advertisementOnLayout;
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgAdvertisementFrequency = imgAdvertisementFrequency;
    this.imgAdvertisementOff = imgAdvertisementOff;
    this.imgAdvertisementOn = imgAdvertisementOn;
    this.imgBatteryModeTimeout = imgBatteryModeTimeout;
    this.imgBleStatus = imgBleStatus;
    this.imgEddystoneTLMBroadcast = imgEddystoneTLMBroadcast;
    this.imgEddystoneUID = imgEddystoneUID;
    this.imgEddystoneUIDBroadcast = imgEddystoneUIDBroadcast;
    this.imgEddystoneURL = imgEddystoneURL;
    this.imgEddystoneURLBroadcast = imgEddystoneURLBroadcast;
    this.imgEnableBeaconFrame = imgEnableBeaconFrame;
    this.imgGlobalTXPower = imgGlobalTXPower;
    this.imgHeartbeatInterval = imgHeartbeatInterval;
    this.imgIBeaconBroadcast = imgIBeaconBroadcast;
    this.imgIBeaconMajorMinor = imgIBeaconMajorMinor;
    this.imgIBeaconUUID = imgIBeaconUUID;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetRTC = imgSetRTC;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtAdvertisementFrequency = txtAdvertisementFrequency;
    this.txtAdvertisementOff = txtAdvertisementOff;
    this.txtAdvertisementOn = txtAdvertisementOn;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtBatteryModeTimeout = txtBatteryModeTimeout;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEddystoneTLMBroadcast = txtEddystoneTLMBroadcast;
    this.txtEddystoneUID = txtEddystoneUID;
    this.txtEddystoneUIDBroadcast = txtEddystoneUIDBroadcast;
    this.txtEddystoneURL = txtEddystoneURL;
    this.txtEddystoneURLBroadcast = txtEddystoneURLBroadcast;
    this.txtEnableBeaconFrame = txtEnableBeaconFrame;
    this.txtFirmware = txtFirmware;
    this.txtGlobalTXPower = txtGlobalTXPower;
    this.txtHeartbeatInterval = txtHeartbeatInterval;
    this.txtIBeaconBroadcast = txtIBeaconBroadcast;
    this.txtIBeaconMajorMinor = txtIBeaconMajorMinor;
    this.txtIBeaconUUID = txtIBeaconUUID;
    this.txtMACAddressLabel = txtMACAddressLabel;
    this.txtMacaddress = txtMacaddress;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
    this.txtSetRTC = txtSetRTC;
  }

  /**
   * Uses the default binding component, so callers need not supply one.
   */
  @NonNull
  public static ActivityGbr1AssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated layout is added to root. With false, root only supplies
   * layout parameters for the layout's top view. A null root is allowed.
   */
  @NonNull
  @Deprecated
  public static ActivityGbr1AssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityGbr1AssociationBinding>inflateInternal(inflater, R.layout.activity_gbr1_association, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent: the top view is not attached, and the layout parameters it declares
   * are not resolved against a container.
   */
  @NonNull
  public static ActivityGbr1AssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGbr1AssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityGbr1AssociationBinding>inflateInternal(inflater, R.layout.activity_gbr1_association, null, false, component);
  }

  /**
   * Wraps a hierarchy already inflated from activity_gbr1_association instead of inflating a new
   * one.
   */
  public static ActivityGbr1AssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGbr1AssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding is built for view, and the result is cast to this
    // abstract type.
    return (ActivityGbr1AssociationBinding)bind(component, view, R.layout.activity_gbr1_association);
  }
}
