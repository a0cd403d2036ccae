/*
 * Declares the view references for R.layout.qc_overview_child_list_item: pairs of text views, one
 * named as a label and one as a value, for OK, for errors numbered 3 through 15, and for a total
 * error count, plus one LinearLayout. The class is abstract; QcOverviewChildListItemBindingImpl
 * fills the 31 fields by mapping view ids to array slots and calling the constructor. inflate
 * creates a new tree from the layout and bind wraps one already inflated, both through the base
 * class. No variable setters are declared, so callers set text on the views directly.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class QcOverviewChildListItemBinding extends ViewDataBinding {
  /**
   * The numbered value views run from 3 to 15; there are no txtError1 or txtError2 fields.
   */
  @NonNull
  public final TextView txtError10;

  @NonNull
  public final TextView txtError11;

  @NonNull
  public final TextView txtError12;

  @NonNull
  public final TextView txtError13;

  @NonNull
  public final TextView txtError14;

  @NonNull
  public final TextView txtError15;

  @NonNull
  public final TextView txtError3;

  @NonNull
  public final TextView txtError4;

  @NonNull
  public final TextView txtError5;

  @NonNull
  public final TextView txtError6;

  @NonNull
  public final TextView txtError7;

  @NonNull
  public final TextView txtError8;

  @NonNull
  public final TextView txtError9;

  /**
   * Each txtLabelErrorN pairs with txtErrorN for the same N from 3 to 15; in the Impl's id map the
   * label takes the slot just before its value, e.g. txtLabelError10 at 17 and txtError10 at 18.
   */
  @NonNull
  public final TextView txtLabelError10;

  @NonNull
  public final TextView txtLabelError11;

  @NonNull
  public final TextView txtLabelError12;

  @NonNull
  public final TextView txtLabelError13;

  @NonNull
  public final TextView txtLabelError14;

  @NonNull
  public final TextView txtLabelError15;

  @NonNull
  public final TextView txtLabelError3;

  @NonNull
  public final TextView txtLabelError4;

  @NonNull
  public final TextView txtLabelError5;

  @NonNull
  public final TextView txtLabelError6;

  @NonNull
  public final TextView txtLabelError7;

  @NonNull
  public final TextView txtLabelError8;

  @NonNull
  public final TextView txtLabelError9;

  /**
   * txtLabelOK and txtOK form the first pair, at Impl slots 1 and 2.
   */
  @NonNull
  public final TextView txtLabelOK;

  @NonNull
  public final TextView txtLabelTotalErrorCount;

  @NonNull
  public final TextView txtOK;

  /**
   * Despite its name this is a LinearLayout; the Impl takes it from slot 0, the root of the
   * inflated tree.
   */
  @NonNull
  public final LinearLayout txtQcOverviewHeader;

  /**
   * Paired with txtLabelTotalErrorCount; these two take the last slots, 29 and 30, in the Impl's
   * id map.
   */
  @NonNull
  public final TextView txtTotalErrorCount;

  /**
   * Parameters follow field-name order, not error number, so 10 to 15 come before 3 to 9. A
   * subclass must match this order exactly, because all but one are TextView and a swap would
   * compile without complaint.
   */
  protected QcOverviewChildListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtError10, TextView txtError11, TextView txtError12,
      TextView txtError13, TextView txtError14, TextView txtError15, TextView txtError3,
      TextView txtError4, TextView txtError5, TextView txtError6, TextView txtError7,
      TextView txtError8, TextView txtError9, TextView txtLabelError10, TextView txtLabelError11,
      TextView txtLabelError12, TextView txtLabelError13, TextView txtLabelError14,
      TextView txtLabelError15, TextView txtLabelError3, TextView txtLabelError4,
      TextView txtLabelError5, TextView txtLabelError6, TextView txtLabelError7,
      TextView txtLabelError8, TextView txtLabelError9, TextView txtLabelOK,
      TextView txtLabelTotalErrorCount, TextView txtOK, LinearLayout txtQcOverviewHeader,
      TextView txtTotalErrorCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtError10 = txtError10;
    this.txtError11 = txtError11;
    this.txtError12 = txtError12;
    this.txtError13 = txtError13;
    this.txtError14 = txtError14;
    this.txtError15 = txtError15;
    this.txtError3 = txtError3;
    this.txtError4 = txtError4;
    this.txtError5 = txtError5;
    this.txtError6 = txtError6;
    this.txtError7 = txtError7;
    this.txtError8 = txtError8;
    this.txtError9 = txtError9;
    this.txtLabelError10 = txtLabelError10;
    this.txtLabelError11 = txtLabelError11;
    this.txtLabelError12 = txtLabelError12;
    this.txtLabelError13 = txtLabelError13;
    this.txtLabelError14 = txtLabelError14;
    this.txtLabelError15 = txtLabelError15;
    this.txtLabelError3 = txtLabelError3;
    this.txtLabelError4 = txtLabelError4;
    this.txtLabelError5 = txtLabelError5;
    this.txtLabelError6 = txtLabelError6;
    this.txtLabelError7 = txtLabelError7;
    this.txtLabelError8 = txtLabelError8;
    this.txtLabelError9 = txtLabelError9;
    this.txtLabelOK = txtLabelOK;
    this.txtLabelTotalErrorCount = txtLabelTotalErrorCount;
    this.txtOK = txtOK;
    this.txtQcOverviewHeader = txtQcOverviewHeader;
    this.txtTotalErrorCount = txtTotalErrorCount;
  }

  @NonNull
  public static QcOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout under root, adding it there only when attachToRoot is true.
    return ViewDataBinding.<QcOverviewChildListItemBinding>inflateInternal(inflater, R.layout.qc_overview_child_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static QcOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static QcOverviewChildListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and no attachment, so the new root has no layout parameters yet.
    return ViewDataBinding.<QcOverviewChildListItemBinding>inflateInternal(inflater, R.layout.qc_overview_child_list_item, null, false, component);
  }

  public static QcOverviewChildListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static QcOverviewChildListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the base class result to this type for the qc_overview_child_list_item
    // layout id.
    return (QcOverviewChildListItemBinding)bind(component, view, R.layout.qc_overview_child_list_item);
  }
}
