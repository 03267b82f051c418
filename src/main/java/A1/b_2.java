package A1;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

import viewmodel.ViewModelLookup;

/**
 * Either a view model lookup (n) or the add-item screen's views: p the list, q the add button and
 * o the search field.
 */
public final class b_2 extends ViewModelLookup {
    public ConstraintLayout root;
    public View p;
    public View q;
    public View o;

    public b_2(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        super(store, factory, extras);
    }

    public b_2(ConstraintLayout root, View list, View addButton, View searchField) {
        this.root = root;
        this.p = list;
        this.q = addButton;
        this.o = searchField;
    }

    public Object n(KClass modelClass, String key) {
        return get(modelClass, key);
    }
}
