/*
 * Sends one JSON POST to an API endpoint on a background thread and reports the outcome on the UI
 * thread. The constructor joins the endpoint name onto BASE_URL_API. doInBackground opens the
 * connection, writes the params JSON as the body and, on HTTP 200, reads and parses the reply into
 * mResultData. onPostExecute then passes mIsSuccess and mResultData to the callback. createParams
 * builds the usual userId/apiKey params from stored preferences, and each task runs once, as
 * AsyncTask allows.
 */
package com.gartarel.bandi.pico.network;

import android.content.Context;
import android.os.AsyncTask;

import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPostAsyncTask extends AsyncTask<Void, Void, Void>{
    private String TAG  = SendPostAsyncTask.class.getSimpleName();

    private URL url;

    private String urlString;
    JSONObject mParams;
    CustomCallback mCustomCallback;

    /**
     * Timeouts are in seconds and are multiplied by 1000 below, giving 10000 ms to connect and
     * 15000 ms to read.
     */
    private int CONN_TIMEOUT = 10;
    private int READ_TIMEOUT = 15;

    /**
     * Written on the worker thread and read in onPostExecute; it stays false unless the response
     * code is 200.
     */
    boolean mIsSuccess = false;
    Context mContext;

    /**
     * Stays null for non-200 replies and for a body that is not a JSON object.
     */
    JSONObject mResultData;

    public SendPostAsyncTask(Context context, String apiName, JSONObject params, CustomCallback customCallback){
        this.mContext = context;
        this.mParams = params;
        this.mCustomCallback = customCallback;
        urlString = URLConstants.BASE_URL_API + apiName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MyLog.log(TAG, "urlString: " + urlString);
        try {
            url =  new URL(urlString);
        }catch (Exception e){
        }

        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        conn.setConnectTimeout(1000 * CONN_TIMEOUT);
        conn.setReadTimeout(1000 * READ_TIMEOUT);

        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        getParamsBuffer(); //x-www-form-urlencoded 파라미터

        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");

        conn.setDoOutput(true);
        conn.setDoInput(true);

        OutputStream os = null;
        try {
            os = conn.getOutputStream();
        } catch (IOException e) {
            MyLog.log(TAG, "106 exeption: " + e.toString());
            e.printStackTrace();
        }

        if (os != null) {
            //서버 연결 후  response Code
            int responseCode;

            try {
                // The body is the params JSON text in the platform default charset, which matches
                // the application/json header.
                os.write(mParams.toString().getBytes());
                os.flush();

                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                MyLog.log(TAG, "118 exeption: " + e.toString());
                e.printStackTrace();
                // A failed write or response read counts as code 0, which never equals HTTP_OK, so
                // the task reports failure.
                responseCode = 0;
            }

            MyLog.log(TAG, "responseCode = "+responseCode + "\nurl: " + urlString);
            if (responseCode == HttpURLConnection.HTTP_OK){
                // Success here depends only on the status code; if the body then fails to parse,
                // the callback still gets true with null data.
                mIsSuccess = true;

                MyLog.log(TAG, "responseCode == HttpURLConnection.HTTP_OK ");

                InputStream is = null;
                try {
                    is = conn.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 입력 스트림을 읽어온다
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                // Reads in 1024-byte chunks until read returns -1, collecting the whole body in
                // memory before decoding it with the default charset.
                byte[] data = new byte[1024];

                // A stream that could not be opened reads as an empty body.
                try {
                    while (is != null && (nRead = is.read(data, 0, data.length)) != -1) {

                        buffer.write(data, 0, nRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // byte[]를 생성
                byte[] result = buffer.toByteArray();

                // 문자열 생성
                String resultStr = new String(result);

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    if (jsonObject != null){
                        mResultData = jsonObject;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                MyLog.log(TAG, "url: " + url + " \nDATA response = " + resultStr);
            }
        }
        // Releases the streams and the socket of this request.
        conn.disconnect();

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after doInBackground finishes, so the callback may update views.
        mCustomCallback.completionHandler(mIsSuccess, mResultData);
    }

    /**
     * Builds "key=value" pairs joined by "&" in the key iterator's order; for example,
     * {"userId":"a","apiKey":"b"} gives "userId=a&apiKey=b". Values are appended as they are,
     * without URL encoding.
     */
    private StringBuffer getParamsBuffer(){
        StringBuffer paramsBuf = new StringBuffer();
        Iterator iterator = mParams.keys();

        String key = null;
        Object value = null;

        while (iterator.hasNext()) {
            key = (String) iterator.next();
            try {
                value = mParams.getString(key);

                paramsBuf.append(key);
                paramsBuf.append("=");
                paramsBuf.append(value);

                if (iterator.hasNext()) {
                    paramsBuf.append("&");
                }
            } catch (JSONException e) {}
        }

        return paramsBuf;
    }


    /**
     * Reads the stored user id and API key. A missing preference yields null, and org.json drops a
     * key whose value is null, so the object may lack that field.
     */
    public static JSONObject createParams(Context context){
        JSONObject jsonObject = null;
        Pref pref = new Pref(context);
        String userId = pref.getValue("pref_user_id", null);
        String apiKey = pref.getValue("pref_api_key", null);

        jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (Exception e) {
            jsonObject = null;
        }

        return jsonObject;
    }

}
