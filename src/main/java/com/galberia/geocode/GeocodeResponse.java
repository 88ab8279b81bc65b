/*
 * Holds the parsed top-level status and result list; either stays null when the response lacked it
 * or failed to parse.
 */
package com.galberia.geocode;

import java.util.ArrayList;

public class GeocodeResponse {
	
	private String status;
	private ArrayList<GeocodeResult> results;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public ArrayList<GeocodeResult> getResults() {
		return results;
	}
	public void setResults(ArrayList<GeocodeResult> results) {
		this.results = results;
	}

	
}
