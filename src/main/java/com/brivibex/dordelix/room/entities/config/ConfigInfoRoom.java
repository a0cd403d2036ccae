/*
 * Describes one configuration file stored for one owner: its server file id, name, creation date,
 * device configuration type, checksum and the details entries under it. ConfigRepository creates
 * it from a server response keyed by the owner's email. On later fetches it rewrites the name,
 * date and checksum.
 */
package com.brivibex.dordelix.room.entities.config;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;

import java.util.Date;
import java.util.List;

public class ConfigInfoRoom {
    /**
     * First set from the file response. Any parameter keyed "CheckSum" then overwrites it when
     * ConfigRepository stores or updates the file.
     */
    private String checkSum;
    private Date dateCreated;
    /**
     * The constructor does not set this, so it stays null until setFilesDetails is called.
     */
    private List<ConfigDetailsRoom> filesDetails;
    /**
     * Server-side id of the file, while id is the local row id. ConfigRepository finds id by this
     * value together with the owner.
     */
    private Long fileId;
    private Long id;
    private String name;
    private String owner;
    private NexoDeviceInfo.NexoType configurationType;

    public ConfigInfoRoom(Long fileId, String owner, String name, Date dateCreated, NexoDeviceInfo.NexoType configurationType, String checkSum) {
        this.fileId = fileId;
        this.owner = owner;
        this.name = name;
        this.dateCreated = dateCreated;
        this.configurationType = configurationType;
        this.checkSum = checkSum;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Long getFileId() {
        return fileId;
    }

    public List<ConfigDetailsRoom> getFilesDetails() {
        return filesDetails;
    }

    public NexoDeviceInfo.NexoType getConfigurationType() {
        return configurationType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setConfigurationType(NexoDeviceInfo.NexoType configurationType) {
        this.configurationType = configurationType;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFilesDetails(List<ConfigDetailsRoom> filesDetails) {
        this.filesDetails = filesDetails;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
