/*
 * Gson model for a public weather response: a result code and message from ResDataInfo, plus an
 * Info block holding a special-news notice and the current weather readings. All leaf values are
 * strings as received. PicoDataInfo's Context constructor reads Uv and O3 from WeatherInfo and
 * grades them.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublicWeatherInfo extends ResDataInfo implements Serializable{

    @SerializedName("Info")
    private Info info;

    /**
     * Only the result fields are set. info is filled by Gson and is null otherwise, so callers of
     * getInfo must allow for null.
     */
    public PublicWeatherInfo(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "{" +
                "info=" + info +
                '}';
    }

    /**
     * Two independent sections; either one is null when its key is missing from the JSON.
     */
    public static class Info implements Serializable {
        @SerializedName("SpecialNews")
        public SpecialNews specialNews;
        @SerializedName("WeatherInfo")
        public WeatherInfo weatherInfo;

        @Override
        public String toString() {
            return "Info{" +
                    "specialNews='" + specialNews + '\'' +
                    ", weatherInfo=" + weatherInfo +
                    '}';
        }

        /**
         * A notice with a type, a time window and a command, all as unparsed strings; StartTime
         * and EndTime are neither converted nor compared in this class.
         */
        public static class SpecialNews implements Serializable {
            @SerializedName("NewsType")
            public String newsType;
            @SerializedName("StartTime")
            public String startTime;
            @SerializedName("EndTime")
            public String endTime;
            @SerializedName("Command")
            public String command;

            @Override
            public String toString() {
                return "{" +
                        "newsType='" + newsType + '\'' +
                        ", startTime='" + startTime + '\'' +
                        ", endTime='" + endTime + '\'' +
                        ", command='" + command + '\'' +
                        '}';
            }
        }

        /**
         * Every value is a string as sent, and consumers parse what they need. PicoDataInfo reads
         * Uv and O3 as floats, so those two values must be numbers there.
         */
        public static class WeatherInfo implements Serializable {
            @SerializedName("Pm25")
            public String pm25;
            @SerializedName("Pm10")
            public String pm10;
            @SerializedName("Uv")
            public String uv;
            @SerializedName("O3")
            public String o3;
            @SerializedName("Temperature")
            public String temperature;
            @SerializedName("Humid")
            public String humid;
            @SerializedName("Address")
            public String address;
            @SerializedName("StationName")
            public String stationName;
            @SerializedName("UpdatedTime")
            public String updatedTime;

            @Override
            public String toString() {
                return "{" +
                        "pm25='" + pm25 + '\'' +
                        ", pm10='" + pm10 + '\'' +
                        ", uv='" + uv + '\'' +
                        ", o3='" + o3 + '\'' +
                        ", temperature='" + temperature + '\'' +
                        ", humid='" + humid + '\'' +
                        ", address='" + address + '\'' +
                        ", stationName='" + stationName + '\'' +
                        ", updatedTime='" + updatedTime + '\'' +
                        '}';
            }
        }
    }
}
