/*
 * Builds a form-encoded body from the parameters, adding the stored user and device ids if asked,
 * and shows a loading dialog if asked. It then starts a ServerRequestTask built with this object,
 * passing it the full URL and the body.
 */
package app.shoppinglist;

import android.content.Context;
import android.widget.Toast;

import dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import nl.almelin.slimkoken.R;

import storage.AppStorage;

/**
 * One request to the app's server. post() sends the parameters form-encoded to api_url plus the
 * method name; the reply goes to the owner's public method named callbackName, which takes one
 * Object. dialog holds the loading dialog of a request that shows one, and keepDialog keeps that
 * dialog open for a follow-up request.
 */
public final class ServerRequest {
    public final Context context;
    public boolean keepDialog;
    public String callbackName;
    public Object dialog;
    public final Object owner;

    public ServerRequest(Context context, Object owner, String callbackName) {
        this.context = context;
        this.owner = owner;
        this.callbackName = callbackName;
    }

    // withUser adds the stored user_id and device_id; showDialog shows the loading dialog.
    public void post(Map params, String method, boolean withUser, boolean showDialog) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                // Keys and values are made into strings, a null value becoming "null", and each is
                // URL-encoded; e.g. {recipe_id: 12} with withUser gives
                // recipe_id=12&user_id=...&device_id=....
                for (Object entry : params.entrySet()) {
                    Map.Entry param = (Map.Entry) entry;
                    appendParam(body, param.getKey().toString(), String.valueOf(param.getValue()));
                }
            }
            if (withUser) {
                // Ids that were never stored are sent as empty strings.
                appendParam(body, "user_id", AppStorage.preferences.getString("userId", ""));
                appendParam(body, "device_id", AppStorage.preferences.getString("deviceId", ""));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        // A new dialog is created only when this request holds no dialog that is already showing,
        // so a follow-up post reuses the open one.
        if (showDialog && !(this.dialog instanceof LoadingDialog && ((LoadingDialog) this.dialog).isShowing())) {
            LoadingDialog dialog = new LoadingDialog(this.context);
            dialog.show();
            this.dialog = dialog;
        }
        // doInBackground reads the arguments as a String[]: the URL and the body.
        new ServerRequestTask(this).execute((Object[]) new String[]{this.context.getString(R.string.api_url) + method, body.toString()});
    }

    private static void appendParam(StringBuilder body, String key, String value) throws UnsupportedEncodingException {
        // "&" goes before every pair except the first, e.g. a=1 and then b=2 give a=1&b=2.
        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    // Tells the user that the request failed.
    public void showFailure() {
        // Shows a long toast, in Dutch, saying the connection failed and to try again later.
        Toast.makeText(this.context, "Er ging iets mis met de verbinding. Probeer het later opnieuw.", Toast.LENGTH_LONG).show();
    }
}
