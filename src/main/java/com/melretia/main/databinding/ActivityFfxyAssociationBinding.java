/*
 * Holds typed references to one layout's views: two EditTexts, several ImageViews and TextViews,
 * three LinearLayouts, a ProgressBar, and the included toolbar's own binding. Each reference is
 * set once in the constructor and exposed as a public final field. The static inflate overloads
 * create the layout R.layout.activity_ffxy_association through ViewDataBinding.inflateInternal,
 * and the bind overloads attach to a root view that is already inflated. The overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent(). A concrete subclass must
 * supply the views and the local field count through the protected constructor, and must implement
 * the binding logic.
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
 * Declares fields and factory methods only; invalidateAll, executeBindings and the other abstract
 * ViewDataBinding methods must come from the subclass.
 */
public abstract class ActivityFfxyAssociationBinding extends ViewDataBinding {
    /**
     * These are the two editable fields. As with every field here, the reference is fixed at
     * construction, so only the view's contents can change afterwards.
     */
    @NonNull
    public final EditText edtBTSN;
    @NonNull
    public final EditText edtCoolerSN;
    @NonNull
    public final ImageView imgBleStatus;
    /**
     * The ImageView fields are in alphabetical order, not screen order, and the constructor takes
     * them in that same order. Parameters of the same type are not checked against each other, so
     * a subclass that passes two ImageViews in swapped order still compiles but wires the wrong
     * view to the field.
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
    public final ImageView imgConfigureIBeaconMajorMinor;
    @NonNull
    public final ImageView imgConfigureIBeaconUUID;
    @NonNull
    public final ImageView imgConfigureMainTaskInterval;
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
     * This is the only ProgressBar field. Nothing in this class sets its visibility or progress,
     * so callers manage it.
     */
    @NonNull
    public final ProgressBar progressBar;
    /**
     * These three fields are typed as LinearLayout. The subclass's cast must match the view type
     * in the layout, or construction throws ClassCastException.
     */
    @NonNull
    public final LinearLayout saveCoolerSNLayout;
    @NonNull
    public final LinearLayout setAdvertisementOFFLayout;
    @NonNull
    public final LinearLayout setAdvertisementONLayout;
    /**
     * This field holds a nested binding, not a View. The ToolbarBinding of the included layout has
     * its own views and pending-binding state, which the subclass must keep in step with this one.
     */
    @NonNull
    public final ToolbarBinding toolBarLayout;
    /**
     * Like the ImageViews, the TextView fields follow alphabetical order in the constructor.
     * txtMACAddressLabel and txtMacAddress differ only in letter case, so mixing up those two
     * arguments compiles silently.
     */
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
    public final TextView txtConfigureIBeaconMajorMinor;
    @NonNull
    public final TextView txtConfigureIBeaconUUID;
    @NonNull
    public final TextView txtConfigureMainTaskInterval;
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
    protected ActivityFfxyAssociationBinding(Object _bindingComponent, View _root,
        int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ImageView imgBleStatus,
        ImageView imgConfigureBatteryTaskInterval, ImageView imgConfigureEddystoneTLMBroadcast,
        ImageView imgConfigureEddystoneUID, ImageView imgConfigureEddystoneUIDBroadcast,
        ImageView imgConfigureEddystoneURL, ImageView imgConfigureEddystoneURLBroadcast,
        ImageView imgConfigureIBeaconBroadcast, ImageView imgConfigureIBeaconMajorMinor,
        ImageView imgConfigureIBeaconUUID, ImageView imgConfigureMainTaskInterval,
        ImageView imgEnableIBeaconEddystoneFrame, ImageView imgSaveAssociationStatus,
        ImageView imgSaveCoolerSN, ImageView imgSetAdvertisementOFF, ImageView imgSetAdvertisementON,
        ImageView imgSetRTC, ImageView imgUpdateAdvertisementFrequency,
        ImageView imgUpdateGlobalTXPower, ImageView imgUpdateHeartbeatInterval,
        ProgressBar progressBar, LinearLayout saveCoolerSNLayout,
        LinearLayout setAdvertisementOFFLayout, LinearLayout setAdvertisementONLayout,
        ToolbarBinding toolBarLayout, TextView txtBTSNLabel,
        TextView txtConfigureBatteryTaskInterval, TextView txtConfigureEddystoneTLMBroadcast,
        TextView txtConfigureEddystoneUID, TextView txtConfigureEddystoneUIDBroadcast,
        TextView txtConfigureEddystoneURL, TextView txtConfigureEddystoneURLBroadcast,
        TextView txtConfigureIBeaconBroadcast, TextView txtConfigureIBeaconMajorMinor,
        TextView txtConfigureIBeaconUUID, TextView txtConfigureMainTaskInterval,
        TextView txtCoolerSNLabel, TextView txtDeviceStatus, TextView txtEnableIBeaconEddystoneFrame,
        TextView txtFirmware, TextView txtMACAddressLabel, TextView txtMacAddress,
        TextView txtMessage, TextView txtSaveAssociationStatus, TextView txtSaveCoolerSN,
        TextView txtSetAdvertisementOFF, TextView txtSetAdvertisementON, TextView txtSetRTC,
        TextView txtUpdateAdvertisementFrequency, TextView txtUpdateGlobalTXPower,
        TextView txtUpdateHeartbeatInterval) {
        // Java requires super(...) to run first, so ViewDataBinding is set up before any view
        // field here is assigned.
        super(_bindingComponent, _root, _localFieldCount);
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
        this.imgConfigureIBeaconMajorMinor = imgConfigureIBeaconMajorMinor;
        this.imgConfigureIBeaconUUID = imgConfigureIBeaconUUID;
        this.imgConfigureMainTaskInterval = imgConfigureMainTaskInterval;
        this.imgEnableIBeaconEddystoneFrame = imgEnableIBeaconEddystoneFrame;
        this.imgSaveAssociationStatus = imgSaveAssociationStatus;
        this.imgSaveCoolerSN = imgSaveCoolerSN;
        this.imgSetAdvertisementOFF = imgSetAdvertisementOFF;
        this.imgSetAdvertisementON = imgSetAdvertisementON;
        this.imgSetRTC = imgSetRTC;
        this.imgUpdateAdvertisementFrequency = imgUpdateAdvertisementFrequency;
        this.imgUpdateGlobalTXPower = imgUpdateGlobalTXPower;
        this.imgUpdateHeartbeatInterval = imgUpdateHeartbeatInterval;
        this.progressBar = progressBar;
        this.saveCoolerSNLayout = saveCoolerSNLayout;
        this.setAdvertisementOFFLayout = setAdvertisementOFFLayout;
        this.setAdvertisementONLayout = setAdvertisementONLayout;
        this.toolBarLayout = toolBarLayout;
        this.txtBTSNLabel = txtBTSNLabel;
        this.txtConfigureBatteryTaskInterval = txtConfigureBatteryTaskInterval;
        this.txtConfigureEddystoneTLMBroadcast = txtConfigureEddystoneTLMBroadcast;
        this.txtConfigureEddystoneUID = txtConfigureEddystoneUID;
        this.txtConfigureEddystoneUIDBroadcast = txtConfigureEddystoneUIDBroadcast;
        this.txtConfigureEddystoneURL = txtConfigureEddystoneURL;
        this.txtConfigureEddystoneURLBroadcast = txtConfigureEddystoneURLBroadcast;
        this.txtConfigureIBeaconBroadcast = txtConfigureIBeaconBroadcast;
        this.txtConfigureIBeaconMajorMinor = txtConfigureIBeaconMajorMinor;
        this.txtConfigureIBeaconUUID = txtConfigureIBeaconUUID;
        this.txtConfigureMainTaskInterval = txtConfigureMainTaskInterval;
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
     * Uses the default component. With attachToRoot true the inflated tree is added to root. A
     * non-null root also supplies layout params even when the tree is not attached.
     */
    @NonNull
    public static ActivityFfxyAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates R.layout.activity_ffxy_association through inflateInternal and returns the binding
     * created for that layout; component may be null.
     */
    @Deprecated
    @NonNull
    public static ActivityFfxyAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityFfxyAssociationBinding>inflateInternal(inflater, R.layout.activity_ffxy_association, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the result is detached and gets no parent layout params. The
     * caller must add getRoot() to the view hierarchy itself, for example with setContentView.
     */
    @NonNull
    public static ActivityFfxyAssociationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Behaves like the four-argument form with a null parent and attachToRoot false, but takes an
     * explicit component.
     */
    @Deprecated
    @NonNull
    public static ActivityFfxyAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
        return ViewDataBinding.<ActivityFfxyAssociationBinding>inflateInternal(inflater, R.layout.activity_ffxy_association, null, false, component);
    }
    /**
     * Meant for a view already inflated from this layout; uses the default component.
     */
    public static ActivityFfxyAssociationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityFfxyAssociationBinding bind(@NonNull View view,
      @Nullable Object component) {
        // Resolves the view against the activity_ffxy_association layout id and casts the returned
        // binding to this type.
        return (ActivityFfxyAssociationBinding)bind(component, view, R.layout.activity_ffxy_association);
    }
}
