/*
 * Describes one configurable device parameter: its display type, how its value is read, its limits
 * and labels, its allowed and string values, its description table, and its current and default
 * values. mConfiguration is a bit field. The isSignedChar, isStored10X, isCountIn30 and
 * isTemperatureParam checks test its bits 4 to 7, and resolveConfiguration turns bits 4 and 5 into
 * a ValueType. copy transfers every instance field, and the parcel wrapper moves the object
 * through these getters and setters.
 */
package com.brivibex.dordelix.model;

import android.text.TextUtils;

import com.brivibex.dordelix.model.table.TableRow;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class NexoParameter implements Cloneable {
   public enum ParameterType {
      SWITCH,
      EDIT_TEXT,
      SEEK_BAR,
   }

   public enum ValueType {
      SCALER_INTEGER,
      SCALER_DECIMAL_10,
      SCALER_DECIMAL_10_SIGNED,
      SCALER_INTEGER_SIGNED,
      VALUES,
      HEX,
   }

   /**
    * bit index in {mConfiguration}
    */
   private static final int CONFIGURATION_BIT_SIGNED_CHAR = 0x04;

   /**
    * bit index in {mConfiguration}
    */
   private static final int CONFIGURATION_BIT_STORED_10_X = 0x05;

   /**
    * bit index in {mConfiguration}
    */
   private static final int CONFIGURATION_BIT_COUNT_IN_30 = 0x06;

   /**
    * bit index in {mConfiguration}
    */
   private static final int CONFIGURATION_BIT_TEMPERATURE_PARAM = 0x07;

   /**
    * A new instance starts as SEEK_BAR. mValueType has no default and stays null until it is set
    * or resolved.
    */
   private ParameterType mType = ParameterType.SEEK_BAR;

   private int mId;

   private String mDescription;

   private String mLongDescription;

   private ValueType mValueType;

   private String mUnitName;

   private String mUnitNamePluralOther;

   private boolean mVisible;

   private boolean mOffset;

   private boolean mDisabling;

   /**
    * May be null. The parcel wrapper writes a null array as length -1.
    */
   private String[] mStringValues;

   private int[] mAllowedValues;

   private ArrayList<TableRow> mDescriptionTable;

   private String mDescriptionTableAlternativeForNode;

   private boolean hasPicker;

   private String mCode;

   private int mValue;

   private int mDefault;

   private int mMin;

   private int mMax;

   /**
    * Raw bit field. Bits 4 to 7 drive isSignedChar, isStored10X, isCountIn30 and
    * isTemperatureParam, and resolveConfiguration replaces the whole value.
    */
   private int mConfiguration;

   private boolean preventFromResetAll;

   private boolean alwaysAcceptsZero;

   public String[] getStringValues() {
      return mStringValues;
   }

   public void setStringValues(String[] stringValues) {
      mStringValues = stringValues;
   }

   /**
    * Copies every field one by one, but the two arrays and the description table list are shared
    * by reference. Changing an element through one parameter therefore shows in its copy, and only
    * reassigning a whole array or list keeps them apart.
    */
   public NexoParameter copy() {
      final NexoParameter copy = new NexoParameter();
      copy.mId = mId;
      copy.mDescription = mDescription;
      copy.mLongDescription = mLongDescription;
      copy.mValueType = mValueType;
      copy.mType = mType;
      copy.mUnitName = mUnitName;
      copy.mUnitNamePluralOther = mUnitNamePluralOther;
      copy.mVisible = mVisible;
      copy.mOffset = mOffset;
      copy.mDisabling = mDisabling;
      copy.mStringValues = mStringValues;
      copy.mAllowedValues = mAllowedValues;
      copy.mDescriptionTable = mDescriptionTable;
      copy.mDescriptionTableAlternativeForNode = mDescriptionTableAlternativeForNode;
      copy.hasPicker = hasPicker;
      copy.mCode = mCode;
      copy.mValue = mValue;
      copy.mDefault = mDefault;
      copy.mMin = mMin;
      copy.mMax = mMax;
      copy.mConfiguration = mConfiguration;
      copy.alwaysAcceptsZero = alwaysAcceptsZero;
      copy.preventFromResetAll = preventFromResetAll;
      return copy;
   }

   public int[] getAllowedValues() {
      return mAllowedValues;
   }

   public void setAllowedValues(int[] allowedValues) {
      mAllowedValues = allowedValues;
   }

   public String getCode() {
      return mCode;
   }

   public void setCode(String code) {
      mCode = code;
   }

   public int getConfiguration() {
      return mConfiguration;
   }

   public void setConfiguration(int configuration) {
      mConfiguration = configuration;
   }

   public int getDefault() {
      return mDefault;
   }

   public void setDefault(int _default) {
      mDefault = _default;
   }

   public String getDescription() {
      return mDescription;
   }

   public void setDescription(String description) {
      mDescription = description;
   }

   public ArrayList<TableRow> getDescriptionTable() {
      return mDescriptionTable;
   }

   public void setDescriptionTable(ArrayList<TableRow> descriptionTable) {
      mDescriptionTable = descriptionTable;
   }

   public String getDescriptionTableAlternativeForNode() {
      return mDescriptionTableAlternativeForNode;
   }

   public void setDescriptionTableAlternativeForNode(String descriptionTableAlternativeForNode) {
      mDescriptionTableAlternativeForNode = descriptionTableAlternativeForNode;
   }

   public int getId() {
      return mId;
   }

   public void setId(int id) {
      mId = id;
   }

   public String getLongDescription() {
      return mLongDescription;
   }

   public void setLongDescription(String longDescription) {
      mLongDescription = longDescription;
   }

   public int getMax() {
      return mMax;
   }

   public void setMax(int max) {
      mMax = max;
   }

   public int getMin() {
      return mMin;
   }

   public void setMin(int min) {
      mMin = min;
   }

   public ParameterType getType() {
      return mType;
   }

   public void setType(ParameterType type) {
      mType = type;
   }

   public String getUnitName() {
      return mUnitName;
   }

   public void setUnitName(String unitName) {
      mUnitName = unitName;
   }

   public String getUnitNamePluralOther() {
      return mUnitNamePluralOther;
   }

   public void setUnitNamePluralOther(String unitNamePluralOther) {
      mUnitNamePluralOther = unitNamePluralOther;
   }

   public int getValue() {
      return mValue;
   }

   public void setValue(int value) {
      mValue = value;
   }

   public ValueType getValueType() {
      return mValueType;
   }

   public void setValueType(ValueType valueType) {
      mValueType = valueType;
   }

   public boolean isAlwaysAcceptsZero() {
      return alwaysAcceptsZero;
   }

   public void setAlwaysAcceptsZero(boolean alwaysAcceptsZero) {
      this.alwaysAcceptsZero = alwaysAcceptsZero;
   }

   /**
    * Tests bit 6, mask 0x40. For example, a configuration of 0x44 has this bit set and returns
    * true.
    */
   public boolean isCountIn30() {
      return (mConfiguration & (1 << CONFIGURATION_BIT_COUNT_IN_30)) > 0;
   }

   public boolean isDisabling() {
      return mDisabling;
   }

   public void setDisabling(boolean disabling) {
      mDisabling = disabling;
   }

   public boolean isHasPicker() {
      return hasPicker;
   }

   public void setHasPicker(boolean hasPicker) {
      this.hasPicker = hasPicker;
   }

   public boolean isOffset() {
      return mOffset;
   }

   public void setOffset(boolean offset) {
      mOffset = offset;
   }

   public boolean isPreventFromResetAll() {
      return preventFromResetAll;
   }

   public void setPreventFromResetAll(boolean preventFromResetAll) {
      this.preventFromResetAll = preventFromResetAll;
   }

   /**
    * Tests bit 4, mask 0x10.
    */
   public boolean isSignedChar() {
      return (mConfiguration & (1 << CONFIGURATION_BIT_SIGNED_CHAR)) > 0;
   }

   /**
    * Tests bit 5, mask 0x20.
    */
   public boolean isStored10X() {
      return (mConfiguration & (1 << CONFIGURATION_BIT_STORED_10_X)) > 0;
   }

   /**
    * Tests bit 7, mask 0x80. The mask is a positive int, so > 0 is true exactly when the bit is
    * set.
    */
   public boolean isTemperatureParam() {
      return (mConfiguration & (1 << CONFIGURATION_BIT_TEMPERATURE_PARAM)) > 0;
   }

   /**
    * True for any non-empty unit name, and false when it is null or empty.
    */
   public boolean isUnitParam() {
      return !TextUtils.isEmpty(mUnitName);
   }

   public boolean isVisible() {
      return mVisible;
   }

   public void setVisible(boolean visible) {
      mVisible = visible;
   }

   /**
    * Stores the raw bits, then maps bit 5 (stored 10x) and bit 4 (signed) to a ValueType. Both set
    * gives SCALER_DECIMAL_10_SIGNED, only bit 5 gives SCALER_DECIMAL_10, and only bit 4 gives
    * SCALER_INTEGER_SIGNED. For example, 0x30 sets both bits and yields SCALER_DECIMAL_10_SIGNED.
    * The three tests exclude each other, so at most one of them fires.
    */
   public void resolveConfiguration(int configuration) {
      setConfiguration(configuration);

      if (isStored10X() && !isSignedChar()) {
         setValueType(ValueType.SCALER_DECIMAL_10);
      }
      if (isStored10X() && isSignedChar()) {
         setValueType(ValueType.SCALER_DECIMAL_10_SIGNED);
      }
      if (!isStored10X() && isSignedChar()) {
         setValueType(ValueType.SCALER_INTEGER_SIGNED);
      }

      // Reached with a null type only when bits 4 and 5 are both clear. If a type such as VALUES
      // or HEX was set earlier, it is kept rather than replaced.
      if (mValueType == null) {
         setValueType(ValueType.SCALER_INTEGER);
      }
   }
}
