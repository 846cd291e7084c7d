/*
 * Gson model for the users a device is shared with: ResDataInfo's result fields plus an Info block
 * naming the device and a paged Users block that holds the user list.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedUserList extends ResDataInfo implements Serializable {

    @SerializedName("Info")
    private Info info;

    /**
     * info stays null until Gson fills it from the response.
     */
    public SharedUserList(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "SharedUserList{" +
                "info=" + info +
                '}';
    }

    public static class Info implements Serializable {
        @SerializedName("DeviceId")
        public String deviceId;
        @SerializedName("DeviceDesc")
        public String deviceDesc;
        @SerializedName("Users")
        public Users users;

        @Override
        public String toString() {
            return "{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceDesc='" + deviceDesc + '\'' +
                    ", users=" + users +
                    '}';
        }

        /**
         * The paging values are strings. The key for startIdx is lowercase "startIdx", unlike the
         * capitalized keys around it. Gson matches names case-sensitively, so a "StartIdx" key in
         * the JSON would leave this field null.
         */
        public static class Users implements Serializable {
            @SerializedName("TotalUserNum")
            public String totalUserNum;
            @SerializedName("SegmentNum")
            public String segmentNum;
            @SerializedName("startIdx")
            public String startIdx;
            @SerializedName("UserList")
            public ArrayList<User> userList;

            /**
             * One user on the share, with id, name and image as strings.
             */
            public static class User implements Serializable {
                @SerializedName("UserId")
                public String userId;
                @SerializedName("Name")
                public String name;
                @SerializedName("ProfileImg")
                public String profileImg;
                /**
                 * The JSON key SharedId is stored in shareId, and toString prints it back under
                 * the label sharedId.
                 */
                @SerializedName("SharedId")
                public String shareId;

                @Override
                public String toString() {
                    return "{" +
                            "userId='" + userId + '\'' +
                            ", name='" + name + '\'' +
                            ", profileImg='" + profileImg + '\'' +
                            ", sharedId='" + shareId + '\'' +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "{" +
                        "totalUserNum='" + totalUserNum + '\'' +
                        ", segmentNum='" + segmentNum + '\'' +
                        ", startIdx='" + startIdx + '\'' +
                        ", userList=" + userList +
                        '}';
            }
        }
    }


}
