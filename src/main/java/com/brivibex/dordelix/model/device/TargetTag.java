/*
 * Wraps an optional string tag and gives it value equality, so tags can be compared and used as
 * map keys. The tag comes from a raw value, from a prefix plus a value, or from a device
 * identifier's serial number.
 */
package com.brivibex.dordelix.model.device;

import android.text.TextUtils;

import com.brivibex.dordelix.utils.ObjectHelper;

public class TargetTag {
    private final String tag;

    public TargetTag(String value) {
        tag = value;
    }

    /**
     * Java string concatenation turns a null prefix or value into the text "null", so both
     * arguments are expected to be non-null here; the identifier constructor below skips a null
     * prefix instead.
     */
    public TargetTag(String value, String tagPrefix) {
        tag = tagPrefix + value;
    }

    public TargetTag(NexoIdentifier nexoIdentifier, String tagPrefix) {
        String tempTag;
        // A null identifier leaves the tag null, so isEmpty returns true and toString returns
        // null.
        if (nexoIdentifier == null) {
            tempTag = null;
        } else if (tagPrefix != null) {
            tempTag = tagPrefix + nexoIdentifier.getSerialNumber();
        } else {
            tempTag = nexoIdentifier.getSerialNumber();
        }
        tag = tempTag;
    }

    public TargetTag(NexoIdentifier nexoIdentifier) {
        tag = (nexoIdentifier != null) ? nexoIdentifier.getSerialNumber() : null;
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class check rather than instanceof, so a subclass instance never equals a
        // TargetTag.
        if (obj == null || obj.getClass() != TargetTag.class) {
            return false;
        }
        TargetTag other = (TargetTag) obj;
        return ObjectHelper.equals(this.tag, other.tag);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hashCode(tag);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(tag);
    }

    @Override
    public String toString() {
        return tag;
    }
}
