/*
 * Gives typed access to the two parts of activity_association_overview: an ExpandableListView and
 * the included toolbar's own ToolbarBinding. Instances come from inflate, which builds that
 * layout, or from bind, which wraps a view tree already built from it. The ViewDataBinding base
 * class does the view lookup itself. Both fields are final and are assigned once in the
 * constructor.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityAssociationOverviewBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableListView associationOverviewList;

  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * Called only by subclasses, which pass the views already found; _localFieldCount is the number
   * of observable fields the base class tracks.
   */
  protected ActivityAssociationOverviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ExpandableListView associationOverviewList, ToolbarBinding toolBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.associationOverviewList = associationOverviewList;
    this.toolBarLayout = toolBarLayout;
  }

  /**
   * With attachToRoot true, the layout is added to root; with it false, root, which may be null,
   * is used only for layout parameters.
   */
  @NonNull
  public static ActivityAssociationOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAssociationOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationOverviewBinding>inflateInternal(inflater, R.layout.activity_association_overview, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the returned root is detached and has no parent layout
   * parameters.
   */
  @NonNull
  public static ActivityAssociationOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAssociationOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAssociationOverviewBinding>inflateInternal(inflater, R.layout.activity_association_overview, null, false, component);
  }

  /**
   * Wraps an existing tree of this layout instead of inflating a new one; the default component is
   * null unless one has been set.
   */
  public static ActivityAssociationOverviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssociationOverviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityAssociationOverviewBinding)bind(component, view, R.layout.activity_association_overview);
  }
}
