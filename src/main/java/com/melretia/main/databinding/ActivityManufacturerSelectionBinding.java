/*
 * Exposes the views of the activity_manufacturer_selection layout as final fields: a title
 * TextView, a RadioGroup, three RadioButtons and a Button. The binding is built either by
 * inflating that layout or by binding a view that already holds it. Factories without a component
 * argument fetch DataBindingUtil's default component and forward to deprecated overloads that pass
 * this layout's id to ViewDataBinding, and the subclass fills the fields through the protected
 * constructor.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityManufacturerSelectionBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final RadioButton rbFrigoglass;

  @NonNull
  public final RadioButton rbKalimsan;

  @NonNull
  public final RadioButton rbUBC;

  @NonNull
  public final RadioGroup rgManufacturer;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views the subclass found. _localFieldCount is passed up unchanged and is 0 from the
   * subclass, since the layout observes nothing.
   */
  protected ActivityManufacturerSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnNext, RadioButton rbFrigoglass, RadioButton rbKalimsan,
      RadioButton rbUBC, RadioGroup rgManufacturer, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.rbFrigoglass = rbFrigoglass;
    this.rbKalimsan = rbKalimsan;
    this.rbUBC = rbUBC;
    this.rgManufacturer = rgManufacturer;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityManufacturerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and forwards to the deprecated overload; when attachToRoot is
    // false, the parent only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityManufacturerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityManufacturerSelectionBinding>inflateInternal(inflater, R.layout.activity_manufacturer_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityManufacturerSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityManufacturerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so no parent layout parameters are applied.
    return ViewDataBinding.<ActivityManufacturerSelectionBinding>inflateInternal(inflater, R.layout.activity_manufacturer_selection, null, false, component);
  }

  public static ActivityManufacturerSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityManufacturerSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id chooses which binding is made, so the view should be the root of this layout.
    return (ActivityManufacturerSelectionBinding)bind(component, view, R.layout.activity_manufacturer_selection);
  }
}
