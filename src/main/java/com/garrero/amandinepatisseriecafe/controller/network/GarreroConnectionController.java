/*
 * Sends JSON requests to paths under the server_url resource on a background thread and reports
 * the outcome on the main thread. The status code picks the route: 2xx and 422 bodies go to the
 * Answer, which parses them before the callback hears of success or a failure reason, so callbacks
 * already see the parsed results. Address and card saves use the same route with a transport
 * object that supplies the path and body and reads the answer.
 */
package com.garrero.amandinepatisseriecafe.controller.network;

import android.os.AsyncTask;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.garrero.amandinepatisseriecafe.util.ResourceUtil;
import com.garrero.amandinepatisseriecafe.util.TransportOnTaskCompleted;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The HTTP client of the app's server: JSON in and out, off the main thread. */
public class GarreroConnectionController {

    /** Reads a 2xx or 422 answer on the main thread, before the callbacks run. */
    public interface Answer {
        void onAnswer(int code, JSONObject json) throws JSONException;
    }

    /**
     * Covers connecting and reading separately, so a stalled server fails after 15 s at either
     * stage and is reported as NETWORK_CONNECTION_FAILED.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final GarreroConnectionController instance = new GarreroConnectionController();

    public static GarreroConnectionController getInstance() {
        return instance;
    }

    /** Saves the transport's address or card for its user; the transport reads the answer. */
    public void updateCNIdData(CNUpdateTransport transport, TransportOnTaskCompleted callback) {
        send("POST", transport.getPath(), transport.getBody(), transport, callback);
    }

    /**
     * Sends a request to the server path (relative to server_url); answer and callback may be null.
     * Callbacks run on the main thread: onSuccess or onFail, then onComplete.
     */
    public void send(final String method, String path, final JSONObject body, final Answer answer, final OnTaskCompleted callback) {
        final String url = ResourceUtil.getString(R.string.server_url) + path;
        // Tasks run on the shared thread pool, so several requests can be in flight at once and
        // finish in any order. The background step returns {code, body text}, or null on any I/O
        // failure.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(method);
                    c.setConnectTimeout(TIMEOUT_MS);
                    c.setReadTimeout(TIMEOUT_MS);
                    // GET calls pass a null body, so no output stream is opened and no content
                    // type is sent.
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = c.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = c.getResponseCode();
                    // Codes of 400 and up carry their body on the error stream, which may be null;
                    // the text then stays empty.
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    String text = "";
                    if (in != null) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole stream as one token. An empty stream has no token and gives
                        // "".
                        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        text = s.hasNext() ? s.next() : "";
                        s.close();
                    }
                    c.disconnect();
                    return new Object[] {code, text};
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // This reason stands only when the background step returned null.
                FailureReason reason = FailureReason.NETWORK_CONNECTION_FAILED;
                if (result != null) {
                    int code = (Integer) result[0];
                    String text = (String) result[1];
                    try {
                        // An empty body becomes an empty object, so a success with no content
                        // still succeeds. Text that is not a JSON object throws and becomes
                        // SERVER_ERROR.
                        JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
                        if (answer != null && (code / 100 == 2 || code == 422)) {
                            answer.onAnswer(code, json);
                        }
                        // E.g. 201 gives null for success, 422 the validation error and 500
                        // SERVER_ERROR. A 401 gives SESSION_TIMEOUT only when the body's error
                        // field says so, otherwise LOGIN_FAILED.
                        reason = code / 100 == 2 ? null
                                : code == 422 ? FailureReason.SERVER_SIDE_VALIDATION_ERROR
                                : code != 401 ? FailureReason.SERVER_ERROR
                                : "session_timeout".equals(json.optString("error")) ? FailureReason.SESSION_TIMEOUT
                                : FailureReason.LOGIN_FAILED;
                    } catch (JSONException e) {
                        // Also reached when the Answer throws, so a 2xx whose body lacks a key the
                        // Answer needs is reported as a failure.
                        reason = FailureReason.SERVER_ERROR;
                    }
                }
                if (callback != null) {
                    if (reason == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(reason);
                    }
                    // Runs after either branch, so work needed for both outcomes belongs there.
                    callback.onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Puts the key/value pairs into the object (a null value leaves the key out) and returns it. */
    public static JSONObject json(JSONObject into, Object... keysAndValues) {
        try {
            // Keys and values must alternate, with String keys and an even count; otherwise the
            // cast or the read at i + 1 throws.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                into.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return into;
        } catch (JSONException e) {
            // A pair that put rejects, such as a non-finite number, is rethrown unchecked so
            // bodies can be built inline without try blocks.
            throw new IllegalArgumentException(e);
        }
    }
}
