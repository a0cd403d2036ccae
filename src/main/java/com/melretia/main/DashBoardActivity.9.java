package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.melreTia.common.Message;
import com.google.zxing.client.android.CaptureActivity;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetDeviceModel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that installs smart devices against assets and edits a device's programming parameters.
 * NewApi lint checks are suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {
    private SmartDeviceManager connectionManager;
    private boolean isInstalling = false;
    private ArrayList<Message> stepMessages = null;
    // Detection
    private String deviceSerialToAutoConnect=null;						// Used to tell the application to autoconnect to a smart device
    private String installationAssetSerial=null;                   // Used when installing
    private EditText assetSerialTxt=null;
    private EditText smartDeviceTxt=null;
    /**
     * Non-null means the next installDevice() call shows the confirmation step instead of the
     * entry step; that step resets it to null.
     */
    private String message=null;
    /**
     * Entry 0 is skipped by SetProgrammingParameter; entries 1 to 15 fill the 15 dialog fields in
     * order, so the list needs at least 16 entries.
     */
    private ArrayList<CommandDataModel> lastProgrammingParameters=null;
    private  TextView install_cooler=null;
    private  TextView install_tag_number=null;
    private  TextView install_smart_device=null;
    private  TextView install_gateway=null;
    private  TextView install_coordinates=null;
    private  TextView install_location=null;
    private  TextView install_address=null;
    private  TextView install_city=null;
    private  TextView install_state=null;
    private  TextView install_country=null;
    private  TextView confirm_message=null;

    // Rejects any edit whose result cannot become a match of the pattern (e.g. digits with max of 1 decimal place).
    private class PartialRegexInputFilter implements InputFilter {

        private Pattern mPattern;

        public PartialRegexInputFilter(String pattern) {
            mPattern = Pattern.compile(pattern);
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd,
                                   Spanned destination, int destinationStart, int destinationEnd) {

            // Builds the text as it would read after the edit, so the whole result is tested, not
            // just the typed characters.
            String textToCheck = destination.subSequence(0, destinationStart).toString()
                    + source.subSequence(sourceStart, sourceEnd) +
                    destination.subSequence(destinationEnd, destination.length()).toString();

            Matcher m = mPattern.matcher(textToCheck);

            // hitEnd() is true when the input ran out while a match was still possible, so
            // prefixes such as "-" or "12." are kept while typing. "12.34" can never match and the
            // edit is dropped.
            if (m.matches() || m.hitEnd()){
                return null;
            }
            // An empty result drops the edit; null above keeps it unchanged.
            return "";
        }

    }
    /**
     * Shows the 15 programming parameters for editing and, on Ok, packs them into one
     * SET_PROGRAMMING_PARAMETERS payload.
     */
    private void SetProgrammingParameter() {
        int len=lastProgrammingParameters.size();
        // Index i here matches index i in programmingParameterType and dataTypeCollection.
        String [] programmingParameters=new String[len-1];
        for (int i=1;i<len;i++)
        {
            programmingParameters[i-1]=lastProgrammingParameters.get(i).Data;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle( "Set Programming parameters");
        final View view=getLayoutInflater().inflate(R.layout.pragramming_parameters_input_dialog, null);
        final int []programmingParameterType={R.id.start_up_temp_value,R.id.shut_down_temp_value,R.id.compressor_delay_value,R.id.high_temp_alarm_value,R.id.low_temp_alarm_value
                                                ,R.id.control_differential_value,R.id.defrosting_cycle_time_value,R.id.defrost_lasting_time_value,R.id.dripping_time_before_recooling_value
                                                ,R.id.defrost_mode_value,R.id.temp_on_display_value,R.id.forcible_refrigeration_temp_value
                                                ,R.id.temp_evaporator_to_stop_defrosting_value,R.id.fan_mode_value,R.id.fan_stop_temp_Value};
        // Parallel to programmingParameterType. Fields 0 and 1 are Short because their values are
        // sent times ten: 110.0 becomes 1100, which does not fit in a Byte.
        final Class<?>[] dataTypeCollection={Short.class,Short.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class};
        String[] defrostmodeItems = new String[]{"Electrical heating","Thermal-air"};
        String[] tempOnDisplayItems = new String[]{"Real-Time temp","Temp before defrosting"};
        String[] fanModeItems = new String[]{"Working with compressor and fan stop temp","Working fan stop temp"};
        final String   [][] spinnerItems=new String[][]{defrostmodeItems,tempOnDisplayItems,fanModeItems};

        for (int i=0;i<programmingParameterType.length;i++)
        {

            // Defrost mode, temp on display and fan mode are chosen from spinners

            if(i==9||i==10||i==13)

            {

                final Spinner spinner=view.findViewById(programmingParameterType[i]);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                        (i==9?spinnerItems[0]:i==10?spinnerItems[1]:spinnerItems[2]));
                adapter.setDropDownViewResource(R.layout.spinner_row);
                spinner.setAdapter(adapter);
                // indexOf compares whole strings, so the stored Data must equal one of the item
                // texts exactly to be preselected.
                spinner.setSelection(Arrays.asList((i==9?defrostmodeItems:i==10?tempOnDisplayItems:fanModeItems)).indexOf(programmingParameters[i]));

            }
            else
            {
                final EditText field = (EditText) view.findViewById(programmingParameterType[i]);
                field.setInputType(i == 0 || i==1|| i == 5 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : i==14||i==11 ? InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);
                if (i == 0 || i==1) {
                    field.setSelection(field.getText().length());
                    // Allows an optional minus sign, digits and at most one decimal place.
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("-?[0-9]+(\\.[0-9]?)?")});
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // The filter also lets partial text through, so the colour shows
                            // whether the current text is a complete value.
                            if (s.toString().matches("-?[0-9]+(\\.[0-9]?)?")) {
                                // good to go. Use the default color
                                field.setTextColor(Color.BLACK);
                            } else {
                                // bad case. set your color to indicate error.
                                field.setTextColor(Color.RED);
                            }
                        }
                    });
                }

                else if (i == 2 || i == 8) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 20)});
                }
                else if (i == 3 || i == 4) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 50)});
                }

                else if (i == 5) {
                    field.setSelection(field.getText().length());
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("-?[0-9]+(\\.[0-9]?)?")});
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            if (s.toString().matches("-?[0-9]+(\\.[0-9]?)?")) {
                                // good to go. Use the default color
                                field.setTextColor(Color.BLACK);
                            } else {
                                // bad case. set your color to indicate error.
                                field.setTextColor(Color.RED);
                            }
                        }
                    });
                } else if (i == 6 || i == 7) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 99)});
                }
                ((TextView) view.findViewById(programmingParameterType[i])).setText(programmingParameters[i]);

            }
        }



        alert.setView(view);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Starts the payload. If any writeByte call returns false, the handler returns and
                // nothing is sent.
                if (writeByte(Byte.class,null,outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null, false, "0"))
                {

                    int len = programmingParameterType.length;
                    // Values are written in field order, so the byte order follows
                    // programmingParameterType.
                    for (int i = 0; i < len; i++){

                        if(i==9||i==10||i==13)
                        {
                            final Spinner spinner=view.findViewById(programmingParameterType[i]);
                            // Sends the item's position, not its text. For example, "Thermal-air"
                            // is sent as 1.
                            int index=Arrays.asList((i==9?defrostmodeItems:i==10?tempOnDisplayItems:fanModeItems)).indexOf(spinner.getSelectedItem().toString());
                         if(!writeByte(dataTypeCollection[i],null, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(index),i))
                            return;

                        }
                        else {
                            EditText inputText = (EditText) view.findViewById(programmingParameterType[i]);

                            if (i == 0 || i == 1) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                // Only the integer part is range-checked, and the cast truncates
                                // toward zero. "110.9" passes as 110 and "-50.9" passes as -50.
                                if (val < -50 || val > 110) {

                                    if (i == 0) {
                                        sendUpdate("Check Start up temp value it should -50 to110", true);
                                    } else {
                                        sendUpdate("Check shut down temp value it should -50 to110", true);
                                    }
                                    return;
                                }
                                // One decimal place is kept by scaling: "-4.5" is sent as -45 and
                                // "110.9" as 1109.
                                val = (int) (d * 10);
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else  if (i == 5) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                if (val < -10 || val > 10)
                                {
                                    sendUpdate("Check shut down temp value it should -10 to10", true);
                                    return;
                                }
                                // Same scaling as fields 0 and 1: "2.5" is sent as 25. The range
                                // keeps the result within -109 to 109, which fits a Byte.
                                val = (int) (d * 10);
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else  if (i == 14) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                // This field is not scaled, so any decimal part is truncated:
                                // "25.7" is sent as 25.
                                int val = (int) d;
                                 if (val < -40 || val > 110)
                                {
                                    sendUpdate("Check shut down temp value it should -40 to110", true);
                                    return;
                                }
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }else  if (i == 11 ) {

                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                if (val < -50 || val > 110)
                                {
                                    sendUpdate("Check shut down temp value it should -50 to110", true);
                                    return;
                                }
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else {
                                // The remaining fields pass the EditText itself with empty value
                                // text.
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null, false,"", i))

                                    return;
                            }

                        }
                    }

                    byte[] input = outputStream.toByteArray();
                    FetchData(Commands.SET_PROGRAMMING_PARAMETERS, input);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });
        alert.show();
    }
    /**
     * Runs in two steps chosen by `message`. When it is null, serials are entered; otherwise the
     * entered pair is looked up and confirmed. Each step reopens this method to move on or go
     * back.
     */
    private void installDevice() {
        if (connectionManager != null) {
            // Drops any current device connection before a new installation starts.
            connectionManager.disconnect(false);
        }

        // Dialog to enter the asset serial and the smart device serial
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.activity_barcode_scan, null);

        alert.setTitle("Install");
        alert.setView(view);

        assetSerialTxt = (EditText) view.findViewById(R.id.assestSerialTxt);
        smartDeviceTxt = (EditText) view.findViewById(R.id.smartDeviceTxt);

        // The fields outlive the dialog, so previous entries are shown again when the dialog
        // reopens.
        assetSerialTxt.setText(installationAssetSerial); // already entered so redisplay
        smartDeviceTxt.setText(deviceSerialToAutoConnect);

        if(message==null) {
            alert.setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Saved before validation so the retry dialog shows the same text.
                    installationAssetSerial = assetSerialTxt.getText().toString();
                    deviceSerialToAutoConnect = smartDeviceTxt.getText().toString();
                    String msg = null;
                    if (installationAssetSerial.length() < 4) {
                        msg = "Incomplete asset serial#";
                    } else if (deviceSerialToAutoConnect.length() < 5 || deviceSerialToAutoConnect.length() > 8) {
                        msg = "Incomplete smart device serial#. Must be 8 characters";
                    }
                    if (msg != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardActivity.this);
                        builder.setMessage(msg);
                        // Both buttons reopen the entry step with the saved values.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                installDevice();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                installDevice();
                            }
                        });
                        builder.show();
                    } else {
                        // Any non-null value switches the next call to the confirmation step.
                        message = "device exist";
                        installDevice();

                    }
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            alert.show();
        }
        else
        {
            message=null;
            // In the confirmation step the serials are read-only; Cancel goes back to the entry
            // step, where they can be edited.
            assetSerialTxt.setEnabled(false);
            smartDeviceTxt.setEnabled(false);
            confirm_message=(TextView) view.findViewById(R.id.install_confirm_message);
            confirm_message.setText("Do you want to continue?");
            String where = " SerialNumber = ?";
            where += " AND SmartDeviceSerialNumber = ?";

            SqLiteAssetDeviceModel assetDevice = new SqLiteAssetDeviceModel();
            // Matches on both serials together; only the first row found is shown.
            List<SqLiteAssetDeviceModel> data = assetDevice.load(getApplicationContext(), where, new String[]{installationAssetSerial, deviceSerialToAutoConnect});

            String tagNumber = null;
            if (data.size() > 0) {
                SqLiteAssetDeviceModel record = data.get(0);
                install_cooler=(TextView) view.findViewById(R.id.install_cooler);
                install_tag_number=(TextView) view.findViewById(R.id.install_tag_number);
                install_smart_device=(TextView) view.findViewById(R.id.install_smart_device);
                install_gateway=(TextView) view.findViewById(R.id.install_gateway);
                install_coordinates=(TextView) view.findViewById(R.id.install_coordinates);
                install_location=(TextView) view.findViewById(R.id.install_location);
                install_address=(TextView) view.findViewById(R.id.install_address);
                install_city=(TextView) view.findViewById(R.id.install_city);
                install_state=(TextView) view.findViewById(R.id.install_state);
                install_country=(TextView) view.findViewById(R.id.install_country);
                String install_cooler_detail=record.getSerialNumber();
                if(record.getAssetType()!=null&&record.getAssetType().length()>0) {
                    install_cooler_detail += " (" + record.getAssetType() + ")";
                }
                // tagNumber stays null when the tag is empty, and setText(null) leaves the view
                // blank.
                if(record.getTagNumber().length()>0) {
                    tagNumber = " (" + record.getTagNumber() + ")";
                }

                String smartDeviceDetail=record.getSmartDeviceSerial();
                if(record.getSmartDeviceType()!=null&&record.getSmartDeviceType().length()>0) {
                    smartDeviceDetail+=" (" + record.getSmartDeviceType() + ")";
                }

                String gateway=record.getGatewaySerial();
                if(record.getGatewayType()!=null&&record.getGatewayType().length()>0) {
                    gateway+=" (" + record.getGatewayType() + ")";
                }
                String address=record.getStreet();
                if(record.getStreet2()!=null&&record.getStreet2().length()>0) {
                    address +=","+ record.getStreet2()+"";
                }
                if(record.getStreet3()!=null&&record.getStreet3().length()>0) {
                    address += ","+record.getStreet3()+"";
                }
                install_cooler.setText(install_cooler_detail);
                install_tag_number.setText(tagNumber);
                install_smart_device.setText(smartDeviceDetail);
               install_gateway.setText(gateway);
                install_coordinates.setText(Double.toString(record.getLatitude())+"/"+Double.toString(record.getLongitude()));
                install_location.setText(record.getLocation());
                install_address.setText(address);
                install_city.setText(record.getCity());
                install_state.setText(record.getState());
                install_country.setText(record.getCountry());

                alert.setTitle("Installation Device already exists");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startInstallation();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        installDevice();
                    }
                });
                alert.show();

            } else {
                message=null;
                alert.setTitle("Installation Device does not already exists.");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startInstallation();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        installDevice();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Start the installation process scanning for the device to install
     */
    private void startInstallation() {
        // A fresh message list for each installation, created before the scan starts.
        stepMessages = new ArrayList<>();

        isInstalling = true;

        // The scan for smart devices begins here, using the serial entered in the install dialog.
        openScanDialog(deviceSerialToAutoConnect + ": " + getString(R.string.scanning_ble_tags), ScanType.SmartDevices);
    }
   /**
    * Opens the barcode/QR scanner for the asset serial. Its result comes back with request code 5.
    */
   public void handleAssetBarScanner(View v)
    {
        int WidthSize = this.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 x 1920 screen gives 720 and 914.
        WidthSize=(int)(WidthSize/1.5f);
        int HeightSize = this.getResources().getDisplayMetrics().heightPixels;
        HeightSize=(int)(HeightSize/2.1f);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        // The scanner is started only when some activity can handle the intent; otherwise a toast
        // is shown.
        if (isIntentAvailable(this, intent)) {

                intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
                intent.putExtra("SCAN_WIDTH", HeightSize);
                intent.putExtra("SCAN_HEIGHT", WidthSize);
                intent.putExtra("PROMPT_MESSAGE","Place a Barcode or QR inside rectangle to scan it");
                intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
                startActivityForResult(intent, 5);

        }
        else {
            Toast.makeText(this,"Scanner is not available.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same as handleAssetBarScanner but for the smart device serial, returned with request code 6.
     */
    public void handleSmartDeviceScanner(View v)
    {
        int WidthSize = this.getResources().getDisplayMetrics().widthPixels;
        WidthSize=(int)(WidthSize/1.5f);
        int HeightSize = this.getResources().getDisplayMetrics().heightPixels;
        HeightSize=(int)(HeightSize/2.1f);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        if (isIntentAvailable(this, intent)) {
            intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", HeightSize);
            intent.putExtra("SCAN_HEIGHT", WidthSize);
            intent.putExtra("PROMPT_MESSAGE","Place a Barcode or QR inside rectangle to scan it");
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
        startActivityForResult(intent, 6);}


        else {
            Toast.makeText(this,"Scanner is not available.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * MATCH_DEFAULT_ONLY limits the check to activities that declare CATEGORY_DEFAULT, the same
     * set that startActivity resolves against.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches.
        return list.size() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();

        final String Action_Scan = "Scan";

        // onStart runs every time the activity becomes visible, so the scan dialog opens again on
        // each start while the launching intent still carries Action=Scan.
        String action = getIntent().getStringExtra("Action");
        if (action != null && action.equals(Action_Scan)) {
            openScanDialog(getString(R.string.scanning_ble_tags), ScanType.SmartDevices);
        }

    }

    /**
     * Passes null as the last argument of the full overload.
     */
    private void showInputCommand(Commands command, String title, String[] label, int[] inputType, Class<?>[] dataType) {
        showInputCommand(command, title, label, inputType, dataType, null);
    }

}
