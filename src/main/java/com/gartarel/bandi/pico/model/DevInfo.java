/*
 * Models a response, mapped by Gson, listing devices, each with an id, description, serial number,
 * model name and firmware version as strings. The top-level object holds one Info wrapping the
 * Devices array. toString nests through Info and each Device, so a whole list prints in one call.
 * Only a getter exists, so info is set by deserialization and is null for an object built with the
 * constructor.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DevInfo extends ResDataInfo implements Serializable {

    @SerializedName("Info")
    private Info info;

    public DevInfo(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public Info getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        @Override
        public String toString() {
            return "Info{" +
                    "devices=" + devices +
                    '}';
        }

        public static class Device implements Serializable {
            @SerializedName("DeviceId")
            public String deviceId;
            @SerializedName("Description")
            public String description;
            @SerializedName("SerialNum")
            public String serialNum;
            @SerializedName("ModelName")
            public String modelName;
            @SerializedName("FirmwareVersion")
            public String firmwareVersion;

            @Override
            public String toString() {
                return "Device{" +
                        "deviceId='" + deviceId + '\'' +
                        ", description='" + description + '\'' +
                        ", serialNum='" + serialNum + '\'' +
                        ", modelName='" + modelName + '\'' +
                        ", firmwareVersion='" + firmwareVersion + '\'' +
                        '}';
            }
        }

        /**
         * Null when the Devices key is absent from the JSON; otherwise one Device per array
         * element, in order.
         */
        @SerializedName("Devices")
        public ArrayList<Device> devices;
    }

    @Override
    public String toString() {
        return "DevInfo{" +
                "info=" + info +
                '}';
    }
}
