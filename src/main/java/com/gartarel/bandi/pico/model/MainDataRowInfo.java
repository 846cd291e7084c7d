package com.gartarel.bandi.pico.model;

import java.io.Serializable;

/**
 * One tile of the main screen: a data type (Constants.DATA_TYPE_*, 1..8) with its value and level.
 */
public class MainDataRowInfo implements Serializable {

    /**
     * Server item keys, indexed by data type - 1 (the same order as Constants.DATA_TYPE_*).
     */
    private static final String[] DATA_TYPE_NAME_ARRAY = {"pm10", "pm25", "temperature", "humid", "tvoc", "co2", "uv", "o3"};

    private int dataType;
    private float value;
    private int level;

    public MainDataRowInfo() {
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the server item key of a data type, e.g. 2 gives "pm25", or "" for a type outside 1..8.
     */
    public static String getDataTypeName(int dataType) {
        if (dataType < 1 || dataType > DATA_TYPE_NAME_ARRAY.length) {
            return "";
        }
        return DATA_TYPE_NAME_ARRAY[dataType - 1];
    }

    @Override
    public String toString() {
        return "MainDataRowInfo{" +
                "dataType=" + dataType +
                ", value=" + value +
                ", level=" + level +
                '}';
    }
}
