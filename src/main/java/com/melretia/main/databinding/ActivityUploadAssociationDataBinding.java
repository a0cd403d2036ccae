/*
 * Holds typed references to the views of the activity_upload_association_data layout: one Button,
 * a ProgressBar, eight TextViews and the included toolbar binding. It offers the same inflate and
 * bind factories as the track-association binding. The library creates the concrete implementation
 * and supplies the views through the protected constructor, after which the fields are never
 * reassigned.
 */
package com.melretia.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.R;

public abstract class ActivityUploadAssociationDataBinding extends ViewDataBinding {
  /**
   * The only Button in this binding; any click handling must be attached by the caller, since
   * nothing here sets one.
   */
  @NonNull
  public final Button btnFailAssociationView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Included toolbar binding rather than a View; reach its widgets through its own fields.
   */
  @NonNull
  public final ToolbarBinding toolBarLayout;

  /**
   * Three TextViews start with Current and three have close but not identical names without it,
   * e.g. txtCurrentUploadedAssociatedCount beside txtUploadedAssociatedDeviceCount, so pick fields
   * by full name.
   */
  @NonNull
  public final TextView txtCurrentFailUploadAssociationCount;

  @NonNull
  public final TextView txtCurrentOfflineAssociatedCount;

  @NonNull
  public final TextView txtCurrentUploadedAssociatedCount;

  @NonNull
  public final TextView txtDoNotCloseInstruction;

  @NonNull
  public final TextView txtFailUploadAssociationDeviceCount;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtOfflineAssociatedCount;

  @NonNull
  public final TextView txtUploadedAssociatedDeviceCount;

  /**
   * Parameter order must match the implementation's positional arguments. A mismatch means a
   * runtime cast failure or a wrongly wired view.
   */
  protected ActivityUploadAssociationDataBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnFailAssociationView, ProgressBar progressBar,
      ToolbarBinding toolBarLayout, TextView txtCurrentFailUploadAssociationCount,
      TextView txtCurrentOfflineAssociatedCount, TextView txtCurrentUploadedAssociatedCount,
      TextView txtDoNotCloseInstruction, TextView txtFailUploadAssociationDeviceCount,
      TextView txtMessage, TextView txtOfflineAssociatedCount,
      TextView txtUploadedAssociatedDeviceCount) {
    // _localFieldCount sizes the base class's table of observed slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFailAssociationView = btnFailAssociationView;
    this.progressBar = progressBar;
    this.toolBarLayout = toolBarLayout;
    this.txtCurrentFailUploadAssociationCount = txtCurrentFailUploadAssociationCount;
    this.txtCurrentOfflineAssociatedCount = txtCurrentOfflineAssociatedCount;
    this.txtCurrentUploadedAssociatedCount = txtCurrentUploadedAssociatedCount;
    this.txtDoNotCloseInstruction = txtDoNotCloseInstruction;
    this.txtFailUploadAssociationDeviceCount = txtFailUploadAssociationDeviceCount;
    this.txtMessage = txtMessage;
    this.txtOfflineAssociatedCount = txtOfflineAssociatedCount;
    this.txtUploadedAssociatedDeviceCount = txtUploadedAssociatedDeviceCount;
  }

  /**
   * Uses DataBindingUtil's default component, which is null unless the app installed one.
   */
  @NonNull
  public static ActivityUploadAssociationDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUploadAssociationDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed layout id; root and attachToRoot keep their LayoutInflater meaning.
    return ViewDataBinding.<ActivityUploadAssociationDataBinding>inflateInternal(inflater, R.layout.activity_upload_association_data, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUploadAssociationDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUploadAssociationDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the caller must attach the returned root itself.
    return ViewDataBinding.<ActivityUploadAssociationDataBinding>inflateInternal(inflater, R.layout.activity_upload_association_data, null, false, component);
  }

  public static ActivityUploadAssociationDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUploadAssociationDataBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root inflated from activity_upload_association_data, for which
    // the library builds this binding type.
    return (ActivityUploadAssociationDataBinding)bind(component, view, R.layout.activity_upload_association_data);
  }
}
