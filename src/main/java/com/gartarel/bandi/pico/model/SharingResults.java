/*
 * Gson model for a reply listing the status of device shares. The response's "Info" object lands
 * in Info, whose "ShareDeviceStatusList" array becomes a list of SharingResult entries, each
 * holding share, user and device fields. The code and message go to ResDataInfo through the
 * constructor, while info is set only by Gson, so it is null on an object built by hand.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SharingResults extends ResDataInfo  implements Serializable {

    @SerializedName("Info")
    private Info info;

    public SharingResults(String code, String message) {
        super(code, message);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "SharingResults{" +
                "info=" + info +
                '}';
    }

    /**
     * Maps the "Info" JSON object; the list stays null when its key is absent from the response.
     */
    public static class Info implements Serializable {
        @SerializedName("ShareDeviceStatusList")
        public ArrayList<SharingResult> sharedDevicStatusList;

        @Override
        public String toString() {
            return "Info{" +
                    "sharedDevicStatusList=" + sharedDevicStatusList +
                    '}';
        }

        /**
         * One entry of the status list; every field is kept as the raw JSON string, with no
         * conversion.
         */
        public class SharingResult implements Serializable {
            @SerializedName("SharedId")
            public String sharedId;

            @SerializedName("Sharing")
            public String sharing;

            @SerializedName("UserId")
            public String userId;

            @SerializedName("Email")
            public String email;

            @SerializedName("Name")
            public String name;

            @SerializedName("RequestMsg")
            public String requestMsg;

            @SerializedName("DeviceId")
            public String deviceId;

            @SerializedName("DeviceDesc")
            public String deviceDesc;

            @SerializedName("ProfileImg")
            public String profileImg;
        }
    }
}
