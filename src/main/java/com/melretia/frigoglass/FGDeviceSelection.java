/*
 * Lets the user pick one device model from a radio group and then starts the association flow by
 * opening FGAssociationCoolerSN with an integer "Selected_Device" code. onCreate sets every label
 * through the shared Language instance, shows the pending-upload banner when association data
 * still has to be uploaded, opens an upload prompt when the network is also available, tries to
 * switch Bluetooth on and sets up a GetLocationUtils helper. That helper is then fed the resume,
 * permission-result, activity-result and destroy callbacks. The back key is swallowed, and the
 * checked radio button is highlighted by recolouring all nine button texts.
 */
package com.melretia.frigoglass;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityDeviceSelectionBinding;
import com.melretia.main.databinding.DialogMessageBinding;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.Locale;

public class FGDeviceSelection extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

    /**
     * Data-binding handle for the screen layout, assigned in onCreate and used by every other
     * method to reach the views, so it is null before onCreate runs; the dialog method declares a
     * local of the same name that hides it.
     */
    private ActivityDeviceSelectionBinding binding = null;
    /**
     * Location helper created at the end of onCreate; the lifecycle and result callbacks below
     * check it for null and skip forwarding when it is not set.
     */
    private GetLocationUtils getLocationUtils = null;
    /**
     * Shared localization lookup; each get call below pairs a text key with an English text, and
     * the dialog, menu and toast code all read this field, so it must be set before any of them
     * run.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Assigned first because the label lookups that follow, and the later menu, toast and
        // dialog code, all dereference it.
        language = Language.getInstance();

        // Inflates the layout, installs it as the content view and returns the generated binding
        // in one step; the views are reached through this binding from here on.
        binding = DataBindingUtil.setContentView(FGDeviceSelection.this, R.layout.activity_device_selection);
        setLogoInActionBar(binding.toolBarLayout.toolbar);

        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A failure while building the subtitle is only printed, so the screen still opens and the
        // subtitle keeps whatever text the layout gives it.
        try
        {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Device Selection"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Labels for the nine device options, each looked up by its own key; the same nine buttons
        // are tested in onClick and recoloured in onCheckedChanged.
        binding.radioButtonSmartTag.setText(language.get("FrigoSmartTag","SMART TAG"));
        binding.radioButtonSollatekFFMB.setText(language.get("FrigoSollatekFFMB","SOLLATEK FFM-B"));
        binding.radioButtonSollatekJEA.setText(language.get("FrigoSollatekJEA","SOLLATEK JEA"));

        binding.radioButtonSollatekGBR1.setText(language.get("FrigoSollatekGBR1","SOLLATEK GBR1"));
        binding.radioButtonSollatekFFX.setText(language.get("FrigoSollatekFFX","SOLLATEK FFX"));
        binding.radioButtonSollatekFFM2BB.setText(language.get("FrigoSollatekFFM2BB","SOLLATEK FFM2BB"));
        binding.radioButtonSmartTrackAON.setText(language.get("FrigoSmartTrackAON","SMART TRACK AON"));

        binding.radioButtonSollatekFFXY.setText(language.get("SollatekFFXY","SOLLATEK FFXY"));

        binding.radioButtonSmartTagAon.setText(language.get("SmartTagAON","SMART TAG AON"));
        // After this registration every selection change in the group calls onCheckedChanged,
        // which keeps the text colours in step with the checked button.
        binding.rgDevices.setOnCheckedChangeListener(this);

        // The looked-up label is upper-cased, so the button shows START whatever case the lookup
        // returns.
        binding.btnStart.setText(language.get("START","Start").toUpperCase());
        binding.btnStart.setOnClickListener(this);

        binding.txtAssociationUpload.setText(language.get("FrigoAssociationUpload","You must upload Association data"));
        // Tapping this text later reopens the same upload prompt through onClick, which is how an
        // offline user reaches it.
        binding.txtAssociationUpload.setOnClickListener(this);

        // Both branches show the upload banner when an upload is still needed, but only the online
        // branch also opens the Yes/No prompt straight away; offline, the banner stays until the
        // user taps it.
        if(Utils.isNetworkAvailable(this))
        {
            if(FGUtils.isNeedToUploadAssociation(this))
            {
                binding.associationUploadGroup.setVisibility(View.VISIBLE);
                doUploadAssociation();
            }
        }
        else
        {
            if(FGUtils.isNeedToUploadAssociation(this))
            {
                binding.associationUploadGroup.setVisibility(View.VISIBLE);
            }
        }

        binding.txtSelectDeviceForAssociation.setText(language.get("FrigoSelectDeviceForAssociation","PLEASE SELECT DEVICE FOR ASSOCIATION"));

        try
        {
            // The adapter may come back null, in which case nothing is enabled; any exception from
            // fetching or enabling is printed and setup goes on to the location helper.
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (bluetoothAdapter != null)
            {
                bluetoothAdapter.enable();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The helper is built with this activity and fixed flags, and its onCreate is called at
        // once, so it is ready before onResume asks it for location updates.
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Called on every resume, so it runs again each time the user comes back to this screen.
        Common.isDozeWhiteListing(this);

        if (getLocationUtils != null)
        {
            // Location updates are requested again on every resume, not only the first one after
            // creation.
            getLocationUtils.LocationUpdateRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Permission results go to the base class first and are then passed on unchanged, so the
        // helper can react to its own requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getLocationUtils != null)
        {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (getLocationUtils != null)
        {
            // Every result is forwarded to the location helper first; the feedback check below
            // runs after it for the same call.
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }

        // Result of the user feedback screen
        if (requestCode == 2222)
        {
            // Only RESULT_OK counts as sent; any other result code for this request, including a
            // back-out, shows the cancelled message.
            if (resultCode == RESULT_OK)
            {
                Toast.makeText(this, language.get("FrigoFeedbackSent","Feedback sent"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, language.get("FrigoFeedbackCancelled","Feedback cancelled"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Titles are set here rather than in onCreateOptionsMenu so they are looked up again each
        // time the menu is prepared; each findItem must find its id in frigoglass_general, and
        // action_db_backup keeps the title the menu resource gives it.
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome","Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData","Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo","Success Association Info"));
        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo","Failure Association Info"));
        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback","User Feedback"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout","Logout"));
        menu.findItem(R.id.action_association_overview).setTitle(language.get("FrigoMenuAssociationOverview","Association Overview"));

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Supplies the item ids that onPrepareOptionsMenu retitles and onOptionsItemSelected
        // dispatches on.
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item runs its action and then breaks out, so the method always ends by
        // returning the base class result, including for the ids handled here.
        switch (item.getItemId())
        {
            case R.id.action_home:
                FGUtils.goToFactorySetting(this);
                break;

            case R.id.action_association_overview:
                FGUtils.goToAssociationOverview(this);
                break;

            case R.id.action_upload_association_data:
                FGUtils.goToUploadAssociationData(this);
                break;

            case R.id.action_success_association_info:
                FGUtils.goToSuccessAssociationInfo(this);
                break;

            case R.id.action_failure_association_info:
                FGUtils.goToFailAssociationInfo(this);
                break;

            case R.id.action_user_feedback:
                // The feedback screen's outcome arrives in onActivityResult, which shows a sent or
                // cancelled toast for request code 2222.
                UserFeedback.sendFeedback(this);
                break;

            case R.id.action_logout:
                // The true flag is passed through as it stands to the shared logout routine.
                FGUtils.logout(this,true);
                break;

            case R.id.action_db_backup:
                Utils.copyDBToLocal(this);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // A single listener serves both the start button and the upload text, telling them apart
        // by view id.
        if (v.getId() == R.id.btnStart)
        {
            // When none of the nine options is checked the user gets alert 52 and stays on this
            // screen.
            if (!binding.radioButtonSmartTag.isChecked() &&
                    !binding.radioButtonSollatekFFMB.isChecked() &&
                    !binding.radioButtonSollatekGBR1.isChecked() &&
                    !binding.radioButtonSollatekFFX.isChecked() &&
                    !binding.radioButtonSollatekFFM2BB.isChecked() &&
                    !binding.radioButtonSmartTrackAON.isChecked() &&
                    !binding.radioButtonSollatekJEA.isChecked() &&
                    !binding.radioButtonSollatekFFXY.isChecked() &&
                    !binding.radioButtonSmartTagAon.isChecked())
            {
                FGUtils.showCustomErrorOrAlertMessageDialog(FGDeviceSelection.this, 52, "FFFF00", false, null);
            }
            else
            {
                // Each option maps to a fixed code: SMART TAG 1, FFM-B 2, GBR1 3, FFX 4, FFM2BB 5,
                // SMART TRACK AON 6, JEA 7, FFXY 8 and SMART TAG AON 9. Checking SOLLATEK JEA, for
                // example, sends 7. The tests are not in code order, so a new option needs its own
                // code and branch in this chain.
                if (binding.radioButtonSmartTag.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 1);
                    startActivity(intent);
                    // Finishing after starting the next screen takes this one off the back stack,
                    // which fits with the back key being disabled here.
                    finish();
                }
                else if (binding.radioButtonSollatekFFMB.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 2);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSollatekJEA.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 7);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSollatekGBR1.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 3);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSollatekFFX.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 4);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSollatekFFXY.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 8);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSollatekFFM2BB.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 5);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSmartTrackAON.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 6);
                    startActivity(intent);
                    finish();
                }
                else if (binding.radioButtonSmartTagAon.isChecked())
                {
                    Intent intent = new Intent(FGDeviceSelection.this, FGAssociationCoolerSN.class);
                    intent.putExtra("Selected_Device", 9);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGDeviceSelection.this, 52, "FFFF00", false, null);
                }

            }
        }
        else if (v.getId() == R.id.txtAssociationUpload)
        {
            // Tapping the banner text shows the same Yes/No prompt that onCreate opens when
            // online.
            doUploadAssociation();
        }
    }

    private void doUploadAssociation()
    {
        // Alert code 51 is shown with non-error styling, so the title uses the alert colour and
        // the alert message lookup.
        showCustomErrorOrAlertMessageWithButtonDialog(FGDeviceSelection.this, 51, false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (getLocationUtils != null)
            {
                // Releases the location helper; any exception it throws while shutting down is
                // printed so that onDestroy still returns normally.
                getLocationUtils.onDestroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a Yes/No dialog for an error or alert code. It does nothing when the
     * activity is null or finishing, and it posts the work to the UI thread so it can be called
     * from any thread. Yes opens the upload screen as a new task and finishes this screen; No only
     * closes the dialog. Note that the Yes handler starts from and checks FGDeviceSelection.this,
     * not the activity argument.
     */
    public void showCustomErrorOrAlertMessageWithButtonDialog(Activity activity, final int errorOrAlertCode, final boolean isErrorMessage)
    {
        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(() ->
            {
                // This local binding belongs to the dialog layout and hides the screen's binding
                // field inside the lambda.
                DialogMessageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_message, null, false);
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(binding.getRoot());

                // The title colour tells the two kinds apart: alert_title_color for alerts and
                // coke_red for errors.
                if (!isErrorMessage)
                {
                    binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.alert_title_color));
                }
                else
                {
                    binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.coke_red));
                }

                binding.btnDialogYes.setText(language.get("YES","Yes"));
                binding.btnDialogNo.setText(language.get("NO","No"));

                String message = "";
                String title = "";

                // The same flag picks where the message comes from, the error lookup or the alert
                // lookup, and which title word is used.
                if (isErrorMessage)
                {
                    message = FGUtils.getErrorMessage(activity, errorOrAlertCode);
                    title = language.get("FrigoQCError","Error");
                }
                else
                {
                    message = FGUtils.getFrigoglassAlertMessage(activity, errorOrAlertCode);
                    title = language.get("FrigoAlert","Alert");
                }

                // The title is the looked-up word followed by the code; with Alert and code 51 it
                // reads "Alert 51". Formatting with Locale.ENGLISH keeps the digits ASCII whatever
                // the device locale is.
                binding.txtDialogTitle.setText(String.format(Locale.ENGLISH, "%s %d", title, errorOrAlertCode));
                binding.txtDialogMessage.setText(message);

                binding.btnDialogYes.setOnClickListener(view ->
                {
                    // Checks that this screen is not already finishing, so the upload screen is
                    // not started twice from a late tap.
                    if (!isFinishing())
                    {
                        Intent intent = new Intent(FGDeviceSelection.this, FGUploadAssociationData.class);
                        // NEW_TASK together with CLEAR_TASK empties the current task, which makes
                        // the upload screen its only activity; the finish that follows closes this
                        // screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });

                // Declining only closes the dialog; the banner stays visible, so the user can open
                // the prompt again by tapping it.
                binding.btnDialogNo.setOnClickListener(view -> dialog.dismiss());
                dialog.show();
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true uses up the back key, so the activity is never closed by it and only a
        // toast appears; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled","Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Ignores group and checkedId and instead tests each button in turn: the checked one gets
        // colorPrimary and all eight others get textColor, so exactly one label stands out.
        if (binding.radioButtonSmartTag.isChecked())
        {
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekFFMB.isChecked())
        {
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekGBR1.isChecked())
        {
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekFFX.isChecked())
        {
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekFFM2BB.isChecked())
        {
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSmartTrackAON.isChecked())
        {
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekJEA.isChecked())
        {
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSollatekFFXY.isChecked())
        {
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
        else if (binding.radioButtonSmartTagAon.isChecked())
        {
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.colorPrimary));
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
        }
        else
        {
            binding.radioButtonSollatekFFXY.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTag.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFMB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekGBR1.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFX.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekFFM2BB.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTrackAON.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSollatekJEA.setTextColor(getColor(R.color.textColor));
            binding.radioButtonSmartTagAon.setTextColor(getColor(R.color.textColor));
        }
    }
}
