/*
 * Web view client that passes mode and fragment unchanged to PrintWebViewClient and adds nothing
 * else.
 */
package aboutappmodel;

import androidx.fragment.app.Fragment;

import web.PrintWebViewClient;

public final class AboutAppWebViewClient extends PrintWebViewClient {
    public AboutAppWebViewClient(int mode, Fragment fragment) {
        super(mode, fragment);
    }
}
