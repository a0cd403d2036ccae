/*
 * Provides typed access to the four text views of dialog_upload_association. The inflate methods
 * create the view tree from that layout, optionally under a parent, and bind wraps a tree that is
 * already inflated. Each one delegates to ViewDataBinding with R.layout.dialog_upload_association
 * and uses the default component unless one is passed. The class stores views only, so any text
 * shown is set on these fields from outside.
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

public abstract class DialogUploadAssociationBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtAssociationUploadFailedCount;

  @NonNull
  public final TextView txtAssociationUploadSuccessCount;

  @NonNull
  public final TextView txtUploadAssociationCurrentMessage;

  @NonNull
  public final TextView txtUploadAssociationStatus;

  /**
   * Takes four TextView parameters in alphabetical order. The subclass must pass them in this
   * order, because the shared type gives no compile-time check.
   */
  protected DialogUploadAssociationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtAssociationUploadFailedCount,
      TextView txtAssociationUploadSuccessCount, TextView txtUploadAssociationCurrentMessage,
      TextView txtUploadAssociationStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtAssociationUploadFailedCount = txtAssociationUploadFailedCount;
    this.txtAssociationUploadSuccessCount = txtAssociationUploadSuccessCount;
    this.txtUploadAssociationCurrentMessage = txtUploadAssociationCurrentMessage;
    this.txtUploadAssociationStatus = txtUploadAssociationStatus;
  }

  @NonNull
  public static DialogUploadAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params, and with attachToRoot true the inflated view is also added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUploadAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return this class without a cast.
    return ViewDataBinding.<DialogUploadAssociationBinding>inflateInternal(inflater, R.layout.dialog_upload_association, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUploadAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUploadAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the same layout with no parent and without attaching it.
    return ViewDataBinding.<DialogUploadAssociationBinding>inflateInternal(inflater, R.layout.dialog_upload_association, null, false, component);
  }

  public static DialogUploadAssociationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUploadAssociationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding to create for the view, and its
    // ViewDataBinding result is cast here.
    return (DialogUploadAssociationBinding)bind(component, view, R.layout.dialog_upload_association);
  }
}
