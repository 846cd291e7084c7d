/*
 * Gson model for a forecast reply. "Info" carries an AirInfo list of time-stamped PM2.5/PM10
 * readings and a DayInfo list, where each day adds sunrise, sunset and temperature, plus a Weather
 * block and an Aqi block. All values stay strings exactly as sent, so any number or time parsing
 * is left to callers. Only the Aqi toString prints a class name; the others print fields inside
 * bare braces for log output.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherForecast extends ResDataInfo  implements Serializable {

    @SerializedName("Info")
    private Info info;

    public WeatherForecast(String code, String message) {
        super(code, message);
    }

    /**
     * Output carries no class name, only the braces and info.
     */
    @Override
    public String toString() {
        return "{" +
                "info=" + info +
                '}';
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Both lists keep the JSON array order, and a missing key leaves its list null.
     */
    public static class Info implements Serializable{
        @SerializedName("AirInfo")
        public ArrayList<AirInfo> airInfos;

        @SerializedName("DayInfo")
        public ArrayList<DayInfo> dayInfos;

        @Override
        public String toString() {
            return "{" +
                    "airInfos=" + airInfos +
                    ", dayInfos=" + dayInfos +
                    '}';
        }

        /**
         * One time point of dust readings; time, pm25 and pm10 are unparsed strings.
         */
        public static class AirInfo implements Serializable{
            @SerializedName("Pm25")
            public String pm25;

            @SerializedName("Pm10")
            public String pm10;

            @SerializedName("Time")
            public String time;

            @Override
            public String toString() {
                return "{" +
                        "time='" + time + '\'' +
                        ", pm25='" + pm25 + '\'' +
                        ", pm10='" + pm10 + '\'' +
                        '}';
            }
        }

        /**
         * Weather and Aqi come from the nested JSON objects under "Weather" and "Aqi"; either is
         * null if its key is absent.
         */
        public static class DayInfo implements Serializable{
            @SerializedName("Day")
            public String day;

            @SerializedName("Sunrise")
            public String sunrise;

            @SerializedName("Sunset")
            public String sunset;

            @SerializedName("Temperature")
            public String temperature;

            @SerializedName("Weather")
            public Weather weather;

            @SerializedName("Aqi")
            public Aqi aqi;

            @Override
            public String toString() {
                return "{" +
                        "day='" + day + '\'' +
                        ", sunrise='" + sunrise + '\'' +
                        ", sunset='" + sunset + '\'' +
                        ", temperature='" + temperature + '\'' +
                        ", weather=" + weather +
                        ", aqi=" + aqi +
                        '}';
            }

            /**
             * Short weather block holding guide text, icon and the "Sts" value, all strings.
             */
            public static class Weather implements Serializable{
                @SerializedName("Guide")
                public String guide;

                @SerializedName("Icon")
                public String icon;

                @SerializedName("Sts")
                public String sts;

                @Override
                public String toString() {
                    return "{" +
                            "guide='" + guide + '\'' +
                            ", icon='" + icon + '\'' +
                            ", sts='" + sts + '\'' +
                            '}';
                }
            }

            /**
             * Uses the same Pm25/Pm10 keys as AirInfo, but per day rather than per time point.
             */
            public static class Aqi implements Serializable{
                @SerializedName("Pm25")
                public String pm25;

                @SerializedName("Pm10")
                public String pm10;

                /**
                 * Prints pm10 before pm25, the reverse of the field order above.
                 */
                @Override
                public String toString() {
                    return "Aqi{" +
                            "pm10='" + pm10 + '\'' +
                            ", pm25='" + pm25 + '\'' +
                            '}';
                }
            }

        }

    }
}
