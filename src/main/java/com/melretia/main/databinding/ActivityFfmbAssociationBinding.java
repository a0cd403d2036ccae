/*
 * Declares typed view fields for the R.layout.activity_ffmb_association screen, plus static
 * factories that create bindings for it. A subclass constructor passes in every view found in the
 * inflated hierarchy, and because the fields are final they stay fixed for the binding's life. The
 * inflate methods build a new hierarchy and binding through ViewDataBinding.inflateInternal, while
 * bind wraps a hierarchy that already exists. The overloads that take no component use
 * DataBindingUtil.getDefaultComponent().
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

public abstract class ActivityFfmbAssociationBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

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
  public final ImageView imgConfigureIBeaconUUID;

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
  public final ImageView imgUpdateHealthInterval;

  /**
   * These two LinearLayout fields are the only container views exposed, apart from the included
   * toolbar.
   */
  @NonNull
  public final LinearLayout layoutSetAdvertisementOFF;

  @NonNull
  public final LinearLayout layoutSetAdvertisementON;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This field holds the included toolbar's binding object rather than a view, so the toolbar's
   * own views are reached through that object's fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSNLabel;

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
  public final TextView txtConfigureMajorMinor;

  @NonNull
  public final TextView txtCoolerSNLabel;

  @NonNull
  public final TextView txtDevicestatus;

  @NonNull
  public final TextView txtEnableIBeaconEddystoneFrame;

  @NonNull
  public final TextView txtFirmware;

  @NonNull
  public final TextView txtMacAddressLabel;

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
   * Arguments are assigned by position, in alphabetical order of field name. Most share a type, so
   * swapping two of the same type still compiles but attaches each field to the wrong view.
   * _localFieldCount is passed unchanged to ViewDataBinding, which sizes its per-field observer
   * storage from it.
   */
  protected ActivityFfmbAssociationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText edtBTSN, EditText edtCoolerSN, ImageView imgBleStatus,
      ImageView imgConfigureEddystoneTLMBroadcast, ImageView imgConfigureEddystoneUID,
      ImageView imgConfigureEddystoneUIDBroadcast, ImageView imgConfigureEddystoneURL,
      ImageView imgConfigureEddystoneURLBroadcast, ImageView imgConfigureIBeaconBroadcast,
      ImageView imgConfigureIBeaconUUID, ImageView imgConfigureMajorMinor,
      ImageView imgEnableIBeaconEddystoneFrame, ImageView imgSaveAssociationStatus,
      ImageView imgSaveCoolerSN, ImageView imgSetAdvertisementOFF, ImageView imgSetAdvertisementON,
      ImageView imgSetRTC, ImageView imgUpdateAdvertisementFrequency,
      ImageView imgUpdateGlobalTXPower, ImageView imgUpdateHealthInterval,
      LinearLayout layoutSetAdvertisementOFF, LinearLayout layoutSetAdvertisementON,
      ProgressBar progressBar, ToolbarBinding toolBarLayout, TextView txtBTSNLabel,
      TextView txtConfigureEddystoneTLMBroadcast, TextView txtConfigureEddystoneUID,
      TextView txtConfigureEddystoneUIDBroadcast, TextView txtConfigureEddystoneURL,
      TextView txtConfigureEddystoneURLBroadcast, TextView txtConfigureIBeaconBroadcast,
      TextView txtConfigureIBeaconUUID, TextView txtConfigureMajorMinor, TextView txtCoolerSNLabel,
      TextView txtDevicestatus, TextView txtEnableIBeaconEddystoneFrame, TextView txtFirmware,
      TextView txtMacAddressLabel, TextView txtMacaddress, TextView txtMessage,
      TextView txtSaveAssociationStatus, TextView txtSaveCoolerSN, TextView txtSetAdvertisementOFF,
      TextView txtSetAdvertisementON, TextView txtSetRTC, TextView txtUpdateAdvertisementFrequency,
      TextView txtUpdateGlobalTXPower, TextView txtUpdateHealthInterval) {
    // Java requires this call to come first. The fields are final, so each one is set exactly once
    // below and can never be reassigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgBleStatus = imgBleStatus;
    this.imgConfigureEddystoneTLMBroadcast = imgConfigureEddystoneTLMBroadcast;
    this.imgConfigureEddystoneUID = imgConfigureEddystoneUID;
    this.imgConfigureEddystoneUIDBroadcast = imgConfigureEddystoneUIDBroadcast;
    this.imgConfigureEddystoneURL = imgConfigureEddystoneURL;
    this.imgConfigureEddystoneURLBroadcast = imgConfigureEddystoneURLBroadcast;
    this.imgConfigureIBeaconBroadcast = imgConfigureIBeaconBroadcast;
    this.imgConfigureIBeaconUUID = imgConfigureIBeaconUUID;
    this.imgConfigureMajorMinor = imgConfigureMajorMinor;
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
    this.txtConfigureEddystoneTLMBroadcast = txtConfigureEddystoneTLMBroadcast;
    this.txtConfigureEddystoneUID = txtConfigureEddystoneUID;
    this.txtConfigureEddystoneUIDBroadcast = txtConfigureEddystoneUIDBroadcast;
    this.txtConfigureEddystoneURL = txtConfigureEddystoneURL;
    this.txtConfigureEddystoneURLBroadcast = txtConfigureEddystoneURLBroadcast;
    this.txtConfigureIBeaconBroadcast = txtConfigureIBeaconBroadcast;
    this.txtConfigureIBeaconUUID = txtConfigureIBeaconUUID;
    this.txtConfigureMajorMinor = txtConfigureMajorMinor;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDevicestatus = txtDevicestatus;
    this.txtEnableIBeaconEddystoneFrame = txtEnableIBeaconEddystoneFrame;
    this.txtFirmware = txtFirmware;
    this.txtMacAddressLabel = txtMacAddressLabel;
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
   * Inflates a new hierarchy using root for layout params. With attachToRoot true the result is
   * also added to root; with root null, the top view's layout_ attributes from the XML are not
   * applied.
   */
  @NonNull
  public static ActivityFfmbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is app-wide and stays null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityFfmbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which resource is inflated, and the generic type argument fixes the
    // returned type.
    return ViewDataBinding.<ActivityFfmbAssociationBinding>inflateInternal(inflater, R.layout.activity_ffmb_association, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the top view's layout_ attributes are ignored
   * and the caller must add the view to a parent.
   */
  @NonNull
  public static ActivityFfmbAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityFfmbAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This is the same path as the four-argument inflate, with root null and attachToRoot false.
    return ViewDataBinding.<ActivityFfmbAssociationBinding>inflateInternal(inflater, R.layout.activity_ffmb_association, null, false, component);
  }

  /**
   * Use this for a view already inflated from activity_ffmb_association: it wraps that hierarchy
   * in a binding rather than inflating a new one.
   */
  public static ActivityFfmbAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityFfmbAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of that layout's hierarchy, because the layout id passed here
    // selects which binding class is built, and the cast assumes the result is of this type.
    return (ActivityFfmbAssociationBinding)bind(component, view, R.layout.activity_ffmb_association);
  }
}
