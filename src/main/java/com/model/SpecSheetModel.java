/*
 * Pairs a value string with a names string, both given to the only constructor and changeable
 * later through setters.
 */
package com.model;

public class SpecSheetModel {
	
	private String val;
	private String names;
	
	public SpecSheetModel(String val,String names) {
		super();
		this.val = val;
		this.names=names;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
	public String getNames() {
		return names;
	}
	public void setNames(String names) {
		this.names = names;
	}

}
