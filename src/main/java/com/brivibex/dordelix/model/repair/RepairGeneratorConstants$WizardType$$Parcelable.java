/*
 * Lets a WizardType enum value travel through an Android Parcel by writing an integer identity
 * and, the first time a value is seen, the constant's name. The static write and read share an
 * IdentityCollection across one pass, so a value already written is sent as its identity alone and
 * restored from the collection. writeToParcel and CREATOR each start a fresh collection, so the
 * write and read orders must match.
 */
package com.brivibex.dordelix.model.repair;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RepairGeneratorConstants$WizardType$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType> {

    private com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType wizardType;
    /**
     * Android uses this creator to rebuild the wrapper from a parcel and to allocate arrays of it.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable>() {


        public com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.repair.RepairGeneratorConstants$WizardType$$Parcelable[size];
        }

    };

    public RepairGeneratorConstants$WizardType$$Parcelable(com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType type) {
        wizardType = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(wizardType, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType type, Parcel parcel, int flags, IdentityCollection identityMap) {
        // The code treats -1 as "not yet written in this pass"; any other number is written alone
        // as a back-reference.
        int identity = identityMap.getKey(type);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the identity that is written first, so read registers the value under
            // the same number it reads before the name.
            parcel.writeInt(identityMap.put(type));
            // A null value is written as a null string and read back as null.
            parcel.writeString(type == null ? null : type .name());
        }
    }

    public com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType getParcel() {
        return wizardType;
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity marks a value that is registered but not finished, so returning
            // it would give back an incomplete object.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType) identityMap.get(identity));
        }
        com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType result;
        String name = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException when the name matches no constant, for
        // example after a constant is renamed.
        result = name == null ? null : (com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType) Enum.valueOf(com.brivibex.dordelix.model.repair.RepairGeneratorConstants.WizardType.class, name);
        identityMap.put(identity, result);
        return result;
    }

}
