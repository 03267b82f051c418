package com.facebook.soloader;

import android.content.Context;
import android.widget.Toast;

import app.shoppinglist.ServerRequestTask;

import dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import nl.almelin.slimkoken.R;

import storage.AppStorage;

/**
 * One request to the app's server. c() posts the parameters form-encoded to api_url plus the
 * method name; the reply goes to the owner's public method named b, which takes one Object.
 * d holds the loading dialog of a request that shows one, and a keeps that dialog open for a
 * follow-up request.
 */
public final class p_2 {
    public final Context context;
    public boolean a;
    public String b;
    public Object d;
    public final Object e;

    public p_2(Context context, Object owner, String callbackName) {
        this.context = context;
        this.e = owner;
        this.b = callbackName;
    }

    // withUser adds the stored user_id and device_id; showDialog shows the loading dialog.
    public void c(Map params, String method, boolean withUser, boolean showDialog) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Object entry : params.entrySet()) {
                    Map.Entry param = (Map.Entry) entry;
                    appendParam(body, param.getKey().toString(), String.valueOf(param.getValue()));
                }
            }
            if (withUser) {
                appendParam(body, "user_id", AppStorage.preferences.getString("userId", ""));
                appendParam(body, "device_id", AppStorage.preferences.getString("deviceId", ""));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (showDialog && !(this.d instanceof LoadingDialog && ((LoadingDialog) this.d).isShowing())) {
            LoadingDialog dialog = new LoadingDialog(this.context);
            dialog.show();
            this.d = dialog;
        }
        // doInBackground reads the arguments as a String[]: the URL and the body.
        new ServerRequestTask(this).execute((Object[]) new String[]{this.context.getString(R.string.api_url) + method, body.toString()});
    }

    private static void appendParam(StringBuilder body, String key, String value) throws UnsupportedEncodingException {
        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    // Tells the user that the request failed.
    public void d() {
        Toast.makeText(this.context, "Er ging iets mis met de verbinding. Probeer het later opnieuw.", Toast.LENGTH_LONG).show();
    }
}
