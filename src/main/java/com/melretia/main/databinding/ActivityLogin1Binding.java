/*
 * Gives typed, non-null handles to the views of the activity_login_1 layout. These are a logo,
 * username and password edit texts, two TextInputLayout fields, a login button, labels, three
 * guidelines and a constraint Group. There is no nested binding, so every field is a widget.
 * Instances come from the static inflate overloads or from bind on an existing tree, and each path
 * ends in ViewDataBinding with the layout id.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract holder; a subclass finds the views and passes them to the constructor, after which the
 * final fields cannot change.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityLogin1Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final AppCompatButton btnLogin;

  /**
   * A ConstraintLayout Group; setting its visibility applies to every view it references, not to
   * the Group alone.
   */
  @NonNull
  public final Group changeLanguageGroup;

  /**
   * Guidelines only position other views and draw nothing; they are held here like any other view
   * with an id.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final AppCompatImageView imgLogo;

  @NonNull
  public final AppCompatTextView txtChangeLanguage;

  @NonNull
  public final AppCompatTextView txtChangeLanguageLabel;

  @NonNull
  public final AppCompatTextView txtHubMacAddress;

  /**
   * The TextInputLayout fields are distinct from the editable txtPassword and txtUserName, which
   * are the AppCompatEditText fields that take typed input.
   */
  @NonNull
  public final TextInputLayout txtInputPassword;

  @NonNull
  public final TextInputLayout txtInputUserName;

  @NonNull
  public final AppCompatTextView txtLoginLabel;

  @NonNull
  public final AppCompatTextView txtLoginSubLabel;

  @NonNull
  public final AppCompatEditText txtPassword;

  @NonNull
  public final AppCompatTextView txtResetPassword;

  @NonNull
  public final AppCompatTextView txtServerSelect;

  @NonNull
  public final AppCompatEditText txtUserName;

  @NonNull
  public final AppCompatTextView txtVersion;

  /**
   * Assigns each argument to the field of the same name; the parameter order is fixed, so a
   * subclass must pass views in this sequence.
   */
  protected ActivityLogin1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView appCompatTextView, AppCompatButton btnLogin, Group changeLanguageGroup,
      Guideline guidelineEnd, Guideline guidelineHorizontal, Guideline guidelineStart,
      AppCompatImageView imgLogo, AppCompatTextView txtChangeLanguage,
      AppCompatTextView txtChangeLanguageLabel, AppCompatTextView txtHubMacAddress,
      TextInputLayout txtInputPassword, TextInputLayout txtInputUserName,
      AppCompatTextView txtLoginLabel, AppCompatTextView txtLoginSubLabel,
      AppCompatEditText txtPassword, AppCompatTextView txtResetPassword,
      AppCompatTextView txtServerSelect, AppCompatEditText txtUserName,
      AppCompatTextView txtVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appCompatTextView = appCompatTextView;
    this.btnLogin = btnLogin;
    this.changeLanguageGroup = changeLanguageGroup;
    this.guidelineEnd = guidelineEnd;
    this.guidelineHorizontal = guidelineHorizontal;
    this.guidelineStart = guidelineStart;
    this.imgLogo = imgLogo;
    this.txtChangeLanguage = txtChangeLanguage;
    this.txtChangeLanguageLabel = txtChangeLanguageLabel;
    this.txtHubMacAddress = txtHubMacAddress;
    this.txtInputPassword = txtInputPassword;
    this.txtInputUserName = txtInputUserName;
    this.txtLoginLabel = txtLoginLabel;
    this.txtLoginSubLabel = txtLoginSubLabel;
    this.txtPassword = txtPassword;
    this.txtResetPassword = txtResetPassword;
    this.txtServerSelect = txtServerSelect;
    this.txtUserName = txtUserName;
    this.txtVersion = txtVersion;
  }

  /**
   * Inflates activity_login_1 with the default DataBindingComponent; root may be null, and
   * attachToRoot decides whether the tree joins root.
   */
  @NonNull
  public static ActivityLogin1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLogin1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding built for it, using the caller's
    // component, which may be null.
    return ViewDataBinding.<ActivityLogin1Binding>inflateInternal(inflater, R.layout.activity_login_1, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and leaves the new tree detached.
   */
  @NonNull
  public static ActivityLogin1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLogin1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLogin1Binding>inflateInternal(inflater, R.layout.activity_login_1, null, false, component);
  }

  /**
   * Binds to a tree already inflated from activity_login_1 instead of inflating again.
   */
  public static ActivityLogin1Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLogin1Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base ViewDataBinding result to this type.
    return (ActivityLogin1Binding)bind(component, view, R.layout.activity_login_1);
  }
}
