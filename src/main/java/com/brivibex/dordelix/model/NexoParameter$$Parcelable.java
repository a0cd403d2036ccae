/*
 * Writes a NexoParameter into an Android Parcel field by field for Parceler and rebuilds it on the
 * other side. write and read keep one fixed field order. Booleans are encoded as 1 or 0, enums by
 * constant name, and arrays or lists as a length followed by their elements, with -1 meaning null.
 * Description table rows go through TableRow$$Parcelable with the same IdentityCollection, so a
 * row shared within one parcel stays shared. writeToParcel and CREATOR each start a fresh map, so
 * this sharing does not reach across separate parcels.
 */
package com.brivibex.dordelix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.dordelix.model.table.TableRow;
import com.brivibex.dordelix.model.table.TableRow$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoParameter$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.NexoParameter> {
	/**
	 * Android uses this to rebuild the wrapper. read restores the parameter itself, and getParcel
	 * hands it back.
	 */
	public static final Creator<NexoParameter$$Parcelable> CREATOR = new Creator<NexoParameter$$Parcelable>() {
		@Override
		public NexoParameter$$Parcelable createFromParcel(Parcel parcel) {
			return new NexoParameter$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoParameter$$Parcelable[] newArray(int size) {
			return new NexoParameter$$Parcelable[size];
		}
	};
	
	private com.brivibex.dordelix.model.NexoParameter nexoParameter;

	public NexoParameter$$Parcelable(com.brivibex.dordelix.model.NexoParameter parameter) {
		this.nexoParameter = parameter;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(nexoParameter, parcel, flags, new IdentityCollection());
	}

	/**
	 * The field order here is the parcel format. read takes values in exactly this sequence, so
	 * adding, removing or moving one line on either side shifts every value after it.
	 */
	public static void write(com.brivibex.dordelix.model.NexoParameter parameter, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(parameter);
		if (identity != -1) {
			parcel.writeInt(identity);
		}
		else {
			// For a parameter not yet seen, the new key is written before any field, so read can
			// file the instance under that key.
			parcel.writeInt(identityMap.put(parameter));
			parcel.writeString(parameter.getLongDescription());
			// -1 marks a null array so that read can tell it apart from an empty one, which writes
			// 0 and no elements. For example, {3, 7} writes 2, 3, 7.
			if (parameter.getAllowedValues() == null) {
				parcel.writeInt(-1);
			}
			else {
				parcel.writeInt(parameter.getAllowedValues().length);
				for (int i = 0; i < parameter.getAllowedValues().length; i++) {
					parcel.writeInt(parameter.getAllowedValues()[i]);
				}

			}

			parcel.writeString(parameter.getCode());
			parcel.writeInt(parameter.isVisible() ? 1 : 0);
			parcel.writeString(parameter.getUnitName());
			if (parameter.getDescriptionTable() == null) {
				parcel.writeInt(-1);
			}
			else {
				parcel.writeInt(parameter.getDescriptionTable().size());
				for (TableRow row : parameter.getDescriptionTable()) {
					// Rows use the shared identityMap, so a row object already written in this
					// parcel goes out as its key alone.
					TableRow$$Parcelable.write(row, parcel, flags, identityMap);
				}

			}

			parcel.writeInt(parameter.isOffset() ? 1 : 0);
			parcel.writeInt(parameter.isDisabling() ? 1 : 0);
			parcel.writeInt(parameter.getMax());
			parcel.writeInt(parameter.getConfiguration());
			parcel.writeString(parameter.getDescriptionTableAlternativeForNode());
			parcel.writeString(parameter.getDescription());
			parcel.writeInt(parameter.isPreventFromResetAll() ? 1 : 0);
			// Enums are written as their name, or as a null string when unset. The value type
			// below follows the same rule.
			parcel.writeString(parameter.getType() == null ? null : (parameter.getType().name()));
			parcel.writeInt(parameter.isHasPicker() ? 1 : 0);
			parcel.writeString(parameter.getUnitNamePluralOther());
			parcel.writeInt(parameter.getDefault());
			if (parameter.getStringValues() == null) {
				parcel.writeInt(-1);
			}
			else {
				parcel.writeInt(parameter.getStringValues().length);
				for (String value : parameter.getStringValues()) {
					parcel.writeString(value);
				}

			}

			parcel.writeInt(parameter.getMin());
			parcel.writeString(parameter.getValueType() == null ? null : (parameter.getValueType().name()));
			parcel.writeInt(parameter.getId());
			parcel.writeInt(parameter.getValue());
			parcel.writeInt(parameter.isAlwaysAcceptsZero() ? 1 : 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.brivibex.dordelix.model.NexoParameter getParcel() {
		return nexoParameter;
	}

	/**
	 * Returns the cached instance for a known key and throws for a reserved one, because a loop
	 * back to an unfinished object cannot be resolved. Otherwise it builds a new parameter and
	 * registers it before reading any of its fields.
	 */
	public static com.brivibex.dordelix.model.NexoParameter read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.brivibex.dordelix.model.NexoParameter) identityMap.get(identity);
		}
		
		int reservedKey = identityMap.reserve();
		
		com.brivibex.dordelix.model.NexoParameter parameter;
		parameter = new com.brivibex.dordelix.model.NexoParameter();
		// The empty instance sits under the reserved slot while its fields and nested rows are
		// read. It is filed under its parcel key only at the end.
		identityMap.put(reservedKey, parameter);
		parameter.setLongDescription(parcel.readString());
		int allowedValuesSize = parcel.readInt();
		int[] allowedValues;
		// Any negative length, not only -1, is read as null.
		if (allowedValuesSize < 0) {
			allowedValues = null;
		}
		else {
			allowedValues = new int[allowedValuesSize];
			for (int i = 0; i < allowedValuesSize; i++) {
				allowedValues[i] = parcel.readInt();
			}

		}

		parameter.setAllowedValues(allowedValues);
		parameter.setCode(parcel.readString());
		// Only exactly 1 reads as true, matching the 1 or 0 that write puts out.
		parameter.setVisible(parcel.readInt() == 1);
		parameter.setUnitName(parcel.readString());
		int descriptionTableSize = parcel.readInt();
		ArrayList<TableRow> descriptionTable;
		if (descriptionTableSize < 0) {
			descriptionTable = null;
		}
		else {
			// Each row is read with the same map, so a row that was written as a key alone
			// resolves to the instance already rebuilt.
			descriptionTable = new ArrayList<TableRow>(descriptionTableSize);
			for (int i = 0; i < descriptionTableSize; i++) {
				descriptionTable.add(TableRow$$Parcelable.read(parcel, identityMap));
			}

		}

		parameter.setDescriptionTable(descriptionTable);
		parameter.setOffset(parcel.readInt() == 1);
		parameter.setDisabling(parcel.readInt() == 1);
		parameter.setMax(parcel.readInt());
		parameter.setConfiguration(parcel.readInt());
		parameter.setDescriptionTableAlternativeForNode(parcel.readString());
		parameter.setDescription(parcel.readString());
		parameter.setPreventFromResetAll(parcel.readInt() == 1);
		String typeName = parcel.readString();
		// Enum.valueOf throws IllegalArgumentException if the name is not a current ParameterType
		// constant.
		parameter.setType(typeName == null ? null : (Enum.valueOf(NexoParameter.ParameterType.class, typeName)));
		parameter.setHasPicker(parcel.readInt() == 1);
		parameter.setUnitNamePluralOther(parcel.readString());
		parameter.setDefault(parcel.readInt());
		int stringValuesSize = parcel.readInt();
		String[] stringValues;
		if (stringValuesSize < 0) {
			stringValues = null;
		}
		else {
			stringValues = new String[stringValuesSize];
			for (int i = 0; i < stringValuesSize; i++) {
				stringValues[i] = parcel.readString();
			}

		}

		parameter.setStringValues(stringValues);
		parameter.setMin(parcel.readInt());
		String valueTypeName = parcel.readString();
		parameter.setValueType(valueTypeName == null ? null : (Enum.valueOf(NexoParameter.ValueType.class, valueTypeName)));
		parameter.setId(parcel.readInt());
		parameter.setValue(parcel.readInt());
		parameter.setAlwaysAcceptsZero(parcel.readInt() == 1);
		// The parameter is filed under its parcel key only once every field is set.
		identityMap.put(identity, parameter);
		return parameter;
	}
}
