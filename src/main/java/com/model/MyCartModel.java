/*
 * Holds one cart entry: sample name, sample id and image URL, plus integer leg panel, meter and
 * cart item id. Each constructor sets a different subset, and unset ints stay 0.
 */
package com.model;

public class MyCartModel {
    private String sampleName;
    private String sampleId;
    private String imgUrl;

    private int legPanel;
    private int meter;
    private int cartItemId;

    public int getCartItemId() {
        return cartItemId;
    }

    public void setCartItemId(int cartItemId) {
        this.cartItemId = cartItemId;
    }

    public MyCartModel(String sampleName, String sampleId, String imgUrl, int legPanel, int meter) {
        this.sampleName = sampleName;
        this.sampleId = sampleId;
        this.imgUrl = imgUrl;
        this.legPanel = legPanel;
        this.meter = meter;
    }

    /**
     * Leaves legPanel, meter and cartItemId all at 0.
     */
    public MyCartModel(String sampleName, String sampleId, String imgUrl) {
        this.sampleName = sampleName;
        this.sampleId = sampleId;
        this.imgUrl = imgUrl;
    }

    /**
     * cartItmId is the only int set here. legPanel and meter stay 0 until setLegPanel and setMeter
     * are called.
     */
    public MyCartModel(String sampleName, String sampleId, String imgUrl, int cartItmId) {
        this.sampleName = sampleName;
        this.sampleId = sampleId;
        this.imgUrl = imgUrl;
        this.cartItemId = cartItmId;
    }

    public int getLegPanel() {
        return legPanel;
    }

    public void setLegPanel(int legPanel) {
        this.legPanel = legPanel;
    }

    public int getMeter() {
        return meter;
    }

    public void setMeter(int meter) {
        this.meter = meter;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public String getSampleId() {
        return sampleId;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
