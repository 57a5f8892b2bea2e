package com.model;

/**
 * One shipping address of the user. Gson turns a list of these into the "shipping_address"
 * argument of checkout, so the field names are the keys read there.
 */
public class AddressModel {
    private String SHIPPING_ADDRESS_ID;
    private String name;
    private String address1, address2, address3, address4, address5;
    private String SERVICE_TYPE;
    private String ACCOUNTNO;
    /**
     * visible marks the tick of the single-address list, selected the switch of the multi-address
     * list.
     */
    private boolean visible, selected;

    public AddressModel(String shippingAddressId, String name, String address1, String address2, String address3,
                        String address4, String address5, String serviceType, String accountNo) {
        this.SHIPPING_ADDRESS_ID = shippingAddressId;
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.address5 = address5;
        this.SERVICE_TYPE = serviceType;
        this.ACCOUNTNO = accountNo;
    }

    public String getSHIPPING_ADDRESS_ID() {
        return SHIPPING_ADDRESS_ID;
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

    public String getAddress5() {
        return address5;
    }

    public String getSERVICE_TYPE() {
        return SERVICE_TYPE;
    }

    public String getACCOUNTNO() {
        return ACCOUNTNO;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
