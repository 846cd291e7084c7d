/*
 * Models a response, mapped by Gson through @SerializedName keys, that holds air readings for one
 * device. Its Info carries the device id and description plus a list of AirInfo samples, with each
 * value kept as its raw JSON string. Both constructors pass the return code and message to
 * ResDataInfo.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AirInfosDataInfo extends ResDataInfo implements Serializable {
    public AirInfosDataInfo(String retCode, String retMsg, Info info) {
        super(retCode, retMsg);
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @SerializedName("Info")
    private Info info;

    public AirInfosDataInfo(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public static class Info implements Serializable {
        @SerializedName("DeviceId")
        public String deviceId;
        @SerializedName("DeviceDesc")
        public String deviceDesc;
        @SerializedName("AirInfo")
        public ArrayList<AirInfo> airInfos;

        /**
         * These fields are private and have no accessors here; Gson sets fields by reflection
         * regardless of visibility.
         */
        public static class AirInfo implements Serializable {
            @SerializedName("ReportTime")
            private String reportTime;
            @SerializedName("Pm25")
            private String pm25;
            @SerializedName("Pm10")
            private String pm10;
            @SerializedName("Co2")
            private String co2;
            @SerializedName("Tvoc")
            private String tvoc;
            @SerializedName("Humid")
            private String humid;
            @SerializedName("Latitude")
            private String latitude;
            @SerializedName("Longitude")
            private String longitude;
        }
    }
}
