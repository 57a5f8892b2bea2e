/*
 * Holds one list entry of sample data and reports itself as a non-section row through isSection.
 * It carries two independent sets of fields. The camelCase set (article name, sample number, three
 * image strings, string quantity and leg panel, tracking id) is filled only by the ten-argument
 * constructor. The upper-case set (article, sample number, image URL, integer leg panel and
 * quantity, fabric attributes, account and shipping ids) is filled by the other constructors. Each
 * getter reads only its own set, and any field a constructor skips stays null, or 0 for the ints.
 */
package com.model;

import com.interfaces.Item;

public class EntryItem implements Item {
    private String articleName;
    private String sampleType;
    private String sampleNumber;
    private String shadeName;
    private String bigImage,mediumImage,smallImage;
    /**
     * These hold quantity and leg panel as strings. The upper-case set holds the same two values
     * as ints in QTY and LEG_PANEL.
     */
    private String legPanel,qty;
    /**
     * Set only by the ten-argument constructor or setTrackingId. The other constructors leave it
     * null.
     */
    private String trackingId;

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getLegPanel() {
        return legPanel;
    }

    public void setLegPanel(String legPanel) {
        this.legPanel = legPanel;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getSampleNumber() {
        return sampleNumber;
    }

    public void setSampleNumber(String sampleNumber) {
        this.sampleNumber = sampleNumber;
    }

    public String getShadeName() {
        return shadeName;
    }

    public void setShadeName(String shadeName) {
        this.shadeName = shadeName;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
    }

    public String getArticleName() {
        return articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    /**
     * Fills only the camelCase fields. qty comes before legPannel in the parameter list. For
     * example, passing "3" then "L" gives getQty() "3" and getLegPanel() "L", so swapping the two
     * at a call site swaps the stored values.
     */
    public EntryItem(String articleName, String sampleType, String sampleNumber, String shadeName, String bigImage, String mediumImage,String smallImage,String qty,String legPannel,String trackingId) {
        this.articleName = articleName;
        this.sampleType = sampleType;
        this.sampleNumber = sampleNumber;
        this.shadeName = shadeName;
        this.bigImage = bigImage;
        this.mediumImage = mediumImage;
        this.smallImage = smallImage;
        this.legPanel = legPannel;
        this.qty = qty;
        this.trackingId = trackingId;
    }

    /**
     * This second set is separate from the fields above. For example, new EntryItem("A1", "S1",
     * "u", 2, 5) gives getARTICLE_NAME() "A1" and getQTY() 5, while getArticleName() stays null.
     */
    private String ARTICLE_NAME;
    private String SAMPLE_NO;
    private String imgUrl;
    /**
     * Constructors that do not take these ints leave both at 0.
     */
    private int LEG_PANEL;
    private int QTY;

    private String SHADE_NAME;

    private String FINISH_CONSTRUCTION;
    private String WEIGHT;
    private String BLEND;
    private String WEAVE;
    private String CHEM_MECH_FINISH;
    private String CUTABLEWIDTH;
    private String DYEINGTYPE;
    private String PRICE;
    private String UOM_LENGTH;
    private String INVENTERY_ITEM_ID;
    private String INVENTERY_ITEM_DESC;
    private String ACCOUNTNO;
    private String SERVICE_TYPE;
    private String SHIPPING_ADDRESS_ID;

    /**
     * Sets the basic upper-case fields. SHADE_NAME and every attribute field stay null.
     */
    public EntryItem(String ARTICLE_NAME, String SAMPLE_NO, String imgUrl, int LEG_PANEL, int QTY) {
        this.ARTICLE_NAME = ARTICLE_NAME;
        this.SAMPLE_NO = SAMPLE_NO;
        this.imgUrl = imgUrl;
        this.LEG_PANEL = LEG_PANEL;
        this.QTY = QTY;
    }

    /**
     * Same as the five-argument form, plus SHADE_NAME.
     */
    public EntryItem(String ARTICLE_NAME, String SAMPLE_NO, String imgUrl, int LEG_PANEL, int QTY, String SHADE_NAME) {
        this.ARTICLE_NAME = ARTICLE_NAME;
        this.SAMPLE_NO = SAMPLE_NO;
        this.imgUrl = imgUrl;
        this.LEG_PANEL = LEG_PANEL;
        this.QTY = QTY;
        this.SHADE_NAME = SHADE_NAME;
    }

    /**
     * Leaves LEG_PANEL and QTY at 0, and leaves SHADE_NAME and all attributes null.
     */
    public EntryItem(String ARTICLE_NAME, String SAMPLE_NO, String imgUrl) {
        this.ARTICLE_NAME = ARTICLE_NAME;
        this.SAMPLE_NO = SAMPLE_NO;
        this.imgUrl = imgUrl;
    }

    /**
     * Always false, so code that branches on Item.isSection treats every EntryItem as an entry
     * rather than a section.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Adds the fabric attributes, price, length unit and inventory id and description. ACCOUNTNO,
     * SERVICE_TYPE and SHIPPING_ADDRESS_ID stay null.
     */
    public EntryItem(String ARTICLE_NAME, String SAMPLE_NO, String imgUrl, int LEG_PANEL, int QTY, String SHADE_NAME, String FINISH_CONSTRUCTION, String WEIGHT,
                     String BLEND, String WEAVE, String CHEM_MECH_FINISH, String CUTABLEWIDTH, String DYEINGTYPE, String PRICE, String UOM_LENGTH,
                     String INVENTERY_ITEM_ID, String INVENTERY_ITEM_DESC) {
        this.ARTICLE_NAME = ARTICLE_NAME;
        this.SAMPLE_NO = SAMPLE_NO;
        this.imgUrl = imgUrl;
        this.LEG_PANEL = LEG_PANEL;
        this.QTY = QTY;
        this.SHADE_NAME = SHADE_NAME;
        this.FINISH_CONSTRUCTION = FINISH_CONSTRUCTION;
        this.WEIGHT = WEIGHT;
        this.BLEND = BLEND;
        this.WEAVE = WEAVE;
        this.CHEM_MECH_FINISH = CHEM_MECH_FINISH;
        this.CUTABLEWIDTH = CUTABLEWIDTH;
        this.DYEINGTYPE = DYEINGTYPE;
        this.PRICE = PRICE;
        this.UOM_LENGTH = UOM_LENGTH;
        this.INVENTERY_ITEM_ID = INVENTERY_ITEM_ID;
        this.INVENTERY_ITEM_DESC = INVENTERY_ITEM_DESC;
    }

    /**
     * Takes the two ints first, then the strings of the seventeen-argument form plus ACCOUNTNO,
     * SERVICE_TYPE and SHIPPING_ADDRESS_ID, so it sets every upper-case field.
     */
    public EntryItem(int LEG_PANEL,
                     int QTY,
                     String ARTICLE_NAME,
                     String SAMPLE_NO,
                     String imgUrl,
                     String SHADE_NAME,
                     String FINISH_CONSTRUCTION,
                     String WEIGHT,
                     String BLEND,
                     String WEAVE,
                     String CHEM_MECH_FINISH,
                     String CUTABLEWIDTH,
                     String DYEINGTYPE,
                     String PRICE,
                     String UOM_LENGTH,
                     String INVENTERY_ITEM_ID,
                     String INVENTERY_ITEM_DESC,
                     String ACCOUNTNO,
                     String SERVICE_TYPE,
                     String SHIPPING_ADDRESS_ID) {
        this.LEG_PANEL = LEG_PANEL;
        this.QTY = QTY;
        this.ARTICLE_NAME = ARTICLE_NAME;
        this.SAMPLE_NO = SAMPLE_NO;
        this.imgUrl = imgUrl;
        this.SHADE_NAME = SHADE_NAME;
        this.FINISH_CONSTRUCTION = FINISH_CONSTRUCTION;
        this.WEIGHT = WEIGHT;
        this.BLEND = BLEND;
        this.WEAVE = WEAVE;
        this.CHEM_MECH_FINISH = CHEM_MECH_FINISH;
        this.CUTABLEWIDTH = CUTABLEWIDTH;
        this.DYEINGTYPE = DYEINGTYPE;
        this.PRICE = PRICE;
        this.UOM_LENGTH = UOM_LENGTH;
        this.INVENTERY_ITEM_ID = INVENTERY_ITEM_ID;
        this.INVENTERY_ITEM_DESC = INVENTERY_ITEM_DESC;
        this.ACCOUNTNO = ACCOUNTNO;
        this.SERVICE_TYPE = SERVICE_TYPE;
        this.SHIPPING_ADDRESS_ID = SHIPPING_ADDRESS_ID;
    }

    /**
     * Accessors from here down read and write only the upper-case fields, never the camelCase
     * ones.
     */
    public int getLEG_PANEL() {
        return LEG_PANEL;
    }

    public void setLEG_PANEL(int LEG_PANEL) {
        this.LEG_PANEL = LEG_PANEL;
    }

    public int getQTY() {
        return QTY;
    }

    public void setQTY(int QTY) {
        this.QTY = QTY;
    }

    public String getARTICLE_NAME() {
        return ARTICLE_NAME;
    }

    public void setARTICLE_NAME(String ARTICLE_NAME) {
        this.ARTICLE_NAME = ARTICLE_NAME;
    }

    public String getSAMPLE_NO() {
        return SAMPLE_NO;
    }

    public void setSAMPLE_NO(String SAMPLE_NO) {
        this.SAMPLE_NO = SAMPLE_NO;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSHADE_NAME() {
        return SHADE_NAME;
    }

    public void setSHADE_NAME(String SHADE_NAME) {
        this.SHADE_NAME = SHADE_NAME;
    }

    public String getFINISH_CONSTRUCTION() {
        return FINISH_CONSTRUCTION;
    }

    public void setFINISH_CONSTRUCTION(String FINISH_CONSTRUCTION) {
        this.FINISH_CONSTRUCTION = FINISH_CONSTRUCTION;
    }

    public String getWEIGHT() {
        return WEIGHT;
    }

    public void setWEIGHT(String WEIGHT) {
        this.WEIGHT = WEIGHT;
    }

    public String getBLEND() {
        return BLEND;
    }

    public void setBLEND(String BLEND) {
        this.BLEND = BLEND;
    }

    public String getWEAVE() {
        return WEAVE;
    }

    public void setWEAVE(String WEAVE) {
        this.WEAVE = WEAVE;
    }

    public String getCHEM_MECH_FINISH() {
        return CHEM_MECH_FINISH;
    }

    public void setCHEM_MECH_FINISH(String CHEM_MECH_FINISH) {
        this.CHEM_MECH_FINISH = CHEM_MECH_FINISH;
    }

    public String getCUTABLEWIDTH() {
        return CUTABLEWIDTH;
    }

    public void setCUTABLEWIDTH(String CUTABLEWIDTH) {
        this.CUTABLEWIDTH = CUTABLEWIDTH;
    }

    public String getDYEINGTYPE() {
        return DYEINGTYPE;
    }

    public void setDYEINGTYPE(String DYEINGTYPE) {
        this.DYEINGTYPE = DYEINGTYPE;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getUOM_LENGTH() {
        return UOM_LENGTH;
    }

    public void setUOM_LENGTH(String UOM_LENGTH) {
        this.UOM_LENGTH = UOM_LENGTH;
    }

    public String getINVENTERY_ITEM_ID() {
        return INVENTERY_ITEM_ID;
    }

    public void setINVENTERY_ITEM_ID(String INVENTERY_ITEM_ID) {
        this.INVENTERY_ITEM_ID = INVENTERY_ITEM_ID;
    }

    public String getINVENTERY_ITEM_DESC() {
        return INVENTERY_ITEM_DESC;
    }

    public void setINVENTERY_ITEM_DESC(String INVENTERY_ITEM_DESC) {
        this.INVENTERY_ITEM_DESC = INVENTERY_ITEM_DESC;
    }

    public String getACCOUNTNO() {
        return ACCOUNTNO;
    }

    public void setACCOUNTNO(String ACCOUNTNO) {
        this.ACCOUNTNO = ACCOUNTNO;
    }

    public String getSERVICE_TYPE() {
        return SERVICE_TYPE;
    }

    public void setSERVICE_TYPE(String SERVICE_TYPE) {
        this.SERVICE_TYPE = SERVICE_TYPE;
    }

    public String getSHIPPING_ADDRESS_ID() {
        return SHIPPING_ADDRESS_ID;
    }

    public void setSHIPPING_ADDRESS_ID(String SHIPPING_ADDRESS_ID) {
        this.SHIPPING_ADDRESS_ID = SHIPPING_ADDRESS_ID;
    }
}
