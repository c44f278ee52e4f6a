/*
 * Immutable value pairing a place id with its description; only the description has a getter.
 */
package com.app.tindo.Autocomplete;

/**
 * One place suggestion: its id and its description, "name, area, country".
 */
public class PlaceAutoComplete {
    private final String placeID;
    private final String placeDesc;

    public PlaceAutoComplete(String placeID, String placeDesc) {
        this.placeID = placeID;
        this.placeDesc = placeDesc;
    }

    public String getPlaceDesc() {
        return placeDesc;
    }
}
