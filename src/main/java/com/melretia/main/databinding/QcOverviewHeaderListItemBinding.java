/*
 * Wraps the single text view of R.layout.qc_overview_header_list_item in the final field
 * txtQcHeader, so a header row's text can be set directly. inflate builds a new tree from the
 * layout and bind wraps one inflated earlier; overloads without a component use DataBindingUtil's
 * default and defer to the deprecated versions, which pass the layout id to the base class.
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

public abstract class QcOverviewHeaderListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtQcHeader;

  /**
   * A subclass passes the one text view it found in the tree; the local field count goes to the
   * base class.
   */
  protected QcOverviewHeaderListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtQcHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtQcHeader = txtQcHeader;
  }

  @NonNull
  public static QcOverviewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcOverviewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the new tree to root; false only uses root for layout parameters.
    return ViewDataBinding.<QcOverviewHeaderListItemBinding>inflateInternal(inflater, R.layout.qc_overview_header_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static QcOverviewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcOverviewHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent, not attached, so the root view has no layout parameters until placed.
    return ViewDataBinding.<QcOverviewHeaderListItemBinding>inflateInternal(inflater, R.layout.qc_overview_header_list_item, null, false, component);
  }

  public static QcOverviewHeaderListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QcOverviewHeaderListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view should be the root of a qc_overview_header_list_item tree, since that layout id
    // selects the binding made for it.
    return (QcOverviewHeaderListItemBinding)bind(component, view, R.layout.qc_overview_header_list_item);
  }
}
