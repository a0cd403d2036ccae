/*
 * Exposes the views of the activity_track_aon_association layout as public final fields of an
 * abstract data-binding class, and adds static factories to create it. A caller gets an instance
 * in one of two ways: inflate the layout through an inflate overload, or wrap an already inflated
 * root view with bind. Both routes end in the ViewDataBinding library, which builds the concrete
 * implementation for this layout id and passes each view into the protected constructor. The
 * fields are assigned once there and never reassigned, so a reference read from the binding stays
 * the same for the binding's whole life.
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
 * Abstract, so the library can supply the generated implementation; this type holds view
 * references only and declares no binding variables of its own.
 */
public abstract class ActivityTrackAonAssociationBinding extends ViewDataBinding {
  /**
   * The two LinearLayout fields are containers; every other field except toolBarLayout is a single
   * widget.
   */
  @NonNull
  public final LinearLayout advertisementOffLayout;

  @NonNull
  public final LinearLayout advertisementOnLayout;

  /**
   * The two EditText fields are the only editable inputs here; read their text straight from the
   * widget, since no binding variable backs them.
   */
  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final EditText edtDeviceSerialNumber;

  /**
   * Most ImageView fields pair with a TextView sharing the same suffix, such as
   * imgAdvertisementFrequency with txtAdvertisementFrequency; imgBleStatus, imgSetRTC and
   * imgUpdateHeartbeatInteral have no matching TextView.
   */
  @NonNull
  public final ImageView imgAdvertisementFrequency;

  @NonNull
  public final ImageView imgAdvertisementOff;

  @NonNull
  public final ImageView imgAdvertisementOn;

  @NonNull
  public final ImageView imgBatteryTaskInterval;

  @NonNull
  public final ImageView imgBeaconframe;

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
  public final ImageView imgGlobalTXPower;

  @NonNull
  public final ImageView imgIBeaconBroadcast;

  @NonNull
  public final ImageView imgIBeaconMajorMinor;

  @NonNull
  public final ImageView imgIBeaconUUID;

  @NonNull
  public final ImageView imgMainTaskInterval;

  @NonNull
  public final ImageView imgSaveAssociationStatus;

  @NonNull
  public final ImageView imgSaveCoolerSN;

  @NonNull
  public final ImageView imgSetRTC;

  @NonNull
  public final ImageView imgUpdateHeartbeatInteral;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding for the included toolbar layout rather than a View; reach its widgets through
   * its own fields. It is invalidated and executed together with this binding.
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
  public final TextView txtBatteryTaskInterval;

  @NonNull
  public final TextView txtBeaconframe;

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
  public final TextView txtGlobalTXPower;

  @NonNull
  public final TextView txtIBeaconBroadcast;

  @NonNull
  public final TextView txtIBeaconMajorMinor;

  @NonNull
  public final TextView txtIBeaconUUID;

  @NonNull
  public final TextView txtMacAddressLabel;

  @NonNull
  public final TextView txtMacaddress;

  @NonNull
  public final TextView txtMainTaskInterval;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSaveAssociationStatus;

  @NonNull
  public final TextView txtSaveCoolerSN;

  /**
   * Parameters follow the field order exactly, and the implementation passes views positionally
   * from its slot array. Adding, removing or reordering a parameter without changing that caller
   * either throws a ClassCastException at runtime or, when the types happen to match, silently
   * wires the wrong view to a field.
   */
  protected ActivityTrackAonAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout advertisementOffLayout,
      LinearLayout advertisementOnLayout, EditText edtCoolerSN, EditText edtDeviceSerialNumber,
      ImageView imgAdvertisementFrequency, ImageView imgAdvertisementOff,
      ImageView imgAdvertisementOn, ImageView imgBatteryTaskInterval, ImageView imgBeaconframe,
      ImageView imgBleStatus, ImageView imgEddystoneTLMBroadcast, ImageView imgEddystoneUID,
      ImageView imgEddystoneUIDBroadcast, ImageView imgEddystoneURL,
      ImageView imgEddystoneURLBroadcast, ImageView imgGlobalTXPower,
      ImageView imgIBeaconBroadcast, ImageView imgIBeaconMajorMinor, ImageView imgIBeaconUUID,
      ImageView imgMainTaskInterval, ImageView imgSaveAssociationStatus, ImageView imgSaveCoolerSN,
      ImageView imgSetRTC, ImageView imgUpdateHeartbeatInteral, ProgressBar progressBar,
      ToolbarBinding toolBarLayout, TextView txtAdvertisementFrequency, TextView txtAdvertisementOff,
      TextView txtAdvertisementOn, TextView txtBTSNLabel, TextView txtBatteryTaskInterval,
      TextView txtBeaconframe, TextView txtCoolerSNLabel, TextView txtDeviceStatus,
      TextView txtEddystoneTLMBroadcast, TextView txtEddystoneUID, TextView txtEddystoneUIDBroadcast,
      TextView txtEddystoneURL, TextView txtEddystoneURLBroadcast, TextView txtFirmware,
      TextView txtGlobalTXPower, TextView txtIBeaconBroadcast, TextView txtIBeaconMajorMinor,
      TextView txtIBeaconUUID, TextView txtMacAddressLabel, TextView txtMacaddress,
      TextView txtMainTaskInterval, TextView txtMessage, TextView txtSaveAssociationStatus,
      TextView txtSaveCoolerSN) {
    // _localFieldCount tells the base class how many observable slots to track; the implementation
    // passes 1, for the toolbar binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.advertisementOffLayout = advertisementOffLayout;
    this.advertisementOnLayout = advertisementOnLayout;
    this.edtCoolerSN = edtCoolerSN;
    this.edtDeviceSerialNumber = edtDeviceSerialNumber;
    this.imgAdvertisementFrequency = imgAdvertisementFrequency;
    this.imgAdvertisementOff = imgAdvertisementOff;
    this.imgAdvertisementOn = imgAdvertisementOn;
    this.imgBatteryTaskInterval = imgBatteryTaskInterval;
    this.imgBeaconframe = imgBeaconframe;
    this.imgBleStatus = imgBleStatus;
    this.imgEddystoneTLMBroadcast = imgEddystoneTLMBroadcast;
    this.imgEddystoneUID = imgEddystoneUID;
    this.imgEddystoneUIDBroadcast = imgEddystoneUIDBroadcast;
    this.imgEddystoneURL = imgEddystoneURL;
    this.imgEddystoneURLBroadcast = imgEddystoneURLBroadcast;
    this.imgGlobalTXPower = imgGlobalTXPower;
    this.imgIBeaconBroadcast = imgIBeaconBroadcast;
    this.imgIBeaconMajorMinor = imgIBeaconMajorMinor;
    this.imgIBeaconUUID = imgIBeaconUUID;
    this.imgMainTaskInterval = imgMainTaskInterval;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetRTC = imgSetRTC;
    this.imgUpdateHeartbeatInteral = imgUpdateHeartbeatInteral;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtAdvertisementFrequency = txtAdvertisementFrequency;
    this.txtAdvertisementOff = txtAdvertisementOff;
    this.txtAdvertisementOn = txtAdvertisementOn;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtBatteryTaskInterval = txtBatteryTaskInterval;
    this.txtBeaconframe = txtBeaconframe;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEddystoneTLMBroadcast = txtEddystoneTLMBroadcast;
    this.txtEddystoneUID = txtEddystoneUID;
    this.txtEddystoneUIDBroadcast = txtEddystoneUIDBroadcast;
    this.txtEddystoneURL = txtEddystoneURL;
    this.txtEddystoneURLBroadcast = txtEddystoneURLBroadcast;
    this.txtFirmware = txtFirmware;
    this.txtGlobalTXPower = txtGlobalTXPower;
    this.txtIBeaconBroadcast = txtIBeaconBroadcast;
    this.txtIBeaconMajorMinor = txtIBeaconMajorMinor;
    this.txtIBeaconUUID = txtIBeaconUUID;
    this.txtMacAddressLabel = txtMacAddressLabel;
    this.txtMacaddress = txtMacaddress;
    this.txtMainTaskInterval = txtMainTaskInterval;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
  }

  /**
   * Uses the default component held by DataBindingUtil. That component is null unless the app
   * installed one with setDefaultComponent.
   */
  @NonNull
  public static ActivityTrackAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTrackAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout id and returns the binding the library maps to it,
    // cast here to this type.
    return ViewDataBinding.<ActivityTrackAonAssociationBinding>inflateInternal(inflater, R.layout.activity_track_aon_association, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with no parent, so the caller must attach the returned root itself, for
   * example through setContentView.
   */
  @NonNull
  public static ActivityTrackAonAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTrackAonAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false flag are what make this overload detached.
    return ViewDataBinding.<ActivityTrackAonAssociationBinding>inflateInternal(inflater, R.layout.activity_track_aon_association, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout without inflating it again.
   */
  public static ActivityTrackAonAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTrackAonAssociationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library builds the binding from the view's tree; the cast assumes view is the root
    // inflated from activity_track_aon_association.
    return (ActivityTrackAonAssociationBinding)bind(component, view, R.layout.activity_track_aon_association);
  }
}
