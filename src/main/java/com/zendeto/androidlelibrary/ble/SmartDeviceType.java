package com.zendeto.androidlelibrary.ble;

import android.text.TextUtils;

/**
 * Each constant carries a numeric type id, a display name and a serial-number prefix. Ids are not
 * in declaration order and some are negative, so ordinal() or a values() index must never stand in
 * for the id.
 */
public enum SmartDeviceType {
    INVALID(0, "Invalid","Invalid"),
    DFU(-6, "DFU", "DFU"),
    SmartEnergyMeter(-4, "SmartEnergyMeter", "SBB-SE"),
    SmartController(-3, "SmartController", "SBB-SC"),
    SmartShelf(-2, "SmartShelf", "SBB-SS"),
    Eddystone(-1, "Eddystone", "SBB-ES"),
    SmartTagV2R1(2, "SmartTagV2R1", "SBB-ST1021"),
    SmartVisionV2R1(3, "SmartVisionV2R1", "SBB-SV1021"),
    SmartHub(4, "SmartHub", "SBB-SH1013"),
    SmartVisionV5R1(7, "SmartVisionV5R1", "SBB-SV1051"),
    SmartTagV3R3(8, "Smart Tag V3R3", "SBB-ST1033"),
    SmartTag2G(15, "SmartTag 2nd Generation", "SBC-ST1011"),
    SmartTagV3R1(16, "Smart Tag V3R1", "SBB-ST2031"),
    ImberaCMD(21, "Imbera CMD", "EMD-CD0111"),
    SmartBeaconV1R1(23, "Smart BeaconV1R1", "SBC-SB1011"),
    ImberaHub(24, "Imbera Hub", "IMB-SH0111"),
    SmartBeaconMINEW(25, "Smart Beacon MINEW", "MBA-SB02"),
    SmartVisionV6R2(26, "SmartVisionV6R2", "SBC-SV1062"),
    SmartHub2G(27, "SmartHub 2G", "SBC-SH1021"),
    Wellington(28, "Wellington", "SBB-SW1011"),
    SollatekGBR4(29, "Sollatek GBR4", "EMD-CD0211"),
    SollatekFFMB(30, "Sollatek FFM-B", "FFA-CD0211"),
    SmartHub3G(31, "SmartHub 3rd generation", "SBC-SH1031"),
    SollatekGMC0(32, "Sollatek GMC0", "GMC-CD0211"),
    SmartTag3G(33, "SmartTag 3rd Generation", "SBC-ST1012"),
    SollatekFFM2(34, "Sollatek FFM-2", "FFG-CD0211"),
    SmartTag4G(35, "SmartTag 4G", "SBC-ST1021"),
    SollatekGBR1(36, "Sollatek GBR1", "EMD-CD0213"),
    SollatekGBR2(37, "Sollatek GBR2", "EMD-CD0212"),
    SollatekGBR3(38, "Sollatek GBR3", "EMD-CD0214"),
    SmartTagSwire(39, "SmartTagSwire", "SBB-ST1031"),
    SmartVisionV7R1(40, "Smart Vision V7R1", "SBC-SV1071"),
    SollatekFFM2BB(41, "Sollatek FFM2BB", "FFG-CD0221"),
    StockSensor(42, "Stock Sensor", "SBC-SS1011"),
    StockGateway(43, "Stock Gateway", "SBC-SG1011"),
    SollatekFFX(44, "Sollatek FFX", "FBU-UG0211"),
    SmartTrackAON(45, "SmartTrack AON", "SBG-TR1011"),
    SmartHubBAT(46, "SmartHub BAT", "SBM-SH1011"),
    SmartTag4GV2(47, "SmartTag 4G V2", "SBC-ST1022"),
    SollatekJEA(48, "Sollatek JEA", "JEA-CD0211"),
    StockSensorIR(49, "Stock Sensor IR", "SBC-SI1011"),
    SmartTagM4G(50, "Smart Tag M", "SBC-ST1031"),
    WellingtonClick(51, "Wellington Click", "SBB-SW2011"),
    SmartTagLoRa(52, "Smart Tag LoRa", "SBL-ST1011"),
    SmartTagAON(53, "SmartTag AON", "SBM-ST1011"),
    SmartTag5GS(54, "Smart Tag 5GS", "SBC-ST1041"),
    SmartTag5G(55, "Smart Tag 5G", "SBC-ST1042"),
    SellaviaBeacon(56, "SellaviaBeacon Beacon", "THI-NC1011"),
    NexoEms100(57, "EMS 100", ""),
    BrivotecPJBT(58, "PJ BT", "CPJ-BT1011"),
    CoolerVending(59, "Cooler Vending", "SBG-CV1011"),
    SmartHubWifi(60, "SmartHub Wifi", "SBW-SH1011"),
    SollatekFDE(61, "Sollatek FDE", "FDE-CD0211"),
    SmartTag3G_V3(63,"SmartTag3G_V3", "SBC-ST1013"),
    SmartTag4G_V3(64,"SmartTag4G_V3", "SBC-ST1024"),
    SmartTag4GS_V3(65,"SmartTag4GS_V3", "SBC-ST1023"),
    SmartTag5G_V3(66,"SmartTag5G_V3", "SBC-ST1044"),
    SmartTag5GS_V3(67,"SmartTag5GS_V3", "SBC-ST1043"),
    PencilSmartVision(68,"Pencil Smart Vision", "SBC-PV1011"),
    SollatekGMC4(69, "Sollatek GMC4", "GMC-CD0214"),
    BrivotecPJBTM2(70, "PJ BT M2", "CPJ-BT2011"),
    PencilSmartVisionAonM95(72, "Smart Vision AOn - M95", "SBG-PV1011"),
    SollatekFCAx3BB(73, "Sollatek FCAx3-BB", "EMD-CD0215"),
    SollatekGMC5(74, "Sollatek GMC5", ""),
    BrivotecIJBT(76, "IJ BT", "CIJ-BT1011"),
    BrivotecIJBTM2(77, "IJ BT M2", "CIJ-BT2011"),
    /**
     * Its id is 75, yet it is declared after the 76 and 77 entries. Declaration order says nothing
     * about id order.
     */
    SollatekFDEx3(75, "Sollatek FDEx3", "FDE-CD0212"),
    DoitBeacon(79, "Doit Beacon", "SBC-SD1011"),
    SollatekFFXY(80, "Sollatek FFXy", "FFX-CD0212"),
    TemperatureTracker(81, "TemperatureTracker", "SBC-ST1045"),
    TemperatureGateway(82, "Temperature Gateway", "SBC-SG1012"),
    SmartHub4G(83, "SmartHub4G", "SBC-SH1041"),
    SmartVisionV7R2(84, "SmartVisionV7R2", "SBC-SV1072"),
    IceCamVision(85, "IceCam", "SBC-SV1073"),
    NexoEMS3000(88, "EMS 3000", "NEXO-E3000"),
    SollatekFFXV2(89, "Sollatek FFX_V2", "FFX-CD0213"),
    SollatekFFXYV2(90, "Sollatek FFXY_V2", "FFX-CD0214"),
    /*
     * The coarse families of the older API (SmartDevice.getDeviceType). They are appended so that
     * the ordinals parcelled by SmartDevice keep their meaning, and their ids are below every
     * device id so no id lookup finds them.
     */
    SmartTag(-101, "SmartTag", ""),
    SmartVision(-102, "SmartVision", ""),
    SmartBeacon(-103, "SmartBeacon", ""),
    SecondGenerationSmartTag(-104, "SecondGenerationSmartTag", ""),
    SecondGenerationSmartVision(-105, "SecondGenerationSmartVision", ""),
    SecondGenerationSmartBeacon(-106, "SecondGenerationSmartBeacon", ""),
    SecondGenerationSmartHub(-107, "SecondGenerationSmartHub", ""),
    ThirdGenerationSmartHub(-108, "ThirdGenerationSmartHub", ""),
    ThirdPartyBeacon(-109, "ThirdPartyBeacon", ""),
    SollatekDevices(-110, "SollatekDevices", ""),
    SollatekDevicesFFA(-111, "SollatekDevicesFFA", ""),
    SollatekDevicesGBR1(-112, "SollatekDevicesGBR1", ""),
    EmberaDevices(-113, "EmberaDevices", "");



    /**
     * デバイス種別を識別するための ID
     */
    private int SmartDeviceTypeId;

    /**
     * デバイス名
     */
    private String DeviceType;

    /**
     * 正式なシリアルNoのPrefix
     */
    private String SerialNumberPrefix;


    /**
     * The fields are assigned only here and have no setters, so each constant's id, name and
     * prefix stay fixed.
     */
    private SmartDeviceType(int id, String type,String SerialNumberPrefix) {
        this.SmartDeviceTypeId = id;
        this.DeviceType = type;
        this.SerialNumberPrefix = SerialNumberPrefix;
    }


    /**
     * デバイス種別 ID を返す
     *
     * @return この列挙子のデバイス種別 ID。
     */
    public int getSmartDeviceTypeId() {
        return SmartDeviceTypeId;
    }


    /// <summary>
    /// Gets the type.
    /// </summary>
    /// <value>
    /// The type.
    /// </value>
    public String getDeviceType() {
        // This is a display name that may contain spaces and differ from name().
        // valueOf(getDeviceType()) therefore throws IllegalArgumentException for entries such as
        // "Smart Tag V3R3".
        return DeviceType;
    }

    /// <summary>
    /// Gets the valid serial number.
    /// </summary>
    /// <value>
    /// The valid serial number.
    /// </value>
    public String getSerialNumberPrefix() {
        return SerialNumberPrefix;
    }

    /// <summary>
    /// Check whether given serial number is of Beacon or not.
    ///
    /// Serial num will be: SBC-SD1011
    /// </summary>
    /// <param name="serialNumber">Peripheral serial number.</param>
    /// <returns>True if serial number is beacon's.</returns>
    public static boolean isDoitBeacon(String serialNumber) {
        // A null or empty serial gives false. Otherwise only "SBC-SD" is checked, which is
        // DoitBeacon's prefix without its model digits, so any SBC-SD model counts.
        if(!TextUtils.isEmpty(serialNumber))
            return serialNumber.startsWith("SBC-SD");

        return false;
    }

    /// <summary>
    /// Check whether the given device type is beacon or not.
    /// </summary>
    /// <param name="smartDeviceTypeId">Peripheral device type.</param>
    /// <returns>True if given peripheral type is a beacon.</returns>
    public static boolean isDoitBeacon(SmartDeviceType smartDeviceTypeId) {
        // The enum overload delegates through the id, so it matches exactly when isDoitBeacon(int)
        // does.
        if(smartDeviceTypeId!=null)
            return isDoitBeacon(smartDeviceTypeId.getSmartDeviceTypeId());

        return false;
    }

    /// <summary>
    /// Check whether the given device type id is beacon or not.
    /// </summary>
    /// <param name="smartDeviceTypeId">Peripheral device type id.</param>
    /// <returns>True if given peripheral type is a beacon.</returns>
    public static boolean isDoitBeacon(int smartDeviceTypeId) {
        // Only DoitBeacon's id, 79, matches.
        if(smartDeviceTypeId== SmartDeviceType.DoitBeacon.getSmartDeviceTypeId()) {
            return true;
        }

        return false;
    }

    /// <summary>
    /// Check whether previous, new, all or none type of smart tag
    /// </summary>
    /// <param name="serialNumber">Serial number.</param>
    /// <returns><c>true</c>, if peripheral is smart tag, <c>false</c> otherwise.</returns>
    public static boolean isSmartTag(String serialNumber) {
        if(!TextUtils.isEmpty(serialNumber)) {
            // This is a prefix test only. "SBC-ST" also matches TemperatureTracker's "SBC-ST1045",
            // which isSmartTag(int) does not accept, so the string and id overloads can give
            // different answers for that device. SmartTagAON's "SBM-ST" prefix matches neither
            // overload.
            return (serialNumber.startsWith("SBB-ST") || serialNumber.startsWith("SBC-ST") || serialNumber.startsWith("SBL-ST")) ? true : false;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart tag the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart tag the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartTag(SmartDeviceType smartDeviceTypeId) {
        if(smartDeviceTypeId!=null) {
            return isSmartTag(smartDeviceTypeId.getSmartDeviceTypeId());
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart tag the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart tag the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartTag(int smartDeviceTypeId) {
        // A new tag constant is not treated as a smart tag until its id is added here.
        // TemperatureTracker and SmartTagAON are not in this list.
        if(smartDeviceTypeId == SmartDeviceType.SmartTagV2R1.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTagV3R3.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTag2G.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTagV3R1.getSmartDeviceTypeId()||
                smartDeviceTypeId == SmartDeviceType.SmartTag3G.getSmartDeviceTypeId()||
                smartDeviceTypeId == SmartDeviceType.SmartTag4G.getSmartDeviceTypeId()||
                smartDeviceTypeId == SmartDeviceType.SmartTag4GV2.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag5GS.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag5G.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag3G_V3.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag4G_V3.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag4GS_V3.getSmartDeviceTypeId()||
                smartDeviceTypeId== SmartDeviceType.SmartTag5GS_V3.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTag5G_V3.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTagM4G.getSmartDeviceTypeId() ||
                smartDeviceTypeId== SmartDeviceType.SmartTagLoRa.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartTagSwire.getSmartDeviceTypeId()
                )
        {
            return true;
        }

        return false;
    }

    public static boolean isTemperatureTracker(SmartDeviceType smartDeviceTypeId) {
        if(smartDeviceTypeId!=null) {
            return isTemperatureTracker(smartDeviceTypeId.getSmartDeviceTypeId());
        }

        return false;
    }

    public static boolean isTemperatureTracker(int smartDeviceTypeId) {
        // Only TemperatureTracker, id 81, matches. Its serial still passes isSmartTag(String).
        if(smartDeviceTypeId == SmartDeviceType.TemperatureTracker.getSmartDeviceTypeId()) {
            return true;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart beacon specified serialNumber.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart beacon specified serialNumber; otherwise, <c>false</c>.</returns>
    /// <param name="serialNumber">Serial number.</param>
    public static boolean isSmartBeacon(String serialNumber) {
        if( !TextUtils.isEmpty(serialNumber)) {
            // indexOf matches the prefix anywhere in the serial, not only at the start as the
            // startsWith checks elsewhere do. "XSBC-SB1011" would therefore count as a smart
            // beacon.
            return( serialNumber.indexOf(SmartBeaconV1R1.getSerialNumberPrefix()) > -1 ) ? true : false;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart beacon the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart beacon the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartBeacon(SmartDeviceType smartDeviceTypeId) {
        return (smartDeviceTypeId != null && smartDeviceTypeId==SmartBeaconV1R1) ? true : false;
    }


    /// <summary>
    /// Determines whether this instance is third party smart beacon specified serialNumber.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart beacon specified serialNumber; otherwise, <c>false</c>.</returns>
    /// <param name="serialNumber">Serial number.</param>
    public static boolean isThirdPartyBeacon(String serialNumber) {
        if( !TextUtils.isEmpty(serialNumber)) {
            // This is the same containment test as isSmartBeacon, here against "MBA-SB02", so the
            // prefix may sit anywhere in the serial.
            return( serialNumber.indexOf(SmartDeviceType.SmartBeaconMINEW.getSerialNumberPrefix()) > -1 ) ? true : false;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is third party smart beacon the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart beacon the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isThirdPartyBeacon(SmartDeviceType smartDeviceTypeId) {
        return (smartDeviceTypeId != null && smartDeviceTypeId==SmartDeviceType.SmartBeaconMINEW) ? true : false;
    }

    /// <summary>
    /// Determines whether this instance is smart vision the specified serialNumber.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart vision the specified serialNumber; otherwise, <c>false</c>.</returns>
    /// <param name="serialNumber">Serial number.</param>
    public static boolean isSmartVision(String serialNumber) {
        if( !TextUtils.isEmpty(serialNumber) )
        {
            // "SBB-SV" and "SBC-SV" cover SmartVision V2R1 through V7R2 and IceCam ("SBC-SV1073").
            // "SBC-PV" and "SBG-PV" cover the two Pencil variants.
            return( serialNumber.startsWith("SBB-SV") || serialNumber.startsWith("SBC-SV") ||
                    serialNumber.startsWith("SBC-PV") || serialNumber.startsWith("SBG-PV")
            ) ? true : false;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart vision the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart vision the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartVision(SmartDeviceType smartDeviceTypeId) {
        if(smartDeviceTypeId!=null) {
            return isSmartVision(smartDeviceTypeId.getSmartDeviceTypeId());
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart vision the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart vision the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartVision(int smartDeviceTypeId) {
        // These are the same eight vision types the serial prefixes cover. A new vision constant
        // must be added both here and to the prefix list.
        if(smartDeviceTypeId == SmartDeviceType.SmartVisionV2R1.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartVisionV5R1.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartVisionV6R2.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartVisionV7R1.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.PencilSmartVision.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.SmartVisionV7R2.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.IceCamVision.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SmartDeviceType.PencilSmartVisionAonM95.getSmartDeviceTypeId()
                )
        {
            return true;
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart hub the specified serialNumber.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart hub the specified serialNumber; otherwise, <c>false</c>.</returns>
    /// <param name="serialNumber">Serial number.</param>
    public static boolean isSmartHub(String serialNumber) {
        if(!TextUtils.isEmpty(serialNumber)) {
            // "SBC-SG" matches both StockGateway ("SBC-SG1011") and TemperatureGateway
            // ("SBC-SG1012"). isSmartHub(SmartDeviceType) accepts only TemperatureGateway of the
            // two, so the overloads can disagree.
            return (serialNumber.startsWith("SBB-SH") || serialNumber.startsWith("SBC-SH") ||
                    serialNumber.startsWith("SBW-SH") || serialNumber.startsWith("SBM-SH") || serialNumber.startsWith("SBC-SG")) ? true : false;
        }

        return false;
    }

    public static boolean isSmartTrekAON(String serialNumber) {
        if(!TextUtils.isEmpty(serialNumber)) {
            // This matches SmartTrackAON's "SBG-TR1011" prefix. There is no id-based overload.
            return serialNumber.startsWith("SBG-TR");
        }

        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart hub the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart hub the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartHub(SmartDeviceType smartDeviceTypeId) {
        // This compares constants by identity, and null gives false. SmartHubBAT, SmartHub4G and
        // SmartHubWifi are included, StockGateway is not.
        return (smartDeviceTypeId != null && (smartDeviceTypeId==SmartHub || smartDeviceTypeId==SmartHub2G || smartDeviceTypeId==SmartHub3G || smartDeviceTypeId==SmartHubBAT || smartDeviceTypeId==TemperatureGateway || smartDeviceTypeId==SmartHub4G || smartDeviceTypeId == SmartHubWifi)) ? true : false;
    }

    public static boolean isSollatekFDE(SmartDeviceType smartDeviceTypeId) {
        return smartDeviceTypeId != null && smartDeviceTypeId == SmartDeviceType.SollatekFDE;
    }

    public static boolean isSollatekDevices(SmartDeviceType smartDeviceType) {
        // No null guard is needed, since comparing null with == just yields false. SollatekGBR2,
        // SollatekGMC5 and SollatekFFM2 are not in this set. The set must stay identical to the
        // one in isSollatekDevices(int).
        return (smartDeviceType == SmartDeviceType.SollatekFFMB ||
                smartDeviceType == SmartDeviceType.SollatekFFM2BB ||
                smartDeviceType == SmartDeviceType.SollatekFFX ||
                smartDeviceType == SmartDeviceType.SollatekFFXY ||
                smartDeviceType == SmartDeviceType.SollatekFFXV2 ||
                smartDeviceType == SmartDeviceType.SollatekFFXYV2 ||
                smartDeviceType == SmartDeviceType.SollatekFDE ||
                smartDeviceType == SmartDeviceType.SollatekFDEx3 ||
                smartDeviceType == SmartDeviceType.SollatekGBR1 ||
                smartDeviceType == SmartDeviceType.SollatekGBR3 ||
                smartDeviceType == SmartDeviceType.SollatekGBR4 ||
                smartDeviceType == SmartDeviceType.SollatekJEA ||
                smartDeviceType == SmartDeviceType.SollatekFCAx3BB ||
                smartDeviceType == SmartDeviceType.SollatekGMC0 ||
                smartDeviceType == SmartDeviceType.SollatekGMC4
        );
    }

    public static boolean isSollatekGatewayDevices(SmartDeviceType smartDeviceType) {
        // This is a subset of isSollatekDevices. isGateway(int) also counts SollatekGMC4 and
        // SollatekFDEx3 as gateways, which this list does not.
        return (
                smartDeviceType == SmartDeviceType.SollatekFFX ||
                        smartDeviceType == SmartDeviceType.SollatekFFXY ||
                        smartDeviceType == SmartDeviceType.SollatekFFXV2 ||
                        smartDeviceType == SmartDeviceType.SollatekFFXYV2 ||
                        smartDeviceType == SmartDeviceType.SollatekFFM2BB ||
                        smartDeviceType == SmartDeviceType.SollatekFDE
        );
    }

    /**
     * This is the same fifteen types as the enum overload, compared by id. Change both lists
     * together.
     */
    public static boolean isSollatekDevices(int smartDeviceTypeId) {
        if(smartDeviceTypeId == SollatekFFMB.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFFM2BB.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFFX.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFFXY.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFFXV2.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFFXYV2.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFDE.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFDEx3.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekGBR1.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekGBR3.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekGBR4.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekJEA.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekFCAx3BB.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekGMC0.getSmartDeviceTypeId() ||
                smartDeviceTypeId == SollatekGMC4.getSmartDeviceTypeId()
        ) {
            return true;
        }
        return false;
    }

    /// <summary>
    /// Determines whether this instance is smart vision smart tag or beacon the specified smartDeviceTypeId.
    /// </summary>
    /// <returns><c>true</c> if this instance is smart vision smart tag or beacon the specified smartDeviceTypeId; otherwise, <c>false</c>.</returns>
    /// <param name="smartDeviceTypeId">Smart device type identifier.</param>
    public static boolean isSmartVisionOrSmartTagOrDoitBeacon(int smartDeviceTypeId) {
        // SmartTagAON is tested separately because isSmartTag(int) does not include it.
        if( isSmartVision(smartDeviceTypeId) || isSmartTag(smartDeviceTypeId) || isDoitBeacon(smartDeviceTypeId) || smartDeviceTypeId==SmartTagAON.getSmartDeviceTypeId()) {
            return true;
        }

        return false;
    }

    public static boolean isStockSensor(SmartDeviceType smartDeviceTypeId) {
        if(smartDeviceTypeId!=null) {
            return (smartDeviceTypeId == SmartDeviceType.StockSensor || smartDeviceTypeId == SmartDeviceType.StockSensorIR) ? true : false;
        }

        return false;
    }

    public static boolean isPasswordCount4Supported(SmartDeviceType devicetype) {
        // This is not the same set as isSmartTag. SmartTagV2R1, SmartTagV3R3, SmartTagV3R1 and
        // SmartTagLoRa are absent, while hubs, beacons, vision devices, StockGateway and
        // CoolerVending are included. A null type gives false.
        return devicetype != null && ( devicetype == SmartTag2G || devicetype == SmartTag3G  || devicetype == SmartTag4G || devicetype == SmartTag4GV2 ||
                devicetype == SmartTag5GS || devicetype == SmartTag5G || devicetype == SmartTag3G_V3 || devicetype == SmartTag4G_V3 ||
                devicetype == SmartTag4GS_V3 || devicetype == SmartTag5GS_V3 || devicetype == SmartTag5G_V3 ||
                devicetype == SmartTagM4G || devicetype == SmartTagSwire || devicetype == TemperatureTracker ||
                devicetype == DoitBeacon || devicetype == SmartBeaconV1R1 || devicetype == SmartVisionV6R2 ||  devicetype == SmartVisionV7R1 ||
                devicetype == PencilSmartVision || devicetype == SmartVisionV7R2 || devicetype == IceCamVision || devicetype == PencilSmartVisionAonM95 ||
                devicetype == SmartHub2G || devicetype == SmartTrackAON || devicetype == SmartHub3G || devicetype == SmartHubBAT || devicetype == StockGateway || devicetype == CoolerVending
                || devicetype == SmartHubWifi);
    }

    public static String[] getValidDevice() {
        // A new array is built on every call, so a caller that changes it does not affect other
        // callers. It holds only leading three-letter segments, and segments such as SBL, SBW and
        // SBG used by some constants are not among them.
        return new String[]{"SBB","SBC","MBA", "SHH", "SBM"};
    }

    public static boolean isGateway(int deviceType) {
        // This list mixes hubs, the AON and LoRa tags, PencilSmartVisionAonM95 and several
        // Sollatek types. It is not the same as isSmartHub: TemperatureGateway and StockGateway
        // are absent here, while SmartTagAON and SmartTrackAON are present.
        if(deviceType == SmartHub.getSmartDeviceTypeId() || deviceType == SmartHub2G.getSmartDeviceTypeId() ||
                deviceType == SmartHub3G.getSmartDeviceTypeId() || deviceType == SmartHub4G.getSmartDeviceTypeId() ||
                deviceType == SmartTagAON.getSmartDeviceTypeId() || deviceType == SmartHubBAT.getSmartDeviceTypeId() ||
                deviceType == SmartHubWifi.getSmartDeviceTypeId() || deviceType == SmartTrackAON.getSmartDeviceTypeId() ||
                deviceType == SmartTagLoRa.getSmartDeviceTypeId() || deviceType == PencilSmartVisionAonM95.getSmartDeviceTypeId() ||
                deviceType == SollatekFFM2BB.getSmartDeviceTypeId() || deviceType == SollatekFFX.getSmartDeviceTypeId() ||
                deviceType == SollatekFFXY.getSmartDeviceTypeId() || deviceType == SollatekFFXV2.getSmartDeviceTypeId() ||
                deviceType == SollatekFFXYV2.getSmartDeviceTypeId() || deviceType == SollatekGMC4.getSmartDeviceTypeId() ||
                deviceType == SollatekFDE.getSmartDeviceTypeId() || deviceType == SollatekFDEx3.getSmartDeviceTypeId()) {
                    return true;
        } else {
            return false;
        }
    }

    public static boolean isBrivotecDevice(int deviceType) {
        // The accepted ids are 76, 77, 58 and 70. There is no enum or serial overload.
        return (deviceType == BrivotecIJBT.getSmartDeviceTypeId() ||
                deviceType == BrivotecIJBTM2.getSmartDeviceTypeId() ||
                deviceType == BrivotecPJBT.getSmartDeviceTypeId() ||
                deviceType == BrivotecPJBTM2.getSmartDeviceTypeId());
    }

    public static boolean isSTMSupported(SmartDeviceType deviceType) {
        // A null type gives false, since isSmartVision(null) returns false and the == comparisons
        // tolerate null.
        return isSmartVision(deviceType) || deviceType == SollatekFFX ||
                deviceType == SmartDeviceType.SollatekFFXY ||
                deviceType == SmartDeviceType.SollatekFFXV2 ||
                deviceType == SmartDeviceType.SollatekFFXYV2 ||
                deviceType == SollatekJEA;
    }
}
