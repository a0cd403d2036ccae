/*
 * Maps the app's data-binding layouts to their binding classes and turns a layout resource id plus
 * a tagged root view into the right ViewDataBinding. A static SparseIntArray turns each R.layout
 * id into a dense local number from 1 to 48, and getDataBinder switches on that number, checks the
 * view's tag against the one expected string and builds the binding. getLayoutId runs the other
 * way, from a tag string back to the R.layout id, using a HashMap in a nested holder class.
 * convertBrIdToString answers from a one-entry table, and collectDependencies hands back the base
 * adapters mapper. Every table is static, filled once at class load and only read afterward.
 */
package com.melretia.main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melretia.main.databinding.ActivityAssociationOnlineQc3BindingImpl;
import com.melretia.main.databinding.ActivityAssociationOverviewBindingImpl;
import com.melretia.main.databinding.ActivityAssociationQcBindingImpl;
import com.melretia.main.databinding.ActivityCoolerCheckQcBindingImpl;
import com.melretia.main.databinding.ActivityCoolerSnBindingImpl;
import com.melretia.main.databinding.ActivityCoolerSnQcBindingImpl;
import com.melretia.main.databinding.ActivityDeviceSelectionBindingImpl;
import com.melretia.main.databinding.ActivityFfm2bbAssociationBindingImpl;
import com.melretia.main.databinding.ActivityFfmbAssociationBindingImpl;
import com.melretia.main.databinding.ActivityFfxAssociationBindingImpl;
import com.melretia.main.databinding.ActivityFfxyAssociationBindingImpl;
import com.melretia.main.databinding.ActivityForgotPasswordBindingImpl;
import com.melretia.main.databinding.ActivityFrigoglassBtsnQcBindingImpl;
import com.melretia.main.databinding.ActivityFrigoglassfailassociationinfoBindingImpl;
import com.melretia.main.databinding.ActivityFrigoglasssettingsBindingImpl;
import com.melretia.main.databinding.ActivityFrigoglasssuccessassociationinfoBindingImpl;
import com.melretia.main.databinding.ActivityGbr1AssociationBindingImpl;
import com.melretia.main.databinding.ActivityJeaAssociationBindingImpl;
import com.melretia.main.databinding.ActivityLogin1BindingImpl;
import com.melretia.main.databinding.ActivityLoginBindingImpl;
import com.melretia.main.databinding.ActivityManufacturerSelectionBindingImpl;
import com.melretia.main.databinding.ActivityQcDataBindingImpl;
import com.melretia.main.databinding.ActivityQcDetailLayoutBindingImpl;
import com.melretia.main.databinding.ActivityQcOverviewLayoutBindingImpl;
import com.melretia.main.databinding.ActivityQcSelectionBindingImpl;
import com.melretia.main.databinding.ActivitySmartDeviceCheckQcBindingImpl;
import com.melretia.main.databinding.ActivitySmartDeviceSnBindingImpl;
import com.melretia.main.databinding.ActivitySmartTagAonAssociationBindingImpl;
import com.melretia.main.databinding.ActivitySmartTagAssociationBindingImpl;
import com.melretia.main.databinding.ActivityTrackAonAssociationBindingImpl;
import com.melretia.main.databinding.ActivityUploadAssociationDataBindingImpl;
import com.melretia.main.databinding.ActivityVerifyInstallationBindingImpl;
import com.melretia.main.databinding.AssociationOverviewChildListItemBindingImpl;
import com.melretia.main.databinding.DialogFailAssociationBindingImpl;
import com.melretia.main.databinding.DialogMessageBindingImpl;
import com.melretia.main.databinding.DialogQcDetailLayoutBindingImpl;
import com.melretia.main.databinding.DialogQcResponseBindingImpl;
import com.melretia.main.databinding.DialogSerialNumberBindingImpl;
import com.melretia.main.databinding.DialogSuccessAssociationBindingImpl;
import com.melretia.main.databinding.DialogUploadAssociationBindingImpl;
import com.melretia.main.databinding.ItemFailAssociationBindingImpl;
import com.melretia.main.databinding.ItemQcInfoBindingImpl;
import com.melretia.main.databinding.ItemSuccessAssociationBindingImpl;
import com.melretia.main.databinding.QcDetailChildListItemBindingImpl;
import com.melretia.main.databinding.QcOverviewChildListItemBindingImpl;
import com.melretia.main.databinding.QcOverviewHeaderListItemBindingImpl;
import com.melretia.main.databinding.SuccessAssociationChildListItemBindingImpl;
import com.melretia.main.databinding.ToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All lookup tables below are static and filled only in static initializers, so every instance of
 * this mapper shares the same read-only data, and no method here changes state after class loading
 * finishes.
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers run densely from 1 to 48 with no gaps. Zero is left unused on purpose,
   * because SparseIntArray.get returns 0 for a missing key, so 0 has to mean "layout not handled
   * here"; a new constant must take a positive value no other constant uses.
   */
  private static final int LAYOUT_ACTIVITYASSOCIATIONONLINEQC3 = 1;

  private static final int LAYOUT_ACTIVITYASSOCIATIONOVERVIEW = 2;

  private static final int LAYOUT_ACTIVITYASSOCIATIONQC = 3;

  private static final int LAYOUT_ACTIVITYCOOLERCHECKQC = 4;

  private static final int LAYOUT_ACTIVITYCOOLERSN = 5;

  private static final int LAYOUT_ACTIVITYCOOLERSNQC = 6;

  private static final int LAYOUT_ACTIVITYDEVICESELECTION = 7;

  private static final int LAYOUT_ACTIVITYFFM2BBASSOCIATION = 8;

  private static final int LAYOUT_ACTIVITYFFMBASSOCIATION = 9;

  private static final int LAYOUT_ACTIVITYFFXASSOCIATION = 10;

  private static final int LAYOUT_ACTIVITYFFXYASSOCIATION = 11;

  private static final int LAYOUT_ACTIVITYFORGOTPASSWORD = 12;

  private static final int LAYOUT_ACTIVITYFRIGOGLASSBTSNQC = 13;

  private static final int LAYOUT_ACTIVITYFRIGOGLASSFAILASSOCIATIONINFO = 14;

  private static final int LAYOUT_ACTIVITYFRIGOGLASSSETTINGS = 15;

  private static final int LAYOUT_ACTIVITYFRIGOGLASSSUCCESSASSOCIATIONINFO = 16;

  private static final int LAYOUT_ACTIVITYGBR1ASSOCIATION = 17;

  private static final int LAYOUT_ACTIVITYJEAASSOCIATION = 18;

  /**
   * Login and login1 get separate local numbers, 19 and 20, because activity_login and
   * activity_login_1 are separate resources with separate tags and separate binding classes.
   */
  private static final int LAYOUT_ACTIVITYLOGIN = 19;

  private static final int LAYOUT_ACTIVITYLOGIN1 = 20;

  private static final int LAYOUT_ACTIVITYMANUFACTURERSELECTION = 21;

  private static final int LAYOUT_ACTIVITYQCDATA = 22;

  private static final int LAYOUT_ACTIVITYQCDETAILLAYOUT = 23;

  private static final int LAYOUT_ACTIVITYQCOVERVIEWLAYOUT = 24;

  private static final int LAYOUT_ACTIVITYQCSELECTION = 25;

  private static final int LAYOUT_ACTIVITYSMARTDEVICECHECKQC = 26;

  private static final int LAYOUT_ACTIVITYSMARTDEVICESN = 27;

  private static final int LAYOUT_ACTIVITYSMARTTAGAONASSOCIATION = 28;

  private static final int LAYOUT_ACTIVITYSMARTTAGASSOCIATION = 29;

  private static final int LAYOUT_ACTIVITYTRACKAONASSOCIATION = 30;

  private static final int LAYOUT_ACTIVITYUPLOADASSOCIATIONDATA = 31;

  private static final int LAYOUT_ACTIVITYVERIFYINSTALLATION = 32;

  private static final int LAYOUT_ASSOCIATIONOVERVIEWCHILDLISTITEM = 33;

  private static final int LAYOUT_DIALOGFAILASSOCIATION = 34;

  private static final int LAYOUT_DIALOGMESSAGE = 35;

  private static final int LAYOUT_DIALOGQCDETAILLAYOUT = 36;

  private static final int LAYOUT_DIALOGQCRESPONSE = 37;

  private static final int LAYOUT_DIALOGSERIALNUMBER = 38;

  private static final int LAYOUT_DIALOGSUCCESSASSOCIATION = 39;

  private static final int LAYOUT_DIALOGUPLOADASSOCIATION = 40;

  private static final int LAYOUT_ITEMFAILASSOCIATION = 41;

  private static final int LAYOUT_ITEMQCINFO = 42;

  private static final int LAYOUT_ITEMSUCCESSASSOCIATION = 43;

  private static final int LAYOUT_QCDETAILCHILDLISTITEM = 44;

  private static final int LAYOUT_QCOVERVIEWCHILDLISTITEM = 45;

  private static final int LAYOUT_QCOVERVIEWHEADERLISTITEM = 46;

  private static final int LAYOUT_SUCCESSASSOCIATIONCHILDLISTITEM = 47;

  /**
   * 48 is the highest local number and also the count of layouts, which matches the initial
   * capacity given to both lookup tables; a new layout means a new constant, a new put in each
   * static block and a new switch case.
   */
  private static final int LAYOUT_TOOLBAR = 48;

  /**
   * Keyed by R.layout resource id, valued by the local number above; the 48 is only a capacity
   * hint, and a lookup of any id that was never put returns 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(48);

  static {
    // Java runs static initializers in textual order, so the SparseIntArray from the field above
    // already exists when this block fills it; each put pairs one R.layout id with exactly one
    // local constant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_association_online_qc3, LAYOUT_ACTIVITYASSOCIATIONONLINEQC3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_association_overview, LAYOUT_ACTIVITYASSOCIATIONOVERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_association_qc, LAYOUT_ACTIVITYASSOCIATIONQC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_cooler_check_qc, LAYOUT_ACTIVITYCOOLERCHECKQC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_cooler_sn, LAYOUT_ACTIVITYCOOLERSN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_cooler_sn_qc, LAYOUT_ACTIVITYCOOLERSNQC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_device_selection, LAYOUT_ACTIVITYDEVICESELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_ffm2bb_association, LAYOUT_ACTIVITYFFM2BBASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_ffmb_association, LAYOUT_ACTIVITYFFMBASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_ffx_association, LAYOUT_ACTIVITYFFXASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_ffxy_association, LAYOUT_ACTIVITYFFXYASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_forgot_password, LAYOUT_ACTIVITYFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_frigoglass_btsn_qc, LAYOUT_ACTIVITYFRIGOGLASSBTSNQC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_frigoglassfailassociationinfo, LAYOUT_ACTIVITYFRIGOGLASSFAILASSOCIATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_frigoglasssettings, LAYOUT_ACTIVITYFRIGOGLASSSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_frigoglasssuccessassociationinfo, LAYOUT_ACTIVITYFRIGOGLASSSUCCESSASSOCIATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_gbr1_association, LAYOUT_ACTIVITYGBR1ASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_jea_association, LAYOUT_ACTIVITYJEAASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    // The resource activity_login_1 maps to LAYOUT_ACTIVITYLOGIN1, so the underscore and digit in
    // the resource name vanish in the constant name; the two login layouts must not be crossed
    // here or the wrong binding class would be built.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_login_1, LAYOUT_ACTIVITYLOGIN1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_manufacturer_selection, LAYOUT_ACTIVITYMANUFACTURERSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_qc_data, LAYOUT_ACTIVITYQCDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_qc_detail_layout, LAYOUT_ACTIVITYQCDETAILLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_qc_overview_layout, LAYOUT_ACTIVITYQCOVERVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_qc_selection, LAYOUT_ACTIVITYQCSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_smart_device_check_qc, LAYOUT_ACTIVITYSMARTDEVICECHECKQC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_smart_device_sn, LAYOUT_ACTIVITYSMARTDEVICESN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_smart_tag_aon_association, LAYOUT_ACTIVITYSMARTTAGAONASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_smart_tag_association, LAYOUT_ACTIVITYSMARTTAGASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_track_aon_association, LAYOUT_ACTIVITYTRACKAONASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_upload_association_data, LAYOUT_ACTIVITYUPLOADASSOCIATIONDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.activity_verify_installation, LAYOUT_ACTIVITYVERIFYINSTALLATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.association_overview_child_list_item, LAYOUT_ASSOCIATIONOVERVIEWCHILDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_fail_association, LAYOUT_DIALOGFAILASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_message, LAYOUT_DIALOGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_qc_detail_layout, LAYOUT_DIALOGQCDETAILLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_qc_response, LAYOUT_DIALOGQCRESPONSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_serial_number, LAYOUT_DIALOGSERIALNUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_success_association, LAYOUT_DIALOGSUCCESSASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.dialog_upload_association, LAYOUT_DIALOGUPLOADASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.item_fail_association, LAYOUT_ITEMFAILASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.item_qc_info, LAYOUT_ITEMQCINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.item_success_association, LAYOUT_ITEMSUCCESSASSOCIATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.qc_detail_child_list_item, LAYOUT_QCDETAILCHILDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.qc_overview_child_list_item, LAYOUT_QCOVERVIEWCHILDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.qc_overview_header_list_item, LAYOUT_QCOVERVIEWHEADERLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.success_association_child_list_item, LAYOUT_SUCCESSASSOCIATIONCHILDLISTITEM);
    // Last of the 48 entries; if a put is dropped from this block, getDataBinder returns null for
    // that layout even though its switch case still exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melretia.main.R.layout.toolbar, LAYOUT_TOOLBAR);
  }

  /**
   * Resolves a single root view to its binding in three steps: translate the resource id to a
   * local number, require a non-null tag on the view, then match the tag in the switch. For
   * example, R.layout.toolbar maps to 48, and a view tagged "layout/toolbar_0" yields a new
   * ToolbarBindingImpl built from the component and view passed in.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId that belongs to no layout listed here, including one from another module, comes
    // back as 0 from SparseIntArray.get.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only ids with a positive local number go further; for any other id the method skips the tag
    // check entirely and falls to the final null return.
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known, so a view without a tag never throws when its
      // layout is not one of these 48; it just gets null.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag fails here with a plain RuntimeException, not
        // the IllegalArgumentException used for a wrong tag, so a caller catching only
        // IllegalArgumentException will not catch this case.
        throw new RuntimeException("view must have a tag");
      }
      // Each of the 48 cases either returns a new binding or throws, so for a known layout no path
      // reaches the null return after the switch; the switch key and the tag string must name the
      // same layout.
      switch(localizedLayoutId) {
        // Every case follows the same shape: the tag must equal the literal "layout/" plus the
        // resource name plus "_0", and only then is the matching BindingImpl created with the
        // component and view handed in.
        case  LAYOUT_ACTIVITYASSOCIATIONONLINEQC3: {
          // The equals call is made on the String literal, so a tag that is not a String, or a
          // String with different case or suffix, compares false and reaches the throw rather than
          // failing with a ClassCastException.
          if ("layout/activity_association_online_qc3_0".equals(tag)) {
            return new ActivityAssociationOnlineQc3BindingImpl(component, view);
          }
          // The message names the expected layout and appends the received tag, for example a view
          // tagged "layout/dialog_message_0" passed with the toolbar id ends in case 48 and
          // reports "The tag for toolbar is invalid. Received: layout/dialog_message_0".
          throw new IllegalArgumentException("The tag for activity_association_online_qc3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYASSOCIATIONOVERVIEW: {
          if ("layout/activity_association_overview_0".equals(tag)) {
            return new ActivityAssociationOverviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_association_overview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYASSOCIATIONQC: {
          if ("layout/activity_association_qc_0".equals(tag)) {
            return new ActivityAssociationQcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_association_qc is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOOLERCHECKQC: {
          if ("layout/activity_cooler_check_qc_0".equals(tag)) {
            return new ActivityCoolerCheckQcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cooler_check_qc is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOOLERSN: {
          if ("layout/activity_cooler_sn_0".equals(tag)) {
            return new ActivityCoolerSnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cooler_sn is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOOLERSNQC: {
          if ("layout/activity_cooler_sn_qc_0".equals(tag)) {
            return new ActivityCoolerSnQcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cooler_sn_qc is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICESELECTION: {
          if ("layout/activity_device_selection_0".equals(tag)) {
            return new ActivityDeviceSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFFM2BBASSOCIATION: {
          if ("layout/activity_ffm2bb_association_0".equals(tag)) {
            return new ActivityFfm2bbAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ffm2bb_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFFMBASSOCIATION: {
          if ("layout/activity_ffmb_association_0".equals(tag)) {
            return new ActivityFfmbAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ffmb_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFFXASSOCIATION: {
          if ("layout/activity_ffx_association_0".equals(tag)) {
            return new ActivityFfxAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ffx_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFFXYASSOCIATION: {
          if ("layout/activity_ffxy_association_0".equals(tag)) {
            return new ActivityFfxyAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ffxy_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGOTPASSWORD: {
          if ("layout/activity_forgot_password_0".equals(tag)) {
            return new ActivityForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRIGOGLASSBTSNQC: {
          if ("layout/activity_frigoglass_btsn_qc_0".equals(tag)) {
            return new ActivityFrigoglassBtsnQcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_frigoglass_btsn_qc is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRIGOGLASSFAILASSOCIATIONINFO: {
          if ("layout/activity_frigoglassfailassociationinfo_0".equals(tag)) {
            return new ActivityFrigoglassfailassociationinfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_frigoglassfailassociationinfo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRIGOGLASSSETTINGS: {
          if ("layout/activity_frigoglasssettings_0".equals(tag)) {
            return new ActivityFrigoglasssettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_frigoglasssettings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRIGOGLASSSUCCESSASSOCIATIONINFO: {
          if ("layout/activity_frigoglasssuccessassociationinfo_0".equals(tag)) {
            return new ActivityFrigoglasssuccessassociationinfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_frigoglasssuccessassociationinfo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBR1ASSOCIATION: {
          if ("layout/activity_gbr1_association_0".equals(tag)) {
            return new ActivityGbr1AssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gbr1_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYJEAASSOCIATION: {
          if ("layout/activity_jea_association_0".equals(tag)) {
            return new ActivityJeaAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_jea_association is invalid. Received: " + tag);
        }
        // The plain login layout expects "layout/activity_login_0", which differs from the login1
        // tag only by the "_1" before the final "_0", so the two strings must be kept exactly as
        // written.
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        // Here the resource name already ends in "_1", and the tag still adds its own "_0", giving
        // "layout/activity_login_1_0"; dropping either suffix would make every inflation of this
        // layout throw.
        case  LAYOUT_ACTIVITYLOGIN1: {
          if ("layout/activity_login_1_0".equals(tag)) {
            return new ActivityLogin1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMANUFACTURERSELECTION: {
          if ("layout/activity_manufacturer_selection_0".equals(tag)) {
            return new ActivityManufacturerSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_manufacturer_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQCDATA: {
          if ("layout/activity_qc_data_0".equals(tag)) {
            return new ActivityQcDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qc_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQCDETAILLAYOUT: {
          if ("layout/activity_qc_detail_layout_0".equals(tag)) {
            return new ActivityQcDetailLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qc_detail_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQCOVERVIEWLAYOUT: {
          if ("layout/activity_qc_overview_layout_0".equals(tag)) {
            return new ActivityQcOverviewLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qc_overview_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQCSELECTION: {
          if ("layout/activity_qc_selection_0".equals(tag)) {
            return new ActivityQcSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qc_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTDEVICECHECKQC: {
          if ("layout/activity_smart_device_check_qc_0".equals(tag)) {
            return new ActivitySmartDeviceCheckQcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_device_check_qc is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTDEVICESN: {
          if ("layout/activity_smart_device_sn_0".equals(tag)) {
            return new ActivitySmartDeviceSnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_device_sn is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTTAGAONASSOCIATION: {
          if ("layout/activity_smart_tag_aon_association_0".equals(tag)) {
            return new ActivitySmartTagAonAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_tag_aon_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTTAGASSOCIATION: {
          if ("layout/activity_smart_tag_association_0".equals(tag)) {
            return new ActivitySmartTagAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_tag_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRACKAONASSOCIATION: {
          if ("layout/activity_track_aon_association_0".equals(tag)) {
            return new ActivityTrackAonAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_track_aon_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPLOADASSOCIATIONDATA: {
          if ("layout/activity_upload_association_data_0".equals(tag)) {
            return new ActivityUploadAssociationDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_upload_association_data is invalid. Received: " + tag);
        }
        // The activity cases end here; the remaining cases cover list items, dialogs and the
        // toolbar, and follow the same return-or-throw rule.
        case  LAYOUT_ACTIVITYVERIFYINSTALLATION: {
          if ("layout/activity_verify_installation_0".equals(tag)) {
            return new ActivityVerifyInstallationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_installation is invalid. Received: " + tag);
        }
        // List-item layouts get a new binding on every call, one per view handed in, so the result
        // is not cached or reused across rows by this method.
        case  LAYOUT_ASSOCIATIONOVERVIEWCHILDLISTITEM: {
          if ("layout/association_overview_child_list_item_0".equals(tag)) {
            return new AssociationOverviewChildListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for association_overview_child_list_item is invalid. Received: " + tag);
        }
        // Dialog layouts are matched the same way as activities; only the resource name inside the
        // tag and the binding class change.
        case  LAYOUT_DIALOGFAILASSOCIATION: {
          if ("layout/dialog_fail_association_0".equals(tag)) {
            return new DialogFailAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fail_association is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMESSAGE: {
          if ("layout/dialog_message_0".equals(tag)) {
            return new DialogMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGQCDETAILLAYOUT: {
          if ("layout/dialog_qc_detail_layout_0".equals(tag)) {
            return new DialogQcDetailLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_qc_detail_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGQCRESPONSE: {
          if ("layout/dialog_qc_response_0".equals(tag)) {
            return new DialogQcResponseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_qc_response is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSERIALNUMBER: {
          if ("layout/dialog_serial_number_0".equals(tag)) {
            return new DialogSerialNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_serial_number is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSUCCESSASSOCIATION: {
          if ("layout/dialog_success_association_0".equals(tag)) {
            return new DialogSuccessAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_success_association is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPLOADASSOCIATION: {
          if ("layout/dialog_upload_association_0".equals(tag)) {
            return new DialogUploadAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_upload_association is invalid. Received: " + tag);
        }
        // item_fail_association and item_success_association are separate layouts with separate
        // local numbers, 41 and 43, and separate tags, so they must not share a case.
        case  LAYOUT_ITEMFAILASSOCIATION: {
          if ("layout/item_fail_association_0".equals(tag)) {
            return new ItemFailAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_fail_association is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMQCINFO: {
          if ("layout/item_qc_info_0".equals(tag)) {
            return new ItemQcInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_qc_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUCCESSASSOCIATION: {
          if ("layout/item_success_association_0".equals(tag)) {
            return new ItemSuccessAssociationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_success_association is invalid. Received: " + tag);
        }
        // The qc_detail and qc_overview child and header items are three distinct layouts, numbers
        // 44, 45 and 46, each with its own tag string and binding class.
        case  LAYOUT_QCDETAILCHILDLISTITEM: {
          if ("layout/qc_detail_child_list_item_0".equals(tag)) {
            return new QcDetailChildListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for qc_detail_child_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_QCOVERVIEWCHILDLISTITEM: {
          if ("layout/qc_overview_child_list_item_0".equals(tag)) {
            return new QcOverviewChildListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for qc_overview_child_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_QCOVERVIEWHEADERLISTITEM: {
          if ("layout/qc_overview_header_list_item_0".equals(tag)) {
            return new QcOverviewHeaderListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for qc_overview_header_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SUCCESSASSOCIATIONCHILDLISTITEM: {
          if ("layout/success_association_child_list_item_0".equals(tag)) {
            return new SuccessAssociationChildListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for success_association_child_list_item is invalid. Received: " + tag);
        }
        // Toolbar is the final case, local number 48; a layout added after it must get 49 and a
        // matching case, or its id will map to a number the switch does not handle.
        case  LAYOUT_TOOLBAR: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP; a null result tells the
    // caller this mapper has no binding for that id.
    return null;
  }

  /**
   * The multi-view form uses the same id lookup and tag rule, but only the first view's tag is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null at once, before the lookup, so views[0] below is never
    // read on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view method: an unknown id gives 0 and leads straight to the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only index 0 is examined; tags on the other views in the array are never read here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // As in the single-view method, a known layout whose first view has no tag throws a
        // RuntimeException.
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after a non-null tag every known id falls through to the null
      // return below.
      switch(localizedLayoutId) {
      }
    }
    // Every path that does not throw ends here with null, whether the id is unknown or known.
    return null;
  }

  /**
   * Turns a tag string back into its R.layout id, the reverse of the tag check in getDataBinder;
   * for example "layout/toolbar_0" returns R.layout.toolbar, which getDataBinder then maps to
   * local number 48.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched; 0 is never a valid resource id, so it serves
    // as the not-found answer.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup triggers its class initialization, so the 48-entry
    // map is built on the first call to this method and not when the outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing, so a tag missing from the map returns 0 instead of
    // throwing a NullPointerException; matching is exact, so "layout/toolbar_1" or "toolbar" both
    // give 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks the id up in InnerBrLookup; only id 0 is present, so 0 returns "_all" and any other id
   * returns null, the SparseArray default for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on each call holding one new instance of the base adapters mapper, so the
   * caller owns the list and can change it without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the id-to-name table; its static block runs on first use in
   * convertBrIdToString, so the table is built lazily.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 1 matches the single entry put in the static block below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the only entry, named "_all"; every other id is absent and reads as null.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-resource map used by getLayoutId; it is built on first use, and each key
   * here must equal, character for character, the tag checked in the matching getDataBinder case.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are full tag strings of the form "layout/<resource name>_0" and values are R.layout
     * ids; 48 is an initial capacity hint that equals the number of keys put below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(48);

    static {
      // Each put is the reverse of one INTERNAL_LAYOUT_ID_LOOKUP entry, so the tag here and the
      // resource id must both name the same layout as the switch case for it.
      sKeys.put("layout/activity_association_online_qc3_0", com.melretia.main.R.layout.activity_association_online_qc3);
      sKeys.put("layout/activity_association_overview_0", com.melretia.main.R.layout.activity_association_overview);
      sKeys.put("layout/activity_association_qc_0", com.melretia.main.R.layout.activity_association_qc);
      sKeys.put("layout/activity_cooler_check_qc_0", com.melretia.main.R.layout.activity_cooler_check_qc);
      sKeys.put("layout/activity_cooler_sn_0", com.melretia.main.R.layout.activity_cooler_sn);
      sKeys.put("layout/activity_cooler_sn_qc_0", com.melretia.main.R.layout.activity_cooler_sn_qc);
      sKeys.put("layout/activity_device_selection_0", com.melretia.main.R.layout.activity_device_selection);
      sKeys.put("layout/activity_ffm2bb_association_0", com.melretia.main.R.layout.activity_ffm2bb_association);
      sKeys.put("layout/activity_ffmb_association_0", com.melretia.main.R.layout.activity_ffmb_association);
      sKeys.put("layout/activity_ffx_association_0", com.melretia.main.R.layout.activity_ffx_association);
      sKeys.put("layout/activity_ffxy_association_0", com.melretia.main.R.layout.activity_ffxy_association);
      sKeys.put("layout/activity_forgot_password_0", com.melretia.main.R.layout.activity_forgot_password);
      sKeys.put("layout/activity_frigoglass_btsn_qc_0", com.melretia.main.R.layout.activity_frigoglass_btsn_qc);
      sKeys.put("layout/activity_frigoglassfailassociationinfo_0", com.melretia.main.R.layout.activity_frigoglassfailassociationinfo);
      sKeys.put("layout/activity_frigoglasssettings_0", com.melretia.main.R.layout.activity_frigoglasssettings);
      sKeys.put("layout/activity_frigoglasssuccessassociationinfo_0", com.melretia.main.R.layout.activity_frigoglasssuccessassociationinfo);
      sKeys.put("layout/activity_gbr1_association_0", com.melretia.main.R.layout.activity_gbr1_association);
      sKeys.put("layout/activity_jea_association_0", com.melretia.main.R.layout.activity_jea_association);
      sKeys.put("layout/activity_login_0", com.melretia.main.R.layout.activity_login);
      // The login1 key carries both suffixes, "_1" from the resource name and "_0" after it, the
      // same string the LAYOUT_ACTIVITYLOGIN1 case compares against.
      sKeys.put("layout/activity_login_1_0", com.melretia.main.R.layout.activity_login_1);
      sKeys.put("layout/activity_manufacturer_selection_0", com.melretia.main.R.layout.activity_manufacturer_selection);
      sKeys.put("layout/activity_qc_data_0", com.melretia.main.R.layout.activity_qc_data);
      sKeys.put("layout/activity_qc_detail_layout_0", com.melretia.main.R.layout.activity_qc_detail_layout);
      sKeys.put("layout/activity_qc_overview_layout_0", com.melretia.main.R.layout.activity_qc_overview_layout);
      sKeys.put("layout/activity_qc_selection_0", com.melretia.main.R.layout.activity_qc_selection);
      sKeys.put("layout/activity_smart_device_check_qc_0", com.melretia.main.R.layout.activity_smart_device_check_qc);
      sKeys.put("layout/activity_smart_device_sn_0", com.melretia.main.R.layout.activity_smart_device_sn);
      sKeys.put("layout/activity_smart_tag_aon_association_0", com.melretia.main.R.layout.activity_smart_tag_aon_association);
      sKeys.put("layout/activity_smart_tag_association_0", com.melretia.main.R.layout.activity_smart_tag_association);
      sKeys.put("layout/activity_track_aon_association_0", com.melretia.main.R.layout.activity_track_aon_association);
      sKeys.put("layout/activity_upload_association_data_0", com.melretia.main.R.layout.activity_upload_association_data);
      sKeys.put("layout/activity_verify_installation_0", com.melretia.main.R.layout.activity_verify_installation);
      sKeys.put("layout/association_overview_child_list_item_0", com.melretia.main.R.layout.association_overview_child_list_item);
      sKeys.put("layout/dialog_fail_association_0", com.melretia.main.R.layout.dialog_fail_association);
      sKeys.put("layout/dialog_message_0", com.melretia.main.R.layout.dialog_message);
      sKeys.put("layout/dialog_qc_detail_layout_0", com.melretia.main.R.layout.dialog_qc_detail_layout);
      sKeys.put("layout/dialog_qc_response_0", com.melretia.main.R.layout.dialog_qc_response);
      sKeys.put("layout/dialog_serial_number_0", com.melretia.main.R.layout.dialog_serial_number);
      sKeys.put("layout/dialog_success_association_0", com.melretia.main.R.layout.dialog_success_association);
      sKeys.put("layout/dialog_upload_association_0", com.melretia.main.R.layout.dialog_upload_association);
      sKeys.put("layout/item_fail_association_0", com.melretia.main.R.layout.item_fail_association);
      sKeys.put("layout/item_qc_info_0", com.melretia.main.R.layout.item_qc_info);
      sKeys.put("layout/item_success_association_0", com.melretia.main.R.layout.item_success_association);
      sKeys.put("layout/qc_detail_child_list_item_0", com.melretia.main.R.layout.qc_detail_child_list_item);
      sKeys.put("layout/qc_overview_child_list_item_0", com.melretia.main.R.layout.qc_overview_child_list_item);
      sKeys.put("layout/qc_overview_header_list_item_0", com.melretia.main.R.layout.qc_overview_header_list_item);
      sKeys.put("layout/success_association_child_list_item_0", com.melretia.main.R.layout.success_association_child_list_item);
      // Last of the 48 keys; a layout added to the other tables but left out here makes
      // getLayoutId return 0 for its tag while getDataBinder still accepts it.
      sKeys.put("layout/toolbar_0", com.melretia.main.R.layout.toolbar);
    }
  }
}
