package holders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

import viewmodel.ViewModelLookup;

/**
 * Either a view model lookup (obtain) or the filter screen's views. The int argument of the view
 * constructor carries no meaning.
 */
public final class SharedBinding extends ViewModelLookup {
    public View rootView;
    public View buttonView;
    public View labelView;

    public SharedBinding(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        super(store, factory, extras);
    }

    public SharedBinding(ConstraintLayout root, View button, View label, int unused) {
        this.rootView = root;
        this.buttonView = button;
        this.labelView = label;
    }

    public Object obtain(KClass modelClass, String key) {
        return get(modelClass, key);
    }
}
