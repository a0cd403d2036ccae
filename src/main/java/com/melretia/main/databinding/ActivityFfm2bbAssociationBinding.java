/*
 * Declares the typed handle for the activity_ffm2bb_association layout. It has one public final
 * field per view with an id, plus the included toolbar's binding, all assigned once in the
 * protected constructor of this abstract class. Callers get an instance through the static inflate
 * overloads, which inflate that layout, or through bind, which attaches to a view already inflated
 * from it. Overloads without a component argument pass DataBindingUtil's default component. Every
 * path ends in a ViewDataBinding helper keyed by R.layout.activity_ffm2bb_association.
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

public abstract class ActivityFfm2bbAssociationBinding extends ViewDataBinding {
  /**
   * Editable input fields. As with every view field here, the reference is final and set once,
   * while the view's own contents can still change.
   */
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  /**
   * Stands alone: no TextView shares its suffix, unlike the ImageViews that follow it.
   */
  @NonNull
  public final ImageView imgBleStatus;

  /**
   * From here on, each ImageView pairs by suffix with a TextView further down, for example
   * imgSetRTC with txtSetRTC. Field names come from layout ids, so renaming one id renames only
   * that field and its constructor parameter.
   */
  @NonNull
  public final ImageView imgConfigureBatteryTaskInterval;

  @NonNull
  public final ImageView imgConfigureEddystoneTLMBroadcast;

  @NonNull
  public final ImageView imgConfigureEddystoneUID;

  @NonNull
  public final ImageView imgConfigureEddystoneUIDBroadcast;

  @NonNull
  public final ImageView imgConfigureEddystoneURL;

  @NonNull
  public final ImageView imgConfigureEddystoneURLBroadcast;

  @NonNull
  public final ImageView imgConfigureIBeaconBroadcast;

  @NonNull
  public final ImageView imgConfigureIBeaconUUID;

  @NonNull
  public final ImageView imgConfigureMainTaskInterval;

  @NonNull
  public final ImageView imgConfigureMajorMinor;

  @NonNull
  public final ImageView imgEnableIBeaconEddystoneFrame;

  @NonNull
  public final ImageView imgSaveAssociationStatus;

  @NonNull
  public final ImageView imgSaveCoolerSN;

  @NonNull
  public final ImageView imgSetAdvertisementOFF;

  @NonNull
  public final ImageView imgSetAdvertisementON;

  @NonNull
  public final ImageView imgSetRTC;

  @NonNull
  public final ImageView imgUpdateAdvertisementFrequency;

  @NonNull
  public final ImageView imgUpdateGlobalTXPower;

  @NonNull
  public final ImageView imgUpdateHeartbeatInterval;

  /**
   * Typed as LinearLayout, so changing the container type in the layout changes this field's type
   * and the constructor signature.
   */
  @NonNull
  public final LinearLayout layoutSetAdvertisementOFF;

  @NonNull
  public final LinearLayout layoutSetAdvertisementON;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A binding object rather than a View. The toolbar's own views are reached through its fields or
   * its getRoot().
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSNLabel;

  @NonNull
  public final TextView txtConfigureBatteryTaskInterval;

  @NonNull
  public final TextView txtConfigureEddystoneTLMBroadcast;

  @NonNull
  public final TextView txtConfigureEddystoneUID;

  @NonNull
  public final TextView txtConfigureEddystoneUIDBroadcast;

  @NonNull
  public final TextView txtConfigureEddystoneURL;

  @NonNull
  public final TextView txtConfigureEddystoneURLBroadcast;

  @NonNull
  public final TextView txtConfigureIBeaconBroadcast;

  @NonNull
  public final TextView txtConfigureIBeaconUUID;

  @NonNull
  public final TextView txtConfigureMainTaskInterval;

  @NonNull
  public final TextView txtConfigureMajorMinor;

  @NonNull
  public final TextView txtCoolerSNLabel;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtEnableIBeaconEddystoneFrame;

  @NonNull
  public final TextView txtFirmware;

  /**
   * The label and value fields for the address differ in capitalisation as well as suffix:
   * txtMACAddressLabel versus txtMacAddress.
   */
  @NonNull
  public final TextView txtMACAddressLabel;

  @NonNull
  public final TextView txtMacAddress;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSaveAssociationStatus;

  @NonNull
  public final TextView txtSaveCoolerSN;

  @NonNull
  public final TextView txtSetAdvertisementOFF;

  @NonNull
  public final TextView txtSetAdvertisementON;

  @NonNull
  public final TextView txtSetRTC;

  @NonNull
  public final TextView txtUpdateAdvertisementFrequency;

  @NonNull
  public final TextView txtUpdateGlobalTXPower;

  @NonNull
  public final TextView txtUpdateHeartbeatInterval;

  /**
   * Parameters follow the field names in case-sensitive alphabetical order, which is why
   * txtMACAddressLabel comes before txtMacAddress. A subclass must pass views in exactly this
   * order. Because many parameters share a type, a swapped pair still compiles but wires the wrong
   * view.
   */
  protected ActivityFfm2bbAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ImageView imgBleStatus,
      ImageView imgConfigureBatteryTaskInterval, ImageView imgConfigureEddystoneTLMBroadcast,
      ImageView imgConfigureEddystoneUID, ImageView imgConfigureEddystoneUIDBroadcast,
      ImageView imgConfigureEddystoneURL, ImageView imgConfigureEddystoneURLBroadcast,
      ImageView imgConfigureIBeaconBroadcast, ImageView imgConfigureIBeaconUUID,
      ImageView imgConfigureMainTaskInterval, ImageView imgConfigureMajorMinor,
      ImageView imgEnableIBeaconEddystoneFrame, ImageView imgSaveAssociationStatus,
      ImageView imgSaveCoolerSN, ImageView imgSetAdvertisementOFF, ImageView imgSetAdvertisementON,
      ImageView imgSetRTC, ImageView imgUpdateAdvertisementFrequency,
      ImageView imgUpdateGlobalTXPower, ImageView imgUpdateHeartbeatInterval,
      LinearLayout layoutSetAdvertisementOFF, LinearLayout layoutSetAdvertisementON,
      ProgressBar progressBar, ToolbarBinding toolBarLayout, TextView txtBTSNLabel,
      TextView txtConfigureBatteryTaskInterval, TextView txtConfigureEddystoneTLMBroadcast,
      TextView txtConfigureEddystoneUID, TextView txtConfigureEddystoneUIDBroadcast,
      TextView txtConfigureEddystoneURL, TextView txtConfigureEddystoneURLBroadcast,
      TextView txtConfigureIBeaconBroadcast, TextView txtConfigureIBeaconUUID,
      TextView txtConfigureMainTaskInterval, TextView txtConfigureMajorMinor,
      TextView txtCoolerSNLabel, TextView txtDeviceStatus, TextView txtEnableIBeaconEddystoneFrame,
      TextView txtFirmware, TextView txtMACAddressLabel, TextView txtMacAddress, TextView txtMessage,
      TextView txtSaveAssociationStatus, TextView txtSaveCoolerSN, TextView txtSetAdvertisementOFF,
      TextView txtSetAdvertisementON, TextView txtSetRTC, TextView txtUpdateAdvertisementFrequency,
      TextView txtUpdateGlobalTXPower, TextView txtUpdateHeartbeatInterval) {
    // The local field count tells the base class how many observable slots to track. The device
    // selection binding passes 1 here, for its toolbar.
    super(_bindingComponent, _root, _localFieldCount);
    // Plain assignments with no null checks. The @NonNull markers are the contract that the
    // subclass supplies every view.
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgBleStatus = imgBleStatus;
    this.imgConfigureBatteryTaskInterval = imgConfigureBatteryTaskInterval;
    this.imgConfigureEddystoneTLMBroadcast = imgConfigureEddystoneTLMBroadcast;
    this.imgConfigureEddystoneUID = imgConfigureEddystoneUID;
    this.imgConfigureEddystoneUIDBroadcast = imgConfigureEddystoneUIDBroadcast;
    this.imgConfigureEddystoneURL = imgConfigureEddystoneURL;
    this.imgConfigureEddystoneURLBroadcast = imgConfigureEddystoneURLBroadcast;
    this.imgConfigureIBeaconBroadcast = imgConfigureIBeaconBroadcast;
    this.imgConfigureIBeaconUUID = imgConfigureIBeaconUUID;
    this.imgConfigureMainTaskInterval = imgConfigureMainTaskInterval;
    this.imgConfigureMajorMinor = imgConfigureMajorMinor;
    this.imgEnableIBeaconEddystoneFrame = imgEnableIBeaconEddystoneFrame;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetAdvertisementOFF = imgSetAdvertisementOFF;
    this.imgSetAdvertisementON = imgSetAdvertisementON;
    this.imgSetRTC = imgSetRTC;
    this.imgUpdateAdvertisementFrequency = imgUpdateAdvertisementFrequency;
    this.imgUpdateGlobalTXPower = imgUpdateGlobalTXPower;
    this.imgUpdateHeartbeatInterval = imgUpdateHeartbeatInterval;
    this.layoutSetAdvertisementOFF = layoutSetAdvertisementOFF;
    this.layoutSetAdvertisementON = layoutSetAdvertisementON;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtConfigureBatteryTaskInterval = txtConfigureBatteryTaskInterval;
    this.txtConfigureEddystoneTLMBroadcast = txtConfigureEddystoneTLMBroadcast;
    this.txtConfigureEddystoneUID = txtConfigureEddystoneUID;
    this.txtConfigureEddystoneUIDBroadcast = txtConfigureEddystoneUIDBroadcast;
    this.txtConfigureEddystoneURL = txtConfigureEddystoneURL;
    this.txtConfigureEddystoneURLBroadcast = txtConfigureEddystoneURLBroadcast;
    this.txtConfigureIBeaconBroadcast = txtConfigureIBeaconBroadcast;
    this.txtConfigureIBeaconUUID = txtConfigureIBeaconUUID;
    this.txtConfigureMainTaskInterval = txtConfigureMainTaskInterval;
    this.txtConfigureMajorMinor = txtConfigureMajorMinor;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEnableIBeaconEddystoneFrame = txtEnableIBeaconEddystoneFrame;
    this.txtFirmware = txtFirmware;
    this.txtMACAddressLabel = txtMACAddressLabel;
    this.txtMacAddress = txtMacAddress;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
    this.txtSetAdvertisementOFF = txtSetAdvertisementOFF;
    this.txtSetAdvertisementON = txtSetAdvertisementON;
    this.txtSetRTC = txtSetRTC;
    this.txtUpdateAdvertisementFrequency = txtUpdateAdvertisementFrequency;
    this.txtUpdateGlobalTXPower = txtUpdateGlobalTXPower;
    this.txtUpdateHeartbeatInterval = txtUpdateHeartbeatInterval;
  }

  /**
   * Inflates with no parent, using the default component from DataBindingUtil, which may be null.
   */
  @NonNull
  public static ActivityFfm2bbAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller adds the returned
   * view itself. With true, the inflated layout is added to root.
   */
  @NonNull
  public static ActivityFfm2bbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFfm2bbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This and the next overload both call inflateInternal with this layout id and receive the
    // result typed as this class.
    return ViewDataBinding.<ActivityFfm2bbAssociationBinding>inflateInternal(inflater, R.layout.activity_ffm2bb_association, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityFfm2bbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout parameters are left for whatever container it is
    // later added to.
    return ViewDataBinding.<ActivityFfm2bbAssociationBinding>inflateInternal(inflater, R.layout.activity_ffm2bb_association, null, false, component);
  }

  /**
   * For a view already inflated from activity_ffm2bb_association. It passes the default component.
   */
  public static ActivityFfm2bbAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFfm2bbAssociationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view coming from this layout, since the lookup is keyed by
    // R.layout.activity_ffm2bb_association.
    return (ActivityFfm2bbAssociationBinding)bind(component, view, R.layout.activity_ffm2bb_association);
  }
}
