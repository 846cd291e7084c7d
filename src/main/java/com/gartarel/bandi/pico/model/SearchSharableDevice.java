/*
 * Gson model for a search over devices that can be shared: paging values plus the matching
 * devices, each with its owner's details. Besides Gson filling the fields, the three-argument
 * constructor lets code build a result with info already present.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchSharableDevice extends ResDataInfo implements Serializable{

    @SerializedName("Info")
    public Info info;

    /**
     * Sets info directly, unlike the two-argument constructor, which leaves it null.
     */
    public SearchSharableDevice(String retCode, String retMsg, Info info) {
        super(retCode, retMsg);
        this.info = info;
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


    public SearchSharableDevice(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    /**
     * Paging values arrive as strings and must be parsed before any arithmetic.
     */
    public static class Info implements Serializable {
        @SerializedName("TotalRecordNum")
        public String totalRecordNum;
        @SerializedName("SegmentNum")
        public String segmentNum;
        @SerializedName("StartIdx")
        public String startIdx;
        /**
         * Gson maps the "DeviceList" array here; the field is null, not empty, when the key is
         * missing.
         */
        @SerializedName("DeviceList")
        public ArrayList<Device> devices;

        @Override
        public String toString() {
            return "Info{" +
                    "totalRecordNum='" + totalRecordNum + '\'' +
                    ", segmentNum='" + segmentNum + '\'' +
                    ", startIdx='" + startIdx + '\'' +
                    ", devices=" + devices +
                    '}';
        }

        /**
         * One shareable device with its owner's id, email, name and image, plus the device id and
         * description, all as received strings.
         */
        public static class Device implements Serializable{
            @SerializedName("OwnerUserId")
            public String ownerUserId;
            @SerializedName("OwnerEmail")
            public String ownerEmail;
            @SerializedName("OwnerName")
            public String ownerName;
            @SerializedName("ProfileImg")
            public String profileImg;
            @SerializedName("DeviceId")
            public String deviceId;
            @SerializedName("DeviceDesc")
            public String deviceDesc;

            /**
             * The log output labels ownerEmail and ownerName as email and name.
             */
            @Override
            public String toString() {
                return "{" +
                        "ownerUserId='" + ownerUserId + '\'' +
                        ", email='" + ownerEmail + '\'' +
                        ", name='" + ownerName + '\'' +
                        ", profileImg='" + profileImg + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", deviceDesc='" + deviceDesc + '\'' +
                        '}';
            }
        }
    }
}
