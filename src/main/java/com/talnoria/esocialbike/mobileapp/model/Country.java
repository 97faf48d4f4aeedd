/*
 * Holds a country as an ISO code and a name. The two-argument constructor takes the code first.
 */
package com.talnoria.esocialbike.mobileapp.model;

public class Country {
	private String countryName;
	private String isoCode;
	
	public Country() {
	}
	
	public String getCountryName() {
		return countryName;
	}

	public String getIsoCode() {
		return isoCode;
	}

	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public Country(String isoCode, String countryName) {
		this.isoCode = isoCode;
		this.countryName = countryName;
	}
}
