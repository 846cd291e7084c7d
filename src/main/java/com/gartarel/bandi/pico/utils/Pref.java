/*
 * Wraps the SharedPreferences file "pico_pref". Writes go through apply, which updates memory at
 * once and disk later. Doubles are stored as raw long bits, and PicoDataInfo objects and Integer
 * lists are stored as Gson JSON strings. Each value must be read back with the getter that matches
 * how it was written.
 */
package com.gartarel.bandi.pico.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's one SharedPreferences file. Objects and integer lists are stored as JSON.
 */
public class Pref {
    private static final String PREF_NAME = "pico_pref";

    private SharedPreferences mPref;
    private Gson mGson = new Gson();

    public Pref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void put(String key, double value) {
        // A double is stored as a long, so it can only be read back through getValue(key, double);
        // for example, 37.5665 round-trips exactly.
        mPref.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void put(String key, PicoDataInfo value) {
        put(key, mGson.toJson(value));
    }

    public void put(String key, ArrayList<Integer> value) {
        put(key, mGson.toJson(value));
    }

    public String getValue(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public double getValue(String key, double defValue) {
        // The default is encoded the same way, so a missing key returns defValue unchanged.
        return Double.longBitsToDouble(mPref.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public PicoDataInfo getPicoData(String key, PicoDataInfo defValue) {
        String json = getValue(key, null);
        // A missing key gives the default; otherwise the stored JSON is parsed into a new object.
        return json == null ? defValue : mGson.fromJson(json, PicoDataInfo.class);
    }

    public ArrayList<Integer> getIntegerArrayList(String key, ArrayList<Integer> defValue) {
        String json = getValue(key, null);
        // The TypeToken makes Gson build Integer elements; a plain ArrayList class would give
        // Doubles.
        return json == null ? defValue : mGson.<ArrayList<Integer>>fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
    }

    public void reMoveAll() {
        // Removes every key, including the order lists, which BaseApplication.setInitData writes
        // again.
        mPref.edit().clear().apply();
    }
}
