/*
 * Models a response, mapped by Gson, listing events, each with a type, title, content and two
 * URLs, one for the event and one for an image, all as strings. The list has no setter and is null
 * unless filled by deserialization.
 */
package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EventInfo extends ResDataInfo implements Serializable {


    @SerializedName("Info")
    private ArrayList<Info> info;

    public EventInfo(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public ArrayList<Info> getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        @SerializedName("EventType")
        public String eventType;
        @SerializedName("Title")
        public String title;
        @SerializedName("Content")
        public String content;
        @SerializedName("EventUrl")
        public String eventUrl;
        @SerializedName("ImageUrl")
        public String imageUrl;
    }
}
