/*
 * Gives typed access to the views of dialog_qc_response: a title and a message text, a continue
 * button, a plain View, and the LinearLayout that is the layout's root. Instances come from the
 * static inflate methods, which build the view tree, or from bind, which wraps an already inflated
 * tree. The constructor only stores the views passed in.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class DialogQcResponseBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogContinue;

  /**
   * The concrete subclass fills this with slot 0 of the bindings array, which is the root, so it
   * is the same object that getRoot() returns.
   */
  @NonNull
  public final LinearLayout rootDialogLayout;

  @NonNull
  public final TextView txtDialogMessage;

  @NonNull
  public final TextView txtDialogTitle;

  /**
   * Typed only as View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View viewOne;

  /**
   * Parameters are in alphabetical order, and the subclass must pass its binding slots in this
   * same order.
   */
  protected DialogQcResponseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDialogContinue, LinearLayout rootDialogLayout, TextView txtDialogMessage,
      TextView txtDialogTitle, View viewOne) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogContinue = btnDialogContinue;
    this.rootDialogLayout = rootDialogLayout;
    this.txtDialogMessage = txtDialogMessage;
    this.txtDialogTitle = txtDialogTitle;
    this.viewOne = viewOne;
  }

  @NonNull
  public static DialogQcResponseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQcResponseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.dialog_qc_response and returns the binding typed as this
    // class.
    return ViewDataBinding.<DialogQcResponseBinding>inflateInternal(inflater, R.layout.dialog_qc_response, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the caller must attach getRoot(), for example as a dialog's
   * content view.
   */
  @NonNull
  public static DialogQcResponseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogQcResponseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogQcResponseBinding>inflateInternal(inflater, R.layout.dialog_qc_response, null, false, component);
  }

  public static DialogQcResponseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogQcResponseBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding the base bind builds, and the cast narrows its
    // ViewDataBinding result.
    return (DialogQcResponseBinding)bind(component, view, R.layout.dialog_qc_response);
  }
}
