/*
 * Carries the display data of one product sample as six strings: inventory id, image URL, large
 * image, item code, shade name and sample number, set through the full constructor or through the
 * setters.
 */
package com.model;

public class ProductSampleModel {

    private String inventoryItemId;
    private String imgUrl;
    private String itemCode;
    private String shadeName;
    private String sampleNo;
    /**
     * Read and written through the first accessor pair, which is declared ahead of the
     * constructors.
     */
    private String imgLarge;

    public String getImgLarge() {
		return imgLarge;
	}

	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public ProductSampleModel() {
    }

    /**
     * Takes its arguments in field declaration order, with the large image last, so callers pass
     * it after the sample number.
     */
    public ProductSampleModel(String inventoryItemId, String imgUrl, String itemCode, String shadeName, String sampleNo, String imgLarge) {
        this.inventoryItemId = inventoryItemId;
        this.imgUrl = imgUrl;
        this.itemCode = itemCode;
        this.shadeName = shadeName;
        this.sampleNo = sampleNo;
        this.imgLarge=imgLarge;
    }

    public String getInventoryItemId() {
        return inventoryItemId;
    }

    public void setInventoryItemId(String inventoryItemId) {
        this.inventoryItemId = inventoryItemId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getShadeName() {
        return shadeName;
    }

    public void setShadeName(String shadeName) {
        this.shadeName = shadeName;
    }

    public String getSampleNo() {
        return sampleNo;
    }

    public void setSampleNo(String sampleNo) {
        this.sampleNo = sampleNo;
    }
}
