/*
 * Background task that POSTs a form-encoded body and hands the parsed JSON reply to its request's
 * owner fragment. The parameters are the URL followed by the body. doInBackground returns the raw
 * reply text, or "" on any failure. onPostExecute runs after that on the main thread: it closes
 * the loading dialog, parses the text and invokes the fragment callback by reflection.
 */
package app.shoppinglist;

import android.app.Dialog;
import android.os.AsyncTask;

import dialog.LoadingDialog;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ServerRequestTask extends AsyncTask {
    public final ServerRequest request;

    public ServerRequestTask(ServerRequest request) {
        this.request = request;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Fewer than two parameters make args[1] throw inside the try, so the task returns "".
        String[] args = (String[]) params;
        HttpURLConnection connection = null;
        try {
            String response;
            try {
                // Content-Length counts UTF-8 bytes, not characters: "é" adds 2.
                byte[] bytes = args[1].getBytes("UTF-8");
                connection = (HttpURLConnection) new URL(args[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                connection.getOutputStream().write(bytes);
                // HttpURLConnection throws here for error statuses such as 404 or 500, which also
                // ends in "".
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // The reply is read one char at a time, with the BufferedReader keeping this
                    // from becoming one read per char on the stream.
                    int read = reader.read();
                    if (read < 0) {
                        break;
                    }
                    sb.append((char) read);
                }
                response = sb.toString();
            } catch (Exception unused) {
                if (connection != null) {
                    connection.disconnect();
                }
                // "" reaches onPostExecute, where JSONTokener fails on empty input and the failure
                // path runs.
                return "";
            } catch (Throwable th) {
                if (connection != null) {
                    connection.disconnect();
                }
                throw th;
            }
            connection.disconnect();
            return response;
        } catch (Exception unused2) {
            return "";
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        String str = (String) obj;
        super.onPostExecute(str);
        Dialog dialog = (LoadingDialog) request.dialog;
        // The loading dialog is closed only while it is showing and request.keepDialog is false.
        if ((dialog instanceof LoadingDialog) && dialog.isShowing() && !request.keepDialog) {
            ((LoadingDialog) request.dialog).dismiss();
        }
        Object result = null;
        // An empty or non-JSON body calls request.showFailure() and passes null on. An object with
        // an "error" key also calls request.showFailure(), but the object is still passed on.
        try {
            Object nextValue = new JSONTokener(str).nextValue();
            // JSONTokener reads bare text such as "<html>" as a string: no JSON reply either.
            if (nextValue instanceof String) throw new JSONException(str);
            if (nextValue instanceof JSONObject) {
                try {
                    ((JSONObject) nextValue).getJSONObject("error");
                    request.showFailure();
                } catch (JSONException unused) {
                }
            }
            result = nextValue;
        } catch (JSONException unused2) {
            request.showFailure();
        }
        // A null owner skips the callback; the failure display has already happened above.
        Fragment fragment = (Fragment) request.owner;
        if (fragment != null) {
            try {
                // getMethod finds only public methods: the fragment needs a public method named by
                // request.callbackName taking one Object. Reflection failures are printed, not
                // thrown.
                fragment.getClass().getMethod(request.callbackName, Object.class).invoke(fragment, result);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Adds nothing beyond the superclass; the request is started without preparation here.
        super.onPreExecute();
    }
}
