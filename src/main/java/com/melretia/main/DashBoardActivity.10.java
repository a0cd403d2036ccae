package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.MessageListAdapter;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {
    private static final String TAG = DashBoardActivity.class.getName();
    private ListView messageList;
    private MessageListAdapter messageListAdapter;
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private NewDeviceInfoModel newDeviceInfoModel = null;
    private int startingSerial = 0;
    private Button mainLogsBtn = null;
    private LinearLayout mainActivityMessages = null;
    private Button bluetoothConnectDisconnectButton = null;
    private boolean isForCalibrationProcess = false;
    private TextView mDisplayDateTime = null;
    private TextView deviceMacTxt = null;
    private Button deviceSerialButton = null;
    private Button saveButton = null;
    private boolean isDevieSerialEdited = false;

    private class PartialRegexInputFilter implements InputFilter {
        private Pattern mPattern;

        public PartialRegexInputFilter(String regex) {
            mPattern = Pattern.compile(regex);
        }

        /* (non-Javadoc)
         * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Builds the text exactly as it would read after this edit, so the pattern is tested
            // against the whole field and not just the typed characters.
            String result =
                    dest.subSequence(0, dstart).toString()
                            + source.subSequence(start, end)
                            + dest.subSequence(dend, dest.length()).toString();

            // hitEnd() is true when the matcher ran out of input before deciding, so a prefix such
            // as "AB" of "ABC-DE12" still counts as able to match.
            Matcher matcher = mPattern.matcher(result);

            // reject the edit only if the text can no longer become a match
            if (!matcher.matches() && !matcher.hitEnd())
                return "";

            // Returning null keeps the edit unchanged, while the empty string above drops the
            // typed characters.
            return null;
        }
    }

    /**
     * Shows one dialog row per label, using up to 10 rows. label, inputType and dataType run in
     * parallel and need at least label.length entries. defaults may be null or shorter, except for
     * SET_WATER_METER_CONFIG, which reads defaults[0]. On Ok the fields are checked and written as
     * bytes, then passed to FetchData.
     */
    @SuppressLint("InflateParams")
    private void showInputCommand(final Commands command, String title, final String[] label, int[] inputType, final Class<?>[] dataType, final String[] defaults) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);

        final View view = getLayoutInflater().inflate(R.layout.command_input_dialog, null);

        final int[] rowIds = new int[]{
                R.id.row1,
                R.id.row2,
                R.id.row3,
                R.id.row4,
                R.id.row5,
                R.id.row6,
                R.id.row7,
                R.id.row8,
                R.id.row9,
                R.id.row10
        };

        final int[] labelIds = new int[]{
                R.id.input1_title,
                R.id.input2_title,
                R.id.input3_title,
                R.id.input4_title,
                R.id.input5_title,
                R.id.input6_title,
                R.id.input7_title,
                R.id.input8_title,
                R.id.input9_title,
                R.id.input10_title
        };
        final int[] inputIds = new int[]{
                R.id.input1_value,
                R.id.input2_value,
                R.id.input3_value,
                R.id.input4_value,
                R.id.input5_value,
                R.id.input6_value,
                R.id.input7_value,
                R.id.input8_value,
                R.id.input9_value,
                R.id.input10_value
        };
        // These label texts decide which fields get the interval range checks.
        String[] sh_APN_Min_Max_Value_Coolection = {
                "GPRS Interval",
                "GPS Interval",
                "Health Interval",
                "GPS without motion Interval",
                "GPS with motion Interval"
        };

        final EditText input1 = (EditText) view.findViewById(inputIds[0]);
        final TextView input1Label = (TextView) view.findViewById(labelIds[0]);


        //for SET_MAC_ADDRESS set limit to enter only 12 digits
        if (command == Commands.SET_MAC_ADDRESS) {
            input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }

        //for SET_SERIAL_NUMBER limit the input length to 14
        if (command == Commands.SET_SERIAL_NUMBER) {
            input1.setFilters(Common.getFilter(14));
        }

        if (command == Commands.SET_ENERGY_METER_CALIBRATION) {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }
        if (command == Commands.SET_WATER_METER_CONFIG) {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }
        if (command == Commands.SET_SH_APN)
        {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }


        if (command == Commands.SET_CHANGE_PASSWORD) {
            input1.setFilters(Common.getFilter(16));
            input1.setInputType(inputType[0] | InputType.TYPE_CLASS_TEXT);
            input1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        for (int i = 0; i < label.length; i++) {
            // For water meter config the first row stays hidden and is only filled with its
            // default, but its value is still written when Ok is pressed.
            if (command == Commands.SET_WATER_METER_CONFIG && i == 0) {
                EditText field = (EditText) view.findViewById(inputIds[i]);
                field.setText(defaults[i]);
            } else {
                // More than 10 labels would run past the id arrays.
                view.findViewById(rowIds[i]).setVisibility(View.VISIBLE);
                final EditText field = (EditText) view.findViewById(inputIds[i]);
                field.setInputType(inputType[i]);
                if (command == Commands.SET_SERIAL_NUMBER && i == 0) {
                    field.setSelection(field.getText().length());

                    // setFilters replaces the earlier filters, so for this field the length filter
                    // of 14 set on input1 is no longer active and only the pattern limits it to 8
                    // characters.
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("[A-Z]{3}-[A-Z]{2}[0-9]{2}")});

                    // black when the model matches the full pattern, red otherwise
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            if(s.toString().matches("[A-Z]{3}-[A-Z]{2}[0-9]{2}")){
                                field.setTextColor(Color.BLACK);
                            }
                            else{
                                field.setTextColor(Color.RED);
                            }
                        }
                    });

                }

                if (command == Commands.SET_IBEACON_UUID) {
                    field.setSelection(field.getText().length());
                    Common.HexValidator(field);
                }

                //for SET_SERIAL_NUMBER hardware major and minor fields. Allow 0-9 numbers
                if (command == Commands.SET_SERIAL_NUMBER && (i == 1 || i == 2)) {
                    // Keeps each HW field to a single digit, which the name layout and the
                    // character-code conversion both depend on.
                    field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "9")});
                }

                if (command == Commands.SET_WATER_METER_CONFIG) {
                    if (i == 1 || i == 2) {
                        // Limits these fields to 0 to 320, and the next two to 0 to 240.
                        field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "320")});
                    }
                    if (i == 3 || i == 4) {
                        field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "240")});
                    }
                } else if (command == Commands.SET_GPS_LOCATION) {
                    field.setFilters(Common.getFilter(6));
                }

                if (defaults != null && defaults.length > i) {
                    field.setText(defaults[i]);
                }

                ((TextView) view.findViewById(labelIds[i])).setText(label[i]);
            }
        }

        alert.setView(view);

        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {

                            // The display text is set before the value is written, so it changes
                            // even if writing fails.
                            if (command == Commands.SET_REAL_TIME_CLOCK) {
                                EditText inputText = (EditText) view.findViewById(inputIds[0]);
                                String msg = inputText.getText().toString();
                                msg += " at " + getCurrentDate(Calendar.getInstance().getTimeInMillis(), "MM/dd/yyyy hh:mm:ss a");
                                mDisplayDateTime.setText(msg);
                            }

                            if (command == Commands.SET_IBEACON_UUID) {
                                EditText inputText = (EditText) view.findViewById(inputIds[0]);
                                String value = inputText.getText().toString();
                                // Only lengths under 32 are rejected. Dashes are allowed and are
                                // removed before conversion.
                                if (value.length() < 32) {
                                    sendUpdate("Value should contains 32 Character", true);
                                    return;
                                }
                            }


                            // Range checks run only when the third label is one of the interval
                            // names. Each field is matched by its exact label text.
                            if (command == Commands.SET_SH_APN && Arrays.asList(sh_APN_Min_Max_Value_Coolection).indexOf(label[2]) > -1) {
                                for (int i = 0; i < label.length; i++) {
                                    EditText inputText = (EditText) view.findViewById(inputIds[i]);

                                    if (Arrays.asList(sh_APN_Min_Max_Value_Coolection).indexOf(label[i]) > -1) {
                                        int val;
                                        if (inputText.getText().toString().length() == 0)
                                        {
                                            val = 0;
                                        }
                                        else
                                        {
                                            // Non-numeric text throws here. The outer catch logs
                                            // it and the dialog closes with nothing sent.
                                            val = Integer.parseInt(inputText.getText().toString());
                                        }
                                        // On second- and third-generation SmartHubs the field at
                                        // index 3 ends the checks. An empty value is shown as "0",
                                        // and later fields are not checked.
                                        if (deviceType == SmartDeviceType.SecondGenerationSmartHub && i == 3)
                                        {
                                            if (val == 0)
                                            {
                                                inputText.setText("0");
                                            }
                                            break;
                                        }
                                        if (deviceType == SmartDeviceType.ThirdGenerationSmartHub && i == 3)
                                        {
                                            if (val == 0)
                                            {
                                                inputText.setText("0");
                                            }
                                            break;
                                        }
                                        if (inputText.getText().toString().length() == 0)
                                        {
                                            sendUpdate(label[i] + " can not be empty", true);
                                            return;
                                        }
                                        if (label[i].equals("GPS with motion Interval"))
                                        {
                                            // "GPS with motion Interval" allows 2 to 1440. Every
                                            // other interval label allows 10 to 1440.
                                            if (val < 2 || val > 1440)
                                            {
                                                sendUpdate(label[i] + "should be between 2 and 1440", true);
                                                return;

                                            }
                                        }
                                        else
                                        {
                                            if (val < 10 || val > 1440)
                                            {
                                                sendUpdate(label[i] + "should be between 10 and 1440", true);
                                                return;

                                            }
                                        }
                                    }
                                }
                            }

                            else if (command == Commands.SET_SERIAL_NUMBER && isDevieSerialEdited)
                            {
                                String deviceName = "";
                                // The flag is cleared before any check runs, so after a failed
                                // check the next Ok for this command goes to the generic write
                                // path below unless the flag is set again.
                                isDevieSerialEdited = false;

                                // The save button is enabled before the checks below, so it stays
                                // enabled even if one of them fails.
                                saveButton.setEnabled(true);

                                for (int i = 0; i < label.length; i++) {
                                    EditText inputText = (EditText) view.findViewById(inputIds[i]);

                                    //for model
                                    //check if mModel length == 8 or the text matched the pattern
                                    if (i == 0) {
                                        // The text colour is set by the watcher above, so black
                                        // means the model fully matched the pattern.
                                        if (inputText.getText().toString().length() != 8 && inputText.getCurrentTextColor() != Color.BLACK)
                                        {
                                            sendUpdate("Smart Device Model is not valid.", true);
                                            return;
                                        }
                                    }
                                    //for hardware major
                                    //check if input exists or not
                                    else if (i == 1) {
                                        if (inputText.getText().toString().length() != 0) {
                                            try {
                                                Integer.parseInt(inputText.getText().toString());
                                            } catch (Exception ex) {

                                                sendUpdate("Smart Device HW Major is not valid.", true);
                                                MyBugfender.Log.e(TAG, ex);
                                                return;
                                            }
                                        } else {
                                            sendUpdate("Smart Device HW Major is not valid.", true);
                                            return;
                                        }
                                    }
                                    //for hardware minor
                                    //check if input exists or not
                                    else if (i == 2) {
                                        if (inputText.getText().toString().length() != 0) {
                                            try {
                                                Integer.parseInt(inputText.getText().toString());
                                            } catch (Exception ex) {
                                                sendUpdate("Smart Device HW Minor is not valid.", true);
                                                MyBugfender.Log.e(TAG, ex);
                                                return;
                                            }
                                        } else {
                                            sendUpdate("Smart Device HW Minor is not valid.", true);
                                            return;
                                        }
                                    }

                                    //for starting serial
                                    //if serial is in last index
                                    if (i == label.length - 1) {
                                        //pad the starting serial with leading 0 until its length is 8

                                        String z = "";
                                        String startingSerialStr = String.valueOf(inputText.getText().toString());
                                        int startingSerialLen = startingSerialStr.length();
                                        // Pads only up to 8 and never truncates. For example "42"
                                        // becomes "00000042", and a 9-digit serial stays as it is.
                                        for (int k = 0; k < 8 - startingSerialLen; k++) {
                                            z += "0";
                                        }
                                        startingSerialStr = z + startingSerialStr;

                                        //append with current serial
                                        deviceName += startingSerialStr;

                                        //set it in the button
                                        deviceSerialButton.setText(deviceName);

                                        int startingSerialInt = 0;
                                        try {
                                            // An empty or non-numeric serial leaves 0 here, so the
                                            // MAC is the base value alone while the button still
                                            // shows the padded text.
                                            startingSerialInt = Integer.parseInt(inputText.getText().toString());
                                        } catch (NumberFormatException ex) {
                                        }

                                        //derive the mac address from the starting serial and convert it to hex
                                        long macAddress = startingSerialInt + 31657719406704L;
                                        // toHexString gives lowercase digits with no leading zeros
                                        // and no fixed width.
                                        String macAddressInHex = Long.toHexString(macAddress);

                                        //swap the case of every letter
                                        String abc = macAddressInHex;

                                        StringBuilder s = new StringBuilder(abc);
                                        // Letters from toHexString are all lowercase, so the swap
                                        // upper-cases them and leaves digits alone. For example
                                        // "1a2b" becomes "1A2B", and the loop below turns that
                                        // into "1A:2B".
                                        for (int len = 0; len < s.length(); len++) {
                                            char c = s.charAt(len);
                                            if(Character.isLowerCase(c)) {
                                                s.setCharAt(len, Character.toUpperCase(c));
                                            }
                                            else{
                                                s.setCharAt(len, Character.toLowerCase(c));
                                            }
                                        }

                                        //colon separate
                                        String finalHex = "";
                                        // Splits the string into pairs of digits, so the layout
                                        // depends on the digit count being even.
                                        for (int k = 0; k < s.toString().length(); k += 2) {
                                            if (finalHex.isEmpty()) {
                                                finalHex = s.toString().substring(k, k + 2);
                                            } else {
                                                finalHex = finalHex + ":" + s.toString().substring(k, k + 2);
                                            }
                                        }

                                        //set in the text view
                                        deviceMacTxt.setText(finalHex);

                                        // The name is model (8 characters, the full pattern
                                        // length) + HW major (1 digit) + HW minor (1 digit) +
                                        // padded serial. For example "ABC-DE12" + "1" + "2" +
                                        // "00000042" gives major "1", minor "2" and serial
                                        // "00000042".
                                        String mModel = deviceName.substring(0, 8);
                                        String mHwMajor = deviceName.substring(8, 9);
                                        String mHwMinor = deviceName.substring(9, 10);
                                        String mSerialNumber = deviceName.substring(10);

                                        //store the derived device info
                                        newDeviceInfoModel = new NewDeviceInfoModel();
                                        newDeviceInfoModel.MacAddress = macAddressInHex;
                                        newDeviceInfoModel.Model = mModel;
                                        newDeviceInfoModel.HwMajor = Integer.parseInt(mHwMajor);
                                        newDeviceInfoModel.HwMinor = Integer.parseInt(mHwMinor);
                                        newDeviceInfoModel.SerialNumber = mSerialNumber;
                                    }
                                    else {
                                        deviceName += inputText.getText().toString();
                                    }
                                }
                                // This branch only updates the fields and the screen. Nothing is
                                // written to the device here.
                                return;
                            }

                            // The bytes are written in field order. The interval path above also
                            // ends up here once its checks pass.
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            boolean isForCalibratedVoltage = false;
                            for (int i = 0; i < label.length; i++) {
                                EditText inputText = (EditText) view.findViewById(inputIds[i]);


                                // Only SET_MAC_ADDRESS is checked. A failed check shows an alert
                                // and sends nothing.
                                if (validateMac(inputText, command) == false) {
                                    return;
                                }

                                // A first field of "0" switches to calibrated-voltage mode. Every
                                // field is then also queued in
                                // Utils.setCalibrationRequestParameter, and the last field is left
                                // out of the bytes sent.
                                if (command == Commands.SET_ENERGY_METER_CALIBRATION && i == 0 && inputText.getText().toString().equals("0")) {
                                    isForCalibratedVoltage = true;
                                    isForCalibrationProcess = true;
                                }

                                if (isForCalibratedVoltage) {
                                    Utils.setCalibrationRequestParameter.add(inputText.getText().toString());
                                    if (i + 1 != label.length) {
                                        if (!writeByte(dataType[i], inputText, outputStream, command, null, false, "", i)) {
                                            return;
                                        }
                                    }
                                } else {
                                    if (!writeByte(dataType[i], inputText, outputStream, command, null, false, "", i)) {
                                        return;
                                    }
                                }
                            }
                            byte[] input = outputStream.toByteArray();
                            FetchData(command, input);
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                    }
                });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.show();
        // Fills the first field with the current time in the default zone and puts the cursor at
        // its end.
        if (command == Commands.SET_REAL_TIME_CLOCK) {
            String val = DateUtils.getDate(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            input1.setText(val);
            input1.setSelection(val.length());
        }
    }

    public boolean validateMac(EditText inputText, Commands command) {
        boolean isValidate = false;
        if (Commands.SET_MAC_ADDRESS == command) {
            int inputValueLen = inputText.getText().toString().length();
            // The filter caps the field at 12 characters, so only exactly 12, which is 6 bytes of
            // hex, passes.
            if (inputValueLen == 0 || (inputValueLen < 12)) {
                Common.showAlertDialog(getString(R.string.mac_address),getString(R.string.mac_address_valid_mag), this,false);
                return isValidate;
            }
        }
        isValidate = true;
        return isValidate;
    }

    public static boolean writeByte(Class<?> dataTypeCollection, EditText inputText, ByteArrayOutputStream outputStream, Commands command, Spinner inputSpinner, boolean isImageCalibrationCommand, String calibrationValue) {
        // A fieldCounter of -1 never matches the HW major and minor positions, so no
        // character-code conversion happens.
        return writeByte(dataTypeCollection, inputText, outputStream, command, inputSpinner, isImageCalibrationCommand, calibrationValue, -1);
    }

    public static boolean writeByte(Class<?> dataType, EditText inputText, ByteArrayOutputStream outputStream, Commands command, Spinner inputSpinner, boolean isImageCalibrationCommand, String calibrationValue, int fieldCounter) {
        try {

            // An empty string means the value is read from the spinner or the text field. Any
            // other string is written as given.
            if (calibrationValue == "") {
                if (isImageCalibrationCommand) {
                    calibrationValue = inputSpinner.getSelectedItem().toString();
                } else {
                    calibrationValue = inputText.getText().toString();

                    //for serial number
                    //for the hardware major and minor fields store the ascii value
                    if (command == Commands.SET_SERIAL_NUMBER && (fieldCounter == 1 || fieldCounter == 2)) {
                        //store the ascii value
                        int intValue = (int) calibrationValue.charAt(0);
                        calibrationValue = Integer.toString(intValue);
                    }
                }
            }
            // Written as 4 bytes, low byte first, so 1.0 gives 00 00 80 3F.
            if (dataType == Float.class) {
                float floatValue = Float.parseFloat(calibrationValue);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putFloat(floatValue);
                outputStream.write(buffer.array());
            } else if (dataType == Integer.class) {
                if (command == Commands.DELETE_IMAGE || command == Commands.READ_IMAGE_SPECIFIC_SEQUENCE) {
                    outputStream.write(Common.getIntBytes(Integer.parseInt(calibrationValue)));
                } else {
                    // Written as 4 bytes, low byte first, so 1 gives 01 00 00 00.
                    int intValue = Integer.parseInt(calibrationValue);
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putInt(intValue);
                    outputStream.write(buffer.array());
                }
            } else if (dataType == Byte.class) {
                // Only the low 8 bits are kept, so 300 gives 0x2C and -1 gives 0xFF.
                byte byteValue = (byte) Integer.parseInt(calibrationValue);
                ByteBuffer buffer = ByteBuffer.allocate(1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(byteValue);
                outputStream.write(buffer.array());
            } else if (dataType == Short.class) {
                if (command == Commands.SET_MAJOR_MINOR_VERSION || command == Commands.MODIFY_LAST_READ_EVENT_INDEX || command == Commands.READ_OLDEST_N_EVENT || command == Commands.SET_REAL_TIME_CLOCK) {
                    byte[] buffer = new byte[2];
                    int intValue = Integer.parseInt(calibrationValue);

                    // Takes the low 16 bits, low byte first, without a range check. 65535 gives FF
                    // FF and 70000 (0x11170) gives 70 11, whereas Short.parseShort below rejects
                    // anything above 32767.
                    buffer[0] = (byte) (intValue & 0x00FF);
                    buffer[1] = (byte) ((intValue >> 8) & 0x000000FF);

                    outputStream.write(buffer);

                } else {
                    short shortValue = Short.parseShort(calibrationValue);
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    // The camera commands use high byte first, so 258 gives 01 02. Every other
                    // command gives 02 01.
                    buffer.order(command == Commands.SET_CAMERA_SETTING || command == Commands.SET_CAMERA2_SETTING ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                    buffer.putShort(shortValue);
                    outputStream.write(buffer.array());
                }
            } else if (dataType == Date.class) {
                // The text is read as a time in the phone's default zone.
                long seconds = DateUtils.getSeconds(calibrationValue, TimeZone.getDefault());
                // A result of 0 is treated as an unparsable date. Nothing is written and the
                // caller abandons the command.
                if (seconds == 0) return false;
                BinaryReader.writeUInt32(outputStream, seconds);
            } else if (command == Commands.SET_CHANGE_PASSWORD) // change pass word
            {
                byte[] result = Common.getPassword(calibrationValue);
                outputStream.write(result);
            } else if (command == Commands.SET_MAC_ADDRESS) {
                outputStream.write(Common.hexStringToByteArray(calibrationValue));
            } else if (command == Commands.SET_GPS_LOCATION) {
                byte[] result = Common.getLatLong(calibrationValue);
                outputStream.write(result);
            } else if (command == Commands.SET_IBEACON_UUID) {
                outputStream.write(Utils.hexToBytes(calibrationValue.replace("-", "")));
            } else {
                // Uses the platform default character set.
                outputStream.write(calibrationValue.getBytes());

            }
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    private void initialization() {
        messageListAdapter = new MessageListAdapter(Common.getLogList(), this);
        // The adapter is registered in Common as well as bound to the list.
        Common.setMessageListAdapter(messageListAdapter);
        messageList = (ListView) findViewById(R.id.main_activity_messageList);
        messageList.setAdapter(messageListAdapter);
        mainLogsBtn = (Button) findViewById(R.id.main_logs_btn);
        mainActivityMessages = (LinearLayout) findViewById(R.id.main_activity_message);
        // The message panel starts hidden.
        mainActivityMessages.setVisibility(View.GONE);
        bluetoothConnectDisconnectButton = (Button) findViewById(R.id.bluetooth_connect_disconnect_button);
    }

}
