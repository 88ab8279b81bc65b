/*
 * Holds one address component's long and short name, filled in through its setters.
 */
package com.galberia.geocode;

public class AddressComponent {
	
	private String longName;
	private String shortName;
	
	public AddressComponent(){
		
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
