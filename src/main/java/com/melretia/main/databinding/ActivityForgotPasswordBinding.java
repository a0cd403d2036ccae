/*
 * Exposes the five views of the activity_forgot_password layout as final fields and offers static
 * factories that build the binding either by inflating that layout or by binding a view that
 * already holds it. Each factory without a component argument fetches DataBindingUtil's default
 * component and forwards to its deprecated twin, which hands this layout's id to ViewDataBinding.
 * The concrete subclass then locates the views and fills the fields through the protected
 * constructor.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityForgotPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button submitBtn;

  @NonNull
  public final EditText txtEmailAddress;

  @NonNull
  public final TextView txtForgotPassword;

  @NonNull
  public final TextView txtOr;

  @NonNull
  public final EditText txtUserName;

  /**
   * Stores the views the subclass has already located. _localFieldCount is passed up unchanged so
   * the base class can size its table of observed fields; the subclass passes 0, because this
   * layout observes nothing.
   */
  protected ActivityForgotPasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button submitBtn, EditText txtEmailAddress, TextView txtForgotPassword,
      TextView txtOr, EditText txtUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitBtn = submitBtn;
    this.txtEmailAddress = txtEmailAddress;
    this.txtForgotPassword = txtForgotPassword;
    this.txtOr = txtOr;
    this.txtUserName = txtUserName;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater rules: when attachToRoot is false, the parent
    // only supplies layout parameters and the inflated view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityForgotPasswordBinding>inflateInternal(inflater, R.layout.activity_forgot_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root gets no layout parameters from a parent and stays
    // detached.
    return ViewDataBinding.<ActivityForgotPasswordBinding>inflateInternal(inflater, R.layout.activity_forgot_password, null, false, component);
  }

  public static ActivityForgotPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgotPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding is built for the view, so the view should be the root of
    // an inflated activity_forgot_password layout.
    return (ActivityForgotPasswordBinding)bind(component, view, R.layout.activity_forgot_password);
  }
}
