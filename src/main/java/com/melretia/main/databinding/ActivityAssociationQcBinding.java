/*
 * Exposes the twelve views of activity_association_qc as final typed fields: two EditTexts, an
 * ImageView, a ProgressBar, seven TextViews and the included toolbar's ToolbarBinding. Callers get
 * an instance from inflate, which builds the layout, or from bind, which wraps a tree already
 * built from it. Both routes leave the view lookup to the ViewDataBinding base class, and the
 * constructor only stores what it is given.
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

public abstract class ActivityAssociationQcBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageView imgBleStatus;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The toolbar is an included layout, so it is exposed as its own binding rather than as a View.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtDeviceStatus;

  @NonNull
  public final TextView txtFirmware;

  @NonNull
  public final TextView txtFrigoQCOfflineBTSN;

  @NonNull
  public final TextView txtFrigoQCOfflineCoolerSN;

  @NonNull
  public final TextView txtFrigoQCOfflineMacAddress;

  @NonNull
  public final TextView txtMacAddress;

  @NonNull
  public final TextView txtMessage;

  /**
   * Protected, so only subclasses construct it, passing views they have already located;
   * _localFieldCount tells the base class how many observable fields to track.
   */
  protected ActivityAssociationQcBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ImageView imgBleStatus,
      ProgressBar progressBar, ToolbarBinding toolBarLayout, TextView txtDeviceStatus,
      TextView txtFirmware, TextView txtFrigoQCOfflineBTSN, TextView txtFrigoQCOfflineCoolerSN,
      TextView txtFrigoQCOfflineMacAddress, TextView txtMacAddress, TextView txtMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.imgBleStatus = imgBleStatus;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtDeviceStatus = txtDeviceStatus;
    this.txtFirmware = txtFirmware;
    this.txtFrigoQCOfflineBTSN = txtFrigoQCOfflineBTSN;
    this.txtFrigoQCOfflineCoolerSN = txtFrigoQCOfflineCoolerSN;
    this.txtFrigoQCOfflineMacAddress = txtFrigoQCOfflineMacAddress;
    this.txtMacAddress = txtMacAddress;
    this.txtMessage = txtMessage;
  }

  /**
   * With attachToRoot true, the layout is added to root; with it false, root may be null and only
   * supplies layout parameters.
   */
  @NonNull
  public static ActivityAssociationQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component instead of the default one; because it is marked deprecated, new
   * code uses the three-argument form above.
   */
  @Deprecated
  @NonNull
  public static ActivityAssociationQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationQcBinding>inflateInternal(inflater, R.layout.activity_association_qc, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the returned root view is detached.
   */
  @NonNull
  public static ActivityAssociationQcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAssociationQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationQcBinding>inflateInternal(inflater, R.layout.activity_association_qc, null, false, component);
  }

  /**
   * Wraps a tree already inflated from activity_association_qc rather than building a new one; the
   * default component is null unless one has been set.
   */
  public static ActivityAssociationQcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssociationQcBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAssociationQcBinding)bind(component, view, R.layout.activity_association_qc);
  }
}
