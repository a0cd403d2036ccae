/*
 * Exposes the views of dialog_serial_number as typed fields: one EditText and two buttons. The
 * static inflate methods create the view tree from that layout, and bind wraps a tree that already
 * exists. Both go through ViewDataBinding helpers keyed by R.layout.dialog_serial_number, and the
 * constructor only records the views it receives.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class DialogSerialNumberBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnSave;

  /**
   * Only the view reference is kept. The binding holds no copy of the entered text, so read it
   * from this view when it is needed.
   */
  @NonNull
  public final EditText edtSerialNumber;

  /**
   * Argument order is btnClose, btnSave, edtSerialNumber. The two Button parameters share a type,
   * so swapping them would still compile.
   */
  protected DialogSerialNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClose, Button btnSave, EditText edtSerialNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.edtSerialNumber = edtSerialNumber;
  }

  @NonNull
  public static DialogSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. root supplies layout params, and it becomes the parent
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogSerialNumberBinding>inflateInternal(inflater, R.layout.dialog_serial_number, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSerialNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation, with root null and attachToRoot false.
    return ViewDataBinding.<DialogSerialNumberBinding>inflateInternal(inflater, R.layout.dialog_serial_number, null, false, component);
  }

  public static DialogSerialNumberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSerialNumberBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a ViewDataBinding.
    return (DialogSerialNumberBinding)bind(component, view, R.layout.dialog_serial_number);
  }
}
