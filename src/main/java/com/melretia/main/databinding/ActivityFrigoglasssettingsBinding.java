/*
 * Exposes the views of the activity_frigoglasssettings layout, a next button, two radio buttons, a
 * label and the included toolbar, as typed final fields. Static factories either inflate that
 * layout or attach to a view already inflated from it. Each path ends in a ViewDataBinding helper
 * keyed by R.layout.activity_frigoglasssettings, which chooses the concrete subclass. Overloads
 * lacking a component argument use DataBindingUtil.getDefaultComponent().
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityFrigoglasssettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final RadioButton radioButtonFactoryWarehouse;

  @NonNull
  public final RadioButton radioButtonOutlet;

  /**
   * Holds the included toolbar's own binding, not a View; its views are reached through that
   * binding's fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtWhereDoingAssociation;

  /**
   * Called by the concrete subclass with views it has already found; _localFieldCount sizes the
   * parent's table of observed fields.
   */
  protected ActivityFrigoglasssettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnNext, RadioButton radioButtonFactoryWarehouse,
      RadioButton radioButtonOutlet, ToolbarBinding toolBarLayout,
      TextView txtWhereDoingAssociation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.radioButtonFactoryWarehouse = radioButtonFactoryWarehouse;
    this.radioButtonOutlet = radioButtonOutlet;
    this.toolBarLayout = toolBarLayout;
    this.txtWhereDoingAssociation = txtWhereDoingAssociation;
  }

  @NonNull
  public static ActivityFrigoglasssettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFrigoglasssettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root is used only for layout parameters and the new view is not
    // added to it.
    return ViewDataBinding.<ActivityFrigoglasssettingsBinding>inflateInternal(inflater, R.layout.activity_frigoglasssettings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFrigoglasssettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFrigoglasssettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no container layout parameters at this point.
    return ViewDataBinding.<ActivityFrigoglasssettingsBinding>inflateInternal(inflater, R.layout.activity_frigoglasssettings, null, false, component);
  }

  public static ActivityFrigoglasssettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFrigoglasssettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Works only on the root of a tree inflated from activity_frigoglasssettings, since that
    // layout id selects which binding is created before the cast.
    return (ActivityFrigoglasssettingsBinding)bind(component, view, R.layout.activity_frigoglasssettings);
  }
}
