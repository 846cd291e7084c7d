/*
 * Holds guide message lists for each sensor metric, read by Gson, and picks one message for a
 * given data type. getMsg maps a Constants data type to the matching list in Info and hands it to
 * getRandomMsg, which draws one entry at random, so repeated calls may return different text. The
 * lists are filled only by Gson from the "Info" object, and getMsg reads them through getInfo(),
 * so it needs a deserialized instance.
 */
package com.gartarel.bandi.pico.model;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleGuideMsg extends ResDataInfo implements Serializable {
    private static final String TAG = "SimpleGuideMsg";

    @SerializedName("Info")
    private Info info;

    public SimpleGuideMsg(String code, String message) {
        super(code, message);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "SimpleGuideMsg{" +
                "info=" + info +
                '}';
    }

    /**
     * Returns "" for a type the switch does not handle, and null when the chosen list is empty, so
     * callers see two different "no message" values.
     */
    public String getMsg(int topDataType) {
        MyLog.log(TAG, "getMsg() topDataType: " + topDataType);

        String guideMsg = "";

        switch (topDataType) {
            case Constants.DATA_TYPE_PM10: // 먼지
                guideMsg = getRandomMsg(getInfo().pm10MsgList);
                break;

            case Constants.DATA_TYPE_PM25: // 초미세먼지
                guideMsg = getRandomMsg(getInfo().pm25MsgList);
                break;

            case Constants.DATA_TYPE_TEMP: //온도
                guideMsg = getRandomMsg(getInfo().tempMsgList);
                break;

            case Constants.DATA_TYPE_HUMIDITY: //습도
                guideMsg = getRandomMsg(getInfo().humidMsgList);
                break;

            case Constants.DATA_TYPE_TVOC:
                guideMsg = getRandomMsg(getInfo().tvocMsgList);
                break;

            case Constants.DATA_TYPE_CO2:
                guideMsg = getRandomMsg(getInfo().co2MsgList);
                break;

            case Constants.DATA_TYPE_UV:
                guideMsg = getRandomMsg(getInfo().uvMsgList);
                break;

            case Constants.DATA_TYPE_OZONE:
                guideMsg = getRandomMsg(getInfo().o3MsgList);
                break;

        }

        return guideMsg;
    }

    /**
     * Math.random() lies in [0,1), so the cast yields an index from 0 to size-1; for example, size
     * 3 and a draw of 0.7 give 2.1, truncated to 2. An empty list skips the draw and returns null.
     */
    private String getRandomMsg(ArrayList<String> msgList) {
        int randomIdx;
        String resultMsg = null;

        if (msgList.size() > 0) {
            randomIdx = (int) (Math.random() * msgList.size());
            resultMsg = (randomIdx >= 0) ? msgList.get(randomIdx) : msgList.get(0);
        }

        return resultMsg;
    }

    /**
     * Each list keeps the order Gson read from the JSON array, and a key missing from the response
     * leaves its list null.
     */
    public static class Info implements Serializable {
        @SerializedName("pm25")
        public ArrayList<String> pm25MsgList;

        @SerializedName("pm10")
        public ArrayList<String> pm10MsgList;

        @SerializedName("temperature")
        public ArrayList<String> tempMsgList;

        @SerializedName("humid")
        public ArrayList<String> humidMsgList;

        @SerializedName("tvoc")
        public ArrayList<String> tvocMsgList;

        @SerializedName("co2")
        public ArrayList<String> co2MsgList;

        @SerializedName("uv")
        public ArrayList<String> uvMsgList;

        @SerializedName("o3")
        public ArrayList<String> o3MsgList;

        @Override
        public String toString() {
            return "Info{" +
                    "pm25MsgList=" + pm25MsgList +
                    ", pm10MsgList=" + pm10MsgList +
                    ", tempMsgList=" + tempMsgList +
                    ", humidMsgList=" + humidMsgList +
                    ", tvocMsgList=" + tvocMsgList +
                    ", co2MsgList=" + co2MsgList +
                    ", uvMsgList=" + uvMsgList +
                    ", o3MsgList=" + o3MsgList +
                    '}';
        }
    }
}
