/*
 * Declares typed, final references to the id-tagged views of R.layout.activity_device_selection,
 * plus static factories that either inflate that layout or attach a binding to a view already
 * built from it. The protected constructor receives views already looked up and stores each in its
 * field, so callers read widgets such as rgDevices or btnStart directly without searching the
 * tree. Every inflate overload ends in ViewDataBinding.inflateInternal with this one layout id.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

/**
 * Abstract and without binding logic of its own. The constructor is protected, so code outside
 * this package and its subclasses gets instances from inflate or bind.
 */
public abstract class ActivityDeviceSelectionBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Group: setting its visibility applies the same visibility to every view it
   * references.
   */
  @NonNull
  public final Group associationUploadGroup;

  @NonNull
  public final AppCompatButton btnStart;

  /**
   * Guidelines draw nothing; they only serve as anchors for positioning other views.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final RadioButton radioButtonSmartTag;

  @NonNull
  public final RadioButton radioButtonSmartTagAon;

  @NonNull
  public final RadioButton radioButtonSmartTrackAON;

  @NonNull
  public final RadioButton radioButtonSollatekFFM2BB;

  @NonNull
  public final RadioButton radioButtonSollatekFFMB;

  @NonNull
  public final RadioButton radioButtonSollatekFFX;

  @NonNull
  public final RadioButton radioButtonSollatekFFXY;

  @NonNull
  public final RadioButton radioButtonSollatekGBR1;

  @NonNull
  public final RadioButton radioButtonSollatekJEA;

  @NonNull
  public final RadioGroup rgDevices;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayoutCompat scrollViewContainer;

  /**
   * A nested binding for the included toolbar rather than a view. The toolbar's widgets are
   * reached through that binding's own fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  @NonNull
  public final TextView txtAssociationUpload;

  @NonNull
  public final TextView txtSelectDeviceForAssociation;

  @NonNull
  public final View viewAssociationUpload;

  @NonNull
  public final View viewDeviceSelection;

  @NonNull
  public final View viewScroll;

  /**
   * Each argument is stored exactly as given. Only _localFieldCount goes to the base class, which
   * uses it to size its table of observed fields.
   */
  protected ActivityDeviceSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Group associationUploadGroup, AppCompatButton btnStart,
      Guideline guidelineEnd, Guideline guidelineStart, RadioButton radioButtonSmartTag,
      RadioButton radioButtonSmartTagAon, RadioButton radioButtonSmartTrackAON,
      RadioButton radioButtonSollatekFFM2BB, RadioButton radioButtonSollatekFFMB,
      RadioButton radioButtonSollatekFFX, RadioButton radioButtonSollatekFFXY,
      RadioButton radioButtonSollatekGBR1, RadioButton radioButtonSollatekJEA, RadioGroup rgDevices,
      ScrollView scrollView, LinearLayoutCompat scrollViewContainer, ToolbarBinding toolBarLayout,
      TextView txtAssociationUpload, TextView txtSelectDeviceForAssociation,
      View viewAssociationUpload, View viewDeviceSelection, View viewScroll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.associationUploadGroup = associationUploadGroup;
    this.btnStart = btnStart;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.radioButtonSmartTag = radioButtonSmartTag;
    this.radioButtonSmartTagAon = radioButtonSmartTagAon;
    this.radioButtonSmartTrackAON = radioButtonSmartTrackAON;
    this.radioButtonSollatekFFM2BB = radioButtonSollatekFFM2BB;
    this.radioButtonSollatekFFMB = radioButtonSollatekFFMB;
    this.radioButtonSollatekFFX = radioButtonSollatekFFX;
    this.radioButtonSollatekFFXY = radioButtonSollatekFFXY;
    this.radioButtonSollatekGBR1 = radioButtonSollatekGBR1;
    this.radioButtonSollatekJEA = radioButtonSollatekJEA;
    this.rgDevices = rgDevices;
    this.scrollView = scrollView;
    this.scrollViewContainer = scrollViewContainer;
    this.toolBarLayout = toolBarLayout;
    this.txtAssociationUpload = txtAssociationUpload;
    this.txtSelectDeviceForAssociation = txtSelectDeviceForAssociation;
    this.viewAssociationUpload = viewAssociationUpload;
    this.viewDeviceSelection = viewDeviceSelection;
    this.viewScroll = viewScroll;
  }

  @NonNull
  public static ActivityDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. attachToRoot follows LayoutInflater: true adds the new view to
    // root, and false uses root only to build layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_device_selection and returns its binding; component may be null.
    return ViewDataBinding.<ActivityDeviceSelectionBinding>inflateInternal(inflater, R.layout.activity_device_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned view is detached and has no parent layout params until
    // it is added to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceSelectionBinding>inflateInternal(inflater, R.layout.activity_device_selection, null, false, component);
  }

  public static ActivityDeviceSelectionBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of inflating a new one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view passed in must be the root of
    // activity_device_selection.
    return (ActivityDeviceSelectionBinding)bind(component, view, R.layout.activity_device_selection);
  }
}
