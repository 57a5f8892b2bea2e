/*
 * Holds one order as a list of shipping address sections and a list of product entries; both
 * getters return the stored list objects themselves, so changes made through them change this
 * model.
 */
package com.model;

import java.util.ArrayList;

public class OrderModel {

	private ArrayList<SectionItem> shippingAddress;
	private ArrayList<EntryItem> productList;

	public ArrayList<SectionItem> getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(ArrayList<SectionItem> shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public ArrayList<EntryItem> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<EntryItem> productList) {
		this.productList = productList;
	}

	public OrderModel(ArrayList<SectionItem> shippingAddress,
			ArrayList<EntryItem> productList) {
		super();
		this.shippingAddress = shippingAddress;
		this.productList = productList;
	}

}
