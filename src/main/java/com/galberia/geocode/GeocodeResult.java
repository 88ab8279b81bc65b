/*
 * Holds one geocoding match: its formatted address, address components and coordinates.
 */
package com.galberia.geocode;

import java.util.ArrayList;

public class GeocodeResult {
	
	private String formattedAddress;
	private ArrayList<AddressComponent> addressComponents;
	private double latitude;
	private double longitude;
	
	/**
	 * Defaults stand in for fields the parser may not find: an empty address and 0.0 coordinates.
	 * The component list stays null until set.
	 */
	public GeocodeResult(){
		this.formattedAddress = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setAddressComponents(ArrayList<AddressComponent> addressComponents) {
		this.addressComponents = addressComponents;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	
}
