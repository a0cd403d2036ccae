/*
 * Typed access to the views of activity_smart_tag_aon_association. It holds forty-four final
 * fields, one of them a ToolbarBinding for the included toolbar, and the protected constructor
 * fills each field once from what a subclass passes in. Callers get an instance through the static
 * inflate and bind methods, which hand this layout's id to ViewDataBinding; the id decides which
 * binding class is built. The forms without a component argument fall back to DataBindingUtil's
 * default component, and the deprecated forms take one from the caller. The class keeps no state
 * beyond these view references.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

/**
 * Abstract because slot wiring, dirty tracking and rebinding are done by a subclass; this type
 * only exposes the views and the factory methods.
 */
public abstract class ActivitySmartTagAonAssociationBinding extends ViewDataBinding {
  /**
   * edtBTSN and edtCoolerSN are the only EditText fields; the rest are TextViews, ImageViews, one
   * ProgressBar and the toolbar binding.
   */
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  /**
   * Seventeen ImageView fields follow, sorted by name rather than by place in the layout. Sixteen
   * of them have a TextView of matching name further down, such as imgSetRTC and txtSetRtc;
   * imgBleStatus has no such partner.
   */
  @NonNull
  public final ImageView imgBeaconFrame;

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
  public final ImageView imgSetAdvertisementOn;

  @NonNull
  public final ImageView imgSetRTC;

  @NonNull
  public final ImageView imgUpdateAdvertisementFrequency;

  @NonNull
  public final ImageView imgUpdateGlobalTXPower;

  @NonNull
  public final ImageView imgUpdateHeartbeatInterval;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding, not a View. Invalidation, pending checks, the lifecycle owner and execution
   * are passed on to it by the subclass instead of being handled as for a plain view.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtBTSNLabel;

  @NonNull
  public final TextView txtBeaconFrame;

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
  public final TextView txtFirmware;

  @NonNull
  public final TextView txtIBeaconBroadcast;

  @NonNull
  public final TextView txtIBeaconMajorMinor;

  @NonNull
  public final TextView txtIBeaconUUID;

  @NonNull
  public final TextView txtMacAddress;

  @NonNull
  public final TextView txtMacAddressLabel;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSaveAssociationStatus;

  @NonNull
  public final TextView txtSaveCoolerSN;

  @NonNull
  public final TextView txtSetAdvertisementOn;

  @NonNull
  public final TextView txtSetRtc;

  @NonNull
  public final TextView txtUpdateAdvertisementFrequency;

  @NonNull
  public final TextView txtUpdateGlobalTXPower;

  @NonNull
  public final TextView txtUpdateHeartbeatInterval;

  /**
   * The subclass constructor must pass arguments in exactly this order. Twenty-three TextViews and
   * seventeen ImageViews share types, so a swapped pair still compiles but stores the wrong view
   * in a field. _localFieldCount goes to ViewDataBinding as the number of observed local fields.
   */
  protected ActivitySmartTagAonAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ImageView imgBeaconFrame,
      ImageView imgBleStatus, ImageView imgEddystoneTLMBroadcast, ImageView imgEddystoneUID,
      ImageView imgEddystoneUIDBroadcast, ImageView imgEddystoneURL,
      ImageView imgEddystoneURLBroadcast, ImageView imgIBeaconBroadcast,
      ImageView imgIBeaconMajorMinor, ImageView imgIBeaconUUID, ImageView imgSaveAssociationStatus,
      ImageView imgSaveCoolerSN, ImageView imgSetAdvertisementOn, ImageView imgSetRTC,
      ImageView imgUpdateAdvertisementFrequency, ImageView imgUpdateGlobalTXPower,
      ImageView imgUpdateHeartbeatInterval, ProgressBar progressBar, ToolbarBinding toolBarLayout,
      TextView txtBTSNLabel, TextView txtBeaconFrame, TextView txtCoolerSNLabel,
      TextView txtDeviceStatus, TextView txtEddystoneTLMBroadcast, TextView txtEddystoneUID,
      TextView txtEddystoneUIDBroadcast, TextView txtEddystoneURL,
      TextView txtEddystoneURLBroadcast, TextView txtFirmware, TextView txtIBeaconBroadcast,
      TextView txtIBeaconMajorMinor, TextView txtIBeaconUUID, TextView txtMacAddress,
      TextView txtMacAddressLabel, TextView txtMessage, TextView txtSaveAssociationStatus,
      TextView txtSaveCoolerSN, TextView txtSetAdvertisementOn, TextView txtSetRtc,
      TextView txtUpdateAdvertisementFrequency, TextView txtUpdateGlobalTXPower,
      TextView txtUpdateHeartbeatInterval) {
    // The superclass is set up first; the assignments below only store references and run no view
    // logic.
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgBeaconFrame = imgBeaconFrame;
    this.imgBleStatus = imgBleStatus;
    this.imgEddystoneTLMBroadcast = imgEddystoneTLMBroadcast;
    this.imgEddystoneUID = imgEddystoneUID;
    this.imgEddystoneUIDBroadcast = imgEddystoneUIDBroadcast;
    this.imgEddystoneURL = imgEddystoneURL;
    this.imgEddystoneURLBroadcast = imgEddystoneURLBroadcast;
    this.imgIBeaconBroadcast = imgIBeaconBroadcast;
    this.imgIBeaconMajorMinor = imgIBeaconMajorMinor;
    this.imgIBeaconUUID = imgIBeaconUUID;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetAdvertisementOn = imgSetAdvertisementOn;
    this.imgSetRTC = imgSetRTC;
    this.imgUpdateAdvertisementFrequency = imgUpdateAdvertisementFrequency;
    this.imgUpdateGlobalTXPower = imgUpdateGlobalTXPower;
    this.imgUpdateHeartbeatInterval = imgUpdateHeartbeatInterval;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtBeaconFrame = txtBeaconFrame;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEddystoneTLMBroadcast = txtEddystoneTLMBroadcast;
    this.txtEddystoneUID = txtEddystoneUID;
    this.txtEddystoneUIDBroadcast = txtEddystoneUIDBroadcast;
    this.txtEddystoneURL = txtEddystoneURL;
    this.txtEddystoneURLBroadcast = txtEddystoneURLBroadcast;
    this.txtFirmware = txtFirmware;
    this.txtIBeaconBroadcast = txtIBeaconBroadcast;
    this.txtIBeaconMajorMinor = txtIBeaconMajorMinor;
    this.txtIBeaconUUID = txtIBeaconUUID;
    this.txtMacAddress = txtMacAddress;
    this.txtMacAddressLabel = txtMacAddressLabel;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
    this.txtSetAdvertisementOn = txtSetAdvertisementOn;
    this.txtSetRtc = txtSetRtc;
    this.txtUpdateAdvertisementFrequency = txtUpdateAdvertisementFrequency;
    this.txtUpdateGlobalTXPower = txtUpdateGlobalTXPower;
    this.txtUpdateHeartbeatInterval = txtUpdateHeartbeatInterval;
  }

  /**
   * Uses the default component. When attachToRoot is false, root is used only to resolve the
   * inflated view's layout params and the view is not added to it.
   */
  @NonNull
  public static ActivitySmartTagAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form, but the caller picks the component, which is passed through
   * unchanged.
   */
  @Deprecated
  @NonNull
  public static ActivitySmartTagAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument only sets the static return type; the binding that is built depends on
    // R.layout.activity_smart_tag_aon_association.
    return ViewDataBinding.<ActivitySmartTagAonAssociationBinding>inflateInternal(inflater, R.layout.activity_smart_tag_aon_association, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root view's layout params stay unresolved until some container adds
   * the view.
   */
  @NonNull
  public static ActivitySmartTagAonAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySmartTagAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false are passed explicitly, so this form never attaches the inflated view
    // anywhere.
    return ViewDataBinding.<ActivitySmartTagAonAssociationBinding>inflateInternal(inflater, R.layout.activity_smart_tag_aon_association, null, false, component);
  }

  /**
   * For a view already inflated from this layout; the default component is filled in here.
   */
  public static ActivitySmartTagAonAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySmartTagAonAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup returns a general ViewDataBinding that is cast to this type, so the view must be
    // the root of activity_smart_tag_aon_association; a binding for any other layout fails the
    // cast.
    return (ActivitySmartTagAonAssociationBinding)bind(component, view, R.layout.activity_smart_tag_aon_association);
  }
}
