package com.zendeto.androidlelibrary.ble;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sollatek.SollatekDeviceModel;
import com.zendeto.androidlelibrary.sollatek.SollatekFCAx3BB;
import com.zendeto.androidlelibrary.sollatek.SollatekFDE;
import com.zendeto.androidlelibrary.sollatek.SollatekFDEx3;
import com.zendeto.androidlelibrary.sollatek.SollatekFFM2BB;
import com.zendeto.androidlelibrary.sollatek.SollatekFFMB;
import com.zendeto.androidlelibrary.sollatek.SollatekFFX;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXV2;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXY;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXYV2;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR1;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR3;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR4;
import com.zendeto.androidlelibrary.sollatek.SollatekGMC4;
import com.zendeto.androidlelibrary.sollatek.SollatekJEA;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * This is a BLE device whose advertisement can be decoded into model-specific readings.
 * parseAdvertisement attaches those readings to the SmartDeviceModel it is given.
 */
public final class SmartDevice extends BluetoothLeDevice {
    /**
     * This is the key for every operation-status lookup in parseAdvertisement. Nothing in that
     * method assigns it, so it has to hold the device's type before parsing runs.
     */
    private SmartDeviceType smartDeviceType;

    /**
     * This decodes the manufacturer-specific data in deviceModel's scan record into a
     * SollatekDeviceModel, choosing the layout by deviceModel's device type. A null deviceModel
     * leaves everything untouched, and errors are logged rather than thrown.
     */
    private void parseAdvertisement(SmartDeviceModel deviceModel) {
        if (deviceModel != null) {
            try {
                // The manufacturer ID is read back from the same scan record, so the payload used
                // is whatever that record holds under its own ID.
                int manufactId = deviceModel.getScanRecordParsing().getManufacturerId();
                byte[] manufactSpecData = deviceModel.getScanRecordParsing().getManufacturerSpecificData(manufactId);
                BinaryReader dataReader = new BinaryReader(manufactSpecData);
                // Skip the leading header bytes
                dataReader.readByteArray(6);
                // These two single-byte reads complete the skipped header. Every branch below
                // assumes the reader sits just past these bytes, so any change to the header
                // length moves every decoded field.
                dataReader.read();
                dataReader.read();

                // A new model is built on every call, and only the branch that matches the device
                // type fills it.
                SollatekDeviceModel sollatekDeviceModel = new SollatekDeviceModel();

                //GBR1
                if (deviceModel.getDeviceType() == 7) {
                    SollatekGBR1 sollatekGBR1 = new SollatekGBR1();
                    // The probe temperatures are read before the alarm bytes; this order is fixed
                    // by the payload sequence.
                    sollatekGBR1.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekGBR1.setProbTwoTemp(dataReader.readTwoByteShort());

                    // These are two single-byte alarm reads. Only the first is decoded into flags,
                    // but both count toward the alarm count.
                    byte alarmStatus = (byte) dataReader.read();
                    byte alarmStatus1 = (byte) dataReader.read();
                    Utils.combineToBytes(alarmStatus, alarmStatus1);

                    // The count includes every set bit in both alarm bytes. It can exceed the
                    // three flags decoded below, which use only bits 0..2 of alarmStatus.
                    sollatekGBR1.setAlarmCount(Utils.countBits(alarmStatus) + Utils.countBits(alarmStatus1));

                    boolean isProbOneFaulty = BinaryReader.isBitSet(alarmStatus, 0);
                    boolean isProb2Faulty = BinaryReader.isBitSet(alarmStatus, 1);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarmStatus, 2);

                    sollatekGBR1.setProbOneFaulty(isProbOneFaulty);
                    sollatekGBR1.setProbTwoFaulty(isProb2Faulty);
                    sollatekGBR1.setDoorOpen(isDoorOpen);

                    // The cast keeps only the low 8 bits of the readWord result. The three output
                    // flags and the mode nibble all come from that byte.
                    byte operationStatus = (byte) dataReader.readWord();

                    boolean isCompressorRunning = BinaryReader.isBitSet(operationStatus, 0);
                    boolean isFanRunning = BinaryReader.isBitSet(operationStatus, 1);
                    boolean isHeaterRunning = BinaryReader.isBitSet(operationStatus, 2);

                    sollatekGBR1.setCompressorStatus(isCompressorRunning);
                    sollatekGBR1.setHeaterStatus(isHeaterRunning);
                    sollatekGBR1.setFanStatus(isFanRunning);

                    // Masking with 0xF0 before the shift removes the sign bits the byte carries
                    // into int, so mode always falls in 0..15. For example, a status byte of 0xA5
                    // gives mode 10.
                    int mode = (operationStatus & 0xF0) >> 4;
                    sollatekGBR1.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, mode));

                    sollatekDeviceModel.setSollatekGBR1(sollatekGBR1);
                }
                //GBR3
                else if (deviceModel.getDeviceType() == 6) {
                    SollatekGBR3 sollatekGBR3 = new SollatekGBR3();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // The condenser and ambient values are read with readShort like the two values
                    // above, but they are cast to byte. Only the low 8 bits survive, as a signed
                    // value: a raw 0x00FA is stored as -6.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekGBR3.setRegulationTemp(regulationTemp);
                    sollatekGBR3.setDefrostTemp(defrostTemp);
                    sollatekGBR3.setCondenserProbTemp(condenserTemp);
                    sollatekGBR3.setAmbientProbTemp(ambientTemp);
                    sollatekGBR3.setInputVoltage(inputVoltage);

                    // This is the first alarm byte. Bits 0..6 become flags below. Bit 7 is not
                    // decoded, but it still counts toward the alarm count.
                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekGBR3.setRegulationFaulty(isRegulationFaulty);
                    sollatekGBR3.setDefrostFaulty(isDefrostFaulty);
                    sollatekGBR3.setCondenserFaulty(isCondenserFaulty);
                    sollatekGBR3.setAmbientFaulty(isAmbientFaulty);
                    sollatekGBR3.setDoorOpen(isDoorOpen);
                    sollatekGBR3.setDoorAlarm(isDoorAlarm);
                    sollatekGBR3.setDoorMalfunction(isDoorMalfunction);

                    // In the second alarm byte, bit 2 and bits 5..7 are not decoded. Any of them
                    // that is set still adds to the alarm count.
                    byte alarm2 = (byte) dataReader.read();

                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekGBR3.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekGBR3.setInputVoltageLow(isInputVoltageLow);
                    sollatekGBR3.setCondenserTempHigh(isCondenserHigh);
                    sollatekGBR3.setCondenserTempLow(isCondenserLow);

                    // The count covers every set bit in both alarm bytes, including the bits that
                    // are not decoded into flags. It can therefore be larger than the number of
                    // flags that came out true.
                    sollatekGBR3.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte) dataReader.read();
                    StringBuilder operationStatusBuilder = new StringBuilder();

                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode

                    // Mode 0b11 matches none of these branches, so nothing is appended and the
                    // string starts with the night/day part.
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    // The shift happens on a byte that was sign-extended to int, so a set bit 7
                    // would bring in leading ones. The 0x1F mask removes them, which keeps sobit
                    // in 0..31.
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));
                    // The pieces are joined with no separator other than each leading "- ". For
                    // example, status byte 0xCD gives mode 01, the night bit set and sobit 25. The
                    // result is "- ECO- Night Mode- " followed by the lookup text for 25.
                    sollatekGBR3.setOperationStatus(String.valueOf(operationStatusBuilder));

                    // Only bits 0..4 of the output byte are decoded. Bits 5..7 are read and
                    // dropped.
                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekGBR3.setCompressorIsOn(isCompressorOn);
                    sollatekGBR3.setEvaporatorIsOn(isEvaporator);
                    sollatekGBR3.setCondenserIsOn(isCondenser);
                    sollatekGBR3.setLightsIsOn(isLightOn);
                    sollatekGBR3.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekGBR3(sollatekGBR3);

                }
                //GBR4
                else if (deviceModel.getDeviceType() == 2) {

                    SollatekGBR4 sollatekGBR4 = new SollatekGBR4();

                    // The probe temperatures come first, then two alarm bytes and two status
                    // bytes.
                    sollatekGBR4.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekGBR4.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    // The combined value is cast down to its low 8 bits, so the alarm count and
                    // the three flags below see only those bits. The arguments go alarmByte2
                    // first, which is the reverse of the FDE, FDEx3 and FCA/x3BB branches.
                    // Utils.combineToBytes decides which input ends up in the low byte.
                    byte TwoByteAlarmByte = (byte) Utils.combineToBytes(alarmByte2, alarmByte1);

                    sollatekGBR4.setAlarmCount(Utils.countBits(TwoByteAlarmByte));

                    boolean isProb1Faulty = BinaryReader.isBitSet(TwoByteAlarmByte, 0);
                    boolean isProb2Faulty = BinaryReader.isBitSet(TwoByteAlarmByte, 1);
                    boolean isDoorOpen = BinaryReader.isBitSet(TwoByteAlarmByte, 2);

                    sollatekGBR4.setProb1Faulty(isProb1Faulty);
                    sollatekGBR4.setProb2Faulty(isProb2Faulty);
                    sollatekGBR4.setDoorOpen(isDoorOpen);

                    byte statusByte1 = (byte) dataReader.read();
                    byte statusByte2 = (byte) dataReader.read();
                    // As with the alarm bytes, only the low 8 bits of the combined status survive
                    // the cast. The four output flags and the mode nibble below all come from
                    // those 8 bits.
                    byte TwoByteStatusByte = (byte) Utils.combineToBytes(statusByte2, statusByte1);

                    boolean isCompResOn = BinaryReader.isBitSet(TwoByteStatusByte, 0);
                    boolean isHeaterOn = BinaryReader.isBitSet(TwoByteStatusByte, 1);
                    boolean isFanOn = BinaryReader.isBitSet(TwoByteStatusByte, 2);
                    boolean isLightsOn = BinaryReader.isBitSet(TwoByteStatusByte, 3);

                    sollatekGBR4.setCompressorStatus(isCompResOn);
                    sollatekGBR4.setHeaterStatus(isHeaterOn);
                    sollatekGBR4.setFanStatus(isFanOn);
                    sollatekGBR4.setLightStatus(isLightsOn);

                    // This is the upper nibble of the truncated status. Masking first keeps it in
                    // 0..15, so 0xA5 again gives 10.
                    int mode = (TwoByteStatusByte & 0xF0) >> 4;
                    sollatekGBR4.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, mode));

                    sollatekDeviceModel.setSollatekGBR4(sollatekGBR4);

                }
                //FFMB
                else if (deviceModel.getDeviceType() == 5) {
                    SollatekFFMB sollatekFFMB = new SollatekFFMB();
                    // This reads the same fields in the same order, with the same bit meanings, as
                    // the GBR3 branch. The two copies share no code, so a layout change has to be
                    // made in each one.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // As in GBR3, only the low 8 bits of each of these two readings are kept.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFMB.setRegulationTemp(regulationTemp);
                    sollatekFFMB.setDefrostTemp(defrostTemp);
                    sollatekFFMB.setCondenserProbTemp(condenserTemp);
                    sollatekFFMB.setAmbientProbTemp(ambientTemp);
                    sollatekFFMB.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFMB.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFMB.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFMB.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFMB.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFMB.setDoorOpen(isDoorOpen);
                    sollatekFFMB.setDoorAlarm(isDoorAlarm);
                    sollatekFFMB.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFMB.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFMB.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFMB.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFMB.setCondenserTempLow(isCondenserLow);

                    // The count again includes undecoded bits from both alarm bytes.
                    sollatekFFMB.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFMB.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFMB.setCompressorIsOn(isCompressorOn);
                    sollatekFFMB.setEvaporatorIsOn(isEvaporator);
                    sollatekFFMB.setCondenserIsOn(isCondenser);
                    sollatekFFMB.setLightsIsOn(isLightOn);
                    sollatekFFMB.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFMB(sollatekFFMB);

                }
                else if (deviceModel.getDeviceType() == 8) {
                    SollatekFFM2BB sollatekFFM2BB = new SollatekFFM2BB();
                    // The accelerometer axes come from a separate service-data entry, not from
                    // dataReader. Reading them first therefore does not move the position for the
                    // temperature fields that follow. When the entry is absent, the flag is set
                    // false and the axis setters are not called.
                    byte[] accelerometer = deviceModel.getScanRecordParsing().getServiceDataUUID(40579);
                    if (accelerometer != null) {
                        BinaryReader gsensor = new BinaryReader(accelerometer);
                        short accelerometerX = (short) gsensor.readShort();
                        short accelerometerY = (short) gsensor.readShort();
                        short accelerometerZ = (short) gsensor.readShort();

                        sollatekFFM2BB.setAccelerometerX(accelerometerX);
                        sollatekFFM2BB.setAccelerometerY(accelerometerY);
                        sollatekFFM2BB.setAccelerometerZ(accelerometerZ);
                        sollatekFFM2BB.setAccelerometerDataAvailable(true);
                    }else{
                        sollatekFFM2BB.setAccelerometerDataAvailable(false);
                    }

                    // The manufacturer data for this type follows the same sequence as GBR3,
                    // starting right after the skipped header.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // The byte cast keeps only the low 8 bits here as well.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFM2BB.setRegulationTemp(regulationTemp);
                    sollatekFFM2BB.setDefrostTemp(defrostTemp);
                    sollatekFFM2BB.setCondenserProbTemp(condenserTemp);
                    sollatekFFM2BB.setAmbientProbTemp(ambientTemp);
                    sollatekFFM2BB.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFM2BB.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFM2BB.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFM2BB.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFM2BB.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFM2BB.setDoorOpen(isDoorOpen);
                    sollatekFFM2BB.setDoorAlarm(isDoorAlarm);
                    sollatekFFM2BB.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFM2BB.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFM2BB.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFM2BB.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFM2BB.setCondenserTempLow(isCondenserLow);

                    sollatekFFM2BB.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFM2BB.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFM2BB.setCompressorIsOn(isCompressorOn);
                    sollatekFFM2BB.setEvaporatorIsOn(isEvaporator);
                    sollatekFFM2BB.setCondenserIsOn(isCondenser);
                    sollatekFFM2BB.setLightsIsOn(isLightOn);
                    sollatekFFM2BB.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFM2BB(sollatekFFM2BB);
                }
                //FFX
                else if(deviceModel.getDeviceType() == 9){
                    SollatekFFX sollatekFFX = new SollatekFFX();
                    // This is the GBR3 layout once more; each read's position in the sequence
                    // fixes which field it fills.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // Only the low 8 bits of these two readings survive the cast.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFX.setRegulationTemp(regulationTemp);
                    sollatekFFX.setDefrostTemp(defrostTemp);
                    sollatekFFX.setCondenserProbTemp(condenserTemp);
                    sollatekFFX.setAmbientProbTemp(ambientTemp);
                    sollatekFFX.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFX.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFX.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFX.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFX.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFX.setDoorOpen(isDoorOpen);
                    sollatekFFX.setDoorAlarm(isDoorAlarm);
                    sollatekFFX.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFX.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFX.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFX.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFX.setCondenserTempLow(isCondenserLow);

                    sollatekFFX.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFX.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFX.setCompressorIsOn(isCompressorOn);
                    sollatekFFX.setEvaporatorIsOn(isEvaporator);
                    sollatekFFX.setCondenserIsOn(isCondenser);
                    sollatekFFX.setLightsIsOn(isLightOn);
                    sollatekFFX.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFX(sollatekFFX);
                }
                //FFXV2
                else if(deviceModel.getDeviceType() == 89){
                    SollatekFFXV2 sollatekFFXV2 = new SollatekFFXV2();
                    // This uses the same field sequence and bit meanings as the GBR3 branch.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // The byte cast keeps the low 8 bits of each of these two readings.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXV2.setRegulationTemp(regulationTemp);
                    sollatekFFXV2.setDefrostTemp(defrostTemp);
                    sollatekFFXV2.setCondenserProbTemp(condenserTemp);
                    sollatekFFXV2.setAmbientProbTemp(ambientTemp);
                    sollatekFFXV2.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXV2.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXV2.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXV2.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXV2.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXV2.setDoorOpen(isDoorOpen);
                    sollatekFFXV2.setDoorAlarm(isDoorAlarm);
                    sollatekFFXV2.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXV2.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXV2.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXV2.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXV2.setCondenserTempLow(isCondenserLow);

                    sollatekFFXV2.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXV2.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXV2.setCompressorIsOn(isCompressorOn);
                    sollatekFFXV2.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXV2.setCondenserIsOn(isCondenser);
                    sollatekFFXV2.setLightsIsOn(isLightOn);
                    sollatekFFXV2.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXV2(sollatekFFXV2);
                }
                //FFXY
                else if (deviceModel.getDeviceType() == 80) {
                    SollatekFFXY sollatekFFXY = new SollatekFFXY();
                    // This uses the same field sequence and bit meanings as the GBR3 branch.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // Only the low 8 bits are kept, signed, as in the other branches.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXY.setRegulationTemp(regulationTemp);
                    sollatekFFXY.setDefrostTemp(defrostTemp);
                    sollatekFFXY.setCondenserProbTemp(condenserTemp);
                    sollatekFFXY.setAmbientProbTemp(ambientTemp);
                    sollatekFFXY.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXY.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXY.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXY.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXY.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXY.setDoorOpen(isDoorOpen);
                    sollatekFFXY.setDoorAlarm(isDoorAlarm);
                    sollatekFFXY.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXY.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXY.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXY.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXY.setCondenserTempLow(isCondenserLow);

                    sollatekFFXY.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXY.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXY.setCompressorIsOn(isCompressorOn);
                    sollatekFFXY.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXY.setCondenserIsOn(isCondenser);
                    sollatekFFXY.setLightsIsOn(isLightOn);
                    sollatekFFXY.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXY(sollatekFFXY);
                }
                //FFXYV2
                else if (deviceModel.getDeviceType() == 90) {
                    SollatekFFXYV2 sollatekFFXYV2 = new SollatekFFXYV2();
                    // This uses the same field sequence and bit meanings as the GBR3 branch.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // The condenser and ambient readings are cut to their low 8 bits.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXYV2.setRegulationTemp(regulationTemp);
                    sollatekFFXYV2.setDefrostTemp(defrostTemp);
                    sollatekFFXYV2.setCondenserProbTemp(condenserTemp);
                    sollatekFFXYV2.setAmbientProbTemp(ambientTemp);
                    sollatekFFXYV2.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXYV2.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXYV2.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXYV2.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXYV2.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXYV2.setDoorOpen(isDoorOpen);
                    sollatekFFXYV2.setDoorAlarm(isDoorAlarm);
                    sollatekFFXYV2.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXYV2.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXYV2.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXYV2.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXYV2.setCondenserTempLow(isCondenserLow);

                    sollatekFFXYV2.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXYV2.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXYV2.setCompressorIsOn(isCompressorOn);
                    sollatekFFXYV2.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXYV2.setCondenserIsOn(isCondenser);
                    sollatekFFXYV2.setLightsIsOn(isLightOn);
                    sollatekFFXYV2.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXYV2(sollatekFFXYV2);
                }
                //JEA
                else if (deviceModel.getDeviceType() == 11) {
                    SollatekJEA sollatekJAE = new SollatekJEA();
                    // This uses the same field sequence and bit meanings as the GBR3 branch.
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // Only the low 8 bits of these two readings are kept.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekJAE.setRegulationTemp(regulationTemp);
                    sollatekJAE.setDefrostTemp(defrostTemp);
                    sollatekJAE.setCondenserProbTemp(condenserTemp);
                    sollatekJAE.setAmbientProbTemp(ambientTemp);
                    sollatekJAE.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekJAE.setRegulationFaulty(isRegulationFaulty);
                    sollatekJAE.setDefrostFaulty(isDefrostFaulty);
                    sollatekJAE.setCondenserFaulty(isCondenserFaulty);
                    sollatekJAE.setAmbientFaulty(isAmbientFaulty);
                    sollatekJAE.setDoorOpen(isDoorOpen);
                    sollatekJAE.setDoorAlarm(isDoorAlarm);
                    sollatekJAE.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekJAE.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekJAE.setInputVoltageLow(isInputVoltageLow);
                    sollatekJAE.setCondenserTempHigh(isCondenserHigh);
                    sollatekJAE.setCondenserTempLow(isCondenserLow);

                    sollatekJAE.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekJAE.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekJAE.setCompressorIsOn(isCompressorOn);
                    sollatekJAE.setEvaporatorIsOn(isEvaporator);
                    sollatekJAE.setCondenserIsOn(isCondenser);
                    sollatekJAE.setLightsIsOn(isLightOn);
                    sollatekJAE.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekJEA(sollatekJAE);
                }
                // GMC4
                else if (deviceModel.getDeviceType() == 69) {
                    SollatekGMC4 sollatekGMC4 = new SollatekGMC4();
                    // This is the GBR3 layout written without locals. The setter calls themselves
                    // fix the read order, so they must stay in this sequence.
                    sollatekGMC4.setRegulationTemp((short) dataReader.readShort());
                    sollatekGMC4.setDefrostTemp((short) dataReader.readShort());
                    // The byte cast keeps only the low 8 bits of each of these two readings.
                    sollatekGMC4.setCondenserProbTemp((byte) dataReader.readShort());
                    sollatekGMC4.setAmbientProbTemp((byte) dataReader.readShort());
                    sollatekGMC4.setInputVoltage(dataReader.read());

                    byte alarm1 = (byte) dataReader.read();
                    sollatekGMC4.setRegulationFaulty(BinaryReader.isBitSet(alarm1, 0));
                    sollatekGMC4.setDefrostFaulty(BinaryReader.isBitSet(alarm1, 1));
                    sollatekGMC4.setCondenserFaulty(BinaryReader.isBitSet(alarm1, 2));
                    sollatekGMC4.setAmbientFaulty(BinaryReader.isBitSet(alarm1, 3));
                    sollatekGMC4.setDoorOpen(BinaryReader.isBitSet(alarm1, 4));
                    sollatekGMC4.setDoorAlarm(BinaryReader.isBitSet(alarm1, 5));
                    sollatekGMC4.setDoorMalfunction(BinaryReader.isBitSet(alarm1, 6));

                    byte alarm2 = (byte) dataReader.read();
                    sollatekGMC4.setInputVoltageHigh(BinaryReader.isBitSet(alarm2, 0));
                    sollatekGMC4.setInputVoltageLow(BinaryReader.isBitSet(alarm2, 1));
                    sollatekGMC4.setCondenserTempHigh(BinaryReader.isBitSet(alarm2, 3));
                    sollatekGMC4.setCondenserTempLow(BinaryReader.isBitSet(alarm2, 4));

                    // The count includes every set bit of both alarm bytes, decoded or not.
                    sollatekGMC4.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte) dataReader.read();
                    int mode = (operationStatus & 0x03);
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    // This is the same mode mapping as the other branches. Mode 3 appends nothing.
                    if (mode == 0) operationStatusBuilder.append("- Normal");
                    else if (mode == 1) operationStatusBuilder.append("- ECO");
                    else if (mode == 2) operationStatusBuilder.append("- Superfrost");

                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    // The 0x1F mask removes the sign bits brought in by shifting the byte, so
                    // sobit is 0..31.
                    int sobit = (operationStatus >> 3) & 0x1F;
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));
                    sollatekGMC4.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    sollatekGMC4.setCompressorIsOn(BinaryReader.isBitSet(outputStatus, 0));
                    sollatekGMC4.setEvaporatorIsOn(BinaryReader.isBitSet(outputStatus, 1));
                    sollatekGMC4.setCondenserIsOn(BinaryReader.isBitSet(outputStatus, 2));
                    sollatekGMC4.setLightsIsOn(BinaryReader.isBitSet(outputStatus, 3));
                    sollatekGMC4.setHeaterIsOn(BinaryReader.isBitSet(outputStatus, 4));

                    sollatekDeviceModel.setSollatekGMC4(sollatekGMC4);
                }
                // FDE
                else if (deviceModel.getDeviceType() == 61) {
                    SollatekFDE sollatekFDE = new SollatekFDE();
                    // The two probe temperatures come first, then two alarm bytes, then a status
                    // word.
                    sollatekFDE.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFDE.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    // Here alarmByte1 is passed first. Only the low 8 bits of the combined value
                    // feed the count, while the flags below read alarmByte1 and alarmByte2
                    // directly.
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    // The count and the flags draw on different data. The count uses the truncated
                    // combined value, and the flags use the raw alarm bytes.
                    sollatekFDE.setAlarmCont(Utils.countBits(combined));
                    sollatekFDE.setProbOneFaulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFDE.setProbTwoFaulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFDE.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    // Door-disabled is bit 7 of the second alarm byte. It is the only flag taken
                    // from that byte.
                    sollatekFDE.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    // Only the low 8 bits of the readWord result are kept. The four output flags
                    // and the operation nibble come from them.
                    byte status = (byte) dataReader.readWord();
                    sollatekFDE.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFDE.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFDE.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFDE.setLightStatus(BinaryReader.isBitSet(status, 3));

                    // The upper nibble is masked before shifting, which gives 0..15. A status of
                    // 0x3B, for example, gives 3.
                    sollatekFDE.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFDE(sollatekFDE);
                }
                // FDEX3
                else if (deviceModel.getDeviceType() == 75) {
                    SollatekFDEx3 sollatekFDEX3 = new SollatekFDEx3();
                    // This has the same field sequence as the FDE branch.
                    sollatekFDEX3.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFDEX3.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    // This combines the two bytes in the same argument order as FDE, and the count
                    // again uses only the low 8 bits of the result.
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    sollatekFDEX3.setAlarmCont(Utils.countBits(combined));
                    sollatekFDEX3.setProbOneFaulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFDEX3.setProbTwoFaulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFDEX3.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    sollatekFDEX3.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    byte status = (byte) dataReader.readWord();
                    sollatekFDEX3.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFDEX3.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFDEX3.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFDEX3.setLightStatus(BinaryReader.isBitSet(status, 3));

                    // The upper nibble of the truncated status is used, in the range 0..15, as in
                    // the FDE branch.
                    sollatekFDEX3.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFDEx3(sollatekFDEX3);
                }
                // FCA/x3BB
                else if (deviceModel.getDeviceType() == 73) {
                    SollatekFCAx3BB sollatekFCAX3BB = new SollatekFCAx3BB();
                    // This has the same field sequence as the FDE branch.
                    sollatekFCAX3BB.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFCAX3BB.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    // The argument order and the truncation match the FDE branch. The flags below
                    // read the raw alarm bytes, not the combined value.
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    sollatekFCAX3BB.setAlarmCont(Utils.countBits(combined));
                    sollatekFCAX3BB.setProb1Faulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFCAX3BB.setProb2Faulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFCAX3BB.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    sollatekFCAX3BB.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    byte status = (byte) dataReader.readWord();
                    sollatekFCAX3BB.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFCAX3BB.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFCAX3BB.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFCAX3BB.setLightStatus(BinaryReader.isBitSet(status, 3));

                    // This uses the same nibble extraction as FDE, so the lookup key is always
                    // 0..15.
                    sollatekFCAX3BB.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFCAx3BB(sollatekFCAX3BB);
                }
                // This runs for every device type, so a type that matches no branch still gets an
                // empty SollatekDeviceModel attached. It is skipped only when an exception escapes
                // a branch, and then nothing from this advertisement is attached, not even the
                // fields parsed before the failure.
                deviceModel.setSollatekDeviceModel(sollatekDeviceModel);
            } catch (Exception exx) {
                // Every exception from the parse lands here, including one raised by a missing or
                // short manufacturer payload. It is logged and the method returns normally, so the
                // failure is reported only through the log.
                MyBugfender.Log.e("SmartDevice", exx);
            }
        }

    }
}
