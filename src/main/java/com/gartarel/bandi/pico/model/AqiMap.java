/*
 * Models a response, mapped by Gson, that lists map markers, each with an AQI value, a latitude, a
 * longitude and a marker type, all kept as strings. There is no setter, so the list comes only
 * from deserialization and is null for an object built with the constructor.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AqiMap extends ResDataInfo implements Serializable {
    @SerializedName("Info")
    private ArrayList<Info> info;

    public AqiMap(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public ArrayList<Info> getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        @SerializedName("Aqi")
        public String aqi;
        @SerializedName("Latitude")
        public String latitude;
        @SerializedName("Longitude")
        public String longitude;
        @SerializedName("MarkerType")
        public String markerType;
    }
}
