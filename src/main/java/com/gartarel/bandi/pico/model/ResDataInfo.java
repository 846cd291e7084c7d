package com.gartarel.bandi.pico.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common part of every server reply: the "Status" and "Msg" fields.
 */
public class ResDataInfo implements Serializable {
    @SerializedName("Status")
    private String status;
    @SerializedName("Msg")
    private String msg;

    public ResDataInfo(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
