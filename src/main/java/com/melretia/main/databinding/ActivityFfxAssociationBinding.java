/*
 * Holds typed, final references to the id-tagged views of R.layout.activity_ffx_association and to
 * the binding of its included toolbar. It also offers static factories that inflate the layout or
 * attach to an existing view. The protected constructor receives views already looked up and
 * stores each in the field of the same name, so code using the binding reads widgets directly
 * instead of searching the tree. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with this one layout id, and overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). Fields are fixed once set: a second inflate yields a
 * separate binding over a separate view tree.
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
 * Abstract, with no binding logic of its own: only the fields, the protected constructor and the
 * factories are defined here.
 */
public abstract class ActivityFfxAssociationBinding extends ViewDataBinding {
  /**
   * One of only two LinearLayout references. Setting visibility on a container applies to
   * everything inside it.
   */
  @NonNull
  public final LinearLayout advertisementOffLayout;

  @NonNull
  public final LinearLayout advertisementOnLayout;

  /**
   * The two EditText fields are the only editable inputs referenced by this binding.
   */
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  /**
   * The ImageView fields run from here to imgSetRTC, 20 in all. The constructor assigns them in
   * this same order.
   */
  @NonNull
  public final ImageView imgAdvertisementOFF;

  @NonNull
  public final ImageView imgAdvertisementON;

  @NonNull
  public final ImageView imgAdvtFrequency;

  @NonNull
  public final ImageView imgBatteryTaskInterval;

  @NonNull
  public final ImageView imgBeaconFrames;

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
  public final ImageView imgHeartbeatInterval;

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

  /**
   * The single ProgressBar; its visibility or progress is changed through this reference.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * A nested binding for the included toolbar layout, not a view. The toolbar's widgets are
   * reached through that binding's own fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * The TextView fields run from here to the end of the list, 26 in all. Each one is assigned
   * directly from the matching constructor parameter.
   */
  @NonNull
  public final TextView txtAdvertisementOFF;

  @NonNull
  public final TextView txtAdvertisementON;

  @NonNull
  public final TextView txtAdvtFrequency;

  @NonNull
  public final TextView txtBTSNLabel;

  @NonNull
  public final TextView txtBatteryTaskInterval;

  @NonNull
  public final TextView txtBeaconFrames;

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
  public final TextView txtHeartbeatInterval;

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
  public final TextView txtMainTaskInterval;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSaveAssociationStatus;

  @NonNull
  public final TextView txtSaveCoolerSN;

  @NonNull
  public final TextView txtSetRTC;

  /**
   * After the three base-class arguments come 52 references: 2 LinearLayouts, 2 EditTexts, 20
   * ImageViews, one ProgressBar, the toolbar binding and 26 TextViews. Each is stored as passed,
   * so passing two same-typed views swapped compiles and binds the wrong widget.
   */
  protected ActivityFfxAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout advertisementOffLayout, LinearLayout advertisementOnLayout,
      EditText edtBTSN, EditText edtCoolerSN, ImageView imgAdvertisementOFF,
      ImageView imgAdvertisementON, ImageView imgAdvtFrequency, ImageView imgBatteryTaskInterval,
      ImageView imgBeaconFrames, ImageView imgBleStatus, ImageView imgEddystoneTLMBroadcast,
      ImageView imgEddystoneUID, ImageView imgEddystoneUIDBroadcast, ImageView imgEddystoneURL,
      ImageView imgEddystoneURLBroadcast, ImageView imgGlobalTXPower,
      ImageView imgHeartbeatInterval, ImageView imgIBeaconBroadcast, ImageView imgIBeaconMajorMinor,
      ImageView imgIBeaconUUID, ImageView imgMainTaskInterval, ImageView imgSaveAssociationStatus,
      ImageView imgSaveCoolerSN, ImageView imgSetRTC, ProgressBar progressBar,
      ToolbarBinding toolBarLayout, TextView txtAdvertisementOFF, TextView txtAdvertisementON,
      TextView txtAdvtFrequency, TextView txtBTSNLabel, TextView txtBatteryTaskInterval,
      TextView txtBeaconFrames, TextView txtCoolerSNLabel, TextView txtDeviceStatus,
      TextView txtEddystoneTLMBroadcast, TextView txtEddystoneUID,
      TextView txtEddystoneUIDBroadcast, TextView txtEddystoneURL,
      TextView txtEddystoneURLBroadcast, TextView txtFirmware, TextView txtGlobalTXPower,
      TextView txtHeartbeatInterval, TextView txtIBeaconBroadcast, TextView txtIBeaconMajorMinor,
      TextView txtIBeaconUUID, TextView txtMacAddress, TextView txtMacAddressLabel,
      TextView txtMainTaskInterval, TextView txtMessage, TextView txtSaveAssociationStatus,
      TextView txtSaveCoolerSN, TextView txtSetRTC) {
    // Only _localFieldCount reaches the base class, which sizes its table of observed fields from
    // it. The views stored below are not observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.advertisementOffLayout = advertisementOffLayout;
    this.advertisementOnLayout = advertisementOnLayout;
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgAdvertisementOFF = imgAdvertisementOFF;
    this.imgAdvertisementON = imgAdvertisementON;
    this.imgAdvtFrequency = imgAdvtFrequency;
    this.imgBatteryTaskInterval = imgBatteryTaskInterval;
    this.imgBeaconFrames = imgBeaconFrames;
    this.imgBleStatus = imgBleStatus;
    this.imgEddystoneTLMBroadcast = imgEddystoneTLMBroadcast;
    this.imgEddystoneUID = imgEddystoneUID;
    this.imgEddystoneUIDBroadcast = imgEddystoneUIDBroadcast;
    this.imgEddystoneURL = imgEddystoneURL;
    this.imgEddystoneURLBroadcast = imgEddystoneURLBroadcast;
    this.imgGlobalTXPower = imgGlobalTXPower;
    this.imgHeartbeatInterval = imgHeartbeatInterval;
    this.imgIBeaconBroadcast = imgIBeaconBroadcast;
    this.imgIBeaconMajorMinor = imgIBeaconMajorMinor;
    this.imgIBeaconUUID = imgIBeaconUUID;
    this.imgMainTaskInterval = imgMainTaskInterval;
    this.imgSaveAssociationStatus = imgSaveAssociationStatus;
    this.imgSaveCoolerSN = imgSaveCoolerSN;
    this.imgSetRTC = imgSetRTC;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtAdvertisementOFF = txtAdvertisementOFF;
    this.txtAdvertisementON = txtAdvertisementON;
    this.txtAdvtFrequency = txtAdvtFrequency;
    this.txtBTSNLabel = txtBTSNLabel;
    this.txtBatteryTaskInterval = txtBatteryTaskInterval;
    this.txtBeaconFrames = txtBeaconFrames;
    this.txtCoolerSNLabel = txtCoolerSNLabel;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtEddystoneTLMBroadcast = txtEddystoneTLMBroadcast;
    this.txtEddystoneUID = txtEddystoneUID;
    this.txtEddystoneUIDBroadcast = txtEddystoneUIDBroadcast;
    this.txtEddystoneURL = txtEddystoneURL;
    this.txtEddystoneURLBroadcast = txtEddystoneURLBroadcast;
    this.txtFirmware = txtFirmware;
    this.txtGlobalTXPower = txtGlobalTXPower;
    this.txtHeartbeatInterval = txtHeartbeatInterval;
    this.txtIBeaconBroadcast = txtIBeaconBroadcast;
    this.txtIBeaconMajorMinor = txtIBeaconMajorMinor;
    this.txtIBeaconUUID = txtIBeaconUUID;
    this.txtMacAddress = txtMacAddress;
    this.txtMacAddressLabel = txtMacAddressLabel;
    this.txtMainTaskInterval = txtMainTaskInterval;
    this.txtMessage = txtMessage;
    this.txtSaveAssociationStatus = txtSaveAssociationStatus;
    this.txtSaveCoolerSN = txtSaveCoolerSN;
    this.txtSetRTC = txtSetRTC;
  }

  @NonNull
  public static ActivityFfxAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that fills in the default component and delegates to the four-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFfxAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root. With false, root only supplies
    // layout params, and root may be null.
    return ViewDataBinding.<ActivityFfxAssociationBinding>inflateInternal(inflater, R.layout.activity_ffx_association, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFfxAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload using the default component with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFfxAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the returned root has no parent layout
    // params until it is added to a container.
    return ViewDataBinding.<ActivityFfxAssociationBinding>inflateInternal(inflater, R.layout.activity_ffx_association, null, false, component);
  }

  public static ActivityFfxAssociationBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFfxAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view's binding to be of this type, so the view passed in must be the
    // root of activity_ffx_association.
    return (ActivityFfxAssociationBinding)bind(component, view, R.layout.activity_ffx_association);
  }
}
