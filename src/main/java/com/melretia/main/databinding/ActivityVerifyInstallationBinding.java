/*
 * Typed access to activity_verify_installation: the included toolbar's nested binding and four
 * TextViews, stored in final fields that the protected constructor sets once. The static inflate
 * and bind methods pass this layout's id to ViewDataBinding. Forms without a component argument
 * use DataBindingUtil's default component, and the deprecated forms take one from the caller.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityVerifyInstallationBinding extends ViewDataBinding {
  /**
   * Exposed as a binding, so the toolbar's own views are reached through it rather than through
   * fields here.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtDoorStatusValue;

  @NonNull
  public final TextView txtMacAddressLabel;

  @NonNull
  public final TextView txtMacAddressValue;

  @NonNull
  public final TextView txtStatus;

  /**
   * Arguments come in field-name order, which differs from slot order in the subclass. For
   * example, txtDoorStatusValue is the second view argument but comes from slot 5.
   */
  protected ActivityVerifyInstallationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ToolbarBinding toolBarLayout, TextView txtDoorStatusValue,
      TextView txtMacAddressLabel, TextView txtMacAddressValue, TextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolBarLayout = toolBarLayout;
    this.txtDoorStatusValue = txtDoorStatusValue;
    this.txtMacAddressLabel = txtMacAddressLabel;
    this.txtMacAddressValue = txtMacAddressValue;
    this.txtStatus = txtStatus;
  }

  @NonNull
  public static ActivityVerifyInstallationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVerifyInstallationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The caller's component is passed through together with this layout's id.
    return ViewDataBinding.<ActivityVerifyInstallationBinding>inflateInternal(inflater, R.layout.activity_verify_installation, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVerifyInstallationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVerifyInstallationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach leave the inflated view unattached, with its layout params
    // unresolved.
    return ViewDataBinding.<ActivityVerifyInstallationBinding>inflateInternal(inflater, R.layout.activity_verify_installation, null, false, component);
  }

  public static ActivityVerifyInstallationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVerifyInstallationBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must be the root of
    // activity_verify_installation; a binding for another layout fails the cast.
    return (ActivityVerifyInstallationBinding)bind(component, view, R.layout.activity_verify_installation);
  }
}
