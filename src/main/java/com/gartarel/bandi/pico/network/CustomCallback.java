/*
 * Receives a POST outcome: a success flag and the parsed JSON body, possibly null.
 */
package com.gartarel.bandi.pico.network;

import org.json.JSONObject;

public interface CustomCallback{

    void completionHandler(boolean isSuccess, JSONObject resultData);
}
