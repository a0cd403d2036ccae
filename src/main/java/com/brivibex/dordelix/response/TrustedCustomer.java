package com.brivibex.dordelix.response;

/**
 * One customer of the trusted customers call: controllers owned by it may be served by the
 * signed-in user. Stored locally as TrustedCustomerRoom.
 */
public class TrustedCustomer {

    private int customerId;

    private String name;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
