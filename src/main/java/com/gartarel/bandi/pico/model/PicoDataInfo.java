/*
 * Extends the shared reading model with CO2, TVOC, UV and ozone values and their levels, and
 * converts raw two-byte sensor words to temperature and humidity. The constructors differ in which
 * extra readings they set and leave the rest at 0. The Context constructor takes UV and ozone from
 * a public weather response and grades them through LevelTable. calTemp reads the temperature-unit
 * preference, while calTempC and calHumidity are plain arithmetic.
 */
package com.gartarel.bandi.pico.model;

import android.content.Context;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.io.Serializable;

public class PicoDataInfo extends CommonDataInfo implements Serializable {
    private static final String TAG = PicoDataInfo.class.getSimpleName();

    private float co2;
    /**
     * Grade numbers from LevelTable rather than raw readings; co2Level and tvocLevel come only
     * from constructor arguments or setters and are never computed in this class.
     */
    private int co2Level;
    private int tvocLevel;
    private float tvoc; // Volatile Organic Compounds, 유기화합물 계열, 정식 명칭은 TVOC (Total Volatile Organic Compounds)
    private float uv;
    private float ozone;
    private int uvLevel;
    private int ozoneLevel;

    public float getUv() {
        return uv;
    }

    public void setUv(float uv) {
        this.uv = uv;
    }

    public float getOzone() {
        return ozone;
    }

    public void setOzone(float ozone) {
        this.ozone = ozone;
    }

    public int getUvLevel() {
        return uvLevel;
    }

    public void setUvLevel(int uvLevel) {
        this.uvLevel = uvLevel;
    }

    public int getOzoneLevel() {
        return ozoneLevel;
    }

    public void setOzoneLevel(int ozoneLevel) {
        this.ozoneLevel = ozoneLevel;
    }

    public int getCo2Level() {
        return co2Level;
    }

    public void setCo2Level(int co2Level) {
        this.co2Level = co2Level;
    }

    public int getTvocLevel() {
        return tvocLevel;
    }

    public void setTvocLevel(int tvocLevel) {
        this.tvocLevel = tvocLevel;
    }

    public float getCo2() {
        return co2;
    }

    public void setCo2(float co2) {
        this.co2 = co2;
    }

    public float getTvoc() {
        return tvoc;
    }

    public void setTvoc(float tvoc) {
        this.tvoc = tvoc;
    }

    public PicoDataInfo(int pm25, int pm10, float temp, float humidity, int pm25Level, int pm10Level, int tempLevel, String location, long date, int humLevel, float co2Value, int co2Level, int vocLevel, float vocValue, float uvValue, float ozoneValue, int uvLevel, int ozoneLevel) {
        super(pm25, pm10, temp, humidity, pm25Level, pm10Level, tempLevel, location, date, humLevel);
        this.co2 = co2Value;
        this.co2Level = co2Level;
        this.tvocLevel = vocLevel;
        this.tvoc = vocValue;
        this.uv = uvValue;
        this.ozone = ozoneValue;
        this.uvLevel = uvLevel;
        this.ozoneLevel = ozoneLevel;
    }

    public PicoDataInfo() {
    }

    /**
     * Integer CO2 and TVOC readings are widened to float here, while UV, ozone and their levels
     * stay 0.
     */
    public PicoDataInfo(int pm25, int pm10, float temp, float humidity, int pm25Level, int pm10Level, int tempLevel, String location, long date, int humLevel, int co2Value, int co2Level, int vocLevel, int vocValue) {
        super(pm25, pm10, temp, humidity, pm25Level, pm10Level, tempLevel, location, date, humLevel);
        this.co2 = co2Value;
        this.co2Level = co2Level;
        this.tvocLevel = vocLevel;
        this.tvoc = vocValue;
    }

    /**
     * UV and ozone variant; CO2, TVOC and their levels stay 0.
     */
    public PicoDataInfo(int pm25, int pm10, float temp, float humidity, int pm25Level, int pm10Level, int tempLevel, String location, long date, int humLevel, int uvValue, float ozoneValue, int uvLevel, int ozoneLevel) {
        super(pm25, pm10, temp, humidity, pm25Level, pm10Level, tempLevel, location, date, humLevel);

        this.uv = uvValue;
        this.ozone = ozoneValue;
        this.uvLevel = uvLevel;
        this.ozoneLevel = ozoneLevel;

    }

    /**
     * Parse failures are swallowed: fields assigned before the failure keep their values and the
     * rest stay 0. Uv and O3 are read as floats, so whole and decimal strings ("30", "0.03") both
     * parse.
     */
    public PicoDataInfo(Context context, PublicWeatherInfo publicWeatherInfo) {
        super(context, publicWeatherInfo);
        try {
            uv = Float.parseFloat(publicWeatherInfo.getInfo().weatherInfo.uv);
            ozone = Float.parseFloat(publicWeatherInfo.getInfo().weatherInfo.o3);

            // uv and ozone are floats, so the float getLevel overload runs, and it yields 1 rather
            // than 0 when no row matches.
            uvLevel = LevelTable.getLevel(context, Constants.DATA_TYPE_UV, uv);
            ozoneLevel = LevelTable.getLevel(context, Constants.DATA_TYPE_OZONE, ozone);

            MyLog.log(TAG, "uvLevel : " + uvLevel + " , o3 ozoneLevel: " + ozoneLevel);
        } catch (Exception ignored) {
        }

        MyLog.log(TAG, "uv: " + uv + " ozone o3:" + ozone);
    }

    /**
     * Combines the high and low bytes into a 16-bit count and scales it for the selected unit. For
     * example, tH 102 and tL 102 give 26214, which is 0.4 of 65535. Celsius then yields -45 + 70 =
     * 25.0 and Fahrenheit yields -49 + 126 = 77.0. Despite the name tC, the result is in
     * Fahrenheit when that unit is selected.
     */
    public float calTemp(Context context, int tH, int tL) {
        int temp = (tH * 256) + tL;
        float tC;
        Pref pref = new Pref(context);
        int currentUnit = pref.getValue(PrefConstants.PK_SETTING_CUR_TEMP_TYPE, PrefConstants.TEMP_TYPE_DEFAULT);
        if (currentUnit == PrefConstants.TEMP_TYPE_C) {
            tC = -45 + ((175.0f * temp) / 65535.0f); // TC = -45 + (175 * TEMP / (2^16-1))
        } else {
            tC = -49 + ((315.0f * temp) / 65535.0f); // TF = -49 + (315 * TEMP / (2^16-1))
        }

        return tC;
    }

    /**
     * Same conversion as calTemp but always in Celsius, with no preference read.
     */
    public float calTempC(int tH, int tL) {
        int temp = (tH * 256) + tL;
        float tC;
        tC = -45 + ((175.0f * temp) / 65535.0f); // TC = -45 + (175 * TEMP / (2^16-1))

        return tC;
    }

    /**
     * Scales a 16-bit count to percent: hH 128 and hL 0 give 32768, about 50.0%, and 65535 gives
     * 100%.
     */
    public float calHumidity(int hH, int hL) {
        int humi = (hH * 256) + hL;
        float rh;
        rh = (100.0f * humi) / 65535.0f; // RH = 100% * HUMI / (2^16-1)

        return rh;
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "co2=" + co2 +
                ", co2Level=" + co2Level +
                ", tvocLevel=" + tvocLevel +
                ", tvoc=" + tvoc +
                ", uv=" + uv +
                ", ozone=" + ozone +
                ", uvLevel=" + uvLevel +
                ", ozoneLevel=" + ozoneLevel +
                '}';
    }
}
