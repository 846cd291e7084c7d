/*
 * Gson model for a profile response: ResDataInfo's result code and message plus an Info block read
 * from the "Profile" key.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile extends ResDataInfo implements Serializable {

    @SerializedName("Profile")
    private Info info;

    /**
     * info is not set here; it stays null until Gson fills it from the response.
     */
    public Profile(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "info=" + info +
                '}';
    }

    /**
     * Profile fields kept as the raw strings received, birthday included; nothing here parses them
     * as dates.
     */
    public static class Info implements Serializable {
        @SerializedName("Email")
        public String email;
        @SerializedName("Name")
        public String name;
        @SerializedName("Gender")
        public String gender;
        @SerializedName("Birthday")
        public String birthday;
        @SerializedName("ProfileImg")
        public String profileImg;

        @Override
        public String toString() {
            return "Info{" +
                    "email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    ", gender='" + gender + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", profileImg='" + profileImg + '\'' +
                    '}';
        }
    }
}
