/*
 * Lists four commissioning states, parcelled by constant name.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public enum CommissioningType {
    DECOMMISSIONED,
    PARTIAL_OEM_COMMISSIONED,
    FULL_OEM_COMMISSIONED,
    IN_STORE_COMMISSIONED
}
