package e0;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import fragment.BaseFragment;

/**
 * Fragment base whose screens build their view in D, and do their resume and destroy-view work in
 * J and E, after the real lifecycle calls.
 */
public abstract class v_2 extends BaseFragment {
    public boolean R;

    public abstract View D(LayoutInflater inflater, ViewGroup container);

    public void E() {
    }

    public void J() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return D(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        J();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        E();
    }

    public ViewModelStore h() {
        return getViewModelStore();
    }

    public ViewModelProvider.Factory p() {
        return getDefaultViewModelProviderFactory();
    }

    public CreationExtras a() {
        return getDefaultViewModelCreationExtras();
    }

    public Context o() {
        return requireContext();
    }

    public String t(int resId) {
        return getString(resId);
    }

    public void V(Intent intent) {
        startActivity(intent);
    }
}
