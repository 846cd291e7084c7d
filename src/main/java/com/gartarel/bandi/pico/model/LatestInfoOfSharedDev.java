/*
 * Models a response, mapped by Gson, that carries the latest readings of a shared device: PM2.5,
 * PM10, temperature, humidity, TVOC and CO2, plus its description and last report time. Unlike the
 * per-sample models, it holds a single Info rather than a list. Each value stays the raw JSON
 * string, so a missing key yields null. The three-argument constructor sets Info directly, while
 * the two-argument one leaves it to Gson or setInfo.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LatestInfoOfSharedDev extends ResDataInfo implements Serializable {

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @SerializedName("Info")
    private Info info;

    public LatestInfoOfSharedDev(String retCode, String retMsg, Info info) {
        super(retCode, retMsg);
        this.info = info;
    }

    public static class Info implements Serializable {
        @SerializedName("DeviceId")
        public String deviceId;
        @SerializedName("Pm25")
        public String pm25;
        @SerializedName("Pm10")
        public String pm10;
        @SerializedName("Temperature")
        public String temperature;
        @SerializedName("Humid")
        public String humid;
        @SerializedName("Tvoc")
        public String tvoc;
        @SerializedName("Co2")
        public String co2;
        @SerializedName("DeviceDesc")
        public String deviceDesc;
        @SerializedName("LastReportTime")
        public String lastReportTime;

        @Override
        public String toString() {
            return "Info{" +
                    "deviceId='" + deviceId + '\'' +
                    ", pm25='" + pm25 + '\'' +
                    ", pm10='" + pm10 + '\'' +
                    ", temperature='" + temperature + '\'' +
                    ", humid='" + humid + '\'' +
                    ", tvoc='" + tvoc + '\'' +
                    ", co2='" + co2 + '\'' +
                    ", deviceDesc='" + deviceDesc + '\'' +
                    ", lastReportTime='" + lastReportTime + '\'' +
                    '}';
        }
    }

    public LatestInfoOfSharedDev(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    @Override
    public String toString() {
        return "LatestInfoOfSharedDev{" +
                "info=" + info +
                '}';
    }
}
