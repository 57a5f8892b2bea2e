package com.model;

import com.interfaces.Item;

/**
 * An address header row of a sectioned list. Order detail fills the tracking number; checkout
 * fills the service type, account number and address id that go with each entry below it.
 */
public class SectionItem implements Item {
    private String name;
    private String address1, address2, address3, address4;
    private String trackServiceNo;
    private String serviceType, accountNumber, addressId;

    public SectionItem(String name, String address1, String address2, String address3, String address4,
                       String trackServiceNo) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.trackServiceNo = trackServiceNo;
    }

    public SectionItem(String name, String address1, String address2, String address3, String address4,
                       String serviceType, String accountNumber, String addressId) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.serviceType = serviceType;
        this.accountNumber = accountNumber;
        this.addressId = addressId;
    }

    /**
     * Always true, which marks this row as a section header.
     */
    @Override
    public boolean isSection() {
        return true;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getTrackServiceNo() {
        return trackServiceNo;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAddressId() {
        return addressId;
    }
}
