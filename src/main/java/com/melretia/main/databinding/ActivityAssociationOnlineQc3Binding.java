/*
 * Holds typed references to the eight views of the activity_association_online_qc3 layout: two
 * EditTexts, five TextViews and the included toolbar's ToolbarBinding, so callers can reach them
 * without findViewById. Callers get an instance from inflate, which builds the view tree from that
 * layout, or from bind, which wraps a tree that already exists. Both routes leave the view lookup
 * and the binding bookkeeping to the ViewDataBinding base class. Every view field is final and is
 * set once in the constructor.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityAssociationOnlineQc3Binding extends ViewDataBinding {
  @NonNull
  public final EditText edtBTSN;

  @NonNull
  public final EditText edtCoolerSN;

  /**
   * The toolbar is an included layout, so it is exposed as its own binding object rather than as a
   * plain View.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtAssociationStatus;

  @NonNull
  public final TextView txtFrigoQCOnlineBTSN;

  @NonNull
  public final TextView txtFrigoQCOnlineCoolerSN;

  @NonNull
  public final TextView txtFrigoQCOnlineMacAddress;

  @NonNull
  public final TextView txtMacAddress;

  /**
   * Only subclasses call this, passing views they have already found; _localFieldCount tells the
   * base class how many observable fields it must track.
   */
  protected ActivityAssociationOnlineQc3Binding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edtBTSN, EditText edtCoolerSN, ToolbarBinding toolBarLayout,
      TextView txtAssociationStatus, TextView txtFrigoQCOnlineBTSN,
      TextView txtFrigoQCOnlineCoolerSN, TextView txtFrigoQCOnlineMacAddress, TextView txtMacAddress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtBTSN = edtBTSN;
    this.edtCoolerSN = edtCoolerSN;
    this.toolBarLayout = toolBarLayout;
    this.txtAssociationStatus = txtAssociationStatus;
    this.txtFrigoQCOnlineBTSN = txtFrigoQCOnlineBTSN;
    this.txtFrigoQCOnlineCoolerSN = txtFrigoQCOnlineCoolerSN;
    this.txtFrigoQCOnlineMacAddress = txtFrigoQCOnlineMacAddress;
    this.txtMacAddress = txtMacAddress;
  }

  /**
   * With attachToRoot true, the new layout is added to root; with it false, root only supplies
   * layout parameters and may be null.
   */
  @NonNull
  public static ActivityAssociationOnlineQc3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAssociationOnlineQc3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationOnlineQc3Binding>inflateInternal(inflater, R.layout.activity_association_online_qc3, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view is detached and has no parent layout
   * parameters.
   */
  @NonNull
  public static ActivityAssociationOnlineQc3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAssociationOnlineQc3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationOnlineQc3Binding>inflateInternal(inflater, R.layout.activity_association_online_qc3, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from activity_association_online_qc3 instead of building a
   * new one, using the default component, which is null unless one has been set.
   */
  public static ActivityAssociationOnlineQc3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssociationOnlineQc3Binding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityAssociationOnlineQc3Binding)bind(component, view, R.layout.activity_association_online_qc3);
  }
}
