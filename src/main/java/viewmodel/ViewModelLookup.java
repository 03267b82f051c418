package viewmodel;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

/**
 * Gets a view model from a store by key, creating it with the factory when the store has none.
 */
public class ViewModelLookup {
    public ViewModelProvider provider;

    public ViewModelLookup() {
    }

    public ViewModelLookup(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        this.provider = new ViewModelProvider(store, factory, extras);
    }

    public Object get(KClass modelClass, String key) {
        return provider.get(key, modelClass);
    }
}
