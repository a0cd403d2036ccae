/*
 * Mutable holder for one configuration file entry. Every field may be null and is read or written
 * only through its getter and setter pair, which is what the Parcel bean serialization relies on.
 */
package com.brivibex.dordelix.response;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;

import org.parceler.Parcel;

import java.util.Date;

/**
 * One device configuration file offered to the customer: its server id, name, creation date, the
 * controller type it configures and its checksum.
 */
@Parcel(Parcel.Serialization.BEAN)
public class ConfigFileResponse {

    /**
     * Boxed so that an absent server id stays null. The parcel form writes a -1 flag for that
     * case.
     */
    private Long id;
    private String name;
    private Date dateCreated;
    private NexoDeviceInfo.NexoType deviceConfigurationType;
    private String checkSum;

    public String getCheckSum() {
        return checkSum;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public NexoDeviceInfo.NexoType getDeviceConfigurationType() {
        return deviceConfigurationType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDeviceConfigurationType(NexoDeviceInfo.NexoType deviceConfigurationType) {
        this.deviceConfigurationType = deviceConfigurationType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
