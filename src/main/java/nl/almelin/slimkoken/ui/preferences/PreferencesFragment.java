package nl.almelin.slimkoken.ui.preferences;

import A1.b_2;

import H3.x_2;

import kotlin.reflect.KClass;
import R3.g_2;
import R3.o_2;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.android.material.datepicker.j_2;

import fragment.BaseFragment;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.json.JSONObject;

import preferences.PreferencesViewModel;
import preferences.VegetarianSwitchListener;

import screens.PreferencesBinding;

import settings.AppSettings;

import nl.almelin.slimkoken.R;

/**
 * Shows the vegetarian switch and reverts it to the stored preference whenever saving fails.
 */
public class PreferencesFragment extends BaseFragment {

    public PreferencesBinding binding;

    /**
     * Six children are checked, but only the root, the save button and the switch are kept in the
     * binding.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // ViewModel ophalen
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        g_2.f("factory", factory);
        b_2 provider = new b_2(store, factory, extras);
        KClass modelClass = o_2.a(PreferencesViewModel.class);
        String className = x_2.i(modelClass);
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString());
        }
        PreferencesViewModel preferencesViewModel =
                (PreferencesViewModel) provider.n(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));

        View view = inflater.inflate(R.layout.fragment_preferences, container, false);

        // Alle vereiste views opzoeken; ontbreekt er een, dan melden we welke
        int missingId = R.id.button;
        Button saveButton = (Button) x_2.g(view, R.id.button);
        if (saveButton != null) {
            missingId = R.id.divider;
            if (x_2.g(view, R.id.divider) != null) {
                missingId = R.id.headerText;
                if ((TextView) x_2.g(view, R.id.headerText) != null) {
                    missingId = R.id.preferences_title;
                    if ((TextView) x_2.g(view, R.id.preferences_title) != null) {
                        missingId = R.id.preferences_vegetarian_switch;
                        SwitchCompat vegetarianSwitch = (SwitchCompat) x_2.g(view, R.id.preferences_vegetarian_switch);
                        if (vegetarianSwitch != null) {
                            missingId = R.id.preferences_info;
                            if ((TextView) x_2.g(view, R.id.preferences_info) != null) {
                                ConstraintLayout layout = (ConstraintLayout) view;
                                binding = new PreferencesBinding(layout, saveButton, vegetarianSwitch);

                                Log.i("info", "onCreateView done");

                                return layout;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Below, the switch is set from the stored preference before its listener is attached.
        // This keeps the restore on resume from firing the listener.
        Log.i("info", "onResume() called...");

        ((Button) binding.saveButton).setOnClickListener(new j_2(8, this));
        ((SwitchCompat) binding.vegetarianSwitch).setChecked(AppSettings.isVegetarian());
        ((SwitchCompat) binding.vegetarianSwitch).setOnCheckedChangeListener(new VegetarianSwitchListener(this));
    }

    /**
     * Only a JSONObject with a non-null "success" counts as saved, so "success": false is treated
     * as saved too. Anything else reverts the switch to the stored value.
     */
    @Keep
    public void vegetarianSaved(Object resp) {

        // Als er een fout is opgetreden, dan de schakelaar terugzetten naar de opgeslagen voorkeur
        if (!(resp instanceof JSONObject) || ((JSONObject)resp).isNull("success"))
        {
            ((SwitchCompat) binding.vegetarianSwitch).setChecked(AppSettings.isVegetarian());
            return;
        }

        // Voorkeur is opgeslagen
        boolean prefveg = ((SwitchCompat) binding.vegetarianSwitch).isChecked();
        SharedPreferences.Editor editor = AppSettings.prefs.edit();
        editor.putBoolean("vegetarian", prefveg);
        // apply() writes in the background. AppSettings.isVegetarian sees the new value through
        // prefs at once.
        editor.apply();
    }
}
