package screens;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import compat.HostActivity;

/**
 * Fragment base of the search screens, with the host and view model lookups under their own
 * names.
 */
public class BaseFragment extends fragment.BaseFragment {

    public ViewModelStore getModelStore() {
        return getViewModelStore();
    }

    public ViewModelProvider.Factory getModelFactory() {
        return getDefaultViewModelProviderFactory();
    }

    public CreationExtras getModelExtras() {
        return getDefaultViewModelCreationExtras();
    }

    public HostActivity requireHostActivity() {
        return (HostActivity) requireActivity();
    }

    public Context requireHostContext() {
        return requireContext();
    }

    public Resources getHostResources() {
        return getResources();
    }
}
