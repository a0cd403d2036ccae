/*
 * Identifies a device by its serial number. getNexoType derives the device type from the serial's
 * two-letter prefix, and that type decides the controller generation and whether a beacon config
 * can be built. Identifiers can also be built from beacon major and minor numbers, cut down to a
 * six-character partial form, or copied as branded. Equality and hashing use only the serial
 * number, so objects that differ in name or flags still compare equal. The class is parcelled in
 * Parceler bean mode, and the getters marked JsonIgnore and Transient are excluded from JSON and
 * parcel output.
 */
package com.brivibex.dordelix.model.device;

import android.text.TextUtils;

import com.brivibex.dordelix.model.commissioning.BeaconConfig;
import com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager.ControllerGeneration;
import com.brivibex.dordelix.utils.ObjectHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel(Parcel.Serialization.BEAN)
public class NexoIdentifier {

    /**
     * getNexoType recognizes a serial with this prefix and treats it as CMS100.
     */
    public static final String NEXO_BRICKED_IDENTIFIER_PREFIX = "UN";

    /**
     * Set as the UUID of each beacon config that createBeaconConfig builds.
     */
    public static final String BEACON_UUID = "6e65786f-2e42-6561-636f-6e4944303001";
    /**
     * A serial of exactly this length counts as partial in the single-string constructor, and
     * convertToPartial keeps this many trailing characters.
     */
    private static final int PARTIAL_SERIAL_NUMBER_LENGTH = 6;

    private static final String CMS_100_SERIAL_NUMBER_PREFIX = "NA";
    private static final String CMS_200_SERIAL_NUMBER_PREFIX = "NZ";
    private static final String NEXO_NODE_SERIAL_NUMBER_PREFIX = "NN";
    private static final String NEXO_THERMOSTAT_SERIAL_NUMBER_PREFIX = "NT";
    private static final String NEXO_BEACON = "NB";
    private static final String NEXO_EMS3000_PREFIX = "BA";

    private boolean mBranded;
    private boolean mBricked;
    private int mMajor;
    private int mMinor;
    private String mName;
    private boolean mPartial;
    private String mSerialNumber;

    public NexoIdentifier(String name, String serialNumber) {
        this(name, serialNumber, false);
    }

    /**
     * Major and minor must be set before convertBeaconToSerialNumber reads them. The derived
     * serial also becomes the name.
     */
    public NexoIdentifier(int major, int minor) {
        mMajor = major;
        mMinor = minor;
        mSerialNumber = convertBeaconToSerialNumber();
        mName = mSerialNumber;
    }

    /**
     * Only a serial of exactly six characters is marked partial; null, empty or any other length
     * stays full.
     */
    public NexoIdentifier(String serialNumber) {
        mSerialNumber = serialNumber;
        mName = serialNumber;
        if (!TextUtils.isEmpty(serialNumber)) {
            if (serialNumber.length() == PARTIAL_SERIAL_NUMBER_LENGTH) {
                mPartial = true;
            }
        }
    }

    /**
     * NexoIdentifier$$Parcelable.read builds through this constructor and then fills the fields
     * through the setters.
     */
    public NexoIdentifier() {
        // acts as default constructor
    }

    public NexoIdentifier(String name, String serialNumber, boolean bricked) {
        mName = name;
        mSerialNumber = serialNumber;
        mBricked = bricked;
    }

    /**
     * Pads major to 3 digits and minor to 5, keeping the rightmost digits when a number is longer,
     * then adds the NB prefix. Example: major 7 and minor 123456 give NB + 007 + 23456 =
     * NB00723456.
     */
    private String convertBeaconToSerialNumber() {
        String convertedMajor = String.valueOf(mMajor);
        String convertedMinor = String.valueOf(mMinor);

        int majorSize = convertedMajor.length();
        int minorSize = convertedMinor.length();
        if (majorSize < 3) {
            convertedMajor = String.format("%03d", Integer.valueOf(convertedMajor));
        } else if (majorSize > 3) {
            convertedMajor = convertedMajor.substring(majorSize - 3, majorSize);
        }

        if (minorSize < 5) {
            convertedMinor = String.format("%05d", Integer.valueOf(convertedMinor));
        } else if (minorSize > 5) {
            convertedMinor = convertedMinor.substring(minorSize - 5, minorSize);
        }

        return NEXO_BEACON + convertedMajor + convertedMinor;
    }

    /**
     * Copies every field into a new object with branded forced to true. For an NA serial this
     * changes getNexoType from CMS100 to EMS100.
     */
    public NexoIdentifier convertToBrandedControllerIdentifier() {
        NexoIdentifier brandedNexoIdentifier = new NexoIdentifier();
        brandedNexoIdentifier.setName(mName);
        brandedNexoIdentifier.setSerialNumber(mSerialNumber);
        brandedNexoIdentifier.setMajor(mMajor);
        brandedNexoIdentifier.setMinor(mMinor);
        brandedNexoIdentifier.setPartial(mPartial);
        brandedNexoIdentifier.setBranded(true);
        brandedNexoIdentifier.setBricked(mBricked);
        return brandedNexoIdentifier;
    }

    /**
     * Keeps the last six characters as both the name and the serial and carries over branded and
     * bricked, but not major or minor. A null serial or one shorter than six returns this same
     * object, not a copy.
     */
    public NexoIdentifier convertToPartial() {
        if (mSerialNumber != null && mSerialNumber.length() >= PARTIAL_SERIAL_NUMBER_LENGTH) {
            String partialSerial = mSerialNumber.substring(mSerialNumber.length() - 6);
            NexoIdentifier nexoId = new NexoIdentifier(partialSerial, partialSerial);
            nexoId.setBranded(mBranded);
            nexoId.setBricked(mBricked);
            nexoId.setPartial(true);
            return nexoId;
        } else {
            return this;
        }
    }

    /**
     * Returns null for any serial without the NB prefix, so callers must handle a missing config.
     */
    public BeaconConfig createBeaconConfig() {
        final NexoType nexoType = getNexoType();
        if (nexoType == NexoType.NEXO_BEACON) {
            final BeaconConfig beaconConfig = new BeaconConfig();
            beaconConfig.setMajor(mMajor);
            beaconConfig.setMinor(mMinor);
            beaconConfig.setUUID(BEACON_UUID);
            return beaconConfig;
        }
        return null;
    }

    /**
     * Compares exact classes instead of using instanceof, so an instance of a subclass never
     * equals a NexoIdentifier. hashCode uses the same serial field so that it stays consistent
     * with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        final Class<?> aThat = o.getClass();
        if (NexoIdentifier.class != aThat) {
            return false;
        }
        final NexoIdentifier that = (NexoIdentifier) o;
        return ObjectHelper.equals(this.mSerialNumber, that.mSerialNumber);
    }

    /**
     * EMS3000 maps to GEN2, an unknown type gives null, and every other known type maps to GEN1.
     */
    @JsonIgnore
    public ControllerGeneration getControllerGeneration() {
        final NexoType nexoType = this.getNexoType();
        if (nexoType == NexoType.EMS3000) {
            return ControllerGeneration.GEN2;
        } else if (nexoType == null) {
            return null;
        } else {
            return ControllerGeneration.GEN1;
        }
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public String getName() {
        return mName;
    }

    /**
     * Tests the prefixes in order. NA splits on branded into EMS100 or CMS100, and the UN prefix
     * also yields CMS100. The test runs on the stored serial, so a partial identifier matches a
     * prefix only if its last six characters start with one.
     */
    @JsonIgnore
    @Transient
    public NexoType getNexoType() {
        String serialNumber = this.getSerialNumber();
        if (!TextUtils.isEmpty(serialNumber)) {
            if (serialNumber.startsWith(CMS_100_SERIAL_NUMBER_PREFIX)) {
                if (mBranded) {
                    return NexoType.EMS100;
                } else {
                    return NexoType.CMS100;
                }
            } else if (serialNumber.startsWith(CMS_200_SERIAL_NUMBER_PREFIX)) {
                return NexoType.CMS200;
            } else if (serialNumber.startsWith(NEXO_NODE_SERIAL_NUMBER_PREFIX)) {
                return NexoType.NEXO_NODE;
            } else if (serialNumber.startsWith(NEXO_THERMOSTAT_SERIAL_NUMBER_PREFIX)) {
                return NexoType.NEXO_THERMOSTAT;
            } else if (serialNumber.startsWith(NEXO_BEACON)) {
                return NexoType.NEXO_BEACON;
            } else if (serialNumber.startsWith(NEXO_EMS3000_PREFIX)) {
                return NexoType.EMS3000;
            } else if (serialNumber.startsWith(NEXO_BRICKED_IDENTIFIER_PREFIX)) {
                return NexoType.CMS100;
            }
        }
        return null;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Builds a new tag on each call.
     */
    @JsonIgnore
    @Transient
    public TargetTag getTag() {
        return new TargetTag(this);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hashCode(mSerialNumber);
    }

    public boolean isBranded() {
        return mBranded;
    }

    public boolean isBricked() {
        return mBricked;
    }

    public boolean isPartial() {
        return mPartial;
    }

    /**
     * A partial identifier compares its six characters with the end of the given serial, so
     * NA12345678 matches the partial 345678. A full identifier needs an exact match.
     */
    public boolean matchSerialNumber(String serialNumber) {
        if (serialNumber != null) {
            if (mPartial) {
                return serialNumber.substring(serialNumber.length() -
                        PARTIAL_SERIAL_NUMBER_LENGTH).equals(mSerialNumber);
            } else {
                return serialNumber.equals(mSerialNumber);
            }
        }
        return false;
    }

    public void setBranded(boolean branded) {
        this.mBranded = branded;
    }

    public void setBricked(boolean bricked) {
        mBricked = bricked;
    }

    public void setMajor(int major) {
        this.mMajor = major;
    }

    public void setMinor(int minor) {
        this.mMinor = minor;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPartial(boolean partial) {
        mPartial = partial;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    /**
     * Builds a new tag that also carries the given product variant.
     */
    @JsonIgnore
    @Transient
    public TargetTag getTag(String productVariant) {
        return new TargetTag(this, productVariant);
    }

}
