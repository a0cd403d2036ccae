/*
 * Stores commissioning packages keyed by integer together with the date the bundle was saved.
 */
package com.brivibex.dordelix.model.commissioning;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CommissioningPackageBundle {

    private Map<Integer, CommissioningPackage> mCommissioningPackages;
    private Date mSaveDate;

    /**
     * A new bundle starts with an empty HashMap, so getCommissioningPackages is non-null until
     * setCommissioningPackages replaces it. The parcel reader does that with null when the stream
     * has a negative count.
     */
    public CommissioningPackageBundle() {
        mCommissioningPackages = new HashMap<>();
    }

    public Map<Integer, CommissioningPackage> getCommissioningPackages() {
        return mCommissioningPackages;
    }

    public Date getSaveDate() {
        return mSaveDate;
    }

    public void setCommissioningPackages(Map<Integer, CommissioningPackage> commissioningPackages) {
        mCommissioningPackages = commissioningPackages;
    }

    public void setSaveDate(Date saveDate) {
        mSaveDate = saveDate;
    }
}
