/*
 * A WebViewClient whose behaviour depends on an integer mode fixed at construction. Mode 0 hands
 * link taps to an outside activity and never prints. Every other mode lets the WebView load URLs
 * itself and sends each finished page to the PrintManager. The fragment supplies both
 * startActivity and the activity that yields the print service.
 */
package web;

import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * 0: links in the about-app text open outside the app; 1 and 2: once the recipe (1) or the
 * shopping list (2) has loaded, the page goes to the print manager.
 */
public class PrintWebViewClient extends WebViewClient {
    public final int mode;
    public final Fragment fragment;

    public PrintWebViewClient(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView follow the link itself. In mode 0, returning true after
        // the ACTION_VIEW intent starts keeps the page where it is.
        if (this.mode != 0) return false;
        this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.mode == 0) return;
        // Every mode other than 0 and 1 gets the shopping-list job name.
        String jobName = this.mode == 1 ? "Slimkoken recept" : "Slimkoken boodschappenlijst";
        // requireActivity throws if the fragment is no longer attached when the page finishes.
        PrintManager printManager = (PrintManager) this.fragment.requireActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }
}
