/*
 * Loads the list of parameter definitions from a JSON asset chosen by controller generation, and
 * replaces text fields that name string resources with their localized text. It keeps one cached
 * reader per generation group. Static helpers convert a parameter's raw stored int to display
 * strings or plain numbers and back, applying the value type's scale (whole units or tenths), a
 * signed-byte reading, Celsius/Fahrenheit conversion and clamping to min/max. Raw values are
 * handled as Celsius, converted to Fahrenheit only for display and back to Celsius on input.
 * Validation compares named parameters, preferring pending edits keyed by parameter id, and
 * appends warnings to a caller's list.
 */
package com.brivibex.dordelix.nexo.device;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.NexoParameterValidationWarning;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.model.table.TableRow;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads parameter definitions from asset files and converts parameter values
 */
public class DeviceParameterReader {
    /**
     * Suffixes appended by the temperature formatters when the caller asks for the unit.
     */
    public static final String CELSIUS_UNIT = "°C";
    public static final String FAHRENHEIT_UNIT = "°F";

    /**
     * Stays null if opening, reading or parsing the asset throws, because loadParameters swallows
     * the exception; getParametersListSize then reports 0.
     */
    private List<NexoParameter> parameters;
    /**
     * Application context from getInstance, used both to open assets and to look up string
     * resources.
     */
    private Context context;

    /**
     * Parsing and translation run here, so the definitions are ready as soon as getInstance
     * returns.
     */
    private DeviceParameterReader(Context context, NexoIdentifier nexoIdentifier) {
        this.context = context;
        loadParameters(nexoIdentifier);
    }
    
    /**
     * Order matters: the JSON is parsed first, then each definition's text fields are translated
     * in place, so callers only ever see localized text.
     */
    private void loadParameters(NexoIdentifier nexoIdentifier) {
        // Create input stream to read data
        InputStream is = null;
        BufferedInputStream bis = null;
        
        try {
            // GEN2 controllers get their own definition file; every other generation shares the
            // default one.
            if (nexoIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
                is = context.getResources().getAssets().open("parameters_gen_2.json");
            }
            else {
                is = context.getResources().getAssets().open("parameters.json");
            }

            bis = new BufferedInputStream(is);

            ObjectMapper mapper = new ObjectMapper();
            // The anonymous TypeReference keeps the generic element type, so Jackson builds
            // NexoParameter objects rather than maps.
            parameters = mapper.readValue(bis, new TypeReference<List<NexoParameter>>() {
            });
            
            // Each non-empty text field holds a string resource name; translateString swaps it for
            // the localized text, or keeps it unchanged when no such resource exists.
            if (parameters != null) {
                for (int i = 0; i < parameters.size(); i++) {
                    if (!TextUtils.isEmpty(parameters.get(i).getDescription())) {
                        parameters.get(i).setDescription(translateString(parameters.get(i).getDescription()));
                    }
                    if (!TextUtils.isEmpty(parameters.get(i).getLongDescription())) {
                        parameters.get(i).setLongDescription(translateString(parameters.get(i).getLongDescription()));
                    }
                    if (parameters.get(i).getStringValues() != null) {
                        parameters.get(i).setStringValues(translateStrings(parameters.get(i).getStringValues()));
                    }
                    if (parameters.get(i).getDescriptionTable() != null) {
                        // Table cells are translated row by row; the same list object is stored
                        // back.
                        parameters.get(i).setDescriptionTable(translateTableRows(parameters.get(i).getDescriptionTable()));
                    }
                    if (parameters.get(i).getDescriptionTableAlternativeForNode() != null) {
                        parameters.get(i).setDescriptionTableAlternativeForNode(translateString(parameters.get(i).getDescriptionTableAlternativeForNode()));
                    }
                }
            }
        }
        catch (Exception exc) {
        }
        finally {
            // Each close has its own try block, so a failure closing the buffered stream does not
            // skip closing the raw asset stream.
            try {
                if (bis != null) {
                    bis.close();
                }
            }
            catch (Exception ex) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Turns user input into the stored Celsius value; when the unit is Celsius the value passes
     * through. Offsets are temperature differences, so they skip the 32 shift. Example: 212°F
     * gives (212 - 32) * 5 / 9 = 100, and an 18°F offset gives 10.
     */
    private static int toCelsiusInt(int value, NexoControllerAssets.TemperatureUnit unit, boolean isOffset) {
        if (unit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            if (isOffset) {
                return Math.round(value * 5.0F / 9.0F);
            }
            else {
                return Math.round((value - 32.0F) * 5.0F / 9.0F);
            }
        }
        else {
            return value;
        }
    }

    /**
     * The input is rounded to whole Fahrenheit before converting, so fractions are lost: 98.6
     * becomes 99, then (99 - 32) * 5 / 9 ≈ 37.22.
     */
    private static float toCelsiusFloat(float value, NexoControllerAssets.TemperatureUnit unit, boolean isOffset) {
        if (unit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            if (isOffset) {
                return Math.round(value) * 5.0F / 9.0F;
            }
            else {
                return (Math.round(value) - 32.0F) * 5.0F / 9.0F;
            }
        }
        else {
            return value;
        }
    }

    /**
     * Turns a stored Celsius value into the display unit; the unit argument is the target unit,
     * not the source. Example: 100 gives 100 * 9 / 5 + 32 = 212, and an offset of 10 gives 18.
     */
    private static int toFahrenheitInt(int value, NexoControllerAssets.TemperatureUnit unit, boolean isOffset) {
        if (unit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            if (isOffset) {
                return Math.round(value * 9.0F / 5.0F);
            }
            else {
                return Math.round(value * 9.0F / 5.0F + 32.0F);
            }
        }
        else {
            return value;
        }
    }

    /**
     * The result is always rounded to a whole degree when converting. Example: 21.5 gives 21.5 * 9
     * / 5 + 32 = 70.7, returned as 71.0.
     */
    private static float toFahrenheitFloat(float value, NexoControllerAssets.TemperatureUnit unit, boolean isOffset) {
        if (unit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
            if (isOffset) {
                return Math.round(value * 9.0F / 5.0F);
            }
            else {
                return Math.round(value * 9.0F / 5.0F + 32.0F);
            }
        }
        else {
            return value;
        }
    }

    /**
     * Single class instances
     */
    private static DeviceParameterReader standardInstance;
    /**
     * One cached reader per generation group, kept for the life of the process.
     */
    private static DeviceParameterReader gen2Instance;

    /**
     * Creates each reader on first request. Only the application context is stored, so the static
     * field does not hold on to an activity. The identifier only picks the group; a later call
     * with a different identifier of the same group gets the already built reader.
     */
    public static DeviceParameterReader getInstance(Context context, NexoIdentifier nexoIdentifier) {
        if (nexoIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
            if (gen2Instance == null) {
                gen2Instance = new DeviceParameterReader(context.getApplicationContext(), nexoIdentifier);
            }
            return gen2Instance;
        }
        else {
            if (standardInstance == null) {
                standardInstance = new DeviceParameterReader(context.getApplicationContext(), nexoIdentifier);
            }
            return standardInstance;
        }
    }

    /**
     * Check parameters to match necessary restrictions
     *
     * @param utilityName
     * @param parameters
     * @param parametersLoggedAndUpdatedChanges
     * @param warnings
     */
    public static void validateParamsRestrictions(NexoDeviceInfo.NexoType utilityName, List<NexoParameter> parameters,
                                                  Map<Integer, NexoParameter> parametersLoggedAndUpdatedChanges,
                                                  List<NexoParameterValidationWarning> warnings) {

        // These four device types get five checks; CMS200 gets the first two; any other type gets
        // none and adds no warnings.
        if (utilityName == NexoDeviceInfo.NexoType.CMS100 || utilityName == NexoDeviceInfo.NexoType.EMS100 ||
                utilityName == NexoDeviceInfo.NexoType.NEXO_NODE || utilityName == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {

            // Each check warns when the first value is not greater than the sum of the others, so
            // the rules here are sp > dtt, ssp > sp, ipd > ssp + sd, ipd > dtd and dtd > sp + dif.
            checkRestrictionPair(parameters, parametersLoggedAndUpdatedChanges, warnings, "sp", "dtt");
            checkRestrictionPair(parameters, parametersLoggedAndUpdatedChanges, warnings, "ssp", "sp");

            checkRestrictionTriple(parameters, parametersLoggedAndUpdatedChanges, warnings, "ipd", "ssp", "sd");

            checkRestrictionPair(parameters, parametersLoggedAndUpdatedChanges, warnings, "ipd", "dtd");
            checkRestrictionTriple(parameters, parametersLoggedAndUpdatedChanges, warnings, "dtd", "sp", "dif");

        }
        else if(utilityName == NexoDeviceInfo.NexoType.CMS200){
            checkRestrictionPair(parameters, parametersLoggedAndUpdatedChanges, warnings, "sp", "dtt");

            checkRestrictionPair(parameters, parametersLoggedAndUpdatedChanges, warnings, "ssp", "sp");
        }
    }

    /**
     * Check restriction between two parameters
     *
     * @param parameters
     * @param parametersLoggedAndUpdatedChanges
     * @param warnings
     * @param param1Code
     * @param param2Code
     */
    private static void checkRestrictionPair(List<NexoParameter> parameters,
                                             Map<Integer, NexoParameter> parametersLoggedAndUpdatedChanges,
                                             List<NexoParameterValidationWarning> warnings,
                                             String param1Code,
                                             String param2Code) {
        // Passing null as the third code means equalsIgnoreCase never matches it, so the third
        // parameter stays null and adds 0 to the sum.
        checkRestrictionTriple(parameters, parametersLoggedAndUpdatedChanges, warnings, param1Code, param2Code, null);
    }

    /**
     * Check restriction between three parameters
     *
     * @param parameters
     * @param parametersLoggedAndUpdatedChanges
     * @param warnings
     * @param param1Code
     * @param param2Code
     * @param param3Code
     */
    private static void checkRestrictionTriple(List<NexoParameter> parameters,
                                               Map<Integer, NexoParameter> parametersLoggedAndUpdatedChanges,
                                               List<NexoParameterValidationWarning> warnings,
                                               String param1Code,
                                               String param2Code,
                                               String param3Code) {
        NexoParameter param1 = null;
        NexoParameter param2 = null;
        NexoParameter param3 = null;
        // Linear scan over every definition; if two definitions share a code, the last one wins.
        // Each definition's code must be non-null.
        for (NexoParameter param : parameters) {
            if (param.getCode().equalsIgnoreCase(param1Code)) {
                param1 = param;
            }
            if (param.getCode().equalsIgnoreCase(param2Code)) {
                param2 = param;
            }
            if (param.getCode().equalsIgnoreCase(param3Code)) {
                param3 = param;
            }
        }

        // A pending edit with the same id replaces the loaded definition, so unsaved user changes
        // are what get checked.
        if (parametersLoggedAndUpdatedChanges != null) {
            if (param1 != null && parametersLoggedAndUpdatedChanges.containsKey(param1.getId())) {
                param1 = parametersLoggedAndUpdatedChanges.get(param1.getId());
            }
            if (param2 != null && parametersLoggedAndUpdatedChanges.containsKey(param2.getId())) {
                param2 = parametersLoggedAndUpdatedChanges.get(param2.getId());
            }
            if (param3 != null && parametersLoggedAndUpdatedChanges.containsKey(param3.getId())) {
                param3 = parametersLoggedAndUpdatedChanges.get(param3.getId());
            }
        }

        // Values are read with the Celsius unit, so no temperature conversion happens, but tenths
        // scaling and signed bytes are applied. A missing parameter counts as 0.
        float param1Value = 0;
        if (param1 != null) {
            param1Value = intValueToNumberValue(param1, NexoControllerAssets.TemperatureUnit.CELSIUS, param1.getValue());
        }
        float param2Value = 0;
        if (param2 != null) {
            param2Value = intValueToNumberValue(param2, NexoControllerAssets.TemperatureUnit.CELSIUS, param2.getValue());
        }
        float param3Value = 0;
        if (param3 != null) {
            param3Value = intValueToNumberValue(param3, NexoControllerAssets.TemperatureUnit.CELSIUS, param3.getValue());
        }

        // Warn when both parameters exist and the first one does not exceed the sum of the others
        if (param1Value <= param2Value + param3Value &&
                param1 != null && param2 != null) {
            if (param3 == null) {
                // The warning number is the list size plus one, so numbers run 1, 2, 3 when the
                // caller passes an empty list.
                warnings.add(new NexoParameterValidationWarning(warnings.size() + 1, param1.getCode(), param2.getCode()));
            }
            else {
                warnings.add(new NexoParameterValidationWarning(warnings.size() + 1, param1.getCode(), param2.getCode(), param3.getCode()));
            }
        }
    }

    /**
     * Parameter value int representation converter to user displayable string value
     *
     * @param p
     * @param temperatureUnit
     * @param value
     */
    public static String intValueToString(NexoParameter p, NexoControllerAssets.TemperatureUnit temperatureUnit, int value) {
        // Shorthand that always appends the unit text.
        return intValueToString(p, temperatureUnit, value, true);
    }

    /**
     * Parameter value int representation converter to user displayable string value
     *
     * @param p
     * @param temperatureUnit
     * @param value
     * @param withUnit
     */
    public static String intValueToString(NexoParameter p, NexoControllerAssets.TemperatureUnit temperatureUnit, int value, boolean withUnit) {
        // A parameter with no value type yields null instead of a string.
        NexoParameter.ValueType type = p.getValueType();
        if (type != null) {
            float outputValue;
            switch (type) {
                case SCALER_INTEGER:
                    // Temperature handling is checked before unit handling, so a parameter flagged
                    // as both is shown as a temperature.
                    if (p.isTemperatureParam()) {
                        return formatTemperatureInt(toFahrenheitInt(value, temperatureUnit, p.isOffset()), temperatureUnit, withUnit);
                    }
                    else if (p.isUnitParam()) {
                        return formatIntWithUnit(value, p, withUnit);
                    }
                    return String.valueOf(value);

                case SCALER_INTEGER_SIGNED:
                    // Only the low 8 bits are kept and read as two's complement: 250 becomes -6, 5
                    // stays 5.
                    byte svalue = Integer.valueOf(value).byteValue();

                    if (p.isTemperatureParam()) {
                        return formatTemperatureInt(toFahrenheitInt(svalue, temperatureUnit, p.isOffset()), temperatureUnit, withUnit);
                    }
                    else if (p.isUnitParam()) {
                        return formatIntWithUnit(svalue, p, withUnit);
                    }

                    return String.valueOf(svalue);

                case SCALER_DECIMAL_10:
                    if (p.isTemperatureParam()) {
                        // Example with a raw 215: in Celsius this shows "21.5°C"; in Fahrenheit
                        // 21.5 becomes 70.7, rounded to 71, shown as "71°F".
                        return formatTemperatureFloat(toFahrenheitFloat(value / 10.0f, temperatureUnit, p.isOffset()), temperatureUnit, withUnit);
                    }
                    else if (p.isUnitParam()) {
                        return formatFloatWithUnit(value / 10.0f, p, withUnit);
                    }

                    outputValue = (value / 10.0f);
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    return String.format("%.1f", outputValue);

                case SCALER_DECIMAL_10_SIGNED:
                    byte dvalue = Integer.valueOf(value).byteValue();

                    if (p.isTemperatureParam()) {
                        return formatTemperatureFloat(toFahrenheitFloat(dvalue / 10.0f, temperatureUnit, p.isOffset()), temperatureUnit, withUnit);
                    }
                    else if (p.isUnitParam()) {
                        return formatFloatWithUnit(dvalue / 10.0f, p, withUnit);
                    }

                    outputValue = (dvalue / 10.0f);
                    return String.format("%.1f", outputValue);

                // Picker parameters store a raw value that must first be turned into a list index.
                // An index out of range falls back to the default, then to 0, so this requires a
                // non-empty string list.
                case VALUES:
                    if (p.isHasPicker()) {
                        value = intValueToPickerIndex(p, value);
                    }
                    if (value < 0 || value >= p.getStringValues().length) {
                        value = p.getDefault();
                    }
                    if (value < 0 || value >= p.getStringValues().length) {
                        value = 0;
                    }
                    return p.getStringValues()[value];

                case HEX:
                    // Single hex digits are zero-padded: 10 gives "0x0a", 255 gives "0xff".
                    String hexString = Integer.toHexString(value);
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    return "0x" + hexString;
            }
        }

        return null;
    }

    /**
     * Parameter value string representation converter to int
     *
     * @param p
     * @param temperatureUnit
     * @param value
     * @param truncateToBounds
     */
    public static int stringValueToInt(NexoParameter p, NexoControllerAssets.TemperatureUnit temperatureUnit, String value, boolean truncateToBounds) {
        // Parses text per value type, converts Fahrenheit input to Celsius, scales tenths types by
        // 10 and wraps signed types to a byte. Types without a case, such as VALUES and HEX, give
        // 0 before any clamping.
        int outputValue = 0;
        try {
            // Switching on the value type requires it to be non-null.
            switch (p.getValueType()) {
                default:
                    break;

                case SCALER_INTEGER:
                    if (p.isTemperatureParam()) {
                        outputValue = toCelsiusInt(Integer.parseInt(value), temperatureUnit, p.isOffset());
                    }
                    else {
                        outputValue = Integer.parseInt(value);
                    }
                    break;

                case SCALER_INTEGER_SIGNED:
                    if (p.isTemperatureParam()) {
                        outputValue = toCelsiusInt(Integer.parseInt(value), temperatureUnit, p.isOffset());
                    }
                    else {
                        outputValue = Integer.parseInt(value);
                    }
                    // The cast wraps to -128..127, so input 200 becomes -56 before any clamping.
                    outputValue = (byte) outputValue;
                    break;

                case SCALER_DECIMAL_10:
                    if (p.isTemperatureParam()) {
                        // Example: "70" in Fahrenheit gives (70 - 32) * 5 / 9 ≈ 21.11, times 10
                        // and rounded gives 211.
                        outputValue = Math.round(toCelsiusFloat(Float.parseFloat(value), temperatureUnit, p.isOffset()) * 10.0f);
                    }
                    else {
                        outputValue = Math.round(Float.parseFloat(value) * 10.0f);
                    }
                    break;

                case SCALER_DECIMAL_10_SIGNED:
                    if (p.isTemperatureParam()) {
                        outputValue = Math.round(toCelsiusFloat(Float.parseFloat(value), temperatureUnit, p.isOffset()) * 10.0f);
                    }
                    else {
                        outputValue = Math.round(Float.parseFloat(value) * 10.0f);
                    }
                    outputValue = (byte) outputValue;
                    break;
            }
        }
        catch (NumberFormatException nfe) {
            // Reached when int parsing rejects the text, such as "21.5" for an integer type: it is
            // parsed as a float and rounded, giving 22. If float parsing also fails, the
            // NumberFormatException propagates to the caller.
            switch (p.getValueType()) {
                default:
                    break;

                case SCALER_INTEGER:
                case SCALER_DECIMAL_10:
                    if (p.isTemperatureParam()) {
                        outputValue = Math.round(toCelsiusFloat(Float.parseFloat(value), temperatureUnit, p.isOffset()));
                    }
                    else {
                        outputValue = Math.round(Float.parseFloat(value));
                    }
                    break;

                case SCALER_INTEGER_SIGNED:
                case SCALER_DECIMAL_10_SIGNED:
                    if (p.isTemperatureParam()) {
                        outputValue = Math.round(toCelsiusFloat(Float.parseFloat(value), temperatureUnit, p.isOffset()));
                    }
                    else {
                        outputValue = Math.round(Float.parseFloat(value));
                    }
                    outputValue = (byte) outputValue;
                    break;
            }
        }
        // Without clamping the caller gets the raw converted value even when it lies outside
        // min/max.
        if (truncateToBounds) {
            return clampToRange(outputValue, p);
        }
        else {
            return outputValue;
        }
    }

    /**
     * Gives the numeric value in display units, not text. VALUES and HEX return the raw int; value
     * types without a case return 0. Example: SCALER_DECIMAL_10 with raw 215 gives 21.5 in
     * Celsius, or 71 in Fahrenheit.
     */
    public static float intValueToNumberValue(NexoParameter p, NexoControllerAssets.TemperatureUnit temperatureUnit, int value) {
        switch (p.getValueType()) {
            default:
                return 0;
            case SCALER_INTEGER:
                if (p.isTemperatureParam()) {
                    return toFahrenheitInt(value, temperatureUnit, p.isOffset());
                }
                else {
                    return value;
                }
            case SCALER_INTEGER_SIGNED:
                // Same low-byte reading as intValueToString, so 250 is treated as -6.
                byte svalue = Integer.valueOf(value).byteValue();
                if (p.isTemperatureParam()) {
                    return toFahrenheitInt(svalue, temperatureUnit, p.isOffset());
                }
                else {
                    return svalue;
                }
            case SCALER_DECIMAL_10:
                if (p.isTemperatureParam()) {
                    return toFahrenheitFloat(value / 10.0f, temperatureUnit, p.isOffset());
                }
                else {
                    return value / 10.0f;
                }
            case SCALER_DECIMAL_10_SIGNED:
                byte dvalue = Integer.valueOf(value).byteValue();
                if (p.isTemperatureParam()) {
                    return toFahrenheitFloat(dvalue / 10.0f, temperatureUnit, p.isOffset());
                }
                else {
                    return dvalue / 10.0f;
                }
            case VALUES:
                return value;
            case HEX:
                return value;
        }
    }

    /**
     * Parameter value number representation converter to int
     *
     * @param p
     * @param temperatureUnit
     * @param value
     */
    public static int numberValueToInt(NexoParameter p, NexoControllerAssets.TemperatureUnit temperatureUnit, float value) {
        int outputValue = 0;
        switch (p.getValueType()) {
            default:
                outputValue = 0;
                break;
            case SCALER_INTEGER:
                if (p.isTemperatureParam()) {
                    outputValue = Math.round(toCelsiusFloat(value, temperatureUnit, p.isOffset()));
                }
                else {
                    outputValue = Math.round(value);
                }
                break;
            case SCALER_INTEGER_SIGNED:
                if (p.isTemperatureParam()) {
                    outputValue = Math.round(toCelsiusFloat(value, temperatureUnit, p.isOffset()));
                }
                else {
                    outputValue = Math.round(value);
                }
                outputValue = (byte) outputValue;
                break;
            case SCALER_DECIMAL_10:
                if (p.isTemperatureParam()) {
                    outputValue = Math.round(toCelsiusFloat(value, temperatureUnit, p.isOffset()) * 10.0f);
                }
                else {
                    outputValue = Math.round(value * 10.0f);
                }
                break;
            case SCALER_DECIMAL_10_SIGNED:
                if (p.isTemperatureParam()) {
                    outputValue = Math.round(toCelsiusFloat(value, temperatureUnit, p.isOffset()) * 10.0f);
                }
                else {
                    outputValue = Math.round(value * 10.0f);
                }
                outputValue = (byte) outputValue;
                break;
        }
        return clampToRange(outputValue, p);
    }

    /**
     * Parameter value index (use from intValueToPickerIndex) to parameter int value mapping
     *
     * @param p
     * @param index
     */
    public static int pickerIndexToIntValue(NexoParameter p, int index) {
        // When allowedValues lines up with stringValues one to one, the index picks from
        // allowedValues; otherwise the index is the value itself. The index must be in range, and
        // parameters without a picker throw.
        if (p.isHasPicker()) {
            if (p.getAllowedValues() != null && p.getStringValues() != null &&
                    p.getAllowedValues().length == p.getStringValues().length) {
                return p.getAllowedValues()[index];
            }
            return index;
        }
        throw new IllegalArgumentException("Parameter doesn't have a picker.");
    }

    /**
     * Parameter int value to index mapping.
     * This is important only for parameters with hasPicker = true.
     * In this case index used instead of int because for those parameters int values can be not in linear sequence ("allowedValues" field)
     *
     * @param p
     * @param i
     */
    public static int intValueToPickerIndex(NexoParameter p, int i) {
        // Example: allowedValues [0, 5, 10] with value 10 gives index 2. A value not found in the
        // list is returned unchanged, so intValueToString then falls back to the default when it
        // is out of range.
        if (p.isHasPicker()) {
            if (p.getAllowedValues() != null && p.getStringValues() != null &&
                    p.getAllowedValues().length == p.getStringValues().length) {
                for (int j = 0; j < p.getAllowedValues().length; j++) {
                    if (p.getAllowedValues()[j] == i) {
                        i = j;
                        break;
                    }
                }
                return i;
            }
            else {
                return i;
            }
        }
        else {
            throw new IllegalArgumentException("Parameter doesn't have a picker.");
        }
    }

    /**
     * Get parameter string representation as it should be displayed
     *
     * @param selectedParam
     * @param temperatureUnit
     * @param showDefaultValue
     * @param withTemperatureUnit
     * @param truncateDisablingToZero
     */
    public static String getParameterStringValue(NexoParameter selectedParam,
                                                 NexoControllerAssets.TemperatureUnit temperatureUnit,
                                                 boolean showDefaultValue,
                                                 boolean withTemperatureUnit,
                                                 boolean truncateDisablingToZero){
        // Shows either the default or the current value, using the same formatting path for both.
        int value;
        if (showDefaultValue) {
            value = selectedParam.getDefault();
        }
        else {
            value = selectedParam.getValue();
        }
        // A disabling parameter whose raw value is 0 is shown as "0°F" in Fahrenheit, not as the
        // 32°F that conversion would give, so the off state keeps its zero.
        if (truncateDisablingToZero && temperatureUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT &&
                selectedParam.isDisabling()) {
            if (value == 0) {
                return formatTemperatureInt(0, NexoControllerAssets.TemperatureUnit.FAHRENHEIT, withTemperatureUnit);
            }
        }
        return intValueToString(selectedParam, temperatureUnit, value, withTemperatureUnit);
    }

    /**
     * Get parameter string representation as it should be displayed
     *
     * @param selectedParam
     * @param temperatureUnit
     * @param showDefaultValue
     * @param withTemperatureUnit
     */
    public static String getParameterStringValue(NexoParameter selectedParam,
                                                 NexoControllerAssets.TemperatureUnit temperatureUnit,
                                                 boolean showDefaultValue,
                                                 boolean withTemperatureUnit){
        // Shorthand with the zero-truncation for disabling parameters turned off.
        return getParameterStringValue(selectedParam, temperatureUnit, showDefaultValue, withTemperatureUnit, false);
    }

    /**
     * Appends the unit text only when asked; the number itself is used as given.
     */
    private static String formatTemperatureInt(int value, NexoControllerAssets.TemperatureUnit temperatureUnit, boolean withTemperatureUnit) {
        String res = String.valueOf(value);
        if (withTemperatureUnit) {
            if (temperatureUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
                res += DeviceParameterReader.FAHRENHEIT_UNIT;
            }
            else {
                res += DeviceParameterReader.CELSIUS_UNIT;
            }
        }
        return res;
    }

    private static String formatTemperatureFloat(float value, NexoControllerAssets.TemperatureUnit temperatureUnit, boolean withTemperatureUnit) {
        String res;
        // Celsius shows one decimal; Fahrenheit is cast to int, which only drops the ".0" because
        // toFahrenheitFloat already rounds to a whole degree for Fahrenheit.
        if (temperatureUnit == NexoControllerAssets.TemperatureUnit.CELSIUS) {
            res = String.format("%.1f", value);
        }
        else {
            res = String.valueOf((int)value);
        }
        if (withTemperatureUnit) {
            if (temperatureUnit == NexoControllerAssets.TemperatureUnit.FAHRENHEIT) {
                res += DeviceParameterReader.FAHRENHEIT_UNIT;
            }
            else {
                res += DeviceParameterReader.CELSIUS_UNIT;
            }
        }
        return res;
    }

    private static String formatIntWithUnit(int value, NexoParameter p, boolean withUnit) {
        String ret = String.valueOf(value);
        if (withUnit) {
            ret += " ";
            // Zero and one use the singular name; other values use the plural when one is defined.
            // Example: 3 gives "3 " followed by the plural name.
            if (value == 1 || value == 0 || p.getUnitNamePluralOther() == null) {
                ret += p.getUnitName();
            }
            else {
                ret += p.getUnitNamePluralOther();
            }
        }
        return ret;
    }

    private static String formatFloatWithUnit(float value, NexoParameter p, boolean withUnit) {
        String ret = String.format("%.1f", value);
        if (withUnit) {
            ret += " ";
            // The float comparison is exact, so 1.0 takes the singular name while 1.5 takes the
            // plural.
            if (value == 1 || value == 0 || p.getUnitNamePluralOther() == null) {
                ret += p.getUnitName();
            }
            else {
                ret += p.getUnitNamePluralOther();
            }
        }
        return ret;
    }

    /**
     * Clamp int value to parameter min/max bounds
     *
     * @param value
     * @param parameter
     */
    private static int clampToRange(int value, NexoParameter parameter) {
        // For signed-char parameters the bounds are cast to byte, which reads their low 8 bits as
        // signed: a stored 246 becomes -10, so they compare correctly with the signed values. Max
        // is checked before min.
        int min = parameter.getMin();
        if (parameter.isSignedChar()) {
            min = (byte)min;
        }
        int max = parameter.getMax();
        if (parameter.isSignedChar()) {
            max = (byte)max;
        }

        if (value > max) {
            return max;
        }
        else if (value < min) {
            return min;
        }
        else {
            return value;
        }
    }

    /**
     * Get parameters list
     */
    public ArrayList<NexoParameter> getParametersList() {
        // Builds a new list on each call from copy() of each cached definition, rather than
        // handing out the cached list.
        ArrayList<NexoParameter> toret = new ArrayList<>();
        for (NexoParameter p: parameters) {
            toret.add(p.copy());
        }
        return toret;
    }

    /**
     * Get total parameters count
     */
    public int getParametersListSize() {
        // Counts the cached definitions without copying them; 0 when loading failed.
        if (parameters != null) {
            return parameters.size();
        }
        else {
            return 0;
        }
    }


    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
     * NotFoundException. That exception is caught, so the original text is returned. Example: a
     * field holding a missing resource name is returned unchanged.
     */
    private String translateString(String toTranslate){
        String translatedString;

        try{
            Resources res = context.getResources();
            int stringId = res.getIdentifier(toTranslate, "string", context.getPackageName());
            translatedString = res.getString(stringId);
        }
        catch (Resources.NotFoundException e) {
            translatedString = toTranslate;
        }

        return translatedString;
    }

    private String[] translateStrings(String[] toTranslate){
        // Builds a new array of the same length; each entry is translated on its own.
        String[] toRet = new String[toTranslate.length];
        for (int i = 0; i < toTranslate.length; i++) {
            toRet[i] = translateString(toTranslate[i]);
        }
        return toRet;
    }

    /**
     * Rows are changed in place; the list passed in is the one returned.
     */
    private ArrayList<TableRow> translateTableRows(ArrayList<TableRow> descriptionTable) {
        for (TableRow tr: descriptionTable) {
            ArrayList<String> contentCopy = new ArrayList<String>();
            for (String s: tr.getContent()) {
                contentCopy.add(translateString(s));
            }
            tr.setContent(contentCopy);
        }
        return descriptionTable;
    }
}
