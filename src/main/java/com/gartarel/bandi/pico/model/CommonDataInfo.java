/*
 * Holds one set of readings (PM2.5, PM10, temperature, humidity), the level each maps to, a
 * location and a timestamp, in a plain Serializable bean. Values come either from the full
 * constructor and the setters, or from the constructor that reads a PublicWeatherInfo. That
 * constructor converts the string fields to numbers and asks LevelTable for each level using the
 * Constants data types. It needs a Context because LevelTable.getLevel takes one.
 */
package com.gartarel.bandi.pico.model;

import android.content.Context;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonDataInfo implements Serializable {
    private static final String TAG = CommonDataInfo.class.getSimpleName();

    private int pm25;

    private int pm10;

    private float temp;

    private float humidity;

    private int pm25Level;
    private int pm10Level;

    private int tempLevel;

    /**
     * Not set by the weather constructor; stays null until setLocation is called.
     */
    private String location;

    /**
     * Milliseconds since the epoch when set from the weather constructor; 0 means the time could
     * not be parsed or was never set.
     */
    private long date;

    private int humLevel;

    public CommonDataInfo() {

    }

    public CommonDataInfo(int pm25, int pm10, float temp, float humidity, int pm25Level, int pm10Level, int tempLevel, String location, long date, int humLevel) {
        this.pm25 = pm25;
        this.pm10 = pm10;
        this.temp = temp;
        this.humidity = humidity;
        this.pm25Level = pm25Level;
        this.pm10Level = pm10Level;
        this.tempLevel = tempLevel;
        this.location = location;
        this.date = date;
        this.humLevel = humLevel;
    }

    @Override
    public String toString() {
        return "{" +
                "pm25=" + pm25 +
                ", pm10=" + pm10 +
                ", temp=" + temp +
                ", humidity=" + humidity +
                ", pm25Level=" + pm25Level +
                ", pm10Level=" + pm10Level +
                ", tempLevel=" + tempLevel +
                ", location='" + location + '\'' +
                ", date=" + date +
                ", humLevel=" + humLevel +
                '}';
    }

    public CommonDataInfo(Context context, PublicWeatherInfo publicWeatherInfo) {
        // Integer.parseInt runs outside any try, so a PM value that is null or not a whole number,
        // such as "12.5", throws out of the constructor.
        pm25 = Integer.parseInt(publicWeatherInfo.getInfo().weatherInfo.pm25);
        pm10 = Integer.parseInt(publicWeatherInfo.getInfo().weatherInfo.pm10);
        Pref pref = new Pref(context);
        // A parse or lookup failure here is only logged, and temp and humidity keep whatever was
        // set before it. Both levels are computed after both parses, so either parse failing
        // leaves tempLevel and humLevel at 0.
        try {
            MyLog.log(TAG, "CommonDataInfo weatherInfo: " + publicWeatherInfo.getInfo().weatherInfo.toString());
            temp = (float) Double.parseDouble(publicWeatherInfo.getInfo().weatherInfo.temperature);
            humidity = Float.parseFloat(publicWeatherInfo.getInfo().weatherInfo.humid);

            tempLevel = LevelTable.getLevel(context, Constants.DATA_TYPE_TEMP, temp);
            humLevel = LevelTable.getLevel(context, Constants.DATA_TYPE_HUMIDITY, humidity);
            MyLog.log(TAG, "CommonDataInfo humLevel: " + humLevel + " temp: " + temp);
        } catch (Exception e) {
            MyLog.log(TAG, "CommonDataInfo getLevel e: " + e.toString());
        }
        // A reading of 0 is looked up as 1, so pm25 = 0 keeps the stored value 0 but gets the
        // level for 1. Any other value, negatives included, is looked up as is.
        if (pm25 == 0) {
            pm25Level = LevelTable.getLevel(context, Constants.DATA_TYPE_PM25, 1);
        } else {
            pm25Level = LevelTable.getLevel(context, Constants.DATA_TYPE_PM25, pm25);
        }
        if (pm10 == 0) {
            pm10Level = LevelTable.getLevel(context, Constants.DATA_TYPE_PM10, 1);
        } else {
            pm10Level = LevelTable.getLevel(context, Constants.DATA_TYPE_PM10, pm10);
        }
        // The update time is read as GMT, with the zone absent from the text and the form
        // year-month-day, a literal T, then hours, minutes and seconds. A null or differently
        // shaped string leaves date at 0.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = publicWeatherInfo.getInfo().weatherInfo.updatedTime;
        try {
            final Date date = sdf.parse(time);
            this.date = date.getTime();
        } catch (final Exception e) {
            // Nothing to do
        }
        MyLog.log(TAG, "pm25Level: " + pm25Level + " pm25: " + pm25);
        MyLog.log(TAG, "pm10Level: " + pm10Level + " pm10: " + pm10);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getPm10() {
        return pm10;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public int getPm25Level() {
        return pm25Level;
    }

    public void setPm25Level(int pm25Level) {
        this.pm25Level = pm25Level;
    }

    public int getPm10Level() {
        return pm10Level;
    }

    public void setPm10Level(int pm10Level) {
        this.pm10Level = pm10Level;
    }

    public int getTempLevel() {
        return tempLevel;
    }

    public void setTempLevel(int tempLevel) {
        this.tempLevel = tempLevel;
    }

    public int getHumLevel() {
        return humLevel;
    }

    public void setHumLevel(int humLevel) {
        this.humLevel = humLevel;
    }
}
