/*
 * Shows an information page as HTML in a WebView. onCreateView gets the view model, inflates the
 * layout and checks that four required views exist before wrapping them in _binding. onResume runs
 * while that binding is set; it attaches the button listener and a WebView client, then loads the
 * HTML text stored in preferences under "about_app". onDestroyView clears the binding again.
 */
package nl.almelin.slimkoken.ui.aboutapp;

import aboutappmodel.AboutAppViewModel;
import aboutappmodel.AboutAppWebViewClient;

import aboutbinding.AboutAppBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public class AboutAppFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view; onResume reads it without a null check.
     */
    public AboutAppBinding _binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen onder de standaard-sleutel
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(AboutAppViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key is the prefix ViewModelProvider uses by default plus the class name, so repeated
        // lookups in this fragment's store return the same instance.
        AboutAppViewModel aboutAppViewModel = (AboutAppViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, modelClass);

        // Views opzoeken; een ontbrekende view geeft een foutmelding met de resource-naam
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        // missingId is moved forward before each lookup, so on failure it names the first absent
        // view; for example, if the button exists but the divider does not, the exception reports
        // the divider. The divider and header are only checked, not kept.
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
        _binding.button.setOnClickListener(new ButtonClickListener(4, this));
        WebView webView = _binding.webView;
        webView.setWebViewClient(new AboutAppWebViewClient(0, this));
        webView.loadDataWithBaseURL("file:///android_res/", AppStorage.preferences.getString("about_app", ""), "text/html; charset=utf-8", "utf-8", null);
    }
}
