/*
 * Gson model for the users waiting on one device. The "Info" object splits into DeviceInfo, naming
 * the device, and a list of WaitingUser entries, each with profile, contact, request message and
 * share id. Only Gson sets info, so getInfo() returns null on an instance built through the
 * constructor. The toString methods print each field in quotes for log output.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WaitingListForDevice extends ResDataInfo  implements Serializable {

    @SerializedName("Info")
    private Info info;

    public WaitingListForDevice(String code, String message) {
        super(code, message);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "WaitingListForDevice{" +
                "info=" + info +
                '}';
    }

    public static class Info implements Serializable {
        @SerializedName("DeviceInfo")
        public DeviceInfo deviceInfo;

        /**
         * Gson matches this key exactly against the response JSON, so a response using any other
         * spelling leaves the list null.
         */
        @SerializedName("WatingUsers")
        public ArrayList<WaitingUser> waitingUsers;

        public static class WaitingUser implements Serializable {
            /**
             * Unlike the other keys here, this one starts lower case, and Gson's key match is case
             * sensitive.
             */
            @SerializedName("userId")
            public String userId;

            @SerializedName("ProfileImg")
            public String profileImg;

            @SerializedName("Name")
            public String name;

            @SerializedName("Email")
            public String email;

            @SerializedName("RequestMsg")
            public String requestMsg;

            @SerializedName("SharedId")
            public String sharedId;

            @Override
            public String toString() {
                return "WaitingUser{" +
                        "userId='" + userId + '\'' +
                        ", profileImg='" + profileImg + '\'' +
                        ", name='" + name + '\'' +
                        ", email='" + email + '\'' +
                        ", requestMsg='" + requestMsg + '\'' +
                        ", sharedId='" + sharedId + '\'' +
                        '}';
            }
        }

        /**
         * Device side of the waiting list; both fields stay strings exactly as sent.
         */
        public static class DeviceInfo implements Serializable {
            @SerializedName("DeviceId")
            public String deviceId;

            @SerializedName("DeviceDesc")
            public String deviceDesc;

            @Override
            public String toString() {
                return "DeviceInfo{" +
                        "deviceId='" + deviceId + '\'' +
                        ", deviceDesc='" + deviceDesc + '\'' +
                        '}';
            }
        }
    }
}
