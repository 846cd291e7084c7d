/*
 * Models a response, mapped by Gson, of guidance text: one Info per data item name, each with
 * candidate messages for indoor, outdoor, office and car settings. getMsg picks the Info whose
 * item matches a numbered data type and draws one random message per setting, falling back to
 * empty strings.
 */
package com.gartarel.bandi.pico.model;

import com.gartarel.bandi.pico.utils.MyLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class DetailGuideMsg extends ResDataInfo implements Serializable {
    public static final String TAG = DetailGuideMsg.class.getSimpleName();

    public DetailGuideMsg(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public static class Info implements Serializable {
        @SerializedName("Item")
        public String item;
        @SerializedName("Indoor")
        public ArrayList<String> indoor;
        @Override
        public String toString() {
            return "{" +
                    "item='" + item + '\'' +
                    ", indoor=" + indoor +
                    ", outdoor=" + outdoor +
                    ", office=" + office +
                    ", car=" + car +
                    '}';
        }

        @SerializedName("Outdoor")
        public ArrayList<String> outdoor;
        @SerializedName("Office")
        public ArrayList<String> office;
        @SerializedName("Car")
        public ArrayList<String> car;
    }

    public final static String TYPE_INDOOR = "indoor";
    public final static String TYPE_OUTDOOR = "outdoor";
    public final static String TYPE_OFFICE = "office";
    public final static String TYPE_CAR = "car";

    /**
     * Indexed by dataType - 1, so the entry order defines the numbering getMsg accepts; dataType 1
     * to 8 are valid.
     */
    public final static String[] DATA_TYPE_NAME_ARRAY = {
            "pm10", "pm25",
            "temperature", "humid",
            "tvoc", "co2",
            "uv", "o3"
    };

    @SerializedName("Info")
    ArrayList<Info> info;

    public ArrayList<Info> getInfo() {
        return this.info;
    }

    @Override
    public String toString() {
        return "DetailGuideMsg{" +
                "info=" + info +
                '}';
    }

    /**
     * Returns messages in the order indoor, office, car, outdoor, which differs from the field
     * order. For dataType 2, index 1 gives "pm25", which is matched against each item after
     * trimming and ignoring case, so an item " PM25 " matches. Only the first match is used, and
     * with no match all four entries stay "". info must be non-null and every item non-null, and a
     * dataType outside 1 to 8 throws on the array lookup in the log line.
     */
    public String[] getMsg(int dataType) {// dataType == 1 : PM10, dataType == 2 : PM25,  dataType == 3 : TEMP,  dataType == 4 : HUMIDITY
        MyLog.log(TAG, "getMsg dataType: " + dataType + " MainDataRowInfo.DATA_TYPE_NAME_ARRAY[dataType] " + DATA_TYPE_NAME_ARRAY[dataType - 1]);
        String[] msgArray = {"", "", "", ""};
        ArrayList<Info> list = getInfo();

        for (int i = 0; i < list.size(); i++) {
            MyLog.log(TAG, "getMsg list.get(i).item " + list.get(i).item);
            if (!list.get(i).item.trim().equalsIgnoreCase(DATA_TYPE_NAME_ARRAY[dataType - 1].trim())) {
                continue;
            }
            msgArray[0] = getRandomMsg(list.get(i).indoor);
            msgArray[1] = getRandomMsg(list.get(i).office);
            msgArray[2] = getRandomMsg(list.get(i).car);
            msgArray[3] = getRandomMsg(list.get(i).outdoor);
            MyLog.log(TAG, "getMsg msgArray[0]: " + msgArray[0]);
            MyLog.log(TAG, "getMsg msgArray[1]: " + msgArray[1]);
            MyLog.log(TAG, "getMsg msgArray[2]: " + msgArray[2]);
            MyLog.log(TAG, "getMsg msgArray[3]: " + msgArray[3]);
            break;
        }
        return msgArray;
    }

    /**
     * Returns one element chosen uniformly from the list, or "" for an empty list. A null list
     * throws inside the try and is logged, which also gives "".
     */
    private String getRandomMsg(ArrayList<String> list) {
        String msg = "";
        try {
            if (list.size() > 0) {
                Random rand = new Random();
                int index = rand.nextInt(list.size());
                if (index <= 0) {
                    index = 0;
                }
                msg = list.get(index);
            }
        } catch (Exception e) {
            MyLog.log(TAG, "getMsg detail guide getRandomMsg exception:  " + e.toString());
        }
        return msg;
    }
}
