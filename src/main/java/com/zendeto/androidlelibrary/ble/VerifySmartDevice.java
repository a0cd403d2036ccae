/*
 * Lists known smart device kinds, each with a numeric type id, a display name and a serial number
 * prefix, and offers id checks for a few families. The ids are not consecutive (2, 3, 4, 7, 8,
 * 15...), so a constant's ordinal is not its id. Callers compare against getSmartDeviceTypeId
 * instead, and the static checks compare raw ints passed in from elsewhere.
 */
package com.zendeto.androidlelibrary.ble;

public enum VerifySmartDevice {
    SmartTagV2R1 (2, "SmartTagV2R1", "SBB-ST1021"),
    SmartVisionV2R1 (3, "SmartVisionV2R1", "SBB-SV1021"),
    SmartHub (4, "SmartHub", "SBB-SH1013"),
    SmartVisionV5R1 (7, "SmartVisionV5R1", "SBB-SV1051"),
    SmartTagV3R3 (8, "Smart Tag V3R3", "SBB-ST1033"),
    SmartTag_2nd_Generation (15, "SmartTag 2nd Generation", "SBC-ST1011"),
    SmartTagV3R1 (16, "Smart Tag V3R1", "SBB-ST2031"),
    ImberaCMD (21, "Imbera CMD", "EMD-CD0111"),
    SmartBeaconV1R1 (23, "Smart BeaconV1R1", "SBC-SB1011"),
    ImberaHub (24, "Imbera Hub", "IMB-SH0111"),
    SmartBeaconMINEW (25, "Smart Beacon MINEW", "MBA-SB02"),
    SmartVisionV6R2 (26, "SmartVisionV6R2", "SBC-SV1062"),
    SmartHub2ndgeneration (27, "SmartHub 2nd generation", "SBC-SH1021"),
    Wellington (28, "Wellington", "SBB-SW1011"),
    SollatekGBR4 (29, "Sollatek GBR4", "EMD-CD0211"),
    SollatekFFMB (30, "Sollatek FFM-B", "FFA-CD0211"),
    SmartHub3rdgeneration (31, "SmartHub 3rd generation", "SBD-SH1031"),
    SollatekGMC0 (32, "Sollatek GMC0", "GMC-CD0211"),
    SmartTag3rdGeneration (33, "SmartTag 3rd Generation", "SBC-ST1012"),
    SollatekFFM2 (34, "Sollatek FFM-2", "FFG-CD0211"),
    SmartTag4thGeneration (35, "SmartTag 4th Generation", "SBC-ST1021"),
    SollatekGBR1 (36, "Sollatek GBR1", "EMD-CD0213"),
    SollatekGBR2 (37, "Sollatek GBR2", "EMD-CD0212"),
    SollatekGBR3 (38, "Sollatek GBR3", "EMD-CD0214");






    /**
     * The name argument is stored as DeviceType, so getDeviceType returns display text such as
     * "Smart Tag V3R3", which can differ from the constant name SmartTagV3R3.
     */
    VerifySmartDevice(int smartDeviceTypeId, String name, String serialNumberPrefix) {
        this.SmartDeviceTypeId = smartDeviceTypeId;
        this.DeviceType = name;
        this.SerialNumberPrefix = serialNumberPrefix;
    }

    /**
     * Each id appears once in the list; the static checks below would also match any constant that
     * shared an id.
     */
    private int SmartDeviceTypeId;
    private String DeviceType;
    private String SerialNumberPrefix;


    public int getSmartDeviceTypeId() {
        return SmartDeviceTypeId;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getSerialNumberPrefix() {
        return SerialNumberPrefix;
    }

    /**
     * True for exactly the six tag constants, with ids 2, 8, 15, 16, 33 and 35. For example, 33
     * (SmartTag3rdGeneration) gives true and 4 (SmartHub) gives false. A new tag constant is not
     * picked up unless it is added here.
     */
    public static boolean isSmartTag(int smartDeviceTypeId) {

        return SmartTagV2R1.getSmartDeviceTypeId() == smartDeviceTypeId  ||
                SmartTagV3R3.getSmartDeviceTypeId() == smartDeviceTypeId ||
                SmartTag_2nd_Generation.getSmartDeviceTypeId() == smartDeviceTypeId ||
                SmartTagV3R1.getSmartDeviceTypeId() == smartDeviceTypeId ||
                SmartTag3rdGeneration.getSmartDeviceTypeId() == smartDeviceTypeId ||
                SmartTag4thGeneration.getSmartDeviceTypeId() == smartDeviceTypeId;
    }

    /**
     * True only for id 30.
     */
    public static boolean isFFMB(int smartDeviceTypeId) {

        return SollatekFFMB.getSmartDeviceTypeId() == smartDeviceTypeId;
    }

    /**
     * True only for id 36; the sibling GBR constants (ids 37, 38 and 29) all give false.
     */
    public static boolean isGBR1(int smartDeviceTypeId) {

        return SollatekGBR1.getSmartDeviceTypeId() == smartDeviceTypeId;
    }
}
