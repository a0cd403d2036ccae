/*
 * Holds typed references to the seven views of activity_cooler_check_qc: a Button, an EditText, an
 * ImageButton, three TextViews and the included toolbar's ToolbarBinding. Callers obtain an
 * instance from inflate, which builds the layout, or from bind, which wraps a tree already built
 * from it. In both cases the ViewDataBinding base class performs the lookup, and the constructor
 * assigns each final field once.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityCoolerCheckQcBinding extends ViewDataBinding {
  @NonNull
  public final Button btnEnterManuallyBarcode;

  @NonNull
  public final EditText edtCoolerSN;

  @NonNull
  public final ImageButton imageButtonScan;

  /**
   * The toolbar is an included layout, so it is exposed as its own binding object.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtCoolerCheckScanBarcode;

  @NonNull
  public final TextView txtCoolerCheckText;

  @NonNull
  public final TextView txtCoolerSN;

  /**
   * Only subclasses call this, passing views already located; _localFieldCount is the number of
   * observable fields the base class must track.
   */
  protected ActivityCoolerCheckQcBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnEnterManuallyBarcode, EditText edtCoolerSN,
      ImageButton imageButtonScan, ToolbarBinding toolBarLayout, TextView txtCoolerCheckScanBarcode,
      TextView txtCoolerCheckText, TextView txtCoolerSN) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnterManuallyBarcode = btnEnterManuallyBarcode;
    this.edtCoolerSN = edtCoolerSN;
    this.imageButtonScan = imageButtonScan;
    this.toolBarLayout = toolBarLayout;
    this.txtCoolerCheckScanBarcode = txtCoolerCheckScanBarcode;
    this.txtCoolerCheckText = txtCoolerCheckText;
    this.txtCoolerSN = txtCoolerSN;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root; with it false, root, which may
   * be null, is used only for layout parameters.
   */
  @NonNull
  public static ActivityCoolerCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that takes an explicit component instead of the default one.
   */
  @Deprecated
  @NonNull
  public static ActivityCoolerCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCoolerCheckQcBinding>inflateInternal(inflater, R.layout.activity_cooler_check_qc, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root is detached and has no parent layout parameters.
   */
  @NonNull
  public static ActivityCoolerCheckQcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCoolerCheckQcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCoolerCheckQcBinding>inflateInternal(inflater, R.layout.activity_cooler_check_qc, null, false, component);
  }

  /**
   * Wraps an existing tree of activity_cooler_check_qc instead of inflating a new one, using the
   * default component, which is null unless one has been set.
   */
  public static ActivityCoolerCheckQcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form with an explicit component; the returned binding is cast to this class.
   */
  @Deprecated
  public static ActivityCoolerCheckQcBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCoolerCheckQcBinding)bind(component, view, R.layout.activity_cooler_check_qc);
  }
}
