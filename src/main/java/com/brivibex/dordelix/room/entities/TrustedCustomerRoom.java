package com.brivibex.dordelix.room.entities;

/**
 * A customer that the owner (the signed-in user's email) trusts. id is the local row id and stays
 * null until the row is stored.
 */
public class TrustedCustomerRoom {
    private Long id;

    private Integer customerId;

    private String name;

    private String owner;

    public TrustedCustomerRoom(Integer customerId, String name, String owner) {
        this.customerId = customerId;
        this.name = name;
        this.owner = owner;
    }

    public Integer getCustomerId() {
        return customerId;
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

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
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
