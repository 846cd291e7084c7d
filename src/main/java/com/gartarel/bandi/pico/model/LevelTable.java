/*
 * Maps sensor readings to graded levels, colours and range bounds using a level table stored as
 * JSON in preferences under PK_LEVEL_TABLE. Each static lookup re-reads and re-parses that JSON
 * with Gson. It then turns the caller's data type into a table id through convertDataType, takes
 * the first table whose Id parses to that number, and scans that table's LevelInfo rows. Nothing
 * is cached between calls, so a newly stored table applies from the next lookup. Any failure along
 * the way is caught and becomes that method's fallback value, from a missing preference to an
 * unparsable number.
 */
package com.gartarel.bandi.pico.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelTable extends ResDataInfo implements Serializable {
    private static final String TAG = LevelTable.class.getSimpleName();
    /**
     * Table ids that are compared against each table's Id after Integer.parseInt; convertDataType
     * maps the app's data-type constants onto these values.
     */
    public static final int TABLE_ID_PM10 = 1;
    public static final int TABLE_ID_PM25 = 2;
    public static final int TABLE_ID_TEMP = 3;
    public static final int TABLE_ID_CO2 = 4;
    public static final int TABLE_ID_VOC = 5;
    public static final int TABLE_ID_HUMID = 6;
    public static final int TABLE_ID_UV = 7;
    public static final int TABLE_ID_O3 = 8;

    /**
     * Gson fills this from the top-level "LevelTable" array. It stays null when that key is
     * absent, and the lookups below then hit a NullPointerException that their catch blocks
     * absorb.
     */
    @SerializedName("LevelTable")
    public ArrayList<LevelTableInfo> levelTableInfos;

    /**
     * Only the result code and message are passed up to ResDataInfo; the table list is left for
     * Gson to fill.
     */
    public LevelTable(String retCode, String retMsg) {
        super(retCode, retMsg);
    }

    public ArrayList<LevelTableInfo> getLevelTableInfos() {
        return levelTableInfos;
    }

    @Override
    public String toString() {
        return "LevelTable{" +
                "levelTableInfos=" + levelTableInfos +
                "}";
    }

    /**
     * Looks up the colour for a level, not a raw reading, in the data type's table. Returns
     * rgb(0,45,255) when the preference is empty, when the table or level is absent, or when any
     * field fails to parse.
     */
    public static int getMainColor(Context context, int dataType, int level) {
        // Fallback colour, kept unless a matching level row parses completely.
        int color = Color.rgb(0,45,255);
        int convertTableId;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTable levelTable;
        LevelTableInfo levelTableInfo = null;
        try {
            convertTableId = convertDataType(dataType);
            MyLog.log(TAG, "getMainColor tableId: " + dataType + " ,level: " + level);
            MyLog.log(TAG, "getMainColor convertTableId: " + convertTableId + " ,level: " + level);
            levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfos = levelTable.getLevelTableInfos();
            for (int i = 0; i < levelTableInfos.size(); i++) {
                // A table whose Id is not numeric throws here before later tables are checked, so
                // the whole lookup falls back to the default colour.
                if (convertTableId == Integer.parseInt(levelTableInfos.get(i).id)) {
                    levelTableInfo = levelTableInfos.get(i);
                    Log.e(TAG, "converteTableId: " + convertTableId + " levelTableInfo.name " + levelTableInfo.name);
                    break;
                }
            }

            // levelTableInfo is still null when no table matched, so this dereference throws into
            // the catch below.
            ArrayList<LevelTableInfo.LevelInfo> levelInfos = levelTableInfo.levelInfos;
            // The loop does not stop at a match, so if two rows share a level number the later
            // row's colour wins.
            for (int i = 0; i < levelInfos.size(); i++){
                if (level == Integer.parseInt(levelInfos.get(i).level)){
                    MyLog.log(TAG, "getMainColor levelInfos.get(i).color:" + levelInfos.get(i).color
                            + " convertDataId: " + convertTableId);
                    // Color is stored as "r,g,b"; for example "0,45,255" gives Color.rgb(0, 45,
                    // 255). The parts are not trimmed, so "0, 45, 255" fails to parse and leaves
                    // the fallback colour.
                    String[] strColor = levelInfos.get(i).color.split(",");
                    int red = Integer.parseInt(strColor[0]);
                    int green = Integer.parseInt(strColor[1]);
                    int blue = Integer.parseInt(strColor[2]);
                    color = Color.rgb(red, green, blue);
                }
            }
        } catch (Exception e) {
            MyLog.log(TAG, "Exception e: " + e.toString());
        }

        return color;
    }

    /**
     * Grades an integer reading by finding the row whose inclusive Start..End range contains it,
     * and returns 0 when nothing matches or the table cannot be read. Float arguments select the
     * float overload below instead, and that overload defaults to 1.
     */
    public static int getLevel(Context context, int dataType, int value) {
        int level = 0;
        int convertTableId;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTable levelTable;
        LevelTableInfo levelTableInfo = null;
        try {
            levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfo_arrayList = levelTable.getLevelTableInfos();
            convertTableId = convertDataType(dataType);
            for (int i = 0; i < levelTableInfo_arrayList.size(); i++) {
                if (convertTableId == Integer.parseInt(levelTableInfo_arrayList.get(i).id)) {
                    levelTableInfo = levelTableInfo_arrayList.get(i);
                    Log.e(TAG, "converteTableId: " + convertTableId + " levelTableInfo.name " + levelTableInfo.name);
                    break;
                }
            }

            ArrayList<LevelTableInfo.LevelInfo> levelInfo_array = levelTableInfo.levelInfos;

            for (int i = 0; i < levelInfo_array.size(); i++){
                int start = Integer.parseInt(levelInfo_array.get(i).start);
                int end = Integer.parseInt(levelInfo_array.get(i).end);

                // The test value < end+1 makes End inclusive for whole numbers. With rows 0..30
                // (level 1) and 31..80 (level 2), a reading of 30 gives 1 and 31 gives 2. The loop
                // has no break, so overlapping rows resolve to the last match.
                if (value >= start && value < (end+1)) {
                    level = Integer.parseInt(levelInfo_array.get(i).level);
                }
                Log.e(TAG, "converteTableId: " + convertTableId + " levelTableInfo.name " + levelTableInfo.name
                        + " value: " + value +  " start: " + start + " end:" + end);
            }

        } catch (Exception ignored) {}

        // If a later row fails to parse, the catch still lets through a level already set by an
        // earlier row.
        return level;
    }

    /**
     * Returns the Start of the last row in JSON order, not its End: a last row with Start "151"
     * and End "999" gives 151.0. It returns 0.0 on any failure, including an empty row list, where
     * get(-1) throws.
     */
    public static float getMaxValue(Context context, int dataType) {
        float levelMax = 0.0f;
        int convertedId;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTable levelTable;
        LevelTableInfo levelTableInfo = null;
        try {
            levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfo_arrayList = levelTable.getLevelTableInfos();
            convertedId = convertDataType(dataType);
            MyLog.log(TAG, "tableId: " + dataType + " ,convertedId: " + convertedId);
            for (int i = 0; i < levelTableInfo_arrayList.size(); i++) {
                if (convertedId == Integer.parseInt(levelTableInfo_arrayList.get(i).id)) {
                    levelTableInfo = levelTableInfo_arrayList.get(i);
                    break;
                }
            }

            ArrayList<LevelTableInfo.LevelInfo> levelInfo_array = levelTableInfo.levelInfos;
            int len = levelInfo_array.size() - 1;
            String max = levelInfo_array.get(len).start;
            levelMax = Float.parseFloat(max);
            return levelMax;
        } catch (Exception e) {
            return levelMax;
        }
    }

    /**
     * Returns the first row's Start, so the result depends on rows being stored in ascending
     * order. It returns 0.0 when the table is missing, empty or unparsable.
     */
    public static float getMinValue(Context context, int dataType) {
        float levelMin;
        int convertedId;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTable levelTable;
        LevelTableInfo levelTableInfo = null;
        try {
            levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfo_arrayList = levelTable.getLevelTableInfos();
            convertedId = convertDataType(dataType);
            for (int i = 0; i < levelTableInfo_arrayList.size(); i++) {
                if (convertedId == Integer.parseInt(levelTableInfo_arrayList.get(i).id)) {
                    levelTableInfo = levelTableInfo_arrayList.get(i);
                    break;
                }
            }

            ArrayList<LevelTableInfo.LevelInfo> levelInfo_array = levelTableInfo.levelInfos;
            String min = levelInfo_array.get(0).start;
            levelMin = Float.parseFloat(min);

            return levelMin;
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Float variant of getLevel that applies the same Start..End test with values parsed as
     * floats. It returns 1 instead of 0 when nothing matches or parsing fails.
     */
    public static int getLevel(Context context, int dataType, float value) {
        int level = 1;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTableInfo levelTableInfo = null;
        MyLog.log(TAG, "LevelTable getLevel tableId: " + dataType);
        int convertTableId = convertDataType(dataType);
        try {
            LevelTable levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfoArrayList = levelTable.getLevelTableInfos();

            for (int i = 0; i < levelTableInfoArrayList.size(); i++) {
                if (convertTableId == Integer.parseInt(levelTableInfoArrayList.get(i).id)) {
                    levelTableInfo = levelTableInfoArrayList.get(i);
                    MyLog.log(TAG, "getLevel() tableId: " + dataType + ", convertedId: " + convertTableId + ", name: " + levelTableInfo.name + " value: " + value);
                    break;
                }
            }

            ArrayList<LevelTableInfo.LevelInfo> levelInfoArrayList = levelTableInfo.levelInfos;

            for (int i = 0; i < levelInfoArrayList.size(); i++) {
                float start = Float.parseFloat(levelInfoArrayList.get(i).start);
                float end = Float.parseFloat(levelInfoArrayList.get(i).end);

                // A float reading between one row's End and the next row's Start stays in the
                // lower row. For rows 0..30 and 31..80, 30.5 is below 31 and gets the first level,
                // while 31.5 falls only in the second.
                if (value >= start && value < (end+1)) {
                    level = Integer.parseInt(levelInfoArrayList.get(i).level);
                }

                MyLog.log(TAG, "getLevel() convertedId: " + convertTableId + ", name: " + levelTableInfo.name + " startVal : " + start + ", endVal: " + end + " level: " + level + " value:" + value);
            }

        } catch (Exception e) {
            MyLog.log(TAG, "getLevel() convertedId: " + convertTableId + "exception e:" + e.toString());
            // Returns the level reached before the failure, which is 1 unless an earlier row had
            // already matched.
            return level;
        }

        return level;
    }

    /**
     * Counts the level rows in the data type's table. It returns 0 when the table is missing or
     * unreadable, and also when its LevelInfo array is empty.
     */
    public static int getLevelSize(Context context, int dataType) {
        int length = 0;
        Pref pref = new Pref(context);
        String levelTableJson = pref.getValue(PrefConstants.PK_LEVEL_TABLE, null);
        Gson gson = new Gson();
        LevelTable levelTable;
        LevelTableInfo levelTableInfo = null;

        int convertTableId = convertDataType(dataType);
        try {
            levelTable = gson.fromJson(levelTableJson, LevelTable.class);
            ArrayList<LevelTableInfo> levelTableInfo_arrayList = levelTable.getLevelTableInfos();

            for (int i = 0; i < levelTableInfo_arrayList.size(); i++) {
                if (convertTableId == Integer.parseInt(levelTableInfo_arrayList.get(i).id)) {
                    levelTableInfo = levelTableInfo_arrayList.get(i);
                    break;
                }
            }

            ArrayList<LevelTableInfo.LevelInfo> levelInfo_array = levelTableInfo.levelInfos;
            length = levelInfo_array.size();

        } catch (Exception e) {
            return length;
        }

        return length;
    }

    /**
     * Maps the app's data-type constants to level-table ids. Any type not listed here falls back
     * to the PM2.5 table id 2, so lookups for it use PM2.5 grading without any error.
     */
    public static int convertDataType(int input) {
        int output = 0;
        switch (input) {
            case Constants.DATA_TYPE_PM10: {
                output = TABLE_ID_PM10;
                break;
            }
            case Constants.DATA_TYPE_PM25: {
                output = TABLE_ID_PM25;
                break;
            }
            case Constants.DATA_TYPE_TEMP: {
                output = TABLE_ID_TEMP;
                break;
            }
            case Constants.DATA_TYPE_HUMIDITY: {
                output = TABLE_ID_HUMID; // Humid -> 6
                break;
            }
            case Constants.DATA_TYPE_TVOC: {
                output = TABLE_ID_VOC;
                break;
            }
            case Constants.DATA_TYPE_CO2: {
                output = TABLE_ID_CO2; // CO2 -> 4
                break;
            }
            case Constants.DATA_TYPE_UV: {
                output = TABLE_ID_UV;
                break;
            }
            case Constants.DATA_TYPE_OZONE: {
                output = TABLE_ID_O3;
                break;
            }
            default:
                output = TABLE_ID_PM25;
                break;
        }

        return output;
    }

    /**
     * Collapses a fine-grained level into four stages: 1–5 become 1, 6–10 become 2, 11–14 become
     * 3, and everything else becomes 4. That includes 0 and negative values, so the 0 that the int
     * getLevel returns on failure maps to stage 4.
     */
    public static int getLevel4Stage(int level){
        int new_level = 0;

        if(level > 0 && level < 6) {
            new_level = 1;
        } else if(level >= 6 && level < 11) {
            new_level = 2;
        } else if(level >= 11 && level < 15) {
            new_level = 3;
        } else {
            new_level = 4;
        }

        return new_level;
    }

    /**
     * One table per measured quantity. Id is a numeric string matched against the converted table
     * id, and this class reads Name only for log output.
     */
    public static class LevelTableInfo implements Serializable {

        @SerializedName("Id")
        public String id;
        @SerializedName("Name")
        public String name;
        @SerializedName("LevelInfo")
        public ArrayList<LevelInfo> levelInfos;

        @Override
        public String toString() {
            return "LevelTableInfo{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", levelInfos=" + levelInfos +
                    '}';
        }

        /**
         * One grade row whose values are all strings. Start and End are inclusive bounds, parsed
         * as ints or floats depending on the getLevel overload, and Color is "r,g,b". This class
         * never reads ShortDescription.
         */
        public static class LevelInfo implements Serializable {
            @SerializedName("Level")
            public String level;
            @SerializedName("Start")
            public String start;
            @SerializedName("End")
            public String end;
            @SerializedName("Color")
            public String color;
            @SerializedName("ShortDescription")
            public String shortDescription;

            @Override
            public String toString() {
                return "LevelInfo{" +
                        "Level='" + level + '\'' +
                        ", start='" + start + '\'' +
                        ", end='" + end + '\'' +
                        ", color='" + color + '\'' +
                        ", shortDescription='" + shortDescription + '\'' +
                        '}';
            }
        }
    }
}
