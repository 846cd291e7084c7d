/*
 * Runs an HTTP upload on a background thread. It builds the multipart body by hand: the text
 * parts, then the file streamed in chunks, then the closing delimiter. It reads the reply as JSON,
 * and onPostExecute passes the success flag and the result to the callback on the main thread.
 * Every failure is logged and gives a null result.
 */
package com.gartarel.bandi.pico.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.network.CustomCallback;
import com.gartarel.bandi.pico.network.URLConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a profile image to BASE_URL_API + UploadProfileImg as multipart/form-data: the text parts
 * userId and apiKey from Pref and the file part "file". execute(absoluteFilePath, uploadFileName).
 * The callback runs on the main thread with the reply JSON (null when there is none).
 */
public class UpdatePicture extends AsyncTask<String, Void, JSONObject> {
    private static final String TAG = UpdatePicture.class.getSimpleName();

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * In seconds, as in SendPostAsyncTask: 10 000 ms to connect and 15 000 ms to read.
     */
    private int CONN_TIMEOUT = 10;
    private int READ_TIMEOUT = 15;

    Context mContext;
    CustomCallback mCustomCallback;
    /**
     * Set to true as soon as the status is 200, so the callback can receive true with a null
     * result when the body is not a JSON object.
     */
    boolean mIsSuccess = false;

    public UpdatePicture(Context context, CustomCallback customCallback) {
        this.mContext = context;
        this.mCustomCallback = customCallback;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Missing arguments become null.
        String filePath = params.length > 0 ? params[0] : null;
        String fileName = params.length > 1 ? params[1] : null;
        String urlString = URLConstants.BASE_URL_API + URLConstants.UPLOAD_PROFILE_IMG;
        MyLog.log(TAG, "urlString: " + urlString + " filePath: " + filePath + " fileName: " + fileName);

        // Without a readable file no request is sent, and the callback receives false and null.
        if (filePath == null || !new File(filePath).isFile()) {
            MyLog.log(TAG, "no file to upload: " + filePath);
            return null;
        }
        if (fileName == null) {
            // With no upload name, the last part of the path is used, e.g. "/cache/p.jpg" gives
            // "p.jpg".
            fileName = new File(filePath).getName();
        }

        Pref pref = new Pref(mContext);
        // A missing preference reads as null, and its part is then skipped.
        String userId = pref.getValue(PrefConstants.PK_USER_ID, null);
        String apiKey = pref.getValue(PrefConstants.PK_API_KEY, null);

        // The boundary is repeated in the header and in every delimiter of the same body.
        String boundary = "PicoBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        FileInputStream fis = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000 * CONN_TIMEOUT);
            conn.setReadTimeout(1000 * READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // getOutputStream opens the connection; the request properties must already be set at
            // this point.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // A missing preference leaves its part out, as createParams leaves out a null key.
            writeTextPart(dos, boundary, "userId", userId);
            writeTextPart(dos, boundary, "apiKey", apiKey);

            dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            // The filename is written as UTF-8 bytes, because writeBytes keeps only the low byte
            // of each char and would corrupt non-ASCII names.
            dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END).getBytes("UTF-8"));
            // The part is labelled JPEG whatever the file holds.
            dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
            dos.writeBytes(LINE_END);

            fis = new FileInputStream(filePath);
            byte[] buffer = new byte[4096];
            int nRead;
            // Copies in 4096-byte chunks, so the whole file is never held in memory.
            while ((nRead = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, nRead);
            }
            dos.writeBytes(LINE_END);
            // The CRLF ends the file content, and "--" + boundary + "--" closes the body.
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            dos.flush();
            dos.close();

            // Reading the status finishes sending the request and waits for the reply.
            int responseCode = conn.getResponseCode();
            MyLog.log(TAG, "responseCode = " + responseCode + "\nurl: " + urlString);
            // A status other than 200 leaves mIsSuccess false and returns null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            mIsSuccess = true;

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reuses the upload buffer to collect the whole reply.
            while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, nRead);
            }
            is.close();

            String resultStr = new String(out.toByteArray(), "UTF-8");
            MyLog.log(TAG, "url: " + url + " \nDATA response = " + resultStr);
            // An empty reply or a JSON array throws JSONException, which gives a null result.
            return new JSONObject(resultStr);
        } catch (IOException e) {
            MyLog.log(TAG, "upload exception: " + e.toString());
        } catch (JSONException e) {
            MyLog.log(TAG, "response parse exception: " + e.toString());
        } finally {
            // Runs on every path: the file is closed and the connection released, even after an
            // early return.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A null callback means the result is simply dropped.
        if (mCustomCallback != null) {
            mCustomCallback.completionHandler(mIsSuccess, result);
        }
    }

    private void writeTextPart(DataOutputStream dos, String boundary, String name, String value) throws IOException {
        // Only a null value skips the part; an empty string is still sent as an empty part.
        if (value == null) {
            return;
        }
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        dos.writeBytes(LINE_END);
        dos.write(value.getBytes("UTF-8"));
        dos.writeBytes(LINE_END);
    }
}
