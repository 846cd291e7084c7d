/*
 * Gson model for a list of shared devices: a result code and message from ResDataInfo and an Info
 * block whose Devices array holds one entry per share.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedDevList extends ResDataInfo implements Serializable {

    @SerializedName("Info")
    private Info info;

    public SharedDevList(String retCode, String retMsg) {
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

    public static class Info implements Serializable {
        /**
         * Null rather than empty when the Devices key is absent.
         */
        @SerializedName("Devices")
        public ArrayList<Device> devices;

        @Override
        public String toString() {
            return "{" +
                    "devices=" + devices +
                    '}';
        }

        /**
         * One share entry. The JSON keys OwnerUserId and OwnerProfileImg are stored in userId and
         * profileImg, so the owner's identity sits under the shorter field names.
         */
        public static class Device implements Serializable{
            @SerializedName("SharedId")
            public String sharedId;
            @SerializedName("OwnerUserId")
            public String userId;
            @SerializedName("OwnerProfileImg")
            public String profileImg;
            @SerializedName("DeviceId")
            public String deviceId;
            @SerializedName("Description")
            public String description;
            @SerializedName("ModelName")
            public String modelName;

            @Override
            public String toString() {
                return "{" +
                        "userId='" + userId + '\'' +
                        ", profileImg='" + profileImg + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", description='" + description + '\'' +
                        ", modelName='" + modelName + '\'' +
                        ", sharedId='" + sharedId + '\'' +
                        '}';
            }
        }
    }

}
