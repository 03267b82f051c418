/*
 * Shows a second information page in the same way as the app-info screen, with the HTML text read
 * from preferences under "about_schijf". onCreateView resolves the view model and verifies the
 * required views of its own layout, then keeps them in _binding. onResume relies on that binding
 * to hook up the button and load the page, and onDestroyView drops it.
 */
package nl.almelin.slimkoken.ui.aboutschijf;

import aboutbinding.AboutAppBinding;

import aboutschijfmodel.AboutSchijfViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import listener.ButtonClickListener;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import nl.almelin.slimkoken.R;

import storage.AppStorage;

public class AboutSchijfFragment extends Fragment {

    /**
     * Holds the views only between onCreateView and onDestroyView; onResume assumes it is set,
     * which the fragment lifecycle guarantees because resume happens while the view exists.
     */
    public AboutAppBinding _binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen onder de standaard-sleutel
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(AboutSchijfViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Same default key that ViewModelProvider would build for this class, so the instance
        // survives configuration changes within this fragment's store.
        AboutSchijfViewModel aboutSchijfViewModel = (AboutSchijfViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, modelClass);

        // Views opzoeken; een ontbrekende view geeft een foutmelding met de resource-naam
        View view = inflater.inflate(R.layout.fragment_about_schijf, container, false);
        // Each id is assigned before its lookup, so the thrown message always names the first view
        // that is absent; later views are not searched once one is missing.
        int missingId = R.id.button;
        Button button = ViewBindings.findChildViewById(view, R.id.button);
        if (button != null) {
            missingId = R.id.divider;
            if (ViewBindings.findChildViewById(view, R.id.divider) != null) {
                missingId = R.id.webView;
                WebView webView = ViewBindings.findChildViewById(view, R.id.webView);
                if (webView != null) {
                    missingId = R.id.headerText;
                    if (ViewBindings.findChildViewById(view, R.id.headerText) != null) {
                        ConstraintLayout root = (ConstraintLayout) view;
                        // The layout has the same button and WebView ids as the app-info layout,
                        // so the same binding type holds them.
                        _binding = new AboutAppBinding(root, button, webView);
                        return root;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        _binding.button.setOnClickListener(new ButtonClickListener(5, this));
        WebView webView = _binding.webView;
        // A plain WebViewClient makes the WebView handle link loads itself instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // If the key is absent, the empty default is loaded, so the page shows no content rather
        // than failing.
        webView.loadDataWithBaseURL("file:///android_res/", AppStorage.preferences.getString("about_schijf", ""), "text/html; charset=utf-8", "utf-8", null);
    }
}
