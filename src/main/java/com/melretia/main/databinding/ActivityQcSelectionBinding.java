/*
 * Holds typed references to the online and offline QC buttons and the included toolbar binding of
 * activity_qc_selection, and gives static factories to produce one. The inflate and bind overloads
 * without a component pass DataBindingUtil's default component to the ones that take it. Those
 * call ViewDataBinding with R.layout.activity_qc_selection. A concrete subclass assigns the three
 * final fields from the mapped views.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityQcSelectionBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOfflineQC;

  @NonNull
  public final Button btnOnlineQC;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * The subclass passes the views it resolved; _localFieldCount sets how many observed local
   * fields ViewDataBinding will track.
   */
  protected ActivityQcSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOfflineQC, Button btnOnlineQC, ToolbarBinding toolBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOfflineQC = btnOfflineQC;
    this.btnOnlineQC = btnOnlineQC;
    this.toolBarLayout = toolBarLayout;
  }

  @NonNull
  public static ActivityQcSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false the tree is not added to root, which then only supplies layout
    // parameters.
    return ViewDataBinding.<ActivityQcSelectionBinding>inflateInternal(inflater, R.layout.activity_qc_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityQcSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQcSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so binding.getRoot() stays detached until the caller adds it.
    return ViewDataBinding.<ActivityQcSelectionBinding>inflateInternal(inflater, R.layout.activity_qc_selection, null, false, component);
  }

  public static ActivityQcSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQcSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // Works on a view already inflated from activity_qc_selection; the base bind result is cast to
    // this type.
    return (ActivityQcSelectionBinding)bind(component, view, R.layout.activity_qc_selection);
  }
}
