/*
 * Decodes one binary BLE tag record into a BLETagModel. parse reads a fixed header (status byte,
 * record id, little-endian 4-byte timestamp and 3-byte device id), takes the record type from the
 * status byte's low four bits, then reads a body whose layout depends on both that type and the
 * SmartDeviceType. Readable results go into a string map through addEventKeyValue, which the
 * private decoder helpers also write to, while numeric values go into locals or the power fields
 * and are copied into the model at the end. The map is replaced on each call, but the power fields
 * keep their values from one call to the next on the same instance.
 */
package com.zendeto.androidlelibrary.reader;

import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DataParserV2 implements IDataParser {
  /**
   * Log tag passed with every exception this class sends to MyBugfender.Log.e.
   */
  private static final String TAG = DataParserV2.class.getName();
  /**
   * Power-monitor readings are instance fields, not locals: only a type 2 record writes them,
   * parse never resets them, and every model it builds copies them, so a model from any other
   * record type carries the values of the last power record this instance decoded, or zeros if
   * there was none.
   */
  private float voltage = 0f;
  private float instantCurrent = 0f;
  private float frequency = 0f;
  private float powerFactor = 0f;
  private float activePower = 0f;
  private float reactivePower = 0f;
  private float apparentPower = 0f;
  private long activeEnergy = 0;
  private long reactiveEnergy = 0;
  private long apparentEnergy = 0;
  /**
   * Event map for the record being parsed; parse assigns a new HashMap at the start of each call
   * and hands it to the model at the end, so the helpers fill it only while a parse is in
   * progress.
   */
  private Map<String, String> eventKeyValue;

  /**
   * Joins four bytes in little-endian order into an unsigned 32-bit value held in a long; each
   * byte is masked with 0xFF so a negative byte does not sign-extend into the upper bits. Example:
   * {0x01, 0x00, 0x00, 0x80} gives 0x80000001 = 2147483649, not a negative number. A null array or
   * any length other than 4 throws IllegalArgumentException, which inside parse is caught by the
   * enclosing handler.
   */
  public static long toUInt(byte[] bytes) {
    if (bytes == null || bytes.length != 4) {
      throw new IllegalArgumentException("!= 4 bytes");
    }
    return (((long) bytes[3] & 0xFF) << 24)
        | (((long) bytes[2] & 0xFF) << 16)
        | (((long) bytes[1] & 0xFF) << 8)
        | (((long) bytes[0] & 0xFF));
  }

  /**
   * Returns null when the record-type check after the header rejects the record, an empty
   * BLETagModel when header or body parsing throws outside an inner handler, and otherwise a model
   * built from the decoded values.
   */
  @Override
  public BLETagModel parse(SmartDeviceType smartDeviceType, BinaryReader reader) {
    // Every decoded value starts at zero, empty or false; record types that do not assign a value
    // leave it so, and the model receives those defaults.
    byte recordType = 0;
    int id = 0;
    float temperature = 0f;
    float humidity = 0f;
    long ambientLight = 0;
    float angle = 0;
    float angle2 = 0;
    float latitude = 0;
    float longitude = 0;
    int battery = 0;
    long timestamp = 0;
    long imageSequence = 0;
    String errorCodes = "";
    long deviceId = 0;
    boolean autoRecordType;
    boolean isDoorOpen = false;
    long startTime = 0;
    try {
      // A fresh map per call keeps keys from an earlier record out of this record's model.
      eventKeyValue = new HashMap<>();
      // Its low four bits select the record type and its high four bits are flags read later, with
      // meanings that differ by record type: bit 4 is the door flag, bit 5 the power source for
      // type 12, bits 6 and 7 the sub-layout for types 2 and 13, and bit 7 the door timeout for
      // type 4.
      byte adv_status = (byte) reader.read();
      // Record id, stored unchanged as the model id.
      id = reader.readWord();
      // Event time in seconds; it is multiplied by 1000 for the model's event time and for the
      // door-record comparison.
      timestamp = toUInt(reader.readByteArray(4));
      // Three-byte device id: readWord supplies the low 16 bits and the next byte is shifted up by
      // 16 through the 256 * 256 factor. Example: word 0x1234 (4660) and byte 0x05 give 5 * 65536
      // + 4660 = 332340.
      deviceId = reader.readWord() + reader.read() * 256 * 256;
      isDoorOpen = BinaryReader.isBitSet(adv_status, 4);//: Bit 4 => Door open flag.
      // The byte widens with sign extension, but each mask is an int constant with zeros above bit
      // 7, so the first AND already drops the extended bits and the four together leave only bits
      // 0 to 3, a value from 0 to 15. Example: status 0x9D (1001 1101) yields 13, an alarm record,
      // with the door flag and bit 7 set.
      int advType = adv_status;
      advType = advType & 0xEF;
      advType = advType & 0xDF;
      advType = advType & 0xBF;
      advType = advType & 0x7F;
      recordType = (byte) advType;
      autoRecordType = Byte.toUnsignedInt((byte) advType) == 0xFF;
      if (autoRecordType)//: Wrong record type.
      {
        // The reader is closed here because this early return skips the close that follows the
        // switch.
        reader.close();
        return null;
      }
      // advType indexes the RecordType constants directly; a value past the enum's last constant
      // throws ArrayIndexOutOfBoundsException, which the outer catch turns into an empty model.
      // The constant's name is stored under "recordType".
      RecordType record = RecordType.values()[advType];
      addEventKeyValue("recordType", record.name());
      // Switching on the ordinal is the same as switching on advType, so each case number is the
      // raw record type value; types 3, 8, 9, 11 and 14 have no case.
      switch (record.ordinal()) {
        // Cooler controllers send probe temperatures as signed tenths of a degree, and each device
        // family has its own sentinel value that is reported as "N/A" instead of a number; all
        // other devices use the generic sensor layout in the final else branch.
        case 0: {
          // Temperature record
          if (smartDeviceType == SmartDeviceType.SollatekFFMB || smartDeviceType == SmartDeviceType.SollatekFFM2BB
              || smartDeviceType == SmartDeviceType.SollatekFFX || smartDeviceType == SmartDeviceType.SollatekFFXY
              || smartDeviceType == SmartDeviceType.SollatekFFXV2 || smartDeviceType == SmartDeviceType.SollatekFFXYV2
              || smartDeviceType == SmartDeviceType.SollatekGBR4 || smartDeviceType == SmartDeviceType.SollatekGBR3
              || smartDeviceType == SmartDeviceType.SollatekJEA || smartDeviceType == SmartDeviceType.SollatekGBR1
              || smartDeviceType == SmartDeviceType.SollatekFDE || smartDeviceType == SmartDeviceType.SollatekGMC4
              || smartDeviceType == SmartDeviceType.ImberaCMD) {
            // Of the outer list, only SollatekGBR4 and SollatekFDE pass this test, so only they
            // take the two-probe layout.
            if (smartDeviceType != SmartDeviceType.ImberaCMD && smartDeviceType != SmartDeviceType.SollatekFFMB
                && smartDeviceType != SmartDeviceType.SollatekFFM2BB && smartDeviceType != SmartDeviceType.SollatekFFX
                && smartDeviceType != SmartDeviceType.SollatekFFXY && smartDeviceType != SmartDeviceType.SollatekFFXV2
                && smartDeviceType != SmartDeviceType.SollatekFFXYV2 && smartDeviceType != SmartDeviceType.SollatekGBR3
                && smartDeviceType != SmartDeviceType.SollatekJEA && smartDeviceType != SmartDeviceType.SollatekGBR1
                && smartDeviceType != SmartDeviceType.SollatekGMC4) {
              // Two signed shorts in tenths, with -400 as the sentinel. Example: raw 45 becomes
              // "4.5" and raw -400 becomes "N/A".
              float temperature1 = reader.readTwoByteShort();
              float temperature2 = reader.readTwoByteShort();
              if (temperature1 != -400.0f) {
                addEventKeyValue("probOneTemperature", String.valueOf(temperature1 / 10f));
              } else {
                addEventKeyValue("probOneTemperature", "N/A");
              }
              if (temperature2 != -400.0f) {
                addEventKeyValue("probTwoTemperature", String.valueOf(temperature2 / 10f));
              } else {
                addEventKeyValue("probTwoTemperature", "N/A");
              }
            } else {
              // Three signed values in tenths, in cooler, evaporator, condenser order, read for
              // ImberaCMD, SollatekGBR1 and the remaining Sollatek cooler types.
              float cooler = reader.readTwoByteShort();
              float evaporator = reader.readTwoByteShort();
              float condenser = reader.readTwoByteShort();
              // ImberaCMD uses -460 as its sentinel. Example: raw -75 becomes "-7.5".
              if (smartDeviceType == SmartDeviceType.ImberaCMD) {
                if (cooler != -460.0f) {
                  addEventKeyValue("coolerTemperature", String.valueOf(cooler / 10f));
                } else {
                  addEventKeyValue("coolerTemperature", "N/A");
                }
                if (evaporator != -460.0f) {
                  addEventKeyValue("evaporatorTemperature", String.valueOf(evaporator / 10f));
                } else {
                  addEventKeyValue("evaporatorTemperature", "N/A");
                }
                if (condenser != -460.0f) {
                  addEventKeyValue("condenserTemperature", String.valueOf(condenser / 10f));
                } else {
                  addEventKeyValue("condenserTemperature", "N/A");
                }
              } else {
                // With ImberaCMD handled above and the types listed here excluded, only
                // SollatekGBR1 can pass this test.
                if (smartDeviceType != SmartDeviceType.SollatekFFMB
                    && smartDeviceType != SmartDeviceType.SollatekGBR3
                    && smartDeviceType != SmartDeviceType.SollatekFFM2BB
                    && smartDeviceType != SmartDeviceType.SollatekFFX
                    && smartDeviceType != SmartDeviceType.SollatekFFXY
                    && smartDeviceType != SmartDeviceType.SollatekFFXV2
                    && smartDeviceType != SmartDeviceType.SollatekFFXYV2
                    && smartDeviceType != SmartDeviceType.SollatekJEA
                    && smartDeviceType != SmartDeviceType.SollatekGMC4) {
                  if (smartDeviceType == SmartDeviceType.SollatekGBR1) {
                    // GBR1 treats both +600 and -600 as the sentinel, hence Math.abs, and reports
                    // the first two values under regulation and defrost probe keys.
                    if (Math.abs(cooler) == 600.0f) {
                      addEventKeyValue("RegulationProbeTemp", "N/A");
                    } else {
                      addEventKeyValue("RegulationProbeTemp", String.valueOf(cooler / 10f));
                    }
                    if (Math.abs(evaporator) == 600.0f) {
                      addEventKeyValue("DefrostProbeTemp", "N/A");
                    } else {
                      addEventKeyValue("DefrostProbeTemp", String.valueOf(evaporator / 10f));
                    }
                  }
                } else {
                  // The remaining Sollatek cooler types use -500 as their sentinel.
                  if (cooler != -500.0f) {
                    addEventKeyValue("coolerTemperature", String.valueOf(cooler / 10f));
                  } else {
                    addEventKeyValue("coolerTemperature", "N/A");
                  }
                  if (evaporator != -500.0f) {
                    addEventKeyValue("evaporatorTemperature", String.valueOf(evaporator / 10f));
                  } else {
                    addEventKeyValue("evaporatorTemperature", "N/A");
                  }
                  if (condenser != -500.0f) {
                    addEventKeyValue("condenserTemperature", String.valueOf(condenser / 10f));
                  } else {
                    addEventKeyValue("condenserTemperature", "N/A");
                  }
                }
              }
            }
          } else {
            // Generic layout: a signed temperature in tenths (divided by 10 only when the model is
            // built), one humidity byte, a word of ambient light and one battery byte.
            temperature = reader.readTwoByteShort();
            humidity = reader.read();
            ambientLight = reader.readWord();
            battery = reader.read();
          }
          break;
        }
        // Cooler controllers send a signed environment temperature in tenths, one byte that is
        // skipped, then cooler voltage in tenths; example: voltage word 2305 is stored as "230.5".
        // Other devices read the same generic sensor layout as record type 0.
        case 10: {
          // Environment temperature and cooler voltage record
          if (smartDeviceType == SmartDeviceType.ImberaCMD
              || smartDeviceType == SmartDeviceType.SollatekFFMB || smartDeviceType == SmartDeviceType.SollatekFFM2BB
              || smartDeviceType == SmartDeviceType.SollatekFFX || smartDeviceType == SmartDeviceType.SollatekFFXY
              || smartDeviceType == SmartDeviceType.SollatekFFXV2 || smartDeviceType == SmartDeviceType.SollatekFFXYV2
              || smartDeviceType == SmartDeviceType.SollatekGBR3 || smartDeviceType == SmartDeviceType.SollatekJEA
              || smartDeviceType == SmartDeviceType.SollatekGMC4) {
            float environment = reader.readTwoByteShort();
            int reserved = reader.read();
            int coolervoltage = reader.readWord();
            addEventKeyValue("coolerVoltage", String.valueOf(coolervoltage / 10f));
            if (smartDeviceType == SmartDeviceType.ImberaCMD) {
              // The sentinel is compared by absolute value, so both 460 and -460 (500 and -500 for
              // the Sollatek types) give "N/A"; the division keeps the sign, so raw -35 gives
              // "-3.5".
              if (Math.abs(environment) != 460.0) {
                addEventKeyValue("environmentTemperature", String.valueOf(environment / 10f));
              } else {
                addEventKeyValue("environmentTemperature", "N/A");
              }
            } else {
              if (Math.abs(environment) != 500.0) {
                addEventKeyValue("environmentTemperature", String.valueOf(environment / 10f));
              } else {
                addEventKeyValue("environmentTemperature", "N/A");
              }
            }
          } else {
            temperature = reader.readTwoByteShort();
            humidity = reader.read();
            ambientLight = reader.readWord();
            battery = reader.read();
          }
          break;
        }
        case 1: {
          // Proximity record
          if (smartDeviceType == SmartDeviceType.DoitBeacon) {
            // Only DoitBeacon carries a body here: another device's 3-byte id, built the same way
            // as the header device id, and a 2-byte total time; other devices read nothing more.
            long proximityDeviceId = reader.readWord() + reader.read() * 256 * 256;
            int proximityTotalTime = reader.readWord();
            addEventKeyValue("ProximityDeviceId", String.valueOf(proximityDeviceId));
            addEventKeyValue("ProximityTotalTime", String.valueOf(proximityTotalTime));
          }
          break;
        }
        case 4: {
          // Door record
          try {
            // Door flags come from the header status byte: bit 7 is the timeout flag and bit 4 the
            // open flag, read again here for the DoorStatus key.
            addEventKeyValue("DoorTimeout", BinaryReader.isBitSet(adv_status, 7) ? "YES" : "NO");
            isDoorOpen = BinaryReader.isBitSet(adv_status, 4);
            addEventKeyValue("DoorStatus", isDoorOpen ? "OPEN" : "CLOSE");
            // The body starts with a 4-byte little-endian time in seconds, kept in startTime so it
            // also reaches the model's start time.
            startTime = toUInt(reader.readByteArray(4));
            String currentTime = getCurrentTime(startTime);
            // Both times are formatted with the same pattern and parsed back in the default time
            // zone; the 12-hour clock with its AM/PM marker keeps the time of day intact, so the
            // difference is normally timestamp minus startTime. Example: timestamp 600 and
            // startTime 540 give lastDoorOpenTimeInSeconds 60, while lastDoorOpenTime holds the
            // startTime date.
            SimpleDateFormat timer = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
            Date lastDoorOpenDate = timer.parse(timer.format(new Date(timestamp * 1000)));
            Date currentTimeDate = timer.parse(currentTime);
            addEventKeyValue("lastDoorOpenTime", Utils.getDateToString(currentTimeDate));
            long difference = lastDoorOpenDate.getTime() - currentTimeDate.getTime();
            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
            addEventKeyValue("lastDoorOpenTimeInSeconds", String.valueOf(diffInSeconds));
            if (smartDeviceType == SmartDeviceType.SmartVisionV2R1
                || smartDeviceType == SmartDeviceType.SmartVisionV5R1
                || smartDeviceType == SmartDeviceType.SmartVisionV6R2
                || smartDeviceType == SmartDeviceType.SmartVisionV7R1
                || smartDeviceType == SmartDeviceType.PencilSmartVision
                || smartDeviceType == SmartDeviceType.SmartVisionV7R2
                || smartDeviceType == SmartDeviceType.IceCamVision
                || smartDeviceType == SmartDeviceType.PencilSmartVisionAonM95) {
              // Vision cameras follow with a 16-bit error word, stored raw and, when isSmartVision
              // also agrees, expanded into messages.
              int error_code = reader.readWord();
              addEventKeyValue("SmartVisionErrorCode", String.valueOf(error_code));
              if (SmartDeviceType.isSmartVision(smartDeviceType)) {
                String[] errors = new String[]{"Camera 1 I2C configuration Fail", "Camera 2 I2C configuration Fail", "Camera 1 image capture timeout",
                    "Camera 2 image capture timeout", "Camera 1 image over size", "Camera 2 image over size", "STM Flash Configuration error",
                    "Door angle1 is not crossed", "Door angle2 is not crossed", "Camera 1 did not complete image capture and Camera 2 triggered",
                    "Take picture disable", "Door open time out", "STM32 tunrned on but no response from it", "STM Hard Fault",
                    "Door is opened while device is connected", "Image capture time is not due"};
                ArrayList<String> smartVisionErrors = new ArrayList<String>();
                // Each of the 16 positions that BinaryReader.errorInfoBitSet reports as set adds
                // the message at the same index, and the list is joined with ", "; a word with no
                // positions reported gives an empty string. The joined text is also kept in
                // errorCodes for the model.
                for (int i = 0; i < 16; i++) {
                  if (BinaryReader.errorInfoBitSet(error_code, i))
                    smartVisionErrors.add(errors[i]);
                }
                errorCodes = TextUtils.join(", ", smartVisionErrors);
                addEventKeyValue("SmartVisionErrorStatus", errorCodes);
              }
            } else if (smartDeviceType == SmartDeviceType.SmartTag3G
                || smartDeviceType == SmartDeviceType.SmartTag4G
                || smartDeviceType == SmartDeviceType.SmartTag4GV2
                || smartDeviceType == SmartDeviceType.SmartTag5GS
                || smartDeviceType == SmartDeviceType.SmartTag5G
                || smartDeviceType == SmartDeviceType.SmartTag3G_V3
                || smartDeviceType == SmartDeviceType.SmartTag4G_V3
                || smartDeviceType == SmartDeviceType.SmartTag4GS_V3
                || smartDeviceType == SmartDeviceType.SmartTag5GS_V3
                || smartDeviceType == SmartDeviceType.SmartTag5G_V3
                || smartDeviceType == SmartDeviceType.SmartTagM4G
                || smartDeviceType == SmartDeviceType.SmartTagSwire
                || smartDeviceType == SmartDeviceType.SmartTagLoRa
                || smartDeviceType == SmartDeviceType.TemperatureTracker
                || smartDeviceType == SmartDeviceType.SmartTagAON
                || smartDeviceType == SmartDeviceType.DoitBeacon) {
              // Tag devices follow with two single bytes, stored as raw numbers under door-open
              // and door-close temperature keys with no scaling.
              int last_door_open_temp = reader.read();
              int last_door_close_temp = reader.read();
              addEventKeyValue("DoorOpenTemp", String.valueOf(last_door_open_temp));
              addEventKeyValue("DoorCloseTemp", String.valueOf(last_door_close_temp));
            }
          } catch (Exception e) {
            // A failure inside the door record is only logged; parsing goes on and the model keeps
            // whatever keys were already added.
            MyBugfender.Log.e(TAG, e);
          }
          break;
        }
        // Image record: a sequence number from readUInt followed by two one-byte angles, copied
        // into the model as floats.
        case 5: {
          // Image record
          imageSequence = reader.readUInt();
          angle = (float) reader.read();
          angle2 = (float) reader.read();
          break;
        }
        // GPS record: latitude and longitude each come from readString(3) parsed as a whole
        // number. parseLong throws NumberFormatException on non-numeric text, which this
        // IOException catch does not handle, so it reaches the outer handler and parse returns an
        // empty model.
        case 6: {
          // GPS record
          try {
            latitude = Long.parseLong(reader.readString(3));
            longitude = Long.parseLong(reader.readString(3));
          } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
          }
          break;
        }
        // Start-time record: a single readUInt value in seconds that becomes the model's start
        // time.
        case 7: {
          // Start time record
          startTime = reader.readUInt();
          break;
        }
        case 2: {
          // Power monitor record, bits 6 and 7 select the payload
          int powerMonitorType = (BinaryReader.isBitSet(adv_status, 6) ? 1 : 0) + (BinaryReader.isBitSet(adv_status, 7) ? 2 : 0);
          // Bit 6 adds 1 and bit 7 adds 2, giving a sub-layout from 0 to 3; example: both bits set
          // gives 3, apparent energy and power. Sub-layout 0 carries voltage, current (later
          // divided by 10), frequency and power factor (later divided by 100); sub-layouts 1 to 3
          // carry an energy from readUInt and a power word.
          if (powerMonitorType == 0) {
            voltage = (float) reader.readWord();
            instantCurrent = (float) reader.read();
            frequency = (float) reader.read();
            powerFactor = reader.read();
          } else if (powerMonitorType == 1) {
            activeEnergy = reader.readUInt();
            activePower = reader.readWord();
          } else if (powerMonitorType == 2) {
            reactiveEnergy = reader.readUInt();
            reactivePower = reader.readWord();
          } else if (powerMonitorType == 3) {
            apparentEnergy = reader.readUInt();
            apparentPower = reader.readWord();
          }
          break;
        }
        case 12: {
          // Power status record
          if (smartDeviceType == SmartDeviceType.ImberaCMD || smartDeviceType == SmartDeviceType.SollatekGBR4
              || smartDeviceType == SmartDeviceType.SollatekFFMB || smartDeviceType == SmartDeviceType.SollatekFFM2BB
              || smartDeviceType == SmartDeviceType.SollatekFFX || smartDeviceType == SmartDeviceType.SollatekFFXY
              || smartDeviceType == SmartDeviceType.SollatekFFXV2 || smartDeviceType == SmartDeviceType.SollatekFFXYV2
              || smartDeviceType == SmartDeviceType.SollatekGBR3 || smartDeviceType == SmartDeviceType.SollatekJEA
              || smartDeviceType == SmartDeviceType.SollatekGBR1 || smartDeviceType == SmartDeviceType.SollatekGMC4) {
            // Bit 5 of the status byte is the power-source flag, but its sense differs between
            // families: the Sollatek types read a set bit as mains power, while ImberaCMD reads it
            // as battery power.
            boolean bemfdev = BinaryReader.isBitSet(adv_status, 5);
            if (smartDeviceType == SmartDeviceType.SollatekGBR4 || smartDeviceType == SmartDeviceType.SollatekGBR3
                || smartDeviceType == SmartDeviceType.SollatekJEA || smartDeviceType == SmartDeviceType.SollatekFFMB
                || smartDeviceType == SmartDeviceType.SollatekFFM2BB || smartDeviceType == SmartDeviceType.SollatekFFX
                || smartDeviceType == SmartDeviceType.SollatekFFXY || smartDeviceType == SmartDeviceType.SollatekFFXV2
                || smartDeviceType == SmartDeviceType.SollatekFFXYV2 || smartDeviceType == SmartDeviceType.SollatekGBR1
                || smartDeviceType == SmartDeviceType.SollatekGMC4) {
              addEventKeyValue("PowerStatus", bemfdev ? "Mains" : "Battery");
            } else {
              addEventKeyValue("PowerStatus", bemfdev ? "Battery" : "Mains");
            }
          }
          break;
        }
        case 13: {
          // Alarm record, bits 6 and 7 select the payload
          if (smartDeviceType == SmartDeviceType.ImberaCMD || smartDeviceType == SmartDeviceType.SollatekGBR4
              || smartDeviceType == SmartDeviceType.SollatekFFMB || smartDeviceType == SmartDeviceType.SollatekFFM2BB
              || smartDeviceType == SmartDeviceType.SollatekFFX || smartDeviceType == SmartDeviceType.SollatekFFXY
              || smartDeviceType == SmartDeviceType.SollatekFFXV2 || smartDeviceType == SmartDeviceType.SollatekFFXYV2
              || smartDeviceType == SmartDeviceType.SollatekGBR1 || smartDeviceType == SmartDeviceType.SollatekJEA
              || smartDeviceType == SmartDeviceType.SollatekGBR3 || smartDeviceType == SmartDeviceType.SollatekFDE
              || smartDeviceType == SmartDeviceType.SollatekGMC4) {
            // The alarm sub-layout is bit 7 and bit 6 of the status byte taken as a two-bit
            // number. Example: status 0x9D has bit 7 set and bit 6 clear, so alarmCode is 2.
            int alarmCode = ((getBit(adv_status, 7) << 1) | getBit(adv_status, 6));
            if (alarmCode == 0) {
              // Java evaluates arguments left to right, so the first byte read becomes the first
              // parameter; reordering the calls or the arguments changes which byte each helper
              // decodes. This layout consumes five bytes: two event bytes, then three alarm bytes.
              parseEventBit((byte) reader.read(), (byte) reader.read());
              parseAlarmBytesImbera((byte) reader.read(), (byte) reader.read(), (byte) reader.read());
            } else if (alarmCode == 1) {
              // One error-code byte, stored raw and as text, then a readUInt value stored raw as
              // the last error time.
              int errCode = reader.read();
              addEventKeyValue("ErrorCode", String.valueOf(errCode));
              addEventKeyValue("ErrorDetail", getErrorInfoFromErrorCode(errCode));
              addEventKeyValue("LastErrorOccurTime", String.valueOf(reader.readUInt()));
            } else if (alarmCode == 2) {
              // Four bytes: two alarm bytes, then two status bytes, each pair decoded according to
              // the device type.
              parseAlarmBytes((byte) reader.read(), (byte) reader.read(), smartDeviceType);
              parseStatusBytes((byte) reader.read(), (byte) reader.read(), smartDeviceType);
            } else if (alarmCode == 3) {
              // Four bytes for every type, plus a fifth byte only for SollatekJEA.
              // parseAlarmStatus3 runs after parseFFMBAlarmBytes, so its isCoolerDisabled value
              // replaces the one taken from the second alarm byte.
              parseFFMBAlarmBytes((byte) reader.read(), (byte) reader.read());
              parseOperationStatusByte((byte) reader.read(), smartDeviceType);
              parseRelayStatusByteByte((byte) reader.read());
              if (smartDeviceType == SmartDeviceType.SollatekJEA) {
                parseAlarmStatus3((byte) reader.read());
              }
            }
          }
          break;
        }
        case 15: {
          // Diagnostic record
          try {
            // Diagnostic record: every branch first reads a module code byte and an activation
            // byte; what follows depends on the device group and, for some groups, on those two
            // bytes.
            if (smartDeviceType == SmartDeviceType.SmartTagM4G) {
              int diagnosticModuleCode = reader.read();
              int diagnosticModuleActivation = reader.read();
              // The data word is looked up by getMagCalibrationStatus; values outside 1 to 6 give
              // an empty string.
              int diagnosticModuleData = reader.readWord();
              addEventKeyValue("ModuleType", String.valueOf(diagnosticModuleCode));
              addEventKeyValue("ModuleActivity", String.valueOf(diagnosticModuleActivation));
              addEventKeyValue("SmartTagMData", getMagCalibrationStatus(diagnosticModuleData));
            } else if (smartDeviceType == SmartDeviceType.SollatekFFMB
                || smartDeviceType == SmartDeviceType.SollatekGBR3
                || smartDeviceType == SmartDeviceType.SollatekJEA
                || smartDeviceType == SmartDeviceType.SollatekFDE
                || smartDeviceType == SmartDeviceType.SollatekGBR1
                || smartDeviceType == SmartDeviceType.SollatekGBR4) {
              int diagnosticModuleCode = reader.read();
              int diagnosticModuleActivation = reader.read();
              addEventKeyValue("ModuleType", String.valueOf(diagnosticModuleCode));
              // Module codes 4 and 10 carry a readUInt value (code 10's is labelled in minutes and
              // its activation is named by getModuleActivityRunHours); code 8 carries a word for
              // activation 1 or a byte for activation 2; code 13 with activation 1 carries a word
              // of PIR counts. Any other combination reads nothing more and records only
              // ModuleType.
              if (diagnosticModuleCode == 4) {
                long diagnosticModuleData = reader.readUInt();
                addEventKeyValue("ModuleActivity", String.valueOf(diagnosticModuleActivation));
                addEventKeyValue("DiagnosticModuleData", String.valueOf(diagnosticModuleData));
              } else if (diagnosticModuleCode == 10) {
                long diagnosticModuleData = reader.readUInt();
                addEventKeyValue("ModuleActivity", getModuleActivityRunHours(diagnosticModuleActivation));
                addEventKeyValue("DiagnosticModuleData", diagnosticModuleData + " Minutes");
              } else if (diagnosticModuleCode == 8) {
                if (diagnosticModuleActivation == 1) {
                  addEventKeyValue("ModuleActivity", String.valueOf(diagnosticModuleActivation));
                  addEventKeyValue("DiagnosticModuleData", String.valueOf(reader.readWord()));
                } else if (diagnosticModuleActivation == 2) {
                  addEventKeyValue("ModuleActivity", String.valueOf(diagnosticModuleActivation));
                  addEventKeyValue("DiagnosticModuleData", String.valueOf(reader.read()));
                }
              } else if (diagnosticModuleCode == 13 && diagnosticModuleActivation == 1) {
                addEventKeyValue("ModuleActivity", getModuleActivityPIRCount(diagnosticModuleActivation));
                addEventKeyValue("DiagnosticModuleData", String.valueOf(reader.readWord()));
              }
            } else if (smartDeviceType == SmartDeviceType.StockSensor
                || smartDeviceType == SmartDeviceType.StockSensorIR) {
              // Stock sensors follow with a data word, and the activation text is chosen from both
              // the activation and the module code through getActivityModule.
              int diagnosticModuleCode = reader.read();
              int diagnosticModuleActivation = reader.read();
              int diagnosticModuleData = reader.readWord();
              addEventKeyValue("ModuleType", String.valueOf(diagnosticModuleCode));
              addEventKeyValue("ModuleActivity", getActivityModule(diagnosticModuleActivation, diagnosticModuleCode));
              addEventKeyValue("ModuleActivityData", String.valueOf(diagnosticModuleData));
            } else if (smartDeviceType == SmartDeviceType.SmartTagAON) {
              int diagnosticModuleCode = reader.read();
              int diagnosticModuleActivation = reader.read();
              // Only codes 1, 8 and 9 are named: code 1 reads one response byte, codes 8 and 9
              // read a word. Any other code adds no keys at all, not even ModuleType.
              if (diagnosticModuleCode == 1) {
                addEventKeyValue("ModuleType", "GPRS");
                addEventKeyValue("ModuleActivity", getGPRSModuleActivity(diagnosticModuleActivation));
                addEventKeyValue("DiagnosticModuleData", getGPRSResponseData(reader.read()));
              } else if (diagnosticModuleCode == 8) {
                addEventKeyValue("ModuleType", "Battery");
                addEventKeyValue("ModuleActivity", diagnosticModuleActivation == 1 ? "Battery Voltage" : "");
                addEventKeyValue("DiagnosticModuleData", String.valueOf(reader.readWord()));
              } else if (diagnosticModuleCode == 9) {
                addEventKeyValue("ModuleType", "Debug Data");
                addEventKeyValue("ModuleActivity", diagnosticModuleActivation == 1 ? "Reset Counts" : "");
                addEventKeyValue("DiagnosticModuleData", String.valueOf(reader.readWord()));
              }
            } else {
              // Every other device records both bytes raw; the width of the trailing data depends
              // on which group below the device falls in, and a device in none of them reads
              // nothing more.
              int diagnosticModuleCode = reader.read();
              int diagnosticModuleActivation = reader.read();
              addEventKeyValue("ModuleType", String.valueOf(diagnosticModuleCode));
              addEventKeyValue("ModuleActivity", String.valueOf(diagnosticModuleActivation));
              // This group follows with a word.
              if (smartDeviceType == SmartDeviceType.SmartTag2G
                  || smartDeviceType == SmartDeviceType.SmartTag3G
                  || smartDeviceType == SmartDeviceType.SmartTag4G
                  || smartDeviceType == SmartDeviceType.SmartTag4GV2
                  || smartDeviceType == SmartDeviceType.SmartTag5GS
                  || smartDeviceType == SmartDeviceType.SmartTag5G
                  || smartDeviceType == SmartDeviceType.SmartTag3G_V3
                  || smartDeviceType == SmartDeviceType.SmartTag4G_V3
                  || smartDeviceType == SmartDeviceType.SmartTag4GS_V3
                  || smartDeviceType == SmartDeviceType.SmartTag5GS_V3
                  || smartDeviceType == SmartDeviceType.SmartTag5G_V3
                  || smartDeviceType == SmartDeviceType.SmartTagSwire
                  || smartDeviceType == SmartDeviceType.SmartTagLoRa
                  || smartDeviceType == SmartDeviceType.SmartVisionV6R2
                  || smartDeviceType == SmartDeviceType.SmartVisionV7R1
                  || smartDeviceType == SmartDeviceType.PencilSmartVision
                  || smartDeviceType == SmartDeviceType.SmartVisionV7R2
                  || smartDeviceType == SmartDeviceType.IceCamVision
                  || smartDeviceType == SmartDeviceType.PencilSmartVisionAonM95
                  || smartDeviceType == SmartDeviceType.TemperatureTracker
                  || smartDeviceType == SmartDeviceType.DoitBeacon) {
                addEventKeyValue("ActivityStatus", String.valueOf(reader.readWord()));
              } else if (smartDeviceType == SmartDeviceType.SmartHub
                  || smartDeviceType == SmartDeviceType.SmartHub2G
                  || smartDeviceType == SmartDeviceType.SmartHub3G
                  || smartDeviceType == SmartDeviceType.SmartHubBAT
                  || smartDeviceType == SmartDeviceType.SmartTrackAON
                  || smartDeviceType == SmartDeviceType.CoolerVending
                  || smartDeviceType == SmartDeviceType.StockGateway
                  || smartDeviceType == SmartDeviceType.SmartHubWifi) {
                // This group follows with a single byte.
                addEventKeyValue("ActivityStatus", String.valueOf(reader.read()));
              } else if (smartDeviceType == SmartDeviceType.SollatekFFM2BB
                  || smartDeviceType == SmartDeviceType.SollatekFFX
                  || smartDeviceType == SmartDeviceType.SollatekFFXY
                  || smartDeviceType == SmartDeviceType.SollatekFFXV2
                  || smartDeviceType == SmartDeviceType.SollatekFFXYV2
                  || smartDeviceType == SmartDeviceType.SollatekGMC4) {
                // The Sollatek group follows with a readLong value, and its activation is named by
                // getModuleActivity, which labels only 1 to 5.
                long diagnosticModuleData = reader.readLong();
                addEventKeyValue("DiagnosticModuleActivity", getModuleActivity(diagnosticModuleActivation));
                addEventKeyValue("DiagnosticModuleData", String.valueOf(diagnosticModuleData));
              }
            }
          } catch (Exception e) {
            // A failure inside the diagnostic record is only logged; the keys already added stay
            // in the map.
            MyBugfender.Log.e(TAG, e);
          }
          break;
        }
        // Record types without a case read no body, so the model holds only the header values and
        // defaults.
        default:
          break;
      }
    } catch (Exception e) {
      // Any exception not handled by an inner catch, such as a bad header or enum index, ends
      // parsing here with an empty model that carries none of the values read so far.
      MyBugfender.Log.e(TAG, e);
      return new BLETagModel();
    }
    try {
      // A failure to close is only logged; the model is still built.
      reader.close();
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
    try {
      // Distance, magnet, sound and position fields are set to zero because parse reads none of
      // them.
      BLETagModel model = new BLETagModel();
      model.setDeviceId(deviceId);
      model.setId(id);
      model.setRecordType(recordType);
      model.setDoorStatus(isDoorOpen);
      // The generic temperature is raw tenths: 235 becomes 23.5, and zero stays 0.
      model.setTemperatureValue(temperature != 0 ? temperature / 10f : temperature);
      model.setHumidityValue(humidity);
      model.setAmbientlightValue((int) (ambientLight));
      model.setDistanceLsb(0);
      model.setDistanceMsb(0);
      model.setAngle((float) angle);
      model.setAngle2((float) angle2);
      model.setMagnetX(0f);
      model.setMagnetY(0f);
      model.setMagnetZ(0f);
      model.setLatitude(latitude);
      model.setLongitude(longitude);
      model.setSoundLevel(0);
      model.setBatteryLevel(battery);
      model.setPosX(0);
      model.setPosY(0);
      model.setPosZ(0);
      model.setNegX(0);
      model.setNegY(0);
      model.setNegZ(0);
      // Seconds become milliseconds and the date is built in the default time zone; a record that
      // never set startTime passes 0 to the same conversion below.
      model.setEventTime(DateUtils.getDateFromMilliseconds(timestamp * 1000, TimeZone.getDefault()));
      model.setStartTime(DateUtils.getDateFromMilliseconds(startTime * 1000, TimeZone.getDefault()));
      model.setImageSequence(imageSequence);
      model.setImageAddress(0L);
      model.setVisionErrorCodes(errorCodes);
      model.setVoltage(voltage);
      // Current is stored in tenths and power factor in hundredths: raw current 52 gives 5.2 and
      // raw power factor 95 gives 0.95.
      model.setInstantCurrent(instantCurrent / 10f);
      model.setFrequency(frequency);
      model.setPowerFactor(powerFactor / 100f);
      model.setActiveEnergy(activeEnergy);
      model.setActivePower(activePower);
      model.setReactivEnergy(reactiveEnergy);
      model.setReactivePower(reactivePower);
      model.setApparentEnergy(apparentEnergy);
      model.setApparentPower(apparentPower);
      model.setEventKeyValue(eventKeyValue);
      model.setSmartDeviceType(smartDeviceType);
      return model;
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
    // Reached only when building the model throws.
    return new BLETagModel();
  }


  /**
   * Reads only bits 0 and 1 of the extra SollatekJEA alarm byte; the other bits are ignored.
   */
  private void parseAlarmStatus3(byte value) {
    addEventKeyValue("isCoolerDisabled", BinaryReader.isBitSet(value, 0) ? "YES" : "NO");
    addEventKeyValue("isRemoteShutDown", BinaryReader.isBitSet(value, 1) ? "YES" : "NO");
  }

  /**
   * The null check matters only if a helper runs before the first parse has created the map;
   * within parse the map is already set.
   */
  private void addEventKeyValue(String key, String value) {
    if (eventKeyValue != null) {
      eventKeyValue.put(key, value);
    }
  }


  /**
   * Formats epoch seconds as text in the formatter's default time zone with a 12-hour clock and
   * AM/PM; the door record parses this text back with an identical pattern, so the two patterns
   * must stay the same.
   */
  private String getCurrentTime(long currTime) {
    return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(currTime * 1000));
  }

  /**
   * The parameters arrive in the order the bytes were read, but the third byte is decoded first;
   * bits 3 and 6 of the first byte get no key of their own.
   */
  private void parseAlarmBytesImbera(byte alrmstaus1, byte alrmstaus2, byte alrmstaus3) {
    addEventKeyValue("circulationCondenser", BinaryReader.isBitSet(alrmstaus3, 0) ? "ON" : "OFF");
    addEventKeyValue("highVoltage", BinaryReader.isBitSet(alrmstaus3, 1) ? "ON" : "OFF");
    addEventKeyValue("lowVoltage", BinaryReader.isBitSet(alrmstaus3, 2) ? "ON" : "OFF");
    addEventKeyValue("temperatureOutsideExtreme", BinaryReader.isBitSet(alrmstaus3, 3) ? "ON" : "OFF");
    addEventKeyValue("fanCurrent", BinaryReader.isBitSet(alrmstaus3, 4) ? "ON" : "OFF");
    addEventKeyValue("alarmDoor", BinaryReader.isBitSet(alrmstaus3, 5) ? "ON" : "OFF");
    addEventKeyValue("compressorCurrent", BinaryReader.isBitSet(alrmstaus3, 6) ? "ON" : "OFF");
    addEventKeyValue("doorStatus", BinaryReader.isBitSet(alrmstaus3, 7) ? "ON" : "OFF");

    addEventKeyValue("alarmCondenser", BinaryReader.isBitSet(alrmstaus2, 0) ? "ON" : "OFF");
    addEventKeyValue("alarmDeficiency", BinaryReader.isBitSet(alrmstaus2, 1) ? "ON" : "OFF");
    addEventKeyValue("alarmEvaporator", BinaryReader.isBitSet(alrmstaus2, 2) ? "ON" : "OFF");
    addEventKeyValue("alarmFreezing", BinaryReader.isBitSet(alrmstaus2, 3) ? "ON" : "OFF");
    addEventKeyValue("alarmRefrigerator", BinaryReader.isBitSet(alrmstaus2, 4) ? "ON" : "OFF");
    addEventKeyValue("alarmCompressor", BinaryReader.isBitSet(alrmstaus2, 5) ? "ON" : "OFF");
    addEventKeyValue("alarmEnvironment", BinaryReader.isBitSet(alrmstaus2, 6) ? "ON" : "OFF");
    addEventKeyValue("alarmRecharging", BinaryReader.isBitSet(alrmstaus2, 7) ? "ON" : "OFF");

    addEventKeyValue("tc_hot_temperature", BinaryReader.isBitSet(alrmstaus1, 0) ? "ON" : "OFF");
    addEventKeyValue("tb_low_temperature", BinaryReader.isBitSet(alrmstaus1, 1) ? "ON" : "OFF");
    addEventKeyValue("t_high_temperature", BinaryReader.isBitSet(alrmstaus1, 2) ? "ON" : "OFF");
    addEventKeyValue("alarmTemperature_decing", BinaryReader.isBitSet(alrmstaus1, 4) ? "ON" : "OFF");
    addEventKeyValue("alarmBatteryActivate", BinaryReader.isBitSet(alrmstaus1, 5) ? "ON" : "OFF");
    addEventKeyValue("alarmTemperatureCompressor", BinaryReader.isBitSet(alrmstaus1, 7) ? "ON" : "OFF");

    // alarmCount sums Utils.countBits over all three bytes, so it also counts set bits that have
    // no key of their own.
    addEventKeyValue("alarmCount", String.valueOf(Utils.countBits(alrmstaus3) + Utils.countBits(alrmstaus2) + Utils.countBits(alrmstaus1)));
  }

  /**
   * Bits 0 to 4 of the relay byte become ON/OFF keys for compressor, evaporator, condenser, lights
   * and heater; bits 5 to 7 are ignored.
   */
  private void parseRelayStatusByteByte(byte value) {
    addEventKeyValue("isCompressorIsOn", BinaryReader.isBitSet(value, 0) ? "ON" : "OFF");
    addEventKeyValue("isEvaporatorIsOn", BinaryReader.isBitSet(value, 1) ? "ON" : "OFF");
    addEventKeyValue("isCondenserIsOn", BinaryReader.isBitSet(value, 2) ? "ON" : "OFF");
    addEventKeyValue("isLightsIsOn", BinaryReader.isBitSet(value, 3) ? "ON" : "OFF");
    addEventKeyValue("isHeaterIsOn", BinaryReader.isBitSet(value, 4) ? "ON" : "OFF");
  }

  private void parseOperationStatusByte(byte value, SmartDeviceType smartDeviceType) {
    // Bits 1 and 0 form a two-character string: "00" is Normal, "01" ECO, "10" SuperFrost and "11"
    // an empty string.
    String bitString = (BinaryReader.isBitSet(value, 1) ? "1" : "0") + (BinaryReader.isBitSet(value, 0) ? "1" : "0");
    addEventKeyValue("operationStatusOne",
        bitString.equalsIgnoreCase("00") ? "Normal" : bitString.equalsIgnoreCase("01") ? "ECO" : bitString.equalsIgnoreCase("10") ? "SuperFrost" : "");
    addEventKeyValue("operationStatusTwo", BinaryReader.isBitSet(value, 2) ? "Night Mode" : "Day Mode");
    // The compound shift promotes the byte to int with sign extension and narrows it back, so a
    // negative byte keeps ones in its top bits; the 0x1f mask then leaves bits 3 to 7 of the
    // original as 0 to 31. Example: 0x9A (1001 1010) gives SuperFrost, Day Mode and 19, "Shut Down
    // Mode".
    value >>= 3;
    value &= 0x1f;
    byte thirdStatus = value;
    String error_info;
    switch (thirdStatus) {
      case 0:
        error_info = "Off Mode";
        break;
      case 1:
        error_info = "On Mode";
        break;
      case 2:
        error_info = "Wait Mode";
        break;
      case 3:
        error_info = "Defrost Mode";
        break;
      case 4:
        error_info = "Test Mode";
        break;
      case 5:
        error_info = "Pre Defrost Mode";
        break;
      case 6:
        error_info = "Post Defrost Mode";
        break;
      case 7:
        error_info = "Post Defrost Recover Mode";
        break;
      case 8:
        error_info = "Condenser Mode";
        break;
      case 9:
        error_info = "Probe#1 faulty Mode";
        break;
      case 10:
        error_info = "Probe#2 faulty Mode";
        break;
      case 11:
        error_info = "Probe#3 faulty Mode";
        break;
      case 12:
        error_info = "Probe#4 faulty Mode";
        break;
      case 13:
        error_info = "Wait Mode Low Temperature Mode";
        break;
      case 14:
        error_info = "Wait Mode High Temperature Mode";
        break;
      case 15:
        error_info = "Off Position Mode";
        break;
      case 16:
        error_info = "Door Open Mode";
        break;
      case 17:
        error_info = "Refrigeration Fault Mode";
        break;
      case 18:
        error_info = "Door Switch Malfunction Mode";
        break;
      case 19:
        error_info = "Shut Down Mode";
        break;
      case 20:
        error_info = "Ambient Extreme Temperature Mode";
        break;
      case 21:
        error_info = "Heater Control Mode";
        break;
      case 22:
        // Value 22 is named only for SollatekJEA and gives an empty string for other types, while
        // 23 to 31 give "Not Defined".
        if (smartDeviceType == SmartDeviceType.SollatekJEA) {
          error_info = "Look Out Mode";
        } else {
          error_info = "";
        }
        break;
      default:
        error_info = "Not Defined";
    }
    addEventKeyValue("operationStatusThree", error_info);
  }

  /**
   * Each bit of the two alarm bytes becomes a YES/NO key, except bit 4 of the first byte, which is
   * reported as OPEN/CLOSE.
   */
  private void parseFFMBAlarmBytes(byte alarmStatus1, byte alarmStatus2) {
    addEventKeyValue("isRegulationFaulty", BinaryReader.isBitSet(alarmStatus1, 0) ? "YES" : "NO");
    addEventKeyValue("isDefrostFaulty", BinaryReader.isBitSet(alarmStatus1, 1) ? "YES" : "NO");
    addEventKeyValue("isCondenserFaulty", BinaryReader.isBitSet(alarmStatus1, 2) ? "YES" : "NO");
    addEventKeyValue("isAmbientFaulty", BinaryReader.isBitSet(alarmStatus1, 3) ? "YES" : "NO");
    addEventKeyValue("isDoorOpen", BinaryReader.isBitSet(alarmStatus1, 4) ? "OPEN" : "CLOSE");
    addEventKeyValue("isDoorAlarm", BinaryReader.isBitSet(alarmStatus1, 5) ? "YES" : "NO");
    addEventKeyValue("isDoorMalfunction", BinaryReader.isBitSet(alarmStatus1, 6) ? "YES" : "NO");
    addEventKeyValue("isRefrigerationFaulty", BinaryReader.isBitSet(alarmStatus1, 7) ? "YES" : "NO");

    addEventKeyValue("isVoltageHigh", BinaryReader.isBitSet(alarmStatus2, 0) ? "YES" : "NO");
    addEventKeyValue("isVoltageLow", BinaryReader.isBitSet(alarmStatus2, 1) ? "YES" : "NO");
    addEventKeyValue("isDefrost", BinaryReader.isBitSet(alarmStatus2, 2) ? "YES" : "NO");
    addEventKeyValue("isCondenserTempHigh", BinaryReader.isBitSet(alarmStatus2, 3) ? "YES" : "NO");
    addEventKeyValue("isCondenserTempLow", BinaryReader.isBitSet(alarmStatus2, 4) ? "YES" : "NO");
    addEventKeyValue("isPowerCut", BinaryReader.isBitSet(alarmStatus2, 5) ? "YES" : "NO");
    addEventKeyValue("isMovedOrTilted", BinaryReader.isBitSet(alarmStatus2, 6) ? "YES" : "NO");
    addEventKeyValue("isCoolerDisabled", BinaryReader.isBitSet(alarmStatus2, 7) ? "YES" : "NO");
  }

  /**
   * Bit 0 is the compressor for every type; bits 1 and 2 are fan then heater for SollatekGBR1 and
   * SollatekFDE but heater then fan for the other types, and bit 3 is a light only for
   * SollatekGBR4.
   */
  private void parseStatusBytes(byte statusByte1, byte statusByte2, SmartDeviceType smartDeviceType) {
    addEventKeyValue("compressorStatus", BinaryReader.isBitSet(statusByte1, 0) ? "ON" : "OFF");
    if (smartDeviceType == SmartDeviceType.SollatekGBR1 || smartDeviceType == SmartDeviceType.SollatekFDE) {
      addEventKeyValue("fanStatus", BinaryReader.isBitSet(statusByte1, 1) ? "ON" : "OFF");
      addEventKeyValue("heaterStatus", BinaryReader.isBitSet(statusByte1, 2) ? "ON" : "OFF");
    } else {
      addEventKeyValue("heaterStatus", BinaryReader.isBitSet(statusByte1, 1) ? "ON" : "OFF");
      addEventKeyValue("fanStatus", BinaryReader.isBitSet(statusByte1, 2) ? "ON" : "OFF");
    }
    if (smartDeviceType == SmartDeviceType.SollatekGBR4) {
      addEventKeyValue("lightStatus", BinaryReader.isBitSet(statusByte1, 3) ? "ON" : "OFF");
    }
    //operationMode
    int opmode = (statusByte1 & 0xF0) >> 4;
    // The mode is the upper nibble of the first status byte, 0 to 15, because the mask drops the
    // sign-extended bits before the shift. Example: 0xD1 gives mode 13, "Door Open Mode", with the
    // compressor ON. GBR1 names modes 0 to 13; other types name only 0 to 3, 8, 9 and 13 and call
    // the rest "Not Defined".
    String error_info;
    if (smartDeviceType == SmartDeviceType.SollatekGBR1) {
      switch (opmode) {
        case 0:
          error_info = "Off Mode";
          break;
        case 1:
          error_info = "On Mode";
          break;
        case 2:
          error_info = "Wait Mode";
          break;
        case 3:
          error_info = "Defrost Mode";
          break;
        case 4:
          error_info = "Test Mode";
          break;
        case 5:
          error_info = "Pre Defrost Mode";
          break;
        case 6:
          error_info = "Post Defrost Mode";
          break;
        case 7:
          error_info = "Post-Defrost Recovery Mode";
          break;
        case 8:
          error_info = "Probe#1 faulty Mode";
          break;
        case 9:
          error_info = "Probe#2 faulty Mode";
          break;
        case 10:
          error_info = "Wait Mode Low Temperature Mode";
          break;
        case 11:
          error_info = "Wait Mode High Temperature Mode";
          break;
        case 12:
          error_info = "Off Position Mode";
          break;
        case 13:
          error_info = "Door Open Mode";
          break;
        default:
          error_info = "Not Defined";
      }
    } else {
      switch (opmode) {
        case 0:
          error_info = "Off Mode";
          break;
        case 1:
          error_info = "On Mode";
          break;
        case 2:
          error_info = "Wait Mode";
          break;
        case 3:
          error_info = "Defrost Mode";
          break;
        case 8:
          error_info = "Probe1 Faulty";
          break;
        case 9:
          error_info = "Probe2 Faulty";
          break;
        case 13:
          error_info = "Door Open Mode";
          break;
        default:
          error_info = "Not Defined";
      }
    }

    addEventKeyValue("operationMode", error_info);
  }

  /**
   * SollatekGBR4 reports eight flags from the first byte and eco mode from bit 0 of the second;
   * other types report only bits 0 to 2 of the first byte. The "doorStatus" key is also written by
   * parseAlarmBytesImbera, but the two run under different alarm sub-layouts.
   */
  private void parseAlarmBytes(byte alarmStatus1, byte alarmStatus2, SmartDeviceType smartDeviceType) {
    if (smartDeviceType == SmartDeviceType.SollatekGBR4) {

      addEventKeyValue("probe1Status", BinaryReader.isBitSet(alarmStatus1, 0) ? "Faulty" : "OK");
      addEventKeyValue("probe2Status", BinaryReader.isBitSet(alarmStatus1, 1) ? "Faulty" : "OK");
      addEventKeyValue("doorStatus", BinaryReader.isBitSet(alarmStatus1, 2) ? "OPEN" : "CLOSE");
      addEventKeyValue("lowVoltage", BinaryReader.isBitSet(alarmStatus1, 3) ? "YES" : "NO");
      addEventKeyValue("highVoltage", BinaryReader.isBitSet(alarmStatus1, 4) ? "YES" : "NO");
      addEventKeyValue("compressorRunning", BinaryReader.isBitSet(alarmStatus1, 5) ? "YES" : "NO");
      addEventKeyValue("tempBelowZero", BinaryReader.isBitSet(alarmStatus1, 6) ? "YES" : "NO");
      addEventKeyValue("tempAboveTen", BinaryReader.isBitSet(alarmStatus1, 7) ? "YES" : "NO");
      addEventKeyValue("ecoMode", BinaryReader.isBitSet(alarmStatus2, 0) ? "ON" : "OFF");
    } else {
      addEventKeyValue("RegulationProbeFaulty", BinaryReader.isBitSet(alarmStatus1, 0) ? "Faulty" : "OK");
      addEventKeyValue("DefrostProbeFaulty", BinaryReader.isBitSet(alarmStatus1, 1) ? "Faulty" : "OK");
      addEventKeyValue("GBR1AlarmDoorStatus", BinaryReader.isBitSet(alarmStatus1, 2) ? "OPEN" : "CLOSE");
    }
  }


  /**
   * Bits 3 to 7 of statusByte2 and bits 0 to 2 of statusByte1 become ON/OFF keys; bits 0 to 2 of
   * statusByte2 hold the operating state.
   */
  private void parseEventBit(byte statusByte1, byte statusByte2) {

    addEventKeyValue("Buzzer", BinaryReader.isBitSet(statusByte2, 3) ? "ON" : "OFF");
    addEventKeyValue("Deicing", BinaryReader.isBitSet(statusByte2, 4) ? "ON" : "OFF");
    addEventKeyValue("Fan", BinaryReader.isBitSet(statusByte2, 5) ? "ON" : "OFF");
    addEventKeyValue("Light", BinaryReader.isBitSet(statusByte2, 6) ? "ON" : "OFF");
    addEventKeyValue("Compressor", BinaryReader.isBitSet(statusByte2, 7) ? "ON" : "OFF");
    addEventKeyValue("StateLock", BinaryReader.isBitSet(statusByte1, 0) ? "ON" : "OFF");
    addEventKeyValue("StateBattery", BinaryReader.isBitSet(statusByte1, 1) ? "ON" : "OFF");
    addEventKeyValue("CDFan", BinaryReader.isBitSet(statusByte1, 2) ? "ON" : "OFF");
    // Widening sign-extends, but the first int mask already clears everything above bit 7 and the
    // rest clear bits 4 to 7, leaving 0 to 7. Example: 0x8A (1000 1010) sets Buzzer and Compressor
    // ON and leaves state 2, "IS2".
    int state = statusByte2;
    state &= 0xF7;// 0XF7 = 1111 0111, clear bit 3
    state &= 0xEF;// 0XEF = 1110 1111, clear bit 4
    state &= 0xDF;// 0XDF = 1101 1111, clear bit 5
    state &= 0xBF;// 0XBF = 1011 1111, clear bit 6
    state &= 0x7f;// 7f =  0111 1111, clear bit 7
    setStateOperation((byte) state);
  }


  /**
   * Values 3, 4 and 7 are named "Not Defined"; anything outside 0 to 7 gives an empty string.
   */
  private void setStateOperation(int is_state) {
    String error_info;
    switch (is_state) {
      case 0:
        error_info = "Normal State";
        break;
      case 1:
        error_info = "IS1";
        break;
      case 2:
        error_info = "IS2";
        break;
      case 5:
        error_info = "Alarm";
        break;
      case 6:
        error_info = "Night";
        break;
      case 3:
      case 4:
      case 7:
        error_info = "Not Defined";
        break;
      default:
        error_info = "";
    }
    addEventKeyValue("StateOfOperation", error_info);
  }

  /**
   * Names the stock or distance channel for module types 11 and 12; any other type, or an
   * activation outside the listed ones, gives an empty string.
   */
  private String getActivityModule(int ModuleActivity, int ModuleType) {
    String error_info = "";
    if (ModuleType == 11) {
      switch (ModuleActivity) {
        case 1:
          error_info = "Stock1";
          break;
        case 2:
          error_info = "Stock2";
          break;
        case 3:
          error_info = "Stock3";
          break;
      }
    } else if (ModuleType == 12) {
      switch (ModuleActivity) {
        case 1:
          error_info = "Distance1 (in mm)";
          break;
        case 2:
          error_info = "Distance2 (in mm)";
          break;
        case 3:
          error_info = "Distance3 (in mm)";
          break;
        case 4:
          error_info = "Distance4 (in mm)";
          break;
        case 5:
          error_info = "Distance5 (in mm)";
          break;
      }
    }
    return error_info;
  }

  /**
   * Shifts the sign-extended byte right and keeps the lowest bit; for positions 0 to 7 the sign
   * extension does not change the result. Example: 0x80 at position 7 gives 1.
   */
  private int getBit(byte b, int position) {
    return (b >> position) & 1;
  }

  /**
   * Alarm error codes 1 to 5 and 9 have texts; other codes give an empty string, and the raw code
   * is stored separately.
   */
  private String getErrorInfoFromErrorCode(int error) {
    String error_info;
    switch (error) {
      case 1:
        error_info = "No Communication for Imbera";
        break;
      case 2:
        error_info = "No Communication for Sollatek GBR4";
        break;
      case 3:
        error_info = "No Communication for Sollatek FFM-B";
        break;
      case 4:
        error_info = "No Communication for Sollatek GBR1";
        break;
      case 5:
        error_info = "No Communication for Sollatek GBR3";
        break;
      case 9:
        error_info = "No Communication for Sollatek FDE";
        break;
      default:
        error_info = "";
        break;
    }
    return error_info;
  }


  /**
   * Activity codes are matched as hex constants; an unlisted one gives an empty string.
   */
  private String getGPRSModuleActivity(int activity) {
    String error_info;
    switch (activity) {
      case 0x01:
        error_info = "SH Event Data";
        break;
      case 0x03:
        error_info = "SD CMND list RESP";
        break;
      case 0x05:
        error_info = "Get Hub Mac Serial";
        break;
      case 0x10:
        error_info = "Get DFU info from cloud";
        break;
      case 0x20:
        error_info = "Location Info";
        break;
      case 0x13:
        error_info = "SD Version Info";
        break;
      case 0x0A:
        error_info = "Cell ID event";
        break;
      case 0x0B:
        error_info = "SD CMND List";
        break;
      default:
        error_info = "";
    }
    return error_info;
  }

  /**
   * Response bytes 0 to 8 each have a text; any other value gives an empty string.
   */
  private String getGPRSResponseData(int data) {
    String error_info;
    switch (data) {
      case 0x00:
        error_info = "No Activity";
        break;
      case 0x01:
        error_info = "Module not working";
        break;
      case 0x03:
        error_info = "Network Reg Failed";
        break;
      case 0x02:
        error_info = "Sim not working";
        break;
      case 0x04:
        error_info = "GPRS not working";
        break;
      case 0x05:
        error_info = "Local IP failed";
        break;
      case 0x06:
        error_info = "Connection failed";
        break;
      case 0x07:
        error_info = "Data sending";
        break;
      case 0x08:
        error_info = "Bad cloud Resp";
        break;
      default:
        error_info = "";
    }
    return error_info;
  }

  /**
   * Values 1 and 2 are success labels and 3 to 6 failure labels; others give an empty string.
   */
  private String getMagCalibrationStatus(int data) {
    String error_info;
    switch (data) {
      case 0x01:
        error_info = "Success(Case1)";
        break;
      case 0x02:
        error_info = "Success(Case2)";
        break;
      case 0x03:
        error_info = "Fail(Case31A)";
        break;
      case 0x04:
        error_info = "Fail(Case32A)";
        break;
      case 0x05:
        error_info = "Fail(Case31B)";
        break;
      case 0x06:
        error_info = "Fail(Case32B)";
        break;
      default:
        error_info = "";
    }
    return error_info;
  }

  /**
   * Activations 1 to 5 map to numbered labels; others give an empty string.
   */
  private String getModuleActivity(int activity) {
    String error_info;
    switch (activity) {
      case 1:
        error_info = "Diagnostic Data1";
        break;
      case 2:
        error_info = "Diagnostic Data2";
        break;
      case 3:
        error_info = "Diagnostic Data3";
        break;
      case 4:
        error_info = "Diagnostic Data4";
        break;
      case 5:
        error_info = "Diagnostic Data5";
        break;
      default:
        error_info = "";
    }
    return error_info;
  }

  /**
   * Only activation 1 has a label, and parse calls this only when the activation is 1.
   */
  private String getModuleActivityPIRCount(int activity) {
    String error_info = "";
    switch (activity) {
      case 1:
        error_info = "PIR Counts";
        break;
    }
    return error_info;
  }

  /**
   * Activations 1 to 6 name a run-hour counter; others give an empty string.
   */
  private String getModuleActivityRunHours(int activity) {
    String error_info = "";
    switch (activity) {
      case 1:
        error_info = "Power ON Run Hours";
        break;
      case 2:
        error_info = "Compressor ON Run Hours";
        break;
      case 3:
        error_info = "Evaporator Fan ON Run Hours";
        break;
      case 4:
        error_info = "Condenser Fan ON Run Hours";
        break;
      case 5:
        error_info = "Light ON Run Hours";
        break;
      case 6:
        error_info = "Heater ON Run Hours";
        break;
    }
    return error_info;
  }
}
