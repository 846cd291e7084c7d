/*
 * Models a response, read by Gson through its @SerializedName keys, that carries air readings
 * reported by a shared device together with the owner id, device id and description. The top-level
 * object passes its return code and message to ResDataInfo and holds a single Info. That Info in
 * turn holds a list of AirInfo samples, one per report. Every reading, coordinate and time stays
 * the raw string from the JSON, so callers parse numbers themselves. The nested toString methods
 * chain, so printing the response prints every sample.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AirInfoOfSharedDev extends ResDataInfo implements Serializable {

    @SerializedName("Info")
    private Info info;

    public AirInfoOfSharedDev(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    /**
     * Builds a response by hand with its payload set; the two-argument constructor leaves info
     * null until Gson or setInfo fills it.
     */
    public AirInfoOfSharedDev(String retCode, String retMsg, Info info) {
        super(retCode, retMsg);
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info implements Serializable {
        @SerializedName("OwnerId")
        public String ownerId;

        @Override
        public String toString() {
            return "Info{" +
                    "userId='" + ownerId + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceDesc='" + deviceDesc + '\'' +
                    ", airInfos=" + airInfos +
                    '}';
        }

        /**
         * One report from the device. Gson fills these public fields directly by key, and a key
         * absent from the JSON leaves its field null.
         */
        public static class AirInfo implements Serializable {
            @SerializedName("ReportTime")
            public String reportTime;
            @SerializedName("Pm25")
            public String pm25;
            @SerializedName("Pm10")
            public String pm10;
            @SerializedName("Co2")
            public String co2;
            @SerializedName("Tvoc")
            public String tvoc;
            @SerializedName("Humid")
            public String humid;
            @SerializedName("Latitude")
            public String latitude;
            @SerializedName("Longitude")
            public String longitude;
            @SerializedName("Temperature")
            public String temperature;

            @Override
            public String toString() {
                return "AirInfo{" +
                        "reportTime='" + reportTime + '\'' +
                        ", pm25='" + pm25 + '\'' +
                        ", pm10='" + pm10 + '\'' +
                        ", co2='" + co2 + '\'' +
                        ", tvoc='" + tvoc + '\'' +
                        ", humid='" + humid + '\'' +
                        ", latitude='" + latitude + '\'' +
                        ", longitude='" + longitude + '\'' +
                        '}';
            }
        }

        @SerializedName("DeviceId")
        public String deviceId;
        @SerializedName("DeviceDesc")
        public String deviceDesc;
        /**
         * Samples in the order they appear in the JSON array; null when the AirInfo key is
         * missing.
         */
        @SerializedName("AirInfo")
        public ArrayList<AirInfo> airInfos;
    }

    @Override
    public String toString() {
        return "AirInfoOfSharedDev{" +
                "info=" + info +
                '}';
    }
}
