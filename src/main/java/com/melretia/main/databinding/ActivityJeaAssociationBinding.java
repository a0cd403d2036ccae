/*
 * Gives typed, non-null handles to the views of the activity_jea_association layout, and to the
 * binding object of its included toolbar. The views are two text inputs, paired image and text
 * views, two row containers, a progress bar and status texts. Callers get an instance from the
 * static inflate overloads, which build the view tree from that layout, or from bind, which
 * attaches to a tree already inflated from it. Both paths end in ViewDataBinding, which must
 * return a concrete subclass instance because this class is abstract. Every field is final and
 * assigned once in the constructor, so the views must be located before construction.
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
 * Abstract holder whose subclass finds the views and passes them to the constructor. The public
 * final fields are the only way this class exposes them, and none can be reassigned after
 * construction.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityJeaAssociationBinding extends ViewDataBinding {
  /**
   * The two EditText fields are the only editable widgets held by this binding; every other field
   * is an image, text, container, progress bar or nested binding.
   */
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  /**
   * Each image field shares a suffix with a text field, such as imgSetRTC and txtSetRTC, and the
   * subclass fills each such pair from adjacent slots of its view table, here 13 and 14.
   */
  @NonNull
  public final ImageView imgBatteryModeTimeout;

  @NonNull
  public final ImageView imgBleStatus;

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
  public final ImageView imgConfigureIBeaconMajorMinor;

  @NonNull
  public final ImageView imgConfigureIBeaconUUID;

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
  public final ImageView imgUpdateHealthInterval;

  /**
   * Container views, kept separate from the image and text fields with the same suffix; a change
   * to a container's visibility applies to every child it holds.
   */
  @NonNull
  public final LinearLayout layoutSetAdvertisementOFF;

  @NonNull
  public final LinearLayout layoutSetAdvertisementON;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Not a View but the binding object of the included toolbar layout; its widgets are reached
   * through it, and its root view through its getRoot method.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSNLabel;

  @NonNull
  public final TextView txtBatteryModeTimeout;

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
  public final TextView txtConfigureIBeaconMajorMinor;

  @NonNull
  public final TextView txtConfigureIBeaconUUID;

  @NonNull
  public final TextView txtCoolerSNLabel;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtEnableIBeaconEddystoneFrame;

  @NonNull
  public final TextView txtFirmware;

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
  public final TextView txtUpdateHealthInterval;

  /**
   * Stores each argument unchanged in the field of the same name. The parameter order is fixed, so
   * a subclass must pass views in exactly this sequence or fields receive the wrong widget.
   * _localFieldCount tells ViewDataBinding how many observed fields to track.
   */
  protected ActivityJeaAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ImageView imgBatteryModeTimeout,
      ImageView imgBleStatus, ImageView imgConfigureEddystoneTLMBroadcast,
      ImageView imgConfigureEddystoneUID, ImageView imgConfigureEddystoneUIDBroadcast,
      ImageView imgConfigureEddystoneURL, ImageView imgConfigureEddystoneURLBroadcast,
      ImageView imgConfigureIBeaconBroadcast, ImageView imgConfigureIBeaconMajorMinor,
      ImageView imgConfigureIBeaconUUID, ImageView imgEnableIBeaconEddystoneFrame,
      ImageView imgSaveAssociationStatus, ImageView imgSaveCoolerSN,
      ImageView imgSetAdvertisementOFF, ImageView imgSetAdvertisementON, ImageView imgSetRTC,
      ImageView imgUpdateAdvertisementFrequency, ImageView imgUpdateGlobalTXPower,
      ImageView imgUpdateHealthInterval, LinearLayout layoutSetAdvertisementOFF,
      LinearLayout layoutSetAdvertisementON, ProgressBar progressBar, ToolbarBinding toolBarLayout,
      TextView txtBTSNLabel, TextView txtBatteryModeTimeout,
      TextView txtConfigureEddystoneTLMBroadcast, TextView txtConfigureEddystoneUID,
      TextView txtConfigureEddystoneUIDBroadcast, TextView txtConfigureEddystoneURL,
      TextView txtConfigureEddystoneURLBroadcast, TextView txtConfigureIBeaconBroadcast,
      TextView txtConfigureIBeaconMajorMinor, TextView txtConfigureIBeaconUUID,
      TextView txtCoolerSNLabel, TextView txtDeviceStatus, TextView txtEnableIBeaconEddystoneFrame,
      TextView txtFirmware, TextView txtMACAddressLabel, TextView txtMacaddress,
      TextView txtMessage, TextView txtSaveAssociationStatus, TextView txtSaveCoolerSN,
      TextView txtSetAdvertisementOFF, TextView txtSetAdvertisementON, TextView txtSetRTC,
      TextView txtUpdateAdvertisementFrequency, TextView txtUpdateGlobalTXPower,
      TextView txtUpdateHealthInterval) {
    // Java requires the superclass call to come first; it records the component and root before
    // any field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgBatteryModeTimeout = imgBatteryModeTimeout;
    this.imgBleStatus = imgBleStatus;
    this.imgConfigureEddystoneTLMBroadcast = imgConfigureEddystoneTLMBroadcast;
    this.imgConfigureEddystoneUID = imgConfigureEddystoneUID;
    this.imgConfigureEddystoneUIDBroadcast = imgConfigureEddystoneUIDBroadcast;
    this.imgConfigureEddystoneURL = imgConfigureEddystoneURL;
    this.imgConfigureEddystoneURLBroadcast = imgConfigureEddystoneURLBroadcast;
    this.imgConfigureIBeaconBroadcast = imgConfigureIBeaconBroadcast;
    this.imgConfigureIBeaconMajorMinor = imgConfigureIBeaconMajorMinor;
    this.imgConfigureIBeaconUUID = imgConfigureIBeaconUUID;
    this.imgEnableIBeaconEddystoneFrame = imgEnableIBeaconEddystoneFrame;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetAdvertisementOFF = imgSetAdvertisementOFF;
    this.imgSetAdvertisementON = imgSetAdvertisementON;
    this.imgSetRTC = imgSetRTC;
    this.imgUpdateAdvertisementFrequency = imgUpdateAdvertisementFrequency;
    this.imgUpdateGlobalTXPower = imgUpdateGlobalTXPower;
    this.imgUpdateHealthInterval = imgUpdateHealthInterval;
    this.layoutSetAdvertisementOFF = layoutSetAdvertisementOFF;
    this.layoutSetAdvertisementON = layoutSetAdvertisementON;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtBatteryModeTimeout = txtBatteryModeTimeout;
    this.txtConfigureEddystoneTLMBroadcast = txtConfigureEddystoneTLMBroadcast;
    this.txtConfigureEddystoneUID = txtConfigureEddystoneUID;
    this.txtConfigureEddystoneUIDBroadcast = txtConfigureEddystoneUIDBroadcast;
    this.txtConfigureEddystoneURL = txtConfigureEddystoneURL;
    this.txtConfigureEddystoneURLBroadcast = txtConfigureEddystoneURLBroadcast;
    this.txtConfigureIBeaconBroadcast = txtConfigureIBeaconBroadcast;
    this.txtConfigureIBeaconMajorMinor = txtConfigureIBeaconMajorMinor;
    this.txtConfigureIBeaconUUID = txtConfigureIBeaconUUID;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEnableIBeaconEddystoneFrame = txtEnableIBeaconEddystoneFrame;
    this.txtFirmware = txtFirmware;
    this.txtMACAddressLabel = txtMACAddressLabel;
    this.txtMacaddress = txtMacaddress;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
    this.txtSetAdvertisementOFF = txtSetAdvertisementOFF;
    this.txtSetAdvertisementON = txtSetAdvertisementON;
    this.txtSetRTC = txtSetRTC;
    this.txtUpdateAdvertisementFrequency = txtUpdateAdvertisementFrequency;
    this.txtUpdateGlobalTXPower = txtUpdateGlobalTXPower;
    this.txtUpdateHealthInterval = txtUpdateHealthInterval;
  }

  /**
   * Inflates activity_jea_association with the default DataBindingComponent. Root may be null, and
   * an attachToRoot of true adds the new tree to root, following LayoutInflater rules.
   */
  @NonNull
  public static ActivityJeaAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the layout id and the caller's component to inflateInternal, which inflates the tree
   * and creates the binding for it; a null component is accepted.
   */
  @Deprecated
  @NonNull
  public static ActivityJeaAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityJeaAssociationBinding>inflateInternal(inflater, R.layout.activity_jea_association, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the tree is not attached and no layout parameters that depend on a
   * parent are resolved.
   */
  @NonNull
  public static ActivityJeaAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityJeaAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the new root view detached; the caller has to add
    // it to a window or container.
    return ViewDataBinding.<ActivityJeaAssociationBinding>inflateInternal(inflater, R.layout.activity_jea_association, null, false, component);
  }

  /**
   * Binds to a view already inflated from activity_jea_association, using the default component,
   * instead of inflating a new tree.
   */
  public static ActivityJeaAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityJeaAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns ViewDataBinding, so the cast narrows the result to this type for the
    // given layout id.
    return (ActivityJeaAssociationBinding)bind(component, view, R.layout.activity_jea_association);
  }
}
